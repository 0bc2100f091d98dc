/*
 * Forwards every checked-state change of any button in a ChoiceGroup to the group's notifyParent,
 * whichever button changed and to whichever state.
 */
package com.jalrorel.game.montezuma2;

import android.widget.CompoundButton;

class ChoiceChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ChoiceGroup owner;

    ChoiceChangeListener(ChoiceGroup choiceGroup) {
        owner = choiceGroup;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean state) {
        owner.notifyParent();
    }
}
