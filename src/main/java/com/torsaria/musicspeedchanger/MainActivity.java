/*
 * Drives a native audio engine for changing tempo and pitch, with a wave view that holds the
 * markers, play position, pitch and tempo. A file entry is chosen through the gallery or restored
 * from settings, and loadWaveData asks the render thread to build peaks. setGraphData then takes
 * cached or fresh peaks, creates the AudioTrack and pushes times, pitch and tempo to both the view
 * and native code. PCM buffers reach the track through playSound, gated by the paused and
 * playbackEnded flags. saveCurrentFileState copies the view's values into the entry whenever the
 * track is torn down or another file is opened. The render thread must exist before loadWaveData
 * or togglePlayPause use it: releaseAudio drops it and onResume recreates it.
 */
package com.torsaria.musicspeedchanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elratro.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered as the wave view's listener in setupViews, so marker drags, seeks and size changes
 * from the view arrive through the overridden callbacks below.
 */
public class MainActivity extends Activity implements WaveCallback {
	private static final byte[] keyBytes = {
			0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0,
			0, 0
	};

	Settings settings = null;
	AudioDatabaseHelper waveDataStore = null;
	
	Button 
		offsetLeftButton = null, 
		offsetRightButton = null, 
		tempoButton = null,
		pitchButton = null,
		pausePlayButton = null;
	private Button
		stopButton = null,
		openButton = null,
		exportButton = null,
		rewindButton = null,
		aButton = null,
		bButton = null;
	
	TextView titleText = null, artistText = null;
	AudioTrack audioTrack = null;
	/**
	 * Set in setGraphData to twice the platform minimum buffer size. notifyPlayingEndReached uses
	 * it as the length of its silent buffer.
	 */
	int bufferSize = -1;
	/**
	 * Together with paused, this makes playSound pause and flush the track after each write, so
	 * queued audio is discarded while either flag is set.
	 */
	boolean playbackEnded = false;
	boolean paused = true;
	MediaScannerConnection mediaScanner = null;
	WaveView waveView = null;
	/**
	 * Width in pixels for which peaks were last built. It is also the cache key, together with the
	 * entry, for stored wave data.
	 */
	int lastWaveWidth = -1;
	Handler handler = new Handler();
	RenderThread renderThread = null;
	/**
	 * Set by requestPlayStart and cleared by the next playSound call, which starts the track
	 * exactly once.
	 */
	boolean needsPlayStart = false;
	/**
	 * When true, loadWaveData rebuilds even if the width is unchanged, and setGraphData restores
	 * times from the stored entry and reapplies the settings instead of keeping the view's times.
	 */
	boolean needsWaveReload = true;
	AudioFileEntry currentFile = null;
	Button loopButton = null;
	
	static {
		System.loadLibrary("msc-jni");
	}
	
	final native boolean saveAudioFile(String outputFile, int format, int bitrate);
	final native void setAudioChannels(boolean playLeft, boolean playRight);
	final native boolean getAudioFileInfo(int width, boolean buildPeaks);
	final native boolean openAudioFile(String path);
	final native void playAudioFile(byte[] buffer);
	final native void pauseAudioFile(boolean pause);
	final native void setReduceVocals(boolean reduceVocals);
	final native void setAudioQuickseek(boolean quickseek);
	final native void setAudioAAFilter(boolean enableAAFilter);
	final native void setAudioLoop(boolean enabled);
	final native void setAudioVolume(int volume);
	
	private native void setAudioPitch(float semitones);
	private native void setAudioTempo(float percent);
	/**
	 * @param offset offset in seconds
	 */
	final native void setCurrentTime(float offset);
	/**
	 * Set the left hand end offset
	 * @param offset offset in seconds
	 */
	private native void setLeftBorderTime(float offset);
	/**
	 * Set the right hand end offset
	 * @param offset offset in seconds
	 */
	private native void setRightBorderTime(float offset);
	public void updateCurrentMarker(float seconds) {
		// Cursor updates are ignored while the view is in a positive state. A redraw is posted
		// only when updateCursor reports a change, and it runs on the thread whose looper the
		// handler was created on.
		if (waveView.getState() <= 0) {
			if (waveView.updateCursor(seconds)) {
				handler.post(new RedrawRunnable(this));
			}
		}
	}
	
	/**
	 * The wave view keeps the tempo; the tempo dialog, the tempo button and saveCurrentFileState
	 * all read it back from there, so both calls have to stay together.
	 */
	final void applyTempo(float percent) {
		waveView.setTempo(percent);
		setAudioTempo(percent);
	}
	
	/**
	 * The pitch is kept in the wave view, which the pitch dialog, the pitch button and
	 * saveCurrentFileState read back.
	 */
	final void applyPitch(float semitones) {
		waveView.setPitch(semitones);
		setAudioPitch(semitones);
	}

	final void pauseAtEnd() {
		// A no-op while the view is in a positive state. Otherwise it marks playback as ended and
		// paused, halts the native side and resets the button label.
		if (waveView.getState() <= 0) {
			playbackEnded = true;
			paused = true;
			pauseAudioFile(true);
			pausePlayButton.setText(getResources().getString(R.string.txt_play));
		}
	}
	
	final void loadWaveData() {
		try {
			// Example: with a width of 720, lastWaveWidth 720 and needsWaveReload false, nothing
			// happens. onResume sets lastWaveWidth to 0, so any positive width forces a rebuild. A
			// zero width or a null entry always skips.
			if ((waveView.getWidth() != lastWaveWidth || needsWaveReload) && waveView.getWidth() > 0 && currentFile != null) {
				lastWaveWidth = waveView.getWidth();
	
				// Playback is halted before the view switches to state 1 and the render thread runs
				// task 1.
				pauseAtEnd();
				
				waveView.setState(1);
				waveView.invalidate();
				renderThread.setTask(1);
				renderThread.startRendering();
			}
		} catch (Exception ex) {
			Log.e("MSC", "loadWaveData");
		}
	}

	static void requestPlayStart(MainActivity activity) {
		activity.needsPlayStart = true;
	}

	/**
	 * The dialog's spinners are bounded by the end marker when editing the start, and by the
	 * duration when editing the end.
	 */
	static void showOffsetDialog(MainActivity activity, boolean isStart) {
		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_offsets, null);
		
		Spinner spinnerHour = (Spinner)dialogView.findViewById(R.id.spinnerHour);
		Spinner spinnerMinute = (Spinner)dialogView.findViewById(R.id.spinnerMinute);
		Spinner spinnerSecond = (Spinner)dialogView.findViewById(R.id.spinnerSecond);
		Spinner spinnerMillisecond = (Spinner)dialogView.findViewById(R.id.spinnerMillisecond);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(null)
			.setTitle(isStart ? activity.getResources().getString(R.string.start_time)
				: activity.getResources().getString(R.string.end_time));
		builder.setPositiveButton(activity.getResources().getString(R.string.txt_close),
				new TimeEntryDialogListener(activity, spinnerHour, spinnerMinute, spinnerSecond, spinnerMillisecond, isStart));
		builder.setNeutralButton(activity.getResources().getString(R.string.txt_reset), new MarkerToggleDialogListener(activity, isStart));
		
		// upper limit of the selectable time and the currently set time, in seconds
		float maxTime = isStart ? activity.waveView.getEndTime() : activity.waveView.getDuration();
		float time = isStart ? activity.waveView.getStartTime() : activity.waveView.getEndTime();
		
		// Only the leading nonzero unit is bounded. For example, a maxTime of 3725.4 gives 1 hour,
		// 2 minutes and 5 seconds, but the minute and second lists still run 0 to 59. A maxTime of
		// 42 limits the seconds to 0 to 42.
		int maxHours = (int)(maxTime / 3600.0f);
		int maxMinutes = (int)((maxTime - maxHours * 3600) / 60.0f);
		int maxSeconds = (int)(maxTime - (maxHours * 3600 + maxMinutes * 60));
		
		List<Integer> hours = new ArrayList<>();
		for (int h = 0; h <= maxHours; h++) {
			hours.add(h);
		}
		List<Integer> minutes = new ArrayList<>();
		int minuteLimit = maxHours > 0 ? 59 : maxMinutes;
		for (int m = 0; m <= minuteLimit; m++) {
			minutes.add(m);
		}
		List<Integer> seconds = new ArrayList<>();
		int secondLimit = (maxHours > 0 || maxMinutes > 0) ? 59 : maxSeconds;
		for (int s = 0; s <= secondLimit; s++) {
			seconds.add(s);
		}
		
		// Example: a time of 83.45 gives hour 0, minute 1, second 23 and millisecond 450, which
		// falls in step 4. A value that rounds to 1000 matches no step and leaves index 0.
		int hour = (int)(time / 3600.0f);
		int minute = (int)((time - hour * 3600) / 60.0f);
		int second = (int)(time - (hour * 3600 + minute * 60));
		int millisecond = (int)Math.round((time - (hour * 3600 + minute * 60 + second)) * 1000.0);
		
		// milliseconds are offered in steps of 100
		List<Integer> milliseconds = new ArrayList<>();
		int millisecondIndex = 0;
		for (int k = 0; k < 10; k++) {
			milliseconds.add(k * 100);
			if (millisecond >= k * 100 && millisecond < (k + 1) * 100) {
				millisecondIndex = k;
			}
		}
		
		IntegerListAdapter hourAdapter = new IntegerListAdapter(activity, activity, hours);
		hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerHour.setAdapter(hourAdapter);
		IntegerListAdapter minuteAdapter = new IntegerListAdapter(activity, activity, minutes);
		minuteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMinute.setAdapter(minuteAdapter);
		IntegerListAdapter secondAdapter = new IntegerListAdapter(activity, activity, seconds);
		secondAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSecond.setAdapter(secondAdapter);
		IntegerListAdapter millisecondAdapter = new IntegerListAdapter(activity, activity, milliseconds);
		millisecondAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMillisecond.setAdapter(millisecondAdapter);
		
		// Every list starts at 0 in steps of one, so each value doubles as its own spinner index.
		spinnerHour.setSelection(hour);
		spinnerMinute.setSelection(minute);
		spinnerSecond.setSelection(second);
		spinnerMillisecond.setSelection(millisecondIndex);
		
		builder.setView(dialogView);
		builder.create().show();
	}

	/**
	 * Called from onCreate and again from onConfigurationChanged. Each call inflates a fresh
	 * layout and rebinds every view field, so references to the previous views go stale.
	 */
	private void setupViews() {
		setContentView(R.layout.activity_main);
		
		titleText = (TextView)findViewById(R.id.textViewTitle);
		artistText = (TextView)findViewById(R.id.textViewArtist);
		titleText.setText("");
		artistText.setText("");
		
		loopButton = (Button)findViewById(R.id.btnLoop);
		// settings must already be loaded here, which is why onCreate calls setupViews only after
		// Settings.getInstance.
		loopButton.setSelected(settings.doLoop);
		
		offsetLeftButton   = (Button)findViewById(R.id.btnOffsetLeft);
		offsetRightButton  = (Button)findViewById(R.id.btnOffsetRight);
		tempoButton        = (Button)findViewById(R.id.btnTempo);
		pitchButton        = (Button)findViewById(R.id.btnPitch);
		stopButton         = (Button)findViewById(R.id.btnStop);
		pausePlayButton    = (Button)findViewById(R.id.btnPausePlay);
		openButton         = (Button)findViewById(R.id.btnOpen);
		exportButton       = (Button)findViewById(R.id.btnExport);
		rewindButton       = (Button)findViewById(R.id.btnRewind);
		aButton            = (Button)findViewById(R.id.btnA);
		bButton            = (Button)findViewById(R.id.btnB);
		
		loopButton.setOnClickListener(new LoopClickListener(this));
		openButton.setOnClickListener(new PlayClickListener2(this));
		exportButton.setOnClickListener(new PlayClickListener3(this));
		exportButton.setVisibility(View.GONE);
		rewindButton.setOnClickListener(new StopClickListener(this));
		offsetLeftButton.setOnClickListener(new PlayClickListener(this));
		offsetRightButton.setOnClickListener(new PauseClickListener(this));
		pitchButton.setOnClickListener(new RewindClickListener(this));
		tempoButton.setOnClickListener(new FastForwardClickListener(this));
		pausePlayButton.setOnClickListener(new SkipClickListener(this));
		stopButton.setOnClickListener(new ApplyClickListener(this));
		aButton.setOnClickListener(new NudgeDownClickListener(this));
		bButton.setOnClickListener(new NudgeUpClickListener(this));
		
		waveView = (WaveView)findViewById(R.id.surfaceViewWave);
		// Places the surface above the window and makes it transparent, so the layout behind it
		// shows through undrawn pixels.
		waveView.setZOrderOnTop(true);
		SurfaceHolder holder = waveView.getHolder();
		if (holder != null) {
			holder.setFormat(PixelFormat.TRANSPARENT);
		}
		waveView.setWaveListener(this);
		// The view starts in state 3 until a file's peaks have been loaded.
		waveView.setState(3);
		waveView.invalidate();
	}

	/**
	 * Formats a time in seconds as hh:mm:ss,mmm
	 */
	static String formatTime(float seconds) {
		// Example: 3725.4 seconds is split into 1 hour, 2 minutes, 5 seconds and 400 ms, giving
		// "01:02:05,400". Locale.US keeps the digits ASCII.
		int hours = (int)(seconds / 3600.0f);
		int minutes = (int)((seconds - hours * 3600) / 60.0f);
		int secs = (int)(seconds - (hours * 3600 + minutes * 60));
		int millis = (int)Math.round(1000.0 * (seconds - (hours * 3600 + minutes * 60 + secs)));
		return String.format(Locale.US, "%02d:%02d:%02d,%03d", hours, minutes, secs, millis);
	}
	
	final void openGallery() {
		// Request code 1 is the only code that onActivityResult handles.
		startActivityForResult(new Intent(this, GalleryActivity.class), 1);
	}
	
	final void showExportDialog() {
		// ExportDialogListener receives the chosen item index: 0 is WAV and 1 is MP3.
		final CharSequence[] items = {
			getResources().getString(R.string.export_wav),
			getResources().getString(R.string.export_mp3)
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.export_audio_file));
		builder.setItems(items, new ExportDialogListener(this));
		builder.create().show();
	}
	
	/**
	 * Stops and releases the track, saves the file state, then drops the render thread so onResume
	 * creates a new one and reloads the wave. The native pause is sent only when the wave view
	 * state is 0.
	 */
	private void releaseAudio() {
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.flush();
			audioTrack.release();
			if (waveView.getState() == 0) {
				pauseAudioFile(true);
			}
			audioTrack = null;
		}

		// Runs even when no track exists, so the entry is saved on every release.
		saveCurrentFileState();
		if (renderThread != null) {
			renderThread.cancel();
			renderThread = null;
		}
	}
	
	/**
	 * The wave view's markers, play position, duration, pitch and tempo are written into the
	 * entry. setGraphData reads them back.
	 */
	private void saveCurrentFileState() {
		if (currentFile != null) {
			currentFile.leftMarker = waveView.getStartTime();
			currentFile.playPosition = waveView.getCurrentTime();
			currentFile.rightMarker = waveView.getEndTime();
			currentFile.duration = waveView.getDuration();
			currentFile.pitch = waveView.getPitch();
			currentFile.tempo = waveView.getTempo();
			waveDataStore.updateAudioFile(currentFile);
		}
	}

	static void togglePlayPause(MainActivity activity) {
		// Resuming after the end flushes the track and seeks back to the start marker. Resuming
		// mid-file continues from the current position, and render task 0 drives playback.
		if (activity.paused) {
			if (activity.playbackEnded) {
				if (activity.audioTrack != null) {
					activity.audioTrack.flush();
				}
				activity.setCurrentTime(activity.waveView.getStartTime());
			}
			activity.paused = false;
			activity.playbackEnded = false;
			activity.renderThread.setTask(0);
			activity.renderThread.startRendering();
		} else {
			activity.paused = true;
			activity.pauseAudioFile(true);
		}
		activity.pausePlayButton.setText(activity.paused ? activity.getResources().getString(R.string.txt_play)
				: activity.getResources().getString(R.string.txt_pause));
	}

	static void showPitchDialog(MainActivity activity) {
		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_pitch, null);
		
		SeekBar seekBar = (SeekBar)dialogView.findViewById(R.id.seekBarPitch);
		NumberPicker picker = (NumberPicker)dialogView.findViewById(R.id.numberPickerPitch);
		LinearLayout customPitchLayout = (LinearLayout)dialogView.findViewById(R.id.linearLayoutPitchCustomDlg);
		LinearLayout pitchLayout = (LinearLayout)dialogView.findViewById(R.id.linaryLayoutPitchDlg);
		CheckBox cbCustomPitch = (CheckBox)dialogView.findViewById(R.id.cbxCustomPitch);
		EditText edtPitch = (EditText)dialogView.findViewById(R.id.edtArbitraryPitch);
		
		// seek bar and picker cover -24 to +24
		seekBar.setMax(48);
		picker.setRange(-24, 24);
		// An integer pitch uses the picker and seek bar, where progress is pitch plus 24; for
		// example, -3 becomes progress 21. A fractional pitch such as 1.5 switches the dialog to
		// the text field.
		if (activity.waveView.getPitch() == (int)activity.waveView.getPitch()) {
			cbCustomPitch.setChecked(false);
			customPitchLayout.setVisibility(View.GONE);
			picker.setVisibility(View.VISIBLE);
			seekBar.setProgress((int)activity.waveView.getPitch() + 24);
			picker.setCurrent((int)activity.waveView.getPitch());
		} else {
			// fractional values can only be edited as text
			cbCustomPitch.setChecked(true);
			edtPitch.setText(String.valueOf(activity.waveView.getPitch()));
			customPitchLayout.setVisibility(View.VISIBLE);
			picker.setVisibility(View.GONE);
			pitchLayout.setVisibility(View.GONE);
		}
		
		cbCustomPitch.setOnCheckedChangeListener(new SpeedModeToggleListener(activity, customPitchLayout, picker, pitchLayout, seekBar, edtPitch));
		edtPitch.addTextChangedListener(new PitchTextWatcher(activity));
		seekBar.setOnSeekBarChangeListener(new PitchSeekBarListener(activity, picker));
		picker.setOnChangeListener(new PitchPickerListener(activity, seekBar));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(null)
			.setTitle(activity.getResources().getString(R.string.txt_pitch));
		builder.setPositiveButton(activity.getResources().getString(R.string.txt_close), new ResetDialogListener(activity));
		builder.setNeutralButton(activity.getResources().getString(R.string.txt_reset), new ZeroPitchDialogListener(activity));
		builder.setView(dialogView);
		builder.create().show();
	}

	static void showTempoDialog(MainActivity activity) {
		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_tempo, null);
		
		CheckBox cbWideRange = (CheckBox)dialogView.findViewById(R.id.checkBoxTempo);
		SeekBar seekBar = (SeekBar)dialogView.findViewById(R.id.seekBarTempo);
		NumberPicker picker = (NumberPicker)dialogView.findViewById(R.id.numberPickerTempo);
		TextView txtLow = (TextView)dialogView.findViewById(R.id.textViewTempoLow);
		TextView txtCenter = (TextView)dialogView.findViewById(R.id.textViewTempoCenter);
		TextView txtHigh = (TextView)dialogView.findViewById(R.id.textViewTempoHigh);
		
		int[] wideRange = {-90, 500};
		int[] normalRange = {-50, 200};
		int tempo = (int)activity.waveView.getTempo();
		// Wide mode is preselected only when the stored tempo lies outside -50 to 200. The tempo
		// is truncated to an int first.
		cbWideRange.setChecked(tempo < normalRange[0] || tempo > normalRange[1]);
		
		// negative values are scaled onto the lower half of the seek bar
		int progress;
		// In normal mode the bar runs 0 to 400: tempo 0 is 200, tempo 200 is 400, and negatives
		// map as 4 times (50 + tempo), so -25 is 100 and -50 is 0. In wide mode -90 maps to 0, 0
		// to 500 and 500 to 1000.
		if (cbWideRange.isChecked()) {
			seekBar.setMax(wideRange[1] * 2);
			picker.setRange(wideRange[0], wideRange[1]);
			txtHigh.setText(String.valueOf(wideRange[1]) + "%");
			txtLow.setText(String.valueOf(wideRange[0]) + "%");
			progress = tempo < 0 ? (int)((float)wideRange[1] / Math.abs(wideRange[0]) * (Math.abs(wideRange[0]) + tempo)) : wideRange[1] + tempo;
		} else {
			seekBar.setMax(normalRange[1] * 2);
			picker.setRange(normalRange[0], normalRange[1]);
			txtHigh.setText(String.valueOf(normalRange[1]) + "%");
			txtLow.setText(String.valueOf(normalRange[0]) + "%");
			progress = tempo < 0 ? (int)((float)normalRange[1] / Math.abs(normalRange[0]) * (Math.abs(normalRange[0]) + tempo)) : normalRange[1] + tempo;
		}
		txtCenter.setText("0%");
		seekBar.setProgress(progress);
		picker.setCurrent(tempo);
		
		cbWideRange.setOnCheckedChangeListener(new PercentCheckedChangeListener(activity, picker, seekBar, wideRange, txtHigh, txtLow, normalRange));
		seekBar.setOnSeekBarChangeListener(new BalanceSeekBarListener(activity, cbWideRange, wideRange, normalRange, picker));
		picker.setOnChangeListener(new BalanceNumberPickerListener(activity, cbWideRange, wideRange, normalRange, seekBar));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(null)
			.setTitle(activity.getResources().getString(R.string.txt_tempo));
		builder.setPositiveButton(activity.getResources().getString(R.string.txt_close), new ResetDialogClickListener(activity));
		builder.setNeutralButton(activity.getResources().getString(R.string.txt_reset), new ResetSpeedDialogClickListener(activity));
		builder.setView(dialogView);
		builder.create().show();
	}

	static void updateTempoButtonText(MainActivity activity) {
		activity.tempoButton.setText(String.valueOf(activity.waveView.getTempo()) + "%");
	}

	static void updatePitchButtonText(MainActivity activity) {
		// Only positive values get an explicit plus sign. Negatives carry their own minus, and
		// zero shows as "0.0".
		activity.pitchButton.setText((activity.waveView.getPitch() > 0.0f ? "+" : "")
				+ String.valueOf(activity.waveView.getPitch()));
	}

	@Override
	public final void onSizeChanged() {
		// Posted with a 100 ms delay rather than run inside the view's size-change callback.
		handler.postDelayed(new PlaybackRunnable(this), 100);
	}
	
	@Override
	public final void setStartTime(float seconds) {
		// The label update is posted to the handler, while the native border is set immediately.
		// setGraphData calls this too, when loading times.
		handler.post(new ShowStartTimeRunnable(this, seconds));
		setLeftBorderTime(seconds);
	}
	
	@Override
	public final void setEndTime(float seconds) {
		handler.post(new ShowEndTimeRunnable(this, seconds));
		setRightBorderTime(seconds);
	}
	
	@Override
	public final void seekTo(float seconds) {
		setCurrentTime(seconds);
	}
	
	public void notifyPlayingEndReached() {
		// A new byte array is zero-filled, so a buffer of 16-bit zeros is written. The flags
		// change only afterwards, so this playSound call pauses and flushes only if they were
		// already set.
		byte[] silenceBuffer = new byte[bufferSize];
		playSound(silenceBuffer, bufferSize);

		playbackEnded = true;
		paused = true;
		handler.post(new StopPlaybackRunnable(this));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// The previous entry is saved before currentFile is replaced, so its markers,
				// pitch and tempo persist.
				saveCurrentFileState();
				long audioFileId = data.getLongExtra("audio_file_id", -1);
				currentFile = waveDataStore.loadAudioFile(audioFileId);
				if (currentFile != null) {
					settings.lastOpenedFileId = currentFile.fileId;
					settings.save(this);
					titleText.setText(currentFile.title);
					artistText.setText(currentFile.artist);
					// Forces loadWaveData to rebuild even if the view width has not changed since
					// the last file.
					needsWaveReload = true;
					pausePlayButton.setText(getResources().getString(R.string.txt_play));
					
					loadWaveData();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		releaseAudio();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Mirrors releaseAudio but keeps the render thread, since the activity is not recreated on
		// this configuration change.
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.flush();
			audioTrack.release();
			if (waveView.getState() == 0) {
				pauseAudioFile(true);
			}
			audioTrack = null;
		}
		
		saveCurrentFileState();
		
		// setupViews creates a new wave view, so the flag ensures that the next loadWaveData
		// rebuilds peaks for it.
		needsWaveReload = true;
		setupViews();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settings = Settings.getInstance(this);
		// With rotation disabled, the orientation is locked to whichever one the activity started
		// in.
		if (!settings.enableScreenRotation) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		waveDataStore = new AudioDatabaseHelper(this);
		currentFile = waveDataStore.loadAudioFile(settings.lastOpenedFileId);

		// Created before setupViews, so it exists for any loadWaveData call that follows. onResume
		// skips creating another while this one is set.
		renderThread = new RenderThread(this);
		
		mediaScanner = new MediaScannerConnection(getBaseContext(), new MediaScanListener(this));

		setupViews();
		
		PhoneCallReceiver.listener = new PhoneCallPauseCallback(this);
		
		try {
			Intent intent = getIntent();
			String action = intent.getAction();
			// A file opened from another app is forwarded to the gallery with request code 1, so
			// its result also goes through onActivityResult. Any exception here is swallowed.
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = intent.getData();
				if (uri != null) {
					Intent i = new Intent(this, GalleryActivity.class);
					i.putExtra("EXTRA_REQUEST_FILE_OPEN_URI", uri);
					startActivityForResult(i, 1);
				}
			}
		} catch (Exception ex) {}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// The receiver's static listener is cleared so it stops calling into this activity.
		PhoneCallReceiver.listener = null;
		// onPause keeps playing audio, so what is still held is released here.
		releaseAudio();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_settings: {
				LayoutInflater inflater = getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.dialog_settings, null);
				
				CheckBox cbAAFilter = (CheckBox)dialogView.findViewById(R.id.checkBoxAAFilter);
				CheckBox cbQuickseek = (CheckBox)dialogView.findViewById(R.id.checkBoxQuickseek);
				CheckBox cbPlayLeft = (CheckBox)dialogView.findViewById(R.id.cbxEnableLeftChannel);
				CheckBox cbPlayRight = (CheckBox)dialogView.findViewById(R.id.cbxEnableRightChannel);
				CheckBox cbReduceVocals = (CheckBox)dialogView.findViewById(R.id.cbxReduceVocals);
				CheckBox cbEnableScreenRotation = (CheckBox)dialogView.findViewById(R.id.cbxEnableScreenRotation);
				EditText edtBitrate = (EditText)dialogView.findViewById(R.id.edtBitrate);

				edtBitrate.setText(String.valueOf(settings.mp3Bitrate));
				cbAAFilter.setChecked(settings.enableAAFilter);
				cbQuickseek.setChecked(settings.enableQuickseek);
				cbPlayLeft.setChecked(settings.playLeft);
				cbPlayRight.setChecked(settings.playRight);
				cbReduceVocals.setChecked(settings.reduceVocals);
				cbEnableScreenRotation.setChecked(settings.enableScreenRotation);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(null)
					.setTitle(getResources().getString(R.string.menu_settings));
				builder.setPositiveButton(getResources().getString(R.string.txt_save), new SettingsDialogListener(this, cbAAFilter, cbQuickseek, cbPlayLeft, cbPlayRight, cbReduceVocals, cbEnableScreenRotation, edtBitrate));
				builder.setNegativeButton(getResources().getString(R.string.txt_skip), new CancelDialogListener(this));
				builder.setView(dialogView);
				builder.create().show();
				break;
			}
			case R.id.menu_info: {
				LayoutInflater inflater = getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.dialog_info, null);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(null)
					.setTitle(getResources().getString(R.string.menu_info));
				builder.setPositiveButton(getResources().getString(R.string.txt_close), new NeutralDialogListener(this));
				builder.setView(dialogView);
				builder.create().show();
				break;
			}
			case R.id.menu_open:
				openGallery();
				break;
			case R.id.menu_export:
				// Export is offered only while the wave view is in state 0 or below.
				if (waveView.getState() <= 0) {
					showExportDialog();
				}
				break;
			case R.id.menu_volume: {
				LayoutInflater inflater = getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.dialog_volume, null);
				
				SeekBar seekBar = (SeekBar)dialogView.findViewById(R.id.seekBarVolume);
				final NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.numberPickerVolume);
				// Volume is a percentage from 0 to 200, shared by the seek bar and the picker.
				seekBar.setMax(200);
				picker.setRange(0, 200);
				seekBar.setProgress(settings.volume);
				picker.setCurrent(settings.volume);
				
				seekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, picker));
				picker.setOnChangeListener(new VolumeNumberPickerListener(this, seekBar));
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(null)
					.setTitle(getResources().getString(R.string.txt_volume_amplification));
				builder.setPositiveButton(getResources().getString(R.string.txt_close), new NoopDialogClickListener(this));
				builder.setNeutralButton(getResources().getString(R.string.txt_reset), new ResetVolumeDialogClickListener(this));
				builder.setView(dialogView);
				builder.create().show();
				break;
			}
			default:
				break;
		}
		// Every item, known or not, reports the event as handled.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (mediaScanner != null) {
			mediaScanner.disconnect();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Audio is released only when playback is not active, so a playing track keeps going in
		// the background until onDestroy.
		if (playbackEnded || paused) {
			releaseAudio();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null thread means releaseAudio ran. Setting lastWaveWidth to 0 makes loadWaveData
		// treat any positive width as changed.
		if (renderThread == null) {
			renderThread = new RenderThread(this);
			lastWaveWidth = 0;
			
			loadWaveData();
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Pairs with the disconnect in onPause on every pause and resume cycle.
		mediaScanner.connect();
	}
	
	public void playSound(byte[] buffer, int length)  {
		audioTrack.write(buffer, 0, length);
		// The track is started after data has been written, so it begins with a filled buffer.
		if (needsPlayStart) {
			needsPlayStart = false;
			audioTrack.play();
		}
		
		if (playbackEnded || paused) {
			audioTrack.pause();
			audioTrack.flush();
		}
	}
	
	public void setGraphData(int[] minPeaks, int[] maxPeaks, int numPeaks, double audioDuration, String title, String artist, int numChannels, int samplingRate, int bitDepth) {
		// Peaks are cached per entry and width. A hit replaces the peak arguments with the stored
		// ones, and a miss stores the passed peaks under a new info row.
		long waveDataId = waveDataStore.findWaveDataInfoId(currentFile, lastWaveWidth);
		if (waveDataId > -1) {
			PeakData peakData = waveDataStore.loadWaveData(waveDataId);
			minPeaks = peakData.minPeaks;
			maxPeaks = peakData.maxPeaks;
			numPeaks = peakData.count;
		} else {
			long waveDataInfoId = waveDataStore.insertWaveDataInfo(currentFile, lastWaveWidth);
			waveDataStore.insertWaveData(waveDataInfoId, minPeaks, maxPeaks, numPeaks);
		}
		
		// Any channel count below 2, including 0, is treated as mono.
		int channelFormat = numChannels < 2 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		// The buffer size is twice the platform minimum for 16-bit PCM at 44100 Hz in this channel
		// layout.
		bufferSize = 2 * AudioTrack.getMinBufferSize(44100, channelFormat, AudioFormat.ENCODING_PCM_16BIT);
		// The old track is released before being replaced, so only one track is held at a time.
		if (audioTrack != null) {
			audioTrack.release();
		}
		audioTrack = new AudioTrack(
			AudioManager.STREAM_MUSIC,
			samplingRate,
			channelFormat,
			AudioFormat.ENCODING_PCM_16BIT,
			bufferSize,
			AudioTrack.MODE_STREAM
		);
		
		// start marker, play position and end marker, in seconds
		float[] times = new float[3];
		if (needsWaveReload) {
			setAudioAAFilter(settings.enableAAFilter);
			setAudioQuickseek(settings.enableQuickseek);
			setAudioVolume(settings.volume);
			setAudioChannels(settings.playLeft, settings.playRight);
			setReduceVocals(settings.reduceVocals);
			
			times[0] = currentFile.leftMarker;
			times[1] = currentFile.playPosition;
			times[2] = currentFile.rightMarker;
			
			// Negative stored values mean unset: start and position become 0, and the end becomes
			// the duration.
			if (times[0] < 0) {
				times[0] = 0;
			}
			if (times[1] < 0) {
				times[1] = 0;
			}
			if (times[2] < 0) {
				times[2] = (float)audioDuration;
			}
		} else {
			times[0] = waveView.getStartTime();
			times[1] = waveView.getCurrentTime();
			times[2] = waveView.getEndTime();
		}
		
		// Times at or past the duration are reset the same way. For example, with a duration of
		// 180 and stored values of -1, 200 and -1, the times become 0, 0 and 180.
		if (times[0] >= audioDuration) {
			times[0] = 0;
		}
		if (times[1] >= audioDuration) {
			times[1] = 0;
		}
		if (times[2] >= audioDuration) {
			times[2] = (float)audioDuration;
		}
		
		// The view is loaded first so that the native borders, position, pitch and tempo set next
		// all match what it shows.
		waveView.loadSamples(minPeaks, maxPeaks, numPeaks, (float)audioDuration, times[1], times[0], times[2]);
		
		setStartTime(times[0]);
		setEndTime(times[2]);
		setCurrentTime(times[1]);
		applyPitch(currentFile.pitch);
		applyTempo(currentFile.tempo);
		handler.post(new UpdateUiRunnable(this));
		
		// The entry is written back immediately, so the clamped times and any changed pitch or
		// tempo are stored.
		waveDataStore.updateAudioFile(currentFile);
		playbackEnded = false;
		// Cleared last, so a failure earlier in this method leaves the next load restoring from
		// the stored entry.
		needsWaveReload = false;
	}
}
