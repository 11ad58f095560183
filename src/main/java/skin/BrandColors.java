package skin;

import android.graphics.Color;

/**
 * The broker's own colours, the same in every skin.
 */
public final class BrandColors {
	/** Background of the tab rows. */
	public static final int tabBackground = Color.rgb(0x00, 0x5b, 0x96);

	private BrandColors() {
	}
}
