/*
 * Shows one list of ranked fund rows in a RecyclerView under a four-column header, and turns a row
 * tap into a host event that carries that row's code. The owner must call setData and setCallback
 * before the view is created, because onCreateView hands the list to the adapter and then calls
 * the callback. Each row is a String array read by index: 1 is the code sent on tap, 2 the name, 3
 * a value, 4 a change rate and 5 a dash-separated date. FundationAdapter binds these fields into
 * ItemViewHolder views, shading alternate rows and colouring the change rate by its sign.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutRes;
import com.drateto.variable.utility.DisplayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FundationListFragment extends BaseFragment {
    private View rootView;
    private RecyclerView recyclerView;

    /**
     * defaultTextSize is in dp; textSize holds pixels, computed in onCreate from defaultTextSize
     * minus 3, so the header titles get 12 dp converted to pixels.
     */
    int defaultTextSize = 15;
    int textSize;
    /**
     * COMPLEX_UNIT_PX is used because textSize is already in pixels; passing it as sp would scale
     * it a second time.
     */
    private void applyTextSize(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    /**
     * The same list reference goes to the adapter and is read by the click handler, so both index
     * identical rows.
     */
    private ArrayList<String[]> data;
    public void setCallback(DataReadyCallback callback) {
        this.callback = callback;
    }
    /**
     * Fired once at the end of each onCreateView, after the list and its adapter exist, so the
     * owner can refresh its own views.
     */
    interface DataReadyCallback {
        void onDataReady();
    }
    private DataReadyCallback callback;

    public void setData(ArrayList<String[]> data) {
        this.data = data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed here, before onCreateView, because applyTextSize reads it when the header
        // titles are set up.
        textSize = DisplayUtil.dpToPx(context, defaultTextSize - 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_fondation_list, container, false);

        (rootView.findViewById(IdRes.title_layout)).setPadding(0, DisplayUtil.dpToPx(context, 3), 0 , DisplayUtil.dpToPx(context, 5));

        TextView title1 = rootView.findViewById(IdRes.title1);
        title1.setText("基金名稱");
        applyTextSize(title1);

        TextView title2 = rootView.findViewById(IdRes.title2);
        title2.setText("淨值");
        applyTextSize(title2);

        TextView title3 = rootView.findViewById(IdRes.title3);
        title3.setText("漲跌幅");
        applyTextSize(title3);

        TextView title4 = rootView.findViewById(IdRes.title4);
        title4.setText("日期");
        applyTextSize(title4);

        recyclerView = rootView.findViewById(IdRes.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // The adapter shares the data list rather than copying it, so positions reported on tap
        // match the rows shown.
        FundationAdapter adapter = new FundationAdapter(data);
        recyclerView.setAdapter(adapter);

        // A tap builds a nested Bundle: the outer one names the function type and event, and the
        // inner "Config" bundle carries the code from index 1 of the tapped row; it is dispatched
        // through host with the parent fragment.
        FondationTouchHelper.OnItemClickListener onItemClickListener = new FondationTouchHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Bundle extra = new Bundle();
                extra.putString("FunctionType", "EventManager");
                extra.putString("FunctionEvent", "FundationItemDetailFrame");
                Bundle eventBundle = new Bundle();
                String stk = data.get(position)[1];
                eventBundle.putString("Stk", stk);
                extra.putBundle("Config", eventBundle);
                host.doFunctionEvent(extra, 0, getParentFragment());

            }
        };

        // Tap detection is delegated to FondationTouchHelper attached to the RecyclerView; the
        // position it reports is used directly as an index into data.
        FondationTouchHelper itemTouchHelper = new FondationTouchHelper(context, recyclerView);
        itemTouchHelper.setItemClickListener(onItemClickListener);

        // In FundationRankFragment this callback rewrites the action-bar title.
        callback.onDataReady();

        return rootView;
    }

    public class FundationAdapter extends RecyclerView.Adapter {
        ArrayList<String[]> items;
        private int headerViewType = 0;
        private int itemViewType = 1;

        public FundationAdapter(ArrayList<String[]> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Even positions get one background and odd positions the other, so rows 0, 2, 4 share
            // a shade and rows 1, 3, 5 share the other.
            if (position % 2 == 0) {
                viewHolder.getContainer().setBackgroundColor(Color.parseColor("#151a1d"));
            }
            else {
                viewHolder.getContainer().setBackgroundColor(Color.parseColor("#0f1315"));
            }

            if (this.items != null) {
                viewHolder.getName().setText(items.get(position)[2]);
                // The value is cut to four decimals toward zero: "12.345678" shows "12.3456" and
                // "-1.23456" shows "-1.2345"; a non-numeric string throws NumberFormatException.
                viewHolder.getValue().setText(new BigDecimal(items.get(position)[3]).setScale( 4 , BigDecimal.ROUND_DOWN).toString());

                // The sign picks the colour: positive is red, negative green, and zero yellow, so
                // "0.00" parses to 0 and shows yellow.
                Float dif = Float.valueOf(items.get(position)[4]);
                if (dif > 0) {
                    viewHolder.getChangeRate().setTextColor(Color.RED);
                }
                else if (dif < 0) {
                    viewHolder.getChangeRate().setTextColor(Color.GREEN);
                }
                else {
                    viewHolder.getChangeRate().setTextColor(Color.YELLOW);
                }
                // Two decimals toward zero plus a percent sign: "3.14159" shows "3.14%", while
                // "-0.009" shows "0.00%" yet stays green, since the colour was chosen from the
                // unrounded float.
                viewHolder.getChangeRate().setText(new BigDecimal(items.get(position)[4]).setScale( 2 , BigDecimal.ROUND_DOWN).toString() + "%");
                // The date is split on dashes and only the second and third parts are shown,
                // joined by a slash; a value with fewer than three parts throws
                // ArrayIndexOutOfBoundsException.
                String[] date = items.get(position)[5].split("-");
                viewHolder.getDate().setText(date[1] + "/" + date[2]);
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.fundation_frame_recyclerview_item, parent, false);
            // getItemViewType is not overridden, so RecyclerView passes 0 for every row, which
            // equals headerViewType; every holder is therefore built with false, and all rows
            // inflate the same layout.
            if (viewType == headerViewType) {
                return new ItemViewHolder(view, false);
            }
            else {
                return new ItemViewHolder(view, true);
            }
        }
    }

    /**
     * Caches the four cell views and their container, and applies text size, padding and alignment
     * once at creation, so binding only has to set text and colours.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set separately from the fragment's textSize: rows use 13 dp converted with dpToPxInt,
         * while the header uses 12 dp.
         */
        int textSize = DisplayUtil.dpToPxInt(context, 13);
        private TextView name;
        private TextView value;
        private TextView changeRate;
        private TextView date;
        private LinearLayout container;
        public ItemViewHolder(@NonNull View itemView, boolean isFirst) {
            super(itemView);

            this.name = itemView.findViewById(IdRes.item1);
            this.value = itemView.findViewById(IdRes.item2);
            this.changeRate = itemView.findViewById(IdRes.item3);
            this.date = itemView.findViewById(IdRes.item4);
            this.container = (LinearLayout) itemView.findViewById(IdRes.item_layout);

            name.setPadding(DisplayUtil.dpToPx(context, 5), 0, 0, 0);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);;
            changeRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);;
            date.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);;
            changeRate.setPadding(0,0, DisplayUtil.dpToPx(context, 10), 0);

            container.setPadding(0, DisplayUtil.dpToPx(context, 5), 0, DisplayUtil.dpToPx(context, 5));

            // The value and change-rate columns are right-aligned, which lines up their decimal
            // digits across rows.
            value.setGravity(Gravity.RIGHT);
            changeRate.setGravity(Gravity.RIGHT);
        }

        public LinearLayout getContainer() {
            return this.container;
        }
        public TextView getName() {
            return this.name;
        }

        public TextView getValue() {
            return this.value;
        }

        public TextView getChangeRate() {
            return this.changeRate;
        }

        public TextView getDate() {
            return this.date;
        }
    }
}
