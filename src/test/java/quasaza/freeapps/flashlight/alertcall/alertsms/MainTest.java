package quasaza.freeapps.flashlight.alertcall.alertsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** Launches the manifest's launcher activity on a device that has a camera. */
	static Main launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		Main main = (Main) Robolectric.buildActivity(launcher, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void launchShowsTheControlsAndTheAds() throws Exception {
		Main main = launch();

		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNotNull(main.findViewById(R.id.btStart));
		int[] buttons = { R.id.btRate, R.id.btIcommingCall, R.id.btIcommingSMS,
				R.id.btLowbatery, R.id.btSilentMode, R.id.btVibrateMode };
		for (int id : buttons) {
			Button button = main.findViewById(id);
			assertTrue(button.getText().length() > 0);
			assertEquals(View.VISIBLE, button.getVisibility());
		}
		assertTrue(main.findViewById(R.id.adView) instanceof GoogleBannerAdView);
		assertTrue(logs("AdView").contains("loadAd " + main.getString(R.string.banner_ad_unit_id)));
		assertTrue(logs("AdView").contains("onAdLoaded"));
		assertTrue(logs("InterstitialAd").contains("show"));
		assertEquals(main, Main.meTesst);
	}
}
