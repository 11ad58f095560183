/*
 * Builds a list of cooperation-area entries from two comma-separated config values, COOP_CODE and
 * COOP_NAME, matched by index, and opens the entry the user picks. onCreateView loads the config
 * and labels and sets up a back button and title in the action bar. It then splits both values
 * into arrays and hands them to AreaAdapter. The adapter draws each row with an icon read from
 * app-private storage and kept in an LruCache keyed by row position. A click reads the code at
 * that position and takes one of three paths: an in-app detail page for "$URL" codes, an external
 * view intent for "$OURL" codes, or a sub-menu event for any other code.
 */
package com.drateto.function;

import java.util.Properties;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CooperationAreaFragment extends BaseFragment {

    private ListView areaListView;
    private AreaAdapter areaAdapter;
    private String coopCodes[], coopNames[];
    /**
     * Keyed by list row position, so a cached icon belongs to whatever code sits at that index in
     * the codes array.
     */
    private LruCache<Integer, Drawable> iconCache;
    private Properties config, labels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The limit is the maximum heap in kilobytes; a 256 MB heap gives 262144. No sizeOf
        // override is given, so LruCache counts each drawable as one unit and the limit acts as an
        // entry count.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        iconCache = new LruCache<Integer, Drawable>(maxMemory);

        config = ConfigLoader.loadConfig(context);
        labels = ConfigLoader.loadLabels(context);

        View actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        DratetoActionBarButton btnBack = actionBarView.findViewById(IdRes2.actionbar_left);
        btnBack.setText(labels.getProperty("BACK", ""));
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        DratetoTextView centerTitle = actionBarView.findViewById(IdRes2.actionbar_title);
        centerTitle.setTextSize(DisplayUtil.scaleSize(context, 20));
        centerTitle.setGravity(Gravity.CENTER);
        centerTitle.setText(labels.getProperty("COOPERATION_AREA_MENU_TITLE"));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);

        mainHost.setNavigationEnabled(false);

        // An absent or empty COOP_CODE leaves coopCodes null, and the adapter then reports zero
        // rows, so the click handler never indexes the array. For example, "A01,B02,$URL_NEWS"
        // gives three codes and three rows.
        if (config.containsKey("COOP_CODE")) {
            String coopCode = config.getProperty("COOP_CODE");
            if (coopCode.length() > 0) {
                coopCodes = coopCode.split(",");
            }
        }

        // Names are split the same way and matched to codes by index. Their count does not decide
        // the row count.
        if (config.containsKey("COOP_NAME")) {
            String coopName = config.getProperty("COOP_NAME");
            if (coopName.length() > 0) {
                coopNames = coopName.split(",");
            }
        }

        areaListView = new ListView(context);
        areaListView.setCacheColorHint(0x00000000);
        areaAdapter = new AreaAdapter();
        areaAdapter.setCodes(coopCodes);
        areaAdapter.setNames(coopNames);
        areaListView.setAdapter(areaAdapter);
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The prefixes are tested in this order, and "$OURL_X" does not start with "$URL",
                // so it reaches the second branch. For "$URL_NEWS" the prefix is removed to give
                // "NEWS", and the URL is looked up under "COOP_NEWS". When that key is missing,
                // the click does nothing.
                if (coopCodes[position].startsWith("$URL")) {
                    String key = coopCodes[position].replace("$URL_", "");
                    if (ConfigLoader.loadConfig(context).getProperty("COOP_" + key) != null) {
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "CooperationAreaDetail");

                        // This local Bundle named config shadows the Properties field of the same
                        // name inside this block.
                        Bundle config = new Bundle();
                        config.putString("Title", (String) areaAdapter.getItem(position));
                        config.putString("Url", ConfigLoader.loadConfig(context).getProperty("COOP_" + key));
                        data.putBundle("Config", config);

                        mainHost.openFunction(data);
                    }
                } else if (coopCodes[position].startsWith("$OURL")) {
                    // An "$OURL" code hands its URL to whatever activity handles ACTION_VIEW for
                    // it. A missing COOP_ key again makes the click do nothing.
                    String key = coopCodes[position].replace("$OURL_", "");
                    String url = null;
                    if ((url = ConfigLoader.loadConfig(context).getProperty("COOP_" + key)) != null) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                } else {
                    // Any other code is passed unchanged under "Code", together with the row
                    // title, to the sub-menu event.
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "CooperationAreaSubMenu");

                    Bundle config = new Bundle();
                    config.putString("Title", (String) areaAdapter.getItem(position));
                    config.putString("Code", coopCodes[position]);
                    data.putBundle("Config", config);

                    mainHost.openFunction(data);
                }
            }
        });

        return areaListView;
    }

    /**
     * Adapter over the parallel code and name arrays given through the setters. It uses the
     * fragment's context and iconCache.
     */
    private class AreaAdapter extends BaseAdapter {

        private String codes[], names[];

        public void setCodes(String[] codes) {
            this.codes = codes;
        }

        public void setNames(String[] names) {
            this.names = names;
        }

        /**
         * The row count comes from codes alone, and a null array gives zero rows.
         */
        @Override
        public int getCount() {
            if (codes == null) {
                return 0;
            }
            return codes.length;
        }

        /**
         * Returns a row's title, or "" when names is null or shorter than codes. With three codes
         * and two names, row 2 shows an empty title.
         */
        @Override
        public Object getItem(int position) {
            if (names == null) {
                return "";
            }
            try {
                return names[position];
            } catch (Exception ex) {
                return "";
            }
        }

        /**
         * Every row reports id 0, so the click handler works from the position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Child lookups and sizing happen only when a row is first inflated. Recycled rows reuse
         * the holder stored in their tag, so sizing changes belong in the first branch.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AreaViewHolder holder;
            if (convertView == null) {
                holder = new AreaViewHolder();

                convertView = LayoutInflater.from(context).inflate(LayoutRes.list_cooperation_area, parent, false);
                holder.iconView = (ImageView) convertView.findViewById(IdRes2.image);
                holder.titleView = (TextView) convertView.findViewById(IdRes2.text);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(context, 16));
                holder.arrowView = (ImageView) convertView.findViewById(IdRes2.next);

                // Row height, the 40-unit icon and the 15-unit arrow are scaled through
                // DisplayUtil and written into the inflated layout params. The casts require
                // AbsListView and LinearLayout params.
                AbsListView.LayoutParams cellParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                cellParams.height = (int) DisplayUtil.scaleSize(context, 48);

                LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) holder.iconView.getLayoutParams();
                iconParams.width = (int) DisplayUtil.scaleSize(context, 40);
                iconParams.height = (int) DisplayUtil.scaleSize(context, 40);

                LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) holder.arrowView.getLayoutParams();
                arrowParams.width = (int) DisplayUtil.scaleSize(context, 15);
                arrowParams.height = (int) DisplayUtil.scaleSize(context, 15);

                convertView.setTag(holder);
            } else {
                holder = (AreaViewHolder) convertView.getTag();
            }

            // On a cache miss the icon is read from the private file "COOP_ICON_" + code + ".png",
            // after removing any "$URL_" or "$OURL_" prefix. "$OURL_BANK" reads
            // COOP_ICON_BANK.png, and "A01" reads COOP_ICON_A01.png. Only decoded drawables are
            // cached, so a missing file is tried again each time the row is drawn.
            Drawable icon = iconCache.get(position);
            if (iconCache.get(position) == null) {
                try {
                    String code = codes[position];
                    if (code.startsWith("$URL")) {
                        code = codes[position].replace("$URL_", "");
                    } else if (codes[position].startsWith("$OURL")) {
                        code = codes[position].replace("$OURL_", "");
                    }
                    FileInputStream fis = context.openFileInput("COOP_ICON_" + code
                            + ".png");
                    try {
                        icon = Drawable.createFromStream(fis, "COOP_ICON_" + code
                                + ".png");
                    } finally {
                        // The finally block closes the stream even when decoding throws. An
                        // IOException from close is caught below.
                        fis.close();
                    }
                    if (icon != null) {
                        iconCache.put(position, icon);
                    }
                } catch (FileNotFoundException fnfe) {
                    // no icon stored for this entry
                } catch (IOException ioe) {
                    // closing the icon file failed
                }
            }

            // A null icon clears any image left on a recycled row.
            holder.iconView.setImageDrawable(icon);
            holder.titleView.setText((String) getItem(position));
            // The title also serves as the row's accessibility description.
            convertView.setContentDescription((String) getItem(position));

            return convertView;
        }
    }

    /**
     * Keeps a row's child views so getView need not look them up again on reuse.
     */
    private class AreaViewHolder {
        ImageView iconView;
        TextView titleView;
        ImageView arrowView;
    }
}
