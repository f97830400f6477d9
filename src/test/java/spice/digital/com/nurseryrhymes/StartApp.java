package spice.digital.com.nurseryrhymes;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Starts the app under Robolectric (README): the stand-in server on the folder -Dsite, port -Dport,
 * then the splash, the list it hands on to, its rows and its banner.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInServer server = HostTest.host(new File(System.getProperty("site", "src/test/resources/site")), Integer.getInteger("port", 8090));
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		HostTest.waitFor(splash::isFinishing);
		NurseryRhymesActivity list = Robolectric.buildActivity(NurseryRhymesActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			System.out.println(HostTest.text(row, R.id.textView1) + " | " + HostTest.text(row, R.id.textView2));
		}
		ImageView banner = (ImageView) list.findViewById(R.id.tabbannerimage);
		HostTest.waitFor(banner::hasOnClickListeners);
		System.out.println("banner image: " + (HostTest.bitmap(banner) != null ? "arrived" : "did not arrive"));
		server.stop();
	}
}
