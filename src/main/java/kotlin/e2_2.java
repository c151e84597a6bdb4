/*
 * Private inline-only bit helpers over byte, short, int and long: leading and trailing zero
 * counts, set-bit counts, rotations, and highest or lowest one bit. Narrow types widen to int, so
 * the count and one-bit helpers for byte and short mask or pad that int to keep the answer within
 * 8 or 16 bits. Many results then pass through v1_2.n, z1_2.n, r1_2.n or f2_2.n before being
 * returned.
 */
package kotlin;

public final class e2_2 {
    /**
     * Masking with 255 undoes sign extension, and the int count then overshoots by the 24 high
     * bits: b = 16 gives 27 - 24 = 3, b = 0 gives 8, and b = -1 gives 0.
     */
    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int a(byte b) { return Integer.numberOfLeadingZeros(b & 255) - 24; }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int b(long l) { return Long.numberOfLeadingZeros(l); }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int c(int i) { return Integer.numberOfLeadingZeros(i); }

    /**
     * The same idea over 16 bits: h = 1 gives 31 - 16 = 15, and h = 0 gives 16.
     */
    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int d(short h) { return Integer.numberOfLeadingZeros(h & 0xFFFF) - 16; }

    /**
     * Masking first stops a negative byte from entering as a sign-extended int, so the value given
     * to v1_2.n lies in 0..255; the short version below does the same for 0..65535.
     */
    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int e(byte b) { return Integer.bitCount(v1_2.n(b & 255)); }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int f(long l) { return Long.bitCount(l); }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int g(int i) { return Integer.bitCount(i); }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int h(short h) { return Integer.bitCount(v1_2.n(h & 0xFFFF)); }

    /**
     * Setting bit 8 caps the count at 8 for a zero byte, since 0 | 256 has eight trailing zeros.
     * Nonzero bytes are unaffected because their lowest set bit lies below bit 8: b = 4 gives 2,
     * and b = -128 gives 7.
     */
    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int i(byte b) { return Integer.numberOfTrailingZeros(b | (1 << 8)); }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int j(long l) { return Long.numberOfTrailingZeros(l); }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int k(int i) { return Integer.numberOfTrailingZeros(i); }

    /**
     * Bit 16 plays the same role for shorts, so h = 0 gives 16 rather than 32.
     */
    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int l(short h) { return Integer.numberOfTrailingZeros(h | (1 << 16)); }

    /**
     * Long rotations use only the low six bits of the distance, so i = 65 acts as 1 and a negative
     * i turns the other way; the Integer rotations use the low five bits.
     */
    @p2_2(markerClass = {r_2.class, s_2.class})
    @SinceKotlin(version = "1.6")
    @kotlin.internal.InlineOnly
    private static final long m(long l, int i) { return z1_2.n(Long.rotateLeft(l, i)); }

    @p2_2(markerClass = {r_2.class, s_2.class})
    @SinceKotlin(version = "1.6")
    @kotlin.internal.InlineOnly
    private static final byte n(byte b, int i) { return r1_2.n(p0_2.Z0(b, i)); }

    @p2_2(markerClass = {r_2.class, s_2.class})
    @SinceKotlin(version = "1.6")
    @kotlin.internal.InlineOnly
    private static final int o(int i, int n) { return v1_2.n(Integer.rotateLeft(i, n)); }

    @p2_2(markerClass = {r_2.class, s_2.class})
    @SinceKotlin(version = "1.6")
    @kotlin.internal.InlineOnly
    private static final short p(short h, int n) { return f2_2.n(p0_2.a1(h, n)); }

    @p2_2(markerClass = {r_2.class, s_2.class})
    @SinceKotlin(version = "1.6")
    @kotlin.internal.InlineOnly
    private static final long q(long l, int i) { return z1_2.n(Long.rotateRight(l, i)); }

    @p2_2(markerClass = {r_2.class, s_2.class})
    @SinceKotlin(version = "1.6")
    @kotlin.internal.InlineOnly
    private static final byte r(byte b, int i) { return r1_2.n(p0_2.b1(b, i)); }

    @p2_2(markerClass = {r_2.class, s_2.class})
    @SinceKotlin(version = "1.6")
    @kotlin.internal.InlineOnly
    private static final int s(int i, int n) { return v1_2.n(Integer.rotateRight(i, n)); }

    @p2_2(markerClass = {r_2.class, s_2.class})
    @SinceKotlin(version = "1.6")
    @kotlin.internal.InlineOnly
    private static final short t(short h, int n) { return f2_2.n(p0_2.c1(h, n)); }

    /**
     * For negative bytes, b = -1 masks to 255 and highestOneBit gives 128, which the byte cast
     * turns into -128, bit pattern 0x80. Without the mask, the sign-extended int would give
     * Integer.MIN_VALUE, which casts to 0.
     */
    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final byte u(byte b) { return r1_2.n((byte)Integer.highestOneBit(b & 255)); }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final long v(long l) { return z1_2.n(Long.highestOneBit(l)); }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int w(int i) { return v1_2.n(Integer.highestOneBit(i)); }

    /**
     * For shorts, h = -1 masks to 65535, highestOneBit gives 32768, and the cast yields -32768,
     * bit pattern 0x8000.
     */
    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final short x(short h) { return f2_2.n((short)Integer.highestOneBit(h & 0xFFFF)); }

    /**
     * The lowest one bit of a value in 0..255 is at most 128, so the byte cast keeps that bit: b =
     * 12 gives 4, and b = 0 gives 0.
     */
    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final byte y(byte b) { return r1_2.n((byte)Integer.lowestOneBit(b & 255)); }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final long z(long l) { return z1_2.n(Long.lowestOneBit(l)); }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final int A(int i) { return v1_2.n(Integer.lowestOneBit(i)); }

    @p2_2(markerClass = {s_2.class, r_2.class})
    @SinceKotlin(version = "1.5")
    @kotlin.internal.InlineOnly
    private static final short B(short h) { return f2_2.n((short)Integer.lowestOneBit(h & 0xFFFF)); }
}
