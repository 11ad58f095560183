package res;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class StringIds {
    public static final int elec_vote_code_ver = R.string.elec_vote_code_ver;
    public static final int elec_vote_ver = R.string.elec_vote_ver;

    private StringIds() {
    }
}
