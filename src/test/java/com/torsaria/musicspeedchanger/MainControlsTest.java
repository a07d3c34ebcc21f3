/*
 * Tests the main screen's buttons and dialogs, and checks each change by what playback writes
 * afterwards. Dialogs are opened by click or menu and closed with GalleryActivityTest.press. keys
 * and stepPicker move a SeekBar or a NumberPicker, so a test can check that moving one moves the
 * other. playPart, playToEnd, played and samples give how much was played, how loud it was and at
 * what frequency.
 */
package com.torsaria.musicspeedchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elratro.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;

/** The main screen's controls and dialogs, down to what the engine plays. */
public class MainControlsTest extends MainTestBase {

	private static void keys(SeekBar bar, int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			// Sends only key-down events. Each one moves the bar by its key increment, whose size
			// follows from the bar's max.
			bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
	}

	/** The picker's "−" (-1) or "+" (+1) */
	private static void stepPicker(NumberPicker picker, int direction) {
		((LinearLayout) picker).getChildAt(direction < 0 ? 0 : 2).performClick();
	}

	/**
	 * Returns the latest dialog, which the click has just opened.
	 */
	private AlertDialog click(int id) {
		activity.findViewById(id).performClick();
		return latestDialog();
	}

	private AlertDialog menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		return latestDialog();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private SharedPreferences preferences() {
		// The "MSC" preferences file that the activity's settings are read back from.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MSC", Context.MODE_PRIVATE);
	}

	@Test
	public void tempoDialogMovesBarAndPickerTogetherAndSetsTheTempo() throws Exception {
		open(tone("tone.wav", 1, 440));
		AlertDialog dialog = click(R.id.btnTempo);
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBarTempo);
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPickerTempo);
		assertEquals(200, bar.getProgress());
		keys(bar, KeyEvent.KEYCODE_DPAD_LEFT, 5);
		// Five left presses move the picker from 0 to -25, and one "+" step to -24 puts the bar at
		// 104. Below the midpoint of 200, each picker unit is therefore four bar steps.
		assertEquals(-25, picker.getCurrent());
		assertEquals(-25f, activity.waveView.getTempo(), 0);
		stepPicker(picker, 1);
		assertEquals(104, bar.getProgress());

		CheckBox wide = (CheckBox) dialog.findViewById(R.id.checkBoxTempo);
		wide.performClick();
		assertEquals(1000, bar.getMax());
		assertEquals("-90%", text(dialog, R.id.textViewTempoLow));
		assertEquals("500%", text(dialog, R.id.textViewTempoHigh));
		// In the wide range the bar's max is 1000. The picker's -24 becomes bar 366, and ten right
		// presses take the bar to 866, which the picker shows as 366.
		assertEquals(366, bar.getProgress());
		keys(bar, KeyEvent.KEYCODE_DPAD_RIGHT, 10);
		assertEquals(366, picker.getCurrent());
		wide.performClick();
		// Back in the narrow range, the picker's 366 is pulled down to its top of 200.
		assertEquals(200, picker.getCurrent());
		assertEquals("-50%", text(dialog, R.id.textViewTempoLow));
		keys(bar, KeyEvent.KEYCODE_DPAD_LEFT, 2);
		GalleryActivityTest.press(dialog, BUTTON_POSITIVE);
		assertEquals("100.0%", activity.tempoButton.getText().toString());
		// The tempo of 100% from OK halves the one-second play. Neutral then resets the tempo to
		// 0%, giving a full second.
		assertEquals(SECOND / 2, playPart(), 2000);

		GalleryActivityTest.press(click(R.id.btnTempo), BUTTON_NEUTRAL);
		assertEquals("0%", activity.tempoButton.getText().toString());
		assertEquals(SECOND, playPart(), 2000);
	}

	@Test
	public void pitchDialogMovesBarAndPickerTogetherAndTakesACustomPitch() throws Exception {
		open(tone("tone.wav", 1, 440));
		AlertDialog dialog = click(R.id.btnPitch);
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBarPitch);
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPickerPitch);
		keys(bar, KeyEvent.KEYCODE_DPAD_RIGHT, 6);
		assertEquals(12, picker.getCurrent());
		stepPicker(picker, 1);
		// On the pitch bar, progress is the picker value plus 24: six right presses give 12, and
		// the picker's 13 gives bar 37.
		assertEquals(37, bar.getProgress());
		stepPicker(picker, -1);
		GalleryActivityTest.press(dialog, BUTTON_POSITIVE);
		assertEquals("+12.0", activity.pitchButton.getText().toString());
		int from = played();
		playToEnd();
		assertEquals(880, frequency(samples(from)), 10);

		dialog = click(R.id.btnPitch);
		((CheckBox) dialog.findViewById(R.id.cbxCustomPitch)).performClick();
		EditText custom = (EditText) dialog.findViewById(R.id.edtArbitraryPitch);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearLayoutPitchCustomDlg).getVisibility());
		assertEquals("12.0", custom.getText().toString());
		custom.setText("-1.5");
		custom.setText("30");
		// -1.5 is accepted. 30 and x are entered after it, yet OK sets -1.5, so text that is out
		// of range or not a number leaves the last valid pitch.
		custom.setText("x");
		GalleryActivityTest.press(dialog, BUTTON_POSITIVE);
		assertEquals("-1.5", activity.pitchButton.getText().toString());

		GalleryActivityTest.press(click(R.id.btnPitch), BUTTON_NEUTRAL);
		assertEquals(0f, activity.waveView.getPitch(), 0);
		assertEquals("0", activity.pitchButton.getText().toString());
	}

	/** Picks a time in the start or end dialog, and closes it with the given button. */
	private void pickTime(int button, int seconds, int tenths, int which) {
		AlertDialog dialog = click(button);
		((Spinner) dialog.findViewById(R.id.spinnerSecond)).setSelection(seconds);
		((Spinner) dialog.findViewById(R.id.spinnerMillisecond)).setSelection(tenths);
		GalleryActivityTest.press(dialog, which);
	}

	@Test
	public void startAndEndTimeDialogsSetTheMarkersWithinTheirBounds() throws Exception {
		open(tone("tone.wav", 2, 440));
		AlertDialog start = click(R.id.btnOffsetLeft);
		// The seconds spinner of a 2 s file holds three entries, 0, 1 and 2.
		assertEquals(3, ((Spinner) start.findViewById(R.id.spinnerSecond)).getAdapter().getCount());
		GalleryActivityTest.press(start, BUTTON_NEUTRAL);

		pickTime(R.id.btnOffsetLeft, 1, 5, BUTTON_POSITIVE);
		assertEquals("00:00:01,500", activity.offsetLeftButton.getText().toString());
		pickTime(R.id.btnOffsetRight, 1, 0, BUTTON_POSITIVE);
		// An end of 1.0 s, set before the start of 1.5 s, is held at 1.5 s.
		assertEquals(1.5f, activity.waveView.getEndTime(), 0.001f);
		pickTime(R.id.btnOffsetRight, 2, 9, BUTTON_POSITIVE);
		// An end of 2.9 s lies past the 2 s file, so it is held at 2.000.
		assertEquals("00:00:02,000", activity.offsetRightButton.getText().toString());
		pickTime(R.id.btnOffsetRight, 1, 8, BUTTON_POSITIVE);
		pickTime(R.id.btnOffsetLeft, 1, 9, BUTTON_POSITIVE);
		// A start of 1.9 s lies past the end of 1.8 s, so it is held at 1.8 s.
		assertEquals(1.8f, activity.waveView.getStartTime(), 0.001f);

		pickTime(R.id.btnOffsetLeft, 0, 0, BUTTON_NEUTRAL);
		assertEquals("00:00:00,000", activity.offsetLeftButton.getText().toString());
		pickTime(R.id.btnOffsetLeft, 0, 5, BUTTON_POSITIVE);
		// A start of 0.5 s and an end of 1.8 s play 1.3 s. Neutral on the end dialog then resets
		// the end to the full 2 s.
		assertEquals(1.3f * SECOND, playPart(), 2000);
		pickTime(R.id.btnOffsetRight, 0, 0, BUTTON_NEUTRAL);
		assertEquals(2f, activity.waveView.getEndTime(), 0.001f);
	}

	@Test
	public void aAndBSetTheMarkersToThePlayPositionWhileStartStaysBeforeEnd() throws Exception {
		open(tone("tone.wav", 1, 440));
		activity.updateCurrentMarker(0.6f);
		activity.findViewById(R.id.btnA).performClick();
		activity.findViewById(R.id.btnB).performClick();
		idle();
		assertEquals("00:00:00,600", activity.offsetLeftButton.getText().toString());
		// B at 0.6 s, the same point as the start, is refused, so the end stays at 1 s.
		assertEquals(1f, activity.waveView.getEndTime(), 0.001f);
		activity.updateCurrentMarker(0.8f);
		activity.findViewById(R.id.btnB).performClick();
		activity.updateCurrentMarker(0.9f);
		activity.findViewById(R.id.btnA).performClick();
		idle();
		assertEquals("00:00:00,800", activity.offsetRightButton.getText().toString());
		// B at 0.8 s sets the end. A at 0.9 s would pass the end, so the start stays at 0.6 s and
		// 0.2 s plays.
		assertEquals(0.6f, activity.waveView.getStartTime(), 0.001f);
		assertEquals(0.2f * SECOND, playPart(), 1500);
	}

	private void drag(float fromX, float toX, float y) {
		WaveView view = activity.waveView;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}

	@Test
	public void draggingTheHandlesMovesTheMarkers() throws Exception {
		open(tone("tone.wav", 1, 440));
		WaveView view = activity.waveView;
		float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		int width = view.getWidth();
		// The start handle is grabbed near the top of the view and the end handle near the bottom.
		// Dragging them to a quarter and three quarters of the width gives markers at 0.25 s and
		// 0.75 s.
		drag(0, width / 4f, 30 + 20 * dp);
		drag(width, width * 3 / 4f, view.getHeight() - (40 * dp + 50) + 20 * dp);
		assertEquals(0.25f, view.getStartTime(), 0.01f);
		assertEquals(0.75f, view.getEndTime(), 0.01f);
		assertEquals(MainActivity.formatTime(view.getStartTime()), activity.offsetLeftButton.getText().toString());
		assertEquals(SECOND / 2, playPart(), 1500);
	}

	@Test
	public void loopButtonTogglesIsStoredAndLoopsPlayback() throws Exception {
		open(tone("tone.wav", 1, 440));
		activity.loopButton.performClick();
		// Looping starts on, so the first click turns it off and stores false.
		assertFalse(activity.loopButton.isSelected());
		assertFalse(preferences().getBoolean("doLoop", true));
		// Compares the background's current colour when off and on, so the two states must look
		// different.
		int off = ((ColorDrawable) activity.loopButton.getBackground().getCurrent()).getColor();
		activity.loopButton.performClick();
		assertTrue(preferences().getBoolean("doLoop", false));
		int on = ((ColorDrawable) activity.loopButton.getBackground().getCurrent()).getColor();
		assertTrue(on != off);

		gate();
		activity.pausePlayButton.performClick();
		step(20);
		// More than two seconds played from a one-second file shows that playback looped.
		assertTrue(played() > 2 * SECOND);
	}

	@Test
	public void volumeDialogMovesBarAndPickerTogetherAndSetsTheGain() throws Exception {
		open(tone("tone.wav", 1, 440));
		AlertDialog dialog = menu(R.id.menu_volume);
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBarVolume);
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPickerVolume);
		assertEquals(100, picker.getCurrent());
		keys(bar, KeyEvent.KEYCODE_DPAD_LEFT, 5);
		assertEquals(50, picker.getCurrent());
		stepPicker(picker, 1);
		// The volume bar and the picker share one scale: 51 on the picker is 51 on the bar.
		assertEquals(51, bar.getProgress());
		stepPicker(picker, -1);
		GalleryActivityTest.press(dialog, BUTTON_POSITIVE);
		int from = played();
		playToEnd();
		// At volume 50 the peak halves, from about 16000 to about 8000. Neutral resets the volume
		// to 100.
		assertEquals(8000, max(samples(from)), 300);

		GalleryActivityTest.press(menu(R.id.menu_volume), BUTTON_NEUTRAL);
		assertEquals(100, activity.settings.volume);
		from = played();
		playToEnd();
		assertEquals(16000, max(samples(from)), 600);
	}

	private static int max(short[] samples) {
		int max = 0;
		for (short s : samples) {
			max = Math.max(max, Math.abs(s));
		}
		return max;
	}

	private void settings(int checkBox, String bitrate) {
		AlertDialog dialog = menu(R.id.menu_settings);
		if (checkBox != 0) {
			dialog.findViewById(checkBox).performClick();
		}
		((EditText) dialog.findViewById(R.id.edtBitrate)).setText(bitrate);
		GalleryActivityTest.press(dialog, BUTTON_POSITIVE);
	}

	@Test
	public void settingsAreStoredAndChangeWhatIsPlayed() throws Exception {
		open(TestAudio.wav(new File(dir, "stereo.wav"), 1, 440, 2, RATE));
		settings(R.id.checkBoxAAFilter, "128");
		// The bitrate text "fast" is not a number. The next call stores 320.
		settings(R.id.checkBoxQuickseek, "fast");
		settings(R.id.cbxEnableScreenRotation, "320");
		SharedPreferences p = preferences();
		assertFalse(p.getBoolean("enableAAFilter", true));
		assertTrue(p.getBoolean("enableQuickseek", false));
		assertTrue(p.getBoolean("enableScreenRotation", false));
		assertEquals(320, p.getInt("mp3Bitrate", 0));
		settings(0, "fast");
		// Non-numeric text stores 192, not the previous 320.
		assertEquals(192, p.getInt("mp3Bitrate", 0));

		settings(R.id.cbxEnableLeftChannel, "192");
		assertFalse(p.getBoolean("playLeft", true));
		int from = played();
		playToEnd();
		short[] s = samples(from);
		int left = 0, right = 0;
		for (int i = 0; i + 1 < s.length; i += 2) {
			left = Math.max(left, Math.abs(s[i]));
			right = Math.max(right, Math.abs(s[i + 1]));
		}
		assertEquals(0, left);
		// With the left channel off, every left sample is 0, while the right channel keeps the
		// full tone.
		assertTrue(right > 15000);

		settings(R.id.cbxEnableLeftChannel, "192");
		settings(R.id.cbxReduceVocals, "192");
		assertTrue(p.getBoolean("reduceVocals", false));
		from = played();
		playToEnd();
		// After the left channel is turned back on, reduce vocals turns this stereo tone to
		// complete silence.
		assertEquals(0, max(samples(from)));
	}

	@Test
	public void infoDialogOpensAndCloses() {
		AlertDialog dialog = menu(R.id.menu_info);
		assertTrue(dialog.isShowing());
		GalleryActivityTest.press(dialog, BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	private void phone(String state) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	@Test
	public void aRingingCallStopsPlaybackAndOtherPhoneStatesDoNothing() throws Exception {
		open(tone("tone.wav", 1, 440));
		gate();
		activity.pausePlayButton.performClick();
		step(2);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		// Idle and off-hook phone states leave playback running.
		assertEquals("Pause", activity.pausePlayButton.getText().toString());
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals("Play", activity.pausePlayButton.getText().toString());
		assertTrue(activity.playbackEnded);
	}

	@Test
	public void rotationReloadsTheWaveWithItsMarksAndLaunchLocksTheOrientation() throws Exception {
		// Screen rotation is off by default, so launch locks the screen to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		open(tone("tone.wav", 1, 440));
		pickTime(R.id.btnOffsetLeft, 0, 2, BUTTON_POSITIVE);
		pickTime(R.id.btnOffsetRight, 0, 7, BUTTON_POSITIVE);
		activity.updateCurrentMarker(0.5f);
		WaveView before = activity.waveView;

		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		controller.configurationChange(landscape);
		// The configuration change builds a new WaveView. The markers of 0.2 s and 0.7 s and the
		// cursor at 0.5 s must carry over to it.
		waitFor(() -> activity.waveView != before);
		settle();
		assertEquals(0.2f, activity.waveView.getStartTime(), 0.001f);
		assertEquals(0.7f, activity.waveView.getEndTime(), 0.001f);
		assertEquals(0.5f, activity.waveView.getCurrentTime(), 0.001f);

		activity.settings.enableScreenRotation = true;
		activity.settings.save(activity);
		stopPlayback();
		startApp();
		// With enableScreenRotation saved, the next launch leaves the orientation unlocked.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}
}
