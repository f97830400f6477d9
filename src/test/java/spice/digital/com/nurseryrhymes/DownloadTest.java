/*
 * Tests the download path end to end on the local server. The player's download button starts
 * DownloadSongActivity with the song's name and size, and the activity saves the served bytes to
 * the card folder. The ringtone button then inserts a media row and makes it the default ringtone.
 * Other cases cover a missing card and a failed download.
 */
package spice.digital.com.nurseryrhymes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends HostTest {

	/** The device's media store, as far as the ringtone needs it: Robolectric's own refuses a delete that matches no row. */
	static class DeviceMediaStore extends ContentProvider {
		/**
		 * Each inserted row's id is its position counting from 1, so the first insert answers with
		 * id 1 and getType reads rows.get(0).
		 */
		final List<ContentValues> rows = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		public String getType(Uri uri) {
			return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}

		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			return null;
		}
	}

	/**
	 * setup runs onCreate, which starts the task; waitFor keeps idling the main looper, for up to
	 * 5 s, so that onPostExecute can toast and finish.
	 */
	DownloadSongActivity download(Intent intent) throws Exception {
		DownloadSongActivity activity = Robolectric.buildActivity(DownloadSongActivity.class, intent).setup().get();
		waitFor(activity::isFinishing);
		return activity;
	}

	@Test
	public void downloadSavesTheSongThenRingtoneSetsIt() throws Exception {
		// Without a mounted card the download button only asks for one, as the later tests show;
		// the provider registered next takes the ringtone's insert.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceMediaStore media = new DeviceMediaStore();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		MediaScreen player = openPlayer(0);
		waitFor(() -> NurseryRhymesActivity.song_playing);
		player.findViewById(R.id.download_btn).performClick();
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals("abcd", intent.getStringExtra("song_name"));
		assertEquals(1638, intent.getLongExtra("songsize", 0));
		// The request for i=abcd reaches the local server through the proxy properties that host()
		// sets. The server answers with the abcd.mp3 that startHost wrote, so the saved file must
		// equal SERVED.
		download(intent);
		assertEquals("Song Downloaded", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(SERVED, Files.readAllBytes(SONG.toPath()));

		player.findViewById(R.id.download_btn).performClick();
		assertEquals("Song already Downloaded", ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.ringtone_btn).performClick();
		assertEquals("Ringtone Set", ShadowToast.getTextOfLatestToast());
		assertEquals("/sdcard/Nursery Rhymes/abcd.mp3", media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
		// The 1 is the id that DeviceMediaStore gave the ringtone's row, its first insert.
		assertEquals("content://media/internal/audio/media/1", RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE).toString());
	}

	@Test
	public void ringtoneOfASongNotDownloadedOffersTheDownload() throws Exception {
		MediaScreen player = openPlayer(0);
		player.findViewById(R.id.ringtone_btn).performClick();
		// Confirming the offer while no card is mounted gets the card prompt instead of a
		// download.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals("Please Insert SD Card", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		player.findViewById(R.id.ringtone_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		Intent intent = shadowOf(player).getNextStartedActivity();
		// Only the start is checked here; the download itself is covered by the first test.
		assertEquals(DownloadSongActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("abcd", intent.getStringExtra("song_name"));
		assertEquals(1638, intent.getLongExtra("songsize", 0));
	}

	@Test
	public void downloadWithoutACardAsksForOne() {
		MediaScreen player = openPlayer(0);
		player.findViewById(R.id.download_btn).performClick();
		assertEquals("Please Insert SD Card", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		// The local server has no humpty_dumpty.mp3 and answers 404, so opening the stream throws
		// an IOException before any byte arrives.
		Intent intent = new Intent().putExtra("song_name", "humpty dumpty").putExtra("songsize", 900L);
		download(intent);
		assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
		assertFalse(new File("/mnt/sdcard/Nursery Rhymes/humpty_dumpty.mp3").exists());
	}
}
