/*
 * Holds one shared instance in a; its static a() builds a fresh z_2(1, 6, 0) on each call.
 */
package kotlin;

final class a0_2 {

    @org.jetbrains.annotations.NotNull
    public static final a0_2 a = new a0_2();

    private a0_2() {
    }

    @jvm.StaticMember
    @org.jetbrains.annotations.NotNull
    public static final z_2 a() {
	return new z_2(1, 6, 0);
    }
}
