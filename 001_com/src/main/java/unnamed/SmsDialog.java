/*
 * Shows a modal LCDUI form asking for a phone number, and afterwards a form reporting the send
 * result. prompt and showResult each build a form, then runModal puts it on screen through
 * MainCanvas.setDisplayListener. It polls until commandAction clears the volatile waiting flag,
 * then restores the previous canvas.
 */
package unnamed;

public final class SmsDialog implements javax.microedition.lcdui.CommandListener {

    private static javax.microedition.midlet.MIDlet midlet;

    private javax.microedition.lcdui.Form form;

    private javax.microedition.lcdui.Command okCommand;
    private javax.microedition.lcdui.Command cancelCommand;

    // dialog flow thread-safe
    private volatile boolean waiting;

    // labels
    private String[] labels;

    private javax.microedition.lcdui.TextField numberField = null;

    // return value of dialog
    private String result = null;

    /**
     * Fills null labels with defaults in the caller's array, then blocks. Returns the trimmed
     * number after OK, or null after Cancel. Labels are the title, OK, cancel, prompt, success and
     * error texts in that order, so params needs six entries.
     */
    public String prompt( javax.microedition.midlet.MIDlet m, String[] params ) {
        SmsDialog.midlet = m;
        labels = params;
        result = null;

        labels[0] = ( labels[0] == null ) ? "Send SMS" : labels[0];
        labels[1] = ( labels[1] == null ) ? "OK" : labels[1];
        labels[2] = ( labels[2] == null ) ? "CANCEL" : labels[2];
        labels[3] = ( labels[3] == null ) ? "Number of your friend" : labels[3];
        labels[4] = ( labels[4] == null ) ? "Successful" : labels[4];
        labels[5] = ( labels[5] == null ) ? "Send sms error" : labels[5];

        form = new javax.microedition.lcdui.Form( labels[0] );
        // command types: 4 = OK, 3 = CANCEL
        okCommand = new javax.microedition.lcdui.Command( labels[1], 4, 1 );
        cancelCommand = new javax.microedition.lcdui.Command( labels[2], 3, 2 );

        // constraint 3 = phone number
        numberField = new javax.microedition.lcdui.TextField( labels[3], "", 25, 3 );

        try {
            form.append( numberField );
            form.addCommand( okCommand );
            form.addCommand( cancelCommand );
            form.setCommandListener( this );
        } catch( Exception e ) {
        }

        runModal();
        return result;
    }

    /**
     * Reuses the labels from the last prompt, so prompt must run first; only an OK command is
     * offered.
     */
    public void showResult( boolean success ) {
        form = new javax.microedition.lcdui.Form( this.labels[0] );

        okCommand = new javax.microedition.lcdui.Command( this.labels[1], 4, 1 );

        try {
            String s = success ? labels[4] : labels[5];
            form.append( s );
            form.addCommand( okCommand );
            form.setCommandListener( this );
        } catch( Exception e ) {
        }

        runModal();
    }

    /**
     * Returns only after commandAction clears waiting, so it must run on a thread other than the
     * one delivering commands. The current displayable must be a Canvas.
     */
    private void runModal() {
        if( form == null ) {
            return;
        }
        waiting = true;
        javax.microedition.lcdui.Canvas canvas = (javax.microedition.lcdui.Canvas) javax.microedition.lcdui.Display.getDisplay( SmsDialog.midlet ).getCurrent();
        MainCanvas.setDisplayListener( form );
        while( waiting ) {
            sleep( 30 );
        }
        MainCanvas.setDisplayListener( canvas );
        form = null;
        cancelCommand = null;
        okCommand = null;

        System.gc();
        try {
            Thread.sleep( 5 );
        } catch( Exception e ) {
        }

    }

    @Override
    public void commandAction( javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d ) {
        if( c == okCommand ) {
            // OK with an empty field leaves the dialog open.
            if( numberField.getString().length() > 0 ) {
                result = numberField.getString().trim();
                waiting = false;
            }
        } else if( c == cancelCommand ) {
            waiting = false;
        }
    }

    /**
     * Non-positive times yield instead of sleeping; an interrupt ends the sleep early.
     */
    public void sleep( long t ) {
        if( t <= 0 ) {
            Thread.yield();
        } else {
            try {
                Thread.sleep( t );
            } catch( InterruptedException e ) {
            }
        }
    }
}
