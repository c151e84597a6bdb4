package app.popup;

public final class R {
    private R() {}

    public static final class Drawable {
	private Drawable() {}

	public static final int popup_r = 2131231220;
	// assigned at class initialization, so it is not a compile-time constant
	public static final int popup_r_us;

	static {
	    popup_r_us = 2131231221;
	}
    }

    public static final class Strings {
	private Strings() {}

	public static final int app_name = 2131755047;
    }
}
