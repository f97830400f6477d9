/*
 * Tests the splash and the rhyme list: the splash's hand-off and its timing with and without a
 * touch, the 29 rows and their content, and what a tap starts on each network state. It also
 * checks how an uncaught exception ends the list, and that the banner loads from banner.txt on the
 * local server and reports each tap.
 */
package spice.digital.com.nurseryrhymes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ListTest extends HostTest {

	/**
	 * Measures from before the splash is created until it finishes, and checks that it started the
	 * list; waitFor caps the wait at about 5 s, so a splash slower than that fails the test.
	 */
	long splashMillis(boolean touch) throws Exception {
		long start = System.currentTimeMillis();
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		if (touch) {
			splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
		waitFor(splash::isFinishing);
		assertEquals(NurseryRhymesActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		return System.currentTimeMillis() - start;
	}

	@Test
	public void splashHandsOnToTheListAndFinishesEarlyOnATouch() throws Exception {
		assertTrue(splashMillis(false) >= 1000);
		assertTrue(splashMillis(true) < 900);
	}

	@Test
	public void listShowsEveryRhymeWithItsPictureAndSinger() {
		NurseryRhymesActivity list = Robolectric.setupActivity(NurseryRhymesActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		assertEquals(29, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(17, null, lv);
		assertEquals("Baa Baa Black Sheep", text(row, R.id.textView1));
		assertEquals("Singer : Nursery Band", text(row, R.id.textView2));
		assertEquals(R.drawable.baba_black_sheep, shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertEquals("Jack And Jill", text(lv.getAdapter().getView(28, null, lv), R.id.textView1));
	}

	@Test
	public void tapOpensThePlayerWithNamesAndPositionOrTheErrorDialogOffline() {
		NurseryRhymesActivity list = Robolectric.setupActivity(NurseryRhymesActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		lv.performItemClick(null, 3, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(MediaScreen.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("position", -1));
		assertEquals("Fish Alive", intent.getStringArrayListExtra("songArray").get(3));

		// a Wi-Fi only device has no mobile network info
		ShadowConnectivityManager network = shadowOf(list.getSystemService(ConnectivityManager.class));
		// With mobile info null and Wi-Fi connected, the tap must still open the player, so the
		// connectivity check has to cope with a missing network type.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		lv.performItemClick(null, 3, 0);
		assertEquals(MediaScreen.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Once Wi-Fi is down too, no player starts and an alert titled Error shows instead.
		lv.performItemClick(null, 3, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void uncaughtExceptionIsHandledByFinishingTheActivity() throws Exception {
		NurseryRhymesActivity list = Robolectric.setupActivity(NurseryRhymesActivity.class);
		// This thread has no handler of its own, so the exception goes to the default one; join
		// returns only after that handler has run in the dying thread, so isFinishing can be
		// checked at once.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("uncaught");
		});
		thread.start();
		thread.join();
		assertTrue(list.isFinishing());
	}

	ImageView loadedBanner() throws Exception {
		NurseryRhymesActivity list = Robolectric.setupActivity(NurseryRhymesActivity.class);
		ImageView banner = (ImageView) list.findViewById(R.id.tabbannerimage);
		// A click listener on the banner is the sign that loading has ended, whether an image came
		// or not; the tap then follows at once.
		waitFor(banner::hasOnClickListeners);
		banner.performClick();
		return banner;
	}

	@Test
	public void bannerArrivesAndATapOpensTheBrowserAndReportsTheClick() throws Exception {
		ImageView banner = loadedBanner();
		assertTrue(bitmap(banner) != null);
		Intent intent = shadowOf((NurseryRhymesActivity) banner.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("http://example.com/", intent.getDataString());
		waitFor(() -> server.click != null);
		assertEquals("banner=http%3A%2F%2Flocalhost%3A" + server.port() + "%2Fbanner.png&target=http%3A%2F%2Fexample.com%2F", server.click);
	}

	@Test
	public void bannerWithATelTargetOpensTheDialer() throws Exception {
		// Rewriting banner.txt before the list opens gives the banner a tel: target, which must
		// open the dialer rather than the browser.
		banner("tel:5551234");
		Intent intent = shadowOf((NurseryRhymesActivity) loadedBanner().getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:5551234", intent.getDataString());
	}

	@Test
	public void bannerTapDoesNothingWithoutBannerText() throws Exception {
		// With banner.txt gone the server answers 404: no image arrives, yet the banner still gets
		// its listener, and a tap starts nothing.
		Files.delete(path("banner.txt"));
		ImageView banner = loadedBanner();
		assertNull(bitmap(banner));
		assertNull(shadowOf((NurseryRhymesActivity) banner.getContext()).getNextStartedActivity());
	}
}
