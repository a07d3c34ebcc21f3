/*
 * Launches MainActivity under Robolectric and captures every AudioTrack write into a byte stream,
 * so tests can check what was played. The audio listener can be gated: gate() makes each write
 * block until step(n) hands out permits, which lets the test halt the render thread at a chosen
 * buffer, while finish() and teardown open the gate again. open() goes through the Open button and
 * a faked library result, then settle() waits for the wave to load and the render thread to go
 * idle. samples() and frequency() turn the captured bytes back into PCM and estimate its pitch.
 */
package com.torsaria.musicspeedchanger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity as the app does, and records what it writes to the AudioTrack. While
 * gated, each write waits for a step of the test, so the render thread stops where the test
 * wants it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public abstract class MainTestBase {
	static final int RATE = 8000;
	/** 1 s of mono 16-bit PCM at RATE */
	static final int SECOND = RATE * 2;

	/**
	 * Guarded by its own monitor, because the listener appends from the render thread while the
	 * test thread reads its size and bytes.
	 */
	final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Starts with no permits, so once gated, a write blocks until step or finish releases some.
	 */
	private final Semaphore permits = new Semaphore(0);
	private volatile boolean gated = false;
	private volatile int writes = 0;
	/**
	 * The bytes are appended before writes is incremented, so when step sees the count reach its
	 * target, those bytes are already in played.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		if (gated) {
			permits.acquireUninterruptibly();
		}
		synchronized (played) {
			played.write(data, 0, data.length);
		}
		writes++;
	};
	AudioDatabaseHelper db;
	File dir;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startApp() throws Exception {
		// Clears the Settings singleton by reflection, so each test builds fresh settings instead
		// of reusing an earlier test's.
		Field instance = Settings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		db = new AudioDatabaseHelper(RuntimeEnvironment.getApplication());
		dir = RuntimeEnvironment.getApplication().getFilesDir();
		// Registered before the activity is set up, so even its first writes are captured.
		ShadowAudioTrack.addAudioDataListener(listener);
		Robolectric.setupContentProvider(MainActivityTest.MediaScans.class, "media");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stopPlayback() {
		// Playback is paused first; the gate is then opened with plenty of permits, so a render
		// thread blocked in the listener can return before the listener is removed.
		activity.paused = true;
		activity.pauseAudioFile(true);
		gated = false;
		permits.release(1000);
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for up to 30 s, failing with "timed out". Each round sleeps 2 ms so other threads can
	 * run, then advances the paused main looper by 10 ms so posted and delayed work runs.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	File tone(String name, double seconds, double frequency) throws Exception {
		return TestAudio.wav(new File(dir, name), seconds, frequency, 1, RATE);
	}

	/** Opens the file through the library, as the Open button does, and waits for the wave. */
	AudioFileEntry open(AudioFileEntry entry) throws Exception {
		// Only an entry with a negative fileId is inserted; an entry that already has an id is
		// used as it is.
		if (entry.fileId < 0) {
			db.insertAudioFile(entry);
		}
		activity.findViewById(R.id.btnOpen).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		// Instead of running the picker, the test hands back the RESULT_OK intent with
		// audio_file_id that the picker would return.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("audio_file_id", entry.fileId));
		settle();
		return entry;
	}

	/**
	 * Waits until the wave is loaded or failed and the render thread is idle, then lets the
	 * reload that a new layout posts run too.
	 */
	void settle() throws InterruptedException {
		BooleanSupplier settled = () -> activity.waveView.getState() != 1 && activity.renderThread.getState() == Thread.State.WAITING;
		waitFor(settled);
		// Advancing the looper lets the reload that the layout posts run, and that may start
		// loading again, so the condition is checked a second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor(settled);
	}

	AudioFileEntry open(File file) throws Exception {
		return open(new AudioFileEntry(file.getAbsolutePath()));
	}

	void gate() {
		// Drops permits left over from an earlier step or finish, so that the next gated write
		// really blocks.
		permits.drainPermits();
		gated = true;
	}

	/** Lets the render thread write n more buffers, and waits until it has. */
	void step(int n) throws InterruptedException {
		// The target is taken before the release, so writes made right after it still count. For
		// example, with writes at 5, step(2) waits until writes reaches 7.
		int target = writes + n;
		permits.release(n);
		waitFor(() -> writes >= target);
	}

	/** Opens the gate and waits until playback has ended or paused, and the writing stopped. */
	int finish() throws InterruptedException {
		gated = false;
		permits.release(1000);
		long end = System.currentTimeMillis() + 30000;
		int last;
		// Writing counts as stopped once the size is unchanged across a 50 ms sleep plus a looper
		// idle. The method fails with "still playing" after 30 s.
		do {
			assertTrue("still playing", System.currentTimeMillis() < end);
			last = played();
			Thread.sleep(50);
			idle();
		} while (played() != last);
		return last;
	}

	/** Plays the part between the markers: once to the end marker, then again from the start marker. */
	int playPart() throws InterruptedException {
		playToEnd();
		// The second run starts at the start marker. Its byte count, minus one
		// activity.bufferSize, is returned: 40000 bytes with a bufferSize of 4096 gives 35904.
		return playToEnd() - activity.bufferSize;
	}

	/** Plays until the end marker, with loop off. */
	int playToEnd() throws InterruptedException {
		// Loop must be off so that playback stops at the end marker and sets playbackEnded.
		if (activity.loopButton.isSelected()) {
			activity.loopButton.performClick();
		}
		int before = played();
		activity.pausePlayButton.performClick();
		waitFor(() -> activity.playbackEnded);
		// Only the bytes written since the click are counted.
		return finish() - before;
	}

	int played() {
		synchronized (played) {
			return played.size();
		}
	}

	short[] samples(int from) {
		byte[] bytes;
		synchronized (played) {
			bytes = played.toByteArray();
		}
		// from is a byte offset. asShortBuffer drops an odd trailing byte.
		ShortBuffer b = ByteBuffer.wrap(bytes, from, bytes.length - from).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		short[] s = new short[b.remaining()];
		b.get(s);
		return s;
	}

	/** The tone's frequency, from its rising zero crossings. */
	static double frequency(short[] mono) {
		int first = -1, last = -1, crossings = 0;
		for (int i = 1; i < mono.length; i++) {
			if (mono[i - 1] < 0 && mono[i] >= 0) {
				if (first < 0) {
					first = i;
				} else {
					crossings++;
				}
				last = i;
			}
		}
		// Counts the whole periods between the first and last rising crossing. With 10 crossings
		// spanning 200 samples, the result is 10·8000/200 = 400 Hz. With fewer than two crossings,
		// this is 0/0, which gives NaN.
		return crossings * (double) RATE / (last - first);
	}

	static String drawnText(WaveView view) {
		Canvas canvas = new Canvas();
		// onDraw runs on a bare Canvas, whose legacy shadow records drawText calls. The first text
		// drawn is returned.
		view.onDraw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		return shadow.getDrawnTextEvent(0).text;
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
