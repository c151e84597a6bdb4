/*
 * STAND-IN (stubs/): the ad SDK's resource ids, pointing at the project's resources (the ad test
 * layout and its options file).
 */
package com.valdalin.haad;

import kr.co.sysavan.bodlebookiap.R;

public final class HaadResourceIds {
    private HaadResourceIds() {}

    public static final class layout {
        public static final int haad_test_activity = R.layout.haad_test_activity;
    }

    public static final class id {
        public static final int haad_test_frame_cpc = R.id.haad_test_frame_cpc;
        public static final int haad_test_frame_cpm = R.id.haad_test_frame_cpm;
        public static final int haad_test_btn_preload = R.id.haad_test_btn_preload;
        public static final int haad_test_btn_showcpm = R.id.haad_test_btn_showcpm;
        public static final int haad_test_btn_showcpm_if_ready = R.id.haad_test_btn_showcpm_if_ready;
        public static final int haad_test_btn_run_activity = R.id.haad_test_btn_run_activity;
    }

    public static final class raw {
        public static final int exam_option_haad = R.raw.exam_option_haad;
    }
}
