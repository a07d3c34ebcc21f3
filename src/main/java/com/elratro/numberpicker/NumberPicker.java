/*
 * A horizontal row of three children built in the constructor: the "−" button at index 0, the
 * value text at index 1 and the "+" button at index 2. The tests reach the buttons by these
 * indexes. setCurrent is the only place that clamps and shows the value, and both setRange and
 * onClick go through it. onClick compares the value before and after a step, so the listener only
 * hears of changes that really happened.
 */
package com.elratro.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "−" button, the value as text, and a "+" button. The buttons step the value by one within
 * the range and tell the listener; a value set from code tells no one.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	private final Button decrement;
	private final TextView text;
	/**
	 * min and max both start at 0, so until setRange is called every value clamps to 0.
	 */
	private int min = 0;
	private int max = 0;
	private int value = 0;
	private OnChangedListener listener = null;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		decrement = new Button(context);
		decrement.setText("\u2212");
		decrement.setOnClickListener(this);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setMinEms(3);
		Button increment = new Button(context);
		increment.setText("+");
		increment.setOnClickListener(this);
		addView(decrement);
		addView(text);
		addView(increment);
		// With the initial 0..0 range this shows 0, so the text is never empty.
		setCurrent(0);
	}

	/** Sets the range, and pulls the value into it. */
	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		setCurrent(value);
	}

	/** Shows a value, pulled into the range. */
	public void setCurrent(int value) {
		// Applies max first, then min. With a range of 0..10, a value of 42 becomes 10 and -3
		// becomes 0. If min is above max, the result is always min.
		this.value = Math.max(min, Math.min(max, value));
		text.setText(String.valueOf(this.value));
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public int getCurrent() {
		return value;
	}

	@Override
	public void onClick(View v) {
		int old = value;
		// Any clicked view other than decrement counts as "+". At either end of the range the
		// clamp gives back the old value, so old equals value and the listener is not called.
		setCurrent(v == decrement ? value - 1 : value + 1);
		if (value != old && listener != null) {
			listener.onChanged(value);
		}
	}
}
