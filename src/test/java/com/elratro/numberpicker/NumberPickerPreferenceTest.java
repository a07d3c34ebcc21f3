/*
 * Tests NumberPickerPreference with a range of -5 to 10 and the key "level". openDialog stores a
 * value, opens the preference's dialog and returns the picker inside it. close then presses "+"
 * once before pressing a dialog button, so the stored value shows whether that button saved the
 * picker's value.
 */
package com.elratro.numberpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerPreferenceTest {

	private NumberPickerPreference preference;
	private PreferenceScreen screen;

	private NumberPicker openDialog(int stored) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PreferenceManager manager = new PreferenceManager(activity, 0);
		screen = manager.createPreferenceScreen(activity);
		preference = new NumberPickerPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.minValue, "-5").addAttribute(R.attr.maxValue, "10")
				.addAttribute(android.R.attr.key, "level").build());
		screen.addPreference(preference);
		// The value is committed before performClick so that the dialog can read it when it opens.
		preference.getSharedPreferences().edit().putInt("level", stored).commit();
		preference.performClick(screen);
		return (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.number_picker);
	}

	private void close(NumberPicker picker, int which) {
		// "+" is the picker's last child
		((LinearLayout) picker).getChildAt(2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Runs pending main-looper work, so anything the dialog button triggered is finished
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheStoredValueWithinTheRangeAndStoresAChangeOnOk() {
		NumberPicker picker = openDialog(42);
		// 42 lies above the max of 10, so the picker opens clamped to 10.
		assertEquals(10, picker.getCurrent());
		picker.setCurrent(3);
		close(picker, DialogInterface.BUTTON_POSITIVE);
		// setCurrent(3) plus the "+" step in close makes 4, which OK stores.
		assertEquals(4, preference.getSharedPreferences().getInt("level", 0));
	}

	@Test
	public void cancelStoresNothing() {
		NumberPicker picker = openDialog(2);
		assertEquals(2, picker.getCurrent());
		close(picker, DialogInterface.BUTTON_NEGATIVE);
		// The "+" step moved the picker from 2 to 3, but Cancel leaves the stored 2 untouched.
		assertEquals(2, preference.getSharedPreferences().getInt("level", 0));
	}
}
