/*
 * Shows a single-column list of menu entries whose codes and display names come from two
 * comma-separated config properties, and routes each tap by the code at the tapped position.
 * onCreate loads the message and config property sets, and onCreateView reads from both, so
 * onCreate must run first. The code and name arrays are parallel: the adapter draws
 * names[position] while the click handler reads codes[position]. Futures and options entries send
 * an EventManager event to the host. The overseas futures entry either opens its menu or shows a
 * disabled message, and any other code does nothing.
 */
package com.pellaza;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;

import com.drateto.function.BaseFragment;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import intent.ActionManager;

import app.plugin.ServiceLocator;

public class InternationalMenuFragment extends BaseFragment {

    private GridView gridView;
    private String[] codes, names;
    private MenuAdapter adapter;

    /**
     * Sets the two final frame fields; enabled is false for every instance.
     */
    public InternationalMenuFragment(){

        this.frameName = "InternationalFrame";
        this.enabled = false;
    }

    private final String frameName;
    private final boolean enabled;

    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        // strings supplies labels such as BACK, and config supplies the menu lists read in
        // onCreateView.
        this.strings = ConfigLoader.getMessageProperties(this.activity);
        this.config = ConfigLoader.getConfigProperties(this.activity);
    }

    private View contentView = null;
    private View actionBarView = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Keeps the host's bottom menu on while this list is shown.
        this.mainHost.setBottomMenuEnable(true);

        // Both lists are split on commas with no trimming, so a space after a comma stays part of
        // the next entry and will not equal the codes checked below; for example "FUTURE,OPTION"
        // gives codes {"FUTURE", "OPTION"}, and the names must follow the same order.
        this.codes = this.config.getProperty("MENU_FBS_Integrate_Code").split(",");
        this.names = this.config.getProperty("MENU_FBS_Integrate_Name").split(",");

        this.contentView = inflater.inflate(R.layout.fragment_menu_common, container, false);

        this.actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton leftButton = this.actionBarView.findViewById(R.id.actionbar_left);

        // Falls back to an empty label when BACK is absent from the message properties.
        leftButton.setText(this.strings.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pops this fragment off the back stack, returning to the previous screen.
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView titleView = this.actionBarView.findViewById(R.id.actionbar_title);
        titleView.setGravity(Gravity.CENTER);
        // Passes the base size 20 through DisplayUtil.getRatioSize, the same helper used below for
        // the row height and font size.
        titleView.setTextSize(DisplayUtil.getRatioSize(this.activity, 20));
        titleView.setText("期權報價");

        ActionBar actionBar = getActionBarCompat();
        // With only DISPLAY_SHOW_CUSTOM set, the title and home views are hidden, leaving just the
        // custom view set on the next line.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(this.actionBarView);

        this.gridView = this.contentView.findViewById(R.id.content);
        this.gridView.setContentDescription("GridView");

        this.adapter = new MenuAdapter();
        this.gridView.setAdapter(adapter);
        // A cache color hint of 0 is transparent, so the list background shows through while
        // scrolling.
        this.gridView.setCacheColorHint(0);
        this.gridView.setNumColumns(1);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Matching is exact and case-sensitive; a code that fits none of the three
                // branches is ignored.
                if(codes[position].equals("FUTURE")){

                    Bundle eventBundle = new Bundle();
                    eventBundle.putString("FunctionType", "EventManager");
                    eventBundle.putString("FunctionEvent", "FutureFrame");
                    mainHost.doFunctionEvent(eventBundle);
                }
                else if(codes[position].equals("OPTION")){

                    Bundle eventBundle = new Bundle();
                    eventBundle.putString("FunctionType", "EventManager");
                    eventBundle.putString("FunctionEvent", "OptionFrameList");
                    mainHost.doFunctionEvent(eventBundle);
                }
                else if(codes[position].equals("OVERSEAS_FUTURES")){

                    Bundle eventBundle = new Bundle();

                    // The overseas menu opens only when getMenuItems(3) returns the overseas menu.
                    // Otherwise the user gets a toast, and the same text is logged.
                    if(ServiceLocator.pluginApi.getMenuItems(3) != null) {

                        eventBundle.putString("FunctionType", "EventManager");
                        eventBundle.putString("FunctionEvent", "OverSeaMenu");
                        mainHost.doFunctionEvent(eventBundle);
                    }
                    else{

                        // OSF_FUNCTION_DISABLE is used as a String.format template, with the
                        // function name as its only argument; for example, a template "%s off" and
                        // the name "X" give "X off".
                        String disable = ConfigLoader.getMessageProperties(activity).getProperty("OSF_FUNCTION_DISABLE");
                        String functionName = ConfigLoader.getMessageProperties(activity).getProperty("OVERSEAS_FUTURES","");
                        String format = String.format(disable, functionName);
                        ActionManager.getInstance().logEvent("OverSeaMenu", "", format);
                        ToastUtil.showMessage(activity, format);
                    }
                }
            }
        });

        return this.contentView;
    }

    /**
     * Row adapter whose count follows names, so names decides how many rows appear; each row shows
     * names[position].
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // A null names array gives an empty list instead of throwing.
            return names == null ? 0 : names.length;
        }

        @Override
        public Object getItem(int i) {

            return names[i];
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when no recycled view is passed in; recycled rows are
            // restyled below so that every row looks the same.
            if(convertView == null) {

                convertView = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
            }

            DratetoTextView textView = convertView.findViewById(R.id.item);
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            // Changes the height on the existing params object in place, so no new LayoutParams
            // needs to be set.
            params.height = (int) DisplayUtil.getRatioSize(activity, 36);
            textView.setGravity(Gravity.CENTER);

            //動態設置每個TextView的字體大小
            textView.setTextSize(DisplayUtil.getRatioSize(activity, getResources().getInteger(R.integer.list_font_size)));
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.LTGRAY);

            textView.setText(names[position]);
            // Requests a redraw once the text and colors have changed.
            textView.invalidate();

            return convertView;
        }
    }
}
