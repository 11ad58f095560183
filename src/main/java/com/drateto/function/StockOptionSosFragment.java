/*
 * Shows a list of codes taken from the fragment's properties and opens a list screen for the
 * tapped one. onCreate fills three arrays once: codes, names and defaults. The adapter draws one
 * row per code, labelled with the name at the same index. A row click packs that code into a
 * WarrantParameter and passes it, with a title, to openFragment.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.resource.ColorResources;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

public class StockOptionSosFragment extends BaseFragment {

    private final boolean sosEnabled = false;
    private final String moduleName = "StockOptionSOS";

    private String[] sosCodes;
    private String[] sosNames;
    private String[] sosDefault;
    private View rootView;

    public StockOptionSosFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each array is filled only while it is null, so a later onCreate on the same instance
        // keeps the earlier values. A String value is split on commas, so "A,B" gives {"A","B"}.
        // getProperty returns null for a non-String value, and such a value must then already be a
        // String[] for the cast.
        if (sosCodes == null) {
            if (properties.getProperty("SOS_Code") != null) {
                sosCodes = properties.getProperty("SOS_Code").split(",");
            } else if (properties.get("SOS_Code") != null) {
                sosCodes = (String[]) properties.get("SOS_Code");
            }
        }


        // Names are indexed by the same position as codes, so the names list needs the same order
        // and at least as many entries as there are codes.
        if (sosNames == null) {
            if (properties.getProperty("SOS_Name") != null) {
                sosNames = properties.getProperty("SOS_Name").split(",");
            } else if (properties.get("SOS_Name") != null) {
                sosNames = (String[]) properties.get("SOS_Name");
            }
        }

        if (sosDefault == null) {
            if (properties.getProperty("SOS_DEFAULT") != null) {
                sosDefault = properties.getProperty("SOS_DEFAULT").split(",");
            } else if (properties.get("SOS_DEFAULT") != null) {
                sosDefault = (String[]) properties.get("SOS_DEFAULT");
            }
        }

        // Searches the codes for the default entry; the position found is not used
        if (sosDefault != null && sosCodes != null) {
            if (!sosDefault[0].equals("")) {
                for (int i = 0; i < sosCodes.length; i++) {
                    if (sosCodes[i].equals(sosDefault[0])) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_stock_option_sos, container, false);
        ListView listView = rootView.findViewById(IdRes2.listiew);
        listView.setAdapter(new StockOptionAdapter());
        // A cache colour hint of 0 and a divider height of 0 let each row's own alternating
        // background show with no gap between rows.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes sosCodes directly, matching the adapter's one row per code. A
                // STOCK_TITLE_BUSS value "X" and a code "C1" give the title "XC1".
                String listTitle = config.getProperty("STOCK_TITLE_BUSS") + sosCodes[position];
                WarrantParameter param = new WarrantParameter();
                param.setCode(sosCodes[position]);
                param.setType(1);
                Bundle bundle = new Bundle();
                // The parameter and title travel under the "StockOptionParam" and
                // "StockOptionListTitle" keys, which the opened "StockOptionListV2" screen has to
                // read.
                bundle.putSerializable("StockOptionParam", param);
                bundle.putString("StockOptionListTitle", listTitle);
                openFragment("StockOptionListV2", bundle);
            }
        });
        return rootView;
    }


    /**
     * Adapts the arrays to the list. The row count comes from sosCodes, and is zero while it is
     * null, but each row's text comes from sosNames.
     */
    private class StockOptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sosCodes != null ? sosCodes.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the name at the position, not the code.
            return sosNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = new ViewHolder();

            // Row views are inflated only when the list has none to recycle. The row height and
            // the arrow size, 48 and 16 units, are converted with DisplayUtil.toPixels. The holder
            // is stored as the view's tag, so a recycled view gives back its title and arrow
            // views.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_menu_common_v3, parent, false);
                convertView.getLayoutParams().height = DisplayUtil.toPixels(activity, 48);
                viewHolder.titleView = (TextView) convertView.findViewById(IdRes2.item);
                viewHolder.arrowView = (ImageView) convertView.findViewById(IdRes2.arrow);
                viewHolder.arrowView.getLayoutParams().height = DisplayUtil.toPixels(activity, 16);
                viewHolder.arrowView.getLayoutParams().width = DisplayUtil.toPixels(activity, 16);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The old text is cleared first because a recycled view still holds another row's
            // name. The name is then set with the screen width less 16 converted units as the
            // width limit, the list font size and the skin's item text colour.
            viewHolder.titleView.setText("");
            DisplayUtil.setTextFitWidth(viewHolder.titleView, sosNames[position],
                    (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.toPixels(activity, 16)),
                    DisplayUtil.toPixels(activity, getResources().getInteger(IntegerIds.list_font_size)),
                    SkinUtility.getSkinColor(ColorResources.ColorKeys.ITEM_TEXT));

            // Rows alternate by parity, so positions 0, 2 and 4 take the even colour and 1 and 3
            // the odd one. The colour is set on every call because a recycled view may carry the
            // other colour.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ColorResources.ColorKeys.ITEM_BACKGROUND_EVEN));
            } else {
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ColorResources.ColorKeys.ITEM_BACKGROUND_ODD));
            }

            return convertView;
        }
    }

    /**
     * Keeps one row's title and arrow views, stored as the row's tag for reuse.
     */
    private class ViewHolder {

        TextView titleView;
        ImageView arrowView;
    }
}
