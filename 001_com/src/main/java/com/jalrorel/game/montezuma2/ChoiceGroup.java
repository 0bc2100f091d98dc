/*
 * Wraps an Android RadioGroup as a labelled list of choices. Type 2 makes each entry a CheckBox so
 * that several can be checked; types 1 and 4 use RadioButtons and are treated as single-choice.
 * Every button shares one ChoiceChangeListener, so any toggle notifies the parent widget. Entries
 * are addressed by their child index in the group, and the index-based accessors throw
 * IndexOutOfBoundsException outside 0 to getCount()-1.
 */
package com.jalrorel.game.montezuma2;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class ChoiceGroup extends Widget2 {
    protected int type = 0;
    protected int selectedIndex = 0;

    protected RadioGroup group = null;
    protected ChoiceChangeListener changeListener = null;
    protected TextFont style = null;

    public ChoiceGroup(String label, int choiceType, String[] stringElements, GameImage2[] imageElements) {
        super();
        group = new RadioGroup(AppCtrl.activity);
        changeListener = new ChoiceChangeListener(this);
        style = TextFont.getDefaultFont();
        // 1 = exclusive, 2 = multiple, 4 = popup
        if ((choiceType != 1)
                && (choiceType != 2)
                && (choiceType != 4)) {
            throw new IllegalArgumentException();
        }
        if (imageElements != null) {
            if (imageElements.length != stringElements.length)
                throw new IllegalArgumentException();
        }
        // type must be set before the loop, because insertItem picks the button class from it.
        type = choiceType;
        for (int i = 0; i < stringElements.length; i++) {
            addItem(stringElements[i], imageElements == null ? null : imageElements[i]);
        }
        setText(label);
        setContent(group);
    }

    public ChoiceGroup(String label, int choiceType) {
        this(label, choiceType, new String[0], null);
    }

    public int getCount() {
        return group.getChildCount();
    }

    public int addItem(String string, GameImage2 image) {
        insertItem(getCount(), string, image);
        // The appended entry is the last child, so its index is the new count minus one; with 3
        // entries before the call, it returns 3.
        return getCount() - 1;
    }

    public void insertItem(int elementNum, String stringPart, GameImage2 imagePart) {
        if (stringPart == null) {
            throw new NullPointerException();
        }
        // elementNum may equal getCount(), which appends the entry at the end.
        if ((elementNum < 0) || (elementNum > getCount())) {
            throw new IndexOutOfBoundsException();
        }
        CompoundButton button;
        if (type == 2) {
            button = new CheckBox(AppCtrl.activity);
        } else {
            button = new RadioButton(AppCtrl.activity);
        }
        button.setText(stringPart);
        button.setOnCheckedChangeListener(changeListener);
        group.addView(button, elementNum);
    }

    public boolean isChecked(int elementNum) {
        if ((elementNum < 0) || (elementNum >= getCount())) {
            throw new IndexOutOfBoundsException();
        }
        return ((CompoundButton) group.getChildAt(elementNum)).isChecked();
    }

    /**
     * Returns the first checked entry, or -1 for multiple-choice groups, for empty groups or when
     * nothing is checked.
     */
    public int getSelectedIndex() {
        if (type == 2 || getCount() == 0)
            return -1;
        for (int i = 0; i < getCount(); ++i) {
            if (isChecked(i))
                return i;
        }
        return -1;
    }

    public int getCheckedStates(boolean[] checkedArray) {
        if (checkedArray == null) {
            throw new NullPointerException();
        }

        if (checkedArray.length < getCount()) {
            throw new IllegalArgumentException();
        }

        int numSet = 0;
        int items = getCount();
        // Walks the whole array, not just the entries, so slots past getCount() are cleared. For
        // example, 3 entries with 0 and 2 checked and an array of 5 give true, false, true, false,
        // false and return 2.
        for (int i = 0; i < checkedArray.length; ++i) {
            // The assignment inside the condition records the state and counts it in one step; an
            // unchecked entry falls to the else branch, which writes false again.
            if ((i < items) && (checkedArray[i] = isChecked(i))) {
                ++numSet;
            } else {
                checkedArray[i] = false;
            }
        }
        return numSet;
    }

    public void setChecked(int elementNum, boolean checkedState) {
        if ((elementNum < 0) || (elementNum >= getCount())) {
            throw new IndexOutOfBoundsException();
        }
        ((CompoundButton) group.getChildAt(elementNum)).setChecked(checkedState);
    }

    public void setCheckedStates(boolean[] checkedArray) {
        if (checkedArray == null) {
            throw new NullPointerException();
        }
        if (checkedArray.length < getCount()) {
            throw new IllegalArgumentException();
        }
        boolean checked = false;
        // For a single-choice group of 3 with the array false, true, true, entry 0 is unchecked
        // and entry 1 is checked, then the loop stops and entry 2 is left as it was.
        for (int i = 0; i < getCount(); i++) {
            setChecked(i, checkedArray[i]);
            checked = (checked || checkedArray[i]);
            // for single-choice groups, stop at the first checked element
            if (type != 2 && checkedArray[i]) {
                break;
            }
        }

        // for single-choice groups, select the first element if none is checked
        if (type != 2 && !checked && getCount() > 0) {
            setChecked(0, true);
        }
    }

}
