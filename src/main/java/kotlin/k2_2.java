package kotlin;

public final class k2_2 {

    /**
     * a is the only instance, and toString yields kotlin.Unit.
     */
    @org.jetbrains.annotations.NotNull
    public static final k2_2 a = new k2_2();

    private k2_2() {
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String toString() {
	return "kotlin.Unit";
    }
}
