/*
 * Runs the cover screen: onCreate sets the layout and background, starts a server version check,
 * then registers modules with H_APP. The version check gets result, error and finish listeners
 * that each hold this activity. The remaining methods copy purchased product files from raw
 * resources into the cache, clear the cache directory, send launch statistics, and open MainView
 * in place of this screen.
 */
package kr.co.sysavan.bodlebookiap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.sysavan.H_APP;
import kr.co.sysavan.common.CacheStorage;
import kr.co.sysavan.common.ModuleIds;
import kr.co.sysavan.common.ServerRequest;
import kr.co.sysavan.common.VersionChecker;
import kr.co.sysavan.ssiap.StoreType;

public class CoverView 
extends TransitionActivity 
{
    private void initModules()
    {
		H_APP.getInstance().init(getApplicationContext());
		// Each module is registered with its id passed as both arguments.
		H_APP.getInstance().registerModule(ModuleIds.MODULE_BILLING, ModuleIds.MODULE_BILLING);
		H_APP.getInstance().registerModule(ModuleIds.MODULE_HAAD, ModuleIds.MODULE_HAAD);
		H_APP.getInstance().registerModule(ModuleIds.MODULE_ABOUT, ModuleIds.MODULE_ABOUT);
		H_APP.getInstance().registerModule(ModuleIds.MODULE_COUPON, ModuleIds.MODULE_COUPON);
		H_APP.getInstance().registerModule(ModuleIds.MODULE_DOWNLOAD, ModuleIds.MODULE_DOWNLOAD);
    }
    
    private void applyBackground()
    {
    	Window win = getWindow();
        View rootView = win.getDecorView().findViewById(android.R.id.content);
        BackgroundHelper.setBackground(rootView, R.drawable.cover_background, R.drawable.cover_image, ImageView.ScaleType.FIT_XY);
    }
    
    void openMainView()
    {
    	Intent intent = new Intent(this, MainView.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainView and drops activities above it, and
        // finish then removes the cover so Back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
    	finish();
    }
    
    static void clearCacheDir()
    {
        String cacheDirPath = CacheStorage.getInstance().getString(AppConstants.CACHE_DIR_KEY, "");
        File cacheDir = new File(cacheDirPath);
        // A missing or non-directory path passes neither check, so nothing is deleted. Only the
        // directory's direct entries are deleted.
        if(cacheDir.canRead() && cacheDir.isDirectory())
       	{
        	for(File file : cacheDir.listFiles())
        	{
        		file.delete();
        	}
       	}
    }
    
    void sendLaunchStats()
    {
        ServerRequest serverRequest = ServerRequest.getInstance();
        serverRequest.setUrl("http://stats.example/q.php");
        serverRequest.init(getApplication(), AppConstants.APP_NAME, AppConstants.APP_KEY);
        // The request needs the version string, so statistics are sent only after the version
        // check has stored its info.
        if(VersionChecker.getInstance().getVersionInfo() != null)
        {
        	serverRequest.setVersionInfo(VersionChecker.getInstance().getVersionInfo().version);
	        serverRequest.request();
        }
    }
    
    private void checkVersion()
    {
    	VersionChecker version = VersionChecker.getInstance();
        version.init(getApplication());
        version.setContext(this);
        // The version check is set up fully before execute starts it: server, forced update and
        // all three listeners.
        version.setForceUpdate(true);
        version.setServer("http://cms.example/version", AppConstants.APP_NAME, AppConstants.APP_KEY);
        version.setResultListener(new VersionResultListener(CoverView.this));
        version.setErrorListener(new VersionErrorListener(CoverView.this));
        version.setFinishListener(new VersionFinishListener(CoverView.this));
        version.execute();
    }
       
    void copyRawResources()
    {
    	// Other store types skip both the copy and saveProducts.
    	if(AppConstants.STORE_TYPE == StoreType.GoogleStore)
    	{
    		for(Product product : PurchaseManager.getInstance().getProducts())
    		{
    			// PRODUCT_IDS, RAW_RESOURCE_IDS and FILE_NAMES are parallel arrays. The index of
    			// the first id matching the product picks the raw resource and the file name, and
    			// break ends the search for that product.
    			for(int i=0;i < AppConstants.PRODUCT_IDS.length;i++)
    			{
    				if(AppConstants.PRODUCT_IDS[i] == product.productId)
    				{
    					int resId = AppConstants.RAW_RESOURCE_IDS[i];
    					String target = AppConstants.FILE_NAMES[i];
    					// The copy path is read from CacheStorage under the cache directory key,
    					// with the target file name as the second argument.
    					String copyPath = CacheStorage.getInstance().getString(AppConstants.CACHE_DIR_KEY, target);
    					Boolean copy = true;
    				   
    					// A file already recorded in the cache is not copied again on later
    					// launches.
    					if(CacheStorage.getInstance().contains(AppConstants.CACHE_DIR_KEY, target))
    					   copy = false;
    				   
    					if(copy)
    					{
    				   
    					   /* Copy from the raw folder */  
    					   try(InputStream is = getResources().openRawResource(resId);
    					       OutputStream os = new FileOutputStream(copyPath))
    					   {  
    						   byte[] buf = new byte[10240];  
            
    						   // Only the cnt bytes read are written. A 25,000-byte resource takes
    						   // three reads: 10,240, 10,240 and 4,520 bytes.
    						   for(int cnt;(cnt = is.read(buf)) != -1;)
    						   {	
    							   os.write(buf,0,cnt);  
    						   }  
    						   os.flush();  
    					   }  
    					   // A partial file would pass the cache check above for good, so it is
    					   // removed and the next launch copies again.
    					   catch(IOException e){ new File(copyPath).delete(); }
    					}
    					break;
    				}
    			}
    		}
    		// Products are saved once after every product has been checked, whether or not any
    		// copy failed.
    		PurchaseManager.getInstance().saveProducts();
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cover_view);
        applyBackground();
        checkVersion();
        initModules();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
