package app.resource;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class AnimationResIds {
    public static final int phone_Animation_Dialog_BottomIn300 = R.style.phone_Animation_Dialog_BottomIn300;

    private AnimationResIds() {
    }
}
