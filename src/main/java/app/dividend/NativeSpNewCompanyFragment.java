/*
 * Loads one record for a stock id and shows it as a labelled list, or shows an empty-data text
 * when no valid record arrives. refreshData clears companyData and starts one of two requests,
 * chosen by AppSettings.isGuideShown(). Each reply callback parses the reply into companyData and
 * posts message 0 to handler. The handler checks root.rc, then either binds the record into
 * CompanyInfoAdapter and shows the content layout, or shows emptyView. The adapter renders the
 * first entry of root.item as seven fixed rows in simpleMode, or as one row per field, where field
 * g becomes a link to that stock plus an add button.
 */
package app.dividend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.AppLog;
import app.net.TelegramCallback;
import app.net.TelegramData;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;

import app.request.RequestBuilder;
import app.dividend.intent.AdjornalNavigator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewCompanyFragment extends BaseStockFragment {
    private static final String logTag = "NativeSpNewCompany";
    private static final boolean debugMode = false;
    private View rootView;
    private TextView titleView;
    private ListView listView;
    private CompanyInfoAdapter adapter;
    private LinearLayout contentLayout;
    private String stockId;
    private JSONObject companyData;
    private final int colorNormal = -6050126;
    private final int colorHighlight = -1973791;
    private final int colorDim = -8946047;
    private int selectedPosition = -1;
    private boolean firstLoad = true;
    private final int loadMode = 0;
    /**
     * Reply handler for requestData. onConnect shows the timeout text but still posts message 0,
     * so the handler redraws from whatever companyData holds; right after refreshData that is
     * null, which gives the empty view.
     */
    private TelegramCallback requestCallback = new TelegramCallback() {
        @Override
        public void onConnect() {
            ToastUtil.show(activity, stringProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }

        @Override
        public void onMessage(TelegramData telegramData) {
            activityCallback.hideProgress();
            // Success needs status 0, error 0 and return code 000 parsed from content. A reply
            // that is not valid JSON sets companyData to null, which the handler shows as the
            // empty view.
            String rc = ParserTelegram.parseReturnCode(telegramData.content);
            if (telegramData.statusCode == 0 && telegramData.errorCode == 0 && rc.equals("000")) {
                if (debugMode) {
                    Log.d(logTag, "telegramData.content=" + telegramData.content);
                }
                try {
                    companyData = new JSONObject(telegramData.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    companyData = null;
                }
                handler.sendEmptyMessage(0);
            } else {
                // On failure companyData is left as it was; the reply's message is toasted before
                // the redraw.
                ToastUtil.show(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
                return;
            }
        }
    };
    /**
     * Reply handler for sendCompanyRequest. It works like requestCallback but reads rawContent
     * through StringUtil.toText instead of content. It also clears companyData on a failed reply,
     * so that redraw shows the empty view.
     */
    private TelegramCallback sendCallback = new TelegramCallback() {
        @Override
        public void onConnect() {
            ToastUtil.show(activity, stringProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }

        @Override
        public void onMessage(TelegramData telegramData) {
            activityCallback.hideProgress();
            String rc = ParserTelegram.parseReturnCode(StringUtil.toText(telegramData.rawContent));
            if (telegramData.statusCode == 0 && telegramData.errorCode == 0 && rc.equals("000")) {
                if (debugMode) {
                    Log.d(logTag, "telegramData.content=" + telegramData.content);
                }
                try {
                    companyData = new JSONObject(StringUtil.toText(telegramData.rawContent));
                } catch (JSONException e) {
                    e.printStackTrace();
                    companyData = null;
                }
                handler.sendEmptyMessage(0);
            } else {
                companyData = null;
                ToastUtil.show(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
                return;
            }
        }
    };
    /**
     * The Handler is built without an explicit Looper, so this runs on the looper of the thread
     * that created the fragment. The list and empty-view changes that follow a reply all go
     * through message 0.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // A valid record needs root with rc equal to 000, checked here on top of
                        // the callback's own return-code check. For example,
                        // {"root":{"rc":"000","item":[{...}]}} is bound and shown, while a null
                        // companyData or a root without rc 000 shows emptyView.
                        if (companyData != null && companyData.has("root") && companyData.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            DisplayUtil.setTitleText(titleView, "權證基本資料", titleView.getWidth(), DisplayUtil.scaleSize(activity, 12), -20736);
                            adapter.bindData(companyData);
                            adapter.notifyDataSetChanged();
                            return true;
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            return true;
                        }
                    } catch (JSONException e) {
                        // If root is not an object or has no rc, the getters throw. The content
                        // layout is then shown with whatever the adapter bound before, rather than
                        // the empty view.
                        e.printStackTrace();
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        return true;
                    }
            }
            return false;
        }
    };
    private Handler handler = new Handler(callback);

    public NativeSpNewCompanyFragment() {
    }

    /**
     * Turns the first entry of the record into title and value rows. keys maps each row position
     * to a field name. In full mode, labels maps field names to titles; in simpleMode, titleLabels
     * gives titles by position.
     */
    private class CompanyInfoAdapter extends BaseAdapter {
        String[] titleLabels;
        JSONObject labels;
        private JSONObject data;
        private JSONObject itemData;
        private final int textColor = -1973791;
        private final int backgroundColor = -15657962;
        private final int linkColor = -15954993;
        private final int accentColor = -14142665;
        private int titleTextSize;
        private int iconSize;
        /**
         * The default keys run from a to w, 23 entries, in the same order as the labels map built
         * in bindData.
         */
        String[] keys = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w"};

        private CompanyInfoAdapter() {
            titleLabels = new String[]{"權證類別", "申請機構", "履約開始", "履約截止", "最後交易", "到期日", "發行數量"};
        }

        public void bindData(JSONObject data) {
            // simpleMode swaps keys for seven fields that line up index by index with titleLabels:
            // position 2 reads field j and takes titleLabels[2], the same title labels gives j. If
            // root, item or its first entry is missing, the JSONException leaves itemData null, so
            // getCount returns 0. The sizes are set here, and getView runs only after getCount is
            // nonzero, which needs an itemData set by this method.
            this.data = data;
            try {
                if (data != null) {
                    itemData = data.getJSONObject("root").getJSONArray("item").getJSONObject(0);
                }
                if (simpleMode) {
                    keys = new String[]{"c", "d", "j", "k", "h", "i", "l"};
                } else {
                    labels = new JSONObject("{" +
                            "\"a\": \"權證代號\"," +
                            "\"b\": \"權證簡稱\"," +
                            "\"c\": \"權證類別\"," +
                            "\"d\": \"申請機構\"," +
                            "\"e\": \"英文簡稱\"," +
                            "\"f\": \"履約方式\"," +
                            "\"g\": \"權證標的\"," +
                            "\"h\": \"最後交易\"," +
                            "\"i\": \"到期日\"," +
                            " \"j\": \"履約開始\"," +
                            "\"k\": \"履約截止\"," +
                            "\"l\": \"發行數量\"," +
                            "\"m\": \"上市櫃日期\"," +
                            " \"n\": \"原始履約價格\"," +
                            "\"o\": \"原始履約指數\"," +
                            "\"p\": \"原始限制指數\"," +
                            "\"q\": \"原始限制價格\"," +
                            "\"r\": \"最新履約價格\"," +
                            "\"s\": \"最新限制價格\"," +
                            "\"t\": \"最新履約指數\"," +
                            "\"u\": \"最新限制指數\"," +
                            "\"v\": \"原始履約配發標的證券單位數\"," +
                            " \"w\": \"最新履約配發標的證券單位數\"" +
                            "}");
                }
            } catch (JSONException e) {
                itemData = null;
            }
            titleTextSize = (int) DisplayUtil.scaleSize(activity, 14);
            iconSize = (int) DisplayUtil.scaleSize(activity, 20);
        }

        @Override
        public int getCount() {
            // simpleMode always gives seven rows. Full mode gives one row per field in the record,
            // titled through keys in a-to-w order rather than the record's own order: a record
            // with 10 fields shows rows for a to j.
            try {
                if (itemData == null)
                    return 0;
                if (simpleMode)
                    return 7;
                return itemData.length();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated once and its views are cached in a ViewHolder tag. A reused
            // row only updates holder.position, so each branch below sets the text, colour, button
            // visibility and listener it relies on.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.sp_new_w_company_item, parent, false);
                holder.titleText = convertView.findViewById(IdRes2.item_title);
                holder.titleText.setTextColor(colorHighlight);
                holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                holder.contentText = convertView.findViewById(IdRes2.item_content);
                holder.contentText.setTextColor(colorHighlight);
                holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                holder.addButton = convertView.findViewById(IdRes2.add_custom);
                holder.addButton.getLayoutParams().width = iconSize;
                holder.addButton.getLayoutParams().height = iconSize;
                holder.bottomLine = convertView.findViewById(IdRes2.bottom_line);
                holder.position = position;
                convertView.setBackgroundColor(backgroundColor);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }
            // optString returns an empty string for a missing field, so an absent field shows as
            // "-".
            if (itemData != null && itemData.optString(keys[position]) != null) {
                if (simpleMode) {
                    holder.titleText.setText(titleLabels[position]);
                    holder.contentText.setTextColor(colorHighlight);
                    holder.contentText.setText(itemData.optString(keys[position]).length() > 0 ? itemData.optString(keys[position]) : "-");
                    holder.addButton.setVisibility(View.GONE);
                    holder.addButton.setOnClickListener(null);
                    // Only the seventh and last simple row shows its bottom line.
                    if (position == 6) {
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomLine.setVisibility(View.GONE);
                    }
                } else if (keys[position].equals("g")) {
                    holder.titleText.setText(labels.optString(keys[position]));
                    holder.contentText.setTextColor(linkColor);
                    String content = itemData.optString(keys[position]).length() > 0 ? itemData.optString(keys[position]) : "-";
                    holder.contentText.setText(content);
                    String shortId = null;
                    String shortName = null;
                    // Content is expected as "name(id)"
                    if (!content.equals("-") && !content.equals("()") && content.indexOf("(") >= 0 && content.indexOf(")") > content.indexOf("(")) {
                        // For content X(123), the indexOf calls give 1 and 5, so shortId is 123
                        // and shortName is X.
                        shortId = content.substring(content.indexOf("(") + 1, content.indexOf(")"));
                        shortName = content.substring(0, content.indexOf("("));
                    }
                    if (shortId != null && !shortId.equals("()")) {
                        SpannableString spannableString = new SpannableString(content);
                        final String finalId = shortId;
                        final String finalName = shortName;
                        // The whole text is a single clickable span. A tap first passes backGroup,
                        // backIndex and tab 0 to the parent fragment under request code 1031, then
                        // opens StockDetail with a one-item ItemSet. The name is used only if it
                        // is longer than one character, so X(123) opens with the name 123.
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent requestCode = new Intent();
                                requestCode.putExtra("NativeBackGroup", backGroup);
                                requestCode.putExtra("NativeBackIndex", backIndex);
                                requestCode.putExtra("NativeBackTab", 0);
                                NativeSpNewCompanyFragment.this.getParentFragment().onActivityResult(1031, 0, requestCode);
                                ArrayList<STKItem> itemSet = new ArrayList();
                                STKItem item = new STKItem();
                                item.code = finalId;
                                if (finalName != null && finalName.length() > 1)
                                    item.name = finalName;
                                else
                                    item.name = finalId;
                                itemSet.add(item);
                                Bundle bundle = new Bundle();
                                Bundle args = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "StockDetail");
                                args.putParcelableArrayList("ItemSet", itemSet);
                                args.putInt("ItemPosition", 0);
                                bundle.putBundle("Config", args);
                                activityCallback.openPage(bundle);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // The underline is turned off; the colour comes from the
                                // ForegroundColorSpan added next.
                                ds.setUnderlineText(false);
                            }
                        }, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(linkColor), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.contentText.setText(spannableString);
                        // LinkMovementMethod lets taps reach the ClickableSpan, and the
                        // transparent highlight hides the tint shown on tap.
                        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.contentText.setHighlightColor(Color.TRANSPARENT);
                    }
                    // The add button shows for field g even when no code was found; in that case
                    // it has no listener.
                    holder.addButton.setBackgroundResource(DrawableRes.btn_add);
                    holder.addButton.setVisibility(View.VISIBLE);
                    if (shortId == null || shortId.equals("()")) {
                        holder.addButton.setOnClickListener(null);
                    } else {
                        final String targetId = shortId;
                        holder.addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (debugMode) {
                                    Log.d(logTag, "holder.add onClick=" + position);
                                }
                                STKItem item = new STKItem();
                                item.code = targetId;
                                // Adds a new item that holds only the code to the custom list
                                // through AdjornalNavigator.
                                AdjornalNavigator.addToCustomList(activity, activityCallback, fragmentHost, item, false);
                            }
                        });
                    }
                } else {
                    // Other fields in full mode take their title from labels and show a plain
                    // value. The add button is hidden and its listener cleared, since the row may
                    // be recycled from the g row.
                    holder.titleText.setText(labels.optString(keys[position]));
                    holder.contentText.setTextColor(colorHighlight);
                    holder.contentText.setText(itemData.optString(keys[position]).length() > 0 ? itemData.optString(keys[position]) : "-");
                    holder.addButton.setVisibility(View.GONE);
                    holder.addButton.setOnClickListener(null);
                }
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView titleText;
        TextView contentText;
        ImageView addButton;
        View bottomLine;
        int position;
    }

    private void sendCompanyRequest() {
        // refreshData uses this path when isGuideShown() is false. The URL is concatTwo's result
        // plus &type=2, sent through queryStock with S as the first argument and answered by
        // sendCallback.
        RequestBuilder builder = RequestBuilder.getInstance();
        String url = builder.concatTwo("SpNewCompany", stockId) + "&type=2";
        startRequest(PublishTelegram.getInstance().queryStock("S", url, sendCallback));
    }

    @Override
    public void setStkItem(STKItem item) {
        super.setStkItem(item);
        if (debugMode) {
            Log.d(logTag, "setSTKItem");
        }
        // A null code becomes an empty stockId, so the request builders always get a string.
        // companyData is cleared so that onCreateView does not bind the previous stock's record.
        if (item.code != null)
            stockId = item.code;
        else
            stockId = "";
        companyData = null;
    }

    @Override
    protected void requestData() {
        // refreshData uses this path when isGuideShown() is true: a GET built by appendType with
        // type 2, answered by requestCallback.
        RequestBuilder builder = RequestBuilder.getInstance();
        String url = builder.appendType("SpNewCompany", stockId, "2");
        startRequest(PublishTelegram.getInstance().sendGetRequest(url, requestCallback));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation, stkID comes from the arguments and defaults to an empty string, so
        // arguments must be set. On recreation it is the value written by onSaveInstanceState.
        if (savedInstanceState == null) {
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + compositeKey + "}");
        // The properties are loaded before emptyView reads LISTVIEW_NO_DATA. contentLayout and
        // emptyView are assigned here, and message 0 uses both, so it must not be handled before
        // this runs.
        stringProps = ConfigLoader.getStringProperties(activity);
        colorProps = ConfigLoader.getColorProperties(activity);
        rootView = inflater.inflate(LayoutRes.native_sp_new_w_company, container, false);
        rootView.setBackgroundColor(-15657962);
        titleView = rootView.findViewById(IdRes2.title);
        listView = rootView.findViewById(IdRes2.basedata_listview);
        listView.setFocusable(false);
        adapter = new CompanyInfoAdapter();
        // If companyData is already set when the view is rebuilt, it is bound at once, so the list
        // shows without a new request.
        if (companyData != null) {
            adapter.bindData(companyData);
        }
        listView.setAdapter(adapter);
        contentLayout = rootView.findViewById(IdRes2.content_layout);
        emptyView = rootView.findViewById(IdRes2.no_data_text);
        emptyView.setText(stringProps.getProperty("LISTVIEW_NO_DATA"));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Messages already queued are dropped so they do not redraw views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores stockId for onCreate to read back when the fragment is recreated.
        outState.putString("stkID", stockId);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Cleared before the request starts. The reply callback is what fills it again.
        companyData = null;
        // isGuideShown picks the request path: requestData with requestCallback when true,
        // otherwise sendCompanyRequest with sendCallback.
        if (AppSettings.isGuideShown())
            requestData();
        else
            sendCompanyRequest();
    }
}
