package quasaza.freeapps.flashlight.alertcall.alertsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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

	/** The camera that Main holds, once a flash thread has opened it, or null after 2 s. */
	static Camera heldCamera(Main main) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Camera camera = ReflectionHelpers.getField(main, "camera");
			if (camera != null) {
				return camera;
			}
			Thread.sleep(10);
		}
		return null;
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

	@Test
	public void incomingSmsShowsItsMessageAndFlashesWhenSwitchedOn() throws Exception {
		Main main = launch();
		main.findViewById(R.id.btIcommingSMS).performClick();

		// GSM SMS-DELIVER: no SMSC, from 5551234, 7-bit text "hello"
		byte[] pdu = { 0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x00,
				0x62, 0x21, 0x12, 0x01, 0x00, 0x00, 0x00, 0x05, (byte) 0xE8, 0x32, (byte) 0x9B,
				(byte) 0xFD, 0x06 };
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu })
				.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("5551234: hello", ShadowToast.getTextOfLatestToast());
		assertNotNull(heldCamera(main));
	}
}
