package spice.digital.com.nurseryrhymes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** Runs each test on the host that a device gives the app: its servers and a decoder. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	static final File SONG = new File("/mnt/sdcard/Nursery Rhymes", "abcd.mp3");
	static final byte[] SERVED = "abcd song".getBytes();

	@Rule
	public TemporaryFolder site = new TemporaryFolder();
	StandInServer server;

	/** Starts the stand-in server on folder, points the settings at it, and lets MediaPlayer play anything. */
	static StandInServer host(File folder, int port) throws IOException {
		StandInServer server = new StandInServer(folder, port);
		System.setProperty("ad.base.url", "http://localhost:" + server.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		return server;
	}

	/** Runs the main looper until done holds, for up to 5 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The banner's image, null until one has arrived. */
	static Bitmap bitmap(ImageView banner) {
		return ((BitmapDrawable) banner.getDrawable()).getBitmap();
	}

	@Before
	public void startHost() throws Exception {
		server = host(site.getRoot(), 0);
		Files.copy(new File("src/test/resources/site/banner.png").toPath(), path("banner.png"));
		banner("http://example.com/");
		Files.write(path("abcd.mp3"), SERVED);
		SONG.delete();
	}

	@After
	public void stopHost() {
		server.stop();
		SONG.delete();
	}

	Path path(String name) {
		return site.getRoot().toPath().resolve(name);
	}

	void banner(String target) throws IOException {
		Files.write(path("banner.txt"), ("http://localhost:" + server.port() + "/banner.png#" + target).getBytes());
	}

	/** Taps the rhyme at position on the list, and starts the player that the tap asks for above it. */
	MediaScreen openPlayer(int position) {
		NurseryRhymesActivity list = Robolectric.setupActivity(NurseryRhymesActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		lv.performItemClick(null, position, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		MediaScreen player = Robolectric.buildActivity(MediaScreen.class, intent).setup().get();
		shadowOf(player).setIsTaskRoot(false);
		return player;
	}
}
