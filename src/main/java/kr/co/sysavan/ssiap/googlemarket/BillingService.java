/*
 * Runs market in-app billing work as a started service: onStart dispatches each incoming intent by
 * its action. Purchase-state broadcasts become per-purchase calls to PurchaseNotifier, followed by
 * a confirmation of the notification ids they carried. Response-code broadcasts go to the request
 * waiting under that id in pendingResponses. Requests queued in pendingRequests are drained by
 * runPendingRequests once onServiceConnected has stored the binder in marketService. The queue,
 * the map and the binder are static, so every instance of this class shares them.
 */
package kr.co.sysavan.ssiap.googlemarket;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import kr.co.sysavan.common.Logger;

public class BillingService extends Service implements ServiceConnection
{	
	/**
	 * Holds PurchaseRequest objects in FIFO order. runPendingRequests only inspects the head, so
	 * an unfinished request blocks everything queued behind it.
	 */
	static LinkedList pendingRequests = new LinkedList();
	/**
	 * Maps a request id to the PurchaseRequest awaiting its response code. Lookups pass a boxed
	 * long, so an entry only matches if its key was stored as a Long.
	 */
	static HashMap pendingResponses = new HashMap();
	/**
	 * Binder proxy to the market billing service; it is non-null only between onServiceConnected
	 * and onServiceDisconnected.
	 */
	static IMarketBillingService marketService;	
    private static final String TAG = "BillingService";
	/**
	 * Parses signed purchase data and reports each purchase. It then confirms every collected
	 * notification id in one request tied to startId. A null parse result returns before any
	 * report or confirmation.
	 */
	private void handlePurchases(int startId, String signedData, String signature)
	{
		ArrayList purchases = PurchaseSignatureParser.parse(signedData, signature);
		if (purchases == null)
			return;
		
		ArrayList notifyList = new ArrayList();
		Iterator i = purchases.iterator();
		while (i.hasNext())
		{
			PurchaseData purchase = (PurchaseData)i.next();
			if (purchase.notificationId != null)
				notifyList.add(purchase.notificationId);
			
			PurchaseNotifier.notifyPurchase(
					this,
					purchase.orderId,
					purchase.productId,
					purchase.purchaseTime,
					purchase.purchaseState,
					purchase.developerPayload);
		}
		
		if (notifyList.isEmpty() == false)
		{
			String[] notifyArray = new String[notifyList.size()];
			notifyList.toArray(notifyArray);
			confirmNotifications(startId, notifyArray);
		}
	}
	
	/**
	 * Passes the code to the request registered under requestId, if there is one. The map entry is
	 * dropped either way, so each id is answered at most once.
	 */
	private static void handleResponse(long requestId, ResponseCode responseCode)
	{
		PurchaseRequest request = (PurchaseRequest)pendingResponses.get(requestId);
		if (request != null)
			request.onResponse(responseCode);
		
		pendingResponses.remove(requestId);
	}

	private void handleCommand(Intent intent, int startId)
	{
		if( intent == null )
		{
			Logger.error(TAG, "handleCommand is called when intent null.. startId:"+startId);
			return;
		}
		
		String action = intent.getAction();
		if ("kr.co.sysavan.ssiap.googlemarket.CONFIRM_NOTIFICATION".equals(action))
		{
			String[] notifyIds = intent.getStringArrayExtra("notification_id");
			confirmNotifications(startId, notifyIds);
		}
		
		else if ("kr.co.sysavan.ssiap.googlemarket.GET_PURCHASE_INFORMATION".equals(action))
		{
			String notifyId = intent.getStringExtra("notification_id");
			// Wrapping the single id lets it use the array-based request; a missing extra yields a
			// one-element array holding null.
			String[] notifyIds = {notifyId};
			getPurchaseInformation(startId, notifyIds);
		}
		
		else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
		{
			ArrayList purchases = PurchaseSignatureParser.parse(
					intent.getStringExtra("inapp_signed_data"),
					intent.getStringExtra("inapp_signature"));
			if (purchases == null)
				return;
			
			ArrayList notifyList = new ArrayList();
			Iterator i = purchases.iterator();
			while (i.hasNext())
			{
				PurchaseData purchase = (PurchaseData)i.next();
				if (purchase.notificationId != null)
					notifyList.add(purchase.notificationId);
				
				PurchaseNotifier.notifyPurchase(
						this,
						purchase.orderId,
						purchase.productId,
						purchase.purchaseTime,
						purchase.purchaseState,
						purchase.developerPayload);
			}
			
			if (notifyList.isEmpty() == false)
			{
				String[] notifyArray = new String[notifyList.size()];
				notifyList.toArray(notifyArray);
				confirmNotifications(startId, notifyArray);
			}
		}
		
		else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			long requestId = intent.getLongExtra("request_id", -1);
			// A missing response_code falls back to RESULT_ERROR's ordinal, so an absent value is
			// handled as an error.
			int responseCodeIndex = intent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal());
			ResponseCode responseCode = ResponseCode.fromInt(responseCodeIndex);
			handleResponse(requestId, responseCode);
		}
	}
	
	/**
	 * This helper and the next build a fresh request bound to this service and startId, and return
	 * whatever its run() reports.
	 */
	private boolean confirmNotifications(int startId, String[] notifyIds)
	{
		return (new ConfirmNotificationsRequest(this, startId, notifyIds)).run();
	}
	
	private boolean getPurchaseInformation(int startId, String[] notifyIds)
	{
		return (new GetPurchaseInformationRequest(this, startId, notifyIds)).run();
	}
	
	/**
	 * BIND_AUTO_CREATE starts the market service if it is not running. True only means the bind
	 * began; the binder arrives later in onServiceConnected. A SecurityException is logged and
	 * reported as false.
	 */
	final boolean bindToMarketService()
	{
		try
		{
			Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
			// a service intent must be explicit from Android 5.0: the market app serves this one
			intent.setPackage("com.android.vending");
			if (bindService(intent, this, BIND_AUTO_CREATE))
				return true;
			
			else
			{
				Logger.error(TAG, "Could not bind to service.");
			}
		}
		catch (SecurityException securityexception)
		{
			Logger.error(TAG, (new StringBuilder()).append("Security exception: ").append(securityexception).toString());
		}
		
		return false;
	}
	
	private boolean restoreTransactions()
	{
		return (new RestoreTransactionsRequest(this)).run();
	}
	
	/**
	 * Pops finished requests off the head while tracking the largest startId among them. Example:
	 * done requests with start ids 3 then 5 and nothing behind them lead to stopSelf(5). If an
	 * unfinished request follows, the method rebinds and returns without stopping.
	 */
	private void runPendingRequests()
	{
		int maxStartId = -1;
		
		PurchaseRequest request;
		while( ( request = (PurchaseRequest)pendingRequests.peek()) != null )
		{
			if( request.isDone() )
			{
				pendingRequests.remove();
				if( maxStartId < request.getStartId() )
				{	
					maxStartId = request.getStartId();
				}
			}
			else
			{
				// 처리되지 않은 요청이 남아 있으면 마켓 서비스에 다시 바인드
				bindToMarketService();
				return;
			}
		}
				
		if( maxStartId >= 0 ) {
			stopSelf(maxStartId);
		}
	}
	
	/**
	 * Lets code that creates this object itself supply the base Context that a system-started
	 * service receives on its own; Context calls such as bindService need it first.
	 */
	public final void attachContext(Context base) {
		attachBaseContext(base);
	}

	public final boolean restoreTransactionsRequest()
	{
		return (new RestoreRequest(this)).run();
	}
	
	public final boolean requestPurchaseState(String productId, String loginId ) {
		return (new PurchaseStateRequest(this, productId, loginId )).run();
	}
	
	public final void unbindMarketService() {
		Logger.debug(TAG, "unbinded!");
		
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound, so
			// a repeated or early unbind is ignored.
			unbindService(this);
		} catch (IllegalArgumentException e) {
			
		}
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null refuses client binds; work reaches this service only through startService
		// intents.
		return null;
	}
	
	/**
	 * 바인드가 연결됨
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		marketService = IMarketBillingService.Stub.asInterface(service);
		// Queued requests are retried as soon as a binder is available.
		runPendingRequests();
	}
	
	/**
	 * 서비스 디스커넥트
	 */
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		Logger.warn(TAG, "Billing service disconnected");
		marketService = null;
	}
	
	/**
	 * startService에서 호출되면 처리해줌
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		Logger.debug(TAG, "onStart!");
		
		// A null intent is logged and ignored, so nothing runs for that startId.
		if( intent == null )
		{
			Logger.error(TAG, "handleCommand is called when intent null.. startId:"+startId);
			return;
		}
		
		String action = intent.getAction();
		if ("kr.co.sysavan.ssiap.googlemarket.CONFIRM_NOTIFICATION".equals(action))
		{
			String[] notifyIds = intent.getStringArrayExtra("notification_id");
			confirmNotifications(startId, notifyIds);
		}
		
		else if ("kr.co.sysavan.ssiap.googlemarket.GET_PURCHASE_INFORMATION".equals(action))
		{
			String notifyId = intent.getStringExtra("notification_id");
			String[] notifyIds = {notifyId};
			getPurchaseInformation(startId, notifyIds);
		}
		
		else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
		{
			ArrayList purchases = PurchaseSignatureParser.parse(
					intent.getStringExtra("inapp_signed_data"),
					intent.getStringExtra("inapp_signature"));
			if (purchases == null)
				return;
			
			ArrayList notifyList = new ArrayList();
			Iterator i = purchases.iterator();
			while (i.hasNext())
			{
				PurchaseData purchase = (PurchaseData)i.next();
				if (purchase.notificationId != null)
					notifyList.add(purchase.notificationId);
				
				PurchaseNotifier.notifyPurchase(
						this,
						purchase.orderId,
						purchase.productId,
						purchase.purchaseTime,
						purchase.purchaseState,
						purchase.developerPayload);
			}
			
			// Only purchases that carried a notification id are confirmed, all in one request
			// under this startId.
			if (notifyList.isEmpty() == false)
			{
				String[] notifyArray = new String[notifyList.size()];
				notifyList.toArray(notifyArray);
				confirmNotifications(startId, notifyArray);
			}
		}
		
		else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			// request_id selects the waiting entry in pendingResponses; without the extra it is
			// -1.
			long requestId = intent.getLongExtra("request_id", -1);
			int responseCodeIndex = intent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal());
			ResponseCode responseCode = ResponseCode.fromInt(responseCodeIndex);
			handleResponse(requestId, responseCode);
		}
	}
}
