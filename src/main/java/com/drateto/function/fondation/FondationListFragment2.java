/*
 * Shows one page of funds at a time from the "AFList" query. Tapping a row either opens that
 * fund's detail or, when the page was reached from another page, appends the fund code to the
 * saved custom list. loadPage builds the request from the arguments read in onCreate and sends it
 * through FondationTelegramHelper. It parses the reply into items and posts a message to handler,
 * which updates the list on the handler's thread: message 1 shows rows, 2 shows the no-data text,
 * 0 retries and -1 tears down. The page arrows change currentPage before loading and mark
 * prevPending or nextPending so a failed load can undo the step.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.plugin.ServiceLocator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.QuoteEvent;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.net.TelegramResponse;

import app.request.ApiClient;

import storage.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FondationListFragment2 extends BaseFragment {
    /**
     * Filter values sent only when queryType is 0; onCreate overwrites them from the arguments,
     * and skey is filled instead for any other query type.
     */
    private String ctype = "";
    private String cid = "";
    private String funtype = "";
    private String area = "";
    private String skey = "";

    /**
     * 0 sends the four filter fields and 1 sends skey; any other value sends only BankID and Page.
     */
    private int queryType = 0;

    /**
     * Total record count from the reply's "tcnts". At 20 rows per page it sets the page count and
     * tells the next arrow when to stop.
     */
    private int totalCount;
    private RecyclerView recyclerView;
    /**
     * Rows of the current page, each [code, name, c1, c2, c3] with "--" for absent fields. It
     * stays null until a reply with content arrives, which onSessionEvent reads as "nothing loaded
     * yet".
     */
    private ArrayList<String[]> items;
    private FondationAdapter adapter;
    private int titleTextSize;
    private int smallTextSize;
    private TextView noDataView;
    private TextView pageNumView;
    private int currentPage; //目前基金頁碼
    /**
     * Null means the list is for browsing, so a tap opens the detail page. Any value makes a tap
     * add to the custom list, and "FondationListEdit" picks which back-stack entry is popped
     * afterwards.
     */
    private String previousPage = null;
    /**
     * Comma-separated saved custom list, read when the view is created and extended by row taps.
     */
    private String selectedCodes;

    private View rootView;

    /**
     * Cleared in onDestroyView so a queued retry message no longer starts a load.
     */
    private boolean attached = true;
    /**
     * Which arrow started the running load, so onError can move currentPage back by one.
     */
    private boolean prevPending;
    private boolean nextPending;
    /**
     * Set at the start of loadPage and cleared only by a reply with content or by onError.
     */
    private boolean requesting = false;//請求進行中，避免重新連線時重複要求

    /**
     * Page count is a ceiling division by 20: totalCount 45 gives 45/20 = 2 plus 1 for the
     * remainder 5, so 3 pages and the text "1/3" on page 1. It needs items already filled, so only
     * handler message 1 calls it.
     */
    private void refreshPage() {
        int itemLen = 20;
        int tlen = totalCount / itemLen + (totalCount % itemLen == 0 ? 0 : 1);
        int totalNum = items.size();

        ArrayList<String[]> sublist = FondationTouchHelper.subList(items, 0, totalNum, 4);


        adapter.setItems(sublist);

        pageNumView.setText(currentPage + "/" + (tlen));
    }

    /**
     * Does nothing unless the "braum" socket is connected. It sends request 154 with {"list":
     * codes}. When the reply's code is "00000" it saves the list under "<account
     * id>_FondationList", then toasts and pops back.
     */
    private void addToCustomList(String[] codes) {
        NetworkManager _networkManager = NetworkManager.getInstance();
        boolean hasConnection = _networkManager.isSocketConnected("braum");

        if (hasConnection) {
            // A one-element array holding null is sent as an empty string instead.
            if (codes.length == 1 && codes[0] == null) {
                codes[0] = "";
            }

            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray(Arrays.asList(codes));
            try {
                object.put("list", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiClient.sendRequest(154, object,
                    ApiClient.getDefaultServer(), new ConnectionListener() {
                        @Override
                        public void onConnect() {

                            // previousPage is non-null here because only the previousPage branch
                            // of the row tap calls this method. The pop target is the edit entry
                            // when coming from "FondationListEdit", otherwise the fund info entry.
                            String stackName = (previousPage.equals("FondationListEdit") ?
                                    EnumSet.EventType.FONDATION_LIST_EDIT : EnumSet.EventType.FUNDATION_INFO).name();
                            getFragmentManager()
                                    .popBackStack(stackName, 0);
                        }
                        @Override
                        public void onMessage(TelegramResponse response) {
                            JsonObject object = JsonParser.parseString(response.content).getAsJsonObject();

                            String code = null;

                            if (object.get("code") != null) {
                                code = object.get("code").getAsString();
                            }

                            if (code != null) {
                                if (code.equals("00000")) {
                                    PreferenceStore store = new PreferenceStore(context);

                                    store.load();

                                    String username = ServiceLocator.pluginApi.getAccountId();
                                    // A single code is saved as is. Otherwise only the last code,
                                    // the fund just tapped, is joined to selectedCodes. For
                                    // example, "A1,B2" with codes [A1,B2,C3] saves "A1,B2,C3",
                                    // while a blank selectedCodes saves just "C3".
                                    if (codes.length == 1) {
                                        store.putString(username + "_FondationList", codes[0]);
                                    } else {
                                        String preKeys = selectedCodes;
                                        if (selectedCodes.trim().length() != 0) {
                                            preKeys += "," + codes[codes.length - 1];
                                        } else {
                                            preKeys = codes[codes.length - 1];
                                        }
                                        store.putString(username + "_FondationList", preKeys);
                                    }
                                }
                            }

                            if (object.get("message") != null) {
                                object.get("message").getAsString();
                            }
                            // The toast and back navigation run for every reply, whether or not
                            // the code was "00000".
                            ToastUtil.show(context, "新增自選完成！");

                            String stackName = (previousPage.equals("FondationListEdit") ? EnumSet.EventType.FONDATION_LIST_EDIT : EnumSet.EventType.FUNDATION_INFO).name();
                            getFragmentManager().popBackStack(stackName, 0); //將自身與編輯退出，返回基金詳細
                        }
                    });

        }
    }
    /**
     * Nothing on the back stack, or a true "firstView" page argument, sends the user to Menu with
     * Back=false; otherwise one entry is popped.
     */
    private void goBack() {

        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle config = new Bundle();
            config.putBoolean("Back", false);
            openFunction("Menu", config);
        }
        else if (getPageArgs().getBoolean("firstView", false)) {
            Bundle config = new Bundle();
            config.putBoolean("Back", false);
            openFunction("Menu", config);
        } else {
            getFragmentManager().popBackStack();
        }
    }
    /**
     * Every call sends BankID and Page, plus the fields chosen by queryType. requesting is set
     * before sending so onSessionEvent will not start a second load meanwhile.
     */
    private void loadPage(int page) {
        HashMap<String, String> params = new HashMap<>();
        String bankID = AppSettings.getGroupCode();
        requesting = true;
        if (queryType == 0) {
            params.put("cid", cid);
            params.put("area", area);
            params.put("ctype", ctype);
            params.put("funtype", funtype);
        } else if (queryType == 1) {
            params.put("skey", skey);
        }

        params.put("BankID", bankID);
        params.put("Page", String.valueOf(page));

        mainHost.startLoading();
        FondationTelegramHelper.request("AFList", params, mainHost,
                context, silent, messageProperties,
                new FondationTelegramHelper.ResultCallback() {
                    @Override
                    public void onResult(QuoteEvent res) {
                        // A null content leaves requesting true and posts message 0, which reloads
                        // the same page while the view is attached.
                        if (res.content != null) {
                            requesting = false;
                            nextPending = false;
                            prevPending = false;
                            // Replaced with a fresh list before parsing, so a zero-count reply
                            // leaves items empty but non-null and onSessionEvent will not reload.
                            items = new ArrayList<>();

                            JsonObject obj = JsonParser.parseString(res.content).getAsJsonObject();

                            obj = obj.getAsJsonObject("root");

                            totalCount = obj.get("tcnts").getAsInt();

                            // A total of 0 shows the no-data text; the adapter is not refreshed in
                            // that case.
                            if (totalCount == 0) {
                                handler.sendEmptyMessage(2);
                            } else {
                                JsonArray array = obj.getAsJsonArray("item");

                                for (int i = 0; array.size() > i; i++) {
                                    JsonObject item = array.get(i).getAsJsonObject();
                                    String[] data = new String[5];
                                    // Each field falls back to "--" when the key is absent or its
                                    // trimmed value equals the compared string. The adapter checks
                                    // data[4] for "--" to decide whether to cut it.
                                    data[0] = (item.get("stk") != null && !item.get("stk").getAsString().trim().equals("") ? item.get("stk").getAsString() : "--"); //基金代碼
                                    data[1] = (item.get("n") != null && !item.get("n").getAsString().trim().equals("n") ? item.get("n").getAsString() : "--"); //基金名稱
                                    data[2] = (item.get("c1") != null && !item.get("c1").getAsString().trim().equals("c1") ? item.get("c1").getAsString() : "--");
                                    data[3] = (item.get("c2") != null && !item.get("c2").getAsString().trim().equals("n") ? item.get("c2").getAsString() : "--");
                                    data[4] = (item.get("c3") != null && !item.get("c3").getAsString().trim().equals("n") ? item.get("c3").getAsString() : "--"); //配息/期間

                                    items.add(data);
                                }

                                // Posting to handler moves the view updates onto the thread that
                                // created the handler.
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            handler.sendEmptyMessage(0);

                        }

                    }
                }, new FondationTelegramHelper.ErrorCallback() {
                    @Override
                    public void onError() {
                        // Undoes the page step from the arrow: a failed next from page 2 to 3
                        // restores page 2. Clearing both flags lets a later failure revert
                        // nothing; items keeps the last shown page.
                        requesting = false;
                        if (nextPending) {
                            currentPage--;
                        } else if (prevPending) {
                            currentPage++;
                        }
                        nextPending = false;
                        prevPending = false;
                    }
                });
    }

    /**
     * Reloads the current page on a port-0 session event only if nothing has loaded and no request
     * is in flight. Queued handler messages, such as a pending retry, are dropped first so the
     * page is not loaded twice.
     */
    @Override
    protected void onSessionEvent(ServerInfo info) {
        super.onSessionEvent(info);

        if (info.port == 0) {
            if (items == null && !requesting) {
                handler.removeCallbacksAndMessages(null);
                loadPage(currentPage);
            }
        }
    }

    /**
     * Starts on page 1 and converts the text sizes once. It reads the query fields matching
     * QueryType, then PreviousPage, whose null or non-null value decides the row-tap behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPage = 1;
        titleTextSize = (int) DisplayUtil.toPxFloat(context, 12);
        smallTextSize = (int) DisplayUtil.toPxFloat(context, 2);


        queryType = getArguments().getInt("QueryType");

        if (queryType == 0) {
            ctype = getArguments().getString("ctype");
            cid = getArguments().getString("cid");
            funtype = getArguments().getString("funtype");
            area = getArguments().getString("area");
        } else {
            skey = getArguments().getString("QuerySkey");
        }
        if (getArguments() != null) {
            previousPage = getArguments().getString("PreviousPage");
        }
    }

    /**
     * Connects the "braum" socket that addToCustomList needs if it is not already up. It resets
     * the loading state, builds the action bar, header, arrows and list, then starts the first
     * load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        useCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);

        NetworkManager networkManager = NetworkManager.getInstance();

        if (!networkManager.isSocketConnected("braum"))
            networkManager.connectServer("braum");

        attached = true;
        // Null marks the page as not loaded yet, so a session event during the first request does
        // not double-load, because requesting is already set.
        items = null;
        selectedCodes = FondationTouchHelper.getFondationList(context);
        nextPending = false;
        prevPending = false;
        /*
         * Set Actionbar
         */
        View actionbar = inflater.inflate(LayoutRes.fondation_item_actionbar, container, false);
        ImageView imageView = actionbar.findViewById(IdRes2.title_img);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, DisplayUtil.toPx(context, 5), 0, DisplayUtil.toPx(context, 5));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        TextView titleTextView = actionbar.findViewById(IdRes2.title_txt);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPx(context, 15));
        titleTextView.setText("基金列表");
        actionbar.findViewById(IdRes2.shape).setVisibility(View.GONE);

        getHostActionBar().setCustomView(actionbar);

        rootView = inflater.inflate(LayoutRes.fragment_fondation_list, container, false);

        LinearLayout layout = rootView.findViewById(IdRes2.pageSelect);

        layout.setVisibility(View.VISIBLE);
        layout.getLayoutParams().height = DisplayUtil.toPx(context, 27);

        imageView = rootView.findViewById(IdRes2.img_previous);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams1.width = DisplayUtil.toPx(context, 20);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 has nothing before it, so the tap is ignored there.
                if (currentPage == 1) {
                    //頁碼為1，無頁可翻
                    return;
                }

                // The page moves before the request, and prevPending lets onError undo it.
                currentPage--;

                prevPending = true;

                loadPage(currentPage);
            }
        });

        noDataView = rootView.findViewById(IdRes2.noDataTxt);
        noDataView.setVisibility(View.GONE);
        noDataView.setPadding(0, DisplayUtil.toPx(context, 5), 0, DisplayUtil.toPx(context, 5));
        noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPx(context, 13));

        pageNumView = rootView.findViewById(IdRes2.pageNum);
        pageNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPx(context, 13));

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) pageNumView.getLayoutParams();
        layoutParams2.setMargins(DisplayUtil.toPx(context, 4), 0, DisplayUtil.toPx(context, 4), 0);

        imageView = rootView.findViewById(IdRes2.img_next);

        layoutParams2 = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        layoutParams2.setMargins(0, 0, DisplayUtil.toPx(context, 4), 0);

        imageView.getLayoutParams().width = DisplayUtil.toPx(context, 20);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Next stops once this page's end reaches the total. With totalCount 45, page 2
                // gives 40 < 45 and moves to page 3; page 3 gives 60 >= 45 and stops.
                if (currentPage * 20 >= totalCount) {
                    //已是最後一頁，無頁可翻
                    return;
                }

                currentPage++;

                nextPending = true;

                loadPage(currentPage);
            }
        });

        rootView.findViewById(IdRes2.title_layout).setPadding(0, (int) DisplayUtil.toPxFloat(context, 3), 0,(int) DisplayUtil.toPxFloat(context, 5));

        TextView titleView = rootView.findViewById(IdRes2.title1);

        titleView.setText("基金名稱");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        titleView = rootView.findViewById(IdRes2.title2);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        titleView = rootView.findViewById(IdRes2.title3);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.setPadding(0, 0, (int) DisplayUtil.toPxFloat(context, 3), 0);

        titleView = rootView.findViewById(IdRes2.title4);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        recyclerView = rootView.findViewById(IdRes2.recyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);

        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        adapter = new FondationAdapter();

        FondationTouchHelper touchHelper = new FondationTouchHelper(context, recyclerView);

        touchHelper.setItemClickListener(new FondationTouchHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view) {

                // Browsing mode opens the detail frame with the tapped row's code passed as "Stk".
                if (previousPage == null) {
                    Bundle launchBundle = new Bundle();
                    launchBundle.putString("FunctionType", "EventManager");
                    launchBundle.putString("FunctionEvent", "FundationItemDetailFrame");
                    Bundle stockConfig = new Bundle();
                    stockConfig.putString("Stk", items.get(pos)[0]);
                    launchBundle.putBundle("Config", stockConfig);

                    mainHost.addFragment(launchBundle,
                            0,
                            getParentFragment());
                } else {
                    //因為以基金自選股編輯進來，所以要做自選新增
                    //開始切割取得自選股字串後在後面加上資料
                    String[] splitCodes = selectedCodes.split(",");

                    // One slot per saved code plus one for the tapped fund. "A1,B2" gives 3 slots.
                    // A blank list splits into one empty element, giving ["", code], and
                    // addToCustomList then saves just the code because selectedCodes is blank.
                    int charLength = 1;

                    if (splitCodes != null) {
                        charLength += splitCodes.length;
                    }

                    String[] newCodes = new String[charLength];
                    List<String> list = Arrays.asList(splitCodes);

                    // A fund already in the list only shows a toast and sends no request.
                    if (list.contains(items.get(pos)[0])) {

                        ToastUtil.show(context, "自選已有該商品");

                    } else {
                        for (int i = 0; i < charLength; i++) {
                            if (i != charLength - 1) {
                                newCodes[i] = splitCodes[i];
                            } else {
                                newCodes[i] = items.get(pos)[0];
                            }
                        }

                        addToCustomList(newCodes);
                    }


                }
            }
        });

        loadPage(currentPage);

        return rootView;
    }

    /**
     * Message codes: 1 shows the parsed page, 2 shows the no-data text, -1 clears queued messages
     * and the loading state, and 0 retries the current page while attached.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                refreshPage();
                // The adapter is attached only after refreshPage has given it rows, so
                // getItemCount never runs on a null list.
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                mainHost.clearCache();
            } else if (msg.what == 2) {
                noDataView.setVisibility(View.VISIBLE);
            } else if (msg.what == -1) {
                handler.removeCallbacksAndMessages(null);
                mainHost.clearCache();
            } else if (msg.what == 0) {
                if (attached) {
                    loadPage(currentPage);
                }
            }
        }
    };

    /**
     * Clearing attached stops further retries. The "braum" socket is removed, and message -1 drops
     * whatever is still queued and clears the loading state.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        attached = false;

        if (NetworkManager.getInstance().hasSocket("braum")) {
            NetworkManager.getInstance().removeSocket("braum");
        }
        if (handler != null) {
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Shows columns 1 to 4 of each row (name, c1, c2, c3); column 0, the code, is not displayed
     * but is read on tap.
     */
    public class FondationAdapter extends RecyclerView.Adapter {

        ArrayList<String[]> items;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.fundation_frame_recyclerview_item, parent, false);
            return new FondationViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FondationViewHolder myViewHolder = (FondationViewHolder) holder;

            // Even and odd rows get alternating background shades.
            if ((position % 2) == 0) {
                myViewHolder.getItemLayout().setBackgroundColor(Color.parseColor("#151a1d"));
            } else {
                myViewHolder.getItemLayout().setBackgroundColor(Color.parseColor("#0f1315"));
            }

            myViewHolder.getItem1View().setText(items.get(position)[1]);
            myViewHolder.getItem2View().setText(items.get(position)[2]);
            myViewHolder.getItem3View().setText(items.get(position)[3]);
            // A value other than "--" is shown from after its first '/': "X/Y" shows "Y". With no
            // '/', indexOf gives -1, so the whole string is shown.
            if (items.get(position)[4].equals("--")) {
                myViewHolder.getItem4View().setText(items.get(position)[4]);
            } else {  //     /後面要擷取配息/期間的期間
                String dividendPeriod = items.get(position)[4];
                String period = dividendPeriod.substring(dividendPeriod.indexOf('/') + 1, dividendPeriod.length());

                myViewHolder.getItem4View().setText(period);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(ArrayList<String[]> items) {
            this.items = items;
        }
    }
    /**
     * Finds the row layout and its four text views once per created row and applies text sizes and
     * padding there, so binding only sets text and colour.
     */
    private class FondationViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private TextView item1View;
        private TextView item2View;
        private TextView item3View;
        private TextView item4View;
        int itemTextSize = DisplayUtil.toPx(context, 13);

        public FondationViewHolder(@NonNull View itemView) {
            super(itemView);

            item1View = itemView.findViewById(IdRes2.item1);
            item2View = itemView.findViewById(IdRes2.item2);
            item3View = itemView.findViewById(IdRes2.item3);
            item4View = itemView.findViewById(IdRes2.item4);

            itemLayout = itemView.findViewById(IdRes2.item_layout);

            item1View.setPadding((int) DisplayUtil.toPxFloat(context, 5), 0, 0, 0);
            item1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            item2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            item3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            item4View.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);

            item3View.setPadding(0, 0, (int) DisplayUtil.toPxFloat(context, 10), 0);

            itemLayout.setPadding(0, (int) DisplayUtil.toPxFloat(context, 5), 0, (int) DisplayUtil.toPxFloat(context, 5));
        }

        public LinearLayout getItemLayout() {
            return itemLayout;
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
    }
}
