/*
 * Holds the default skin's colours as opaque ARGB ints. The letter-named fields all share one
 * light grey value, 0xFFCCCCCC, and only the three tab title fields differ. All of them are
 * compile-time constants, so code that uses them gets the value copied in when it is compiled and
 * must be rebuilt after a value changes here.
 */
package skin;

/**
 * The colours of the default skin (a dark skin): light grey on the dark pages, unless named.
 */
public final class DefaultSkinColors {
    /**
     * A field and its 0 partner, such as A and A0, hold the same value here, and no field in this
     * class is derived from another.
     */
    public static final int A = 0xFFCCCCCC;
    public static final int A0 = 0xFFCCCCCC;
    public static final int B = 0xFFCCCCCC;
    public static final int B0 = 0xFFCCCCCC;
    public static final int C = 0xFFCCCCCC;
    public static final int C0 = 0xFFCCCCCC;
    public static final int D = 0xFFCCCCCC;
    public static final int D0 = 0xFFCCCCCC;
    public static final int E = 0xFFCCCCCC;
    public static final int E0 = 0xFFCCCCCC;
    public static final int F = 0xFFCCCCCC;
    public static final int F0 = 0xFFCCCCCC;
    public static final int G = 0xFFCCCCCC;
    public static final int G0 = 0xFFCCCCCC;
    public static final int H = 0xFFCCCCCC;
    public static final int H0 = 0xFFCCCCCC;
    public static final int I = 0xFFCCCCCC;
    public static final int I0 = 0xFFCCCCCC;
    public static final int J = 0xFFCCCCCC;
    public static final int J0 = 0xFFCCCCCC;
    /**
     * From K on, the capitals have no 0 partner, while I0 and J0 exist above. SkinColorCodes has
     * no I0 or J0, so those two names are found in this class only.
     */
    public static final int K = 0xFFCCCCCC;
    public static final int L = 0xFFCCCCCC;
    public static final int M = 0xFFCCCCCC;
    public static final int N = 0xFFCCCCCC;
    public static final int O = 0xFFCCCCCC;
    public static final int P = 0xFFCCCCCC;
    public static final int Q = 0xFFCCCCCC;
    public static final int R = 0xFFCCCCCC;
    public static final int S = 0xFFCCCCCC;
    public static final int T = 0xFFCCCCCC;
    public static final int U = 0xFFCCCCCC;
    public static final int V = 0xFFCCCCCC;
    public static final int W = 0xFFCCCCCC;
    public static final int X = 0xFFCCCCCC;
    public static final int Y = 0xFFCCCCCC;
    public static final int Z = 0xFFCCCCCC;
    /**
     * Each lowercase letter from a to z has a 0 partner, and all of them hold the same value as
     * the capitals.
     */
    public static final int a = 0xFFCCCCCC;
    public static final int a0 = 0xFFCCCCCC;
    public static final int b = 0xFFCCCCCC;
    public static final int b0 = 0xFFCCCCCC;
    public static final int c = 0xFFCCCCCC;
    public static final int c0 = 0xFFCCCCCC;
    public static final int d = 0xFFCCCCCC;
    public static final int d0 = 0xFFCCCCCC;
    public static final int e = 0xFFCCCCCC;
    public static final int e0 = 0xFFCCCCCC;
    public static final int f = 0xFFCCCCCC;
    public static final int f0 = 0xFFCCCCCC;
    public static final int g = 0xFFCCCCCC;
    public static final int g0 = 0xFFCCCCCC;
    public static final int h = 0xFFCCCCCC;
    public static final int h0 = 0xFFCCCCCC;
    public static final int i = 0xFFCCCCCC;
    public static final int i0 = 0xFFCCCCCC;
    public static final int j = 0xFFCCCCCC;
    public static final int j0 = 0xFFCCCCCC;
    public static final int k = 0xFFCCCCCC;
    public static final int k0 = 0xFFCCCCCC;
    public static final int l = 0xFFCCCCCC;
    public static final int l0 = 0xFFCCCCCC;
    public static final int m = 0xFFCCCCCC;
    public static final int m0 = 0xFFCCCCCC;
    public static final int n = 0xFFCCCCCC;
    public static final int n0 = 0xFFCCCCCC;
    public static final int o = 0xFFCCCCCC;
    public static final int o0 = 0xFFCCCCCC;
    public static final int p = 0xFFCCCCCC;
    public static final int p0 = 0xFFCCCCCC;
    public static final int q = 0xFFCCCCCC;
    public static final int q0 = 0xFFCCCCCC;
    public static final int r = 0xFFCCCCCC;
    public static final int r0 = 0xFFCCCCCC;
    public static final int s = 0xFFCCCCCC;
    public static final int s0 = 0xFFCCCCCC;
    public static final int t = 0xFFCCCCCC;
    public static final int t0 = 0xFFCCCCCC;
    /** Tab titles: white. */
    public static final int tabText = 0xFFFFFFFF;
    /** Tab titles not selected: grey. */
    public static final int tabTextNormal = 0xFFB0B0B0;
    /** The selected tab title: white. */
    public static final int tabTextSelected = 0xFFFFFFFF;
    /**
     * The lowercase run goes on after the tab fields. tabText and tabTextSelected above share one
     * white, tabTextNormal is the only grey among the three, and none of the three exists in
     * SkinColorCodes. The order of these constants has no effect, since each is set from a
     * literal.
     */
    public static final int u = 0xFFCCCCCC;
    public static final int u0 = 0xFFCCCCCC;
    public static final int v = 0xFFCCCCCC;
    public static final int v0 = 0xFFCCCCCC;
    public static final int w = 0xFFCCCCCC;
    public static final int w0 = 0xFFCCCCCC;
    public static final int x = 0xFFCCCCCC;
    public static final int x0 = 0xFFCCCCCC;
    public static final int y = 0xFFCCCCCC;
    public static final int y0 = 0xFFCCCCCC;
    public static final int z = 0xFFCCCCCC;
    public static final int z0 = 0xFFCCCCCC;

    /**
     * The only constructor is private, so no instance can be made outside the class; everything is
     * read through the static fields.
     */
    private DefaultSkinColors() {
    }
}
