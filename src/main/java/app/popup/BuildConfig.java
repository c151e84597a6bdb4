package app.popup;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "kr.co.sysavan.pinkfongpopup";
    public static final String BUILD_TYPE = "release";
}
