/*
 * The private constructor leaves field a as the only instance.
 */
package kotlin;

public final class d2_2 {
    @org.jetbrains.annotations.NotNull
    public static final d2_2 a = new d2_2();

    private d2_2() {}
}
