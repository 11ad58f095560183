/*
 * Shows a single-column menu for one code taken from the fragment arguments. That code selects two
 * comma-separated config properties, one of names and one of URLs. MenuAdapter displays the names,
 * and the item-click handler pairs each tapped name with the URL at the same position. Tapping an
 * entry sends a CooperationAreaDetail event carrying that title and URL to the host. The custom
 * action bar's back button pops the back stack.
 */
package com.pellaza;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.drateto.function.BaseFragment;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class CooperationMenuFragment extends BaseFragment {
    private final String menuTag = "InternationalFrame";
    private final boolean enabled = false;

    private View contentView = null;
    private View actionBarView = null;
    private GridView gridView;
    private MenuAdapter menuAdapter;

    private String[] menuUrls;
    private String[] menuNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Labels and config are loaded here because onCreateView reads them for the back label and
        // the two menu lists.
        labels = ConfigLoader.loadMessages(activity);
        config = ConfigLoader.loadConfig(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainHost.setSubPageMode(true);

        String code = arguments.getString("Code");
        // Names and URLs are matched by index, so both properties must list the same number of
        // entries in the same order. For code X the keys are COOP_SUBMENU_URL_STOCK_DOG_X and
        // COOP_SUBMENU_NAME_STOCK_DOG_X.
        menuUrls = config.getProperty("COOP_SUBMENU_URL_STOCK_DOG_" + code).split(",");
        menuNames = config.getProperty("COOP_SUBMENU_NAME_STOCK_DOG_" + code).split(",");

        contentView = inflater.inflate(R.layout.fragment_menu_common, container, false);

        actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton leftButton = actionBarView.findViewById(R.id.actionbar_left);
        leftButton.setText(labels.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView titleText = actionBarView.findViewById(R.id.actionbar_title);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(DisplayUtil.dpToPx(activity, 20));
        titleText.setText(arguments.getString("Title"));

        // Only the custom view is shown in the action bar, so the inflated bar replaces the
        // default title and home items.
        getActionBarCompat().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBarCompat().setCustomView(actionBarView);

        gridView = (GridView) contentView.findViewById(R.id.content);
        gridView.setContentDescription("GridView");
        menuAdapter = new MenuAdapter();
        gridView.setAdapter(menuAdapter);
        gridView.setCacheColorHint(0);
        gridView.setNumColumns(1);
        // The click position indexes both arrays, so the URL sent is always the one at the same
        // place as the tapped name.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle argument = new Bundle();
                argument.putString("FunctionType", "EventManager");
                argument.putString("FunctionEvent", "CooperationAreaDetail");
                // This local Bundle hides the config Properties field inside the handler. The host
                // receives Title and Url nested under the Config key, beside FunctionType and
                // FunctionEvent.
                Bundle config = new Bundle();
                config.putString("Title", menuNames[position]);
                config.putString("Url", menuUrls[position]);
                argument.putBundle("Config", config);
                mainHost.doFunctionEvent(argument);
            }
        });

        return contentView;
    }

    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null names array yields an empty list instead of an error.
            return menuNames == null ? 0 : menuNames.length;
        }

        @Override
        public Object getItem(int position) {
            return menuNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Every style and the text are set again on each call, so a
            // reused row never keeps the label or look of its earlier position.
            View view = convertView;
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
            }
            DratetoTextView textView = view.findViewById(R.id.item);
            textView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
            textView.setTextColor(0xFF000000);
            textView.setBackgroundColor(0xFFCCCCCC);
            textView.setText(menuNames[position]);
            textView.invalidate();
            return view;
        }
    }
}
