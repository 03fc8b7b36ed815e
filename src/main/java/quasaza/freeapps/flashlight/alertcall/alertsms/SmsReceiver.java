package quasaza.freeapps.flashlight.alertcall.alertsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands each incoming SMS to the live activity, which shows it and blinks when its switch is on.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no live activity there is nowhere to show the text, so the broadcast is dropped.
		if (Main.instance == null) {
			return;
		}
		// Android gives one SmsMessage per PDU, so each part of a long SMS is shown separately.
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			Main.instance.ShowMessage(message.getOriginatingAddress() + ": "
					+ message.getMessageBody());
		}
	}
}
