/*
 * Shows a shortened company list under two tabs, with a tappable footer that opens the full page.
 * onCreateView reads fun_id, turns off autoLoad and runs the base setup. It then hides the icon
 * background and content layout, builds a footer from the diagram_footer layout, and sets a
 * SeeMoreAdapter that caps the row count. Tapping the footer first calls onActivityResult on the
 * fragment two levels up, then asks activityCallback to open the full page with the current stock,
 * funId and compositeKey.
 */
package app.dividend;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.variable.utility.DisplayUtil;

public class CorpSeeMoreFragment extends CompanyTabFragment {
    private String funId;
    private View.OnClickListener seeMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both getParentFragment results are dereferenced, so this needs the fragment to sit
            // two levels deep. The ancestor hears request code 1002 before the new page is opened.
            getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
            Bundle mainBundle = new Bundle();
            mainBundle.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
            mainBundle.putString("FunctionType", "EventManager");
            // Config carries the stock id, its item, funId and compositeKey with isSeeMore set to
            // true, so the opened page gets the stock this fragment was set up with.
            Bundle config = new Bundle();
            config.putString("stkID", stockId);
            config.putParcelable("stkItem", stkItem);
            config.putBoolean("isSeeMore", true);
            config.putBoolean("NewStockDetail", false);
            config.putBoolean("back", true);
            config.putString("fun_id", funId);
            config.putInt("CompositeKey", compositeKey);
            mainBundle.putBundle("Config", config);
            activityCallback.openPage(mainBundle);
        }
    };

    @Override
    protected void selectFirstTab() {
        // Exactly one tab holds the pressed background at a time; selectSecondTab swaps the two
        // resources the other way round.
        firstTabView.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        secondTabView.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
    }

    @Override
    protected void selectSecondTab() {
        secondTabView.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        firstTabView.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
    }

    @Override
    protected void setDealerTabStyle() {
        // The three label overrides share the text colour that SeeMoreAdapter also gives each
        // row's texts.
        dealerText.setTextColor(-8946047);
        dealerText.setText("自營商");
    }

    @Override
    protected void setForeignTabStyle() {
        foreignText.setTextColor(-8946047);
        foreignText.setText("外資");
    }

    @Override
    protected void setTrustTabStyle() {
        trustText.setTextColor(-8946047);
        trustText.setText("投信");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fun_id is read and autoLoad is set before super.onCreateView, so both are in place
        // before the base setup runs.
        funId = fragmentHost.getString("fun_id");
        autoLoad = false;
        super.onCreateView(inflater, container, savedInstanceState);
        ((LinearLayout) rootView.findViewById(IdRes2.tab_layout)).getLayoutParams().height = (int) DisplayUtil.scaleSize(activity, 30);
        ((RelativeLayout) rootView.findViewById(IdRes2.icon_background)).setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        // listView and adapter are reassigned after the base setup, so these fields point at this
        // list and the capped adapter.
        listView = rootView.findViewById(IdRes2.basedata_listview);
        adapter = new SeeMoreAdapter();
        // The footer's notification text is hidden. Its hint text fills the width at a scaled
        // height of 30, is centred, and reads the SEE_MORE property; the text size is given in
        // pixels from a scaled 12.
        LayoutInflater footerInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = footerInflater.inflate(LayoutRes.diagram_footer, null, false);
        view.setOnClickListener(seeMoreClickListener);
        view.findViewById(IdRes2.notification_patent_text).setVisibility(View.GONE);
        TextView hintText = view.findViewById(IdRes2.hint_message);
        hintText.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        hintText.getLayoutParams().height = (int) DisplayUtil.scaleSize(activity, 30);
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextColor(-8089709);
        hintText.setText(loadProps(activity).getProperty("SEE_MORE"));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.scaleSize(activity, 12));
        listView.addFooterView(view);
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        return rootView;
    }

    /**
     * Caps the base list's rows and sizes each row from the list's current height.
     */
    private class SeeMoreAdapter extends CompanyListAdapter {
        private SeeMoreAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // In tab mode 0, five or more entries show six rows; in any other mode, six or more
            // show five. With eight entries, mode 0 gives 6 and mode 1 gives 5. With five entries
            // in mode 1, the base count is used.
            if (tabMode == 0) {
                if (dataArray != null && dataArray.length() >= 5) {
                    return 6;
                }
                return super.getCount();
            }
            if (dataArray != null && dataArray.length() >= 6) {
                return 5;
            }
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (tabMode == 0) {
                // Row height is the list height divided by 7 in mode 0, or by 6 otherwise, using
                // integer division: a 430-pixel list gives 61 or 71.
                view.getLayoutParams().height = listView.getHeight() / 7;
            } else {
                view.getLayoutParams().height = listView.getHeight() / 6;
            }
            // The cast relies on the base getView having tagged the row with a CompanyRowHolder.
            CompanyRowHolder holder = (CompanyRowHolder) view.getTag();
            holder.firstText.setTextColor(-8946047);
            holder.secondText.setTextColor(-8946047);
            holder.thirdText.setTextColor(-8946047);
            return view;
        }
    }
}
