/*
 * Robolectric tests that drive the launcher activity through simulated calls, SMS broadcasts,
 * battery broadcasts, ringer modes and button clicks. They then check the outcome from outside:
 * the flash mode of the private camera field, the drawable behind each switch, the booleans saved
 * in the "Ringing Flash" preferences, the dialogs shown, and the log lines written under the tags
 * "AdView" and "InterstitialAd". Every test starts from launch(). Flash checks go through
 * awaitFlash or assertNoFlash, which wait in real time, because the waits never idle the main
 * looper.
 */
package quasaza.freeapps.flashlight.alertcall.alertsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** Launches the manifest's launcher activity on a device that has a camera. */
	static Main launch() throws Exception {
		// The camera feature is declared before the activity is built, so any feature check made
		// during setup already finds a camera.
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// The activity class is taken from the manifest's launcher intent rather than named
		// directly. The cast to Main below fails if the launcher is some other class.
		Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and becoming visible.
		Main main = (Main) Robolectric.buildActivity(launcher, intent).setup().get();
		// Idling runs work posted during setup, such as the onAdLoaded callbacks that
		// AdRequest.load posts, so their log lines exist before any test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Returns the message text of each entry logged under the tag, in logging order. The list is
	 * empty when nothing was logged.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Waits up to 3 s for Main's camera to reach the flash mode, and returns that camera. */
	static Camera awaitFlash(Main main, String mode) throws InterruptedException {
		// 300 tries, 10 ms apart, give the roughly 3 s limit. The field is read again on each try
		// because it is null until a camera is opened and may hold a new camera later.
		for (int i = 0; i < 300; i++) {
			Camera camera = ReflectionHelpers.getField(main, "camera");
			if (camera != null && mode.equals(camera.getParameters().getFlashMode())) {
				return camera;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the flash never turned " + mode);
	}

	/**
	 * A fixed 300 ms grace period, after which the camera field must still be null, meaning no
	 * camera was opened.
	 */
	static void assertNoFlash(Main main) throws InterruptedException {
		Thread.sleep(300);
		assertNull(ReflectionHelpers.getField(main, "camera"));
	}

	/**
	 * The shadow TelephonyManager reports the new state to its registered listeners. Idling
	 * delivers whatever they post to the main looper.
	 */
	static void callState(Main main, int state) {
		shadowOf(main.getSystemService(TelephonyManager.class)).setCallState(state);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the resource id the background drawable was created from, for example
	 * R.drawable.switchon or switchoff.
	 */
	static int background(Main main, int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * A key that was never saved reads as false, the same as a switch turned off.
	 */
	static boolean saved(Main main, String key) {
		return main.getSharedPreferences("Ringing Flash", Context.MODE_PRIVATE).getBoolean(key, false);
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
		// AdView.loadAd logs "loadAd " followed by the unit id, so this proves the banner was
		// loaded with the unit from resources.
		assertTrue(logs("AdView").contains("loadAd " + main.getString(R.string.banner_ad_unit_id)));
		assertTrue(logs("AdView").contains("onAdLoaded"));
		// InterstitialAd logs plain "show" only once its load callback has set loaded, so this
		// proves show() came after the load was answered.
		assertTrue(logs("InterstitialAd").contains("show"));
		assertEquals(main, Main.instance);
	}

	@Test
	public void incomingSmsShowsItsMessageAndFlashesWhenSwitchedOn() throws Exception {
		Main main = launch();
		// The SMS switch is turned on first, so the broadcast below should flash as well as show
		// text.
		main.findViewById(R.id.btIcommingSMS).performClick();

		// GSM SMS-DELIVER: no SMSC, from 5551234, 7-bit text "hello"
		byte[] pdu = { 0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x00,
				0x62, 0x21, 0x12, 0x01, 0x00, 0x00, 0x00, 0x05, (byte) 0xE8, 0x32, (byte) 0x9B,
				(byte) 0xFD, 0x06 };
		// The "format" extra lets getMessagesFromIntent parse the "pdus" array as 3GPP PDUs.
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu })
				.putExtra("format", "3gpp");
		// Idling the looper delivers the broadcast to SmsReceiver, which shows sender + ": " +
		// body for each message.
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("5551234: hello", ShadowToast.getTextOfLatestToast());
		awaitFlash(main, Camera.Parameters.FLASH_MODE_TORCH);
	}

	@Test
	public void callSwitchBlinksWhileRingingUntilAnsweredOrHungUp() throws Exception {
		Main main = launch();
		main.findViewById(R.id.btIcommingCall).performClick();
		assertEquals(R.drawable.switchon, background(main, R.id.btIcommingCall));
		assertTrue(saved(main, "icomingCall"));

		// Ringing should light the torch and then turn it off again, which is a blink. Going off
		// hook must release the camera.
		callState(main, TelephonyManager.CALL_STATE_RINGING);
		Camera camera = awaitFlash(main, Camera.Parameters.FLASH_MODE_TORCH);
		awaitFlash(main, Camera.Parameters.FLASH_MODE_OFF);
		callState(main, TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(shadowOf(camera).isReleased());
		callState(main, TelephonyManager.CALL_STATE_IDLE);

		// A rotation recreates the activity; the switch turned off there must silence the old one too.
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		Main rotated = Main.instance;
		rotated.findViewById(R.id.btIcommingCall).performClick();
		assertEquals(R.drawable.switchoff, background(rotated, R.id.btIcommingCall));
		assertFalse(saved(rotated, "icomingCall"));
		// Both the old and the recreated instance receive the state change. Neither may flash,
		// because the switch turned off in the new one covers the old one too.
		callState(main, TelephonyManager.CALL_STATE_RINGING);
		callState(rotated, TelephonyManager.CALL_STATE_RINGING);
		assertNoFlash(main);
		assertNoFlash(rotated);
	}

	/** With the ringer in the mode, a ringing call blinks only once the mode's switch is on. */
	static void assertRingerBlinksOnlyWithItsSwitch(int ringerMode, int switchId, String key)
			throws Exception {
		Main main = launch();
		main.findViewById(R.id.btIcommingCall).performClick();
		// The ringer mode is set while only the call switch is on. The first ringing must then
		// stay dark.
		main.getSystemService(AudioManager.class).setRingerMode(ringerMode);
		callState(main, TelephonyManager.CALL_STATE_RINGING);
		assertNoFlash(main);
		// Returning to idle ends the first call before the mode's own switch is tapped.
		callState(main, TelephonyManager.CALL_STATE_IDLE);

		main.findViewById(switchId).performClick();
		assertTrue(saved(main, key));
		callState(main, TelephonyManager.CALL_STATE_RINGING);
		Camera camera = awaitFlash(main, Camera.Parameters.FLASH_MODE_TORCH);
		// Idle after ringing must release the camera, in the same way as answering does.
		callState(main, TelephonyManager.CALL_STATE_IDLE);
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void silentRingerBlinksOnlyWithTheSilentSwitch() throws Exception {
		assertRingerBlinksOnlyWithItsSwitch(AudioManager.RINGER_MODE_SILENT, R.id.btSilentMode,
				"silentMode");
	}

	@Test
	public void vibrateRingerBlinksOnlyWithTheVibrateSwitch() throws Exception {
		assertRingerBlinksOnlyWithItsSwitch(AudioManager.RINGER_MODE_VIBRATE,
				R.id.btVibrateMode, "vibrateMode");
	}

	@Test
	public void lowBatterySwitchOffStopsTheFlashUnderLevel8AndKeepsCallsArmedOtherwise()
			throws Exception {
		Main main = launch();
		main.findViewById(R.id.btIcommingCall).performClick();
		View lowBattery = main.findViewById(R.id.btLowbatery);
		View torch = main.findViewById(R.id.btStart);
		// Levels 7 and 8 sit on either side of the threshold. With the torch lit, turning the
		// low-battery switch off releases the camera at 7 but leaves it lit at 8.
		for (int level : new int[] { 7, 8 }) {
			main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
			shadowOf(Looper.getMainLooper()).idle();
			lowBattery.performClick();
			assertTrue(saved(main, "lowBatery"));
			torch.performClick();
			Camera camera = awaitFlash(main, Camera.Parameters.FLASH_MODE_TORCH);
			lowBattery.performClick();
			assertFalse(saved(main, "lowBatery"));
			assertEquals(level < 8, shadowOf(camera).isReleased());
			// The torch is switched off so the next level starts from a dark state.
			torch.performClick();
		}
		// The call switch stays on through the loop, so ringing still blinks afterwards.
		callState(main, TelephonyManager.CALL_STATE_RINGING);
		awaitFlash(main, Camera.Parameters.FLASH_MODE_TORCH);
		callState(main, TelephonyManager.CALL_STATE_IDLE);
	}

	@Test
	public void savedSwitchesComeBackOnRelaunchAndACallBlinksWithNoTap() throws Exception {
		int[] switches = { R.id.btIcommingCall, R.id.btIcommingSMS, R.id.btLowbatery,
				R.id.btSilentMode, R.id.btVibrateMode };
		Main first = launch();
		// Level 50 is far from the threshold of 8, so the low-battery switch plays no part in the
		// blink checked below.
		first.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : switches) {
			first.findViewById(id).performClick();
		}

		// The second launch is a new instance that can only learn the switch states from the saved
		// preferences.
		Main main = launch();
		for (int id : switches) {
			assertEquals(R.drawable.switchon, background(main, id));
		}
		callState(main, TelephonyManager.CALL_STATE_RINGING);
		awaitFlash(main, Camera.Parameters.FLASH_MODE_TORCH);
		callState(main, TelephonyManager.CALL_STATE_IDLE);
	}

	@Test
	public void torchButtonTurnsTheTorchOnAndOff() throws Exception {
		Main main = launch();
		View torch = main.findViewById(R.id.btStart);
		torch.performClick();
		Camera camera = awaitFlash(main, Camera.Parameters.FLASH_MODE_TORCH);
		// The torch needs a running preview as well as the torch flash mode.
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(R.drawable.onflash, background(main, R.id.btStart));

		torch.performClick();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(R.drawable.offflash, background(main, R.id.btStart));

		// A rotation while lit releases the camera, so the new screen's torch can open it again.
		torch.performClick();
		camera = awaitFlash(main, Camera.Parameters.FLASH_MODE_TORCH);
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void rateDialogOpensTheStoreOnYesAndClosesOnNo() throws Exception {
		Main main = launch();
		main.findViewById(R.id.btRate).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to rate Flash Light?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The Yes button must start a market intent for this package.
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());

		main.findViewById(R.id.btRate).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No only dismisses the dialog, which the test checks before checking nothing else is
		// shown.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backKeyAsksBeforeQuittingAndNoStays() throws Exception {
		Main main = launch();
		// One back key-down event, with no key-up, is enough to bring up the quit dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to quit?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	/**
	 * Counts the "loadAd" lines across every AdView in this test, so callers compare differences
	 * rather than totals.
	 */
	static int bannerLoads() {
		int loads = 0;
		for (String message : logs("AdView")) {
			if (message.startsWith("loadAd")) {
				loads++;
			}
		}
		return loads;
	}

	@Test
	public void bannerReloadsEvery10sPausesWhileHiddenAndStopsWhenDetached() throws Exception {
		Main main = launch();
		GoogleBannerAdView banner = main.findViewById(R.id.adView);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int loads = bannerLoads();
		// The test expects this call to add two loads once idled, then one more load after each
		// further 10 s.
		banner.showAdMod(main.getString(R.string.banner_ad_unit_id), true);
		looper.idle();
		assertEquals(loads + 2, bannerLoads());
		looper.idleFor(Duration.ofSeconds(10));
		assertEquals(loads + 3, bannerLoads());

		// During a 20 s hide, the view is invisible at 15 s with no new load. At 20 s it is
		// visible again and has loaded once.
		banner.hideAdAndShowAfterTime(20000);
		looper.idleFor(Duration.ofSeconds(15));
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(loads + 3, bannerLoads());
		looper.idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(loads + 4, bannerLoads());

		((ViewGroup) banner.getParent()).removeView(banner);
		looper.idleFor(Duration.ofSeconds(20));
		assertEquals(loads + 4, bannerLoads());
		assertTrue(logs("AdView").contains("destroy"));

		// A show still pending when the view is detached must not restart the reloads.
		banner = launch().findViewById(R.id.adView);
		loads = bannerLoads();
		banner.hideAdAndShowAfterTime(5000);
		((ViewGroup) banner.getParent()).removeView(banner);
		looper.idleFor(Duration.ofSeconds(20));
		assertEquals(loads, bannerLoads());
	}

	@Test
	public void placeholderFragmentInflatesItsLayout() throws Exception {
		Main main = launch();
		// commitNow() runs the fragment's view creation at once, so getView() can be checked
		// straight away.
		Main.PlaceholderFragment fragment = new Main.PlaceholderFragment();
		main.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertTrue(fragment.getView() instanceof FrameLayout);
	}
}
