/*
 * Maps a colour key to a colour int for the current skin, reading the shared static state
 * AppSettings.groupCode and AppSettings.getLoginType() on every call. getColor forwards to
 * getSkinColor. getSkinColor first asks NamedSkinColors.find and returns its result when non-null.
 * Otherwise it walks one of three equals-chains: one for a non-null group code that does not start
 * with SkinPrefix.a, one for login type SkinMode.a, and one for login type SkinMode.b. Nothing is
 * cached, so a change to the group code or login type affects the next lookup. Unmatched keys give
 * Color.BLACK, except in the SkinMode.b table, which gives Color.WHITE.
 */
package com.drateto.variable.utility;

import android.graphics.Color;
import android.util.Log;
import com.drateto.variable.object.AppSettings;
import skin.ColorKeys;
import skin.DefaultSkinColors;
import skin.NamedSkinColors;
import skin.SkinColorCodes;
import skin.SkinMode;
import skin.SkinPrefix;

/**
 *
 * 皮肤设定<br>
 * 1.AppSettings.groupCode 不以 SkinPrefix.a 开头时使用 DefaultSkinColors<br>
 * 2.否则由 AppSettings.getLoginType() 决定皮肤种类<br>
 *
 */
public class SkinUtility {
    /**
     * Gates both log calls in getSkinColor. As a static boolean with no initializer it starts
     * false, and while it stays false neither the lookup trace nor the unknown-login-type error is
     * written.
     */
    private static boolean			debugEnabled;
    /**
     * Tag shared by the Log.d trace at the start of getSkinColor and the Log.e in the branch for
     * an unrecognised login type.
     */
    private static String			logTag			= "SkinUtility";

    /** The same lookup as getSkinColor, under the name some screens call it by. */
    public static int getColor (String skinKey) {
        // Adds no logic of its own. The result, the handling of a null key and the dependence on
        // AppSettings state are exactly those of getSkinColor.
        return getSkinColor (skinKey);
    }

    /**
     * Resolves skinKey in stages and returns at the first match: the NamedSkinColors override,
     * then the group-code test, then the login-type test. Keys are compared with String.equals in
     * a fixed order. If two ColorKeys constants held equal strings, the earlier case would always
     * win, so reordering cases can change results.
     */
    public static int getSkinColor (String skinKey) {
        if (debugEnabled) {
            // Logs the three inputs that decide the result: login type, group code and key. String
            // concatenation prints a null group code or null key as "null" instead of throwing.
            Log.d (logTag, AppSettings.getLoginType () + "=" + AppSettings.groupCode + "=skinKey=" + skinKey);
        }

        // Keys named for what they colour have their own colours, in the light skin (login type
        // SkinMode.b, where the skin follows it) and in the dark one.
        Integer named = NamedSkinColors.find (skinKey, (AppSettings.groupCode == null || AppSettings.groupCode.startsWith (SkinPrefix.a))
                && AppSettings.getLoginType () == SkinMode.b);
        // The flag passed to find is true exactly when the chains below would pick the SkinMode.b
        // table. A null or SkinPrefix.a-prefixed group code goes to the login-type branch, and
        // there SkinMode.b selects that table. Example: groupCode null, login type SkinMode.b, key
        // ColorKeys.e gives find(e, true). If that returns null, the group branch is skipped
        // because groupCode is null, and SkinColorCodes.b comes back from the SkinMode.b chain.
        if (named != null) {
            // The null check must come first, because unboxing a null Integer throws. A null from
            // find means the key has no override, and lookup falls through to the tables.
            return named;
        }

        // The null test has to precede startsWith, or a null group code would throw here. Because
        // of it, a null group code is not treated as unprefixed: it skips this table and is
        // resolved by login type in the else branch. A non-null code without SkinPrefix.a uses
        // this table whatever the login type, and NamedSkinColors was called with false for it.
        if (AppSettings.groupCode != null && !AppSettings.groupCode.startsWith (SkinPrefix.a)) {

            // Every test calls equals on skinKey. A null key that NamedSkinColors.find returned
            // null for therefore throws NullPointerException at this first comparison.
            if (skinKey.equals (ColorKeys.d)) {
                // ColorKeys.d resolves to SkinColorCodes.a here and in both login-type tables, so
                // it is the only key whose colour is the same constant in all three chains.
                return SkinColorCodes.a;
            }
            else if (skinKey.equals (ColorKeys.e)) {
                return DefaultSkinColors.b;
            }
            else if (skinKey.equals (ColorKeys.f)) {
                return DefaultSkinColors.c;
            }
            else if (skinKey.equals (ColorKeys.g)) {
                return DefaultSkinColors.d;
            }
            else if (skinKey.equals (ColorKeys.h)) {
                return DefaultSkinColors.e;
            }
            else if (skinKey.equals (ColorKeys.i)) {
                return DefaultSkinColors.f;
            }
            else if (skinKey.equals (ColorKeys.j)) {
                return DefaultSkinColors.g;
            }
            else if (skinKey.equals (ColorKeys.k)) {
                return DefaultSkinColors.h;
            }
            else if (skinKey.equals (ColorKeys.l)) {
                return DefaultSkinColors.i;
            }
            else if (skinKey.equals (ColorKeys.m)) {
                return DefaultSkinColors.j;
            }
            else if (skinKey.equals (ColorKeys.n)) {
                return DefaultSkinColors.k;
            }
            else if (skinKey.equals (ColorKeys.o)) {
                return DefaultSkinColors.l;
            }
            else if (skinKey.equals (ColorKeys.p)) {
                return DefaultSkinColors.m;
            }
            else if (skinKey.equals (ColorKeys.q)) {
                return DefaultSkinColors.n;
            }
            else if (skinKey.equals (ColorKeys.r)) {
                return DefaultSkinColors.o;
            }
            else if (skinKey.equals (ColorKeys.s)) {
                return DefaultSkinColors.p;
            }
            else if (skinKey.equals (ColorKeys.t)) {
                return DefaultSkinColors.q;
            }
            else if (skinKey.equals (ColorKeys.u)) {
                return DefaultSkinColors.r;
            }
            else if (skinKey.equals (ColorKeys.v)) {
                return DefaultSkinColors.s;
            }
            else if (skinKey.equals (ColorKeys.w)) {
                return DefaultSkinColors.t;
            }
            else if (skinKey.equals (ColorKeys.x)) {
                return DefaultSkinColors.u;
            }
            else if (skinKey.equals (ColorKeys.y)) {
                return DefaultSkinColors.v;
            }
            else if (skinKey.equals (ColorKeys.z)) {
                return DefaultSkinColors.w;
            }
            else if (skinKey.equals (ColorKeys.A)) {
                return DefaultSkinColors.x;
            }
            else if (skinKey.equals (ColorKeys.B)) {
                return DefaultSkinColors.y;
            }
            else if (skinKey.equals (ColorKeys.C)) {
                return DefaultSkinColors.z;
            }
            else if (skinKey.equals (ColorKeys.D)) {
                return DefaultSkinColors.A;
            }
            else if (skinKey.equals (ColorKeys.E)) {
                return DefaultSkinColors.B;
            }
            else if (skinKey.equals (ColorKeys.F)) {
                return DefaultSkinColors.C;
            }
            else if (skinKey.equals (ColorKeys.G)) {
                return DefaultSkinColors.D;
            }
            else if (skinKey.equals (ColorKeys.H)) {
                return DefaultSkinColors.E;
            }
            else if (skinKey.equals (ColorKeys.I)) {
                return DefaultSkinColors.F;
            }
            else if (skinKey.equals (ColorKeys.K)) {
                // ColorKeys.J has no case in this chain, so it falls through to the Color.BLACK
                // fallback. The SkinMode.a table maps it to DefaultSkinColors.G instead, and this
                // chain never returns G.
                return DefaultSkinColors.H;
            }
            else if (skinKey.equals (ColorKeys.L)) {
                return DefaultSkinColors.I;
            }
            else if (skinKey.equals (ColorKeys.M)) {
                return DefaultSkinColors.J;
            }
            else if (skinKey.equals (ColorKeys.N)) {
                return DefaultSkinColors.K;
            }
            else if (skinKey.equals (ColorKeys.O)) {
                return DefaultSkinColors.L;
            }
            else if (skinKey.equals (ColorKeys.P)) {
                return DefaultSkinColors.M;
            }
            else if (skinKey.equals (ColorKeys.Q)) {
                return DefaultSkinColors.N;
            }
            else if (skinKey.equals (ColorKeys.R)) {
                return DefaultSkinColors.O;
            }
            else if (skinKey.equals (ColorKeys.S)) {
                return DefaultSkinColors.P;
            }
            else if (skinKey.equals (ColorKeys.T)) {
                return DefaultSkinColors.Q;
            }
            else if (skinKey.equals (ColorKeys.U)) {
                return DefaultSkinColors.R;
            }
            else if (skinKey.equals (ColorKeys.V)) {
                return DefaultSkinColors.S;
            }
            // 與 ColorKeys.R 同色
            else if (skinKey.equals (ColorKeys.W)) {
                // Reusing R's constant means DefaultSkinColors.T, which W gets in the SkinMode.a
                // table, is never returned from this chain. Editing DefaultSkinColors.O recolours
                // both R and W here.
                return DefaultSkinColors.O;
            }
            else if (skinKey.equals (ColorKeys.X)) {
                return DefaultSkinColors.U;
            }
            else if (skinKey.equals (ColorKeys.Y)) {
                return DefaultSkinColors.V;
            }
            else if (skinKey.equals (ColorKeys.Z)) {
                return DefaultSkinColors.W;
            }
            else if (skinKey.equals (ColorKeys.a0)) {
                return DefaultSkinColors.X;
            }
            else if (skinKey.equals (ColorKeys.b0)) {
                return DefaultSkinColors.Y;
            }
            else if (skinKey.equals (ColorKeys.c0)) {
                return DefaultSkinColors.Z;
            }
            else if (skinKey.equals (ColorKeys.d0)) {
                return DefaultSkinColors.a0;
            }
            else if (skinKey.equals (ColorKeys.e0)) {
                return DefaultSkinColors.b0;
            }
            else if (skinKey.equals (ColorKeys.f0)) {
                return DefaultSkinColors.c0;
            }
            else if (skinKey.equals (ColorKeys.g0)) {
                return DefaultSkinColors.d0;
            }
            else if (skinKey.equals (ColorKeys.h0)) {
                return DefaultSkinColors.e0;
            }
            else if (skinKey.equals (ColorKeys.i0)) {
                return DefaultSkinColors.f0;
            }
            else if (skinKey.equals (ColorKeys.j0)) {
                return DefaultSkinColors.g0;
            }
            else if (skinKey.equals (ColorKeys.k0)) {
                return DefaultSkinColors.h0;
            }
            else if (skinKey.equals (ColorKeys.l0)) {
                return DefaultSkinColors.i0;
            }
            else if (skinKey.equals (ColorKeys.m0)) {
                return DefaultSkinColors.j0;
            }
            else if (skinKey.equals (ColorKeys.n0)) {
                return DefaultSkinColors.k0;
            }
            else if (skinKey.equals (ColorKeys.o0)) {
                return DefaultSkinColors.l0;
            }
            else if (skinKey.equals (ColorKeys.p0)) {
                return DefaultSkinColors.m0;
            }
            else if (skinKey.equals (ColorKeys.q0)) {
                return DefaultSkinColors.n0;
            }
            else if (skinKey.equals (ColorKeys.r0)) {
                return DefaultSkinColors.o0;
            }
            else if (skinKey.equals (ColorKeys.s0)) {
                return DefaultSkinColors.p0;
            }
            else if (skinKey.equals (ColorKeys.t0)) {
                return DefaultSkinColors.q0;
            }
            else if (skinKey.equals (ColorKeys.u0)) {
                return DefaultSkinColors.r0;
            }
            else if (skinKey.equals (ColorKeys.v0)) {
                return DefaultSkinColors.s0;
            }
            else if (skinKey.equals (ColorKeys.w0)) {
                return DefaultSkinColors.t0;
            }
            else if (skinKey.equals (ColorKeys.x0)) {
                return DefaultSkinColors.u0;
            }
            else if (skinKey.equals (ColorKeys.y0)) {
                return DefaultSkinColors.v0;
            }
            else if (skinKey.equals (ColorKeys.z0)) {
                return DefaultSkinColors.w0;
            }
            else if (skinKey.equals (ColorKeys.A0)) {
                return DefaultSkinColors.x0;
            }
            else if (skinKey.equals (ColorKeys.B0)) {
                return DefaultSkinColors.y0;
            }
            else if (skinKey.equals (ColorKeys.C0)) {
                return DefaultSkinColors.z0;
            }
            else if (skinKey.equals (ColorKeys.D0)) {
                return DefaultSkinColors.A0;
            }
            else if (skinKey.equals (ColorKeys.J0)) {
                // J0 is tested before E0 to I0 and takes G0, so the constants after A0 pair out of
                // alphabetical step with the keys: E0 gets B0, F0 gets C0, and so on up to I0 with
                // F0. The SkinMode.a chain uses the same order and pairing.
                return DefaultSkinColors.G0;
            }
            else if (skinKey.equals (ColorKeys.E0)) {
                return DefaultSkinColors.B0;
            }
            else if (skinKey.equals (ColorKeys.F0)) {
                return DefaultSkinColors.C0;
            }
            else if (skinKey.equals (ColorKeys.G0)) {
                return DefaultSkinColors.D0;
            }
            else if (skinKey.equals (ColorKeys.H0)) {
                return DefaultSkinColors.E0;
            }
            else if (skinKey.equals (ColorKeys.I0)) {
                return DefaultSkinColors.F0;
            }

            else if (skinKey.equals (ColorKeys.b)) {
                // The single-letter keys b, a and c come last and take the highest constants. b
                // gets I0 and a gets H0, so their order is swapped relative to their letters,
                // while c gets J0.
                return DefaultSkinColors.I0;
            }
            else if (skinKey.equals (ColorKeys.a)) {
                return DefaultSkinColors.H0;
            }
            else if (skinKey.equals (ColorKeys.c)) {
                return DefaultSkinColors.J0;
            }
            else {
                // Any key not matched above, including ColorKeys.J, is drawn black under an
                // unprefixed non-null group code, unless NamedSkinColors supplied a colour for it.
                return Color.BLACK;
            }
        }
        else {
            // Reached for a null group code or one that starts with SkinPrefix.a. getLoginType()
            // is called again here and at the SkinMode.b test, so each check reads the value
            // current at that moment.
            if (AppSettings.getLoginType () == SkinMode.a) {

                // This table returns the same constant as the group-code table for every key
                // except two. J has a case here, giving DefaultSkinColors.G. W gives
                // DefaultSkinColors.T instead of sharing R's colour. The black fallback is also
                // the same.
                if (skinKey.equals (ColorKeys.d)) {
                    return SkinColorCodes.a;
                }
                else if (skinKey.equals (ColorKeys.e)) {
                    return DefaultSkinColors.b;
                }
                else if (skinKey.equals (ColorKeys.f)) {
                    return DefaultSkinColors.c;
                }
                else if (skinKey.equals (ColorKeys.g)) {
                    return DefaultSkinColors.d;
                }
                else if (skinKey.equals (ColorKeys.h)) {
                    return DefaultSkinColors.e;
                }
                else if (skinKey.equals (ColorKeys.i)) {
                    return DefaultSkinColors.f;
                }
                else if (skinKey.equals (ColorKeys.j)) {
                    return DefaultSkinColors.g;
                }
                else if (skinKey.equals (ColorKeys.k)) {
                    return DefaultSkinColors.h;
                }
                else if (skinKey.equals (ColorKeys.l)) {
                    return DefaultSkinColors.i;
                }
                else if (skinKey.equals (ColorKeys.m)) {
                    return DefaultSkinColors.j;
                }
                else if (skinKey.equals (ColorKeys.n)) {
                    return DefaultSkinColors.k;
                }
                else if (skinKey.equals (ColorKeys.o)) {
                    return DefaultSkinColors.l;
                }
                else if (skinKey.equals (ColorKeys.p)) {
                    return DefaultSkinColors.m;
                }
                else if (skinKey.equals (ColorKeys.q)) {
                    return DefaultSkinColors.n;
                }
                else if (skinKey.equals (ColorKeys.r)) {
                    return DefaultSkinColors.o;
                }
                else if (skinKey.equals (ColorKeys.s)) {
                    return DefaultSkinColors.p;
                }
                else if (skinKey.equals (ColorKeys.t)) {
                    return DefaultSkinColors.q;
                }
                else if (skinKey.equals (ColorKeys.u)) {
                    return DefaultSkinColors.r;
                }
                else if (skinKey.equals (ColorKeys.v)) {
                    return DefaultSkinColors.s;
                }
                else if (skinKey.equals (ColorKeys.w)) {
                    return DefaultSkinColors.t;
                }
                else if (skinKey.equals (ColorKeys.x)) {
                    return DefaultSkinColors.u;
                }
                else if (skinKey.equals (ColorKeys.y)) {
                    return DefaultSkinColors.v;
                }
                else if (skinKey.equals (ColorKeys.z)) {
                    return DefaultSkinColors.w;
                }
                else if (skinKey.equals (ColorKeys.A)) {
                    return DefaultSkinColors.x;
                }
                else if (skinKey.equals (ColorKeys.B)) {
                    return DefaultSkinColors.y;
                }
                else if (skinKey.equals (ColorKeys.C)) {
                    return DefaultSkinColors.z;
                }
                else if (skinKey.equals (ColorKeys.D)) {
                    return DefaultSkinColors.A;
                }
                else if (skinKey.equals (ColorKeys.E)) {
                    return DefaultSkinColors.B;
                }
                else if (skinKey.equals (ColorKeys.F)) {
                    return DefaultSkinColors.C;
                }
                else if (skinKey.equals (ColorKeys.G)) {
                    return DefaultSkinColors.D;
                }
                else if (skinKey.equals (ColorKeys.H)) {
                    return DefaultSkinColors.E;
                }
                else if (skinKey.equals (ColorKeys.I)) {
                    return DefaultSkinColors.F;
                }
                else if (skinKey.equals (ColorKeys.J)) {
                    // Only this chain has a case for ColorKeys.J. In the group-code chain the key
                    // falls through to black, and in the SkinMode.b chain to white.
                    return DefaultSkinColors.G;
                }
                else if (skinKey.equals (ColorKeys.K)) {
                    return DefaultSkinColors.H;
                }
                else if (skinKey.equals (ColorKeys.L)) {
                    return DefaultSkinColors.I;
                }
                else if (skinKey.equals (ColorKeys.M)) {
                    return DefaultSkinColors.J;
                }
                else if (skinKey.equals (ColorKeys.N)) {
                    return DefaultSkinColors.K;
                }
                else if (skinKey.equals (ColorKeys.O)) {
                    return DefaultSkinColors.L;
                }
                else if (skinKey.equals (ColorKeys.P)) {
                    return DefaultSkinColors.M;
                }
                else if (skinKey.equals (ColorKeys.Q)) {
                    return DefaultSkinColors.N;
                }
                else if (skinKey.equals (ColorKeys.R)) {
                    return DefaultSkinColors.O;
                }
                else if (skinKey.equals (ColorKeys.S)) {
                    return DefaultSkinColors.P;
                }
                else if (skinKey.equals (ColorKeys.T)) {
                    return DefaultSkinColors.Q;
                }
                else if (skinKey.equals (ColorKeys.U)) {
                    return DefaultSkinColors.R;
                }
                else if (skinKey.equals (ColorKeys.V)) {
                    return DefaultSkinColors.S;
                }
                else if (skinKey.equals (ColorKeys.W)) {
                    // Here W gets a constant of its own, whereas the other two chains return R's
                    // colour for it.
                    return DefaultSkinColors.T;
                }
                else if (skinKey.equals (ColorKeys.X)) {
                    return DefaultSkinColors.U;
                }
                else if (skinKey.equals (ColorKeys.Y)) {
                    return DefaultSkinColors.V;
                }
                else if (skinKey.equals (ColorKeys.Z)) {
                    return DefaultSkinColors.W;
                }
                else if (skinKey.equals (ColorKeys.a0)) {
                    return DefaultSkinColors.X;
                }
                else if (skinKey.equals (ColorKeys.b0)) {
                    return DefaultSkinColors.Y;
                }
                else if (skinKey.equals (ColorKeys.c0)) {
                    return DefaultSkinColors.Z;
                }

                else if (skinKey.equals (ColorKeys.d0)) {
                    return DefaultSkinColors.a0;
                }
                else if (skinKey.equals (ColorKeys.e0)) {
                    return DefaultSkinColors.b0;
                }
                else if (skinKey.equals (ColorKeys.f0)) {
                    return DefaultSkinColors.c0;
                }
                else if (skinKey.equals (ColorKeys.g0)) {
                    return DefaultSkinColors.d0;
                }
                else if (skinKey.equals (ColorKeys.h0)) {
                    return DefaultSkinColors.e0;
                }

                else if (skinKey.equals (ColorKeys.i0)) {
                    return DefaultSkinColors.f0;
                }

                else if (skinKey.equals (ColorKeys.j0)) {
                    return DefaultSkinColors.g0;
                }
                else if (skinKey.equals (ColorKeys.k0)) {
                    return DefaultSkinColors.h0;
                }
                else if (skinKey.equals (ColorKeys.l0)) {
                    return DefaultSkinColors.i0;
                }
                else if (skinKey.equals (ColorKeys.m0)) {
                    return DefaultSkinColors.j0;
                }
                else if (skinKey.equals (ColorKeys.n0)) {
                    return DefaultSkinColors.k0;
                }
                else if (skinKey.equals (ColorKeys.o0)) {
                    return DefaultSkinColors.l0;
                }
                else if (skinKey.equals (ColorKeys.p0)) {
                    return DefaultSkinColors.m0;
                }
                else if (skinKey.equals (ColorKeys.q0)) {
                    return DefaultSkinColors.n0;
                }
                else if (skinKey.equals (ColorKeys.r0)) {
                    return DefaultSkinColors.o0;
                }
                else if (skinKey.equals (ColorKeys.s0)) {
                    return DefaultSkinColors.p0;
                }
                else if (skinKey.equals (ColorKeys.t0)) {
                    return DefaultSkinColors.q0;
                }
                else if (skinKey.equals (ColorKeys.u0)) {
                    return DefaultSkinColors.r0;
                }
                else if (skinKey.equals (ColorKeys.v0)) {
                    return DefaultSkinColors.s0;
                }
                else if (skinKey.equals (ColorKeys.w0)) {
                    return DefaultSkinColors.t0;
                }
                else if (skinKey.equals (ColorKeys.x0)) {
                    return DefaultSkinColors.u0;
                }
                else if (skinKey.equals (ColorKeys.y0)) {
                    return DefaultSkinColors.v0;
                }
                else if (skinKey.equals (ColorKeys.z0)) {
                    return DefaultSkinColors.w0;
                }
                else if (skinKey.equals (ColorKeys.A0)) {
                    return DefaultSkinColors.x0;
                }
                else if (skinKey.equals (ColorKeys.B0)) {
                    return DefaultSkinColors.y0;
                }
                else if (skinKey.equals (ColorKeys.C0)) {
                    return DefaultSkinColors.z0;
                }
                else if (skinKey.equals (ColorKeys.D0)) {
                    return DefaultSkinColors.A0;
                }
                else if (skinKey.equals (ColorKeys.J0)) {
                    // J0 is again placed ahead of E0 to I0, with the same pairing as in the
                    // group-code table, so the two DefaultSkinColors tables agree from d0 to the
                    // end.
                    return DefaultSkinColors.G0;
                }
                else if (skinKey.equals (ColorKeys.E0)) {
                    return DefaultSkinColors.B0;
                }
                else if (skinKey.equals (ColorKeys.F0)) {
                    return DefaultSkinColors.C0;
                }
                else if (skinKey.equals (ColorKeys.G0)) {
                    return DefaultSkinColors.D0;
                }
                else if (skinKey.equals (ColorKeys.H0)) {
                    return DefaultSkinColors.E0;
                }
                else if (skinKey.equals (ColorKeys.I0)) {
                    return DefaultSkinColors.F0;
                }
                else if (skinKey.equals (ColorKeys.b)) {
                    return DefaultSkinColors.I0;
                }
                else if (skinKey.equals (ColorKeys.a)) {
                    return DefaultSkinColors.H0;
                }
                else if (skinKey.equals (ColorKeys.c)) {
                    return DefaultSkinColors.J0;
                }

                else {

                    // Unmatched keys under SkinMode.a are black, the same fallback as the
                    // group-code table.
                    return Color.BLACK;
                }
            }
            else if (AppSettings.getLoginType () == SkinMode.b) { // 未定義的鍵回傳白色

                // This table draws from SkinColorCodes instead of DefaultSkinColors. After d, its
                // constants run in step with the keys: e to b, f to c, and so on. The sequence
                // shifts where a key has no case or reuses another key's colour.
                if (skinKey.equals (ColorKeys.d)) {
                    return SkinColorCodes.a;
                }
                else if (skinKey.equals (ColorKeys.e)) {
                    return SkinColorCodes.b;
                }
                else if (skinKey.equals (ColorKeys.f)) {
                    return SkinColorCodes.c;
                }
                else if (skinKey.equals (ColorKeys.g)) {
                    return SkinColorCodes.d;
                }
                else if (skinKey.equals (ColorKeys.h)) {
                    return SkinColorCodes.e;
                }
                else if (skinKey.equals (ColorKeys.i)) {
                    return SkinColorCodes.f;
                }
                else if (skinKey.equals (ColorKeys.j)) {
                    return SkinColorCodes.g;
                }
                else if (skinKey.equals (ColorKeys.k)) {
                    return SkinColorCodes.h;
                }
                else if (skinKey.equals (ColorKeys.l)) {
                    return SkinColorCodes.i;
                }
                else if (skinKey.equals (ColorKeys.m)) {
                    return SkinColorCodes.j;
                }
                else if (skinKey.equals (ColorKeys.n)) {
                    return SkinColorCodes.k;
                }
                else if (skinKey.equals (ColorKeys.o)) {
                    return SkinColorCodes.l;
                }
                else if (skinKey.equals (ColorKeys.p)) {
                    return SkinColorCodes.m;
                }
                else if (skinKey.equals (ColorKeys.q)) {
                    return SkinColorCodes.n;
                }
                else if (skinKey.equals (ColorKeys.r)) {
                    return SkinColorCodes.o;
                }
                else if (skinKey.equals (ColorKeys.s)) {
                    return SkinColorCodes.p;
                }
                else if (skinKey.equals (ColorKeys.t)) {
                    return SkinColorCodes.q;
                }
                else if (skinKey.equals (ColorKeys.u)) {
                    return SkinColorCodes.r;
                }
                else if (skinKey.equals (ColorKeys.v)) {
                    return SkinColorCodes.s;
                }
                else if (skinKey.equals (ColorKeys.w)) {
                    return SkinColorCodes.t;
                }
                else if (skinKey.equals (ColorKeys.x)) {
                    return SkinColorCodes.u;
                }
                else if (skinKey.equals (ColorKeys.y)) {
                    return SkinColorCodes.v;
                }
                else if (skinKey.equals (ColorKeys.z)) {
                    return SkinColorCodes.w;
                }
                else if (skinKey.equals (ColorKeys.A)) {
                    return SkinColorCodes.x;
                }
                else if (skinKey.equals (ColorKeys.B)) {
                    return SkinColorCodes.y;
                }
                else if (skinKey.equals (ColorKeys.C)) {
                    return SkinColorCodes.z;
                }
                else if (skinKey.equals (ColorKeys.D)) {
                    return SkinColorCodes.A;
                }
                else if (skinKey.equals (ColorKeys.E)) {
                    return SkinColorCodes.B;
                }
                else if (skinKey.equals (ColorKeys.F)) {
                    return SkinColorCodes.C;
                }
                else if (skinKey.equals (ColorKeys.G)) {
                    return SkinColorCodes.D;
                }
                else if (skinKey.equals (ColorKeys.H)) {
                    return SkinColorCodes.E;
                }
                else if (skinKey.equals (ColorKeys.I)) {
                    return SkinColorCodes.F;
                }
                else if (skinKey.equals (ColorKeys.K)) {
                    // With no case for ColorKeys.J, that key falls through to Color.WHITE in this
                    // table. K takes SkinColorCodes.G, straight after I's F.
                    return SkinColorCodes.G;
                }
                else if (skinKey.equals (ColorKeys.L)) {
                    return SkinColorCodes.H;
                }
                else if (skinKey.equals (ColorKeys.M)) {
                    return SkinColorCodes.I;
                }
                else if (skinKey.equals (ColorKeys.N)) {
                    return SkinColorCodes.J;
                }
                else if (skinKey.equals (ColorKeys.O)) {
                    return SkinColorCodes.K;
                }
                else if (skinKey.equals (ColorKeys.P)) {
                    return SkinColorCodes.L;
                }
                else if (skinKey.equals (ColorKeys.Q)) {
                    return SkinColorCodes.M;
                }
                else if (skinKey.equals (ColorKeys.R)) {
                    return SkinColorCodes.N;
                }
                else if (skinKey.equals (ColorKeys.S)) {
                    return SkinColorCodes.O;
                }
                else if (skinKey.equals (ColorKeys.T)) {
                    return SkinColorCodes.P;
                }
                else if (skinKey.equals (ColorKeys.U)) {
                    return SkinColorCodes.Q;
                }
                else if (skinKey.equals (ColorKeys.V)) {
                    return SkinColorCodes.R;
                }
                // 與 ColorKeys.R 同色
                else if (skinKey.equals (ColorKeys.W)) {
                    // Because W reuses N, X continues the sequence at S. Changing SkinColorCodes.N
                    // recolours both R and W under SkinMode.b.
                    return SkinColorCodes.N;
                }
                else if (skinKey.equals (ColorKeys.X)) {
                    return SkinColorCodes.S;
                }
                else if (skinKey.equals (ColorKeys.Y)) {
                    return SkinColorCodes.T;
                }
                else if (skinKey.equals (ColorKeys.Z)) {
                    return SkinColorCodes.U;
                }
                else if (skinKey.equals (ColorKeys.a0)) {
                    return SkinColorCodes.V;
                }
                else if (skinKey.equals (ColorKeys.b0)) {
                    return SkinColorCodes.W;
                }
                else if (skinKey.equals (ColorKeys.c0)) {
                    return SkinColorCodes.X;
                }
                else if (skinKey.equals (ColorKeys.d0)) {
                    return SkinColorCodes.Y;
                }
                else if (skinKey.equals (ColorKeys.e0)) {
                    return SkinColorCodes.Z;
                }
                else if (skinKey.equals (ColorKeys.f0)) {
                    return SkinColorCodes.a0;
                }
                else if (skinKey.equals (ColorKeys.g0)) {
                    return SkinColorCodes.b0;
                }
                else if (skinKey.equals (ColorKeys.h0)) {
                    return SkinColorCodes.c0;
                }

                else if (skinKey.equals (ColorKeys.i0)) {
                    return SkinColorCodes.d0;
                }

                else if (skinKey.equals (ColorKeys.j0)) {
                    return SkinColorCodes.e0;
                }

                else if (skinKey.equals (ColorKeys.k0)) {
                    return SkinColorCodes.f0;
                }

                else if (skinKey.equals (ColorKeys.l0)) {
                    return SkinColorCodes.g0;
                }

                else if (skinKey.equals (ColorKeys.m0)) {
                    return SkinColorCodes.h0;
                }

                else if (skinKey.equals (ColorKeys.n0)) {
                    return SkinColorCodes.i0;
                }

                else if (skinKey.equals (ColorKeys.o0)) {
                    return SkinColorCodes.j0;
                }

                else if (skinKey.equals (ColorKeys.p0)) {
                    return SkinColorCodes.k0;
                }

                else if (skinKey.equals (ColorKeys.q0)) {
                    return SkinColorCodes.l0;
                }

                else if (skinKey.equals (ColorKeys.r0)) {
                    return SkinColorCodes.m0;
                }

                else if (skinKey.equals (ColorKeys.s0)) {
                    return SkinColorCodes.n0;
                }

                else if (skinKey.equals (ColorKeys.t0)) {
                    return SkinColorCodes.o0;
                }

                else if (skinKey.equals (ColorKeys.u0)) {
                    return SkinColorCodes.p0;
                }
                else if (skinKey.equals (ColorKeys.v0)) {
                    return SkinColorCodes.q0;
                }
                else if (skinKey.equals (ColorKeys.w0)) {
                    return SkinColorCodes.r0;
                }
                else if (skinKey.equals (ColorKeys.x0)) {
                    return SkinColorCodes.s0;
                }
                else if (skinKey.equals (ColorKeys.y0)) {
                    return SkinColorCodes.t0;
                }
                else if (skinKey.equals (ColorKeys.z0)) {
                    return SkinColorCodes.u0;
                }
                else if (skinKey.equals (ColorKeys.A0)) {
                    return SkinColorCodes.v0;
                }
                else if (skinKey.equals (ColorKeys.B0)) {
                    return SkinColorCodes.w0;
                }
                else if (skinKey.equals (ColorKeys.C0)) {
                    return SkinColorCodes.x0;
                }
                else if (skinKey.equals (ColorKeys.D0)) {
                    return SkinColorCodes.y0;
                }
                else if (skinKey.equals (ColorKeys.J0)) {
                    // J0 is tested ahead of E0 here too, taking SkinColorCodes.E0, while E0 to I0
                    // take z0 to D0. This is the same placement as in the two DefaultSkinColors
                    // tables.
                    return SkinColorCodes.E0;
                }
                else if (skinKey.equals (ColorKeys.E0)) {
                    return SkinColorCodes.z0;
                }
                else if (skinKey.equals (ColorKeys.F0)) {
                    return SkinColorCodes.A0;
                }
                else if (skinKey.equals (ColorKeys.G0)) {
                    return SkinColorCodes.B0;
                }
                else if (skinKey.equals (ColorKeys.H0)) {
                    return SkinColorCodes.C0;
                }
                else if (skinKey.equals (ColorKeys.I0)) {
                    return SkinColorCodes.D0;
                }
                else if (skinKey.equals (ColorKeys.b)) {
                    // b, a and c take G0, F0 and H0, the same swapped b and a pairing as in the
                    // other two tables.
                    return SkinColorCodes.G0;
                }
                else if (skinKey.equals (ColorKeys.a)) {
                    return SkinColorCodes.F0;
                }
                else if (skinKey.equals (ColorKeys.c)) {
                    return SkinColorCodes.H0;
                }
                else {

                    // Only this table falls back to white. A key missing from all three tables is
                    // therefore black under an unprefixed group code or SkinMode.a, but white
                    // under SkinMode.b.
                    return Color.WHITE;
                }

            }
            else {
                // Reached when the group code is null or prefixed but the login type is neither
                // SkinMode.a nor SkinMode.b. NamedSkinColors.find was called with false in this
                // case. The error is logged only when debugEnabled is set, so by default this path
                // is silent.
                if (debugEnabled) {
                    Log.e (logTag, "不屬於任何主題，請重新設定或新增SkinMode，請參閱SkinMode.class");
                }
                // Black matches the group-code and SkinMode.a fallbacks. Under an unrecognised
                // login type, every key without a NamedSkinColors override is drawn black.
                return Color.BLACK;
            }
        }

    }

}
