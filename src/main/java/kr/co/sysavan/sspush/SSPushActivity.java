package kr.co.sysavan.sspush;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that only shows the push layout.
 */
public class SSPushActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(LayoutResources.pushActivity);            	
    }
}
