package res;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class LayoutIds {
    public static final int elec_vote_main = R.layout.elec_vote_main;
    public static final int elec_vote_main_v3 = R.layout.elec_vote_main_v3;
    public static final int elec_vote_menu_listitem = R.layout.elec_vote_menu_listitem;
    public static final int sliding_menu_vote_main = R.layout.sliding_menu_vote_main;

    private LayoutIds() {
    }
}
