package styleable;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class AutofitStyleables {
    public static final int[] AutofitTextView = R.styleable.AutofitTextView;
    public static final int AutofitTextView_minTextSize = R.styleable.AutofitTextView_minTextSize;
    public static final int AutofitTextView_precision = R.styleable.AutofitTextView_precision;
    public static final int AutofitTextView_sizeToFit = R.styleable.AutofitTextView_sizeToFit;

    private AutofitStyleables() {
    }
}
