/*
 * Drives TestHaadActivity's buttons and reads the text the ads put into its CPC and CPM frames.
 * The CPM show-if-ready button needs a preload first, while the plain show needs none. The run
 * button starts another TestHaadActivity.
 */
package com.valdalin.haad.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdalin.haad.HaadResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestHaadActivityTest {
    /**
     * Returns null for an empty frame, else the text of its first child, which must be a TextView.
     */
    private static String adIn(ViewGroup frame) {
        return frame.getChildCount() == 0 ? null : ((TextView) frame.getChildAt(0)).getText().toString();
    }

    @Test
    public void adStartsWithTheRawOptionsAndEachButtonReachesTheController() {
        TestHaadActivity activity = Robolectric.buildActivity(TestHaadActivity.class).setup().get();
        ViewGroup cpc = activity.findViewById(HaadResourceIds.id.haad_test_frame_cpc);
        ViewGroup cpm = activity.findViewById(HaadResourceIds.id.haad_test_frame_cpm);
        assertEquals("TEST AD", adIn(cpc));

        activity.findViewById(HaadResourceIds.id.haad_test_btn_showcpm_if_ready).performClick();
        // Before any preload, the if-ready button leaves the CPM frame empty.
        assertEquals(null, adIn(cpm));
        activity.findViewById(HaadResourceIds.id.haad_test_btn_preload).performClick();
        activity.findViewById(HaadResourceIds.id.haad_test_btn_showcpm_if_ready).performClick();
        assertEquals("TEST FULL SCREEN AD", adIn(cpm));
        // Clearing the frame makes the next assertion depend on the plain show button alone.
        cpm.removeAllViews();
        activity.findViewById(HaadResourceIds.id.haad_test_btn_showcpm).performClick();
        assertEquals("TEST FULL SCREEN AD", adIn(cpm));

        activity.findViewById(HaadResourceIds.id.haad_test_btn_run_activity).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestHaadActivity.class.getName(), next.getComponent().getClassName());
    }
}
