/*
 * Static c forwards its initializer to e0_2.c, and the private constructor blocks instances.
 */
package kotlin;

public final class d0_2 extends f0_2 {
    private d0_2() {}

    @org.jetbrains.annotations.NotNull
    public static <T> c0_2<T> c(@org.jetbrains.annotations.NotNull functions.ValueInitializer<? extends T> initializer) {
        return e0_2.c(initializer);
    }
}
