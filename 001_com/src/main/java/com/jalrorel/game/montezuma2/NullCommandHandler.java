/*
 * A dialog screen that ignores listeners and input. NULL_COMMAND is a command with an empty label,
 * type 4 and priority 0.
 */
package com.jalrorel.game.montezuma2;

public class NullCommandHandler extends UiDialogScreen {

    public static final Command NULL_COMMAND = new Command("", 4, 0);

    @Override
    public void setListener(CommandListener listener) {
    }

    @Override
    public void checkInput(Command command) {
    }
}
