/*
 * Handles push broadcasts for the app. A received message goes to the running game through
 * PushHelper, or becomes a system notification if no game Context is available. Retry requests go
 * to PushHelper.retry, and registration results are reported to the push server. Device details
 * come from values PushHelper keeps in preferences. The new token is saved there before it is
 * sent, so the server gets this call's token, or an empty one with status uninstalled. An optional
 * screen wake lock is handed to RegisterRunnable, which is posted to run five seconds after the
 * message is handled.
 */
package kr.co.sysavan.sspush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import java.util.Hashtable;

import kr.co.sysavan.bodlebookiap.R;
import kr.co.sysavan.common.TaskExecutor;

public class SSPushReceiver extends BroadcastReceiver {
	private static final String TAG = "SSPush";
	
	/** Intent extra holding the registration error */
	public static final String ERROR							= "error";
	
	/** Intent extra holding the registration id */
	public static final String REGISTRATION_ID					= "registration_id";
	
	public static final String SERVICE_NOT_AVAILABLE			= "SERVICE_NOT_AVAILABLE";
	
	public static final String ACCOUNT_MISSING					= "ACCOUNT_MISSING";
	
	public static final String AUTHENTICATION_FAILED			= "AUTHENTICATION_FAILED";
	
	public static final String TOO_MANY_REGISTRATIONS			= "TOO_MANY_REGISTRATIONS";
	
	public static final String INVALID_PARAMETERS 				= "INVALID_PARAMETERS";
	
	public static final String INVALID_SENDER					= "INVALID_SENDER";
	
	public static final String PHONE_REGISTRATION_ERROR			= "PHONE_REGISTRATION_ERROR";
	
	/** Intent extra set when the device was unregistered */
	public static final String UNREGISTERED						= "unregistered";
	
	/** The intent action for register event */
	private static final String REGISTRATION_ACTION				= "com.google.android.c2dm.intent.REGISTRATION";
	
	/** The intent action for retry event */
	private static final String RETRY_ACTION					= "com.google.android.c2dm.intent.RETRY";
	
	/** The intent action for a received push */
	private static final String RECEIVE_ACTION					= "com.google.android.c2dm.intent.RECEIVE";
	
	/**
	 * Receivers declared in the manifest are created by the system through a public no-argument
	 * constructor.
	 */
	public SSPushReceiver(){}
	
	/**
	 * SSPush서버에 푸시 등록
	 * 
	 * @param context
	 */
	private void registerWithoutToken(Context context)
	{
		// 단말기 등록 요청(SSPush 서버에 등록)
		registerDevice(context, "");
	}
	
	/**
	 * 수신한 푸시 메시지를 게임에 전달하거나 알림으로 보여줌
	 * 
	 * @param context
	 * @param intent
	 */
	private void showNotification(Context context, Intent intent) {
		// Handles a message the same way as the RECEIVE branch of onReceive: it wakes the screen
		// if asked, then routes the text to the game or to a notification.
		String msg = "";
		Intent notificationIntent = null;
		String appName = context.getString(R.string.app_name);
		msg = intent.getStringExtra("msg");
		// wake_on defaults to true, so a message without that extra still turns the screen on.
		Boolean wakeOn = intent.getBooleanExtra("wake_on", true);

		PowerManager.WakeLock wl = null;

		// 단말기가 슬립 모드면 무조건 키고 봄
		if( wakeOn )
		{
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			
			if (pm != null) {
				// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness.
				// ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on, not just
				// keep it on.
				int levelAndFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
				levelAndFlags |= PowerManager.ACQUIRE_CAUSES_WAKEUP;

				wl = pm.newWakeLock(levelAndFlags, "sspush");

				if( wl != null ) {
					// The lock is acquired without a timeout, so it stays held until released; wl
					// is passed on to RegisterRunnable below.
					wl.acquire();
				}
			}
		}
		
		NotificationManager notificationManager =
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The legacy constructor sets the icon, ticker text and time; recoverBuilder carries these
		// and the defaults and flags into the rebuilt notification below.
		Notification notification =
			new Notification(R.drawable.push_icon, msg, System.currentTimeMillis());
		
		notification.defaults |= Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// PushHelper 인스턴스에 등록된 Context 확인
		PushHelper gameSSPushNotification = PushHelper.getInstance();
		Context gameContext = null;
		if (gameSSPushNotification != null)
		{
			try
			{
				// Any exception from getContext leaves gameContext null, which falls back to a
				// system notification.
				gameContext = PushHelper.getInstance().getContext();
			}
			catch(Exception e)
			{
				
			}
		}	
		
		if(gameContext != null)
		{
			// 현재 Activity가 있을 경우 - 게임쪽에 푸시메세지 전달
			PushHelper.showMessage(gameContext, msg);
		}
		else
		{
			// The activity opened by tapping the notification is the class named by
			// PushHelper.getReceiverClassName, and the message travels in the push_msg extra.
			String receiverName = PushHelper.getReceiverClassName(context);
			
			// 실행하는 게임 화면이 없을 경우
			try {
				notificationIntent = new Intent(context, Class.forName(receiverName));
				notificationIntent.putExtra("push_msg", msg);
				// NEW_TASK is required to start an activity from a non-activity context.
				// SINGLE_TOP with CLEAR_TOP reuses an existing instance of that activity, clearing
				// anything above it.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			catch(ClassNotFoundException e)
			{
				notificationIntent = null;
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, (int)notification.when, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			// Posting requires a channel; creating one again with the same id still leaves a
			// single channel.
			notificationManager.createNotificationChannel(new NotificationChannel(TAG, appName, NotificationManager.IMPORTANCE_DEFAULT));
			notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(TAG).setContentTitle(appName).setContentText(msg).setContentIntent(contentIntent).build();
			// The millisecond clock cast to int is the notification id and the tap intent's request
			// code, so each message gets its own entry and opens with its own text.
			notificationManager.notify((int)notification.when, notification);
		}
		
		
		
		// new Handler() binds to the calling thread's looper, and onReceive runs on the main
		// thread, so RegisterRunnable runs there 5000 ms later.
		Handler handler = new Handler();
		//5초 후 실행
		handler.postDelayed(new RegisterRunnable( this, wakeOn, wl ), 5 * 1000);
	}
	
	/**
	 * 디바이스 정보를 SSPush 서버에 전송
	 * 
	 * @param context
	 * @param registrationId
	 */
	private void registerDevice(Context context, String registrationId)
	{
		String preferredToken = PushHelper.getPreference(context, "device_token");
		// The token is saved before the parameters are built, so the devicetoken value read back
		// below is this call's registrationId, or an empty string when unregistering.
		PushHelper.setPreference(context, "device_token", registrationId);
		
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put( "task", "register" );
		param.put( "method", "c2dm" );
		param.put( "deviceuid", PushHelper.getPreference(context, "device_uid") );
		param.put( "appname", PushHelper.getPreference(context, "app_name") );
		param.put( "devicetoken", PushHelper.getPreference(context, "device_token") );
		param.put( "appversion", PushHelper.getPreference(context, "app_version") );
		param.put( "devicename", PushHelper.getPreference(context, "device_name") );
		param.put( "devicemodel", PushHelper.getPreference(context, "device_model") );
		param.put( "deviceversion", PushHelper.getPreference(context, "device_version") );
		param.put( "language", PushHelper.getPreference(context, "langugage") );
		param.put( "timezone", PushHelper.getPreference(context, "timezone") );
		param.put( "country", PushHelper.getPreference(context, "country") );
		param.put( "pushbadge","enabled" );
		param.put( "pushalert", "enabled" );
		param.put( "pushsound", "enabled" );
		
		// registrationId must be non-null here. An empty id reports the device as uninstalled and
		// any other value as active.
		if( registrationId.length() == 0 )
			param.put( "status", "uninstalled" );
		else
			param.put( "status", "active" );
		
		RegistrationTask registration = new RegistrationTask();
		// RegistrationTask receives the server address, the parameter table and a callback bound
		// to this receiver, and is then executed on TaskExecutor.getDefault().
		registration.start( "https://push.example/c2dm.php", param, new RegistrationCallback(this) );
		
		registration.execute(TaskExecutor.getDefault());
	}
	
	/**
	 * Sends an empty id, which clears the saved token and reports status uninstalled.
	 */
	private void retryRegistration(Context context)
	{
		String registrationId = ""; 
		registerDevice(context, registrationId);
	}
	
	/**
	 * Callers pass a non-null id, so status active is sent unless the id is empty.
	 */
	private void registerDeviceToken(Context context, String registrationId) {
		registerDevice(context, registrationId);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// The screen is woken unless wake_on is false, then the text is either forwarded to the
		// game or posted as a notification.
		if (RECEIVE_ACTION.equals(action)) {
			/**
			 * 메시지 수신 부분
			 * msg로 메시지 전달
			 */
			String msg = "";
			Intent notificationIntent = null;
			String appName = context.getString(R.string.app_name);
			msg = intent.getStringExtra("msg");
			Boolean wakeOn = intent.getBooleanExtra("wake_on", true);

			PowerManager.WakeLock wl = null;

			// 단말기가 슬립 모드면 무조건 키고 봄
			if( wakeOn )
			{
				PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				
				if (pm != null) {
					int levelAndFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
					levelAndFlags |= PowerManager.ACQUIRE_CAUSES_WAKEUP;

					wl = pm.newWakeLock(levelAndFlags, "sspush");

					if( wl != null ) {
						wl.acquire();
					}
				}
			}
			
			NotificationManager notificationManager =
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification =
				new Notification(R.drawable.push_icon, msg, System.currentTimeMillis());
			
			notification.defaults |= Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// PushHelper 인스턴스에 등록된 Context 확인
			PushHelper gameSSPushNotification = PushHelper.getInstance();
			Context gameContext = null;
			if (gameSSPushNotification != null)
			{
				try
				{
					gameContext = PushHelper.getInstance().getContext();
				}
				catch(Exception e)
				{
					
				}
			}	
			
			// With a live game Context the text only goes to the game, and no system notification
			// is posted.
			if(gameContext != null)
			{
				// 현재 Activity가 있을 경우 - 게임쪽에 푸시메세지 전달
				PushHelper.showMessage(gameContext, msg);
			}
			else
			{
				String receiverName = PushHelper.getReceiverClassName(context);
				
				// 실행하는 게임 화면이 없을 경우
				try {
					notificationIntent = new Intent(context, Class.forName(receiverName));
					notificationIntent.putExtra("push_msg", msg);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				catch(ClassNotFoundException e)
				{
					notificationIntent = null;
				}
				// The int cast keeps the low 32 bits of the millisecond time, e.g. 4294967396 ms
				// becomes 100. That value serves as both the request code and the notification id,
				// so messages posted in different milliseconds get separate entries and tap
				// intents.
				PendingIntent contentIntent = PendingIntent.getActivity(context, (int)notification.when, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
				notificationManager.createNotificationChannel(new NotificationChannel(TAG, appName, NotificationManager.IMPORTANCE_DEFAULT));
				notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(TAG).setContentTitle(appName).setContentText(msg).setContentIntent(contentIntent).build();
				notificationManager.notify((int)notification.when, notification);
			}
			
			
			
			// The runnable gets the wake lock and the flag so it can act on them five seconds
			// later, while onReceive itself returns at once.
			Handler handler = new Handler();
			//5초 후 실행
			handler.postDelayed(new RegisterRunnable( this, wakeOn, wl ), 5 * 1000);
		}

		/**
		 * 재연결 요청이 있는 경우
		 */
		else if (RETRY_ACTION.equals(action)) {
			// Retry handling is left entirely to PushHelper.
			PushHelper.retry(context);
		}

		/**
		 * registrationId 발급 부분
		 * intent의 extra부분으로부터 registration_id 획득
		 * error, unregistered 값이 있으면 빈 토큰으로 등록
		 */
		else if (REGISTRATION_ACTION.equals(action)) {
			String registrationId = intent.getStringExtra(REGISTRATION_ID);
            String error = intent.getStringExtra(ERROR);
            String unregistered = intent.getStringExtra(UNREGISTERED);

            // unregistered is checked before error, and both before registration_id, so either of
            // the first two sends an empty token. A broadcast carrying none of the three does
            // nothing.
            if(unregistered != null) {
            	registerWithoutToken(context);
            } else if(error != null) {
                registerWithoutToken(context);
            } else if(registrationId != null) {
              	registerDeviceToken(context, registrationId);
            }
		}
	}
}
