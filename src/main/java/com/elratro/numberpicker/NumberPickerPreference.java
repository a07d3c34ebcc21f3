/*
 * Lets the user pick an integer preference in a dialog holding a NumberPicker. The constructor
 * reads the bounds and default from attributes, onBindDialogView loads the range and stored value
 * into the picker, and onDialogClosed saves the picker's value. The picker field is set at bind
 * and read at close, so binding must happen first.
 */
package com.elratro.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preference that shows a {@link NumberPicker} in a dialog.
 */
public class NumberPickerPreference extends DialogPreference {

	private NumberPicker picker;
	
	private int defaultValue;
	private int minValue;
	private int maxValue;

	
	public NumberPickerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.dialogPreferenceStyle);
	}
	
	public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With null attrs, all three bounds stay 0 and no dialog layout is set.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.numberpicker);
			minValue = a.getInteger(R.styleable.numberpicker_minValue, 0);
			maxValue = a.getInteger(R.styleable.numberpicker_maxValue, 200);
			defaultValue = a.getInteger(R.styleable.numberpicker_defaultValue, 0);
			a.recycle();

			setDialogLayoutResource(R.layout.pref_number_picker);
		}
	}

	private int getPersistedValue() {
		// Falls back to the attribute default (0 if unset) when the key has never been saved.
		return getSharedPreferences().getInt(getKey(), defaultValue);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		picker = (NumberPicker)view.findViewById(R.id.number_picker);
		picker.setRange(minValue, maxValue);
		picker.setCurrent(getPersistedValue());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		int orig = getPersistedValue();
		int curr = picker.getCurrent();

		// The checks short-circuit, so change listeners are asked only when the user confirmed a
		// value that differs from the stored one.
		if (positiveResult && curr != orig && callChangeListener(curr)) {
			persistInt(curr);
		}
	}
}
