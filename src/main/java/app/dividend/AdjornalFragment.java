/*
 * Fetches the journal entries for one stock and shows them as rows in a ListView, each row with an
 * event, a date and an arrow. The stock code comes from setSTKItem, the fragment arguments or
 * saved state. refreshData sends one of two requests depending on AppSettings.isGuideShown(), and
 * each request has its own callback. Each callback stores the parsed list in adjornalList and
 * posts message 0 to uiHandler. On that message the handler uses adjornalList and isLoading to
 * choose between keeping the current views, showing the no-data text, or filling the adapter.
 * Tapping a row that has a value opens the detail screen through StockNavigation.
 */
package app.dividend;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.net.ConnectionListener;
import app.net.DebugLog;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import com.drateto.function.IdRes2;
import com.drateto.function.IntegerIds;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import intent.StockNavigation;

import java.util.ArrayList;

public class AdjornalFragment extends BaseStockFragment {

	private static String TAG = "NativeStockADJornal";
	private static boolean DEBUG = false;

	private String stockId;

	private ListView listView;

	private AdjornalAdapter adapter;

    private String[] listItemKeys;
    private String[] popViewKeys;

    private int itemHeight = 0;

    private ArrayList<ADJornal> adjornalList;

    private View rootView;

    private final int initialZero = 0;

	@Override
	public void setSTKItem(STKItem stockItem) {
		super.setSTKItem(stockItem);

		if(DEBUG) Log.d(TAG, "setSTKItem");

		// A null code becomes "" so the request strings never hold "null".
		if(stockItem.code != null) stockId = stockItem.code;
		else stockId = "";

		// A new stock starts in the loading state with no list, so message 0 leaves the views
		// unchanged until a callback answers, rather than flashing the no-data text.
		isLoading = true;
		adjornalList = null;
	}

	@Override
	protected void requestData() {
		// The request key is "SpNewMJornalStk" plus the stock code and "1". The publish result
		// goes to the base class handlePublishResult, and the reply arrives on jornalCallback.
		String adjornalString = RequestBuilder.getInstance().concatThree("SpNewMJornalStk", stockId, "1");
		handlePublishResult(PublishTelegram.getInstance().sendGetRequest(adjornalString, jornalCallback));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the code comes from the arguments and defaults to "". On recreation
		// both the code and a list under "ADJornal" are read back from the bundle.
		if(savedInstanceState == null) {// use Bundle
            stockId = getArguments().getString("idCode", "");
		}
		else {// use tmpSav
			stockId      = savedInstanceState.getString("idCode");
		    adjornalList = savedInstanceState.getParcelable("ADJornal");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + instanceTag + "}");

		messageProperties = ConfigLoader.getMessageProperties(activity);
        configProperties = ConfigLoader.getConfigProperties(activity);

        itemHeight = (int) DisplayUtil.getScreenWidth(activity) / 5;

        // Both values are split on commas. A missing key gives "", which splits into a one-element
        // array holding "".
        listItemKeys = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
        popViewKeys  = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW" , "").split(",");

		rootView =inflater.inflate(LayoutRes.native_stock_adjornal_layout, container, false);

	    listView = rootView.findViewById(IdRes2.adjornal_listview); {
			adapter = new AdjornalAdapter();
			// A list restored in onCreate is handed to the adapter before it is attached, so rows
			// can show without waiting for a reply.
			if(null != adjornalList) adapter.setItems(adjornalList);
			listView.setAdapter(adapter);
		    listView.setDivider(null);
	    }

	    hintView = rootView.findViewById(IdRes2.hint_message); {
	    	hintView.setText(configProperties.getProperty("STOCK_ADJORNAL_HINT"));
	    	// 10dp is converted to pixels and passed with COMPLEX_UNIT_PX, so the density is
	    	// applied only once.
	    	hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));// 字號
	    	hintView.setTextColor(Color.WHITE);
	    	// The hint stays hidden until uiHandler finds a non-null list.
	    	hintView.setVisibility(View.GONE);
	    }

	    noDataText = rootView.findViewById(IdRes2.no_data_text); {//沒有資料字樣
        	noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        	noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        }

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending messages so uiHandler does not update listView, hintView or noDataText
		// after the view is gone.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("idCode", stockId);
	}

	@Override
	public void refreshData() {
		super.refreshData();

        if(AppSettings.isGuideShown()) requestData();
        else requestSpJornal();

        // Any previous list is shown again right away. Message 0 then either shows it, or does
        // nothing if the list is null and isLoading is still set.
        if(null != adjornalList)
			adapter.setItems(adjornalList);

        uiHandler.sendEmptyMessage(0);
	}

	private void requestSpJornal(){
		String jornalStkString = RequestBuilder.getInstance().joinThree("SpNewMJornalStk", stockId, "1");
		handlePublishResult(PublishTelegram.getInstance().queryStock("S", jornalStkString, spJornalCallback));
	}

	private ConnectionListener jornalCallback = new ConnectionListener(){

		@Override
		public void onConnect() {
			// onConnect is handled as a timeout. Clearing isLoading means the message that follows
			// shows the no-data text when no list exists.
			isLoading = false;
			ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			final Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void onMessage(TelegramResponse userdata) {
			host.dismissProgress();
			// The reply is accepted when both statuses are 0 and "000" appears anywhere in
			// content.
			if(userdata.connectionStatus==0 && userdata.serverStatus == 0 && userdata.content.indexOf("000") >= 0){
				if(DEBUG) Log.d(TAG, "telegramData.content=" + userdata.content);
				adjornalList = ParserTelegram.parseADJornal(userdata.content);
				// isLoading is not cleared here. The handler shows the rows because the list is
				// now non-null.
				uiHandler.sendEmptyMessage(0);
			}
			else {
				// adjornalList is kept, so a list from an earlier load stays on screen after an
				// error toast.
				isLoading = false;
				ToastUtil.show(activity, userdata.message);
				final Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}

	};
	private ConnectionListener spJornalCallback =  new ConnectionListener() {

		@Override
		public void onConnect() {
			isLoading = false;
			ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			final Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void onMessage(TelegramResponse userData) {
			host.dismissProgress();
			// The result code is parsed from the raw bytes and must equal "000" exactly, unlike
			// the substring check in jornalCallback.
			String code = ParserTelegram.parseResultCode(StringUtil.bytesToString(userData.data));
			if(userData.connectionStatus == 0 && userData.serverStatus == 0 && code.equals("000")) {
				if(DEBUG) Log.d(TAG, "telegramData.content=" + userData.content);

				adjornalList = ParserTelegram.parseADJornal(StringUtil.bytesToString(userData.data));
				uiHandler.sendEmptyMessage(0);
			}
			else {
				isLoading = false;
				// Clearing the list makes message 0 show the no-data text instead of stale rows.
				adjornalList = null;
				ToastUtil.show(activity, userData.message);
				final Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}
	};

	private class AdjornalAdapter extends BaseAdapter {

		private ArrayList<ADJornal> items;

		public void setItems(ArrayList<ADJornal> _items) {
			items = _items;
		    textSize = DisplayUtil.dpToPx(activity, 14);
		    // Column widths are fractions of the screen width. At 1080 px the title gets 324, the
		    // value 648 and the arrow (int)(1080*0.4/10) = 43.
		    jornalDate = (int)DisplayUtil.getScreenWidth(activity) * 3 / 10;
		    jornalValue = (int)DisplayUtil.getScreenWidth(activity) * 6 / 10;

			int itemWidth = (int)(DisplayUtil.getScreenWidth(activity) * 0.4 / 10) ;

            ARROW_WIDTH = itemWidth;

		}

		@Override
		public int getCount() {
			// Both a null list and an empty list give 0 rows.
			return items != null && items.size() != 0?items.size():0;
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed. The click handler reads from items by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private  int textSize;
	    private  int jornalDate ;
	    private  int jornalValue;

        private  int ARROW_WIDTH=0;


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemViewHolder holder;

			if(null == convertView) {
				holder = new ItemViewHolder();
				convertView = activity.getLayoutInflater().inflate(LayoutRes.native_stock_adjornal_item, parent, false);
				AbsListView.LayoutParams temp = (AbsListView.LayoutParams)convertView.getLayoutParams();
				// Row height is fixed only when a row is inflated. With more than 5 rows the root
				// height is split into count+1 slots, so a 1200 px root with 7 rows gives 150 px.
				// Otherwise the height comes from an integer resource in dp. Recycled rows keep
				// the height they were created with.
				if(getCount() > 5) temp.height = rootView.getHeight() / (getCount() + 1);
				else {
					int itemHeightId = activity.getResources().getInteger(IntegerIds.list_data_height2);
					temp.height = DisplayUtil.dpToPx(activity, itemHeightId) ;


				}
				TextView date = convertView.findViewById(IdRes2.text_jornal_title); {
					 date.getLayoutParams().width = jornalDate;
				}
				holder.titleView = date;

				TextView valueView = convertView.findViewById(IdRes2.text_jornal_value); {
                    valueView.setGravity(Gravity.LEFT);

					valueView.getLayoutParams().width = jornalValue;

					valueView.setSingleLine(false);
				}
				holder.valueView = valueView;

                ImageView arrow=convertView.findViewById(IdRes2.item_arrow);
                arrow.getLayoutParams().width=ARROW_WIDTH;

				convertView.setTag(holder);
	        } else {
	        	holder = (ItemViewHolder) convertView.getTag();
	        }
            //NULL CHECK
			if(items.get(position) == null) return convertView;

			if(items.get(position).date != null) {
				// An empty date is shown as "暫無".
				holder.valueView.setText(items.get(position).date.equals("")?"暫無":items.get(position).date);
				holder.valueView.setTextColor(Color.WHITE);
				holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				
				// 當沒有資料時隱藏箭頭
                ((ImageView)convertView.findViewById(IdRes2.item_arrow)).setVisibility(View.VISIBLE);
                // The arrow is made visible first, then hidden for "暫無" or an empty date, because
                // a recycled row may have hidden it before.
                if("暫無".equals(items.get(position).date) || "".equals(items.get(position).date))
                	((ImageView)convertView.findViewById(IdRes2.item_arrow)).setVisibility(View.GONE);
                //隱藏箭頭結束
                
				holder.valueView.invalidate();
			}
			if(items.get(position).event != null) {
				// Concatenating with "" turns the event into its string form.
				holder.titleView.setText(""+items.get(position).event);
				holder.titleView.setTextColor(Color.WHITE);
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}

			// The current position is stored in the holder, which is the view's tag. The click
			// listener reads the row being shown from there, not the position captured when it was
			// built.
			holder.position = position;
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ItemViewHolder holder = (ItemViewHolder) v.getTag();
					// Rows whose shown value is "暫無" or empty do nothing on tap, which matches the
					// hidden arrow.
					String checkText = holder.valueView.getText().toString();
					// 防呆，沒有資料就不會動作
					if("暫無".equals(checkText) || "".equals(checkText)) return;
					// 防呆結束
					final int position = holder.position;
					StockNavigation.openDetail(activity, host, pageData, items.get(position));
				}
				
			});

			return convertView;
		}

	}

	private class ItemViewHolder {
		TextView titleView;
		TextView valueView;
		int position;
	}

	private TextView hintView;

	/**
	 * Network callbacks hand their results to this handler through messages. Its Handler(Callback)
	 * constructor binds it to the looper of the thread that builds the fragment.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch(msg.what) {
			case 0:// set ADJornal Data

				// No list while still loading means no reply has arrived yet, so the views are
				// left as they are.
				if(adjornalList == null && isLoading) return true;

				if(adjornalList == null) {
					listView.setVisibility(View.GONE);
					hintView.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					return true;
				}
				
				listView.setVisibility(View.VISIBLE);
				hintView.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.GONE);
				
				// setItems recomputes the text size and widths before the list is redrawn.
				adapter.setItems(adjornalList);
				adapter.notifyDataSetChanged();

				return true;
			default:
				return false;
			}
		}
	});

}
