/*
 * Fetches one stock's price summary by a telegram request and shows it as label and value rows.
 * refreshData uses the JSON command path when AppSettings.isGuideShown is true, and the raw-byte
 * path otherwise. Each callback parses the reply into responseJson and posts message 0 to
 * uiHandler. The handler switches between the content and no-data views, writes the date from
 * field "a" and passes the JSON to the adapter. stockId comes from the arguments, from saved state
 * or from setSTKItem, and is written back in onSaveInstanceState.
 */
package app.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

import app.net.AppLog;
import app.net.TelegramCallback;
import app.net.TelegramData;
import request.SettingsStore;

/**
 * Shows one quote summary for stockId as a two-column list of label and value: 17 rows normally,
 * or 5 rows in isComposite.
 */
public class NewWarrantPriceFragment extends BaseStockFragment {
	private static String TAG = "NativeSpNewWPrice";
	/**
	 * DEBUG is never assigned here, so it stays false and the Log.d calls are skipped.
	 */
	private static boolean DEBUG;

    private View rootView;
	private LinearLayout contentLayout;
	private TextView dateView;
	private ListView listView;
	private WarrantPriceAdapter adapter;

	private String stockId;
	private JSONObject responseJson;					// 儲存Telegram傳回的資訊
	private final int colorHeader = 0xFFA3AEB2;
	private final int colorText = 0xFFE1E1E1;
	private final int colorHint = 0xFF777E81;
    private int lastSelected = -1;
    private final int defaultMode = 0;
    private boolean firstLoad = true;

    // 以原始資料格式查詢
	private void requestStaticPrice(){
		// Builds the raw command from key "SpNewWPrice" and the stock id, then publishes it with
		// type "S" so that the reply arrives as bytes in rawDataCallback.
		String optCodes = SettingsStore.getInstance().getRawCommand("SpNewWPrice",stockId);

		handlePublishResult(PublishTelegram.getInstance().publishRaw("S", optCodes, rawDataCallback));
	}

	// 設定股票代號
	@Override
	public void setSTKItem(STKItem stkItem) {
		super.setSTKItem(stkItem);
		if (DEBUG)
			Log.d(TAG, "setSTKItem");
		// A null code becomes an empty string, so later command building never receives a null
		// stockId.
		if (stkItem.code != null) {
			this.stockId = stkItem.code;
		}
		else {
			this.stockId = "";
		}
		// Clearing the old reply stops onCreateView from showing the previous stock's data for the
		// new stock.
		responseJson = null;
	}

	@Override
	protected void requestData() {
		String SpNewWPrice_TEC = SettingsStore.getInstance().getCommand("SpNewWPrice", stockId);

		// The reply arrives in dataCallback as text content, unlike the raw path.
		handlePublishResult(PublishTelegram.getInstance().publish(SpNewWPrice_TEC, dataCallback));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the id comes from the arguments and defaults to an empty string. On
		// restore it comes from the "stkID" key that onSaveInstanceState writes.
		if (savedInstanceState == null) {
			stockId = getArguments().getString("stkID", "");
		} else {
			stockId = savedInstanceState.getString("stkID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + this.compositeKey + "}");
        messageProperties = ConfigLoader.loadMessages(activity);
        configProperties = ConfigLoader.loadConfig(activity);

        rootView = inflater.inflate(LayoutRes.native_sp_new_w_price, container, false);
        rootView.setBackgroundColor(0xFF111416);

        dateView = rootView.findViewById(IdRes2.date);

		listView = rootView.findViewById(IdRes2.basedata_listview);
		listView.setFocusable(false); //不可點選
		adapter = new WarrantPriceAdapter();

		// A reply held from before the view was recreated is shown again right away, without a new
		// request.
		if (responseJson != null)
		    adapter.setData(responseJson);
		listView.setAdapter(adapter);
		
		// 資訊內容
		contentLayout = rootView.findViewById(IdRes2.content_layout);

		// No Data Text
		noDataText = rootView.findViewById(IdRes2.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil
				.dpToPx(activity, 16));
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending refresh messages so that a late reply does not touch the views of a
		// destroyed layout.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", this.stockId);
    }

	/******************** Tool ********************/

    private class WarrantPriceAdapter extends BaseAdapter {
        /**
         * Seventeen fields, "b" through "r", one per row. Field "a" holds the date and is shown
         * separately.
         */
        String[] itemKeys = {"b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r"};
        JSONObject titleJson;
        private JSONObject summaryJson;
        private JSONObject item;
        private final int titleColor = 0xFFE1E1E1;
        private final int backgroundColor = 0xFF111416;
        private final int lineColor = 0xFF283337;
        /**
         * Screen width is split 40/60 between label and value. For example, 1080px gives 432px and
         * 648px.
         */
        private int titleWidth = (int)DisplayUtil.getScreenWidth(activity)*4/10;
        private int contentWidth = (int)DisplayUtil.getScreenWidth(activity)*6/10;
        private int textSize;
        /**
         * Composite-mode labels, matched by index to keys "n" through "r".
         */
        private String[] titleTexts = {
                "週轉率(%)","報酬率(%)","本益比","總市值(仟元)","發行股數(張)"
        };

        /**
         * Takes the first entry of root.item as the row source. A JSONException sets item to null,
         * which makes getCount return 0. The value textSize is set only here, but getView cannot
         * run earlier because getCount is 0 while item is null.
         */
        public void setData(JSONObject object) {
            summaryJson = object;
            try {
                if(summaryJson != null)
                    item = summaryJson.getJSONObject("root").getJSONArray("item").getJSONObject(0);
                if(!isComposite) {
                    titleJson = new JSONObject("{" +
                            "\"b\": \"收盤價(元)\"," +
                            "\"c\": \"漲跌價\"," +
                            "\"d\": \"漲跌幅(%)\"," +
                            "\"e\": \"開盤價(元)\"," +
                            "\"f\": \"最高價(元)\"," +
                            "\"g\": \"最低價(元)\"," +
                            "\"h\": \"成交量(張)\"," +
                            "\"i\": \"成交值(仟元)\"," +
                            "\"j\": \"成交筆數\"," +
                            "\"k\": \"最後委買價\"," +
                            "\"l\": \"最後委賣價\"," +
                            "\"m\": \"盤後交易量\"," +
                            "\"n\": \"週轉率(%)\"," +
                            "\"o\": \"報酬率(%)\"," +
                            "\"p\": \"本益比\"," +
                            "\"q\": \"總市值(仟元)\"," +
                            "\"r\": \"發行股數(張)\"" +
                            "}");
                } else {
                    // Composite mode swaps the key array, so positions 0 to 4 read fields "n" to
                    // "r".
                    itemKeys = new String[] { "n", "o", "p", "q", "r" };
                }
            } catch (JSONException ex) {
                item = null;
            }
            textSize = DisplayUtil.dpToPx(activity, 16);
        }

        @Override
        public int getCount() {
            int count;
            try {
                if (item == null)
                    return 0;
                // Composite mode always shows five rows, whatever the item holds.
                if(isComposite)
                    return 5;
                // An item with fields "a" through "r" has length 18, which gives 17 rows.
                count = item.length() - 1;       // 不含日期欄位(a)
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
            return count;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row gets its colors, text size and 32dp height once, and the holder is stored
            // in the tag. A recycled row only updates its position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(
                        LayoutRes.sp_new_w_price_item, parent, false);
                holder.titleView = (TextView) convertView
                        .findViewById(IdRes2.item_title);
                holder.titleView.setTextColor(titleColor);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.contentView = (TextView) convertView
                        .findViewById(IdRes2.item_content);
                holder.contentView.setTextColor(titleColor);
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.position = position;
                holder.bottomLine = convertView.findViewById(IdRes2.bottom_line);
                convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
                convertView.setBackgroundColor(backgroundColor);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }

            if(isComposite) {
                DisplayUtil.setAutoFitText(holder.titleView, titleTexts[position], titleWidth, textSize);
                // An empty field is shown as "-".
                DisplayUtil.setAutoFitTextColor(holder.contentView,item.optString(itemKeys[position]).length() > 0 ? item.optString(itemKeys[position]) : "-", contentWidth, textSize, titleColor);
                // Position 4 is the last composite row, and it shows the bottom line.
                if(position == 4)
                    holder.bottomLine.setVisibility(View.VISIBLE);
            }
            else {
                // optString returns an empty string for a missing key, so a missing field still
                // gets a row and is shown as "-".
                if (item != null && item.optString(itemKeys[position]) != null) {

                    // Field "c" is colored by StringUtil.getChangeColor, which compares its value
                    // with "0.00". An empty value gets a plain "-" at the fixed 60% width.
                    if (itemKeys[position].equals("c")) {
                        holder.titleView.setText(titleJson.optString(itemKeys[position]));
                        DisplayUtil.setAutoFitText(holder.titleView, titleJson.optString(itemKeys[position]), titleWidth, textSize);
                        if (item.optString(itemKeys[position]).length() > 0)
                            DisplayUtil.setAutoFitTextColor(holder.contentView, item.optString(itemKeys[position]), contentWidth, textSize, StringUtil.getChangeColor("0.00", item.optString(itemKeys[position])));
                        else
                            DisplayUtil.setAutoFitTextColor(holder.contentView, "-", (int) DisplayUtil.getScreenWidth(activity) * 6 / 10, textSize, 0xFFE1E1E1);
                    } else {
                        holder.titleView.setText(titleJson.optString(itemKeys[position]));
                        DisplayUtil.setAutoFitText(holder.titleView, titleJson.optString(itemKeys[position]), titleWidth, textSize);
                        DisplayUtil.setAutoFitTextColor(holder.contentView, item.optString(itemKeys[position]).length() > 0 ? item.optString(itemKeys[position]) : "-", contentWidth, textSize, 0xFFE1E1E1);
                    }
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView titleView;
            TextView contentView;
            View bottomLine;
            int position;
        }
    }

	/******************** Callback ********************/

    private TelegramCallback dataCallback = new TelegramCallback() {
		@Override
		public void onConnect() {
			// 傳送電文逾時
			ToastUtil.showMessage(activity, messageProperties
					.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			// Posting message 0 makes the handler redraw from whatever responseJson holds; a null
			// value shows the no-data view.
			Message message = uiHandler.obtainMessage();
			message.what = 0;
			uiHandler.sendMessage(message);
		}

		@Override
		public void onMessage(TelegramData telegramData) {
			// The progress indicator is dismissed before the result is checked, so it closes on
			// both success and failure.
			host.dismissProgress();
			String responseRc = ParserTelegram.getResponseCode(telegramData.content);
			// Success needs statusCode 0, errorCode 0 and a response code of "000".
			if (telegramData.statusCode == 0 && telegramData.errorCode == 0
					&& responseRc.equals("000")) {

				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.content);
				
				try {
					responseJson = new JSONObject(telegramData.content);
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that fails to parse leaves responseJson null, so the handler then
					// shows the no-data view.
					responseJson = null;
				}

				uiHandler.sendEmptyMessage(0);

			} else {
				// On failure this path leaves responseJson as it was, so the handler redraws any
				// data already held.
				ToastUtil.showMessage(activity, telegramData.message);
				Message message = uiHandler.obtainMessage();
				message.what = 0;
				uiHandler.sendMessage(message);
			}
		}
	};

    private TelegramCallback rawDataCallback = new TelegramCallback() {
        @Override
        public void onConnect() {
            // 傳送電文逾時
            ToastUtil.showMessage(activity, messageProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }

        @Override
        public void onMessage(TelegramData telegramData) {
            host.dismissProgress();
            // The raw bytes are converted to a string once for the response code and again for
            // parsing.
            String responseRc = ParserTelegram.getResponseCode(StringUtil.bytesToString(telegramData.rawData));
            if (telegramData.statusCode == 0 && telegramData.errorCode == 0
                    && responseRc.equals("000")) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.content);

                try {
                    responseJson = new JSONObject(StringUtil.bytesToString(telegramData.rawData));
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }

                uiHandler.sendEmptyMessage(0);

            } else {
                // Unlike dataCallback, a failed raw reply clears the held data, so the no-data
                // view is shown.
                responseJson = null;
                ToastUtil.showMessage(activity, telegramData.message);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }
    };

	/******************** To Refresh Layout ********************/

	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// The no-data view is shown when there is no reply, no "root" key, or a root
					// "rc" other than "000".
					if (responseJson == null || !responseJson.has("root")
							|| !responseJson.getJSONObject("root").getString("rc").equals("000")) {
						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
						break;
					}

					contentLayout.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
					// The date is the first item's "a" field, fitted to the date view's current
					// width at 12dp.
					DisplayUtil.setAutoFitTextColor(dateView,
							responseJson.getJSONObject("root").getJSONArray("item").getJSONObject(0).getString("a"),
							dateView.getWidth(),
							DisplayUtil.dpToPx(activity, 12), 0xFFFFAF00);
                    adapter.setData(responseJson);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					contentLayout.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
				}
				break;
			default:
				return false;
			}
			return true;
		}
	});
	
	/******************** Override Method ********************/

    // 刷新資料
    @Override
    public void refreshData() {
        super.refreshData();

        // Picks the JSON command path or the raw-byte path for the request.
        if (AppSettings.isGuideShown())
            requestData();
        else
            requestStaticPrice();

        // Cleared after the request goes out, so a view recreated while the reply is pending does
        // not show the old data.
        responseJson = null;
    }

}
