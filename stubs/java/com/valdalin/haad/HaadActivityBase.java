/*
 * STAND-IN (stubs/): the ad SDK's base screen, outside ad code that is not rebuilt: it builds the
 * controller (see HaadAdController) over the screen's ad frames and ends it with the screen.
 */
package com.valdalin.haad;

import android.app.Activity;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class HaadActivityBase extends Activity {
    private HaadAdController adController;

    protected void setupAd(RelativeLayout cpcFrame, RelativeLayout cpmFrame, boolean useCpm, JSONObject options,
            HaadAdController.AdListener listener) {
        adController = new HaadAdController(this, cpcFrame, useCpm ? cpmFrame : null, options);
        adController.setListener(listener);
    }

    public HaadAdController getAdController() {
        return adController;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adController != null) {
            adController.resume(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (adController != null) {
            adController.destroy();
        }
        super.onDestroy();
    }
}
