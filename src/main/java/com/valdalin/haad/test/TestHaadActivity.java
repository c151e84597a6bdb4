/*
 * Test screen for the ad controller. onCreate inflates a test layout with two frames, loads
 * options from a raw resource, turns on the static test and debug flags, hands the frames and
 * options to the base class's setupAd, and starts the controller it returns. Four buttons then
 * call preloadCpm, showCpm or showCpmIfReady on that controller, or launch another instance of
 * this same activity on top. The remaining overrides only log, each after calling super.
 */
package com.valdalin.haad.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdalin.haad.HaadActivityBase;
import com.valdalin.haad.HaadAdController;
import com.valdalin.haad.HaadResourceIds;
import com.valdalin.haad.HaadSettings;

import org.json.JSONObject;

public class TestHaadActivity extends HaadActivityBase {
    
    /**
     * Tag shared by every log call in this class.
     */
    static final String LOG_TAG = "HaadAct";

    /**
     * Logs when the runtime finalizes this instance, so the log shows when test activities stacked
     * by the run-activity button are collected.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i(LOG_TAG, "finalize()");
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(LOG_TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(HaadResourceIds.layout.haad_test_activity);
        
        RelativeLayout cpcFrame = (RelativeLayout)findViewById(HaadResourceIds.id.haad_test_frame_cpc);
        RelativeLayout cpmFrame = (RelativeLayout)findViewById(HaadResourceIds.id.haad_test_frame_cpm);
        
        // A null result would throw at the log call on the next line, which sits outside the try
        // block below.
        JSONObject opt = HaadAdController.loadOptions(this, HaadResourceIds.raw.exam_option_haad);
        Log.i(LOG_TAG, "option = " +opt.toString());      

        try{          
            // Both flags are static and are set before setupAd and start run; being static, they
            // stay set for every later activity in the process.
            HaadSettings.testMode = true;
            HaadSettings.debugMode = true;           
            
            // The listener does nothing; getAdController in the button handlers below returns the
            // controller set up here.
            setupAd(cpcFrame, cpmFrame, true, opt, new HaadAdController.AdListener() {
                        @Override
                        public void onAdEvent() {
                        }
                    });
     
            getAdController().start();

        } catch (Exception e) {
            // A failure in setupAd or start is only logged, and onCreate goes on to wire the
            // buttons.
            Log.e(LOG_TAG, "", e);
        }
        
        // Inside the anonymous listeners, this refers to the listener, so the activity is captured
        // here for the Intent.
        final Activity self = this;
        
        findViewById(HaadResourceIds.id.haad_test_btn_preload).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getAdController().preloadCpm();
            }
        });
        
        findViewById(HaadResourceIds.id.haad_test_btn_showcpm).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getAdController().showCpm();
            }
        });
        
        findViewById(HaadResourceIds.id.haad_test_btn_showcpm_if_ready).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getAdController().showCpmIfReady();
            }
        });
        
        findViewById(HaadResourceIds.id.haad_test_btn_run_activity).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each launch stacks a new instance that runs its own onCreate and its own ad
                // setup.
                Intent intent = new Intent(self, TestHaadActivity.class);                
                startActivity(intent);                
            }
        });
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "onDestroy()");
    }

    @Override
    protected void onPause() {        
        super.onPause();
        Log.i(LOG_TAG, "onPause() isFinishing:" + isFinishing());
    }

    @Override
    protected void  onResume() {
        super.onResume();
        Log.i(LOG_TAG, "onResume()");
    }    
}
