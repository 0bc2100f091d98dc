package com.jalrorel.game.montezuma2;

import java.util.Hashtable;

public final class Command {

    public static Object[] sharedBuffers = null;
    protected String shortLabel = null;
    protected String longLabel = null;
    protected int commandType = 0;
    public Object pendingKey = null;
    public LocaleInfo helper = null;

    /**
     * Creates a new <code>Command</code> object with the given
     * <code>shortLabel</code>, <code>commandType</code> and
     * <code>priority</code> values.
     *
     * @param shortLabel    short label for the command
     * @param commandType   type of the command
     * @param priority      priority of the command
     * @throws NullPointerException if <code>shortLabel</code> is <code>null</code>
     * @throws IllegalArgumentException if <code>commandType</code> is not valid
     */
    public Command(String shortLabel, int commandType, int priority) {
        this(shortLabel, null, commandType, priority);
    }

    /**
     * Creates a new <code>Command</code> object with the given
     * <code>shortLabel</code>,
     * <code>longLabel</code>, <code>commandType</code> and
     * <code>priority</code> values.
     *
     * @param shortLabel    short label for the command
     * @param longLabel     long label for the command
     * @param commandType   type of the command
     * @param priority      priority of the command
     * @throws NullPointerException if <code>shortLabel</code> is <code>null</code>
     * @throws IllegalArgumentException if <code>commandType</code> is not valid
     */
    public Command(String shortLabel, String longLabel, int commandType, int priority) {
        if (shortLabel == null) {
            throw new NullPointerException("shortLabel == null");
        }
        // Only types 1 through 8 are accepted; anything outside throws before any field is set.
        if (commandType < 1 || commandType > 8) {
            throw new IllegalArgumentException("Illegal commandType");
        }
        // equals is called on shortLabel, so a null longLabel is allowed and simply gives false.
        if (shortLabel.equals(longLabel)) {
            helper = new LocaleInfo();
        }
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
        this.commandType = commandType;
    }

    /**
     * Writes big-endian bytes of two parsed integers into the byte array in slot 2 of
     * sharedBuffers. That array must hold at least 10 bytes because index 9 is read. Non-numeric
     * strings throw NumberFormatException.
     */
    protected static boolean checkBuffers(int value, int offset) {
        int n0 = Integer.parseInt(Activity2.params[1]);
        // The shift parses as (3 - offset) << 3, since minus binds tighter than shift. For
        // example, offset 0 shifts by 24 and stores the top byte.
        for (; offset < 8; offset++) {
            ((byte[]) sharedBuffers[2])[offset] = (byte) (n0 >> (3 - offset << 3));
        }
        int n = Integer.parseInt((String) sharedBuffers[1]);
        // Overwrites indices 0 to 3 with n's bytes, with the top byte at index 0.
        for (int i = 0; i < 4; i++) {
            ((byte[]) sharedBuffers[2])[i] = (byte) (n >> (3 - i << 3));
        }
        return ((byte[]) sharedBuffers[2])[1] + ((byte[]) sharedBuffers[2])[9] > 5;
    }

    /**
     * Looks up pendingKey, or shortLabel when pendingKey is null, in the table read from the
     * default screen. pendingKey is cleared after a hit. Returns the unwrapped entry, or null when
     * it is absent or the read throws IllegalArgumentException.
     */
    protected final Object getValue(Object defValue) {
        Object value;

        Object tmp = null;

        try
        {
            tmp = Activity2.unwrap(
                    ((Hashtable)TextInputView.readField((db)Screen.defaultValue, this))
                            .get(pendingKey == null ? shortLabel : pendingKey)
            );

            if (tmp != null) {
                pendingKey = null;
                value = LocaleInfo.shared.wrap(defValue);
            } else
                value = null;
        } catch (IllegalArgumentException iae) {
            value = null;
        }

        return (tmp != null) ? tmp : value;
    }

    public final String describe(Object target, String prefix) {
        Describer describer;

        if (prefix != null)
            describer = Describers.find(prefix, target);
        else
            describer = null;

        // StringBuilder appends a null prefix or a null pendingKey as the text "null".
        return new StringBuilder().append(prefix).append(pendingKey).append(describer == null ? "" : Describer.format(1, 2)).toString();
    }

    /**
     * Hashtable.put returns the previous mapping, so the result is the unwrapped old value, not
     * defValue. A null defValue makes Hashtable throw NullPointerException, which is not caught
     * here.
     */
    protected final Object storeValue(Object defValue) {
        Object value;

        Object tmp = null;

        try
        {
            tmp = Activity2.unwrap(
                    ((Hashtable)TextInputView.readField((db)Screen.defaultValue, this))
                            .put(pendingKey == null ? shortLabel : pendingKey, defValue)
            );

            if (tmp != null) {
                pendingKey = null;
                value = LocaleInfo.shared.wrap(defValue);
            } else
                value = null;
        } catch (IllegalArgumentException iae) {
            value = null;
        }

        return (tmp != null) ? tmp : value;
    }

}
