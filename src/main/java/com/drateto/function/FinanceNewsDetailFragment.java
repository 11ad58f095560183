/*
 * Builds a news article page, without a layout file, from the raw answer a news list passes on.
 * onCreateView parses the bytes, picks the row whose key is the passed index, and sets a custom
 * action bar with the list's name and a back button. It then stacks the title, the time and
 * source, and the content in a scrolling white page. text makes each of those line views.
 */
package com.drateto.function;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

/**
 * A news item of a news list (FinanceNewsDetail: the portal's news, FinanceNewsListFragment), from what the list hands
 * on: its raw answer (rawData), the tapped row's index (newsIndex) and the list's name (TitleName). The bar shows the
 * list's name and 返回, the page the row's title, its time and source, and its article (the record's content).
 */
public class FinanceNewsDetailFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle rows = ParserTelegram.parseBundle(args.getByteArray("rawData")).getBundle("item");
        // Rows are keyed by the index as a string ("0", "1", ...). A missing list or row falls
        // back to an empty bundle, so every field shows as empty text.
        Bundle news = rows == null ? null : rows.getBundle(String.valueOf(args.getInt("newsIndex")));
        news = news == null ? new Bundle() : news;

        View bar = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        DratetoTextView name = bar.findViewById(IdRes2.actionbar_title);
        name.setText(args.getString("TitleName", ""));
        name.setTextSize(DisplayUtil.scaledDp(activity, 20));
        name.setGravity(Gravity.CENTER);
        DratetoActionBarButton back = bar.findViewById(IdRes2.actionbar_left);
        back.setText(properties.getProperty("BACK", ""));
        // Back pops the parent manager's back stack.
        back.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        // Showing only the custom view turns the other action bar display options off, so the bar
        // shows just this layout.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(bar);

        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        int margin = DisplayUtil.dpToPx(activity, 16);
        page.setPadding(margin, margin, margin, margin);
        String t = news.getString("time", "");
        page.addView(text(news.getString("title", ""), 20, 0xFF000000));
        // A time of 12 or more characters is cut into four, two and two characters joined by "/",
        // then two and two joined by ":". Characters past the twelfth are dropped, and a shorter
        // time is shown unchanged.
        page.addView(text((t.length() < 12 ? t : t.substring(0, 4) + "/" + t.substring(4, 6) + "/" + t.substring(6, 8) + " "
                + t.substring(8, 10) + ":" + t.substring(10, 12)) + "  " + news.getString("source", ""), 14, 0xFF666666));
        page.addView(text(news.getString("content", ""), 18, 0xFF000000));
        // Child 2 is the content view, the third view added; its top padding spaces the article
        // from the time line.
        page.getChildAt(2).setPadding(0, margin, 0, 0);
        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(0xFFFFFFFF);
        scroll.addView(page);
        return scroll;
    }

    private TextView text(String words, int dp, int colour) {
        TextView view = new TextView(activity);
        view.setText(words);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        view.setTextColor(colour);
        return view;
    }
}
