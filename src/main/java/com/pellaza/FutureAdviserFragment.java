/*
 * Shows a one-column list of futures adviser areas read from two comma-separated config values,
 * under a custom action bar with a back button and a fixed title. Codes and names are parallel
 * arrays. The adapter shows areaNames while clicks look up areaCodes at the same position, so both
 * config lists must keep the same order. Clicking "condition_order" forwards the conditional-order
 * event to mainHost; "sign_online" asks for confirmation before opening a configured sign-in
 * address; any other code does nothing.
 */
package com.pellaza;

import java.util.Properties;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.drateto.function.BaseFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import util.Logger;
import util.NetworkUtils;

public class FutureAdviserFragment extends BaseFragment {
    /**
     * Message text and app config, loaded in onCreate; onCreateView reads both, so it relies on
     * onCreate having run first.
     */
    private Properties strings, settings;

    private String[] areaCodes;
    private String[] areaNames;

    private View rootView = null;
    private View actionBarView = null;

    private GridView gridView;
    private MenuAdapter menuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        strings = ConfigLoader.getMessages(activity);
        settings = ConfigLoader.getConfig(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mainHost.setProgressVisible(true);

        // Each value is split on commas, so "a,b,c" gives three entries; names and codes must line
        // up index by index.
        areaCodes = this.settings.getProperty("Future_Adviser_Area_Code").split(",");
        areaNames = this.settings.getProperty("Future_Adviser_Area_Name").split(",");

        rootView = inflater.inflate(R.layout.fragment_menu_common, container, false);

        actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton dratetoActionBarButton = actionBarView.findViewById(R.id.actionbar_left);
        dratetoActionBarButton.setText(this.strings.getProperty("BACK", ""));
        dratetoActionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the previous screen by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        final DratetoTextView titleTextView = actionBarView.findViewById(R.id.actionbar_title);
        titleTextView.setGravity(17);
        titleTextView.setTextSize(DisplayUtil.dpToPx(activity, 20));
        titleTextView.setText("期顧專區");

        // show the custom view only
        getCustomActionBar().setDisplayOptions(16);
        getCustomActionBar().setCustomView(actionBarView);

        this.gridView = (GridView) rootView.findViewById(R.id.content);
        this.gridView.setContentDescription("GridView");

        this.menuAdapter = new MenuAdapter();
        this.gridView.setAdapter(this.menuAdapter);


        this.gridView.setCacheColorHint(0);
        this.gridView.setNumColumns(1);

        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position indexes areaCodes, so a names list longer than the codes
                // list would have rows with no matching code.
                if (areaCodes[position].equals("condition_order")) {
                    Bundle b = new Bundle();
                    b.putString("FunctionType", "EventManager");
                    b.putString("FunctionEvent", "FBS_FUNTINVEST");
                    b.putString("HeaderName", "期顧條件單");
                    mainHost.onSaveArgs(b);

                } else if (areaCodes[position].equals("sign_online")) {

                    // The sign-in address comes from the "FBSOnlineSignURL" setting, with a
                    // built-in default when that key is missing.
                    final String url = ACCInfo.getSetting("FBSOnlineSignURL", "https://futures.example/futures_sign/auth/login");
                    Logger.log("FBSOnlineSignURL = " + url);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage("是否開啟外部連結?");
                    // The dialog cannot be dismissed by tapping outside, so the user must choose
                    // cancel or confirm.
                    dialog.setCancelable(false);
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetworkUtils.openUrl(activity, url);

                        }
                    });
                    dialog.show();
                }

            }
        });

        return rootView;
    }

    /**
     * Feeds areaNames to the grid. The count stays 0 while areaNames is null, before onCreateView
     * has read the config.
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return areaNames == null ? 0 : areaNames.length;
        }

        @Override
        public Object getItem(int position) {
            return areaNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View reuse, ViewGroup parent) {

            // A new row is inflated only when there is no recycled view to reuse.
            if (reuse == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                reuse = inflater.inflate(R.layout.item_menu_common, parent, false);
            }

            final DratetoTextView tv = reuse.findViewById(R.id.item);
            // Height, text size and colours are set on every call, so a reused row always gets the
            // same style as a new one.
            tv.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
            tv.setGravity(android.view.Gravity.CENTER);
            tv.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.LTGRAY);
            tv.setText(areaNames[position]);
            tv.invalidate();

            return reuse;
        }
    }
}
