/*
 * A single callback that NumberPicker.onClick makes only when a button step changed the value.
 */
package com.elratro.numberpicker;

/**
 * Listener of a {@link NumberPicker}: told the new value after each step.
 */
public interface OnChangedListener {
	void onChanged(int value);
}
