/*
 * Shows news as date/content pairs in a RecyclerView and manages font size, scroll position and
 * touch gestures around it. onCreateView reads the saved font offset and text-size level, loads
 * the zoom bounds from side config, inflates the layout and wires the adapter. It also adds a
 * one-shot pre-draw listener that restores the scroll position and a scroll listener that records
 * it; onSaveInstanceState and onCreate carry that position across recreation. The zoom and
 * text-size listeners store their value and send UI_UPDATE to uiHandler, which refreshes the
 * adapter. In expanded mode the adapter inserts an ad slot after every five news rows.
 */
package com.drateto.function;

import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoRecyclerView;

import storage.PreferenceStore;
import model.CustomStockStore;
import com.drateto.variable.utility.ToastUtil;
import observer.AppContext;
import skin.ColorKeys;

import java.util.List;
import java.util.Properties;

import org.apache.http.NameValuePair;

/**
 * 新聞列表頁
 */
public class NewsListFragment extends BaseFragment {
	private View rootView;
	private DratetoRecyclerView recyclerView;
	protected NewsAdapter newsAdapter;

	public static int newsRequestCode = 101;

	/**
	 * 按鈕，增加字級
	 */
	protected View zoomInButton;
	/**
	 * 按鈕，減少字級
	 */
	protected View zoomOutButton;
	/**
	 * 字級最大值
	 */
	protected int maxZoomLevel;
	/**
	 * 字級最小值
	 */
	protected int minZoomLevel;

	protected ImageButton actionButton;

	/**
	 * 字型大小基準值(日期)
	 */
	private final int dateTextSizeBase = 16;
	/**
	 * 字型大小基準值(內容)
	 */
	private final int contentTextSizeBase = 18;
	/**
	 * 字型大小增減值
	 */
	private int fontSize = 0;

	/**
	 * ListView 上次顯示的 row
	 */
	protected int listPosition = 0;
	/**
	 * ListView 上次顯示的 y 偏移
	 */
	private int listOffsetY = 0;

	protected String detailCode;

	protected boolean showsDetail = false;

	/**
	 * 元件，進度指示(ProgressBar)
	 */
	protected RelativeLayout progressBarView;

	/**
	 * 元件，商品不支援畫面
	 */
	protected RelativeLayout notSupportView;

	/**
	 * 列表內容是否精簡
	 */
	protected boolean compactLayout = false;

	/**
	 * 字體大小設定level
	 */
	protected int textSizeLevel = 3;

	/**
	 * 卷動目標，重新繪製時使用
	 */
	protected int scrollTargetPosition = -1;

	/**
	 * When true, getItemCount, getItemViewType and onBindViewHolder all switch to the interleaved
	 * layout in which every sixth row is an ad slot.
	 */
	protected boolean expandedMode = false;
	private int newsViewType = 1;
	/**
	 * View type that makes NewsViewHolder skip its field lookups and makes onBindViewHolder return
	 * early.
	 */
	private int adViewType = 2;
	private Properties sideConfig, appConfig;
	/**
	 * Copied once from AppSettings when the fragment is constructed.
	 */
	protected boolean touchEnabled = AppSettings.isTouchEnabled;

	protected NewsAdapter getAdapter() {
		return newsAdapter;
	}

	protected DratetoRecyclerView getRecyclerView() {
		return recyclerView;
	}

	protected int getFontSize() {
		return fontSize;
	}

	protected void invalidateList() {
		recyclerView.invalidate();
	}

	/**
	 * 繪製前還原捲動位置
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		// The listener removes itself first, so it runs once per registration. A pending
		// scrollTargetPosition takes priority and is reset to -1; otherwise the last recorded row
		// and pixel offset are restored. Returning true lets the draw continue.
		@Override
		public boolean onPreDraw() {
			rootView.getViewTreeObserver().removeOnPreDrawListener(this);
			if (scrollTargetPosition >= 0) {
				LinearLayoutManager llm = (LinearLayoutManager) recyclerView
						.getLayoutManager();
				llm.scrollToPositionWithOffset(scrollTargetPosition, 0);
				scrollTargetPosition = -1;
			} else {
				LinearLayoutManager llm = (LinearLayoutManager) recyclerView
						.getLayoutManager();
				llm.scrollToPositionWithOffset(listPosition, listOffsetY);
			}

			return true;
		}
	};

	/**
	 * 紀錄目前捲到的位置
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView view, int scrollState) {

			// AbsListView's idle constant has the value 0, the same as RecyclerView's. The offset
			// stored is the first child's top, for example -30 when 30 px of that row are scrolled
			// off, which scrollToPositionWithOffset later reapplies.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				listPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
						.findFirstVisibleItemPosition();
				listOffsetY = recyclerView
						.getChildAt(0) == null ? 0
						: recyclerView.getChildAt(0).getTop();
			}
		}

	};

	/**
	 * 增加字級
	 */
	protected OnClickListener zoomInListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The offset moves in steps of 2 and a button is disabled only on exact equality with
			// a bound. With the defaults, 0 → 2 → … → 10 disables zoom-in after five taps.
			fontSize += 2;
			PrefsUtil.putString(activity, "NEWS_FONT_SIZE",
					String.valueOf(fontSize));
			if (fontSize == maxZoomLevel) {
				zoomInButton.setEnabled(false);
			}

			zoomOutButton.setEnabled(true);
			// 刷新列表內容
			uiHandler.sendEmptyMessage(UI_UPDATE);
		}
	};

	/**
	 * 減少字級
	 */
	protected OnClickListener zoomOutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			fontSize -= 2;
			PrefsUtil.putString(activity, "NEWS_FONT_SIZE",
					String.valueOf(fontSize));
			if (fontSize == minZoomLevel) {
				zoomOutButton.setEnabled(false);
			}

			zoomInButton.setEnabled(true);
			// 刷新列表內容
			uiHandler.sendEmptyMessage(UI_UPDATE);
		}
	};

	/**
	 * UI handler，負責背景回復、視窗切換通知與列表刷新
	 */
	Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message 6 clears a row's tap highlight, message 7 forwards a FRAME bundle as a
			// window-change notification, and UI_UPDATE redraws every row through runOnUiThread.
			switch (msg.what) {
			case UI_CHANGED_BACK:
				((View) msg.obj).setBackgroundColor(Color.TRANSPARENT);
				return true;
			case 7:
				AppContext.observerBus.notifyObservers(
						EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,
						(Bundle) msg.obj, null);
				return true;
			case UI_UPDATE:
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						newsAdapter.notifyDataSetChanged();
					}
				});
				return true;
			default:
				return false;
			}
		}
	});

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only when AppSettings.refreshCount is 3: a "Medium" instance reports its FunctionCode to
		// the parent fragment with request code 1.
		if (touchEnabled && AppSettings.refreshCount == 3) {
			if (arguments.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, 0, intent);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved row and offset are restored only on recreation; a fresh instance starts at row
		// 0 with offset 0.
		if (savedInstanceState != null) {
			listPosition = savedInstanceState.getInt("ListviewPosition", 0);
			listOffsetY = savedInstanceState.getInt("ListviewY", 0);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		// 取出字型大小設定
		String value = PrefsUtil.getString(activity, "NEWS_FONT_SIZE");
		// A missing or non-numeric stored value falls back to offset 0.
		try {
			fontSize = Integer.parseInt(value);
		} catch (Exception e) {
			fontSize = 0;
		}
		PreferenceStore ps = new PreferenceStore(activity);
		ps.open();
		// Level defaults to 3; textSizeListener keeps it in the range 1 to 5.
		textSizeLevel = ps.getInt("NewsDetailStage3Textsize", 3);

		sideConfig = ConfigLoader.loadSideConfig(activity);
		appConfig = ConfigLoader.loadAppConfig(activity);
		// The bounds default to 10 and -10; a non-numeric config value throws
		// NumberFormatException here.
		maxZoomLevel = Integer.parseInt(sideConfig.getProperty(
				"NEWS_LIST_ZOOM_MAX", "10"));
		minZoomLevel = Integer.parseInt(sideConfig.getProperty(
				"NEWS_LIST_ZOOM_MIN", "-10"));

		// 載入 root view
		rootView = inflater.inflate(LayoutRes.fragment_news_list, container, false);
		
		progressBarView = (RelativeLayout) rootView.findViewWithTag("ProgressBar");
		notSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");

		rootView.setId(getId());

		rootView.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);
		rootView.findViewWithTag("ViewLine").setVisibility(View.GONE);
		
		recyclerView = (DratetoRecyclerView) rootView.findViewById(IdRes2.Recyclerview);
		newsAdapter  = new NewsAdapter();
		recyclerView.setAdapter(newsAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		// Added on every view creation, so each new view restores the scroll position on its first
		// draw.
		recyclerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		recyclerView.addOnScrollListener(scrollListener);
		// A single detector serves both the root and the list, so a double tap on either raises
		// the frame window change.
		if (touchEnabled) {
			final GestureDetector detector = new GestureDetector(activity, new FrameDoubleTapListener());
			rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});
			getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});
		}
		// In refreshCount 3 mode, "Simple" lists are made non-focusable.
		if (AppSettings.refreshCount == 3) {
			if (arguments.getBoolean("Simple")) {
				recyclerView.setFocusable(false);
				recyclerView.setFocusableInTouchMode(false);
			}
		}
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The pre-draw listener is not removed here because it removes itself on the first draw.
		recyclerView.removeOnScrollListener(scrollListener);
		recyclerView.setOnItemClickListener(null);
		recyclerView.setAdapter(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same keys.
		outState.putInt("ListviewPosition", listPosition);
		outState.putInt("ListviewY", listOffsetY);
	}

	
	 protected class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder>	 
	  {
	
	
	 
		public class NewsViewHolder extends RecyclerView.ViewHolder implements OnClickListener
		{
			int adapterPosition;
			LinearLayout container;
			TextView dateView;
			TextView contentView;
	 

			
			/**
			 * Ad holders leave container and both text views null, so binding must not reach those
			 * fields for ad rows.
			 */
			public NewsViewHolder(View itemView,boolean isAdLayout) {
				super(itemView);
				if(isAdLayout)
				{
					
				}
				else
				{
					itemView.setOnClickListener(this);
					container = (LinearLayout)itemView;
					dateView =  (TextView) itemView.findViewWithTag("TextDate");
					if (AppSettings.refreshCount == 3) 
					{
						dateView.setTextColor(SkinUtility.getSkinColor(ColorKeys.TEXT_COLOR_DATE));
					}
					contentView = (TextView) itemView.findViewWithTag("TextContent");
					// The holder is stored as the row view's tag.
					itemView.setTag(this);
				}
			}

			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time, not the current adapter position.
				recyclerView.getOnItemClickListener().onItemClick(v, adapterPosition);
			}
			
		}
		
		   /**
		    * Each pair holds the date as its name and the content as its value. setItems only
		    * stores the reference and does not notify the adapter.
		    */
		   List<NameValuePair> items;
		   public void setItems(List<NameValuePair> data) {
				items = data;
			}
		 
		/**
		 * 建立列表項目的 ViewHolder
		 */
		@Override
		public NewsAdapter.NewsViewHolder onCreateViewHolder(
				ViewGroup paramViewGroup, int viewType) {
		 
			View view =  null;
			// refreshCount 3 mode uses its own row layout.
			if(AppSettings.refreshCount==3)
			{
				view = activity.getLayoutInflater().inflate(LayoutRes.list_news_list_stage3, paramViewGroup, false);
			}
			else
			{
				view =  activity.getLayoutInflater().inflate(LayoutRes.list_news_list, paramViewGroup, false);
		 
			}
			NewsAdapter.NewsViewHolder deliveryListViewHolder = new
					NewsAdapter.NewsViewHolder(view,viewType==adViewType);
			
			return deliveryListViewHolder;
		}



		/**
		 * 更新頁面資料
		 */
		@Override
		public void onBindViewHolder(NewsAdapter.NewsViewHolder holder, int position) {

			// Ad rows are not bound. For news rows, the position is saved for the click handler.
			if(getItemViewType(holder.getAdapterPosition())==adViewType)
			{
				return;
			}
			else
			{
				holder.adapterPosition= holder.getAdapterPosition();
			}
			if (AppSettings.refreshCount == 3) 
			{
				holder.itemView.setBackgroundColor(Color.BLACK);
				holder.dateView.setBackgroundColor(Color.BLACK);
			}
			// Compact rows use fixed sizes of 12 and 14 dp converted to pixels, with unlimited
			// lines. In refreshCount 3 mode the row height is a fifth of 192 dp.
			if (compactLayout) {
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) DisplayUtil.DpToPixel(activity, 12));
				holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) DisplayUtil.DpToPixel(activity, 14));
				holder.contentView.setSingleLine(false);
				holder.contentView.setEllipsize(null);
				if (AppSettings.refreshCount == 3) 
				{
					holder.container.getLayoutParams().height = (int) DisplayUtil.DpToPixel(activity, 192) / 5;
				}
			} else {
				holder.itemView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				if (AppSettings.refreshCount == 3) {
					// Unit 1 is COMPLEX_UNIT_DIP. Level 3 gives 18 dp date and 20 dp content text;
					// levels 1 to 5 range from 14/16 to 22/24.
					holder.dateView.setTextSize(1, textSizeLevel * 2 + 12);
					holder.contentView.setTextSize(1, textSizeLevel * 2 + 14);
					holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
					holder.contentView.setMaxLines(2);
				} else {
					// The offset is added to the base sizes; for example offset 4 gives 20 dp date
					// and 22 dp content text.
					holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							dateTextSizeBase + fontSize);
					holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							contentTextSizeBase + fontSize);
					holder.contentView.setEllipsize(null);
				}
			}
			holder.itemView.setContentDescription("News"+position);
			NameValuePair indexItem;
			if(expandedMode)
			{
				// Subtracting position/6 skips the ad slots before this row: positions 0–4 map to
				// items 0–4, position 6 to item 5 and position 7 to item 6.
				indexItem = items.get(holder.getAdapterPosition() - holder.getAdapterPosition() / 6);
			}
			else
			{
				indexItem = items.get(holder.getAdapterPosition());
			}
			
			if (items != null) {
				holder.dateView.setText(indexItem.getName());
				holder.contentView.setText(indexItem.getValue());
			} else {
				holder.dateView.setText("");
				holder.contentView.setText("");
			}

			// 註冊手勢事件監聽器
			if (touchEnabled) {
				// A new detector is built on each bind, capturing the position at that time. Up,
				// cancel or outside events clear the tap highlight.
				final GestureDetector detector = new GestureDetector(
						activity, new ItemGestureListener(holder.itemView,holder.getAdapterPosition()));
				final View itemView = holder.itemView;
				itemView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
						case MotionEvent.ACTION_UP:
							itemView.setBackgroundColor(Color.TRANSPARENT);
							break;
						}
						return detector.onTouchEvent(event);
					}
				});
				if (AppSettings.refreshCount != 3) {
					holder.itemView
							.setBackgroundResource(android.R.drawable.list_selector_background);
				}
			}
		}

		@Override
		public int getItemViewType(int position) {

			if(expandedMode)
			{
				// Positions 5, 11, 17 and so on are ad slots.
				if((position+1)%6==0)
				{
					return adViewType;
				}
				else
				{
					return newsViewType;
				}
			}
			else
			{
				return newsViewType;
			}
		}

		
		@Override
		public int getItemCount() {
			if(expandedMode)
			{
				 
				if (items == null) return 0;
				else
				{
					// Under five items, no ad rows are added. Otherwise one row is added per five
					// items; for example 12 items give 14 rows, with ads at positions 5 and 11.
					if(items.size()<5)
					{
						return items.size();
					}
					else
					{
						return items.size()+items.size()/5;
					}
					
				}
				
			}
			else
			{
				return items == null ? 0 : items.size();
			}
			
		}
	 
	}

	/**
	 * item 手勢事件監聽類別
	 */
	private class ItemGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		int position;
		View itemView;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down is required for the detector to report the later taps.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Outside refreshCount 3 mode, the row shows its pressed background, and a
			// UI_CHANGED_BACK message clears it 100 ms later.
			if (AppSettings.refreshCount != 3) {
				itemView.setBackgroundResource(DrawableRes.list_selector_background_pressed);
				Message msg = new Message();
				msg.what = UI_CHANGED_BACK;
				msg.obj = itemView;
				uiHandler.sendMessageDelayed(msg, 100);
			}
			// The hook is empty here, so a tap has no further effect unless a subclass overrides
			// onItemTapped.
			onItemTapped(position);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (!touchEnabled) {
				return false;
			}

			String frameCode = arguments.getString("FRAME");

			// In refreshCount 3 mode, the parent receives request 100 with the "Area" value for
			// Simple lists, and request 101 otherwise. In other modes, the FRAME code is sent
			// after a 250 ms delay as message 7, which uiHandler turns into a window-change
			// notification.
			if (AppSettings.refreshCount == 3) {
				if (arguments.getBoolean("Simple")) {
					NewsListFragment.this.getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
				} else {
					NewsListFragment.this.getParentFragment().onActivityResult(101, 0, null);
				}
			} else {
				if (frameCode == null) {
					return true;
				}

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("FRAME", frameCode);
				msg.what = 7;
				msg.obj = b;
				uiHandler.sendMessageDelayed(msg, 250);
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Double-tap events are consumed only when touch is enabled.
			return touchEnabled;
		}

		private ItemGestureListener(View itemView, int position) {
			this.position = position;
			this.itemView = itemView;
		}
	}

	private class FrameDoubleTapListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Unlike the row double tap, this notifies at once without going through uiHandler. A
			// missing FRAME still consumes the gesture.
			String frameCode = arguments.getString("FRAME");
			if (frameCode == null) {
				return true;
			}

			Bundle b = new Bundle();
			b.putString("FRAME", frameCode);
			AppContext.observerBus.notifyObservers(
					EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}
	}

	/**
	 * Stores the offset under the same key the zoom buttons use, but does not change the buttons
	 * or redraw the list.
	 */
	protected void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		PrefsUtil.putString(activity, "NEWS_FONT_SIZE", String.valueOf(fontSize));
	}

	protected void onItemTapped(int position) {
		return;
	}

	
	/**
	 * 字體大小設定
	 */
	protected OnClickListener textSizeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cycles 1 → 2 → … → 5 → 1, stores the level and redraws the list.
			if (textSizeLevel < 5) {
				textSizeLevel++;
			} else {
				textSizeLevel = 1;
			}
			PreferenceStore ps = new PreferenceStore(activity);
			ps.open();
			ps.putInt("NewsDetailStage3Textsize", textSizeLevel);
			uiHandler.sendEmptyMessage(UI_UPDATE);
		}
	};

	/**
	 * UI更新值
	 */
	private static final int UI_UPDATE = 8;

	/** The stage-3 title bar's one font button: the same cycle as textSizeListener. */
	protected OnClickListener fontSizeClickListener = textSizeListener;

	/** Set by a list that puts up its own title bar (the host then shows the custom bar). */
	protected boolean customActionBar;

	/** The user's custom stock lists (the host's store). */
	protected CustomStockStore customListManager;

	@Override
	public void onAttach(android.content.Context context) {
		super.onAttach(context);
		// The manager stays null when no host is attached.
		if (mainHost != null) {
			customListManager = mainHost.getCustomListModel();
		}
	}

	/** A request that could not be sent (a negative code) shows its message and ends the loading. */
	protected void handleSendResult(int code) {
		// Negative codes mean the request failed; non-negative codes leave the toast and progress
		// indicator untouched.
		if (code < 0) {
			ToastUtil.showToast(activity, getErrorMessage(code));
			if (mainHost != null) {
				mainHost.hideProgress();
			}
		}
	}

	/**
	 * UI背景回復，於點擊item時的短暫凸顯使用
	 */
	private static final int UI_CHANGED_BACK = 6;
}
