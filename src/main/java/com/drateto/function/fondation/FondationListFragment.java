/*
 * Shows a list of fund codes as a table of name, net value, currency and quote date, with a query
 * button as the last row. On resume the fragment makes sure the "braum" connection is up, asks
 * ApiClient for the code list (refreshing stockCodes and stockCodeList), then sends those codes as
 * an AFList telegram, and Gson turns its JSON reply into a FondationListModel. Results reach the
 * UI through the handler, whose message 1 makes FondationAdapter rebuild rows in stockCodeList
 * order. The fragment and its adapter share the same rows and stockCodeList objects, so an
 * in-place edit by either is seen by both, and the requesting flag keeps list requests from
 * overlapping.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.plugin.ServiceLocator;
import app.request.ApiClient;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.fondation.dao.FondationListModel;
import com.drateto.variable.object.QuoteEvent;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import util.DebugConfig;
import storage.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FondationListFragment extends BaseFragment {
    /**
     * Comma-joined codes sent as the AFList "stks" parameter; empty or blank means there is
     * nothing to load.
     */
    private String stockCodes = "";
    /**
     * Codes in display order; each row index in rows matches the same index here, which the tap
     * handler uses to find a row's code.
     */
    private ArrayList<String> stockCodeList = new ArrayList();
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * One four-column list of display strings per fund, owned here and filled by
     * FondationAdapter.updateData.
     */
    private ArrayList<ArrayList<String>> rows = new ArrayList<>();
    private FondationAdapter adapter;
    private int titleTextSize;
    private FondationListModel fondationListModel = null;
    private boolean requesting = false;
    /**
     * Moves request results onto the thread this handler was created on: message 0 retries the
     * AFList load, and message 1 pushes fondationListModel into the adapter and closes the
     * progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadFondationItems();
            } else if (msg.what == 1) {
                // When sent from the empty-codes path the model may still be null, which leaves
                // only the query button row.
                adapter.updateData(fondationListModel);
                mainHost.dismissProgressDialog();
            }
        }
    };

    private void requestFondationList() {
        NetworkManager connectionManager = NetworkManager.getInstance();
        String braum = "braum";
        // With no live connection nothing is sent; onSessionEvent calls this again once braum
        // reports in.
        if (!connectionManager.isConnected(braum)) {
            return;
        }
        String fsn = FondationTouchHelper.getFsn(context);
        // Blocks overlapping list requests. The flag is cleared on connection failure, on an empty
        // code string, or when AFList returns data or fails.
        if (requesting)
            return;
        requesting = true;
        ApiClient.request(fsn, new ConnectionListener() {
            @Override
            public void onFailure() {
                requesting = false;
                ToastUtil.show(context, "無法連接伺服器");
            }

            @Override
            public void onResponse(TelegramResponse tgResponse) {
                JsonObject jsonObject = JsonParser.parseString(tgResponse.content).getAsJsonObject();
                String code = jsonObject.get("code") == null ? null : jsonObject.get("code").getAsString();
                String message = jsonObject.get("message") == null ? null : jsonObject.get("message").getAsString();
                String responseFsn = jsonObject.get("fsn") == null ? null : jsonObject.get("fsn").getAsString();

                PreferenceStore preferenceStore = new PreferenceStore(context);
                preferenceStore.load();

                String userId = ServiceLocator.pluginApi.getUserId();
                // Only a non-empty fsn overwrites the stored value, so a reply without one keeps
                // the previous entry.
                if (!TextUtils.isEmpty(responseFsn)) {
                    preferenceStore.put(userId + "_FSN", responseFsn);
                }
                JsonArray list = jsonObject.get("list") == null ? null : jsonObject.get("list").getAsJsonArray();
                DebugConfig.log("getFondationList callback == {code:"+code+",message:"+message+",fsn:"+fsn+",list:"+(list == null ? "[]" : list.toString())+"}");
                // A missing or empty list leaves stockCodes and stockCodeList as loaded in
                // onCreateView, so AFList still runs on the cached codes.
                if (list != null && list.size() > 0) {
                    // Cleared and refilled in place because the adapter holds this same list
                    // object and reads it on the next updateData.
                    stockCodeList.clear();
                    // 儲存串接字串及物件
                    StringBuilder stockCodesStb = new StringBuilder();
                    for (int i = 0 ; i < list.size(); i++) {
                        stockCodeList.add(list.get(i).getAsString());
                        stockCodesStb.append(list.get(i).getAsString());
                        // The separator is added between codes only, so ["A","B","C"] becomes
                        // "A,B,C" with no trailing comma.
                        if (i != list.size() - 1) {
                            stockCodesStb.append(",");
                        }
                    }
                    preferenceStore.put(userId + "_FondationList", stockCodesStb.toString());
                    stockCodes = stockCodesStb.toString();
                }

                // Runs whether or not a list came back; the cached codes are used when it did not.
                loadFondationItems();
            }
        });
    }

    private void loadFondationItems() {
        // A blank string such as "  " counts as empty too; the adapter is then refreshed without
        // any AFList call.
        if (stockCodes.equals("") || stockCodes.trim().length() == 0) {
            this.requesting = false;
            handler.sendEmptyMessage(1);
            return;
        }

        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("stks", stockCodes);
        parameterMap.put("pagecnts", "0");

        mainHost.showProgressDialog();
        FondationTelegramHelper.request(
                "AFList", parameterMap, mainHost, context, isFinished, properties,  new FondationTelegramHelper.ResultCallback() {
                    @Override
                    public void onResult(QuoteEvent qe) {
                        String data = qe.data;
                        if (data == null) {
                            // A reply without data re-queues the load through message 0, which
                            // shows the progress dialog again and keeps requesting true until data
                            // or an error arrives.
                            handler.sendEmptyMessage(0);
                        }else {
                            JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
                            Gson gson = new Gson();
                            fondationListModel = gson.fromJson(jsonObject, FondationListModel.class);
                            requesting = false;
                            // Drops any queued retry so that no further AFList request starts
                            // after data has arrived.
                            handler.removeCallbacksAndMessages(null);
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, new FondationTelegramHelper.ErrorCallback() {
                    @Override
                    public void onError() {
                        requesting = false;
                        mainHost.dismissProgressDialog();
                        // The dialog is dismissed first in every case; only the toast is skipped
                        // once the fragment is finished.
                        if (isFinished) return;
                        ToastUtil.show(context, "無法連接伺服器");
                    }
                });
    }

    @Override
    protected void onSessionEvent(ServerInfo e) {
        super.onSessionEvent(e);
        // Fetches only while no model has been loaded, so a reconnect after data arrived does not
        // reload the list; onResume still requests on every return.
        if (e.status == 0 && e.name.equals("braum")) {
            if (fondationListModel == null) requestFondationList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converted to pixels once so each title can be sized with COMPLEX_UNIT_PX.
        titleTextSize = DisplayUtil.dpToPx(context, 12);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialized = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // A new view starts without data, so onSessionEvent will fetch again and the table begins
        // with only the button row.
        fondationListModel = null;
        rows.clear();

        ServiceLocator.pluginApi.getUserId();
        PreferenceStore preferenceStore = new PreferenceStore(context);
        preferenceStore.load();

        // Fills the codes from the cached list so rows can be matched and tapped before the server
        // replies.
        stockCodes = FondationTouchHelper.getFondationList(context);
        String[] codes = stockCodes.split(",");
        if (codes.length > 0) {
            stockCodeList.clear();
            for(String code : codes) {
                stockCodeList.add(code);
            }
        }
        rootView = inflater.inflate(R.layout.fragment_fondation_list, container, false);

        // Title layout padding
        View titleLayout = rootView.findViewById(R.id.title_layout);
        titleLayout.setPadding(0, DisplayUtil.dpToPx(context, 3), 0, DisplayUtil.dpToPx(context, 5));

        // TextView排版
        TextView title1 = rootView.findViewById(R.id.title1);
        title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        TextView title2 = rootView.findViewById(R.id.title2);
        title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        TextView title3 = rootView.findViewById(R.id.title3);
        title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        title3.setPadding(0, 0, DisplayUtil.dpToPx(context, 3), 0);
        TextView title4 = rootView.findViewById(R.id.title4);
        title4.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter gets the fragment's own rows and stockCodeList, not copies, so later
        // in-place edits are seen by both.
        adapter = new FondationAdapter(rows);
        adapter.setStockCodes(stockCodeList);

        // Set before setAdapter because onCreateViewHolder hands the listener to the button holder
        // only when that holder is created.
        adapter.setOnQueryClickListener(new OnQueryClickListener() {
            @Override
            public void onQueryClick() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("FunctionType", "EventManager");
                eventBundle.putString("FunctionEvent", "FondationQuery");
                Bundle configBundle = new Bundle();
                configBundle.putString("PreviousPage", "FondationListManager");
                eventBundle.putBundle("Config", configBundle);
                mainHost.doFunctionEvent(eventBundle, 0, getParentFragment());
            }
        });

        recyclerView.setAdapter(adapter);

        // 設置觸摸事件
        GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = recyclerView.getChildLayoutPosition(child);
                    // The last position is the query button row, which has no row or code behind
                    // it.
                    if (position < rows.size()) {
                        // 處理點擊事件
                        // 開啟個別基金詳情
                        Bundle eventBundle = new Bundle();
                        eventBundle.putString("FunctionType", "EventManager");
                        eventBundle.putString("FunctionEvent", "FundationItemDetailFrame");
                        Bundle configBundle = new Bundle();
                        // Works because updateData builds exactly one row per code, in
                        // stockCodeList order.
                        configBundle.putString("Stk", stockCodeList.get(position));
                        eventBundle.putBundle("Config", configBundle);
                        mainHost.doFunctionEvent(eventBundle, 0, getParentFragment());
                    }
                }
                // Returns false, so the tap is not marked as consumed.
                return super.onSingleTapUp(e);
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Every touch passes through the detector so taps on rows are recognised without a
                // click listener per row; the event is taken from the children only when the
                // detector reports it handled.
                if (gestureDetector.onTouchEvent(e)) {
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        return rootView;
    }

    /**
     * Connects braum when the list comes to the front, and asks for the list at once if braum is up, else once it
     * reports in (onSessionEvent). The screen the list returns to from (the fund search's list, after an add)
     * removes its braum connection only after this view is made, so a request sent from onCreateView went on a
     * connection about to close.
     */
    @Override
    public void onResume() {
        super.onResume();
        NetworkManager connectionManager = NetworkManager.getInstance();
        String braum = "braum";
        if (!connectionManager.isConnected(braum)) {
            connectionManager.connect(braum);
        }
        requestFondationList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the "braum" connection opened for this view. onResume reconnects when the
        // view is created again.
        if (NetworkManager.getInstance().hasConnection("braum")) {
            NetworkManager.getInstance().disconnect("braum");
        }
    }

    /**
     * One holder type serves both data rows and the button row, chosen by isButton; it uses the
     * fragment's context for sizing.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * A pixel size, applied below with COMPLEX_UNIT_PX.
         */
        int textSize = DisplayUtil.getTextSize(context, 13);
        private LinearLayout rowLayout;
        private TextView item1View, item2View, item3View, item4View;
        private TextView notFoundView;
        private Button queryButton;
        OnQueryClickListener clickListener;
        public ItemViewHolder(@NonNull View itemView, boolean isButton) {
            super(itemView);

            item1View = itemView.findViewById(R.id.item1);
            item2View = itemView.findViewById(R.id.item2);
            item3View = itemView.findViewById(R.id.item3);
            item4View = itemView.findViewById(R.id.item4);
            notFoundView = itemView.findViewById(R.id.notFoundItem);

            rowLayout = itemView.findViewById(R.id.item_layout);


            // Padding
            item1View.setPadding(DisplayUtil.dpToPx(context, 5), 0, 0, 0);
            item1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item4View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            notFoundView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item3View.setPadding(0, 0, DisplayUtil.dpToPx(context, 6), 0);
            rowLayout.setPadding(0, DisplayUtil.dpToPx(context, 5), 0, DisplayUtil.dpToPx(context, 5));

            // Button layout
            if (isButton) {
                // The button row reuses the item layout, hiding the data columns and showing the
                // button area instead.
                rowLayout.setVisibility(View.GONE);
                itemView.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
                queryButton = itemView.findViewById(R.id.btn);
                queryButton.setVisibility(View.VISIBLE);
                queryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(context, 12));
                queryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so the value set later through
                        // setClickListener is the one called.
                        clickListener.onQueryClick();
                    }
                });
                // The existing layout params are edited in place to give the button 5dp side and
                // top margins, a 15dp bottom margin and a 25dp height.
                LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) queryButton.getLayoutParams();
                leftParams.leftMargin = DisplayUtil.dpToPx(context, 5);
                leftParams.rightMargin = DisplayUtil.dpToPx(context, 5);
                leftParams.topMargin = DisplayUtil.dpToPx(context, 5);
                leftParams.bottomMargin = DisplayUtil.dpToPx(context, 15);
                leftParams.height = DisplayUtil.dpToPx(context, 25); // 設置高度
            }
        }

        public LinearLayout getRowLayout() {
            return rowLayout;
        }

        public TextView getItem1View() {
            return item1View;
        }

        public TextView getItem2View() {
            return item2View;
        }

        public TextView getItem3View() {
            return item3View;
        }

        public TextView getItem4View() {
            return item4View;
        }
        public void setClickListener(OnQueryClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * Both branches set every view because holders are recycled, and a row must undo the state
         * left by the row it last showed.
         */
        public void setNotFoundState(boolean notFound) {
            if (notFound) {
                item2View.setVisibility(View.GONE);
                item3View.setVisibility(View.GONE);
                item4View.setVisibility(View.GONE);
                notFoundView.setVisibility(View.VISIBLE);
            } else {
                item2View.setVisibility(View.VISIBLE);
                item3View.setVisibility(View.VISIBLE);
                item4View.setVisibility(View.VISIBLE);
                notFoundView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns fondationListModel into rows and shows them with one extra button row at the end.
     */
    public class FondationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnQueryClickListener clickListener;
        private int viewTypeItem = 0;
        private int viewTypeButton = 1;
        /**
         * The same list object as the fragment's rows field.
         */
        private ArrayList<ArrayList<String>> rows;
        /**
         * The fragment's stockCodeList, whose order decides the row order.
         */
        private ArrayList<String> stockCodes;

        public FondationAdapter(ArrayList<ArrayList<String>> rows) {
            this.rows = rows;
        }

        @Override
        public int getItemCount() {
            // One more than the data rows for the query button, so an empty list still shows the
            // button.
            return FondationListFragment.this.rows.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the position just past the last data row is the button, for example position 3
            // when there are three rows.
            return (position == rows.size()) ? viewTypeButton : viewTypeItem;
        }

        public void setOnQueryClickListener(OnQueryClickListener listener) {
            this.clickListener = listener;
        }

        public void setStockCodes(ArrayList<String> codes) {
            this.stockCodes = codes;
        }

        public void updateData (FondationListModel fondationListModel) {
            // Rows are cleared first, so a null model, a missing root or a zero count all leave an
            // empty table with just the button.
            rows.clear();
            // tcnts is parsed with Integer.valueOf, so it must be numeric text for this check.
            if (fondationListModel != null && fondationListModel.getRoot() != null && fondationListModel.getRoot().getTcnts() != null && Integer.valueOf(fondationListModel.getRoot().getTcnts()) > 0) {
                List<FondationListModel.RootDTO.ItemDTO> responseItem = fondationListModel.getRoot().getItem();
                HashMap<String, FondationListModel.RootDTO.ItemDTO> responseItemMaps = new HashMap<>();
                int i = 0;
                // Maps each returned item by its code; if a code comes back twice, the later item
                // wins.
                for (FondationListModel.RootDTO.ItemDTO item : responseItem) {
                    responseItemMaps.put(responseItem.get(i++).getStk(), item);
                }

                ArrayList<ArrayList<String>> requestItem = new ArrayList<>();
                int stockCodeIndex = 0;
                // Walks the requested codes rather than the reply, so rows keep the list order and
                // a code missing from the reply still gets a row.
                while(stockCodes.size() > stockCodeIndex) {
                    ArrayList<String> onlineDataRow = new ArrayList<>();
                    if (!responseItemMaps.containsKey(stockCodes.get(stockCodeIndex))) {
                        // An unmatched code gets "--" in all four columns, which onBindViewHolder
                        // shows as not found.
                        for (int colIndex = 0; colIndex < 4; colIndex++) {
                            onlineDataRow.add("--");
                        }
                    } else {
                        FondationListModel.RootDTO.ItemDTO responseItemModel = responseItemMaps.get(stockCodes.get(stockCodeIndex));
                        // 基金名稱
                        onlineDataRow.add(responseItemModel.getN() != null ? responseItemModel.getN(): "--");
                        // 淨值
                        onlineDataRow.add(responseItemModel.getC1() != null ? responseItemModel.getC1(): "--");
                        // 淨值幣別
                        onlineDataRow.add(responseItemModel.getC2() != null ? responseItemModel.getC2() : "--");
                        // 報價日期
                        String quoteDate = responseItemModel.getC3() != null ? responseItemModel.getC3() : "--";
                        if (!quoteDate.equals("--")) {
                            // Keeps the text after the first '/', so "aa/bb/cc" becomes "bb/cc";
                            // with no '/', indexOf gives -1 and the whole value is kept.
                            quoteDate = quoteDate.substring(quoteDate.indexOf('/')+1, quoteDate.length());
                        }
                        onlineDataRow.add(quoteDate);
                    }
                    requestItem.add(onlineDataRow);
                    stockCodeIndex++;
                }
                // The new rows are copied into the shared list only after they are all built.
                for(ArrayList<String> itemItem : requestItem) {
                    rows.add(itemItem);
                }
            }

            // Called even when no rows were added, so stale rows disappear and the button row is
            // bound again.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // The button row has no text to bind; its click listener was set when the holder was
            // created.
            if (position == rows.size()) {
                return;
            }
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Even and odd rows get different background colours so neighbouring rows can be told
            // apart.
            if(position % 2 == 0) {
                itemHolder.getRowLayout().setBackgroundColor(Color.parseColor("#151a1d"));
            }else {
                itemHolder.getRowLayout().setBackgroundColor(Color.parseColor("#0f1315"));
            }
            itemHolder.getItem1View().setText(rows.get(position).get(0));
            itemHolder.getItem2View().setText(rows.get(position).get(1));
            itemHolder.getItem3View().setText(rows.get(position).get(2));
            itemHolder.getItem4View().setText(rows.get(position).get(3));
            // A "--" in any of columns 1 to 3 shows the not-found text in their place, while the
            // first column stays visible.
            itemHolder.setNotFoundState(rows.get(position).get(1).equals("--") || rows.get(position).get(2).equals("--") || rows.get(position).get(3).equals("--"));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 創建 ViewHolder
            View view;

            // Both view types inflate the same layout; ItemViewHolder picks which part to show.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fundation_frame_recyclerview_item, parent, false);
            if (viewType == viewTypeItem) {
                return new ItemViewHolder(view, false);
            }else {
                ItemViewHolder viewHolder = new ItemViewHolder(view, true);
                // The listener is copied at creation time, so it has to be set on the adapter
                // before the first button holder is made.
                viewHolder.setClickListener(clickListener);
                return viewHolder;
            }
        }

    }

    /**
     * Called when the query button row is clicked; the fragment uses it to open the fund query
     * screen.
     */
    interface OnQueryClickListener {
        void onQueryClick();
    }
}
