/*
 * Fetches one stock's records and shows them in an ExpandableListView, with every group expanded.
 * Each group is a date header over rows of key and content pairs. refreshData sends one of two
 * requests depending on AppSettings.isGuideShown(), and each request has its own callback. Each
 * callback stores the parsed list in treasuryList and posts message 0 to uiHandler. On that
 * message the handler uses treasuryList and isLoading to keep the current views, show the no-data
 * text, or fill the adapter and expand every group. The header rows take their taps themselves, so
 * groups stay open.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.ConnectionListener;
import app.net.DebugLog;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;

public class TreasuryStockFragment extends BaseStockFragment {

	private static String TAG = "NativeBuyTreasuryStock";
	private static boolean DEBUG = false;

	private String stockId;

	private ExpandableListView listView;

	private TreasuryAdapter adapter;

    private String[] listItemKeys;
    private String[] popViewKeys;

    private int itemHeight = 0;

    private ArrayList<NativeBuyTreasuryStockObject> treasuryList;

    private View rootView;
    private LinearLayout contentLayout;

    private final int initialZero = 0;

	@Override
	public void setSTKItem(STKItem stockItem) {
		super.setSTKItem(stockItem);

		if(DEBUG) Log.d(TAG, "setSTKItem");

		// A null code becomes "" so the request strings never hold "null".
		if(stockItem.code != null) stockId = stockItem.code;
		else stockId = "";

		// Starting in the loading state with no list makes message 0 leave the views alone until a
		// reply comes.
		isLoading = true;
		treasuryList = null;
	}

	@Override
	protected void requestData() {
		// The request key is "SpNewTreasStk" plus the stock code. The reply arrives on
		// treasuryCallback.
		String TreasuryStockString = RequestBuilder.getInstance().concat("SpNewTreasStk", stockId);
		handlePublishResult(PublishTelegram.getInstance().sendGetRequest(TreasuryStockString, treasuryCallback));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState == null) {// use Bundle
            // On recreation only the stock code is read back. The list is fetched again through
            // refreshData.
            stockId = getArguments().getString("idCode", "");
		}
		else {// use tmpSav
			stockId = savedInstanceState.getString("idCode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + instanceTag + "}");

		messageProperties = ConfigLoader.getMessageProperties(activity);
        configProperties = ConfigLoader.getConfigProperties(activity);

        itemHeight = (int) DisplayUtil.getScreenWidth(activity) / 5;

        listItemKeys = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
        popViewKeys  = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW" , "").split(",");

		rootView =inflater.inflate(LayoutRes.native_buy_treasurystock_object, container, false);

	    listView = rootView.findViewById(IdRes2.adjornal_listview); {
			adapter = new TreasuryAdapter();
			listView.setAdapter(adapter);

			// With no group indicator, headers show no expand or collapse icon.
			listView.setGroupIndicator(null);

			// Null listeners leave ExpandableListView's default handling in place.
			listView.setOnGroupClickListener(null);
			listView.setOnGroupExpandListener(null);
			listView.setOnChildClickListener(null);
	    }

	    // contentLayout and noDataText are toggled as a pair by uiHandler.
	    contentLayout = rootView.findViewById(IdRes2.content_layout);

	    noDataText = rootView.findViewById(IdRes2.no_data_text); {//沒有資料字樣
        	noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        	noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        }

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending messages so uiHandler does not touch contentLayout or listView after the
		// view is destroyed.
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
        else requestSpTreasury();

        // A list from an earlier load is handed to the adapter before the new request answers.
        if(null != treasuryList)
			adapter.setItems(treasuryList);

        uiHandler.sendEmptyMessage(0);
	}
	
	private void requestSpTreasury(){
		String TreasuryStockString = RequestBuilder.getInstance().concatTwo("SpNewTreasStk", stockId);
		handlePublishResult(PublishTelegram.getInstance().queryStock("S", TreasuryStockString, spTreasuryCallback));
	}

	private ConnectionListener treasuryCallback = new ConnectionListener(){

		@Override
		public void onConnect() {
			// onConnect is handled as a timeout. Clearing isLoading lets a null list show the
			// no-data text.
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
				treasuryList = ParserTelegram.parseTreasuryStock(userdata.content);
				uiHandler.sendEmptyMessage(0);
			}
			else {
				// treasuryList is kept, so earlier data stays visible behind the error toast.
				isLoading = false;
				ToastUtil.show(activity, userdata.message);
				final Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}
	};
	
	private ConnectionListener spTreasuryCallback =  new ConnectionListener() {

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
			// The result code is parsed from the raw bytes and must equal "000" exactly.
			String code = ParserTelegram.parseResultCode(StringUtil.bytesToString(userData.data));
			if(userData.connectionStatus == 0 && userData.serverStatus == 0 && code.equals("000")) {
				if(DEBUG) Log.d(TAG, "telegramData.content=" + userData.content);

				treasuryList = ParserTelegram.parseTreasuryStock(StringUtil.bytesToString(userData.data));
				uiHandler.sendEmptyMessage(0);
			}
			else {
				isLoading = false;
				// Clearing the list makes the handler show the no-data text.
				treasuryList = null;
				ToastUtil.show(activity, userData.message);
				final Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}
	};

	private class TreasuryAdapter extends BaseExpandableListAdapter {

		private ArrayList<NativeBuyTreasuryStockObject> items;

		public void setItems(ArrayList<NativeBuyTreasuryStockObject> _items) {
			items = _items;

		    // textSize is set only here. Row views use it for their heights, so setItems must run
		    // before any rows are drawn. uiHandler keeps this order by calling it before it
		    // expands groups.
		    textSize = DisplayUtil.dpToPx(activity, 14);

	    	titleWidth = (int) DisplayUtil.getScreenWidth(activity) / 3;
	    	// At 1080 px the title gets 360 and the value 720.
	    	valueWidth = (int) DisplayUtil.getScreenWidth(activity) * 2 / 3;

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A group with no item list yields "" instead of a child object.
			return items.get(groupPosition).item == null ?"":items.get(groupPosition).item.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every id is 0. This is consistent with hasStableIds returning false.
			return 0;
		}

		private final int groupColor = 0xFF0C8BCF;
		private final int childColor = 0xFFE1E1E1;
		private  int textSize;
	    private  int titleWidth ;
	    private  int valueWidth;

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			ChildViewHolder holder;

			if(null == convertView) {
				convertView = activity.getLayoutInflater().inflate(LayoutRes.native_stock_adjornal_item, parent, false);
				holder = new ChildViewHolder();

				TextView title = convertView.findViewById(IdRes2.text_jornal_title);
				// The same widths as titleWidth and valueWidth are computed again here from the
				// screen width.
				title.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 3;
				title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				holder.titleView = title;

				TextView value = convertView.findViewById(IdRes2.text_jornal_value);
				value.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) * 2 / 3;
				value.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				holder.valueView = value;

				((ImageView)convertView.findViewById(IdRes2.item_arrow)).setVisibility(View.GONE);

				// Child rows are twice the text size tall. 14dp at density 3 is 42 px, which gives
				// an 84 px row.
				convertView.getLayoutParams().height = textSize*2;

				convertView.setTag(holder);
		    }
			else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			// Assumes the group's item list is non-null. getChildrenCount returns 0 for a null
			// list, so no child row is asked for in that case.
			holder.titleView.setText(items.get(groupPosition).item.get(childPosition).key);
			holder.valueView.setText(items.get(groupPosition).item.get(childPosition).content);
			holder.titleView.setTextColor(childColor);
			holder.valueView.setTextColor(childColor);
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize);
			holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize);
			holder.valueView.invalidate();
			holder.titleView.invalidate();

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return items.get(groupPosition).item != null ? items.get(groupPosition).item.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return items.get(groupPosition).date;
		}

		@Override
		public int getGroupCount() {
			// A null list gives no groups.
			return items == null ? 0 : items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			GroupViewHolder holder;

			if(null == convertView) {
				convertView = activity.getLayoutInflater().inflate(LayoutRes.native_stock_adjornal_item, parent, false);
				holder = new GroupViewHolder();

				TextView title = convertView.findViewById(IdRes2.text_jornal_title);
				// The header title spans the full screen width because the value and arrow views
				// are hidden.
				title.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity);
				title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				holder.titleView = title;

				((TextView)convertView.findViewById(IdRes2.text_jornal_value)).setVisibility(View.GONE);

				((ImageView)convertView.findViewById(IdRes2.item_arrow)).setVisibility(View.GONE);

				convertView.setBackgroundColor(Color.BLACK);

				convertView.setTag(holder);
		    }
			else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			// The view id is set to the group index on every bind, since convertView may come from
			// another group.
			convertView.setId(groupPosition);

			// The header text is the label "決議日期", two spaces, then the group's date string.
			holder.titleView.setText("決議日期" + "  " + ((String)getGroup(groupPosition)));
			holder.titleView.getLayoutParams().height = textSize*2;
			holder.titleView.setTextColor(groupColor);
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize);
			holder.titleView.invalidate();

			// An empty listener makes the header view consume taps. ExpandableListView then never
			// gets the group click that would collapse the group.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children report themselves as selectable.
			return true;
		}

	}

	private class GroupViewHolder {
		TextView titleView;
	}

	private class ChildViewHolder {
		TextView titleView;
		TextView valueView;
	}

	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch(msg.what) {
			case 0:// set treasury stock data
				// A null list while loading means no reply yet, so the views are left unchanged.
				if(treasuryList == null && isLoading) return true;

				if(treasuryList == null) {
                    contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					return true;
				}

                contentLayout.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.GONE);

				// The items must be set before groups are expanded, because expandGroup checks the
				// index against the adapter's group count.
				adapter.setItems(treasuryList);

				// Every group is expanded from the last index down. A list of 3 expands groups 2,
				// 1 and then 0.
				for(int x=0; x<treasuryList.size(); x++)
					listView.expandGroup(treasuryList.size()-x-1);

				adapter.notifyDataSetChanged();

				return true;
			default:
				return false;
			}
		}
	});

}
