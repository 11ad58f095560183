/*
 * Holds the opaque ARGB colours of the login-type skins, one field per letter name. Every field
 * here has the same value, 0xFF333333, so any of them gives the same colour.
 */
package skin;

/**
 * The colours of the skins chosen by login type (SkinMode): dark grey, readable on their light pages.
 */
public final class SkinColorCodes {
    /**
     * These are compile-time constants, so code that uses them has the value copied in when it is
     * compiled; after changing one, rebuild its users.
     */
    public static final int A = 0xFF333333;
    public static final int A0 = 0xFF333333;
    public static final int B = 0xFF333333;
    public static final int B0 = 0xFF333333;
    public static final int C = 0xFF333333;
    public static final int C0 = 0xFF333333;
    public static final int D = 0xFF333333;
    public static final int D0 = 0xFF333333;
    public static final int E = 0xFF333333;
    public static final int E0 = 0xFF333333;
    public static final int F = 0xFF333333;
    public static final int F0 = 0xFF333333;
    public static final int G = 0xFF333333;
    public static final int G0 = 0xFF333333;
    public static final int H = 0xFF333333;
    public static final int H0 = 0xFF333333;
    public static final int I = 0xFF333333;
    public static final int J = 0xFF333333;
    public static final int K = 0xFF333333;
    public static final int L = 0xFF333333;
    public static final int M = 0xFF333333;
    public static final int N = 0xFF333333;
    public static final int O = 0xFF333333;
    public static final int P = 0xFF333333;
    public static final int Q = 0xFF333333;
    public static final int R = 0xFF333333;
    public static final int S = 0xFF333333;
    public static final int T = 0xFF333333;
    public static final int U = 0xFF333333;
    public static final int V = 0xFF333333;
    public static final int W = 0xFF333333;
    public static final int X = 0xFF333333;
    public static final int Y = 0xFF333333;
    public static final int Z = 0xFF333333;
    /**
     * Each lowercase letter from a to z has a 0 partner, all holding the same value as the
     * capitals.
     */
    public static final int a = 0xFF333333;
    public static final int a0 = 0xFF333333;
    public static final int b = 0xFF333333;
    public static final int b0 = 0xFF333333;
    public static final int c = 0xFF333333;
    public static final int c0 = 0xFF333333;
    public static final int d = 0xFF333333;
    public static final int d0 = 0xFF333333;
    public static final int e = 0xFF333333;
    public static final int e0 = 0xFF333333;
    public static final int f = 0xFF333333;
    public static final int f0 = 0xFF333333;
    public static final int g = 0xFF333333;
    public static final int g0 = 0xFF333333;
    public static final int h = 0xFF333333;
    public static final int h0 = 0xFF333333;
    public static final int i = 0xFF333333;
    public static final int i0 = 0xFF333333;
    public static final int j = 0xFF333333;
    public static final int j0 = 0xFF333333;
    public static final int k = 0xFF333333;
    public static final int k0 = 0xFF333333;
    public static final int l = 0xFF333333;
    public static final int l0 = 0xFF333333;
    public static final int m = 0xFF333333;
    public static final int m0 = 0xFF333333;
    public static final int n = 0xFF333333;
    public static final int n0 = 0xFF333333;
    public static final int o = 0xFF333333;
    public static final int o0 = 0xFF333333;
    public static final int p = 0xFF333333;
    public static final int p0 = 0xFF333333;
    public static final int q = 0xFF333333;
    public static final int q0 = 0xFF333333;
    public static final int r = 0xFF333333;
    public static final int r0 = 0xFF333333;
    public static final int s = 0xFF333333;
    public static final int s0 = 0xFF333333;
    public static final int t = 0xFF333333;
    public static final int t0 = 0xFF333333;
    public static final int u = 0xFF333333;
    public static final int u0 = 0xFF333333;
    public static final int v = 0xFF333333;
    public static final int v0 = 0xFF333333;
    public static final int w = 0xFF333333;
    public static final int w0 = 0xFF333333;
    public static final int x = 0xFF333333;
    public static final int x0 = 0xFF333333;
    public static final int y = 0xFF333333;
    public static final int y0 = 0xFF333333;
    public static final int z = 0xFF333333;
    public static final int z0 = 0xFF333333;

    /**
     * The only constructor is private, so no instance can be made outside the class.
     */
    private SkinColorCodes() {
    }
}
