/*
 * Activity that shows the push_activity layout when created and does nothing else.
 */
package kr.co.sysavan.sspush;

import android.app.Activity;
import android.os.Bundle;

import kr.co.sysavan.bodlebookiap.R;

public class SSPushActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.push_activity);            	
    }
}
