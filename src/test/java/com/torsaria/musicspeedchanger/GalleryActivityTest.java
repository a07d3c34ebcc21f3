/*
 * Drives GalleryActivity and FileDialog against an AudioDatabaseHelper on the application context,
 * with test audio written to the app's files folder. Entries are stored with TestAudio before
 * start() builds the activity, so the list built at launch contains them. Each test then clicks
 * buttons or rows, or feeds back the result of a started activity. It reads back the list adapter,
 * the result intent or the database. press is also used by MainControlsTest.
 */
package com.torsaria.musicspeedchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
	private AudioDatabaseHelper db;
	private File dir;

	@Before
	public void setUp() {
		// Rows written through this helper are expected to show in the activity's list, so both
		// work on the same database.
		db = new AudioDatabaseHelper(RuntimeEnvironment.getApplication());
		dir = RuntimeEnvironment.getApplication().getFilesDir();
	}

	private GalleryActivity start() {
		return Robolectric.buildActivity(GalleryActivity.class).setup().get();
	}

	/**
	 * Reads titles from the adapter rather than the database, so the result reflects the search
	 * filter and leaves out entries the activity dropped.
	 */
	private static List<String> titles(GalleryActivity activity) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < activity.audioListView.getAdapter().getCount(); i++) {
			titles.add(((AudioFileEntry) activity.audioListView.getAdapter().getItem(i)).title);
		}
		return titles;
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper lets work posted by the button handler finish before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog clickRow(GalleryActivity activity, int row, int action) {
		ListView list = activity.audioListView;
		// Uses row as both position and id, and needs that row's child to be laid out. The click
		// opens an actions list whose item is then chosen: the tests use 0 to open, 1 for info and
		// 2 to remove.
		list.performItemClick(list.getChildAt(row), row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listsStoredEntriesByTitleAndLeavesOutMissingFiles() throws Exception {
		TestAudio.store(db, TestAudio.wav(new File(dir, "b.wav"), 0.1, 440, 1, 8000));
		TestAudio.store(db, TestAudio.wav(new File(dir, "A.wav"), 0.1, 440, 1, 8000));
		// This entry points at a file that was never written, and the expected list leaves it out.
		TestAudio.store(db, new File(dir, "gone.wav"));
		// b.wav was stored first, so the expected order comes from the titles and not from
		// insertion order.
		assertEquals(List.of("A.wav", "b.wav"), titles(start()));
	}

	@Test
	public void loadFileAddsThePickedFileAndReturnsItsId() throws Exception {
		GalleryActivity activity = start();
		activity.findViewById(R.id.btnLoadFile).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("audio/*", request.intent.getType());

		File file = TestAudio.wav(new File(dir, "picked.wav"), 0.1, 440, 1, 8000);
		// Returns a file Uri to an existing WAV. On OK the activity stores it, finishes, and
		// passes the new row's id as audio_file_id.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		long id = shadowOf(activity).getResultIntent().getLongExtra("audio_file_id", -1);
		assertEquals(file.getAbsolutePath(), db.loadAudioFile(id).path);
	}

	@Test
	public void loadFileTakesADownloadsPickWhoseIdIsThePath() throws Exception {
		String downloads = "com.android.providers.downloads.documents";
		ResolveInfo provider = new ResolveInfo();
		provider.providerInfo = new ProviderInfo();
		provider.providerInfo.authority = downloads;
		// Makes the package manager resolve a documents provider under the downloads authority
		// before the activity starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
		GalleryActivity activity = start();
		activity.findViewById(R.id.btnLoadFile).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

		File file = TestAudio.wav(new File(dir, "download.wav"), 0.1, 440, 1, 8000);
		// The document id is "raw:" followed by the absolute path, and the stored entry must end
		// up with exactly that file path.
		Uri picked = DocumentsContract.buildDocumentUri(downloads, "raw:" + file.getAbsolutePath());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
		long id = shadowOf(activity).getResultIntent().getLongExtra("audio_file_id", -1);
		assertEquals(file.getAbsolutePath(), db.loadAudioFile(id).path);
	}

	@Test
	public void loadFolderAddsTheAudioFilesOfTheChosenFolder() throws Exception {
		// A folder under the public Music directory, which the file dialog is expected to open at.
		File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		File folder = new File(music, "songs");
		TestAudio.wav(new File(folder, "one.wav"), 0.1, 440, 1, 8000);
		TestAudio.wav(new File(folder, "two.MP3"), 0.1, 440, 1, 8000);
		// The lower-case .wav, the upper-case .MP3 and a .txt file together test which names count
		// as audio. one.wav and two.MP3 are added, and notes.txt is not.
		new File(folder, "notes.txt").createNewFile();
		GalleryActivity activity = start();
		activity.findViewById(R.id.btnLoadFolder).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FileDialog.class.getName(), request.intent.getComponent().getClassName());

		// Cancel adds nothing
		FileDialog cancelled = Robolectric.buildActivity(FileDialog.class, request.intent).setup().get();
		cancelled.findViewById(R.id.btnCancel).performClick();
		shadowOf(activity).receiveResult(request.intent, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
		assertEquals(0, activity.audioFiles.size());

		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, request.intent).setup().get();
		assertEquals(music.getAbsolutePath(), dialog.selectedPath);
		ListView folders = (ListView) dialog.findViewById(android.R.id.list);
		// Row 0 is "..", so "songs", the only sub-folder, sits at row 1.
		assertEquals("songs", folders.getAdapter().getItem(1));
		// Entering songs changes selectedPath, which Select then returns as RESULT_PATH.
		folders.performItemClick(null, 1, 1);
		dialog.findViewById(R.id.btnSelect).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		assertEquals(List.of("one.wav", "two.MP3"), titles(activity).stream().sorted().toList());
		assertEquals(2, db.loadAudioFiles().size());

		// A folder that is gone by the time its files are read adds nothing
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", new File(music, "gone").getPath()));
		assertEquals(2, activity.audioFiles.size());
	}

	@Test
	public void fileDialogWarnsOfAFolderThatCannotBeRead() {
		// START_PATH names a missing folder, so listFiles gives null and the alert appears on the
		// very first showFolder call.
		Intent intent = new Intent().putExtra("START_PATH", new File(dir, "missing").getAbsolutePath());
		Robolectric.buildActivity(FileDialog.class, intent).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals("This folder cannot be read.", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void searchFiltersByTitleIgnoringCase() throws Exception {
		TestAudio.store(db, TestAudio.wav(new File(dir, "Blues.wav"), 0.1, 440, 1, 8000));
		TestAudio.store(db, TestAudio.wav(new File(dir, "rock.wav"), 0.1, 440, 1, 8000));
		GalleryActivity activity = start();
		((EditText) activity.findViewById(R.id.edtSearchGallery)).setText("BLU");
		assertEquals(List.of("Blues.wav"), titles(activity));
	}

	@Test
	public void refreshReloadsTheListFromTheDatabase() throws Exception {
		GalleryActivity activity = start();
		// This entry is stored after start, so only the refresh button can bring it into the list.
		TestAudio.store(db, TestAudio.wav(new File(dir, "late.wav"), 0.1, 440, 1, 8000));
		activity.findViewById(R.id.btnRefreshGallery).performClick();
		assertEquals(List.of("late.wav"), titles(activity));
	}

	@Test
	public void openEndsTheScreenWithTheEntryId() throws Exception {
		AudioFileEntry entry = TestAudio.store(db, TestAudio.wav(new File(dir, "x.wav"), 0.1, 440, 1, 8000));
		GalleryActivity activity = start();
		// Action 0 on row 0 is open, which ends the screen with the entry's id.
		clickRow(activity, 0, 0);
		assertTrue(activity.isFinishing());
		assertEquals(entry.fileId, shadowOf(activity).getResultIntent().getLongExtra("audio_file_id", -1));
	}

	@Test
	public void fileInfoShowsTheStoredStateAndSavesTitleAndArtist() throws Exception {
		AudioFileEntry entry = new AudioFileEntry(TestAudio.wav(new File(dir, "x.wav"), 0.1, 440, 1, 8000).getAbsolutePath());
		entry.duration = 90;
		entry.leftMarker = 10;
		entry.rightMarker = 80;
		entry.playPosition = 12.5f;
		entry.pitch = 3;
		entry.tempo = 25;
		db.insertAudioFile(entry);
		// Action 1 opens the info dialog. The misc text shows times and tempo with two decimals
		// and pitch with one, for example 12.5 becomes 12.50s and 3 becomes 3.0.
		AlertDialog info = clickRow(start(), 0, 1);
		String misc = ((TextView) info.findViewById(R.id.textViewMisc)).getText().toString();
		assertEquals("Duration: 90.00s\nTempo: 25.00\nPitch: 3.0\nStart marker: 10.00s\nEnd marker: 80.00s\n"
				+ "Play position: 12.50s\n", misc);

		((EditText) info.findViewById(R.id.editTextTitle)).setText("Song");
		((EditText) info.findViewById(R.id.editTextArtist)).setText("Band");
		// OK writes the edited title and artist back to the entry's row.
		press(info, DialogInterface.BUTTON_POSITIVE);
		AudioFileEntry saved = db.loadAudioFile(entry.fileId);
		assertEquals("Song", saved.title);
		assertEquals("Band", saved.artist);
	}

	@Test
	public void removeDeletesTheEntryAndItsPeaksOnceConfirmed() throws Exception {
		AudioFileEntry entry = TestAudio.store(db, TestAudio.wav(new File(dir, "x.wav"), 0.1, 440, 1, 8000));
		// Caches a peak set for width 100, so the test can check that removing the entry also
		// deletes the peaks.
		db.insertWaveData(db.insertWaveDataInfo(entry, 100), new int[] {1}, new int[] {2}, 1);
		GalleryActivity activity = start();
		// Action 2 asks for confirmation, and the positive button removes both the row and its
		// cached peaks.
		press(clickRow(activity, 0, 2), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, activity.audioListView.getAdapter().getCount());
		assertNull(db.loadAudioFile(entry.fileId));
		// -1 means findWaveDataInfoId found no peak set for that entry and width.
		assertEquals(-1, db.findWaveDataInfoId(entry, 100));
	}

	@Test
	public void removeAllEmptiesTheListAndTheDatabaseOnceConfirmed() throws Exception {
		TestAudio.store(db, TestAudio.wav(new File(dir, "x.wav"), 0.1, 440, 1, 8000));
		TestAudio.store(db, TestAudio.wav(new File(dir, "y.wav"), 0.1, 440, 1, 8000));
		GalleryActivity activity = start();
		// The menu item is passed straight to onOptionsItemSelected, so the options menu is never
		// inflated here.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_removeall));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, activity.audioListView.getAdapter().getCount());
		assertEquals(0, db.loadAudioFiles().size());
	}
}
