package kr.co.sysavan.ssiap.googlemarket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the market's billing broadcasts to BillingService as start commands: IN_APP_NOTIFY asks for
 * the purchase information of its notification_id; PURCHASE_STATE_CHANGED and RESPONSE_CODE go on
 * with their action and extras.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent command = new Intent(intent).setClass(context, BillingService.class);
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(intent.getAction())) {
			command.setAction("kr.co.sysavan.ssiap.googlemarket.GET_PURCHASE_INFORMATION");
		}
		context.startService(command);
	}
}
