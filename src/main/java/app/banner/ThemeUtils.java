/*
 * Restyles already-inflated screens, list rows and menus to match a dark or light look, reading
 * the shared static ThemeModeConstants.themeMode on every call. A value of 1 picks the dark
 * branch. Ten methods treat every other value as light, while applyFunctionItemTheme,
 * applySelectableItemTheme, applyTrendChartTheme, applyTrendSettingTheme and applyTrendBlockTheme
 * act only on 0 and leave views untouched for any other value. Each method finds fixed child ids
 * with findViewById and hands them to ViewStyler, either applying a whole style resource or
 * building a single background, text colour or size change, so callers must pass views whose
 * layouts contain those ids.
 */
package app.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;
import com.pellaza.customize.FinanceListAdapter.FinanceItemViewHolder;
import com.pellaza.customize.FinanceListPageAdapter.PageViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.commonfunc.FunctionViewHolder;
import app.vallavio.TrendChartItem;
import app.vallavio.TrendItemViewHolder;
import styling.ViewStyler;

public class ThemeUtils {


    /**
     * Only the text colour of the title_activities view changes: white in dark mode, a dark colour
     * resource otherwise. The cast requires that id to resolve to a TextView inside parentView.
     */
    public static void applyTitleTheme(Context mContext, View parentView) {
        // 套用暗黑模式主題樣式
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.textBuilder((TextView) parentView.findViewById(R.id.title_activities))
                    .textColor(mContext.getResources().getColor(R.color.white))
                    .apply();
        } else {
            ViewStyler.textBuilder((TextView) parentView.findViewById(R.id.title_activities))
                    .textColor(mContext.getResources().getColor(R.color.fubonBlack))
                    .apply();
        }
    }

    /**
     * Restyles a theme-switch panel in one pass: the panel itself, two labels, a display container
     * and the three CheckBoxes radio_light, radio_dark and radio_old each get the dark or light
     * twin of the same style. Every id must exist under vChangeTheme, and the radio ids must be
     * CheckBoxes because they are cast.
     */
    public static void applyChangeThemeView(View vChangeTheme) {
        // 套用暗黑模式主題樣式
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.styleView(vChangeTheme).applyStyle(R.style.background_fubon2);
            ViewStyler.styleView(vChangeTheme.findViewById(R.id.tv_new)).applyStyle(R.style.change_theme_text_view_new_dark);
            ViewStyler.styleView(vChangeTheme.findViewById(R.id.tv_old)).applyStyle(R.style.change_theme_text_view_old_dark);
            ViewStyler.styleView(vChangeTheme.findViewById(R.id.ll_display)).applyStyle(R.style.background_fubon_dark);
            ViewStyler.styleText((android.widget.CheckBox) vChangeTheme.findViewById(R.id.radio_light)).applyStyle(R.style.change_theme_checkbox_dark);
            ViewStyler.styleText((android.widget.CheckBox) vChangeTheme.findViewById(R.id.radio_dark)).applyStyle(R.style.change_theme_checkbox_dark);
            ViewStyler.styleText((android.widget.CheckBox) vChangeTheme.findViewById(R.id.radio_old)).applyStyle(R.style.change_theme_checkbox_dark);
        } else {
            ViewStyler.styleView(vChangeTheme).applyStyle(R.style.background_fubon1);
            ViewStyler.styleView(vChangeTheme.findViewById(R.id.tv_new)).applyStyle(R.style.change_theme_text_view_new);
            ViewStyler.styleView(vChangeTheme.findViewById(R.id.tv_old)).applyStyle(R.style.change_theme_text_view_old);
            ViewStyler.styleView(vChangeTheme.findViewById(R.id.ll_display)).applyStyle(R.style.background_fubon_white);
            ViewStyler.styleText((android.widget.CheckBox) vChangeTheme.findViewById(R.id.radio_light)).applyStyle(R.style.change_theme_checkbox);
            ViewStyler.styleText((android.widget.CheckBox) vChangeTheme.findViewById(R.id.radio_dark)).applyStyle(R.style.change_theme_checkbox);
            ViewStyler.styleText((android.widget.CheckBox) vChangeTheme.findViewById(R.id.radio_old)).applyStyle(R.style.change_theme_checkbox);
        }
    }

    /**
     * mContext must be an AppCompatActivity whose support action bar has a custom view, since the
     * context is cast and that custom view is styled directly. Its back and save children then get
     * mode-specific background drawables.
     */
    public static void applyActionBarTheme(Context mContext) {
        View headerView = ((AppCompatActivity) mContext).getSupportActionBar().getCustomView();
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.styleView(headerView).applyStyle(R.style.background_fubon_dark);
            ViewStyler.viewBuilder(headerView.findViewById(R.id.back)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_change_theme_back_bg_dark)).apply();
            ViewStyler.viewBuilder(headerView.findViewById(R.id.save)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_change_theme_save_bg_dark)).apply();
        } else {
            ViewStyler.styleView(headerView).applyStyle(R.style.background_fubon_white);
            ViewStyler.viewBuilder(headerView.findViewById(R.id.back)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_change_theme_back_bg)).apply();
            ViewStyler.viewBuilder(headerView.findViewById(R.id.save)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_change_theme_save_bg)).apply();
        }
    }
    /**
     * Only the function_name TextView found under holder.title is recoloured; the rest of the
     * holder is left as it is.
     */
    public static void applyFunctionNameTheme(Context mContext, @NonNull FunctionViewHolder holder, int position) {
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.textBuilder((TextView) holder.title.findViewById(R.id.function_name))
                    .textColor(mContext.getResources().getColor(R.color.white))
                    .apply();
        } else {
            ViewStyler.textBuilder((TextView) holder.title.findViewById(R.id.function_name))
                    .textColor(mContext.getResources().getColor(R.color.fubonBlack))
                    .apply();
        }
    }
    /**
     * The two modes differ in more than colour. Dark paints the root view
     * fbs_common_func_root_view with a literal colour int and gives ll_rv a rounded dark style.
     * Light leaves the root as it is and styles ll_rv white, then sets a rounded white drawable on
     * it. Both modes set the title size from the same dimension.
     */
    public static void applyCommonItemTheme(Context mContext, View parentView) {
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.textBuilder((TextView) parentView.findViewById(R.id.title_activities))
                    .textColor(mContext.getResources().getColor(R.color.white))
                    .textSizeRes(R.dimen.activites_title_text_size)
                    .apply();
            ViewStyler.styleView(parentView.findViewById(R.id.ll_rv)).applyStyle(R.style.common_item_background_corner_dark);
            ColorDrawable d = new ColorDrawable(0xff121212);
            ViewStyler.layoutBuilder((ViewGroup) parentView.findViewById(R.id.fbs_common_func_root_view))
                    .background(d)
                    .apply();
        } else {
            ViewStyler.textBuilder((TextView) parentView.findViewById(R.id.title_activities))
                    .textColor(mContext.getResources().getColor(R.color.fubonBlack))
                    .textSizeRes(R.dimen.activites_title_text_size)
                    .apply();
            ViewStyler.styleView(parentView.findViewById(R.id.ll_rv)).applyStyle(R.style.background_fubon_white);
            // This background is set after the style above, so on ll_rv it replaces any background
            // that the style set.
            ViewStyler.layoutBuilder((ViewGroup) parentView.findViewById(R.id.ll_rv))
                    .backgroundRes(R.drawable.bg_round_white)
                    .apply();
        }
    }

    /**
     * Styles one row of a block by its position. Position 2 gets a bottom-rounded style. Position
     * 1 gets 2-pixel top and bottom margins plus a flat background. Any other position gets only
     * the flat background. In both modes the name text also takes the caller's newsSize.
     */
    public static void applyNewsItemTheme(Context mContext, @NonNull FinanceItemViewHolder holder, int position, int newsSize) {
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.textBuilder((TextView) holder.nameView.findViewById(R.id.tv_name))
                    .textColor(mContext.getResources().getColor(R.color.white))
                    .textSize(newsSize)
                    .apply();
            if (position == 2) {
                ViewStyler.styleLayout(holder.rootLayout).applyStyle(R.style.news_item_bottom_corner_dark);
            } else if (position == 1) {
                // The cast requires rootLayout to be a direct child of a RecyclerView. Editing the
                // existing params keeps their width, height and other fields, so only the margins
                // become (0, 2, 0, 2). setLayoutParams makes the view lay out again with them.
                RecyclerView.LayoutParams marginParams = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
                marginParams.setMargins(0, 2, 0, 2);
                holder.rootLayout.setLayoutParams(marginParams);
                ViewStyler.styleLayout(holder.rootLayout).applyStyle(R.style.background_fubon2);
            } else {
                ViewStyler.styleLayout(holder.rootLayout).applyStyle(R.style.background_fubon2);
            }
        } else {
            ViewStyler.textBuilder((TextView) holder.nameView.findViewById(R.id.tv_name))
                    .textColor(mContext.getResources().getColor(R.color.fubonDark))
                    .textSize(newsSize)
                    .apply();
            if (position == 2) {
                ViewStyler.styleLayout(holder.rootLayout).applyStyle(R.style.news_item_bottom_corner_light);
            } else if (position == 1) {
                RecyclerView.LayoutParams marginParams = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
                marginParams.setMargins(0, 2, 0, 2);
                holder.rootLayout.setLayoutParams(marginParams);
                ViewStyler.styleLayout(holder.rootLayout).applyStyle(R.style.background_fubon_white);
            } else {
                ViewStyler.styleLayout(holder.rootLayout).applyStyle(R.style.background_fubon_white);
            }
        }
    }

    /**
     * Only the page holder's titleLayout is styled, with the dark or light title background style.
     */
    public static void applyFinanceItemTheme(Context mContext, @NonNull PageViewHolder holder) {
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.styleLayout(holder.titleLayout).applyStyle(R.style.finance_list_item_title_bg_dark);
        } else {
            ViewStyler.styleLayout(holder.titleLayout).applyStyle(R.style.finance_list_item_title_bg);
        }
    }

    /**
     * Paints the background and selected-state views with mode drawables and tints tv_func_name.
     * The same tint is stored in holder.highlightColor, so later code that reads the holder gets
     * the colour that matches the mode. Modes other than 0 and 1 leave the views and
     * highlightColor as they were.
     */
    public static void applyFunctionItemTheme(Context mContext, View convertView, TrendItemViewHolder holder) {
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.viewBuilder(convertView.findViewById(R.id.view_bg)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_item_bg_dark)).apply();
            ViewStyler.viewBuilder(convertView.findViewById(R.id.view_selected_bg)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_item_selected_bg_dark)).apply();
            ViewStyler.textBuilder((TextView)convertView.findViewById(R.id.tv_func_name))
                    .textColor(ContextCompat.getColor(mContext, R.color.fubonLightBlue))
                    .apply();
            holder.highlightColor = ContextCompat.getColor(mContext, R.color.fubonLightBlue);
        } else if (ThemeModeConstants.themeMode == 0) {
            ViewStyler.viewBuilder(convertView.findViewById(R.id.view_bg)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_item_bg_light)).apply();
            ViewStyler.viewBuilder(convertView.findViewById(R.id.view_selected_bg)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_item_selected_bg_light)).apply();
            ViewStyler.textBuilder((TextView)convertView.findViewById(R.id.tv_func_name))
                    .textColor(ContextCompat.getColor(mContext, R.color.fubonBlue))
                    .apply();
            holder.highlightColor = ContextCompat.getColor(mContext, R.color.fubonBlue);
        }
    }

    /**
     * Has the same action bar precondition as applyActionBarTheme. Only the custom view's own
     * background is styled here; its back and save children keep what they had.
     */
    public static void applyActionBarBackground(Context mContext) {
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.styleView(((AppCompatActivity) mContext).getSupportActionBar().getCustomView()).applyStyle(R.style.background_fubon_dark);
        } else {
            ViewStyler.styleView(((AppCompatActivity) mContext).getSupportActionBar().getCustomView()).applyStyle(R.style.background_fubon_white);
        }
    }

    /**
     * Restyles a bottom menu of five entries, each an icon plus a label, along with the menu's
     * background and an optional floating action button. hasAccount chooses the account icon.
     */
    public static void applyBottomMenuTheme(Context mContext, View bottomMenu, boolean hasAccount) {
        // 套用暗黑模式主題樣式
        if (ThemeModeConstants.themeMode == 1) {
            // The container's own background changes only when bottomMenu itself carries the
            // newPortalMainPage id. For any other view, only its children are restyled.
            if (bottomMenu.getId() == R.id.newPortalMainPage) {
                ViewStyler.styleView(bottomMenu).applyStyle(R.style.background_fubon_dark);
            }
            // 首頁
            ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.bottom_menu)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_bg_dark)).apply();
            ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_menu)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_icon_home_dark)).apply();
            ViewStyler.styleText((TextView) bottomMenu.findViewById(R.id.textView_menu)).applyStyle(R.style.bottom_menu_text_color_dark);
            // 投組
            ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_portfolio)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_icon_portfolio_dark)).apply();
            ViewStyler.styleText((TextView) bottomMenu.findViewById(R.id.textView_portfolio)).applyStyle(R.style.bottom_menu_text_color_dark);
            // 下單
            ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_trade)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_trade)).apply();
            // The trade icon above uses the same drawable in both modes; only this label's style
            // differs between them.
            ViewStyler.styleText((TextView) bottomMenu.findViewById(R.id.textView_trade)).applyStyle(R.style.bottom_menu_text_color_dark);
            // 證券行情
            ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_quotes)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_icon_quotes_dark)).apply();
            ViewStyler.styleText((TextView) bottomMenu.findViewById(R.id.textView_quotes)).applyStyle(R.style.bottom_menu_text_color_dark);

            // 會員
            if (hasAccount) {
                // The accounts icon is used only when hasAccount is true. Otherwise the add icon
                // is shown, and it is the same drawable in both modes.
                ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_account)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_icon_accounts_dark)).apply();
            } else {
                ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_account)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_icon_add)).apply();
            }
            ViewStyler.styleText((TextView) bottomMenu.findViewById(R.id.textView_account)).applyStyle(R.style.bottom_menu_text_color_dark);

            // The fab is optional. findViewById returns null when the layout has no such id, and
            // styling is then skipped.
            if (bottomMenu.findViewById(R.id.fab) != null) {
                ViewStyler.styleImage((FloatingActionButton) bottomMenu.findViewById(R.id.fab)).applyStyle(R.style.fab_dark);
            }

        } else {//設置亮色主題樣式
            if (bottomMenu.getId() == R.id.newPortalMainPage) {
                ViewStyler.styleView(bottomMenu).applyStyle(R.style.background_fubon1);
            }
            // 首頁
            ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.bottom_menu)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_bg_light)).apply();
            ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_menu)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_icon_home)).apply();
            ViewStyler.styleText((TextView) bottomMenu.findViewById(R.id.textView_menu)).applyStyle(R.style.bottom_menu_text_color_light);
            // 投組
            ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_portfolio)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_icon_portfolio)).apply();
            ViewStyler.styleText((TextView) bottomMenu.findViewById(R.id.textView_portfolio)).applyStyle(R.style.bottom_menu_text_color_light);
            // 下單
            ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_trade)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_trade)).apply();
            ViewStyler.styleText((TextView) bottomMenu.findViewById(R.id.textView_trade)).applyStyle(R.style.bottom_menu_text_color_light);
            // 證券行情
            ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_quotes)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_icon_quotes)).apply();
            ViewStyler.styleText((TextView) bottomMenu.findViewById(R.id.textView_quotes)).applyStyle(R.style.bottom_menu_text_color_light);

            // 會員
            if (hasAccount) {
                ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_account)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_icon_accounts)).apply();
            } else {
                ViewStyler.viewBuilder(bottomMenu.findViewById(R.id.imageView_account)).background(ContextCompat.getDrawable(mContext, R.drawable.new_portal_bottom_menu_icon_add)).apply();
            }
            ViewStyler.styleText((TextView) bottomMenu.findViewById(R.id.textView_account)).applyStyle(R.style.bottom_menu_text_color_light);

            if (bottomMenu.findViewById(R.id.fab) != null) {
                ViewStyler.styleImage((FloatingActionButton) bottomMenu.findViewById(R.id.fab)).applyStyle(R.style.fab_light);
            }
        }
    }

    /**
     * Applies a flat background and the title colour and size first, then styles by position.
     * Position 0 replaces the background with a top-rounded style, and any position above 1
     * replaces it with a bottom-rounded style. Position 1 keeps the flat background and gets
     * margins. The corner styles must come after the base style for them to be the ones left.
     */
    public static void applyNewsListItemTheme(Context mContext, @NonNull NewsAdapter.NewsViewHolder holder, int position) {
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.styleLayout(holder.newsItemLayout).applyStyle(R.style.background_fubon2);
            ViewStyler.textBuilder((TextView) holder.titleView.findViewById(R.id.tv_news_title))
                    .textColor(mContext.getResources().getColor(R.color.fubonLightGray))
                    .textSizeRes(R.dimen.news_item_text_size)
                    .apply();
            if (position == 0) {
                ViewStyler.styleLayout(holder.newsItemLayout).applyStyle(R.style.news_item_top_corner_dark);
            } else if (position == 1) {
                // Replaces the item view's params with new full-width, wrap-height ones whose
                // margins are (0, 2, 0, 2). Unlike applyNewsItemTheme, nothing from the previous
                // params carries over.
                ConstraintLayout.LayoutParams marginParams =
                        new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

                marginParams.setMargins(0, 2, 0, 2);
                holder.itemView.setLayoutParams(marginParams);

            } else {
                ViewStyler.styleLayout(holder.newsItemLayout).applyStyle(R.style.news_item_bottom_corner_dark);
            }
        } else {
            ViewStyler.styleLayout(holder.newsItemLayout).applyStyle(R.style.background_fubon_white);
            ViewStyler.textBuilder((TextView) holder.titleView.findViewById(R.id.tv_news_title))
                    .textColor(mContext.getResources().getColor(R.color.fubonBlack))
                    .textSizeRes(R.dimen.news_item_text_size)
                    .apply();
            if (position == 0) {
                ViewStyler.styleLayout(holder.newsItemLayout).applyStyle(R.style.news_item_top_corner_light);
            } else if (position == 1) {
                ConstraintLayout.LayoutParams marginParams =
                        new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                marginParams.setMargins(0, 2, 0, 2);
                holder.itemView.setLayoutParams(marginParams);
            } else {
                ViewStyler.styleLayout(holder.newsItemLayout).applyStyle(R.style.news_item_bottom_corner_light);
            }
        }
    }

    /**
     * isAdded chooses between a filled look and an empty one. When true, the view gets the item
     * background plus a placeholder drawable in the selected-state view. When false, both views
     * turn transparent, and in light mode the item_fbs_func_view_frame background is also removed.
     * The label is white in both modes.
     */
    public static void applySelectableItemTheme(Context mContext, View convertView, TrendItemViewHolder holder, boolean isAdded) {
        if (ThemeModeConstants.themeMode == 1) {
            if (isAdded) {
                ViewStyler.viewBuilder(convertView.findViewById(R.id.view_bg)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_item_bg_dark)).apply();
                ViewStyler.viewBuilder(convertView.findViewById(R.id.view_selected_bg)).background(ContextCompat.getDrawable(mContext, R.drawable.function_empty_dark)).apply();
            } else {
                convertView.findViewById(R.id.view_bg).setBackgroundColor(Color.TRANSPARENT);
                convertView.findViewById(R.id.view_selected_bg).setBackgroundColor(Color.TRANSPARENT);
            }
            ViewStyler.textBuilder((TextView)convertView.findViewById(R.id.tv_func_name))
                    .textColor(ContextCompat.getColor(mContext, R.color.white))
                    .apply();
            // highlightColor still follows the mode even though the label colour does not.
            holder.highlightColor = ContextCompat.getColor(mContext, R.color.fubonLightBlue);
        } else if (ThemeModeConstants.themeMode == 0) {
            if (isAdded) {
                ViewStyler.viewBuilder(convertView.findViewById(R.id.view_bg)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_item_bg_light)).apply();
                ViewStyler.viewBuilder(convertView.findViewById(R.id.view_selected_bg)).background(ContextCompat.getDrawable(mContext, R.drawable.function_empty_light)).apply();
            } else {
                convertView.findViewById(R.id.view_bg).setBackgroundColor(Color.TRANSPARENT);
                convertView.findViewById(R.id.view_selected_bg).setBackgroundColor(Color.TRANSPARENT);
                convertView.findViewById(R.id.item_fbs_func_view_frame).setBackground(null);
            }
            ViewStyler.textBuilder((TextView)convertView.findViewById(R.id.tv_func_name))
                    .textColor(ContextCompat.getColor(mContext, R.color.white))
                    .apply();
            holder.highlightColor = ContextCompat.getColor(mContext, R.color.fubonBlue);
        }
    }

    /**
     * Sets the chart and empty-slot backgrounds for the mode, then restyles the stock name inside
     * the chart container, if it has any child view.
     */
    public static void applyTrendChartTheme(Context mContext, View convertView, TrendChartItem item) {
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.viewBuilder(convertView.findViewById(R.id.trend_diagram)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_item_bg_dark)).apply();
            ViewStyler.viewBuilder(convertView.findViewById(R.id.empty_view)).background(ContextCompat.getDrawable(mContext, R.drawable.add_trend_chart_dark)).apply();
            //設定股票代號
            if (item.chartContainer.getChildCount() > 0) {
                // Only child 0 is treated as the stock view. The count and null checks let an
                // empty container pass through with no styling.
                View stockView = item.chartContainer.getChildAt(0);
                if (stockView != null) {
                    ViewStyler.styleText((TextView) stockView.findViewById(R.id.tv_stock_name)).applyStyle(R.style.trend_chart_stock_name_dark);
                }
            }
        } else if (ThemeModeConstants.themeMode == 0) {
            ViewStyler.viewBuilder(convertView.findViewById(R.id.trend_diagram)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_item_bg_light)).apply();
            ViewStyler.viewBuilder(convertView.findViewById(R.id.empty_view)).background(ContextCompat.getDrawable(mContext, R.drawable.add_trend_chart_light)).apply();
            if (item.chartContainer.getChildCount() > 0) {
                View stockView = item.chartContainer.getChildAt(0);
                if (stockView != null) {
                    ViewStyler.styleText((TextView) stockView.findViewById(R.id.tv_stock_name)).applyStyle(R.style.trend_chart_stock_name_light);
                }
            }
        }
    }

    /**
     * Styles a settings screen: the root view, the trend chart and trade section titles, and the
     * two list backgrounds. Both lists share one drawable per mode.
     */
    public static void applyTrendSettingTheme(Context mContext, View rootView) {
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.styleView(rootView).applyStyle(R.style.trend_setting_dark);
            ViewStyler.styleText((TextView)rootView.findViewById(R.id.tv_trend_chart_title)).applyStyle(R.style.trend_setting_title_dark);
            ViewStyler.styleText((TextView)rootView.findViewById(R.id.tv_trade_fn_title)).applyStyle(R.style.trend_setting_title_dark);
            ViewStyler.viewBuilder(rootView.findViewById(R.id.rv_trend)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_setting_background_dark)).apply();
            ViewStyler.viewBuilder(rootView.findViewById(R.id.rv_trade_bg)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_setting_background_dark)).apply();
        } else if (ThemeModeConstants.themeMode == 0) {
            ViewStyler.styleView(rootView).applyStyle(R.style.trend_setting_light);
            ViewStyler.styleText((TextView)rootView.findViewById(R.id.tv_trend_chart_title)).applyStyle(R.style.trend_setting_title_light);
            ViewStyler.styleText((TextView)rootView.findViewById(R.id.tv_trade_fn_title)).applyStyle(R.style.trend_setting_title_light);
            ViewStyler.viewBuilder(rootView.findViewById(R.id.rv_trend)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_setting_background_light)).apply();
            ViewStyler.viewBuilder(rootView.findViewById(R.id.rv_trade_bg)).background(ContextCompat.getDrawable(mContext, R.drawable.fubon_setting_background_light)).apply();
        }
    }

    /**
     * Only the ImageView with id background is restyled. Any themeMode other than 0 or 1 leaves it
     * unchanged.
     */
    public static void applyTrendBlockTheme(View rootView) {
        if (ThemeModeConstants.themeMode == 1) {
            ViewStyler.styleImage((ImageView)rootView.findViewById(R.id.background)).applyStyle(R.style.trend_block_dark);
        } else if (ThemeModeConstants.themeMode == 0) {
            ViewStyler.styleImage((ImageView)rootView.findViewById(R.id.background)).applyStyle(R.style.trend_block_light);
        }
    }
}
