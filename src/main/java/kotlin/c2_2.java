/*
 * Six private inline-only delegates that return long. The four integral overloads call z1_2.n, and
 * the double and float ones call n2_2.b, with Java's implicit widening bridging any gap between
 * argument and parameter types. Being private, none can be called from outside this class.
 */
package kotlin;

public final class c2_2 {
    @p2_2(markerClass = s_2.class)
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final long a(byte b) { return z1_2.n(b); }

    @p2_2(markerClass = s_2.class)
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final long b(double d) { return n2_2.b(d); }

    @p2_2(markerClass = s_2.class)
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final long c(float f) { return n2_2.b(f); }

    @p2_2(markerClass = s_2.class)
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final long d(int i) { return z1_2.n(i); }

    @p2_2(markerClass = s_2.class)
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final long e(long l) { return z1_2.n(l); }

    @p2_2(markerClass = s_2.class)
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final long f(short h) { return z1_2.n(h); }
}
