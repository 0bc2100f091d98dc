/*
 * Shows a form asking for a phone number, and later a send result, blocking the calling thread
 * until a command arrives. askNumber fills default labels, builds the form with OK and cancel
 * commands and waits in awaitAndClose. onResult, set as the form's listener, stores the trimmed
 * number on OK and clears the waiting flag to release the wait. showResult reuses the labels from
 * askNumber, so it must come after it.
 */
package com.jalrorel.game.montezuma2;

public final class SmsDialog
implements CommandListener {
    private static ManifestSource listener;
    private MenuPanel form;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Volatile because the command callback clears it while the waiting thread polls it.
     */
    private volatile boolean waiting;
    private String[] labels;
    private TextInputView numberField = null;
    private String result = null;

    /**
     * Shows the form, polls the flag every 30 ms, then repaints the canvas captured beforehand and
     * drops the form and commands; does nothing when no form was built.
     */
    private void awaitAndClose() {
        if (this.form != null) {
            this.waiting = true;
            LocaleInfo.prepare();
            GameCanvasBase localCanvas = (GameCanvasBase)LocaleInfo.getCurrent();
            Display.setScreen(this.form);
            // blocks until a command handler clears the flag
            while (this.waiting) {
                long millis = 30L;
                if (millis <= 0L) {
                    Thread.yield();
                    continue;
                }
                try {
                    Thread.sleep(millis);
                    continue;
                }
                catch (InterruptedException interruptedException) {
                    continue;
                }
            }
            Display.paint(localCanvas);
            this.form = null;
            this.cancelCommand = null;
            this.okCommand = null;
            System.gc();
            try {
                Thread.sleep(5L);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * texts needs at least six entries, and nulls are replaced with English defaults in the
     * caller's own array. Returns the trimmed number, or whatever result already holds (null
     * unless an earlier OK set it) on cancel.
     */
    public final String askNumber(ManifestSource parent, String[] texts) {
        listener = parent;
        this.labels = texts;
        this.labels[0] = this.labels[0] == null ? "Send SMS" : this.labels[0];
        this.labels[1] = this.labels[1] == null ? "OK" : this.labels[1];
        this.labels[2] = this.labels[2] == null ? "CANCEL" : this.labels[2];
        this.labels[3] = this.labels[3] == null ? "Number of your friend" : this.labels[3];
        this.labels[4] = this.labels[4] == null ? "Successful" : this.labels[4];
        this.labels[5] = this.labels[5] == null ? "Send sms error" : this.labels[5];
        this.form = new MenuPanel(this.labels[0]);
        this.okCommand = new Command(this.labels[1], 4, 1);
        this.cancelCommand = new Command(this.labels[2], 3, 2);
        this.numberField = new TextInputView(this.labels[3], "", 25, 3);
        try {
            this.form.addView(this.numberField);
            this.form.addCommand(this.okCommand);
            this.form.addCommand(this.cancelCommand);
            this.form.setListener(this);
        }
        catch (Exception e) {
        }
        this.awaitAndClose();
        return this.result;
    }

    @Override
    public final void onResult(Command cmd, Screen unused) {
        if (cmd == this.okCommand) {
            // Empty input keeps the form open.
            if (this.numberField.getText2().length() > 0) {
                this.result = this.numberField.getText2().trim();
                this.waiting = false;
            }
        } else if (cmd == this.cancelCommand) {
            this.waiting = false;
        }
    }

    /**
     * Shows the success or error text with only OK, which releases the wait through onResult.
     */
    public final void showResult(boolean sent) {
        this.form = new MenuPanel(this.labels[0]);
        this.okCommand = new Command(this.labels[1], 4, 1);
        try {
            String output = sent ? this.labels[4] : this.labels[5];
            this.form.addText(output);
            this.form.addCommand(this.okCommand);
            this.form.setListener(this);
        }
        catch (Exception e) {
        }
        this.awaitAndClose();
    }
}
