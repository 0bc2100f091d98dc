/*
 * Shows a modal form that asks for a phone number and then shows the result. The caller's thread
 * blocks in a polling loop until a command from the form ends the wait. show fills missing labels
 * with English defaults, switches the display to the form and returns the trimmed number, or null
 * on cancel. showResult reuses the same wait loop for a one-button message, and both restore the
 * screen that was current before.
 */
package com.jalrorel.game.montezuma2;

public final class SmsDialog implements CommandListener {
    private static GameBase gameScreen;
    private WidgetContainer form;
    private Command okCommand, cancelCommand;
    /**
     * This flag is volatile, so the polling loop sees onCommand clearing it from another thread.
     */
    private volatile boolean waiting;
    private String[] labels;

    // ui
    private EditTextField numberField = null;
    private String number = null;

    /**
     * Expects six labels in this order: title, OK, cancel, number prompt, success and error. Null
     * entries are replaced in the caller's array.
     */
    public String show(GameBase gameScreen, String[] labels) {
        SmsDialog.gameScreen = gameScreen;
        this.labels = labels;
        number = null;

        this.labels[0] = (this.labels[0] == null) ? "Send SMS" : this.labels[0];
        this.labels[1] = (this.labels[1] == null) ? "OK" : this.labels[1];
        this.labels[2] = (this.labels[2] == null) ? "CANCEL" : this.labels[2];
        this.labels[3] = (this.labels[3] == null) ? "Number of your friend" : this.labels[3];
        this.labels[4] = (this.labels[4] == null) ? "Successful" : this.labels[4];
        this.labels[5] = (this.labels[5] == null) ? "Send sms error" : this.labels[5];

        form = new WidgetContainer(this.labels[0]);
        okCommand = new Command(this.labels[1], 4, 1);
        cancelCommand = new Command(this.labels[2], 3, 2);
        numberField = new EditTextField(this.labels[3], "", 25, 3);

        try {
            form.addChild(numberField);
            form.checkInput(okCommand);
            form.checkInput(cancelCommand);
            form.setListener(this);
        } catch (Exception e) {
        }
        waitForInput();

        return number;
    }

    public void showResult(boolean sent) {

        form = new WidgetContainer(labels[0]);
        okCommand = new Command(labels[1], 4, 1);
        try {
            String message = sent ? labels[4] : labels[5];
            form.addLabel(message);
            form.checkInput(okCommand);
            form.setListener(this);
        } catch (Exception e) {
        }
        waitForInput();
    }

    /**
     * Saves the current screen, shows the form and polls every 30 ms until waiting is cleared. It
     * then puts the saved screen back and drops the form and commands.
     */
    private void waitForInput() {
        if (form != null) {
            waiting = true;
            GameScreen currentScreen = (GameScreen) PlatformServices.getInstance(gameScreen).getCurrentScreen();

            GameCanvas.dispatchEvent(form);

            // block until a command ends the dialog
            while (waiting) {
                pause(30L);
            }

            GameCanvas.dispatchEvent(currentScreen);

            form = null;
            cancelCommand = null;
            okCommand = null;
            System.gc();
            try {
                Thread.sleep(5L);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCommand(Command command, GameScreen2 screen) {
        // OK with an empty field is ignored, so the dialog stays open until a number is typed or
        // the user cancels.
        if (command == okCommand) {
            if (numberField.getText2().length() > 0) {
                number = numberField.getText2().trim();
                waiting = false;
            }
        } else if (command == cancelCommand) {
            waiting = false;
        }
    }

    public void pause(long millis) {
        if (millis <= 0) {
            Thread.yield();
        } else {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
            }
        }
    }
}
