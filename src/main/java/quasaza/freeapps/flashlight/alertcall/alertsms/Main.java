/*
 * Runs a flashlight screen with a steady-torch button and switches that make the camera flash
 * blink on incoming calls and SMS. onCreate wires every button and registers the battery receiver,
 * then loadSavedSwitches restores the switches from SharedPreferences and re-arms the call
 * listener. All flash paths share one camera field: the torch and the blink threads open it, and
 * stopBlink releases and clears it, which is how switching off or answering a call ends a blink.
 * On ringing, the phone state listener decides from the ringer mode and the switches whether to
 * blink; ShowMessage does the same for SMS. An interstitial loads at start and shows once ready,
 * and Back asks before quitting.
 */
package quasaza.freeapps.flashlight.alertcall.alertsms;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

public class Main extends ActionBarActivity {
	/**
	 * Set at the end of onCreate; onDestroy clears it only while it still points at that same
	 * activity, so a newer screen's value survives an older one's teardown.
	 */
	public static Main instance = null;
	private ImageView buttonStart;
	private Button buttonIcommingCall, buttonIcomingSMS, buttonLowBattery,
			buttonSilent, buttonVibrate, buttonRate;
	// -------------Status--------------
	boolean onFlash = false;
	/**
	 * Steady-torch button state: true means the torch was turned on from the button.
	 */
	boolean startFlash = false;
	boolean onIcomingCall = false;
	boolean onIcomingSMS = false;
	boolean onLowBatery = false;
	boolean onSilent = false;
	boolean onVibrate = false;
	Context context;
	// ---------Camera--------------
	private Camera camera;
	private Parameters parameter;

	// -----------------SharedPreference----------------

	SharedPreferences sharedpreferences = null;

	private final String KEY_SHARE_ICOMING_CAL = "icomingCall";
	private final String KEY_SHARE_ICOMING_SMS = "icomingSMS";
	private final String KEY_SHARE_LOW_BATERY = "lowBatery";
	private final String KEY_SHARE_SILENT_MODE = "silentMode";
	private final String KEY_SHARE_VIBRATE_MODE = "vibrateMode";
	private AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window feature and flags are set before setContentView, which requestWindowFeature
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my);
		// Runs before any view lookup, since it may end the process.
		checkHasFlash();
		buttonStart = (ImageView) findViewById(R.id.btStart);
		buttonRate = (Button) findViewById(R.id.btRate);
		buttonIcommingCall = (Button) findViewById(R.id.btIcommingCall);
		buttonIcomingSMS = (Button) findViewById(R.id.btIcommingSMS);
		buttonSilent = (Button) findViewById(R.id.btSilentMode);
		buttonVibrate = (Button) findViewById(R.id.btVibrateMode);
		buttonLowBattery = (Button) findViewById(R.id.btLowbatery);
		// --------Audio-------------------
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Buttons are wired before loadSavedSwitches so restored switches show their state;
		// saveBoolean does nothing until loadSavedSwitches sets the preferences.
		rateApp();
		interstitial();
		startFlash();
		turnIcomingCall();
		turnIcomingSMS();
		turnLowBatery();
		turnSilentMode();
		turnVibrateMode();
		loadSavedSwitches();
		// Static reference to the live activity; onDestroy clears it.
		Main.instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what this screen holds, so a recreated screen can open the camera and a
		// destroyed one neither blinks nor stays in memory.
		stopBlink();
		unregisterReceiver(broadcastReceiverLowBatery);
		// The listener exists only once icommingCall has run; LISTEN_NONE stops its callbacks.
		if (callStateListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
					callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (Main.instance == this) {
			Main.instance = null;
		}
	}

	private void rateApp() {
		buttonRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showRateDialog();

			}
		});
	}

	private void showRateDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Ringing");

		alertDialogBuilder.setMessage("Do you want to rate Flash Light?");
		alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Uri uri = Uri
								.parse("market://details?id=quasaza.freeapps.flashlight.alertcall.alertsms");
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
							// With no app to open the market link, the exception is caught and the
							// tap does nothing.
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {

						}

					}

				});

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}

				});

		AlertDialog ad = alertDialogBuilder.create();

		ad.show();
	}

	private void turnIcomingSMS() {
		buttonIcomingSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Turning SMS off releases the shared camera, so a running blink thread's
				// remaining toggles do nothing.
				if (onIcomingSMS) {
					buttonIcomingSMS.setBackgroundResource(R.drawable.switchoff);
					stopBlink();
					turnOffFlash(context);
				} else {
					buttonIcomingSMS.setBackgroundResource(R.drawable.switchon);
				}
				onIcomingSMS = !onIcomingSMS;
				saveBoolean(KEY_SHARE_ICOMING_SMS, onIcomingSMS);
			}
		});

	}

	/*
	 * Flash for SMS
	 */
	public void ShowMessage(String message_) {
		Toast.makeText(this, message_, Toast.LENGTH_SHORT).show();
		// Blinks only while the SMS switch is on; the toast shows either way.
		if (onIcomingSMS)

			blinkFlashSMS();
	}

	/*
	 * -----------Save SharedPreferance-----------
	 */
	private void loadSavedSwitches() {
		// Missing keys read as false, and only switches read as on change their buttons.
		sharedpreferences = getSharedPreferences("Ringing Flash",
				Context.MODE_PRIVATE);

		onIcomingCall = getSaveBoolean(KEY_SHARE_ICOMING_CAL, false);

		onIcomingSMS = getSaveBoolean(KEY_SHARE_ICOMING_SMS, false);

		onLowBatery = getSaveBoolean(KEY_SHARE_LOW_BATERY, false);

		onSilent = getSaveBoolean(KEY_SHARE_SILENT_MODE, false);

		onVibrate = getSaveBoolean(KEY_SHARE_VIBRATE_MODE, false);

		if (onIcomingCall && buttonIcommingCall != null) {
			buttonIcommingCall.setBackgroundResource(R.drawable.switchon);
			// Re-registers the call listener so a saved call switch works without a tap.
			icommingCall();
		}
		if (onIcomingSMS && buttonIcomingSMS != null) {
			buttonIcomingSMS.setBackgroundResource(R.drawable.switchon);
		}
		if (onLowBatery && buttonLowBattery != null) {
			buttonLowBattery.setBackgroundResource(R.drawable.switchon);
		}
		if (onSilent && buttonSilent != null) {
			buttonSilent.setBackgroundResource(R.drawable.switchon);
		}
		if (onVibrate && buttonVibrate != null) {
			buttonVibrate.setBackgroundResource(R.drawable.switchon);
		}
	}

	private void saveBoolean(String key_, boolean values_) {

		if (sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putBoolean(key_, values_);
			// commit writes synchronously before returning.
			editor.commit();
		}
	}

	private boolean getSaveBoolean(String key_, boolean valueDefaul_) {
		boolean values = valueDefaul_;
		if (sharedpreferences != null) {
			values = sharedpreferences.getBoolean(key_, valueDefaul_);
		}
		return values;
	}

	// /////--------------Start Flash--------
	private void startFlash() {
		buttonStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// startFlash true means the torch is on, so a tap turns it off, and otherwise on.
				if (startFlash) {
					buttonStart.setBackgroundResource(R.drawable.offflash);
					stopOffFlash();
				} else {
					buttonStart.setBackgroundResource(R.drawable.onflash);
					startOnFlash();
				}
				startFlash = !startFlash;
			}
		});

	}

	private void startOnFlash() {
		// Releases any camera a blink thread holds, so Camera.open here is not blocked by it.
		stopBlink();
		camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		// An unseen SurfaceTexture gives startPreview a target without any view on screen.
		SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
		try {
			camera.setPreviewTexture(mPreviewTexture);
		} catch (IOException ex) {
			// Ignore
		}
		camera.startPreview();

	}

	private void stopOffFlash() {
		if (camera != null) {
			Camera.Parameters parameter = camera.getParameters();
			parameter.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameter);
			camera.stopPreview();
			camera.release();
			// Clearing the field lets the next torch or blink open the camera afresh.
			camera = null;
		}
	}

	// //////------------Turn on/off icomming call--------

	private void turnIcomingCall() {
		buttonIcommingCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning off does not unregister the listener; ringing then does nothing because
				// it checks onIcomingCall.
				if (onIcomingCall) {
					stopBlink();
					turnOffFlash(context);
					buttonIcommingCall
							.setBackgroundResource(R.drawable.switchoff);
				} else {
					buttonIcommingCall
							.setBackgroundResource(R.drawable.switchon);
					icommingCall();
				}
				onIcomingCall = !onIcomingCall;
				saveBoolean(KEY_SHARE_ICOMING_CAL, onIcomingCall);
			}
		});

	}

	private PhoneStateListener callStateListener;

	/**
	 * Registers the listener once, until onDestroy; later calls leave it armed, so one ringing
	 * starts one blink thread.
	 */
	public void icommingCall() {
		if (callStateListener != null) {
			return;
		}
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new PhoneStateListener() {
			// listen() reports the current state at once; an idle phone then is no hang-up.
			int lastState = TelephonyManager.CALL_STATE_IDLE;

			public void onCallStateChanged(int state, String incomingNumber) {

				// Ringing blinks only with the call switch on, and then by ringer mode: silent
				// needs onSilent, vibrate needs onVibrate, normal always blinks. Example: vibrate
				// mode with onVibrate false gives no blink.
				if (state == TelephonyManager.CALL_STATE_RINGING
						&& onIcomingCall) {

					if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
						if (onSilent)
							blinkFlashCall();
					} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
						if (onVibrate) {
							blinkFlashCall();
						}
					} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						blinkFlashCall();
					}

				}
				// Answering ends the blink at once by releasing the camera.
				if (state == TelephonyManager.CALL_STATE_OFFHOOK) // Phone is
																	// in use
				{
					stopBlink();

				}
				// A change from ringing to idle, as with a missed or rejected call, also ends the
				// blink.
				if (state == TelephonyManager.CALL_STATE_IDLE
						&& lastState != TelephonyManager.CALL_STATE_IDLE) // Phone is idle
				{
					stopBlink();

				}
				lastState = state;
			}
		};
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	// //////-------------LOW BATTERY---------------------
	private void turnLowBatery() {
		// ACTION_BATTERY_CHANGED is sticky, so the current level arrives soon after registering;
		// until the first broadcast the low-battery button has no click listener.
		registerReceiver(this.broadcastReceiverLowBatery, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

	}

	private BroadcastReceiver broadcastReceiverLowBatery = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Level extra, 0 when absent.
			final int bLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// Each broadcast replaces the click listener, so a tap uses the level from the latest
			// broadcast.
			buttonLowBattery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onLowBatery) {
						buttonLowBattery
								.setBackgroundResource(R.drawable.switchoff);

						// Turning off below level 8 releases the flash; at 8 or more, as when
						// turning on, it makes sure the call listener is registered.
						if (bLevel < 8) {
							turnOffFlash(context);
							stopBlink();
						} else if (bLevel >= 8) {
							icommingCall();
						}

					} else {
						buttonLowBattery
								.setBackgroundResource(R.drawable.switchon);
						icommingCall();
					}
					onLowBatery = !onLowBatery;
					saveBoolean(KEY_SHARE_LOW_BATERY, onLowBatery);
				}
			});

		}

	};

	// //////----------------Turn On/Off Silent Mode----------------
	private void turnSilentMode() {
		buttonSilent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onSilent) {
					turnOffFlash(context);
					stopBlink();
					buttonSilent.setBackgroundResource(R.drawable.switchoff);
				} else {
					buttonSilent.setBackgroundResource(R.drawable.switchon);
					// Silent and vibrate only matter while ringing, so switching either on makes
					// sure the call listener exists.
					icommingCall();
				}
				onSilent = !onSilent;
				saveBoolean(KEY_SHARE_SILENT_MODE, onSilent);
			}
		});

	}

	// ////-----------------Turn on Vibrate Mode---------------
	private void turnVibrateMode() {
		buttonVibrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onVibrate) {
					turnOffFlash(context);
					stopBlink();
					buttonVibrate.setBackgroundResource(R.drawable.switchoff);

				} else {
					buttonVibrate.setBackgroundResource(R.drawable.switchon);
					icommingCall();
				}
				onVibrate = !onVibrate;
				saveBoolean(KEY_SHARE_VIBRATE_MODE, onVibrate);
			}
		});
	}

	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.main, container, false);
			return rootView;
		}
	}

	public static class AdFragment extends Fragment {
		GoogleBannerAdView mAdView;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Runs after onCreateView, so getView holds the inflated fragment_ad layout; false
			// means one load with no periodic reload.
			mAdView = (GoogleBannerAdView) getView().findViewById(R.id.adView);
			mAdView.showAdMod(
					getResources().getString(R.string.banner_ad_unit_id), false);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_ad, container, false);
		}
	}

	public void checkHasFlash() {
		// Tests for any camera, not for a flash; without one it finishes and ends the process.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {

			Toast.makeText(getApplicationContext(),
					"This device has no camera!", Toast.LENGTH_LONG).show();
			finish();
			System.exit(0);
		}
	}

	// ////////-------------------Flash Blink-----------
	public void blinkFlashCall() {
		// Runs off the UI thread because it sleeps: 60 toggles 2,000 ms apart take 120 seconds, 30
		// on and 30 off periods.
		Thread t = new Thread() {

			public void run() {
				try {

					// Reuses a camera already open, such as the torch's, and opens one otherwise.
					if (camera == null) {
						camera = Camera.open();
						try {
							camera.setPreviewDisplay(null);
						} catch (IOException e) {
							e.printStackTrace();
						}
						camera.startPreview();
					}
					for (int i = 0; i < 60; i++) {
						toggleFlash();
						sleep(2000);
					}
					// The null check covers stopBlink having released and cleared the camera on
					// another thread in the meantime.
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}

				} catch (Exception e) {
					// Failures, including Camera.open throwing, are only printed, so a failed
					// blink ends silently.
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	public void blinkFlashSMS() {
		Thread t = new Thread() {

			public void run() {
				try {

					if (camera == null) {
						camera = Camera.open();
						try {
							camera.setPreviewDisplay(null);
						} catch (IOException e) {
							e.printStackTrace();
						}
						camera.startPreview();
					}
					// 8 toggles 100 ms apart give four short flashes in about 0.8 seconds.
					for (int i = 0; i < 8; i++) {
						toggleFlash();
						sleep(100);
					}
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	public void turnOnCamera() {
		// Without a camera nothing changes and onFlash stays false, so each toggle tries to turn
		// on again.
		if (camera != null) {
			parameter = camera.getParameters();
			parameter.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameter);
			SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
			try {
				camera.setPreviewTexture(mPreviewTexture);
			} catch (IOException ex) {
				// Ignore
			}
			onFlash = true;
		}
	}

	public void turnOffCamera() {
		if (camera != null) {
			parameter = camera.getParameters();
			// Only a torch is switched off; other flash modes stay as they are.
			if (parameter.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
				parameter.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameter);
			}
		}
		onFlash = false;
	}

	public void stopBlink() {
		// Every switch-off path and the end of a call end blinking here by releasing and clearing
		// the shared camera; with none held it does nothing.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void toggleFlash() {
		// Alternates by onFlash: from false the next call turns the torch on, from true it turns
		// it off.
		if (!onFlash) {
			turnOnCamera();
		} else {
			turnOffCamera();
		}
	}

	private void turnOffFlash(Context ctx) {
		// Releases the camera without clearing the field, and only when the device reports a
		// flash; any exception is swallowed.
		try {
			if (ctx.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH)) {

				camera.stopPreview();
				camera.release();
			}
		} catch (Exception e) {
		}
	}

	// Interstitial Full Screen
	private InterstitialAd mInterstitial;

	private void interstitial() {
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		mInterstitial.setAdListener(new AdListener() {

			public void onAdLoaded() {

				// Shows the interstitial the moment it loads, over whatever screen is up.
				mInterstitial.show();
			}

		});

		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitial.loadAd(adRequest);
	}

	private void showExitDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Ringing");

		alertDialogBuilder.setMessage("Are you sure you want to quit?");
		alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes finishes the activity and then ends the whole process.
						Main.this.finish();
						System.exit(which);

					}

				});

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}

				});

		AlertDialog ad = alertDialogBuilder.create();

		ad.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is taken; held-key repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			showExitDialog();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
