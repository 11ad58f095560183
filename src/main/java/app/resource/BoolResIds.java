/*
 * Copies the IDs of boolean resources from the generated R class into public constants of this
 * class. Each constant is an ID, not the flag itself. The value is read with Resources.getBoolean
 * and can differ by device configuration through qualified resource folders.
 */
package app.resource;

import com.pellaza.R;

public final class BoolResIds {
    public static final int CommunityShare = R.bool.CommunityShare;
    public static final int CustomNews = R.bool.CustomNews;
    public static final int IsCloudPortfolioGroupOnly = R.bool.IsCloudPortfolioGroupOnly;
    public static final int IsMTKWidget = R.bool.IsMTKWidget;
    public static final int IsNewSystemSetting = R.bool.IsNewSystemSetting;
    public static final int IsOpenEditGroupName = R.bool.IsOpenEditGroupName;
    public static final int IsShowGetCertificate = R.bool.IsShowGetCertificate;
    public static final int IsShowLayoutResponseDebug = R.bool.IsShowLayoutResponseDebug;
    public static final int TelecomForceCell = R.bool.TelecomForceCell;
    public static final int TelecomForceWifi = R.bool.TelecomForceWifi;
    /**
     * The abc_ and mtrl_ entries come from the AppCompat and Material Components libraries, which
     * are merged into the app's R class.
     */
    public static final int abc_action_bar_embed_tabs = R.bool.abc_action_bar_embed_tabs;
    public static final int abc_allow_stacked_button_bar = R.bool.abc_allow_stacked_button_bar;
    public static final int abc_config_actionMenuItemAllCaps = R.bool.abc_config_actionMenuItemAllCaps;
    public static final int encrypt = R.bool.encrypt;
    public static final int mtrl_btn_textappearance_all_caps = R.bool.mtrl_btn_textappearance_all_caps;
}
