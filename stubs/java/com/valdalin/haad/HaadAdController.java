/*
 * STAND-IN (stubs/): the ad SDK's controller, outside ad code that is not rebuilt. It fetches no
 * ad: it shows a plain placeholder ad, a labelled colour block, in the banner (CPC) frame when
 * started, and in the full-screen (CPM) frame when a CPM is shown. A CPM shows only once
 * preloaded through showCpmIfReady; showCpm preloads and shows.
 */
package com.valdalin.haad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HaadAdController {
    public interface AdListener {
        void onAdEvent();
    }

    private final Activity activity;
    private final RelativeLayout cpcFrame;
    private final RelativeLayout cpmFrame;
    private final JSONObject options;
    private AdListener listener;
    private boolean cpmReady = false;

    public HaadAdController(Activity activity, RelativeLayout cpcFrame, RelativeLayout cpmFrame, JSONObject options) {
        this.activity = activity;
        this.cpcFrame = cpcFrame;
        this.cpmFrame = cpmFrame;
        this.options = options;
    }

    /** The options JSON of a raw resource; empty when it can't be read. */
    public static JSONObject loadOptions(Context context, int rawRes) {
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!HaadSettings.adEnabled) {
            return;
        }
        placeholder(cpcFrame, options.optString("cpc_label", "AD"), Color.rgb(255, 213, 79));
    }

    public void resume(Activity activity) {
    }

    public void destroy() {
        cpmReady = false;
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public boolean canStartActivity(Activity activity, Intent intent) {
        return true;
    }

    public void preloadCpm() {
        cpmReady = HaadSettings.adEnabled;
    }

    public void showCpm() {
        preloadCpm();
        showCpmIfReady();
    }

    public void showCpmIfReady() {
        if (cpmReady && cpmFrame != null) {
            cpmReady = false;
            placeholder(cpmFrame, options.optString("cpm_label", "FULL SCREEN AD"), Color.rgb(79, 195, 247));
        }
    }

    private void placeholder(RelativeLayout frame, String label, int colour) {
        if (frame == null) {
            return;
        }
        frame.removeAllViews();
        TextView ad = new TextView(activity);
        ad.setText(label);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(colour);
        ad.setGravity(Gravity.CENTER);
        frame.addView(ad, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdEvent();
        }
    }
}
