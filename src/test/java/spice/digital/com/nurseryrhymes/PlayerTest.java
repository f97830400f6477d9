/*
 * Tests the player screen against the local server. The song downloads into the cache and plays,
 * play and pause toggle with their pictures, and the seek bar moves playback. Next and previous
 * stop at the list's ends, back is ignored until a song plays, the lyrics button sends its index,
 * and the banner behaves as it does on the list.
 */
package spice.digital.com.nurseryrhymes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.pocketjourney.media.StreamingMediaPlayer;

public class PlayerTest extends HostTest {

	static MediaPlayer mediaPlayer(MediaScreen player) {
		// Reads MediaScreen's private audioStreamer field by reflection to reach the MediaPlayer
		// that StreamingMediaPlayer holds.
		return ReflectionHelpers.<StreamingMediaPlayer>getField(player, "audioStreamer").getMediaPlayer();
	}

	static int background(View view) {
		// The drawable resource id the view's background was created from, which tells the play
		// picture from the pause one.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void tappedRhymeLoadsThenPlaysWhatTheServerServed() throws Exception {
		MediaScreen player = openPlayer(0);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf((ProgressDialog) loading).getMessage());
		View play = player.findViewById(R.id.play_pause_btn);
		waitFor(() -> NurseryRhymesActivity.song_playing);
		assertFalse(loading.isShowing());
		assertEquals("ABCD", text(player.getWindow().getDecorView(), R.id.song_name_txt));
		assertTrue(play.isEnabled());
		MediaPlayer mp = mediaPlayer(player);
		assertTrue(mp.isPlaying());
		// The download writes a temporary file into the app cache, taken here to be the cache's
		// only file; it must be the data source and hold exactly the bytes served.
		File song = player.getCacheDir().listFiles()[0];
		assertEquals(DataSource.toDataSource(song.getAbsolutePath()), shadowOf(mp).getDataSource());
		assertArrayEquals(SERVED, Files.readAllBytes(song.toPath()));
	}

	@Test
	public void playPauseTogglesAndTheSeekBarSeeks() throws Exception {
		MediaScreen player = openPlayer(0);
		waitFor(() -> NurseryRhymesActivity.song_playing);
		MediaPlayer mp = mediaPlayer(player);
		View play = player.findViewById(R.id.play_pause_btn);
		play.performClick();
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.play, background(play));
		play.performClick();
		assertTrue(mp.isPlaying());
		assertEquals(R.drawable.pause, background(play));

		SeekBar bar = (SeekBar) player.findViewById(R.id.progress_bar);
		// The seek is expected when the touch ends, so an ACTION_UP follows the new progress.
		bar.setProgress(50);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// host() gives every source a length of 60000 ms; the wait passes once playback reports at
		// least 52000 ms.
		waitFor(() -> mp.getCurrentPosition() >= 52000);
	}

	@Test
	public void nextAndPreviousMoveThroughTheListUpToItsEnds() throws Exception {
		// Position 27 is next to last of the 29 rows, so one next reaches the last row, 28, and a
		// second one only toasts.
		MediaScreen player = openPlayer(27);
		View next = player.findViewById(R.id.next_btn);
		View prev = player.findViewById(R.id.prev_btn);
		next.performClick();
		waitFor(() -> text(player.getWindow().getDecorView(), R.id.song_name_txt).equals("Jack And Jill"));
		assertFalse(next.isEnabled());
		assertTrue(prev.isEnabled());
		next.performClick();
		assertEquals("Last Song in the List", ShadowToast.getTextOfLatestToast());
		prev.performClick();
		// Going back from 28 lands on 27 again and re-enables next.
		waitFor(() -> text(player.getWindow().getDecorView(), R.id.song_name_txt).equals("Little Jack Horner"));
		assertTrue(next.isEnabled());

		MediaScreen first = openPlayer(0);
		assertFalse(first.findViewById(R.id.prev_btn).isEnabled());
		first.findViewById(R.id.prev_btn).performClick();
		assertEquals("First Song in the List", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backIsIgnoredUntilASongPlaysThenFinishesAndReleases() throws Exception {
		// Back is pressed before the looper has run, so no song can have started yet and the
		// screen must stay open.
		MediaScreen waiting = openPlayer(1);
		waiting.onBackPressed();
		assertFalse(waiting.isFinishing());
		MediaScreen player = openPlayer(0);
		waitFor(() -> NurseryRhymesActivity.song_playing);
		MediaPlayer mp = mediaPlayer(player);
		player.onBackPressed();
		assertTrue(player.isFinishing());
		assertTrue(MediaScreen.stop_loop);
		// END is the state a released MediaPlayer reaches, so back must have released it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void lyricsButtonShowsThatSongsLyrics() throws Exception {
		MediaScreen player = openPlayer(16);
		player.findViewById(R.id.lyrics_btn).performClick();
		Intent intent = shadowOf(player).getNextStartedActivity();
		// The lyrics activity gets the same position the player opened with, 16 here, and its text
		// must start with that song's first line.
		assertEquals(16, intent.getIntExtra("index", -1));
		LyricsClass lyrics = Robolectric.buildActivity(LyricsClass.class, intent).setup().get();
		assertTrue(text(lyrics.getWindow().getDecorView(), R.id.lyrics_txt).startsWith("Humpty Dumpty sat on a wall,"));
	}

	@Test
	public void playerBannerArrivesAndATapOpensTheTargetAndReportsTheClick() throws Exception {
		MediaScreen player = openPlayer(0);
		ImageView banner = (ImageView) player.findViewById(R.id.tabbannerimage);
		waitFor(banner::hasOnClickListeners);
		assertTrue(bitmap(banner) != null);
		banner.performClick();
		assertEquals("http://example.com/", shadowOf(player).getNextStartedActivity().getDataString());
		waitFor(() -> server.click != null);

		// Without banner.txt a second player still gets a banner listener once loading ends, but
		// its tap starts nothing.
		Files.delete(path("banner.txt"));
		MediaScreen bare = openPlayer(0);
		ImageView none = (ImageView) bare.findViewById(R.id.tabbannerimage);
		waitFor(none::hasOnClickListeners);
		none.performClick();
		assertNull(shadowOf(bare).getNextStartedActivity());
	}
}
