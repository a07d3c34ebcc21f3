/*
 * End-to-end tests of MainActivity built on MainTestBase. tone writes a test WAV, open makes a
 * file or entry current and returns its entry, and played and samples read back what playback has
 * written. Lengths are compared against SECOND with a tolerance, and frequencies within a few
 * hertz. MediaScans records every path the media scanner sends to the provider's call method, so
 * an export can be seen reaching it. export drives the export menu and returns the path where the
 * file is expected.
 */
package com.torsaria.musicspeedchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The engine, and opening, playing and exporting a file. */
public class MainActivityTest extends MainTestBase {

	@Test
	public void startSaysNoFileIsOpenAndReopensTheLastFile() throws Exception {
		// Before any file is opened, the wave view draws a message instead of a wave.
		assertEquals("No audio file opened", drawnText(activity.waveView));

		AudioFileEntry entry = open(tone("last.wav", 1, 440));
		// Finishing and starting again must reopen the last entry, matched by its fileId.
		activity.finish();
		startApp();
		settle();
		assertEquals(entry.fileId, activity.currentFile.fileId);
		assertEquals("last.wav", activity.titleText.getText().toString());
	}

	@Test
	public void openComputesPeaksShowsTheTimesAndCachesThePeaks() throws Exception {
		AudioFileEntry entry = open(tone("tone.wav", 1, 440));
		// State 0 follows a successful open, and aFileThatIsNotAudioShowsTheError expects 2 for a
		// failed one.
		assertEquals(0, activity.waveView.getState());
		assertEquals("tone.wav", activity.titleText.getText().toString());
		assertEquals("00:00:00,000", activity.offsetLeftButton.getText().toString());
		// With no stored markers, the end marker covers the whole one-second file.
		assertEquals("00:00:01,000", activity.offsetRightButton.getText().toString());
		int width = activity.waveView.getWidth();
		// Peaks are cached per entry and per view width, and hold one max and min value per pixel
		// column.
		long cached = db.findWaveDataInfoId(entry, width);
		PeakData peaks = db.loadWaveData(cached);
		assertEquals(width, peaks.count);
		for (int c = 0; c < width; c++) {
			assertTrue(peaks.maxPeaks[c] > 15500 && peaks.maxPeaks[c] <= 16000);
			assertTrue(peaks.minPeaks[c] > 15500 && peaks.minPeaks[c] <= 16000);
		}

		// the next open draws what the cache holds
		db.getWritableDatabase().execSQL("UPDATE mscWaveData SET wavRight = 0 WHERE ref_id = ?", new Object[] {cached});
		open(entry);
		assertEquals(activity.waveView.getHeight() / 2f, activity.waveView.samples[1], 0.001f);
	}

	@Test
	public void aFileThatIsNotAudioShowsTheError() throws Exception {
		File junk = new File(dir, "junk.wav");
		// Bytes that are in no audio format, saved under a .wav name.
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write("not audio at all".getBytes());
		}
		open(junk);
		assertEquals(2, activity.waveView.getState());
		assertEquals("The file could not be opened", drawnText(activity.waveView));
	}

	@Test
	public void aFileFromAnotherAppOpensThroughTheLibrary() throws Exception {
		File file = tone("shared.wav", 1, 440);
		// An ACTION_VIEW intent with a file Uri makes MainActivity start GalleryActivity. That
		// activity's result then makes the file current.
		activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		Intent request = shadowOf(activity).getNextStartedActivity();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, request).setup().get();
		shadowOf(activity).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		settle();
		assertEquals(file.getAbsolutePath(), activity.currentFile.path);
	}

	@Test
	public void playWritesTheFileAndPauseResumesWhereItStopped() throws Exception {
		open(tone("tone.wav", 1, 440));
		// Looping starts on, as loopButtonTogglesIsStoredAndLoopsPlayback shows, so this click
		// turns it off and lets playback end.
		activity.loopButton.performClick();
		gate();
		activity.pausePlayButton.performClick();
		step(3);
		assertEquals("Pause", activity.pausePlayButton.getText().toString());
		// The first samples written must hold the 440 Hz tone to within 5 Hz.
		assertEquals(440, frequency(samples(0)), 5);
		activity.pausePlayButton.performClick();
		int atPause = finish();
		float position = activity.waveView.getCurrentTime();
		// Pausing must stop the writing within four buffers, with the cursor already past 0.3 s.
		assertTrue(atPause <= 4 * activity.bufferSize);
		assertTrue(position > 0.3f);

		activity.pausePlayButton.performClick();
		waitFor(() -> activity.playbackEnded);
		// The total written, less one buffer, must come to about one second. That shows resuming
		// went on from the pause instead of starting over.
		int total = finish() - activity.bufferSize;
		assertEquals(SECOND, total, 2500);
	}

	@Test
	public void tempoAndPitchChangeWhatIsPlayed() throws Exception {
		AudioFileEntry fast = new AudioFileEntry(tone("fast.wav", 1, 440).getAbsolutePath());
		// Tempo 100 means +100%, so the one-second file plays in about half: SECOND / 2.
		fast.tempo = 100;
		open(fast);
		assertEquals(SECOND / 2, playToEnd() - activity.bufferSize, 2000);

		AudioFileEntry high = new AudioFileEntry(tone("high.wav", 1, 440).getAbsolutePath());
		// A pitch of 12 semitones is one octave, so 440 Hz is played as 880 Hz.
		high.pitch = 12;
		open(high);
		int from = played();
		playToEnd();
		assertEquals(880, frequency(samples(from)), 10);
	}

	@Test
	public void theEndMarkerEndsPlaybackAndTheCursorGoesBackToTheStart() throws Exception {
		AudioFileEntry entry = new AudioFileEntry(tone("tone.wav", 1, 440).getAbsolutePath());
		// With the start marker and the position both at 0.5 s of a 1 s file, half a second plays.
		// The cursor then returns to the start marker.
		entry.leftMarker = 0.5f;
		entry.playPosition = 0.5f;
		open(entry);
		assertEquals(SECOND / 2, playToEnd() - activity.bufferSize, 2000);
		assertEquals("Play", activity.pausePlayButton.getText().toString());
		assertEquals(0.5f, activity.waveView.getCurrentTime(), 0.001f);
	}

	@Test
	public void stopEndsPlaybackAndRewindPlaysAgainFromTheStartMarker() throws Exception {
		AudioFileEntry entry = new AudioFileEntry(tone("tone.wav", 2, 440).getAbsolutePath());
		entry.leftMarker = 0.25f;
		open(entry);
		gate();
		activity.pausePlayButton.performClick();
		step(6);
		activity.findViewById(R.id.btnStop).performClick();
		assertEquals("Play", activity.pausePlayButton.getText().toString());
		int stopped = finish();
		// Waits briefly so that any writing continuing after the stop would show as a change in
		// played().
		Thread.sleep(100);
		assertEquals(stopped, played());

		gate();
		activity.pausePlayButton.performClick();
		step(6);
		float before = activity.waveView.getCurrentTime();
		// Rewind during play goes back to the start marker at 0.25 s and keeps playing. The cursor
		// had passed 0.6 s, so afterwards it must land between 0.25 and 0.6.
		activity.findViewById(R.id.btnRewind).performClick();
		step(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("Pause", activity.pausePlayButton.getText().toString());
		step(2);
		float after = activity.waveView.getCurrentTime();
		assertTrue(before > 0.6f && after < 0.6f && after > 0.25f);
	}

	@Test
	public void draggingTheCursorMovesThePlayPosition() throws Exception {
		open(tone("tone.wav", 1, 440));
		WaveView view = activity.waveView;
		float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		// The height is measured in dp up from the view's bottom. Dragging along it from x = 0 to
		// half the width puts the play position at 0.5 s, so about half the file is left to play.
		float y = view.getHeight() - 130 * dp + 20 * dp;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
		assertEquals(SECOND / 2, playToEnd() - activity.bufferSize, 2000);
	}

	/** The media provider, as far as the media scanner calls it */
	public static class MediaScans extends ContentProvider {
		/**
		 * A concurrent set, because paths may be added from another thread while waitFor polls it.
		 */
		static final Set<String> paths = ConcurrentHashMap.newKeySet();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records the arg of every call, and the export test waits until the exported path
			// shows up here.
			paths.add(arg);
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private File export(int format) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_export);
		shadowOf(latestDialog()).clickOnItem(format);
		// Waits until the result dialog's title is no longer empty, which marks the export as
		// finished.
		waitFor(() -> !shadowOf(latestDialog()).getTitle().toString().isEmpty());
		File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		// The file is expected under Music/MSC, named msc_ plus the source name, with wav for
		// format 0 and mp3 for format 1.
		return new File(music, "MSC/msc_tone." + (format == 0 ? "wav" : "mp3"));
	}

	@Test
	public void exportWritesWavAndMp3WithTheTempoApplied() throws Exception {
		AudioFileEntry entry = new AudioFileEntry(tone("tone.wav", 1, 440).getAbsolutePath());
		entry.tempo = 100;
		open(entry);
		File wav = export(0);
		assertEquals("The file was exported to " + wav.getAbsolutePath(), shadowOf(latestDialog()).getMessage().toString());
		// A 44-byte WAV header plus half a second of data, since tempo 100 halves the length.
		assertEquals(44 + SECOND / 2, wav.length(), 2000);
		waitFor(() -> MediaScans.paths.contains(wav.getAbsolutePath()));
		// The neutral button is the one whose intent views the exported file.
		latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(wav), view.getData());

		// msc_tone.wav now exists, so the next name built for the same source has _1_ inserted.
		assertTrue(Settings.buildOutputPath(entry.path, "msc_", "wav").endsWith("/MSC/msc_1_tone.wav"));
		File mp3 = export(1);
		waitFor(() -> MediaScans.paths.contains(mp3.getAbsolutePath()));
		// Reopening the MP3 checks that it decodes, and that its length is about half a second.
		open(mp3);
		assertEquals(0, activity.waveView.getState());
		assertEquals(0.5f, activity.waveView.getDuration(), 0.05f);
	}

	@Test
	public void anMp3BitrateThatLameRefusesShowsTheError() throws Exception {
		open(tone("tone.wav", 1, 440));
		// A bitrate of 1000 is refused by LAME, so the export reports failure and writes no file.
		activity.settings.mp3Bitrate = 1000;
		File mp3 = export(1);
		assertEquals("The file could not be exported.", shadowOf(latestDialog()).getMessage().toString());
		assertFalse(mp3.exists());
	}

	@Test
	public void theFileStateIsStoredAndComesBackOnOpen() throws Exception {
		AudioFileEntry first = open(tone("first.wav", 1, 440));
		// Changes tempo, pitch, both markers and the cursor. Opening another file afterwards must
		// store all of them on the first entry.
		activity.applyTempo(30);
		activity.applyPitch(-2);
		activity.waveView.updateHandlePosition(0.25f, false);
		activity.setStartTime(0.25f);
		activity.waveView.updateHandlePosition(0.75f, true);
		activity.setEndTime(0.75f);
		activity.waveView.updateCursor(0.5f);
		open(tone("second.wav", 1, 440));
		AudioFileEntry stored = db.loadAudioFile(first.fileId);
		assertEquals(0.25f, stored.leftMarker, 0.001f);
		assertEquals(0.75f, stored.rightMarker, 0.001f);
		assertEquals(0.5f, stored.playPosition, 0.001f);
		assertEquals(-2f, stored.pitch, 0.001f);
		assertEquals(30f, stored.tempo, 0.001f);

		open(stored);
		WaveView view = activity.waveView;
		assertEquals(0.25f, view.getStartTime(), 0.001f);
		assertEquals(0.75f, view.getEndTime(), 0.001f);
		assertEquals(0.5f, view.getCurrentTime(), 0.001f);
		// The tempo button shows one decimal with %, and the pitch button shows one decimal with
		// its sign.
		assertEquals("30.0%", activity.tempoButton.getText().toString());
		assertEquals("-2.0", activity.pitchButton.getText().toString());
	}
}
