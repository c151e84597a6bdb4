/*
 * Sets up app-wide services once per process: fills IapConfig, starts BillingManager for the
 * configured store, and initializes and registers push with IntroView's class name; billing is
 * disposed on termination.
 */
package kr.co.sysavan.bodlebookiap;

import android.app.Application;

import kr.co.sysavan.ssiap.IapConfig;
import kr.co.sysavan.ssiap.BillingManager;
import kr.co.sysavan.sspush.PushManager;

public class MainApplication 
extends Application
{
	
	@Override
	public void onCreate() 
	{
		super.onCreate();

        // The config is filled in before BillingManager.init so that init sees these values.
        IapConfig.licenseKey = AppConstants.APP_KEY;
        IapConfig.appKey = AppConstants.APP_KEY;
        IapConfig.devMode = false;
        IapConfig.productType = IapConfig.DEFAULT_PRODUCT_TYPE;
		
		BillingManager.init(this, AppConstants.STORE_TYPE);
        
        PushManager.initialize(this, IntroView.class.getName());
        PushManager.register(this, "contact@mail.example", AppConstants.APP_NAME);
	}
	
	@Override
	public void onTerminate() 
	{
		// Billing is released before the base class runs its termination.
		BillingManager.dispose();
        
		super.onTerminate();
	}
}
