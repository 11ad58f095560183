/*
 * Shows pledge records for one stock code as an expandable list. Each group is a date header, and
 * each child row shows a date, pledged and released share counts and the pledger, with a detail
 * area that a tap toggles. refreshData sends one of two requests, chosen by
 * AppSettings.isGuideShown. The matching callback parses the reply into directorList and posts
 * message 0 to uiHandler. The handler then gives the list to the adapter, expands every group and
 * redraws, or it shows the no-data text instead. idCode survives recreation through the
 * saved-instance bundle, and queued handler messages are dropped when the view is destroyed.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.AppLog;
import app.net.TelegramCallback;
import app.net.TelegramData;
import app.request.RequestBuilder;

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
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Uses fields inherited from BaseStockFragment (activity, host, isLoading, noDataText,
 * messageProperties, configProperties, instanceTag). isLoading and directorList together decide
 * whether uiHandler waits, shows the list or shows no data.
 */
public class NativeDirectorsQualityFragment extends BaseStockFragment {
	private static String TAG = "NativeDirectorsQuality";
	/**
	 * When true, the raw response content is logged on each successful parse.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * Set in onCreateView to a fifth of the screen width; a 1080 px screen gives 216.
	 */
	private int itemWidth = 0;
	private View rootView;
	
	private String idCode;
	private ExpandableListView listView;
	private final int offset = 0;
	private LinearLayout contentLayout;
	
	private String[] listItemKeys;
	private String[] popViewKeys;
	private DirectorQualityAdapter adapter;
	/**
	 * The parsed response. Null means no reply has arrived yet, or the newPStk reply failed.
	 * Written by the callbacks and read by uiHandler and refreshData.
	 */
	private ArrayList<NativeDirectorQualityList> directorList;
	
	/**
	 * Handles the reply to requestData. Success needs status and errorCode both 0 and "000"
	 * somewhere in the content. On failure directorList keeps its earlier value, so the handler
	 * shows that list again or the no-data text.
	 */
	private TelegramCallback stockCallback = new TelegramCallback() {
		@Override
		public void onConnect() {
			// isLoading is cleared before message 0 is posted, so the handler's waiting check does
			// not swallow the message and the screen settles on the held list or the no-data text.
			isLoading = false;
			ToastUtil.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void onMessage(TelegramData data) {
			host.dismissProgress();

			if (data.status == 0 && data.errorCode == 0 && data.content.indexOf("000") >= 0) {
				if(DEBUG)Log.d(TAG, "telegramData.content="+data.content);
				directorList = ParserTelegram.parseDirectorQuality(data.content);
				uiHandler.sendEmptyMessage(0);
			} else {
				isLoading = false;
				ToastUtil.showMessage(activity,data.message);
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Handles the reply to requestSpecialData. Unlike stockCallback, it decodes rawData, reads the
	 * return code from it and requires an exact "000". On failure it also clears directorList, so
	 * the no-data text appears.
	 */
	private TelegramCallback newPStkCallback =new TelegramCallback() {
		
		@Override
		public void onMessage(TelegramData paramTelegramData) {
			host.dismissProgress();
			// The decoded raw data is parsed twice: once here for the return code, and again below
			// for the list.
			String retCode=ParserTelegram.parseReturnCode(com.drateto.variable.utility.StringUtil.decode(paramTelegramData.rawData));
			
			if(paramTelegramData.status == 0 && paramTelegramData.errorCode == 0 && retCode.equals("000"))
			{
				if(DEBUG)Log.d(TAG, "telegramData.content="+paramTelegramData.content);
				directorList = ParserTelegram.parseDirectorQuality(com.drateto.variable.utility.StringUtil.decode(paramTelegramData.rawData));
				uiHandler.sendEmptyMessage(0);
			}
			else
			{
				isLoading = false;
				directorList=null;
				ToastUtil.showMessage(activity,paramTelegramData.message);
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
				
			}
		}
		
		@Override
		public void onConnect() {
			isLoading=false;
			ToastUtil.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		}
	};
	
	// Shows either the list or the "no data" text once a response has been handled
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Still waiting for the first reply after setSTKItem, so the current views are
				// left alone rather than flashing the no-data text.
				if (directorList==null && isLoading) {
					return true;
				}

				if (directorList==null) {
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					return true;
				} else {
					contentLayout.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
				}
				
				// setData must run before any row is bound, because it computes margin and the
				// widths that the row views use.
				adapter.setData(directorList);

				// expand every group, starting from the last one
				for (int i=0; i<directorList.size(); i++) {
					// i runs from 0 to size-1, so the index runs from size-1 down to 0; with 3
					// groups the order is 2, 1, 0.
					listView.expandGroup(directorList.size()-i-1);
				}

				// Rebinds the rows so that children pick up the new data and their stored
				// expansion state.
				adapter.notifyDataSetChanged();
				return true;
			}
			return false;
		}
	});

	public NativeDirectorsQualityFragment() {
	}
	
	/**
	 * Builds the query with concatTwo and sends it through publishToServer with "S";
	 * newPStkCallback receives the answer. refreshData uses this path when the guide has not been
	 * shown.
	 */
	private void requestSpecialData() {
		String value = RequestBuilder.getInstance().concatTwo("SpNewPStk",idCode);
		handlePublishResult(PublishTelegram.getInstance().publishToServer("S", value, newPStkCallback));
	}
	
	@Override
	public void setSTKItem(STKItem item) {
		super.setSTKItem(item);
		if(DEBUG)Log.d(TAG, "setSTKItem");
		// A null code becomes an empty string, so request building never sees null. Setting
		// isLoading and clearing directorList makes the next message 0 wait for the new reply
		// instead of showing the previous stock's list.
		idCode = item.code != null ? item.code : "";
		this.isLoading = true;
		this.directorList = null;
	}

	@Override
	protected void requestData() {
		// Used when the guide has been shown; stockCallback receives the reply.
		String value = RequestBuilder.getInstance().concat("SpNewPStk", idCode);
		handlePublishResult(PublishTelegram.getInstance().publish(value, stockCallback));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the code comes from the fragment arguments; after recreation it comes
		// from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			idCode = getArguments().getString("idCode", "");
		} else {
			idCode = savedInstanceState.getString("idCode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName()
				+ " {" + instanceTag + "}");
		messageProperties = ConfigLoader.loadMessages(activity);
		configProperties = ConfigLoader.loadConfig(activity);
		itemWidth=(int)DisplayUtil.getScreenWidth(activity) /5;
		// Both key lists are read from comma-separated config properties.
		listItemKeys = configProperties.getProperty(
				"STOCK_ADJORNAL_LISTITEM", "").split(",");
		popViewKeys = configProperties.getProperty(
				"STOCK_ADJORNAL_POPVIEW", "").split(",");
		rootView = inflater.inflate(LayoutRes.native_directiors_quality,
				container, false);
		
		// The header bar and its four column titles are each fixed at 18 dp high. The titles are
		// the change date, pledged shares, released shares and pledger.
		LinearLayout tebLayout = rootView.findViewById(IdRes2.teb_layout);
		ViewGroup.LayoutParams param = tebLayout.getLayoutParams();

		param.height = DisplayUtil.dpToPx(activity, 18);

		tebLayout.setBackgroundColor(0xFF090A0B);
		
		TextView date = rootView.findViewById(IdRes2.text_change_date);
		param = date.getLayoutParams();
		param.height = DisplayUtil.dpToPx(activity, 18);
		date.setText("異動日期");
		
		final TextView setStock = rootView.findViewById(IdRes2.text_set_stock);
		param = setStock.getLayoutParams();
		param.height = DisplayUtil.dpToPx(activity, 18);
		setStock.setText("設質股數");
		
		final TextView reverStock = rootView.findViewById(IdRes2.text_revers_stock);
		param = reverStock.getLayoutParams();
		param.height = DisplayUtil.dpToPx(activity, 18);
		reverStock.setText("解質股數");
		
		final TextView reverser = rootView.findViewById(IdRes2.text_reverser);
		param = reverser.getLayoutParams();
		param.height = DisplayUtil.dpToPx(activity, 18);
		reverser.setText("設質人");
		

		listView = rootView.findViewById(IdRes2.adjornal_listview);
		// Dividers and the group indicator are removed and the group listeners are cleared, so
		// rows draw plainly; getGroupView blocks collapsing.
		listView.setDivider(null);
		listView.setChildDivider(null);
		adapter = new DirectorQualityAdapter();
		listView.setAdapter(adapter);

		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(null);
		listView.setOnGroupExpandListener(null);
		contentLayout = rootView.findViewById(IdRes2.content_layout);
		
		noDataText = rootView.findViewById(IdRes2.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		// The size is given in pixels converted from 16 dp, so it scales with screen density.
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
		

		return rootView;
	}
	
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued messages, so a reply that arrives after the view is gone does not touch
		// contentLayout or listView.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by the restore branch in onCreate.
		outState.putString("idCode", idCode);
	}

	@Override
	public void refreshData() {
		super.refreshData();

		// Chooses the request by the guide flag; both requests answer through callbacks that post
		// message 0.
		if (AppSettings.isGuideShown())
			requestData();
		else
			requestSpecialData();
		
		// Shows any list already held right away. If no list is held, the handler waits while
		// isLoading is true and otherwise shows the no-data text.
		if (directorList!=null)
			adapter.setData(directorList);
		uiHandler.sendEmptyMessage(0);
	}

	/**
	 * Adapter over directorList: each NativeDirectorQualityList is a group, and its item list
	 * holds the children. Row sizes derive from margin and halfWidth, both set in setData.
	 */
	private class DirectorQualityAdapter extends BaseExpandableListAdapter {
		private int margin;
		private int columnWidth;
		private ArrayList<NativeDirectorQualityList> groups;
		private int halfWidth;
		/**
		 * Expansion is keyed by child objects, so it survives view recycling. A newly parsed list
		 * holds new objects, so earlier entries match again only if the item type defines equals.
		 */
		private final HashSet<Object> expandedItems = new HashSet<Object>();

		public void setData(ArrayList<NativeDirectorQualityList> data) {
			groups = data;
			// margin is 14 dp. On a 1080 px screen at 3x density, margin is 42, columnWidth is
			// (1080-84)/4 = 249 and halfWidth is 540.
			margin = DisplayUtil.dpToPx(activity, 14);
			columnWidth = (int) (DisplayUtil.getScreenWidth(activity) - margin * 2) / 4;
			halfWidth = (int) DisplayUtil.getScreenWidth(activity) / 2;
		}

		private final int groupTextColor = 0xFFFFB600;
		private final int childTextColor = 0xFFE1E1E1;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A group with a null item list reports zero children, so this branch returns an empty
			// string instead of throwing.
			if (groups.get(groupPosition).item==null) {
				return "";
			}
			return groups.get(groupPosition).item.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every id is 0 and hasStableIds returns false, so the list does not use ids to track
			// rows.
			return 0;
		}

		private class ChildHolder {
			TextView dateText;
			TextView setStockNumberText;
			TextView reverStockNumberText;
			TextView setStockManText;
			View arrowView;
			RelativeLayout detailLayout;
			TextView setStockManIdText;
			TextView manAbleText;
			TextView totalSetStockText;
			View dividerView;
			boolean expanded = false;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutRes.native_director_quallity_childitem, parent, false);
				
				// Adds 3 dp of horizontal padding and 5 dp of vertical padding around each row.
				convertView.setPadding(DisplayUtil.dpToPx(activity, 3), DisplayUtil.dpToPx(activity, 5),DisplayUtil.dpToPx(activity, 3),DisplayUtil.dpToPx(activity, 5));
				
				

				holder = new ChildHolder();
				holder.dateText = convertView.findViewById(IdRes2.text_date);
				holder.dateText.setTextColor(0xFFe1e1e1);
				holder.setStockNumberText = convertView.findViewById(IdRes2.text_set_number);
				holder.setStockNumberText.setTextColor(0xFFe1e1e1);
				holder.reverStockNumberText = convertView.findViewById(IdRes2.text_revers_number);
				holder.reverStockNumberText.setTextColor(0xFFe1e1e1);
				holder.setStockManText = convertView.findViewById(IdRes2.text_reverser);
				holder.setStockManText.setTextColor(0xFFe1e1e1);
				holder.arrowView = convertView.findViewById(IdRes2.item_arrow);
				// With margin 42, the arrow is 33 by 42 px (0.8 × 42 truncated), the detail area
				// is 126 px high, and each detail line is halfWidth wide and 63 px high.
				holder.arrowView.getLayoutParams().width = (int) (margin*0.8);
				holder.arrowView.getLayoutParams().height = margin;
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.detailLayout = convertView.findViewById(IdRes2.dn_layout);
				holder.detailLayout.getLayoutParams().height =   (margin*3);
				holder.setStockManIdText = convertView.findViewById(IdRes2.text_id);
				holder.setStockManIdText.getLayoutParams().width = (halfWidth);
				holder.setStockManIdText.getLayoutParams().height = (int) (margin*1.5);
				holder.manAbleText = convertView.findViewById(IdRes2.text_man);
				holder.manAbleText.getLayoutParams().width = (halfWidth);
				holder.manAbleText.getLayoutParams().height = (int) (margin*1.5);
				holder.totalSetStockText = convertView.findViewById(IdRes2.text_number);
				holder.totalSetStockText.getLayoutParams().width = (halfWidth);
				holder.totalSetStockText.getLayoutParams().height =(int)(margin*1.5);
				holder.dividerView = convertView.findViewById(IdRes2.child_divider);
				holder.dividerView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 1);
				
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			// Shows only the text after the first slash, so "a/b/c" becomes "b/c". With no slash,
			// indexOf gives -1 and the whole date is shown.
			holder.dateText.setText(groups.get(groupPosition).item.get(childPosition).date.substring(groups.get(groupPosition).item.get(childPosition).date.indexOf("/")+1));
			holder.setStockNumberText.setText(groups.get(groupPosition).item.get(childPosition).setStockNumber);
			holder.reverStockNumberText.setText(groups.get(groupPosition).item.get(childPosition).reverStockNumber);
			holder.setStockManText.setText(groups.get(groupPosition).item.get(childPosition).setStockMan);
			
			// The expanded state is kept per data item and copied into the holder on each bind.
			final Object childItem = groups.get(groupPosition).item.get(childPosition);
			holder.expanded = expandedItems.contains(childItem);
			// Rows are recycled, so both branches must set the arrow and the detail visibility.
			// Without the else branch, a reused row could stay open.
			if (holder.expanded) {
				holder.arrowView.setBackgroundResource(DrawableRes.b_tbar_list_close_p);
				holder.detailLayout.setVisibility(View.VISIBLE);
			
				holder.setStockManIdText.setVisibility(View.VISIBLE);
				holder.manAbleText.setVisibility(View.VISIBLE);
				holder.totalSetStockText.setVisibility(View.VISIBLE);
				
				// fitTextSize sizes the view from the plain label plus value, capped at
				// halfWidth-15 px wide and margin*0.95 px (525 and 39 with margin 42). The HTML
				// then colours the label grey and the value light.
				DisplayUtil.fitTextSize(holder.setStockManIdText, "設質人身分: "+groups.get(groupPosition).item.get(childPosition).setStockManID, halfWidth-15, (int) (margin*0.95));
				String html = "<font color=#A3AEB2>設質人身分: </font>"+"<font color=#E1E1E1>"+groups.get(groupPosition).item.get(childPosition).setStockManID+"</font>";
				holder.setStockManIdText.setText(Html.fromHtml(html));
				
				DisplayUtil.fitTextSize(holder.totalSetStockText, "累積質設股數: "+groups.get(groupPosition).item.get(childPosition).totalsetStockNumber, halfWidth-15, (int) (margin*0.95));
				html = "<font color=#A3AEB2>累積質設股數: </font>"+"<font color=#E1E1E1>"+groups.get(groupPosition).item.get(childPosition).totalsetStockNumber+"</font>";
				holder.totalSetStockText.setText(Html.fromHtml(html));
				
				DisplayUtil.fitTextSize(holder.manAbleText, "質權人: "+groups.get(groupPosition).item.get(childPosition).ManAble, halfWidth-15, (int) (margin*0.95));
				html = "<font color=#A3AEB2>質權人: </font>"+"<font color=#E1E1E1>"+groups.get(groupPosition).item.get(childPosition).ManAble+"</font>";
				holder.manAbleText.setText(Html.fromHtml(html));	
				
				
			} else {
				holder.arrowView.setBackgroundResource(DrawableRes.b_tbar_list_open_n);
				holder.detailLayout.setVisibility(View.GONE);
			}
			
			holder.dateText.invalidate();
			holder.setStockNumberText.invalidate();
			holder.reverStockNumberText.invalidate();
			holder.setStockManText.invalidate();
		
			holder.detailLayout.invalidate();
			holder.setStockManIdText.invalidate();
			holder.manAbleText.invalidate();
			holder.totalSetStockText.invalidate();
			
			// tapping a row toggles its detail section
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChildHolder holder = (ChildHolder) v.getTag();
					// remove returns false when the item was not expanded, so add runs only in
					// that case and one tap toggles the state. notifyDataSetChanged rebinds the
					// row with the new state.
					if (!expandedItems.remove(childItem)) expandedItems.add(childItem);
					adapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null item list counts as no children, so getChildView is never called for that
			// group.
			if (groups.get(groupPosition).item==null) {
				return 0;
			}
			return groups.get(groupPosition).item.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// The group object is its date string, the same text the header shows.
			return groups.get(groupPosition).date;
		}

		@Override
		public int getGroupCount() {
			if (groups==null) {
				return 0;
			}
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}
		
		private class GroupHolder {
			TextView groupTitle;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						LayoutRes.native_stock_adjornal_item, parent, false);
				groupHolder = new GroupHolder();
				groupHolder.groupTitle = convertView.findViewById(
						IdRes2.text_jornal_title);
				// The title spans the full screen width, and the value text and arrow of this
				// shared layout are hidden.
				groupHolder.groupTitle.getLayoutParams().width =  (int)DisplayUtil.getScreenWidth(activity);
				groupHolder.groupTitle.setGravity(Gravity.LEFT);
				TextView valueText = convertView.findViewById(IdRes2.text_jornal_value);
				valueText.setVisibility(View.GONE);
				ImageView arrow = convertView.findViewById(IdRes2.item_arrow);
				arrow.setVisibility(View.GONE);

				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}

			convertView.setId(groupPosition);

			groupHolder.groupTitle.setText(groups.get(groupPosition).date);
			groupHolder.groupTitle.setTextColor(groupTextColor);
			
			// The text size is margin in pixels, that is 14 dp.
			groupHolder.groupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, margin);
			
		

			groupHolder.groupTitle.invalidate();

			// consume clicks so group headers do not collapse
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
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
			return true;
		}
	}
}
