/*
 * Fetches records for the current stock code and shows them in an ExpandableListView, with one
 * header per parsed group and one row per record; tapping a row opens its detail block.
 * refreshData picks one of two request paths by the guide setting, and each path has its own
 * callback. Both callbacks store the parsed list in directorQualityList and post message 0 to the
 * handler. The handler alone updates the views, choosing between the list and the no-data text
 * from directorQualityList and isLoading. setSTKItem resets that state for a new stock, and
 * onCreateView must have run before any message is handled.
 */
package app.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import app.net.AppLog;
import app.net.TelegramCallback;
import app.net.TelegramData;
import app.request.RequestBuilder;

import java.util.ArrayList;
import java.util.HashSet;

public class HoldStockTransFragment extends BaseStockFragment
{

	private static String TAG = "NativeHoldStockTrans";

	/**
	 * Gate for the Log.d calls that dump setSTKItem and response content; with false none of them
	 * run.
	 */
	private static boolean DEBUG = false;
	private int columnWidth = 0;

	private View rootView;
	private LinearLayout tebLayout;

	/**
	 * Stock code sent by both request paths; set from arguments or saved state in onCreate and
	 * replaced by setSTKItem, which turns a null code into an empty string.
	 */
	private String stockCode;

	private String[] listItemKeys, popViewKeys;

	private final int mode = 0;

	private ExpandableListView listView;
	private DirectorQualityAdapter adapter;
	/**
	 * Parsed result shared by both callbacks, refreshData and the handler; null means nothing to
	 * show, and the handler then shows the no-data text unless isLoading is still true.
	 */
	private ArrayList<NativeDirectorQualityList> directorQualityList;

	/**
	 * Assigned in the instance initializer at the end of the class, so it exists before any
	 * callback can post to it; every post uses what 0.
	 */
	private Handler handler;
	private LinearLayout contentLayout;

	/**
	 * Reply handler for requestData's GET request.
	 */
	private TelegramCallback queryCallback = new TelegramCallback()
	{

		// Shows the timeout message from messageProperties, clears isLoading and posts message 0,
		// so the handler shows the no-data text if no list is held or redraws the one still held.
		@Override
		public void onConnect()
		{
			isLoading = false;
			ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}

		@Override
		public void onMessage(TelegramData telegramData)
		{
			host.dismissProgress();
			// Success needs both status fields to be 0 and the content to contain "000"; the
			// parsed list then replaces directorQualityList before message 0 is posted.
			if (telegramData.status == 0 && telegramData.subStatus == 0)
			{
				// A match at any index, including 0, counts as success.
				if (telegramData.content.indexOf("000") >= 0)
				{
					if (DEBUG)
						Log.d(TAG, "telegramData.content=" + telegramData.content);
					directorQualityList = ParserTelegram.parseQualities(telegramData.content);
					handler.sendEmptyMessage(0);
				}
				else
				{
					// Here the previous directorQualityList is kept, so message 0 redraws it if
					// present; responseCallback clears it in the same case.
					isLoading = false;
					ToastUtil.show(activity, telegramData.errorMessage);
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
			else
			{
				isLoading = false;
				ToastUtil.show(activity, telegramData.errorMessage);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Request path used by refreshData when AppSettings.isGuideShown() is false: built with
	 * concatTwo and sent through queryStock with "S", so the reply goes to responseCallback.
	 */
	private void requestNewTrans()
	{
		String request = RequestBuilder.getInstance().concatTwo("SpNewTransStk", stockCode);
		handlePublishResult(PublishTelegram.getInstance().queryStock("S", request, responseCallback));
	}

	@Override
	public void setSTKItem(STKItem stkItem)
	{
		super.setSTKItem(stkItem);
		if (DEBUG)
			Log.d(TAG, "setSTKItem");
		String id = stkItem.code;
		if (id != null)
		{
			stockCode = id;
		}
		else
		{
			stockCode = "";
		}
		isLoading = true;
		directorQualityList = null;
	}

	@Override
	protected void requestData()
	{
		// Built with concat, unlike requestNewTrans, and sent as a GET whose reply goes to
		// queryCallback.
		String request = RequestBuilder.getInstance().concat("SpNewTransStk", stockCode);
		handlePublishResult(PublishTelegram.getInstance().sendGetRequest(request, queryCallback));
	}

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		// A fresh start reads idCode from the arguments, defaulting to an empty string; a restore
		// reads the value onSaveInstanceState wrote under the same key.
		if (savedState == null)
		{
			stockCode = getArguments().getString("idCode", "");
		}
		else
		{
			stockCode = savedState.getString("idCode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + instanceTag + "}");
		messageProperties = ConfigLoader.loadUiProps(activity);
		configProperties = ConfigLoader.loadStockProps(activity);

		columnWidth = (int) DisplayUtil.screenWidth(activity) / 5;
		// With an empty or missing property, split yields a one-element array holding an empty
		// string, not an empty array.
		listItemKeys = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
		popViewKeys = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

		rootView = inflater.inflate(LayoutRes.native_directiors_quality, container, false);

		tebLayout = rootView.findViewById(IdRes2.teb_layout);
		tebLayout.getLayoutParams().height = (int) DisplayUtil.scaledSize(activity, 18);
		tebLayout.setBackgroundColor(0xFF090A0B);

		TextView dateView = rootView.findViewById(IdRes2.text_change_date);
		dateView.getLayoutParams().height = (int) DisplayUtil.scaledSize(activity, 18);
		// Header widths are 5/18 of the screen for the date and 2/9 for each of the other three,
		// matching the row widths in DirectorQualityAdapter.setData; on a 1080-pixel screen that
		// is 300 + 3 × 240 = 1020 pixels.
		dateView.getLayoutParams().width = (int) DisplayUtil.screenWidth(activity) * 5 / 18 ;
		dateView.setGravity(Gravity.LEFT);
		dateView.setText("申報日期");

		TextView setStockView = rootView.findViewById(IdRes2.text_set_stock);
		setStockView.getLayoutParams().height = (int) DisplayUtil.scaledSize(activity, 18);
		setStockView.getLayoutParams().width = (int) DisplayUtil.screenWidth(activity)*2/9 ;
		setStockView.setText("轉讓方式");
		setStockView.setGravity(Gravity.RIGHT);
		

		
		TextView reverStockView = rootView.findViewById(IdRes2.text_revers_stock);
		reverStockView.getLayoutParams().height = (int) DisplayUtil.scaledSize(activity, 18);
		reverStockView.getLayoutParams().width = (int) DisplayUtil.screenWidth(activity)*2/9 ;
		reverStockView.setText("轉讓股數");
		reverStockView.setGravity(Gravity.RIGHT);
		
		
		TextView reverserTitleView = rootView.findViewById(IdRes2.text_reverser);
		reverserTitleView.getLayoutParams().height = (int) DisplayUtil.scaledSize(activity, 18);
		reverserTitleView.getLayoutParams().width = (int) DisplayUtil.screenWidth(activity)*2/9 ;		
		reverserTitleView.setText("申報人");
		reverserTitleView.setGravity(Gravity.RIGHT);

		
		
		
		listView = rootView.findViewById(IdRes2.adjornal_listview);
		listView.setDivider(null);
		listView.setChildDivider(null);
		// The adapter starts without data, so getGroupCount returns 0 until the handler calls
		// setData.
		adapter = new DirectorQualityAdapter();
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(null);
		listView.setOnGroupExpandListener(null);

		contentLayout = rootView.findViewById(IdRes2.content_layout);
		noDataText = rootView.findViewById(IdRes2.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledSize(activity, 16));

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Removes pending handler messages so none runs against the views of the destroyed layout.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored under idCode so onCreate can restore the code after recreation.
		outState.putString("idCode", stockCode);
	}

	/**
	 * Caches the views of one recycled child row, so they are looked up once at inflation and only
	 * rebound afterwards.
	 */
	private class ChildViewHolder
	{
		TextView dateView;
		TextView setNumberView;
		TextView reverNumberView;
		TextView reverserView;

		/**
		 * Expanded state of the row currently bound, copied from the adapter on every bind.
		 */
		boolean expanded = false;
		View arrowView;

		LinearLayout detailLayout;
		TextView idView;
		TextView numberView;
		TextView manView;

		View dividerView;
	}

	private class YearTitleHolder
	{
		TextView titleView;
	}

	private class DirectorQualityAdapter extends BaseExpandableListAdapter
	{
		private final int titleColor = 0xFFFFB600;
		private final int textColor = 0xFFE1E1E1;
		private final int altColor = 0xFFA3AEB2;
		private ArrayList<NativeDirectorQualityList> data;
		/**
		 * Open rows keyed by the packed (group, child) position; setData does not clear it, so
		 * after new data the same positions stay open.
		 */
		private final HashSet<Long> expandedRows = new HashSet<Long>();
		private int textSize;

		private int reverserWidth ;
		private int dateWidth ;
		private int numberWidth ;
		private int fullWidth;			
	
    
		/**
		 * Must run before rows are bound, because getChildView sizes new rows from these widths.
		 * reverserWidth leaves room for the arrow, which is textSize × 0.8 wide: on a 1080-pixel
		 * screen with textSize 42, date is 300, each number column 240, reverser 240 − 33.6 → 206
		 * and arrow 33.
		 */
		public void setData(ArrayList<NativeDirectorQualityList> data)
		{
			this.data = data;
			textSize = (int) DisplayUtil.scaledSize(activity, 14);
			
			reverserWidth = (int) (((DisplayUtil.screenWidth(activity)*2.0f/9.0f)-(textSize*0.8)));
			dateWidth = (int) (((DisplayUtil.screenWidth(activity)*5.0f/18.0f)));
			numberWidth = (int) (((DisplayUtil.screenWidth(activity)*2.0f/9.0f)));			
			fullWidth = (int) (DisplayUtil.screenWidth(activity));
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// A group whose item list is null yields an empty string.
			if (data.get(groupPosition).item == null)
			{
				return "";
			}
             
			return data.get(groupPosition).item.get(childPosition);
		}

		/**
		 * Every child and group id is 0; hasStableIds returns false, so the list does not rely on
		 * them.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition)
		{

			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			View view;
			final ChildViewHolder holder;
			// Widths, gravity and colors are set only when a row is first inflated; a recycled row
			// keeps them and gets only text, expansion state and detail heights rebound below.
			if (convertView == null)
			{
				view = activity.getLayoutInflater().inflate(LayoutRes.native_holdstock_trans_child_item, parent, false);

				holder = new ChildViewHolder();
				holder.dateView = view.findViewById(IdRes2.text_date);
				holder.dateView.getLayoutParams().width = dateWidth;
				holder.dateView.setGravity(Gravity.LEFT);
				
				holder.dateView.setTextColor(textColor);

				holder.setNumberView = view.findViewById(IdRes2.text_set_number);
				holder.setNumberView.getLayoutParams().width = numberWidth;
				holder.setNumberView.setGravity(Gravity.RIGHT);
				holder.setNumberView.setTextColor(textColor);
					
				
				holder.reverNumberView = view.findViewById(IdRes2.text_revers_number);
				holder.reverNumberView.getLayoutParams().width = numberWidth;
				holder.reverNumberView.setGravity(Gravity.RIGHT);
				holder.reverNumberView.setTextColor(textColor);
				
				holder.reverserView = view.findViewById(IdRes2.text_reverser);
				holder.reverserView.getLayoutParams().width = reverserWidth;
				holder.reverserView.setGravity(Gravity.RIGHT);
				holder.reverserView.setTextColor(textColor);
			
				
				holder.arrowView = view.findViewById(IdRes2.item_arrow);
				holder.arrowView.getLayoutParams().width = (int) (textSize * 0.8);
				holder.arrowView.getLayoutParams().height = textSize;
				holder.arrowView.setVisibility(View.VISIBLE);

				holder.detailLayout = view.findViewById(IdRes2.dn_layout);
				holder.detailLayout.getLayoutParams().height = (int) (textSize * 4.5);

				holder.idView = view.findViewById(IdRes2.text_id);
				holder.idView.getLayoutParams().width = fullWidth;
				holder.idView.getLayoutParams().height = (int) (textSize * 1.5);
				
				holder.manView = view.findViewById(IdRes2.text_man);
				holder.manView.getLayoutParams().width = fullWidth;
				holder.manView.getLayoutParams().height = (int) (textSize * 1.5);
				
				holder.numberView = view.findViewById(IdRes2.text_number);
				holder.numberView.getLayoutParams().width = fullWidth;
				holder.numberView.getLayoutParams().height = (int) (textSize * 1.5);

				holder.dividerView = view.findViewById(IdRes2.child_divider);
				holder.dividerView.getLayoutParams().height = (int) DisplayUtil.scaledSize(activity, 1);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (ChildViewHolder) convertView.getTag();
			}

			// The same holder is rebound to different positions, so the open state is looked up by
			// packed key on every bind.
			final long rowKey = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
			holder.expanded = expandedRows.contains(rowKey);

			// Shows the date from just after its first slash, so "A/B/C" becomes "B/C"; with no
			// slash indexOf gives −1, the substring starts at 0, and the whole string is shown.
			holder.dateView.setText(data.get(groupPosition).item.get(childPosition).date.substring(data.get(groupPosition).item.get(childPosition).date.indexOf("/")+1));
			holder.setNumberView.setText(data.get(groupPosition).item.get(childPosition).setStockNumber);
			holder.reverNumberView.setText(data.get(groupPosition).item.get(childPosition).reverStockNumber);
			holder.reverserView.setText(data.get(groupPosition).item.get(childPosition).setStockMan);	
		
			

			if (holder.expanded)
			{
				holder.arrowView.setBackgroundResource(DrawableRes.b_tbar_list_close_p);
				holder.detailLayout.setVisibility(View.VISIBLE);
				holder.idView.setVisibility(View.VISIBLE);
				holder.manView.setVisibility(View.VISIBLE);
				holder.numberView.setVisibility(View.VISIBLE);
				// Each detail line joins a label in altColor (A3AEB2) and a value in textColor
				// (E1E1E1) through Html.fromHtml; a null value is shown as empty.
				String idString = data.get(groupPosition).item.get(childPosition).setStockManID;
				if(idString==null)idString = "";
				String idStringHtml = "<font color=#A3AEB2>申報人身分: </font><font color=#E1E1E1>" + idString + "</font>";
				holder.idView.setText(Html.fromHtml(idStringHtml));
				holder.idView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * 0.95));
				String numberString =  data.get(groupPosition).item.get(childPosition).totalsetStockNumber;
				if(numberString==null)numberString = "";	
				String numberStringHtml = "<font color=#A3AEB2>受讓人: </font><font color=#E1E1E1>" + numberString + "</font>";
				holder.numberView.setText(Html.fromHtml(numberStringHtml));
				holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * 0.95));
				String manString =  data.get(groupPosition).item.get(childPosition).ManAble;
				if(manString==null)manString = "";	
				// A non-empty value shows the third line and restores heights a recycled view may
				// have shrunk. An empty one hides that line and shrinks the detail block from 4.5
				// to 3 text sizes, which fits the two remaining lines of 1.5.
				if (!"".equals(manString))
				{
					holder.manView.setVisibility(View.VISIBLE);
					holder.manView.getLayoutParams().height = (int) (textSize * 1.5);
					holder.detailLayout.getLayoutParams().height = (int) (textSize * 4.5);
					String manStringHtml = "<font color=#A3AEB2>有效轉讓期間: </font><font color=#E1E1E1>" + manString + "</font>";
					holder.manView.setText(Html.fromHtml(manStringHtml));
					holder.manView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * 0.95));
				}	
				else
				{
					String manStringHtml = "<font color=#A3AEB2>受讓人: </font><font color=#E1E1E1>" + manString + "</font>";
					holder.manView.setText(Html.fromHtml(manStringHtml));
					holder.manView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * 0.95));
					holder.manView.getLayoutParams().height = 0;
					holder.detailLayout.getLayoutParams().height = textSize * 3;				
					holder.manView.setVisibility(View.GONE);
				}
				
			}
			else
			{
				// A closed row hides only the detail block; its three lines keep their visibility
				// and are set again when the row opens.
				holder.arrowView.setBackgroundResource(DrawableRes.b_tbar_list_open_n);
				holder.detailLayout.setVisibility(View.GONE);
			}

			holder.dateView.invalidate();
			holder.setNumberView.invalidate();
			holder.reverNumberView.invalidate();
			holder.reverserView.invalidate();
			holder.detailLayout.invalidate();
			holder.idView.invalidate();
			holder.numberView.invalidate();
			holder.manView.invalidate();
			
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Toggles only this row, then rebinds every visible row so the arrow and
					// detail block follow the flag.
					holder.expanded = !holder.expanded;
					if (holder.expanded)
						expandedRows.add(rowKey);
					else
						expandedRows.remove(rowKey);
					adapter.notifyDataSetChanged();
				}
			});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// A group whose list is null reports zero children.
			if (data.get(groupPosition).item == null)
				return 0;
			return data.get(groupPosition).item.size();

		}
		

		@Override
		public Object getGroup(int groupPosition)
		{
			return data.get(groupPosition).date;
		}

		@Override
		public int getGroupCount()
		{
			// Before the first setData there are no groups.
			if (data == null)
				return 0;
			return data.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			final YearTitleHolder holder;
			View view;
			if (convertView == null)
			{
				view = activity.getLayoutInflater().inflate(LayoutRes.native_hold_stock_year_title, parent, false);
				holder = new YearTitleHolder();
				holder.titleView = view.findViewById(IdRes2.text_year_title);
				holder.titleView.getLayoutParams().width = (int) DisplayUtil.screenWidth(activity);
				holder.titleView.setGravity(Gravity.LEFT);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (YearTitleHolder) view.getTag();
			}
			view.setId(groupPosition);

			holder.titleView.setText(data.get(groupPosition).date);
			holder.titleView.setTextColor(titleColor);
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			holder.titleView.invalidate();
			// The empty listener makes the header consume taps, so tapping a header does not
			// collapse the group the handler expanded.
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

				}
			});

			return view;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}

	/**
	 * After sending the request chosen by the guide setting, it binds any list already held and
	 * posts message 0 at once, so the current state shows while the reply is pending. After
	 * setSTKItem that post changes nothing, because the list is null and isLoading is true.
	 */
	@Override
	public void refreshData()
	{
		super.refreshData();
		if (AppSettings.isGuideShown())
		{
			requestData();
		}
		else
		{
			requestNewTrans();
		}
		if (directorQualityList != null)
			adapter.setData(directorQualityList);
		handler.sendEmptyMessage(0);
	}

	
	/**
	 * Reply handler for requestNewTrans: decodes rawContent with StringUtil.toText and reads its
	 * code through ParserTelegram.parseCode. Success needs both status fields to be 0 and the code
	 * to equal "000" exactly, and the list is then parsed from the decoded raw text.
	 */
	private TelegramCallback responseCallback = new TelegramCallback()
	{
		
		@Override
		public void onMessage(TelegramData telegramData)
		{
			host.dismissProgress();
			String newText = StringUtil.toText(telegramData.rawContent);
			String error = ParserTelegram.parseCode(newText);
			if (telegramData.status == 0 && telegramData.subStatus == 0)
			{
				if(error.equals("000"))
				{			
					if (DEBUG)
						Log.d(TAG, "telegramData.content=" + telegramData.content);
					directorQualityList = ParserTelegram.parseQualities(StringUtil.toText(telegramData.rawContent));
					handler.sendEmptyMessage(0);
				}	
				else 
				{
					// On either failure the list and isLoading are cleared, so message 0 hides the
					// content and shows the no-data text.
					isLoading = false;
					directorQualityList = null;
					ToastUtil.show(activity, telegramData.errorMessage);
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}	
			else
			{
				isLoading = false;
				directorQualityList = null;
				ToastUtil.show(activity, telegramData.errorMessage);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
		
		// Same steps as queryCallback.onConnect; the held list is left as it was.
		@Override
		public void onConnect()
		{
			isLoading = false;
			ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	{ // 初始化消息句柄
		// The handler exists from construction, but its callback uses contentLayout, noDataText,
		// adapter and listView, so message 0 must be handled only after onCreateView has set them.
		handler = new Handler(new Handler.Callback()
		{

			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					if (directorQualityList == null)
					{
						// A null list while isLoading is true means a request is pending, so the
						// current view is left as it is.
						if (isLoading)
						{
							return true;
						}
						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
					}
					else
					{
						contentLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);

						adapter.setData(directorQualityList);
						// Expands every group from last to first: with 3 groups it expands 2, then
						// 1, then 0.
						for (int i = 0; i < directorQualityList.size(); i++)
							listView.expandGroup(directorQualityList.size() - i - 1);
						adapter.notifyDataSetChanged();
					}
					return true;
					default:
						break;
				}
				return false;
			}
		});
	}
}
