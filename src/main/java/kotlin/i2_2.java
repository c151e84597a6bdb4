/*
 * Private inline-only conversions to short, each passed through f2_2.n. A byte widens with its
 * sign kept, so -1 stays -1, while int and long are cut to their low 16 bits, so 70000 becomes
 * 4464.
 */
package kotlin;

public final class i2_2 {
    @p2_2(markerClass = s_2.class)
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final short a(byte b) { return f2_2.n((short)b); }

    @p2_2(markerClass = s_2.class)
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final short b(int i) { return f2_2.n((short)i); }

    @p2_2(markerClass = s_2.class)
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final short c(long l) { return f2_2.n((short)l); }

    @p2_2(markerClass = s_2.class)
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final short d(short h) { return f2_2.n(h); }
}
