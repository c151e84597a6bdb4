package app.popup;

public final class R {
    private R() {}

    public static final class drawable {
	private drawable() {}

	public static final int popup_r = 2131231220;
	// assigned at class initialization, so it is not a compile-time constant
	public static final int popup_r_us;

	static {
	    popup_r_us = 2131231221;
	}
    }

    public static final class string {
	private string() {}

	public static final int app_name = 2131755047;
    }
}
