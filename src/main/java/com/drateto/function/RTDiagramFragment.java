/*
 * Shows one stock's real-time diagram as an intraday tick view (DiagramNC), a period chart
 * (DiagramChart) or a trend view (TrendDiagram), picked by range buttons built from the
 * RTDIAGRAM_RANGE_CODE and RTDIAGRAM_RANGE_NAME config lists. onRefresh checks the item against
 * RT_NOT_SUPPORT, then requestDiagramData sends a telegram for the selected range. Listener
 * callbacks parse the replies and post them to uiHandler, which applies them to the views. After
 * an intraday reply, pollHandler re-requests every 5 seconds, but only once a push has set
 * pushPending. Switching item, range or window state clears the views, stops polling and
 * refreshes.
 */
package com.drateto.function;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import chart.PriceLine;
import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.object.AA5DtrendItem;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CrosshairListener;
import com.drateto.widget.DiagramBase;
import com.drateto.widget.DiagramChart;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.IDiagramNC;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SlidingView;
import com.drateto.widget.StockCardView;
import com.drateto.widget.TickHelper;
import com.drateto.widget.TouchHandler;
import com.drateto.widget.TrendDiagram;
import com.drateto.widget.TrendPriceLine;
import config.FeatureConfig;
import constants.PrefKeys;
import intent.AccessChecker;
import intent.ActionManager;
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import observer.AppContext;
import observer.ItemObserver;
import state.ActivityStateTracker;
import theme.StockColors;
import app.request.RequestBuilder;
import trend.TrendParser;
import codec.ByteConverter;
import util.DebugConfig;
import storage.PreferenceStore;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

public class RTDiagramFragment extends BaseFragment
{
	/**
	 * Event name given to the view-tagging call in buildContentView, with "Child" appended for
	 * child pages, and to ActionManager when it handles activity results.
	 */
	protected static String functionEvent = "RTDiagram";

	/**
	 * The item being shown. Item switches reassign it, while pushes and quote replies merge new
	 * values into it in place.
	 */
	protected STKItem stkItem;
	/**
	 * embedded is set in onCreate from isComposite or the "Composite" argument, isChild from
	 * "CompositeChild" and newStockDetail from "NewStockDetail". standalone is set only on pages
	 * that are not embedded.
	 */
	private boolean embedded, isChild, newStockDetail, standalone;
	/**
	 * Parallel arrays split from the config lists. Entry i of both arrays, and the range button
	 * with id i, describe the same range.
	 */
	private String[] rangeCodes;
	private String[] rangeNames;
	private int buttonWidth;
	/**
	 * Index of the selected range into rangeCodes. It is mirrored in AppContext.dataBundle under
	 * RANGE_CODE_INDEX so other instances share it, and several modes pin it to 0 (see
	 * restoreRangeIndex).
	 */
	protected int rangeIndex;
	/**
	 * Window state taken from the window observer or the shared bundle. Value 2 hides the title
	 * line, forces range 0, shows one price range with volume inside and the period row; any other
	 * value does the opposite.
	 */
	private int windowStatus;
	/**
	 * Intraday data now drawn. While it is null, the next reply is posted as new data (msgNewData)
	 * rather than merged (msgUpdateData), and the poll asks for the full day instead of an
	 * increment.
	 */
	protected NCData ncData;
	protected Chart2Data chartData;
	/**
	 * Items the user can page through with previous/next, the stock cards and the popup list;
	 * itemPosition indexes into it.
	 */
	protected ArrayList<STKItem> stkItemList;
	protected int itemPosition;
	private TextView stockIdView;
	private TextView stockTimeView;
	private StockListAdapter stockListAdapter;
	private ListPopupWindow popupWindow;
	private ConnectionListener chartCallback;
	/**
	 * Set when the user rotates from portrait to landscape. onConfigurationChanged consumes it to
	 * open a landscape instance once.
	 */
	protected boolean rotated;
	/**
	 * Last parsed trend reply; the trend view's price-line query reads its ticks.
	 */
	protected AA5Dtrend trendData;
	/**
	 * One bundle reused for every trend price-line query result; it is cleared before each refill.
	 */
	private Bundle queryBundle;
	private PreferenceStore prefs;
	private View rootView;
	private View stockInfoView;
	private SlidingView slidingView;
	private TextView titleView;
	private View lineTitleView;
	private Drawable arrowUpDrawable;
	private Drawable arrowDownDrawable;
	private boolean nameExpanded;
	private HorizontalScrollView stockCardScroll;
	private StockCardView stockCardView;
	private RelativeLayout progressBar;
	private RelativeLayout notSupportView;
	protected DiagramChart chartView;
	protected DiagramNC ncView;
	protected TrendDiagram trendView;
	protected LinearLayout rangeGroup;
	protected ImageView rotateButton;
	protected boolean supported;
	/**
	 * Pixel width the range buttons are sized against. Embedded top pages measure it after their
	 * first layout; other pages compute it from the screen width.
	 */
	private int diagramWidth;
	/**
	 * Holds market codes, "market_subMarket" pairs and "_subMarket" entries from RT_NOT_SUPPORT.
	 * An item that matches any of the three forms is shown as not supported.
	 */
	private HashSet<String> notSupportSet;

	/**
	 * Message codes for uiHandler. msgRefreshLayoutAlt has the same value 0 as msgRefreshLayout,
	 * so it reaches the same case.
	 */
	private final int msgRefreshLayout = 0;
	private final int msgWindowChange = 1;
	private final int msgSwitchItem = 2;
	private final int msgNewData = 3;
	private final int msgUpdateData = 4;
	private final int msgShowProgress = 5;
	private final int msgHideProgress = 6;
	private final int msgChartData = 7;
	private final int msgTouch = 8;
	private final int msgClearData = 9;
	private final int msgPortrait = 10;
	private final int msgInvalidate = 11;
	private final int msgShowPopup = 12;
	private final int msgWindowChangeDelayed = 13;
	private final int msgUpdateTitle = 15;
	private final int msgQueryPrice = 16;
	private final int msgRefreshLayoutAlt = 0;

	/**
	 * pollingActive keeps the 5-second loop rescheduling itself. pushPending says a push arrived
	 * since the last poll send. requesting blocks a new poll send while an intraday request is in
	 * flight. paused blocks sends between onPause and onResume.
	 */
	private boolean pollingActive = false;
	private boolean pushPending = false;
	private boolean requesting = false;
	private boolean paused = false;
	/**
	 * Read from the "VolumeTypeOut" argument or from saved state. On child pages it forces the
	 * outgoing volume type.
	 */
	private boolean volumeTypeOut = false;
	/**
	 * Ids of the latest intraday request and the latest chart request; replies carrying a
	 * different id are dropped, and -999 means nothing has been sent. queryStockInfo and
	 * queryTrend also overwrite requestId.
	 */
	private int requestId = -999;
	private int chartRequestId = -999;
	/**
	 * Read from the "isDrawClassical" argument. It is passed to the intraday view before each item
	 * change and forwarded when the page rotates.
	 */
	private boolean drawClassical = false;
	/**
	 * Read from "IsOddLotView"; it makes the second argument of RDX requests "1" instead of "0".
	 */
	protected boolean oddLotView = false;
	/**
	 * Starting price type for the intraday view. Item changes recompute it from the saved
	 * "RTdiagram_priceType" preference or from the market type.
	 */
	protected IDiagramNC.PriceType priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
	/** Average price line state: 1 shown, 0 hidden. */
	protected int averagePriceState = 0;
	/** Whether the average price feature is enabled in the settings. */
	protected boolean averagePriceEnabled = false;

	/**
	 * Receives cross-page events from AppContext.observers. registerWindowObserver subscribes it
	 * to WINDOW_CHANGE and, on pages that are not children, to WINDOW_TOUCH.
	 */
	private ItemObserver windowObserver = new ItemObserver()
	{
		@Override
		public void onObserved(EnumSet.ObserverType type, Bundle before, Bundle next)
		{
			if (type == EnumSet.ObserverType.WINDOW_CHANGE)
			{
				Message msg = new Message();
				msg.what = msgWindowChange;
				msg.arg1 = before.getInt("BEFORE_STATUS");
				msg.arg2 = before.getInt("AFTER_STATUS");
				// windowStatus is written here, before the message is handled, so the
				// msgWindowChange case reads the new state from the field.
				windowStatus = msg.arg2;
				uiHandler.sendMessage(msg);
			}
			else if (type == EnumSet.ObserverType.STOCK_PUSH)
			{
				// A fresh copy of the shared pushed item replaces stkItem. With pushPending set,
				// the next poll tick requests new intraday data.
				stkItem = new STKItem();
				StringUtil.copyItem(stkItem, (STKItem) AppContext.dataBundle.getParcelable(PrefKeys.STK_ITEM));
				pushPending = true;
			}
			else if (type == EnumSet.ObserverType.WINDOW_TOUCH)
			{
				Message msg = new Message();
				msg.what = msgTouch;
				msg.setData(next);
				uiHandler.sendMessage(msg);
			}
			else if (type == EnumSet.ObserverType.AVGPRICE_NOTIFY)
			{
				// Applies an average-line state broadcast by toggleAveragePrice. The line shows
				// only when the feature is enabled, the state is 1 and the item is an RDX item.
				if (ncView != null) {
					averagePriceState = before.getInt("AVERAGE_PRICE_STATE");
					ncView.setShowAvgp(averagePriceEnabled && averagePriceState == 1 && StockFilter.isRdxItem(stkItem));
				}
			}
		}
	};

	/**
	 * Highest tickSerial seen in a reply. requestDiagramData sets it directly; the poll raises it
	 * only when a reply carries a larger serial.
	 */
	private int lastTick = 0;
	/**
	 * Set in onDestroyView. The next poll tick sees it, turns polling off and does not reschedule.
	 */
	private boolean viewDestroyed = false;

	// Polls every 5 seconds for ticks missed between pushes.
	private Handler pollHandler = new Handler(new Handler.Callback()
	{
		// Each tick sends at most one intraday request, and only when polling is on, no request is
		// in flight, a push has arrived and the page is not paused. It then reschedules itself
		// 5000 ms later while pollingActive is still true, so clearing that flag ends the loop at
		// the next tick.
		@Override
		public boolean handleMessage(Message msg)
		{
			if (viewDestroyed) { pollingActive = false; return true; }
			if (pollingActive && !requesting && pushPending && !paused)
			{
				// Both flags change before the send. A tick during the round trip therefore sends
				// nothing, and a push that arrives meanwhile triggers the following send.
				requesting = true;
				pushPending = false;
				String request;
				// With no data held, the request is for the full day. RDX items always use the
				// same full RDX request; other items get an incremental request below.
				if (ncData == null)
				{
					if (StockFilter.isRdxItem(stkItem)) {
						request = RequestBuilder.buildRdxRequest(stkItem.code, oddLotView ? "1" : "0", "0", "0");
					} else {
						request = RequestBuilder.getInstance().buildNCRequest(true, stkItem.code, stkItem.marketType, "", "", "", "");
					}
				}
				else if (StockFilter.isRdxItem(stkItem))
				{
					request = RequestBuilder.buildRdxRequest(stkItem.code, oddLotView ? "1" : "0", "0", "0");
				}
				else if (ncData.sessionTimes.size() > 0 && ncData.minuteIndexes.size() > 0)
				{
					// The incremental request joins the session start times in order (e.g. "0900"
					// and "1330" give "09001330") and adds the trade date, the stored data count
					// and the last minute index held.
					StringBuilder hhmm = new StringBuilder();
					for (int i = 0; i < ncData.sessionTimes.size(); i++)
					{
						hhmm.append(ncData.sessionTimes.get(i));
					}
					ArrayList<Integer> minutes = ncData.minuteIndexes;
					request = RequestBuilder.getInstance().buildNCRequest(true, stkItem.code, stkItem.marketType, String.valueOf(hhmm), ncData.tradeDate, String.valueOf(ncData.dataCount), String.valueOf(minutes.get(minutes.size() - 1)));
				}
				else
				{
					// Data without sessions or minutes cannot anchor an increment, so it is
					// dropped and the next reply arrives as new data.
					ncData = null;
					request = RequestBuilder.getInstance().buildNCRequest(true, stkItem.code, stkItem.marketType, "", "", "", "");
				}
				if (!request.equals(""))
				{
					PublishTelegram publisher = PublishTelegram.getInstance();
					requestId = publisher.send(publisher.getServerName(stkItem.code, true),
					request,
					new ConnectionListener()
					{
						@Override
						public void onTimeout()
						{
							requesting = false;
						}

						@Override
						public void onResponse(TelegramResponse response)
						{
							requesting = false;
							if (response.resultCode == 0 && response.errorCode == 0)
							{
								// A reply whose id is not the latest recorded request id is
								// ignored. This keeps data from an earlier item or range out of
								// the views.
								if (response.requestId != requestId) { return; }
								// The payload is decompressed first. RDX items are parsed from its
								// text form and other items from the raw bytes; only the first
								// NCData parsed is used.
								byte[] tmp = ConfigLoader.decompress(response.data);
								response.text = ByteConverter.bytesToString(tmp);
								try {
									NCData tmpData;
									if (StockFilter.isRdxItem(stkItem)) {
										tmpData = (NCData) RDXParser.parseNCData(stkItem, response.text).get(0);
									} else {
										tmpData = (NCData) ParserTelegram.parseNCData(stkItem, tmp).get(0);
									}
									if (tmpData.tickSerial > lastTick) {
										DebugConfig.log("==== update tick ====");
										lastTick = tmpData.tickSerial;
									}
									ArrayList<Integer> minutes = tmpData.minuteIndexes;
									// A reply without minute indexes posts nothing, so the drawn
									// data stays as it is.
									if (minutes != null && minutes.size() != 0)
									{
										Message dataMsg = new Message();
										// The choice is made when the reply arrives: with no data
										// held the reply replaces it, otherwise msgUpdateData
										// merges it.
										dataMsg.what = ncData == null ? msgNewData : msgUpdateData;
										dataMsg.obj = tmpData;
										uiHandler.sendMessage(dataMsg);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					});

					// A negative id means the send failed. The flag is released so a later tick
					// can retry, and the error text comes from getErrorMessage.
					if (requestId < 0)
					{
						requesting = false;
						ToastUtil.show(activity, getErrorMessage(requestId));
						if (embedded)
						{
							uiHandler.sendEmptyMessage(msgHideProgress);
						}
						else
						{
							mainHost.clearCache();
						}
					}
				}
				else
				{
					requesting = false;
				}
			}

			// The loop reschedules even when nothing was sent, so it keeps watching pushPending.
			if (pollingActive)
			{
				pollHandler.sendEmptyMessageDelayed(0, 5000);
			}
			return true;
		}
	});

	/**
	 * Applies every view change on the Looper of the thread that created the fragment. Network
	 * callbacks post messages here instead of changing views directly.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what) {
			case msgRefreshLayout:
				// Posted once the first global layout has measured diagramWidth.
				resizeRangeButtons();
				return true;
			case msgWindowChange:
				// Child pages ignore window changes; their title line and volume types are fixed
				// in buildContentView.
				if (!isChild)
				{
					lineTitleView.setVisibility(windowStatus != 2 ? View.VISIBLE : View.GONE);
					if (averagePriceEnabled) {
						ncView.setShowAvgp(averagePriceState == 1 && StockFilter.isRdxItem(stkItem));
					}
					// Entering state 2 forces the first range, clears both views and refreshes, so
					// a chart or trend range is not kept in that state.
					if (windowStatus == 2)
					{
						rangeIndex = 0;
						AppContext.dataBundle.putInt(PrefKeys.RANGE_CODE_INDEX, 0);
						ncView.setNCData(null);
						chartView.setChartData(null);
						applyRangeVisibility();
						updateRangeButtons();
						onRefresh();
					}
					// For example, state 2 gives one price range with volume inside and the period
					// row shown; any other state gives two ranges with volume outside.
					ncView.setPriceRangeCount(windowStatus == 2 ? 1 : 2);
					ncView.setVolumeType(windowStatus == 2 ? IDiagramNC.VolumeType.VOLUME_IN : IDiagramNC.VolumeType.VOLUME_OUT);
					ncView.invalidate();
					chartView.setVolumeType(windowStatus == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
					chartView.setShowPeriod(windowStatus == 2);
					chartView.invalidate();
				}
				return true;
			case msgSwitchItem:
				// Stores the new position in the composite bundle so other pages of the same
				// composite see the switch.
				Bundle itemBundle = AccessChecker.getCompositeBundle(compositeKey);
				if (itemBundle != null)
				{
					itemBundle.putInt(PrefKeys.ITEM_POSITION, itemPosition);
				}
				// In landscape the quote is queried again first. Its reply also calls
				// requestDiagramData, in addition to the onRefresh below.
				queryItemInLandscape();
				ncData = null;
				mainHost.setTitle(AppSettings.getTitle(stkItem));
				// The stored average-line state is reloaded only for RDX items with the feature
				// on. Other items keep the old value, but the RDX check below keeps their line
				// hidden.
				if (averagePriceEnabled && StockFilter.isRdxItem(stkItem)) {
					averagePriceState = prefs.getInt("AVERAGE_PRICE_STATE", 0);
				}
				ncView.setIsDrawClassical(drawClassical);
				ncView.setItem(stkItem);
				ncView.setShowAvgp(averagePriceEnabled && averagePriceState == 1 && StockFilter.isRdxItem(stkItem));
				ncView.setNCData(null);
				ncView.invalidate();
				chartView.setItem(stkItem);
				chartView.setChartData(null);
				chartView.invalidate();
				trendView.setItem(stkItem);
				onRefresh();
				return true;
			case msgNewData:
				// The first reply for an item becomes the held data. The volume unit and its text
				// are fixed from the market type and the unit in the reply.
				ncData = (NCData) msg.obj;
				ncView.setIsDrawClassical(drawClassical);
				ncView.setShowAvgp(averagePriceState == 1 && StockFilter.isRdxItem(stkItem));
				ncView.setItem(stkItem);
				ncView.setVolumeUnit(PriceFormatter.getVolumeUnit(stkItem.marketType, ncData.volumeUnit));
				ncView.setVolumeUnitText(PriceFormatter.getVolumeUnitText(activity, stkItem.marketType, ncData.volumeUnit));
				ncView.setNCData(ncData);
				ncView.invalidate();
				mainHost.clearCache();
				return true;
			case msgUpdateData:
				// Merges only while data is held. An update posted before a switch cleared ncData
				// is dropped here.
				if (ncData != null && msg.obj != null)
				{
					ncData.merge((NCData) msg.obj);
					ncView.setShowAvgp(averagePriceState == 1 && StockFilter.isRdxItem(stkItem));
					ncView.setNCData(ncData);
				}
				return true;
			case msgShowProgress:
				// newStockDetail pages never show this progress bar, though hiding it still
				// applies to them.
				if (!newStockDetail)
					progressBar.setVisibility(View.VISIBLE);
				return true;
			case msgHideProgress:
				progressBar.setVisibility(View.INVISIBLE);
				return true;
			case msgChartData:
				// A null chart clears the view; the volume unit is set only when data is present.
				chartData = (Chart2Data) msg.obj;
				chartView.setItem(stkItem);
				chartView.setChartData(chartData);
				if (chartData != null)
				{
					chartView.setVolumeUnit(PriceFormatter.getVolumeUnit(stkItem.marketType, String.valueOf(chartData.volumeUnit)));
					chartView.setVolumeUnitText(PriceFormatter.getVolumeUnitText(activity, stkItem.marketType, String.valueOf(chartData.volumeUnit)));
				}
				chartView.invalidate();
				return true;
			case msgTouch:
				// Only when this page's stored "PAGE " value differs from the current page is the
				// root hidden on "TOUCH_DOWN " and shown again for any other touch value.
				if (arguments.getInt("PAGE ") != AccessChecker.getPage(arguments))
				{
					if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
					{
						rootView.setVisibility(View.GONE);
					}
					else
					{
						rootView.setVisibility(View.VISIBLE);
					}
				}
				return true;
			case msgClearData:
				ncView.setNCData(null);
				chartView.setChartData(null);
				ncView.invalidate();
				chartView.invalidate();
				return true;
			case msgPortrait:
				// The root is hidden first. In portrait, onConfigurationChanged shows it again for
				// Simple pages and pops other pages.
				rootView.setVisibility(View.INVISIBLE);
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return true;
			case msgInvalidate:
				if (ncView != null) ncView.invalidate();
				if (chartView != null) chartView.invalidate();
				return true;
			case msgShowPopup:
				// The highlighted row is refreshed first. The popup anchors to the title line in
				// the right third of the screen, so a 1080 px screen gives a 720 px offset and a
				// 360 px width, and it scrolls to the current item.
				stockListAdapter.notifyDataSetChanged();
				if (popupWindow != null && lineTitleView != null)
				{
					popupWindow.setHorizontalOffset((int) (DisplayUtil.getScreenWidth(activity) * 2.0F / 3.0F));
					popupWindow.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3.0F));
					popupWindow.setAnchorView(lineTitleView);
					popupWindow.show();
					popupWindow.getListView().setSelection(itemPosition);
					popupWindow.getListView().setDivider(new ColorDrawable(0xFF000000));
					popupWindow.getListView().setDividerHeight(DisplayUtil.dpToPx(activity, 1));
					popupWindow.getListView().setCacheColorHint(0x00000000);
					popupWindow.getListView().setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
				}
				return true;
			case msgWindowChangeDelayed:
				// Posted 200 ms after a 101 result. Unlike msgWindowChange, it always clears the
				// views and refreshes; it uses arg2 for the title line and the field for the view
				// settings.
				ncView.setNCData(null);
				chartView.setChartData(null);
				lineTitleView.setVisibility(msg.arg2 != 2 ? View.VISIBLE : View.GONE);
				applyRangeVisibility();
				updateRangeButtons();
				onRefresh();
				ncView.setPriceRangeCount(windowStatus == 2 ? 1 : 2);
				ncView.setVolumeType(windowStatus == 2 ? IDiagramNC.VolumeType.VOLUME_IN : IDiagramNC.VolumeType.VOLUME_OUT);
				ncView.invalidate();
				chartView.setVolumeType(windowStatus == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
				chartView.setShowPeriod(windowStatus == 2);
				chartView.invalidate();
				return true;
			case msgUpdateTitle:
				updateTitle();
				return true;
			case msgQueryPrice:
				// Scheduled 240000 ms (four minutes) after each trend reply or timeout. It queries
				// again only while the trend range is selected, so leaving that range ends the
				// cycle at the next firing.
				if (rangeCodes[rangeIndex].startsWith("AA5Dtrend"))
					queryTrend(stkItem.code);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Handles range button taps; each button's id is its index into rangeCodes.
	 */
	private View.OnClickListener rangeClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Mode 2 child pages and mode 3 Simple or child pages pin the range to 0. Mode 2
			// children return at once; mode 3 pages skip the other branches, so neither refreshes.
			int stage = AppSettings.refreshCount;
			if (stage == 2 && isChild) {
				rangeIndex = 0;
				return;
			}
			if (stage == 3 && (arguments.getBoolean("Simple") || isChild)) {
				rangeIndex = 0;
			}
			else if (v.getId() != rangeIndex)
			{
				// For a new range, the index is stored for other instances, all three views are
				// cleared, visibility is swapped (which also stops polling) and the new range's
				// data is requested.
				rangeIndex = v.getId();
				AppContext.dataBundle.putInt(PrefKeys.RANGE_CODE_INDEX, rangeIndex);
				ncView.setNCData(null);
				ncView.resetState();
				chartView.setChartData(null);
				trendView.clearData();

				applyRangeVisibility();
				updateRangeButtons();
				onRefresh();
				// New-stock-detail pages re-enable pager scrolling for their FRAME. The parent
				// receives the range index with request code 1009 here and again 500 ms later from
				// applyRangeVisibility.
				if (newStockDetail) {
					String frame = arguments.getString("FRAME");
					if (frame != null) {
						Bundle nextBundle = new Bundle();
						nextBundle.putString("FRAME", frame);
						nextBundle.putBoolean("IsScroll", true);
						AppContext.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, nextBundle, null);
					}
					Intent rangeIntent = new Intent();
					rangeIntent.putExtra("index", rangeIndex);
					getParentFragment().onActivityResult(1009, 0, rangeIntent);
				}
			}
			else if (rangeIndex == 0 && rangeIndex == v.getId())
			{
				// A second tap on the intraday button toggles the average price line.
				if (averagePriceEnabled && StockFilter.isRdxItem(stkItem)) {
					toggleAveragePrice();
				}
			}
		}
	};

	/**
	 * Handles raw pushes from NetworkManager. It is added after a quote query succeeds and removed
	 * when the item is unsupported or the view is destroyed.
	 */
	private PushListener2 pushListener = new PushListener2()
	{
		@Override
		public void onStatus(String key, String value)
		{}

		@Override
		public void onPush(String serverIp, String tableName, byte[] value)
		{
			// Only the first parsed item is checked, and pushes for other codes are ignored. The
			// title update is posted to the UI thread, while the data fetch waits for the next
			// poll tick.
			STKItem item = ParserTelegram.parseStkItems(ParserTelegram.ParserType.PUSH, value).itemList.get(0);
			if (item.code.equals(stkItem.code))
			{
				StringUtil.mergeItem(stkItem, item);
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						updateTitle();
					}
				});
				pushPending = true;
			}
		}
	};

	/**
	 * Picking a row switches the item the same way previous/next do: polling stops, the popup
	 * closes and msgSwitchItem reloads.
	 */
	private AdapterView.OnItemClickListener stockListItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (itemPosition != position)
			{
				itemPosition = position;
				updateSlidingTitle();
				if (popupWindow != null && popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				pollingActive = false;
				pushPending = false;
				stkItem = stkItemList.get(itemPosition);
				uiHandler.sendEmptyMessage(msgSwitchItem);
				stockListAdapter.notifyDataSetChanged();
			}
		}
	};

	// Only the first trend query error is shown.
	private boolean showError = true;

	/**
	 * Shared listener for every trend query. Each reply or timeout releases the request flag,
	 * hides loading and reschedules msgQueryPrice for 240000 ms, so trend data refreshes every
	 * four minutes while the trend range is shown.
	 */
	private ConnectionListener queryCallback = new ConnectionListener()
	{
		@Override
		public void onTimeout()
		{
			requesting = false;
			ToastUtil.show(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			uiHandler.removeMessages(msgQueryPrice);
			uiHandler.sendMessageDelayed(uiHandler.obtainMessage(msgQueryPrice), 240000);
			if (embedded)
			{
				uiHandler.sendEmptyMessage(msgHideProgress);
			}
			else
			{
				mainHost.clearCache();
			}
		}

		@Override
		public void onResponse(TelegramResponse response)
		{
			if (embedded)
			{
				uiHandler.sendEmptyMessage(msgHideProgress);
			}
			else
			{
				mainHost.clearCache();
			}
			requesting = false;
			uiHandler.removeMessages(msgQueryPrice);
			uiHandler.sendMessageDelayed(uiHandler.obtainMessage(msgQueryPrice), 240000);
			if (response.resultCode == 0 && response.errorCode == 0)
			{
				// Parsing happens in the callback; binding the result to the view is posted to the
				// UI thread.
				trendData = TrendParser.parse(stkItem, AccessChecker.decodeText(response.data));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AccessChecker.bindTrend(trendData, trendView, getDataIntent());
					}
				});
			}
			else if (showError)
			{
				showError = false;
				ToastUtil.show(activity, response.message);
			}
		}
	};

	/**
	 * Called with a server's connection status. When the server is up and serves the current list
	 * item, the quote is queried again; otherwise loading is hidden.
	 */
	@Override
	protected void onQueryReply(ServerInfo serverInfo)
	{
		if (serverInfo.status == 0)
		{
			PublishTelegram publish = PublishTelegram.getInstance();
			STKItem item = stkItemList.get(itemPosition);
			if (serverInfo.serverName.equals(publish.getServerName(item.code, true)))
			{
				queryStockInfo();
			}
		}
		else
		{
			uiHandler.sendEmptyMessage(msgHideProgress);
			mainHost.clearCache();
		}
	}

	/**
	 * The price type is recomputed only when the code changes, when the market type becomes known
	 * on an item without error, or when "IsFirst" is set (it is cleared here). Any exception
	 * leaves high-low. The item is then copied, data and views cleared, polling stopped and all
	 * pending handler messages dropped, including a scheduled trend query.
	 */
	@Override
	public void onItemChanged(STKItem item)
	{
		try {
			STKItem current = stkItem;
			if (current != null) {
				String code = current.code;
				if (code == null || !code.equals(item.code)
						|| item.error == null && stkItem.marketType == null && item.marketType != null
						|| arguments.getBoolean("IsFirst")) {
					arguments.putBoolean("IsFirst", false);
					if (StockFilter.supportsPriceType(item)) {
						PreferenceStore store = new PreferenceStore(activity);
						store.load();
						// A saved preference wins: a stored ordinal equal to high-low gives
						// high-low, and any other value gives up-down.
						if (store.contains("RTdiagram_priceType")) {
							if (store.getInt("RTdiagram_priceType", priceType.ordinal()) == IDiagramNC.PriceType.PRICE_HIGH_LOW.ordinal()) {
								priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
							} else {
								priceType = IDiagramNC.PriceType.PRICE_UP_DOWN;
							}
						} else if (!item.marketType.equals("03") && !item.marketType.equals("04")
								&& !StockFilter.isFixedRangeSubMarket(activity, item.subMarket)) {
							if (!item.marketType.equals("01") && !item.marketType.equals("02")
									&& (!item.marketType.equals("07") && !item.marketType.equals("08") || item.subMarket.equals("ZZ"))) {
								priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
							} else {
								priceType = IDiagramNC.PriceType.PRICE_UP_DOWN;
							}
						} else {
							priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
						}
					} else {
						priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
					}
				}
			}
		} catch (Exception e) {
			priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
		}

		StringUtil.copyItem(stkItem = new STKItem(), item);
		ncData = null;
		chartData = null;
		if (isTablet()) updateHeader(item);
		if (ncView != null)
		{
			ncView.setIsDrawClassical(drawClassical);
			ncView.setItem(stkItem);
			ncView.setPriceType(priceType);
			chartView.setItem(stkItem);
			ncView.setNCData(null);
			chartView.setChartData(null);
			ncView.invalidate();
			chartView.invalidate();
		}
		if (trendView != null)
		{
			trendView.setItem(stkItem);
			trendView.clearData();
			trendView.invalidate();
		}
		pollingActive = false;
		pushPending = false;
		// Clearing both handlers stops any queued poll tick or UI message meant for the old item
		// from running.
		pollHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
	}

	/** Switches the average price line on or off and shows it on the UI. */
	protected void toggleAveragePrice() {
		if (this.averagePriceState == 0) {
			ncView.setShowAvgp(Boolean.TRUE);
			averagePriceState = 1;
		} else {
			ncView.setShowAvgp(Boolean.FALSE);
			averagePriceState = 0;
		}
		// The new state is broadcast to other instances and saved under AVERAGE_PRICE_STATE so it
		// survives item switches. The buttons are then redrawn so button 0 shows the matching
		// label.
		Bundle bundle = new Bundle();
		bundle.putInt("AVERAGE_PRICE_STATE", averagePriceState);
		AppContext.observers.notifyObservers(EnumSet.ObserverType.AVGPRICE_NOTIFY, bundle, null);
		this.prefs.putInt("AVERAGE_PRICE_STATE", averagePriceState);
		updateRangeButtons();
	}

	/**
	 * These are protected factories. buildContentView calls each once, followed by the matching
	 * setup method, so a subclass that overrides one still gets its view configured.
	 */
	protected TrendDiagram createTrendView(Context context)
	{
		return new TrendDiagram(context);
	}

	protected DiagramChart createChartView(Context context)
	{
		return new DiagramChart(context);
	}

	protected DiagramNC createNcView(Context context)
	{
		return new DiagramNC(context);
	}

	/**
	 * Builds the button for range id, which indexes rangeNames and rangeCodes. Text is 12dp when
	 * embedded and 14dp otherwise, and the trend button gets its own text color. The click
	 * listener is attached only in mode 1, on non-child pages or on new-stock-detail pages.
	 */
	protected Button createRangeButton(String code, String name, int id)
	{
		LayoutInflater inflater = LayoutInflater.from(activity);
		Button button = (Button) inflater.inflate(LayoutRes.radio_button, rangeGroup, false);
		if (AppSettings.refreshCount == 3) {
			button = (Button) inflater.inflate(LayoutRes.radio_button_stage3, rangeGroup, false);
		}
		button.setId(id);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, embedded ? 12 : 14));
		button.setGravity(Gravity.CENTER);
		button.setText(rangeNames[id]);
		button.setContentDescription(rangeNames[id]);
		if (rangeCodes[id].equals("AA5Dtrend")) {
			button.setTextColor(0xFFF8E71C);
		} else {
			button.setTextColor(Color.WHITE);
		}
		if (AppSettings.refreshCount == 1 || !isChild || newStockDetail) {
			button.setOnClickListener(rangeClickListener);
		}
		// Mode 3 has its own pair of backgrounds. updateRangeButtons redraws the selection state
		// later.
		if (AppSettings.refreshCount == 3) {
			if (id == rangeIndex)
			{
				button.setBackgroundResource(DrawableRes.shape_gray_stage3);
			}
			else
			{
				button.setBackgroundResource(DrawableRes.bg_btn_radio_stage3);
			}
		} else {
			if (id == rangeIndex)
			{
				if (rangeIndex == 0 && averagePriceEnabled && StockFilter.isRdxItem(stkItem)) {
					button.setBackgroundResource(DrawableRes.bk_icon_checkprice_p);
				} else {
					button.setBackgroundResource(DrawableRes.bk_icon_checkprice_n);
				}
			}
			else
			{
				button.setBackgroundResource(DrawableRes.bg_btn_radio);
			}

			if (id == rangeIndex)
			{
				button.setBackgroundResource(DrawableRes.shape_gray);
			}
			else
			{
				button.setBackgroundResource(DrawableRes.bg_btn_radio);
			}
		}
		return button;
	}

	/**
	 * Splits diagramWidth, minus a reserved 25dp (62dp in mode 3), evenly among the buttons. For
	 * example, 1080 px at density 3 with 5 buttons gives (1080 - 75) / 5 = 201 px, which fitText
	 * uses to shrink each label. It then pins the range for pinned modes and redraws the
	 * selection.
	 */
	private void resizeRangeButtons()
	{
		if (rangeGroup.getChildCount() > 0)
		{
			buttonWidth = (int) ((diagramWidth - DisplayUtil.dpToPx(activity, 25)) / rangeGroup.getChildCount());
			if (AppSettings.refreshCount == 3) {
				buttonWidth = (int) ((diagramWidth - DisplayUtil.dpToPx(activity, 62)) / rangeGroup.getChildCount());
			}
			for (int i = 0; i < rangeGroup.getChildCount(); i++)
			{
				Button v = (Button) rangeGroup.getChildAt(i);
				DisplayUtil.fitText(v, rangeNames[i], buttonWidth, DisplayUtil.dpToPx(activity, embedded ? 12 : 14));
				if (AppSettings.refreshCount == 1 || !isChild) {
					v.setOnClickListener(rangeClickListener);
				}
			}
			applyRangeVisibility();
		}
		int stage = AppSettings.refreshCount;
		if (stage == 2 && isChild) {
			rangeIndex = 0;
		} else if (stage == 3 && (arguments.getBoolean("Simple") || isChild)) {
			rangeIndex = 0;
		}
		updateRangeButtons();
	}

	/**
	 * Redraws selection without rebuilding the buttons. On an RDX item with the average feature
	 * on, button 0 shows one of two labels chosen by averagePriceState, and keeps a distinct
	 * background even when not selected.
	 */
	protected void updateRangeButtons()
	{
		int count = rangeGroup.getChildCount();
		if (count > 0)
		{
			for (int i = 0; i < count; i++)
			{
				Button child = (Button) rangeGroup.getChildAt(i);
				if (AppSettings.refreshCount == 3) {
					if (i == rangeIndex) child.setBackgroundResource(DrawableRes.shape_gray_stage3);
					else child.setBackgroundResource(DrawableRes.bg_btn_radio_stage3);
				} else if (i == rangeIndex) {
					child.setSelected(true);
					if (averagePriceEnabled && rangeIndex == 0) {
						if (StockFilter.isRdxItem(stkItem)) {
							if (averagePriceState == 0) {
								child.setText("當日");
							} else {
								child.setText("日均");
							}
							child.setBackgroundResource(DrawableRes.bk_icon_checkprice_p);
						} else {
							child.setText("當日");
							child.setBackgroundResource(DrawableRes.bk_icon_checkprice_n);
						}
					} else {
						child.setBackgroundResource(DrawableRes.bk_icon_checkprice_n);
					}
				} else {
					child.setSelected(false);
					if (i == 0 && averagePriceEnabled && StockFilter.isRdxItem(stkItem)) {
						child.setBackgroundResource(DrawableRes.bk_icon_checkprice_n2);
					} else {
						child.setBackgroundResource(DrawableRes.bg_btn_radio);
					}
				}
			}
		}
	}

	/**
	 * Shows the view for the selected code's prefix, or none for an unknown prefix, and always
	 * turns polling off; the next intraday reply turns it back on. A chart code split on "_" whose
	 * fourth part is "M" or "Y" sets month or year time.
	 */
	private void applyRangeVisibility()
	{
		pollingActive = false;

		if (rangeCodes[rangeIndex].startsWith("NCEX"))
		{
			// Releases the request flag, which only the poll checks.
			requesting = false;
			ncView.setVisibility(View.VISIBLE);
			chartView.setVisibility(View.GONE);
			trendView.setVisibility(View.GONE);
		}
		else if (rangeCodes[rangeIndex].startsWith("CHART2"))
		{
			ncView.setVisibility(View.GONE);
			chartView.setVisibility(View.VISIBLE);
			String[] tmp = rangeCodes[rangeIndex].split("_");
			chartView.setRangeText(rangeNames[rangeIndex]);
			if (tmp.length > 3)
			{
				if (tmp[3].equalsIgnoreCase("M"))
				{
					chartView.setTimeType(DiagramChart.TimeType.MONTH);
				}
				else if (tmp[3].equalsIgnoreCase("Y"))
				{
					chartView.setTimeType(DiagramChart.TimeType.YEAR);
				}
			}
			trendView.setVisibility(View.GONE);
		}
		else if (rangeCodes[rangeIndex].startsWith("AA5Dtrend"))
		{
			ncView.setVisibility(View.GONE);
			chartView.setVisibility(View.GONE);
			trendView.setVisibility(View.VISIBLE);
		}
		else
		{
			ncView.setVisibility(View.GONE);
			chartView.setVisibility(View.GONE);
			trendView.setVisibility(View.GONE);
		}
		// The delayed call checks that the parent fragment is not null, then sends it the shown
		// range with request code 1009.
		if (newStockDetail) {
			final Intent intent = new Intent();
			intent.putExtra("index", rangeIndex);
			uiHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (getParentFragment() != null) getParentFragment().onActivityResult(1009, 0, intent);
				}
			}, 500);
		}
	}

	/**
	 * Queries the quote again only in landscape.
	 */
	private void queryItemInLandscape()
	{
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			queryStockInfo();
		}
	}

	private void closeSlidingView()
	{
		if (slidingView != null)
		{
			slidingView.close();
		}
	}

	/**
	 * Action for a double tap. Mode 3 stops polling and asks the parent to change window, with 100
	 * and the "Area" argument for Simple pages or 101 otherwise. Other modes broadcast
	 * NOTIFICATION_WINDOW_CHANGE for the page's FRAME, if one is set.
	 */
	private void switchWindow()
	{
		int stage = AppSettings.refreshCount;
		if (stage == 3) {
			if (stage == 3) {
				if (pollHandler.hasMessages(0))
					pollHandler.removeMessages(0);
				pollHandler.removeCallbacksAndMessages(null);
			}
			if (arguments.getBoolean("Simple")) {
				getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
			} else {
				getParentFragment().onActivityResult(101, 0, null);
			}
		} else {
			String frame = arguments.getString("FRAME");
			if (frame != null) {
				Bundle nextBundle = new Bundle();
				nextBundle.putString("FRAME", frame);
				AppContext.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, nextBundle, null);
			}
		}
	}

	/**
	 * Tells the parent whether its pager may scroll. Mode 3 uses parent results 102 or 2. Mode 1
	 * in the main action bar broadcasts without a FRAME; other cases broadcast for the page's
	 * FRAME.
	 */
	private void setParentScroll(boolean scroll)
	{
		int stage = AppSettings.refreshCount;
		if (stage == 3) {
			if (arguments.getBoolean("Simple")) {
				Intent intent = new Intent();
				intent.putExtra("Area", arguments.getInt("Area"));
				intent.putExtra("ScrollStatus", scroll);
				getParentFragment().onActivityResult(102, 0, intent);
			} else if (arguments.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("Scroll", scroll);
				getParentFragment().onActivityResult(2, 0, intent);
			}
		} else if (stage == 1 && AppSettings.inMainActionBar) {
			Bundle nextBundle = new Bundle();
			nextBundle.putBoolean("IsScroll", scroll);
			AppContext.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, nextBundle, null);
		} else {
			String frame = arguments.getString("FRAME");
			if (frame != null) {
				Bundle nextBundle = new Bundle();
				nextBundle.putString("FRAME", frame);
				nextBundle.putBoolean("IsScroll", scroll);
				AppContext.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, nextBundle, null);
			}
		}
	}

	/**
	 * Starting price type for buildContentView. A saved preference is used if present; otherwise
	 * "01", "02", and "07" or "08" outside "ZZ" give up-down, and the rest high-low. Any
	 * exception, for example from a null market type, keeps high-low.
	 */
	private IDiagramNC.PriceType resolvePriceType()
	{
		IDiagramNC.PriceType type = IDiagramNC.PriceType.PRICE_HIGH_LOW;
		try {
			if (StockFilter.supportsPriceType(stkItem)) {
				if (prefs != null && prefs.contains("RTdiagram_priceType")) {
					if (prefs.getInt("RTdiagram_priceType", type.ordinal()) != type.ordinal()) {
						type = IDiagramNC.PriceType.PRICE_UP_DOWN;
					}
				} else if (stkItem.marketType.equals("01") || stkItem.marketType.equals("02")
						|| (stkItem.marketType.equals("07") || stkItem.marketType.equals("08")) && !stkItem.subMarket.equals("ZZ")) {
					type = IDiagramNC.PriceType.PRICE_UP_DOWN;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * Moves forward with wrap-around, so the last of 4 items (position 3) goes to 0. The new
	 * position and item are written to the composite bundle before the switch.
	 */
	private void nextStock()
	{
		itemPosition = itemPosition == stkItemList.size() - 1 ? 0 : itemPosition + 1;
		Bundle itemBundle = AccessChecker.getCompositeBundle(compositeKey);
		if (itemBundle != null)
		{
			itemBundle.putInt(PrefKeys.ITEM_POSITION, itemPosition);
		}
		// stkItem now refers to the list element itself, so later merges change that list entry.
		STKItem item = stkItem = stkItemList.get(itemPosition);
		if (itemBundle != null)
		{
			itemBundle.putParcelable(PrefKeys.STK_ITEM, item);
		}
		updateSlidingTitle();
		updateTitle();
		pollingActive = false;
		pushPending = false;
		// The price type is computed before msgSwitchItem runs, and that message redraws the view
		// with it.
		updatePriceTypeFromSettings();
		uiHandler.sendEmptyMessage(msgSwitchItem);
	}

	/**
	 * Builds the whole view tree. rangeCodes, rangeNames and rangeIndex must already be set, as
	 * onCreateView does. The three diagram views are created and stacked below layout_top_item
	 * before the range buttons are laid out, and applyRangeVisibility at the end chooses which one
	 * shows.
	 */
	private View buildContentView(LayoutInflater inflater, ViewGroup container, Bundle state)
	{
		rootView = inflateContentLayout(inflater, container);

		if (ConfigLoader.isTaggingEnabled(activity)) {
			ConfigLoader.tagViews(isChild ? functionEvent + "Child" : functionEvent, rootView);
		}
		// The stock card strip is inflated on its own and added to the root below.
		stockCardScroll = (HorizontalScrollView) inflater.inflate(LayoutRes.layout_top_item_stage3, container, false);
		if (AppSettings.refreshCount == 3) {
			rootView.setBackgroundColor(Color.TRANSPARENT);
		}

		progressBar = (RelativeLayout) rootView.findViewWithTag("ProgressBar");
		// Covers the diagram when the item is not supported.
		notSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
		lineTitleView = rootView.findViewById(IdRes2.view_line_title);
		lineTitleView = setupTitleBar(inflater, container, lineTitleView);
		stockListAdapter = new StockListAdapter();

		rotateButton = (ImageView) lineTitleView.findViewById(IdRes2.image_rotate);
		rangeGroup = (LinearLayout) lineTitleView.findViewById(IdRes2.radio_group_range);

		((TextView) notSupportView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
		// Must come before the views are created because setupNcView applies priceType.
		priceType = resolvePriceType();
		ncView = createNcView(activity);
		setupNcView(ncView);

		chartView = createChartView(activity);
		setupChartView(chartView);

		trendView = createTrendView(activity);
		setupTrendView(trendView);
		// On standalone landscape pages, the intraday and chart views show range info when the
		// IsShowRange resource or the SHOW_DIAGRAM_RANGE config allows it; the trend view always
		// shows it.
		if (!embedded && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			boolean showRange = activity.getResources().getBoolean(BoolRes.IsShowRange);
			ncView.setShowRange(showRange || getConfigProperties(activity).getProperty("SHOW_DIAGRAM_RANGE", "N").equals("Y"));
			chartView.setShowRange(showRange || getConfigProperties(activity).getProperty("SHOW_DIAGRAM_RANGE", "N").equals("Y"));
			trendView.setShowRange(true);
		}
		setupStockCards(stockCardView = (StockCardView) stockCardScroll.findViewById(IdRes2.stock_card_view));
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Phones in non-zero modes put the card strip under the title line; tablets and mode 0 put
		// it under the stock info view.
		if (!isTablet() && AppSettings.refreshCount != 0) {
			layoutParam.addRule(RelativeLayout.BELOW, IdRes2.view_line_title);
		} else {
			layoutParam.addRule(RelativeLayout.BELOW, IdRes2.view_stock_info);
		}
		((RelativeLayout) rootView).addView(stockCardScroll, layoutParam);

		layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParam.addRule(RelativeLayout.BELOW, IdRes2.layout_top_item);
		((RelativeLayout) rootView).addView(ncView, layoutParam);

		layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParam.addRule(RelativeLayout.BELOW, IdRes2.layout_top_item);
		((RelativeLayout) rootView).addView(chartView, layoutParam);

		layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParam.addRule(RelativeLayout.BELOW, IdRes2.layout_top_item);
		((RelativeLayout) rootView).addView(trendView, layoutParam);

		setupRotateButton(rotateButton);
		layoutRangeButtons(rangeGroup);
		// Embedded top pages size their buttons from their own measured width. The listener
		// removes itself after the first layout and posts msgRefreshLayout.
		if (embedded && !isChild) {
			if (diagramWidth == 0) {
				// Wait for the first layout to know the width.
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						diagramWidth = rootView.getWidth();
						uiHandler.sendEmptyMessage(msgRefreshLayout);
					}
				});
			} else {
				resizeRangeButtons();
			}
		} else {
			// Other pages derive the width from the screen: half the screen plus 31dp, or the full
			// screen on a portrait tablet. For example, 1080 px at density 3 gives 540 + 93 = 633
			// px.
			if (isTablet())
			{
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					diagramWidth = (int) DisplayUtil.getScreenWidth(activity) / 2 + DisplayUtil.dpToPx(activity, 31);
				else
					diagramWidth = (int) DisplayUtil.getScreenWidth(activity);
			}
			else
			{
				diagramWidth = (int) DisplayUtil.getScreenWidth(activity) / 2 + DisplayUtil.dpToPx(activity, 31);
			}
			resizeRangeButtons();
		}

		// Child pages always show two price ranges. Volume goes outside when VolumeTypeOut is set
		// or for new-stock-detail pages in window state 0, and inside otherwise.
		if (isChild)
		{
			ncView.setPriceRangeCount(2);
			if (volumeTypeOut)
			{
				ncView.setVolumeType(IDiagramNC.VolumeType.VOLUME_OUT);
			}
			else if (windowStatus == 0 && newStockDetail)
			{
				ncView.setVolumeType(IDiagramNC.VolumeType.VOLUME_OUT);
				chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
				chartView.setShowPeriod(false);
			}
			else
			{
				ncView.setVolumeType(IDiagramNC.VolumeType.VOLUME_IN);
				chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_IN);
				chartView.setShowPeriod(windowStatus == 2);
			}
		}
		else
		{
			// On top pages, mode 3 Simple pages use inside volume and other mode 3 pages outside.
			// Mode 1 uses two ranges with volume outside. Other modes follow windowStatus the same
			// way msgWindowChange does.
			int stage = AppSettings.refreshCount;
			if (stage == 3) {
				if (arguments.getBoolean("Simple")) {
					ncView.setVolumeType(IDiagramNC.VolumeType.VOLUME_IN);
				} else {
					ncView.setVolumeType(IDiagramNC.VolumeType.VOLUME_OUT);
					chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
					chartView.setShowPeriod(false);
				}
			} else if (stage == 1) {
				ncView.setPriceRangeCount(2);
				ncView.setVolumeType(IDiagramNC.VolumeType.VOLUME_OUT);
				chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
			} else {
				ncView.setPriceRangeCount(windowStatus == 2 ? 1 : 2);
				ncView.setVolumeType(windowStatus == 2 ? IDiagramNC.VolumeType.VOLUME_IN : IDiagramNC.VolumeType.VOLUME_OUT);
				chartView.setVolumeType(windowStatus == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
				chartView.setShowPeriod(windowStatus == 2);
			}
		}
		ncView.setNCData(null);
		chartView.setChartData(null);
		applyRangeVisibility();
		updateRangeButtons();
		return rootView;
	}

	/**
	 * Moves back with wrap-around: position 0 in a list of 4 becomes 4, then 3.
	 */
	private void previousStock()
	{
		int position = itemPosition;
		if (position == 0) position = stkItemList.size();
		position--;
		itemPosition = position;
		Bundle itemBundle = AccessChecker.getCompositeBundle(compositeKey);
		if (itemBundle != null)
		{
			itemBundle.putInt(PrefKeys.ITEM_POSITION, itemPosition);
		}
		STKItem item = stkItemList.get(itemPosition);
		if (itemBundle != null)
		{
			itemBundle.putParcelable(PrefKeys.STK_ITEM, item);
		}
		stkItem = item;
		updateSlidingTitle();
		updateTitle();
		pollingActive = false;
		pushPending = false;
		updatePriceTypeFromSettings();
		uiHandler.sendEmptyMessage(msgSwitchItem);
	}

	/**
	 * Checks support, then queries the item's quote. A good reply is merged into stkItem. If it
	 * carries no error, standalone pages register for pushes, the push listener is added once and
	 * requestDiagramData fetches the diagram. An unsupported or erroneous item shows the message
	 * overlay instead and stops listening to pushes.
	 */
	private void queryStockInfo()
	{
		if (stkItem != null) {
			// For example, if RT_NOT_SUPPORT holds "05_A1", an item with market "05" and
			// sub-market "A1" matches the second form and is unsupported.
			if (notSupportSet.size() == 0) {
				supported = true;
			} else {
				String itemMarket = stkItem.marketType;
				String itemSubMarket = stkItem.subMarket;
				supported = true;
				if (notSupportSet.contains(itemMarket)) {
					supported = false;
				} else if (notSupportSet.contains(itemMarket + "_" + itemSubMarket)) {
					supported = false;
				} else if (notSupportSet.contains("_" + itemSubMarket)) {
					supported = false;
				}
			}
			// An item that carries an error goes to the same overlay as an unsupported one.
			if (supported && stkItem.error == null) {
				notSupportView.setVisibility(View.INVISIBLE);
				if (embedded) {
					uiHandler.sendEmptyMessage(msgShowProgress);
				} else {
					mainHost.startLoading();
				}
				PublishTelegram publisher = PublishTelegram.getInstance();
				int id = publisher.send(publisher.getServerName(stkItem.code, true),
				RequestBuilder.getInstance().buildStockQuery(stkItem.code),
				new ConnectionListener()
				{
					@Override
					public void onTimeout()
					{
						ToastUtil.show(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						if (embedded)
						{
							uiHandler.sendEmptyMessage(msgHideProgress);
						}
						else
						{
							mainHost.clearCache();
						}
					}

					@Override
					public void onResponse(TelegramResponse response)
					{
						if (embedded)
						{
							uiHandler.sendEmptyMessage(msgHideProgress);
						}
						else
						{
							mainHost.clearCache();
						}

						if (response.resultCode == 0 && response.errorCode == 0)
						{
							STKItem item = ParserTelegram.parseStkItems(ParserTelegram.ParserType.QUERY, ConfigLoader.decompress(response.data)).itemList.get(0);
							StringUtil.mergeItem(stkItem, item);
							if (stkItem.error == null)
							{
								if (!embedded)
								{
									PublishTelegram telegram = PublishTelegram.getInstance();
									telegram.registerPush(telegram.getServerName(stkItem.code, false), stkItem.code);
								}
								// Keeps the same listener from being added twice when the quote is
								// queried again.
								if (!NetworkManager.getInstance().hasPushListener(pushListener))
									NetworkManager.getInstance().addPushListener(pushListener);
								requestDiagramData();
							}
						}
						else
						{
							ToastUtil.show(activity, response.message);
						}
					}
				});
				// This becomes the latest request id, so a pending intraday reply from an earlier
				// request no longer matches and is dropped.
				requestId = id;
				if (id < 0) {
					ToastUtil.show(activity, getErrorMessage(id));
					if (embedded) {
						uiHandler.sendEmptyMessage(msgHideProgress);
					} else {
						mainHost.clearCache();
					}
				}
			} else {
				if (stkItem.error != null) {
					((TextView) notSupportView.findViewWithTag("Text")).setText(
							String.format(getMessageProperties(activity).getProperty("ERROR_ITEM") + "(%s)",
									getMessageProperties(activity).getProperty("RT_DIAGRAM")));
				} else {
					((TextView) notSupportView.findViewWithTag("Text")).setText(
							String.format(getMessageProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"),
									getMessageProperties(activity).getProperty("RT_DIAGRAM")));
				}
				notSupportView.bringToFront();
				notSupportView.setVisibility(View.VISIBLE);
				NetworkManager.getInstance().removePushListener(pushListener);
			}
		}
	}

	/**
	 * Subscribes only embedded pages in mode 2, and reads the current window state first.
	 */
	private void registerWindowObserver()
	{
		if (embedded && AppSettings.refreshCount == 2) {
			windowStatus = getWindowStatus();
			AppContext.observers.register(windowObserver, EnumSet.ObserverType.WINDOW_CHANGE);
			if (!isChild) {
				AppContext.observers.register(windowObserver, EnumSet.ObserverType.WINDOW_TOUCH);
			}
		}
	}

	/**
	 * Switches between portrait and landscape. Going to landscape sets rotated, so
	 * onConfigurationChanged opens the full-screen instance, and the composite bundle's item is
	 * re-synced from its stored position. Tablets hide the action bar in landscape.
	 */
	private void toggleOrientation()
	{
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			rootView.setVisibility(View.INVISIBLE);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (isTablet()) {
				setActionBarVisible(true);
			}
		} else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			rotated = true;
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Bundle itemBundle = AccessChecker.getCompositeBundle(compositeKey);
			if (itemBundle != null) {
				itemPosition = itemBundle.getInt(PrefKeys.ITEM_POSITION, 0);
				STKItem item = stkItemList.get(itemPosition);
				itemBundle.putParcelable(PrefKeys.STK_ITEM, item);
			}
			if (isTablet()) {
				setActionBarVisible(false);
			}
		}
	}

	/**
	 * Sends the trend query for the current item to server "E" for foreign codes when that server
	 * is connected, and otherwise to "S". The reply goes to queryCallback.
	 */
	private void queryTrend(String marketId)
	{
		RequestBuilder.getInstance();
		String request = RequestBuilder.getInstance().buildTrendRequest(stkItem.code);
		if (AccessChecker.isForeignCode(marketId) && NetworkManager.getInstance().isConnected("E"))
		{
			requestId = PublishTelegram.getInstance().send("E", request, queryCallback);
		}
		else
		{
			requestId = PublishTelegram.getInstance().send("S", request, queryCallback);
		}
	}

	/**
	 * Requests data for the selected range. For intraday, held data gives an incremental request
	 * after the last minute index, while RDX items always get the full request. Chart codes take
	 * the period and count from parts 1 and 2; the trend range uses queryTrend.
	 */
	private void requestDiagramData()
	{
		if (embedded) {
			uiHandler.sendEmptyMessage(msgShowProgress);
		} else {
			mainHost.startLoading();
		}
		if (rangeCodes[rangeIndex].startsWith("NCEX"))
		{
			requesting = true;
			String request;
			// For example, with a last minute index of 30, the request below asks from 31.
			if (ncData != null && !ncData.minuteIndexes.isEmpty())
			{
				if (StockFilter.isRdxItem(stkItem)) {
					request = RequestBuilder.buildRdxRequest(stkItem.code, oddLotView ? "1" : "0", "0", "0");
				} else {
					StringBuilder hhmm = new StringBuilder();
					for (int i = 0; i < ncData.sessionTimes.size(); i++)
					{
						hhmm.append(ncData.sessionTimes.get(i));
					}
					ArrayList<Integer> minutes = ncData.minuteIndexes;
					request = RequestBuilder.getInstance().buildNCRequest(true, stkItem.code, stkItem.marketType, String.valueOf(hhmm), ncData.tradeDate, String.valueOf(ncData.dataCount), String.valueOf(minutes.get(minutes.size() - 1).intValue() + 1));
				}
			}
			else if (StockFilter.isRdxItem(stkItem))
			{
				request = RequestBuilder.buildRdxRequest(stkItem.code, oddLotView ? "1" : "0", "0", "0");
			}
			else
			{
				request = RequestBuilder.getInstance().buildNCRequest(true, stkItem.code, stkItem.marketType, "", "", "", "");
			}
			PublishTelegram publisher = PublishTelegram.getInstance();
			int id = publisher.send(publisher.getServerName(stkItem.code, true), request, new ConnectionListener()
			{
				@Override
				public void onTimeout()
				{
					requesting = false;
					ToastUtil.show(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					if (embedded) {
						uiHandler.sendEmptyMessage(msgHideProgress);
					} else {
						mainHost.clearCache();
					}
					// A timeout still restarts the 5-second loop, so a later push can fetch data.
					pollHandler.removeCallbacksAndMessages(null);
					pollingActive = true;
					pollHandler.sendEmptyMessageDelayed(0, 5000);
				}

				@Override
				public void onResponse(TelegramResponse response)
				{
					requesting = false;
					// A reply to an earlier request hides loading and restarts polling but draws
					// nothing.
					if (response.requestId != requestId)
					{
						if (embedded) {
							uiHandler.sendEmptyMessage(msgHideProgress);
						} else {
							mainHost.clearCache();
						}
						pollHandler.removeCallbacksAndMessages(null);
						pollingActive = true;
						pollHandler.sendEmptyMessageDelayed(0, 5000);
						return;
					}
					if (embedded) {
						uiHandler.sendEmptyMessage(msgHideProgress);
					} else {
						mainHost.clearCache();
					}
					if (response.resultCode == 0 && response.errorCode == 0)
					{
						byte[] tmp = ConfigLoader.decompress(response.data);
						response.text = ByteConverter.bytesToString(tmp);
						try {
							NCData tmpData;
							if (StockFilter.isRdxItem(stkItem)) {
								tmpData = (NCData) RDXParser.parseNCData(stkItem, response.text).get(0);
							} else {
								tmpData = (NCData) ParserTelegram.parseNCData(stkItem, tmp).get(0);
							}
							// Here lastTick is set unconditionally, unlike the poll, which only
							// raises it.
							lastTick = tmpData.tickSerial;
							// A reply for another code, for example after a switch, drops the held
							// data so the next poll asks for the full day.
							if (stkItem.code.equals(tmpData.code))
							{
								Message msg = new Message();
								msg.what = ncData == null ? msgNewData : msgUpdateData;
								msg.obj = tmpData;
								uiHandler.sendMessage(msg);
								if (AppSettings.refreshCount == 3) {
									if (pollHandler.hasMessages(0))
										pollHandler.removeMessages(0);
									pollHandler.removeCallbacksAndMessages(null);
								}
								pollHandler.removeCallbacksAndMessages(null);
								pollingActive = true;
								pollHandler.sendEmptyMessageDelayed(0, 5000);
							}
							else
							{
								ncData = null;
								pollHandler.removeCallbacksAndMessages(null);
								pollingActive = true;
								pollHandler.sendEmptyMessageDelayed(0, 5000);
							}
						} catch (Exception e1) {
							// On a parse failure the held data is posted again as new data so the
							// view redraws it.
							if (ncData != null)
							{
								Message msg = new Message();
								msg.what = msgNewData;
								msg.obj = ncData;
								uiHandler.sendMessage(msg);
							}
							pollHandler.removeCallbacksAndMessages(null);
							pollingActive = true;
							pollHandler.sendEmptyMessageDelayed(0, 5000);
						}
					}
					else
					{
						ToastUtil.show(activity, response.message);
					}
				}
			});
			requestId = id;
			if (id < 0)
			{
				ToastUtil.show(activity, getErrorMessage(id));
				if (embedded) {
					uiHandler.sendEmptyMessage(msgHideProgress);
				} else {
					mainHost.clearCache();
				}
			}
		}
		else if (rangeCodes[rangeIndex].startsWith("CHART2"))
		{
			// A chart code splits into "CHART2", a period, a count and an optional "M" or "Y"
			// part.
			String period = rangeCodes[rangeIndex].split("_")[1];
			String count = rangeCodes[rangeIndex].split("_")[2];
			String request;
			// The text protocol ignores period and market and sends "6". It goes through sendQuery
			// instead of the item's server, and its reply is parsed from response.text.
			if (AppSettings.useTextChartProtocol()) {
				request = RequestBuilder.getInstance().buildChartTextRequest(stkItem.code, "6", "N", "", count, true);
			} else {
				request = RequestBuilder.getInstance().buildChartRequest(stkItem.code, stkItem.marketType, period, "N", "", count, false);
			}
			chartCallback = new ConnectionListener()
			{
				@Override
				public void onTimeout()
				{
					ToastUtil.show(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					if (embedded) {
						uiHandler.sendEmptyMessage(msgHideProgress);
					} else {
						mainHost.clearCache();
					}
				}

				@Override
				public void onResponse(TelegramResponse response)
				{
					// A reply to an older chart request only hides loading.
					if (response.requestId != chartRequestId)
					{
						if (embedded) {
							uiHandler.sendEmptyMessage(msgHideProgress);
						} else {
							mainHost.clearCache();
						}
						return;
					}
					if (embedded) {
						uiHandler.sendEmptyMessage(msgHideProgress);
					} else {
						mainHost.clearCache();
					}
					if (response.resultCode == 0 && response.errorCode == 0)
					{
						try {
							Chart2Data data;
							if (AppSettings.useTextChartProtocol()) {
								data = ParserTelegram.parseChartText(stkItem, response.text);
							} else {
								byte[] tmp = ConfigLoader.decompress(response.data);
								data = ParserTelegram.parseChart(stkItem, AccessChecker.decodeText(tmp));
							}
							Message msg = new Message();
							msg.what = msgChartData;
							msg.obj = data;
							uiHandler.sendMessage(msg);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					else
					{
						ToastUtil.show(activity, response.message);
					}
				}
			};
			PublishTelegram publisher = PublishTelegram.getInstance();
			if (AppSettings.useTextChartProtocol()) {
				chartRequestId = PublishTelegram.getInstance().sendQuery(request, chartCallback);
			} else {
				chartRequestId = publisher.send(publisher.getServerName(stkItem.code, true), request, chartCallback);
			}
			int id = chartRequestId;
			if (id < 0)
			{
				ToastUtil.show(activity, getErrorMessage(id));
				if (embedded) {
					uiHandler.sendEmptyMessage(msgHideProgress);
				} else {
					mainHost.clearCache();
				}
			}
		}
		else if (rangeCodes[rangeIndex].startsWith("AA5Dtrend"))
		{
			queryTrend(stkItem.code);
		}
	}

	/**
	 * Writes "name(code)", or a single space when the name is null, and the time as h:m:s with
	 * "--" for missing parts. In mode 0 outside new stock detail the text is set as is; otherwise
	 * text wider than two thirds of the screen is fitted into that width at up to 18dp.
	 */
	private void updateHeader(STKItem item)
	{
		if (item == null) return;
		String name;
		if (item.name == null) {
			name = " ";
		} else {
			name = item.name + "(" + item.code + ")";
		}
		Rect bounds = new Rect();
		stockIdView.getPaint().getTextBounds(name, 0, name.length(), bounds);

		if (AppSettings.refreshCount == 0 && !newStockDetail) {
			stockIdView.setText(name);
		} else if (bounds.width() > DisplayUtil.getScreenWidth(activity) * 2.0F / 3.0F) {
			DisplayUtil.fitText(stockIdView, name, (int) DisplayUtil.getScreenWidth(activity) * 2 / 3, DisplayUtil.dpToPx(activity, 18));
		} else {
			stockIdView.setText(name);
		}

		try
		{
			stockTimeView.setText(String.format("%s:%s:%s", item.hour == null ? "--" : item.hour, item.minute == null ? "--" : item.minute, item.second != null ? item.second : "--"));
		}
		catch (Exception e)
		{
			stockTimeView.setText("--/-- --:--:--");
		}
	}

	/**
	 * Applies the same preference-or-market rules as onItemChanged to stkItem, then gives the
	 * result to the view.
	 */
	private void updatePriceTypeFromSettings()
	{
		try
		{
			if (StockFilter.supportsPriceType(stkItem))
			{
				if (prefs != null && prefs.contains("RTdiagram_priceType"))
				{
					if (prefs.getInt("RTdiagram_priceType", priceType.ordinal()) == IDiagramNC.PriceType.PRICE_HIGH_LOW.ordinal())
					{
						priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
					}
					else
					{
						priceType = IDiagramNC.PriceType.PRICE_UP_DOWN;
					}
				}
				else if (stkItem.marketType.equals("03") || stkItem.marketType.equals("04") || StockFilter.isFixedRangeSubMarket(activity, stkItem.subMarket))
				{
					priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
				}
				else if (stkItem.marketType.equals("01") || stkItem.marketType.equals("02") || ((stkItem.marketType.equals("07") || stkItem.marketType.equals("08")) && !stkItem.subMarket.equals("ZZ")))
				{
					priceType = IDiagramNC.PriceType.PRICE_UP_DOWN;
				}
				else
				{
					priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
				}
			}
			else
			{
				priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
			}
		}
		catch (Exception e)
		{
			priceType = IDiagramNC.PriceType.PRICE_HIGH_LOW;
		}
		if (ncView != null)
			ncView.setPriceType(priceType);
	}

	/**
	 * Runs only on tablets or in mode 0. It looks the header views up on each call and rewires the
	 * previous/next buttons, showing them only in landscape with more than one item. The time view
	 * sits left of them, or at the right edge when they are hidden.
	 */
	private void updateTitle()
	{
		if (!(isTablet() || AppSettings.refreshCount == 0)) return;
		if (!newStockDetail && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setStockInfoVisible(true);
		} else {
			setStockInfoVisible(false);
		}
		int color = StockColors.getItemColor(stkItem);
		stockIdView = (TextView) rootView.findViewWithTag("TextStockID");
		stockIdView.setTextSize(18.0F);
		stockIdView.setTextColor(color);
		if (AppSettings.refreshCount == 0 && !newStockDetail) {
			// Marquee for long item names.
			stockIdView.setSingleLine(true);
			stockIdView.setMovementMethod(new ScrollingMovementMethod());
		}
		stockTimeView = (TextView) rootView.findViewWithTag("TextStockTime");
		stockTimeView.setTextSize(18.0F);
		Button prev = rootView.findViewById(IdRes2.btn_prev);
		DisplayUtil.fitButtonText(prev, activity.getResources().getString(StringRes.menu_header_pre), DisplayUtil.dpToPx(activity, 78), DisplayUtil.dpToPx(activity, 15), 0xFFFFFFFF);
		Button next = rootView.findViewById(IdRes2.btn_next);
		DisplayUtil.fitButtonText(next, activity.getResources().getString(StringRes.menu_header_next), DisplayUtil.dpToPx(activity, 78), DisplayUtil.dpToPx(activity, 15), 0xFFFFFFFF);
		prev.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		prev.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				previousStock();
			}
		});
		next.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				nextStock();
			}
		});
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stockTimeView.getLayoutParams();

		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && stkItemList.size() > 1)
		{
			prev.setVisibility(View.VISIBLE);
			next.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.LEFT_OF, IdRes2.btn_prev);
		}
		else
		{
			prev.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		updateHeader(stkItem);
	}

	/**
	 * Mode 3 shows the item name in the action-bar title. Other modes show the code instead of the
	 * name when the name is null or the market type is "11", "12" or "13".
	 */
	private void updateSlidingTitle() {
		if (stkItemList != null) {
			if (AppSettings.refreshCount == 3) {
				titleView.setText(stkItemList.get(itemPosition).name);
			} else if (stkItemList.get(itemPosition).name == null) {
				slidingView.setTextName(stkItemList.get(itemPosition).code);
			} else if (stkItemList.get(itemPosition).marketType != null && (stkItemList.get(itemPosition).marketType.equals("11")
					|| stkItemList.get(itemPosition).marketType.equals("12")
					|| stkItemList.get(itemPosition).marketType.equals("13"))) {
				slidingView.setTextName(stkItemList.get(itemPosition).code);
			} else {
				slidingView.setTextName(stkItemList.get(itemPosition).name);
			}
		}
	}

	// Writes the pushed values into the last tick when the push belongs to it.
	private void mergeTick(STKItem item)
	{
		// The two dates come from the first eight characters of item.dateTime and from ncData's
		// year, month and day; a failed parse leaves them null.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date ncDate = null;
		Date itemDate = null;
		try {
			itemDate = format.parse(item.dateTime.substring(0, 4) + "-" + item.dateTime.substring(4, 6) + "-" + item.dateTime.substring(6, 8));
			ncDate = format.parse(String.valueOf(ncData.year) + "-" + String.valueOf(ncData.month) + "-" + String.valueOf(ncData.day));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int[] itemTime = new int[2];
		String dateTime = item.dateTime;
		// Hour and minute come from the last six characters of dateTime, so a tail "093015" gives
		// 9 and 30.
		itemTime[0] = Integer.parseInt(dateTime.substring(dateTime.length() - 6, item.dateTime.length() - 4));
		itemTime[1] = Integer.parseInt(dateTime.substring(dateTime.length() - 4, item.dateTime.length() - 2));
		int[] startTime = {Integer.parseInt(ncData.sessionTimes.get(0).substring(0, 2)), Integer.parseInt(ncData.sessionTimes.get(0).substring(2, 4))};
		int itemMinutes = itemTime[0] * 60 + itemTime[1];
		int startMinutes = startTime[0] * 60 + startTime[1];
		int offset;
		// Counts minutes from the first session start. Start "0900" (540) and 09:30 (570) give
		// offset 30 and tick index 31. A time before the start counts as past midnight: 21:00 and
		// 01:30 give 1440 - 1260 + 90 = 270. Nothing is written if a date is missing or the item's
		// date is earlier.
		if (itemMinutes < startMinutes) {
			if (itemDate == null || ncDate == null || itemDate.compareTo(ncDate) < 0) {
				return;
			}
			offset = 1440 - startMinutes + itemMinutes;
		} else {
			offset = itemMinutes - startMinutes;
		}
		int tickIndex = offset + 1;
		if (ncData.minuteIndexes.size() == 0) {
			return;
		}
		int last = ncData.minuteIndexes.size() - 1;
		ArrayList<Integer> minutes = ncData.minuteIndexes;
		// Only a push for the last stored minute is written. Pushes for other minutes change no
		// data but still redraw.
		if (tickIndex == minutes.get(minutes.size() - 1).intValue()) {
			if (!TextUtils.isEmpty(item.deal)) {
				ncData.prices.set(last, Double.parseDouble(item.deal));
				ncData.priceTexts.set(last, item.deal);
			}
			if (!item.subMarket.equals("ZZ")) {
				String unitSize = item.unitSize;
				String averagePrice;
				// Items in market "06" with a positive unit size store the average divided by that
				// size, so "1000" over "10" gives 100. Otherwise the average is parsed directly,
				// with 0 if parsing fails. Sub-market "ZZ" items keep their stored average.
				if (unitSize != null && Integer.parseInt(unitSize) > 0 && item.marketType.equals("06") && (averagePrice = item.averagePrice) != null) {
					float value = Float.parseFloat(averagePrice) / Float.parseFloat(item.unitSize);
					ncData.averagePrices.set(last, (double) value);
					ncData.averagePriceTexts.set(last, BigDecimal.valueOf(value).toPlainString());
				} else {
					try {
						ncData.averagePrices.set(last, Double.parseDouble(item.averagePrice));
						ncData.averagePriceTexts.set(last, item.averagePrice);
					} catch (Exception e) {
						ncData.averagePrices.set(last, 0.0);
						ncData.averagePriceTexts.set(last, "0");
					}
				}
			}
			if (!TextUtils.isEmpty(item.buy)) {
				ncData.buyPrices.set(last, Double.parseDouble(item.buy));
			}
			if (!TextUtils.isEmpty(item.sell)) {
				ncData.sellPrices.set(last, Double.parseDouble(item.sell));
			}
			if (!TextUtils.isEmpty(item.yesterdayClose)) {
				ncData.yesterdayCloses.set(last, Double.parseDouble(item.yesterdayClose));
			}
		}
		ncView.invalidate();
		chartView.invalidate();
	}

	/**
	 * Picks the starting range. In mode 2 embedded, child pages and window state 2 use 0, and
	 * others take the shared index or seed it with 0. Mode 3 Simple or child pages use 0.
	 * Otherwise the shared index applies, and standalone pages override it with the
	 * "RangeCodeIndex" argument (saved back in mode 0) or the saved value after recreation.
	 */
	private void restoreRangeIndex(Bundle savedState)
	{
		int stage = AppSettings.refreshCount;
		if (stage == 2 && embedded) {
			if (isChild) {
				rangeIndex = 0;
			} else if (windowStatus == 2) {
				rangeIndex = 0;
			} else {
				if (AppContext.dataBundle.containsKey(PrefKeys.RANGE_CODE_INDEX)) {
					if (embedded && isChild) {
						rangeIndex = 0;
					} else {
						rangeIndex = AppContext.dataBundle.getInt(PrefKeys.RANGE_CODE_INDEX);
					}
				} else {
					rangeIndex = 0;
					AppContext.dataBundle.putInt(PrefKeys.RANGE_CODE_INDEX, 0);
				}
				if (!embedded) {
					if (savedState == null) {
						rangeIndex = arguments.getInt("RangeCodeIndex");
					} else {
						rangeIndex = savedState.getInt("RangeCodeIndex");
					}
				}
			}
		} else if (stage == 3 && (arguments.getBoolean("Simple") || isChild)) {
			rangeIndex = 0;
		} else {
			if (AppContext.dataBundle.containsKey(PrefKeys.RANGE_CODE_INDEX)) {
				if (embedded && isChild && !newStockDetail) {
					rangeIndex = 0;
				} else {
					rangeIndex = AppContext.dataBundle.getInt(PrefKeys.RANGE_CODE_INDEX);
				}
			} else {
				rangeIndex = 0;
				AppContext.dataBundle.putInt(PrefKeys.RANGE_CODE_INDEX, 0);
			}
			if (!embedded) {
				if (savedState == null) {
					rangeIndex = arguments.getInt("RangeCodeIndex");
					if (AppSettings.refreshCount == 0) {
						AppContext.dataBundle.putInt(PrefKeys.RANGE_CODE_INDEX, rangeIndex);
					}
				} else {
					rangeIndex = savedState.getInt("RangeCodeIndex");
				}
			}
		}
	}

	/**
	 * Also keeps the found view in stockInfoView. A layout without view_stock_info is left
	 * unchanged.
	 */
	private void setStockInfoVisible(boolean visible)
	{
		View view = rootView.findViewById(IdRes2.view_stock_info);
		stockInfoView = view;
		if (view != null) {
			if (visible) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	protected View inflateContentLayout(LayoutInflater inflater, ViewGroup container)
	{
		return AppSettings.refreshCount == 3 ? inflater.inflate(LayoutRes.fragment_rt_diagram_stage3, container, false)
				: inflater.inflate(LayoutRes.fragment_rt_diagram, container, false);
	}

	/**
	 * Returns the page to an empty state for its current item. The ids go back to -999 so earlier
	 * replies fail the id checks, data and views are cleared, polling stops and every queued
	 * message is dropped.
	 */
	@Override
	public void resetData()
	{
		requestId = -999;
		chartRequestId = -999;
		chartCallback = null;
		ncView.setIsDrawClassical(drawClassical);
		ncView.setItem(stkItem);
		chartView.setItem(stkItem);
		trendView.setItem(stkItem);
		ncData = null;
		chartData = null;
		ncView.setNCData(null);
		chartView.setChartData(null);
		pollingActive = false;
		pushPending = false;
		updateTitle();
		pollHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		ncView.resetState();
	}

	/** The stock detail screen hands its pages the stock (setStockItem) and then has them show it (refreshData). */
	@Override
	public void setStkItem(STKItem item)
	{
		// Stored as given, not copied; refreshData then shows it.
		stkItem = item;
	}

	@Override
	public void refreshData()
	{
		onRefresh();
	}

	/**
	 * Merges the push into stkItem with the flag set to true, and writes it into the last tick if
	 * data is held. The redraw goes through uiHandler, and pushPending makes the next poll tick
	 * fetch fresh data.
	 */
	@Override
	public void onItemUpdated(STKItem before, STKItem next) {
		super.onItemUpdated(before, next);
		StringUtil.mergePushItem(stkItem, next, Boolean.TRUE);
		if (ncData != null)
			mergeTick(stkItem);
		ncView.setIsDrawClassical(drawClassical);
		ncView.setItem(stkItem);
		chartView.setItem(stkItem);
		uiHandler.sendEmptyMessage(msgInvalidate);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateTitle();
			}
		});
		pushPending = true;
	}

	/**
	 * Sets 1dp lines and 12dp text. Touch-up and crosshair changes tell the parent pager whether
	 * it may scroll, and a double tap switches window.
	 */
	protected void setupTrendView(@NonNull final TrendDiagram view)
	{
		view.setLineWidth(DisplayUtil.dpToPx(activity, 1));
		view.setTextSize(DisplayUtil.dpToPx(activity, 12));
		view.setItem(stkItem);
		view.setOnGestureEvent(new DiagramBase.OnGestureEvent() {
			@Override
			public void onTouchUp() {
				if (!view.isTouching()) {
					if (AppSettings.refreshCount == 1 && AppSettings.inMainActionBar) {
						Bundle nextBundle = new Bundle();
						nextBundle.putBoolean("IsScroll", true);
						AppContext.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, nextBundle, null);
					} else {
						String frame = arguments.getString("FRAME");
						if (frame != null) {
							Bundle nextBundle = new Bundle();
							nextBundle.putString("FRAME", frame);
							nextBundle.putBoolean("IsScroll", true);
							AppContext.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, nextBundle, null);
						}
					}
				}
			}

			@Override
			public void onCrosshairChange(boolean ishide) {
				if (AppSettings.refreshCount == 1 && AppSettings.inMainActionBar)
				{
					Bundle nextBundle = new Bundle();
					nextBundle.putBoolean("IsScroll", !ishide);
					AppContext.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, nextBundle, null);
				} else {
					String frame = arguments.getString("FRAME");
					if (frame != null) {
						Bundle nextBundle = new Bundle();
						nextBundle.putString("FRAME", frame);
						nextBundle.putBoolean("IsScroll", !ishide);
						AppContext.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, nextBundle, null);
					}
				}
			}

			@Override
			public void onDoubleTap() {
				switchWindow();
			}
		});

		view.setOnQueryPriceLine(new DiagramBase.OnQueryPriceLine()
		{
			@Override
			public Bundle query(PriceLine priceLine)
			{
				// Finds the trend tick whose time equals the line's time and puts its fields, with
				// a formatted volume, into the shared queryBundle. Returns null when there is no
				// line or no trend data.
				if (priceLine != null && trendData != null && trendData.tick != null)
				{
					TrendPriceLine tmp = (TrendPriceLine) priceLine;
					AA5DtrendItem item;
					for (int i = 0; i < trendData.tick.length; i++)
					{
						item = trendData.tick[i];
						if (item.time.equals(tmp.time))
						{
							if (queryBundle == null) queryBundle = new Bundle();
							else queryBundle.clear();
							queryBundle.putString("TIME", item.timeFormat);
							queryBundle.putString("PRICE_CLOSE", item.close);
							queryBundle.putString("PRICE_HIGH", item.high);
							queryBundle.putString("PRICE_LOW", item.low);
							queryBundle.putString("VOLUME", PriceFormatter.formatVolume(activity, stkItem.marketType, item.volume));
							queryBundle.putString("DATE", item.dayFormat);
							queryBundle.putString("RANGE", item.range);
							break;
						}
					}
					return queryBundle;
				}
				return null;
			}
		});
	}

	/**
	 * The chart starts hidden; applyRangeVisibility shows it for chart codes. Embedded mode 1 uses
	 * inside volume for children and outside otherwise, and other modes use outside. Mode 2 and
	 * new-stock-detail pages instead hide the crosshair on change and switch window on a double
	 * tap.
	 */
	protected void setupChartView(@NonNull final DiagramChart view)
	{
		view.setVisibility(View.GONE);
		if (stkItem != null)
		{
			view.setItem(stkItem);
		}
		if (chartData != null)
		{
			view.setChartData(chartData);
		}
		view.setTextSize(DisplayUtil.dpToPx(activity, 12));
		view.setEmptyTextSize(DisplayUtil.dpToPx(activity, 16));
		view.setLineWidth(DisplayUtil.dpToPx(activity, 1));
		if (embedded)
		{
			int stage = AppSettings.refreshCount;
			if (stage == 1) {
				if (isChild) {
					view.setVolumeType(DiagramChart.VolumeType.VOLUME_IN);
				} else {
					view.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
				}
			} else if (stage != 2 && !newStockDetail) {
				view.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
			} else {
				view.setOnGestureEvent(new DiagramChart.OnGestureEvent()
				{
					@Override
					public void onTouchUp()
					{
					}

					@Override
					public void onCrosshairChange(boolean scrolled)
					{
						if (view != null) view.hideCrosshair();
					}

					@Override
					public void onDoubleTap()
					{
						switchWindow();
					}
				});
			}
		}
	}

	/**
	 * On mode 0 new-stock-detail pages in portrait, the title line shows only outside window state
	 * 2 and the action bar is hidden. Embedded mode 3 Medium pages report their FunctionCode to
	 * the parent with request code 1.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (AppSettings.refreshCount == 0 && arguments.getBoolean("NewStockDetail") && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (lineTitleView != null) {
				if (newStockDetail && windowStatus != 2) {
					lineTitleView.setVisibility(View.VISIBLE);
				} else {
					lineTitleView.setVisibility(View.GONE);
				}
			}
			getActionBarCompat().hide();
		}
		if (embedded && AppSettings.refreshCount == 3 && arguments.getBoolean("Medium")) {
			Intent intent = new Intent();
			intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
			getParentFragment().onActivityResult(1, 0, intent);
		}
	}

	/**
	 * Handles results: 100 carries a new range index, 101 a new window state applied after 200 ms
	 * through msgWindowChangeDelayed, and 107 asks for switchWindow.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActionManager.ACTION_REQUEST_CODE || requestCode == ActionManager.ACTION_RESULT_CODE)
			ActionManager.getInstance().handleActivityResult(activity, functionEvent, requestCode);
		if (requestCode == 100) {
			if (data != null && data.hasExtra("RangeCodeIndex")) {
				rangeIndex = data.getIntExtra("RangeCodeIndex", 0);
			}
		}
		else if (requestCode == 101) {
			Message msg = new Message();
			msg.what = msgWindowChangeDelayed;
			msg.arg2 = resultCode;
			windowStatus = resultCode;
			uiHandler.sendMessageDelayed(msg, 200);
		}
		else if (requestCode == 107) {
			switchWindow();
		}
	}

	/**
	 * Mode 2 children and mode 3 Simple or child pages pin the range to 0 first. In landscape
	 * after a user rotation, a new RTDiagram function opens once with the composite key and range.
	 * In portrait the result goes back to the target fragment and the page is popped; in modes 3
	 * and 0, Simple pages stay and show their root again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		int stage = AppSettings.refreshCount;
		if (stage == 2 && isChild) {
			rangeIndex = 0;
		} else if (stage == 3 && (arguments.getBoolean("Simple") || isChild)) {
			rangeIndex = 0;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if ((!isChild || AppSettings.refreshCount == 1 || AppSettings.refreshCount == 0) && !arguments.getBoolean("Simple") && rotated) {
				rotated = false;
				Bundle args = new Bundle();
				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "RTDiagram");
				Bundle config = new Bundle();
				config.putBoolean("IsCompositeData", true);
				config.putInt("RangeCodeIndex", rangeIndex);
				config.putInt("CompositeKey", compositeKey);
				if (drawClassical) {
					config.putBoolean("isDrawClassical", drawClassical);
				}
				args.putBundle("Config", config);
				mainHost.startFunction(args, 1001, mainHost.getCurrentFragment());
				return;
			}
			if (newStockDetail && !arguments.getBoolean("Simple") && rotated) {
				rotated = false;
				Bundle args = new Bundle();
				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "RTDiagram");
				Bundle config = new Bundle();
				config.putBoolean("IsCompositeData", true);
				config.putBoolean("NewStockDetail", true);
				config.putInt("RangeCodeIndex", rangeIndex);
				config.putInt("CompositeKey", compositeKey);
				args.putBundle("Config", config);
				mainHost.setMenuEnabled(false);
				mainHost.startFunction(args, 1001, getParentFragment().getParentFragment());
			}
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			rotated = false;
			int mode = AppSettings.refreshCount;
			if (mode != 3 && mode != 0) {
				if (getTargetFragment() != null) {
					if (newStockDetail) {
						Intent rint = new Intent();
						rint.putExtra("FUNCTION_CODE", "RTDiagram");
						getTargetFragment().onActivityResult(getTargetRequestCode(), 0, rint);
					} else {
						// Pages outside new stock detail also pass the range index, then send a
						// second result with code 200.
						Intent rint = new Intent();
						rint.putExtra("RangeCodeIndex", rangeIndex);
						rint.putExtra("FUNCTION_CODE", "RTDiagram");
						getTargetFragment().onActivityResult(getTargetRequestCode(), 0, rint);

						Intent refreshIntent = new Intent();
						refreshIntent.putExtra("FUNCTION_CODE", "RTDiagram");
						try {
							getTargetFragment().onActivityResult(200, 0, refreshIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				try {
					getFragmentManager().popBackStack();
				} catch (IllegalStateException e) {
					// state already saved, nothing to pop
				}
			} else if (!arguments.getBoolean("Simple")) {
				getFragmentManager().popBackStack();
			} else {
				// A Simple page stays in its detail: it shows again (toggleOrientation hid it).
				rootView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Embedded pages read the item, list and position from the composite bundle for compositeKey,
	 * or from the "ItemSet" argument at position 0 when there is none. Standalone pages read them
	 * from that bundle when "IsCompositeData" is set, or from a single "stkItem" argument. After
	 * recreation, the saved strings and parcelables are used. Failures are printed and leave
	 * defaults.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		embedded = isComposite || arguments.getBoolean("Composite");
		isChild = arguments.getBoolean("CompositeChild");
		stkItem = new STKItem();
		if (savedInstanceState == null)
		{
			if (embedded)
			{
				try {
					if (AccessChecker.getCompositeBundle(compositeKey) != null) {
						Bundle itemBundle = AccessChecker.getCompositeBundle(compositeKey);
						StringUtil.copyItem(stkItem, (STKItem) itemBundle.getParcelable(PrefKeys.STK_ITEM));
						itemPosition = itemBundle.getInt(PrefKeys.ITEM_POSITION);
						stkItemList = itemBundle.getParcelableArrayList(PrefKeys.ITEM_LIST);
					} else {
						stkItemList = (ArrayList<STKItem>) arguments.getSerializable("ItemSet");
						itemPosition = 0;
						rangeIndex = arguments.getInt("RangeCodeIndex", 0);
						if (stkItemList.size() > 0) stkItem = stkItemList.get(itemPosition);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				volumeTypeOut = arguments.getBoolean("VolumeTypeOut");
				oddLotView = arguments.getBoolean("IsOddLotView", false);
			}
			else
			{
				if (arguments.getBoolean("IsCompositeData")) {
					try {
						Bundle itemBundle = AccessChecker.getCompositeBundle(compositeKey);
						StringUtil.copyItem(stkItem, (STKItem) itemBundle.getParcelable(PrefKeys.STK_ITEM));
						itemPosition = itemBundle.getInt(PrefKeys.ITEM_POSITION);
						stkItemList = itemBundle.getParcelableArrayList(PrefKeys.ITEM_LIST);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					StringUtil.copyItem(stkItem, (STKItem) arguments.getParcelable("stkItem"));
					stkItemList = new ArrayList<>();
					stkItemList.add(stkItem);
					nameExpanded = arguments.getBoolean("IsClickName");
				}
				oddLotView = arguments.getBoolean("IsOddLotView", false);
			}
		}
		else
		{
			volumeTypeOut = savedInstanceState.getBoolean("VolumeTypeOut");
			if (savedInstanceState.containsKey("stkItemString")) {
				stkItem = STKItem.fromString(savedInstanceState.getString("stkItemString"));
			}
			if (savedInstanceState.containsKey("ItemSetString")) {
				stkItemList = STKItem.listFromString(savedInstanceState.getString("ItemSetString"));
			}
			itemPosition = savedInstanceState.getInt("ItemPosition");
			rangeIndex = savedInstanceState.getInt("RangeCodeIndex");
			if (savedInstanceState.containsKey("NcData"))
				ncData = (NCData) savedInstanceState.getParcelable("NcData");
			if (savedInstanceState.containsKey("ChartData"))
				chartData = (Chart2Data) savedInstanceState.getParcelable("ChartData");
			nameExpanded = savedInstanceState.getBoolean("IsClickName");
			rotated = savedInstanceState.getBoolean("Rotate");
			oddLotView = savedInstanceState.getBoolean("IsOddLotView");
		}
		// Read from the arguments on every create, so it is not part of the saved state.
		drawClassical = arguments.getBoolean("isDrawClassical");
		if (savedInstanceState != null)
			rotated = savedInstanceState.getBoolean("Rotate");
		// Arrow icons for the mode 3 title, sized 15 by 10 dp.
		arrowUpDrawable = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
		arrowUpDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 10));
		arrowDownDrawable = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
		arrowDownDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 10));
		newStockDetail = arguments.getBoolean("NewStockDetail");
	}

	/**
	 * Embedded pages reload the item and a shallow copy of the list from the composite bundle.
	 * Then preferences load, window flags follow the orientation, the observer registers, and the
	 * range lists, restored index and unsupported set are ready before buildContentView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		viewDestroyed = false;
		if (embedded)
		{
			try {
				Bundle itemBundle = AccessChecker.getCompositeBundle(compositeKey);
				StringUtil.copyItem(stkItem = new STKItem(), (STKItem) itemBundle.getParcelable(PrefKeys.STK_ITEM));
				itemPosition = itemBundle.getInt(PrefKeys.ITEM_POSITION);
				stkItemList = (ArrayList<STKItem>) itemBundle.getParcelableArrayList(PrefKeys.ITEM_LIST).clone();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		prefs = new PreferenceStore(activity);
		prefs.load();
		// The average line needs both the SHOW_AVERAGE_PRICE preference (default on) and feature
		// support. Its stored state applies only to RDX items.
		averagePriceEnabled = prefs.getBoolean(PreferenceKeys.SHOW_AVERAGE_PRICE, true)
				&& FeatureConfig.instance.isAveragePriceSupported();

		if (averagePriceEnabled && StockFilter.isRdxItem(stkItem)) {
			averagePriceState = prefs.getInt("AVERAGE_PRICE_STATE", 0);
		}

		// Landscape runs full screen; portrait clears that flag.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (!embedded) {
			standalone = true;
			super.onCreateView(inflater, container, savedInstanceState);
			mainHost.setTitle(AppSettings.getTitle(stkItem));
		}

		registerWindowObserver();
		if (newStockDetail) {
			windowStatus = AppContext.dataBundle.getInt(PrefKeys.WINDOW_STATUS);
		}
		// rangeNames needs at least as many entries as rangeCodes, because button i reads
		// rangeNames[i].
		rangeCodes = getConfigProperties(activity).getProperty("RTDIAGRAM_RANGE_CODE").split(",");
		rangeNames = getConfigProperties(activity).getProperty("RTDIAGRAM_RANGE_NAME").split(",");
		restoreRangeIndex(savedInstanceState);
		// The set is built only once per fragment instance, so recreating the view does not split
		// the config again.
		if (notSupportSet == null) {
			notSupportSet = new HashSet<>();
			String notSupport = getConfigProperties(activity).getProperty("RT_NOT_SUPPORT", "");
			if (notSupport.length() > 0) {
				Collections.addAll(notSupportSet, notSupport.split(","));
			}
		}
		return rootView = buildContentView(inflater, container, savedInstanceState);
	}

	/**
	 * Undoes the setup: observers, the push listener, the poll loop and the scheduled trend query.
	 * viewDestroyed also stops a tick that is already queued.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (embedded)
		{
			AppContext.observers.unregister(windowObserver, EnumSet.ObserverType.WINDOW_CHANGE);
			if (!isChild) {
				AppContext.observers.unregister(windowObserver, EnumSet.ObserverType.WINDOW_TOUCH);
			}
		}
		NetworkManager.getInstance().removePushListener(pushListener);
		chartCallback = null;
		viewDestroyed = true;
		pollingActive = false;
		if (pollHandler.hasMessages(0))
			pollHandler.removeMessages(0);
		pollHandler.removeCallbacksAndMessages(null);
		uiHandler.removeMessages(msgQueryPrice);
	}

	/**
	 * In landscape, Back is consumed and the page returns to portrait after 300 ms through
	 * msgPortrait.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			uiHandler.sendEmptyMessageDelayed(msgPortrait, 300);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While paused, the poll loop keeps ticking but sends nothing.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		paused = true;
		ActivityStateTracker.getInstance().setActive(false);
	}

	/**
	 * Creates the item popup once, wired to the list adapter and closing the sliding view when
	 * dismissed. Standalone pages query the quote again when their server is connected, and
	 * odd-lot pages notify the parent with 105.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		paused = false;
		updateTitle();
		if (popupWindow == null)
		{
			popupWindow = new ListPopupWindow(activity);
			popupWindow.setAdapter(stockListAdapter);
			popupWindow.setModal(true);
			popupWindow.setOnItemClickListener(stockListItemClickListener);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					closeSlidingView();
				}
			});
			ColorDrawable drawable = new ColorDrawable(0xF0505050);
			popupWindow.setBackgroundDrawable(drawable);
		}
		if (!embedded && NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getServerName(stkItem.code, true)))
		{
			queryStockInfo();
		}
		ActivityStateTracker.getInstance().setActive(true);
		if (oddLotView)
		{
			getParentFragment().onActivityResult(105, 0, null);
		}
	}

	/**
	 * Embedded pages save only the volume flag; onCreateView reloads their item from the composite
	 * bundle and restoreRangeIndex restores their range. Standalone pages also save the range,
	 * position and drawn data. Both save the items as strings.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (embedded)
		{
			outState.putBoolean("VolumeTypeOut", volumeTypeOut);
		}
		else
		{
			outState.putInt("RangeCodeIndex", rangeIndex);
			outState.putInt("ItemPosition", itemPosition);
			if (ncData != null)
			{
				outState.putParcelable("NcData", ncData);
			}
			if (chartData != null)
			{
				outState.putParcelable("ChartData", chartData);
			}
		}
		if (stkItem != null)
		{
			outState.putString("stkItemString", stkItem.toSerializedString());
		}
		if (stkItemList != null)
		{
			outState.putString("ItemSetString", STKItem.listToString(stkItemList));
		}
		outState.putBoolean("IsClickName", nameExpanded);
		outState.putBoolean("Rotate", rotated);
		outState.putBoolean("IsOddLotView", oddLotView);
	}

	/**
	 * Held data is applied only when its code equals the item's. Click handling depends on mode:
	 * embedded mode 0 outside new stock detail rotates on a single tap unless the crosshair shows.
	 * Other embedded pages switch window on a double tap, pass crosshair moves to the pager and
	 * save the price type on a single tap. Standalone mode 0 landscape taps rotate back; the rest
	 * save the price type.
	 */
	protected void setupNcView(@NonNull final DiagramNC view)
	{
		view.setShowMaxMin(getConfigProperties(activity).getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y"));
		view.setContentDescription("RTDiagramChart");
		view.setLineWidth(DisplayUtil.dpToPx(activity, 1));
		if (stkItem != null)
		{
			view.setIsDrawClassical(drawClassical);
			view.setItem(stkItem);
		}
		if (ncData != null)
		{
			if (stkItem != null && stkItem.code.equals(ncData.code))
			{
				view.setNCData(ncData);
			}
		}
		view.setPriceType(priceType);
		view.setTextSize(DisplayUtil.dpToPx(activity, 12));
		view.setEmptyTextSize(DisplayUtil.dpToPx(activity, 16));
		if (embedded)
		{
			if (AppSettings.refreshCount == 0 && !newStockDetail) {
				view.setOnSingleClick(new TouchHandler()
				{
					@Override
					public void onSingleClick()
					{
						if (!view.isCrosshairShowing()) {
							view.setIsDrawClassical(drawClassical);
							toggleOrientation();
						}
					}
				});
			} else {
				view.setOnDoubleClick(new TickHelper()
				{
					@Override
					public void onDoubleClick()
					{
						switchWindow();
					}
				});
				view.setOnViewMove(new CrosshairListener()
				{
					@Override
					public void onViewMove(boolean hide)
					{
						setParentScroll(hide);
					}
				});
				view.setOnSingleClick(new TouchHandler()
				{
					@Override
					public void onSingleClick()
					{
						// Reads the price type the view now uses and saves its ordinal under
						// "RTdiagram_priceType". updatePriceTypeFromSettings and onItemChanged
						// prefer that value over the market rules.
						try {
							if (StockFilter.supportsPriceType(stkItem)) {
								priceType = view.getPriceType();
								PreferenceStore store = new PreferenceStore(activity);
								store.load();
								store.putInt("RTdiagram_priceType", priceType.ordinal());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		else if (AppSettings.refreshCount == 0 && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			view.setOnSingleClick(new TouchHandler()
			{
				@Override
				public void onSingleClick()
				{
					if (!newStockDetail && !view.isCrosshairShowing()) {
						toggleOrientation();
					}
				}
			});
		}
		else
		{
			view.setOnSingleClick(new TouchHandler()
			{
				@Override
				public void onSingleClick()
				{
					try {
						if (StockFilter.supportsPriceType(stkItem)) {
							priceType = view.getPriceType();
							PreferenceStore store = new PreferenceStore(activity);
							store.load();
							store.putInt("RTdiagram_priceType", priceType.ordinal());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Adds one button per range code with 2dp margins. Each width is the screen minus 210dp and
	 * the rotate button's width, split evenly: 1080 px at density 3 with a 75 px rotate button and
	 * 5 codes gives (1080 - 630 - 75) / 5 = 75 px. The rotate button must be set up first.
	 */
	protected void layoutRangeButtons(ViewGroup targetGroup)
	{
		LayoutInflater.from(activity);
		RelativeLayout.LayoutParams groupParams = (RelativeLayout.LayoutParams) targetGroup.getLayoutParams();
		groupParams.topMargin = DisplayUtil.dpToPx(activity, 2);
		groupParams.bottomMargin = DisplayUtil.dpToPx(activity, 2);
		groupParams.leftMargin = DisplayUtil.dpToPx(activity, 2);
		groupParams.rightMargin = DisplayUtil.dpToPx(activity, 2);
		if (AppSettings.refreshCount == 3) {
			groupParams.rightMargin = 5;
		}
		targetGroup.setLayoutParams(groupParams);

		int rangeButtonWidth;
		if (rangeCodes.length > 0)
		{
			rangeButtonWidth = (int) ((DisplayUtil.getScreenWidth(activity) - activity.getResources().getDisplayMetrics().density * 210.0F - rotateButton.getLayoutParams().width) / rangeCodes.length);
		}
		else
		{
			rangeButtonWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// With the average line on, entry 0 of rangeNames gets the other label before the buttons
		// are built.
		if (averagePriceEnabled && averagePriceState == 1) {
			rangeNames[0] = "日均";
		}
		for (int i = 0; i < rangeCodes.length; i++)
		{
			View button = createRangeButton(rangeCodes[i], rangeNames[i], i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
			if (AppSettings.refreshCount == 3) {
				groupParams.height = DisplayUtil.dpToPx(activity, 25);
				params.setMargins(0, 0, DisplayUtil.dpToPx(activity, 1), 0);
			}
			params.width = rangeButtonWidth;
			targetGroup.addView(button, params);
		}
	}

	/**
	 * Sizes the rotate button to 25dp square (50dp wide in mode 3) with 2dp margins; a tap calls
	 * toggleOrientation.
	 */
	protected void setupRotateButton(View v) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.width = DisplayUtil.dpToPx(activity, 25);
		if (AppSettings.refreshCount == 3) {
			lp.width = DisplayUtil.dpToPx(activity, 50);
		}
		lp.height = DisplayUtil.dpToPx(activity, 25);
		lp.topMargin = DisplayUtil.dpToPx(activity, 2);
		lp.bottomMargin = DisplayUtil.dpToPx(activity, 2);
		lp.rightMargin = DisplayUtil.dpToPx(activity, 2);
		v.setLayoutParams(lp);
		v.setContentDescription("RotateBtn");
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clicked)
			{
				toggleOrientation();
			}
		});
	}

	/**
	 * Any visibility change resets the intraday view's touch state.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (ncView != null)
		{
			ncView.resetState();
		}
	}

	/**
	 * Each card is a quarter of the window wide, and the strip is that width times the item count.
	 * For example, 6 items on a 1080 px window give 1620 px, so the enclosing HorizontalScrollView
	 * scrolls. Selecting a card switches items the same way nextStock does.
	 */
	protected void setupStockCards(@NonNull final StockCardView view) {
		view.setStkItem(stkItemList);
		view.setTextSizeName(DisplayUtil.dpToPx(activity, 14));
		view.setTextSizePrice(DisplayUtil.dpToPx(activity, 18));
		view.setCardWidth((int) (DisplayUtil.getWindowWidth(activity) / 4.0F));
		view.setOnSelectListener(new StockCardView.OnSelectListener()
		{
			@Override
			public void onSelect(int newPosition) {
				if (itemPosition != newPosition) {
					itemPosition = newPosition;
					Bundle itemBundle = AccessChecker.getCompositeBundle(compositeKey);
					if (itemBundle != null) itemBundle.putInt(PrefKeys.ITEM_POSITION, itemPosition);
					STKItem item = stkItemList.get(itemPosition);
					if (itemBundle != null) itemBundle.putParcelable(PrefKeys.STK_ITEM, item);
					stkItem = item;
					updateSlidingTitle();
					updateTitle();
					pollingActive = false;
					pushPending = false;
					stockListAdapter.notifyDataSetChanged();
					uiHandler.sendEmptyMessage(msgSwitchItem);
				}
			}
		});

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.width = (int) (stkItemList.size() * DisplayUtil.getWindowWidth(activity) / 4.0F);
		params.height = DisplayUtil.dpToPx(activity, 56);
		view.setLayoutParams(params);
		view.invalidate();
	}

	/**
	 * Gives the title line a 30dp height and sets its visibility from the embedded, child, mode
	 * and window-state flags; new-stock-detail children show it only in window state 0. Standalone
	 * pages hide it and return their own bar, which is placed in the action bar.
	 */
	protected View setupTitleBar(LayoutInflater inflater, ViewGroup container, View view)
	{
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 30)));
		if (embedded)
		{
			if (isChild) {
				if (newStockDetail) {
					windowStatus = AppContext.dataBundle.getInt(PrefKeys.WINDOW_STATUS);
					if (newStockDetail && windowStatus == 0) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				} else {
					view.setVisibility(View.GONE);
				}
			} else if (AppSettings.refreshCount == 3) {
				if (arguments.getBoolean("Simple")) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			} else if (windowStatus != 2) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		else
		{
			view.setVisibility(View.GONE);
			getActionBarCompat().setDisplayShowCustomEnabled(true);
			getActionBarCompat().setDisplayShowHomeEnabled(false);
			getActionBarCompat().setBackgroundDrawable(null);
			view = AppSettings.refreshCount == 3
					? inflater.inflate(LayoutRes.actionbar_rt_diagram_stage3, container, false)
					: inflater.inflate(LayoutRes.actionbar_rt_diagram, container, false);
			getActionBarCompat().setCustomView(view);
			getActionBarCompat().show();
			if (AppSettings.refreshCount == 3) {
				titleView = (TextView) view.findViewById(IdRes2.text);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(DimenIds.actionbar_title_name_text_size));
				titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
				titleView.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 10));
				titleView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View clicked)
					{
						// Toggles the card strip. Opening it scrolls so the current card leads, so
						// position 2 on a 1080 px window scrolls to 540.
						nameExpanded = !nameExpanded;
						if (nameExpanded)
						{
							titleView.setTextColor(0xFF00AEFF);
							titleView.setCompoundDrawables(null, null, arrowUpDrawable, null);
							stockCardScroll.scrollTo((int) (itemPosition * DisplayUtil.getWindowWidth(activity) / 4.0F), 0);
							stockCardScroll.setVisibility(View.VISIBLE);
						}
						else
						{
							stockCardScroll.setVisibility(View.GONE);
							titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
							titleView.setTextColor(0xFFFFFFFF);
						}
					}
				});
				Button leftButton = view.findViewById(IdRes2.left);
				leftButton.setBackgroundResource(DrawableRes.btn_back_2);
				leftButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View clicked)
					{
						// The back button acts only in landscape, where it returns to portrait.
						if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
						{
							rootView.setVisibility(View.INVISIBLE);
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					}
				});
			} else {
				slidingView = (SlidingView) view.findViewWithTag("SlidingView");
				// Sliding is enabled only with more than one item. The popup and the previous/next
				// buttons use the same switch paths.
				slidingView.setEnableSliding(stkItemList.size() > 1);
				slidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener()
				{
					@Override
					public void onSelectedChanged(boolean show)
					{
						if (show) {
							uiHandler.sendEmptyMessage(msgShowPopup);
						} else {
							popupWindow.dismiss();
						}
					}

					@Override
					public void onLeftClick()
					{
						previousStock();
					}

					@Override
					public void onRightClick()
					{
						nextStock();
					}
				});
			}
			updateSlidingTitle();
		}
		return view;
	}

	/**
	 * Updates the title, repeats queryStockInfo's support check, and requests diagram data only
	 * for a supported item without error whose yesterdayClose is known. Embedded mode 0 detail
	 * pages first take the range from the shared bundle.
	 */
	@Override
	public void onRefresh()
	{
		updateTitle();
		if (notSupportSet.size() == 0) {
			supported = true;
		} else {
			String itemMarket = stkItem.marketType;
			String itemSubMarket = stkItem.subMarket;
			supported = true;
			if (notSupportSet.contains(itemMarket)) {
				supported = false;
			} else if (notSupportSet.contains(itemMarket + "_" + itemSubMarket)) {
				supported = false;
			} else if (notSupportSet.contains("_" + itemSubMarket)) {
				supported = false;
			}
		}
		if (supported && stkItem != null && stkItem.error == null)
		{
			notSupportView.setVisibility(View.INVISIBLE);
			if (AppSettings.refreshCount == 0 && newStockDetail && embedded) {
				rangeIndex = AppContext.dataBundle.getInt(PrefKeys.RANGE_CODE_INDEX);
				applyRangeVisibility();
				updateRangeButtons();
			}
			if (stkItem.yesterdayClose != null)
				requestDiagramData();
		}
		else
		{
			if (stkItem != null && stkItem.error != null) {
				((TextView) notSupportView.findViewWithTag("Text")).setText(
						String.format(getMessageProperties(activity).getProperty("ERROR_ITEM")
								+ "(%s)", getMessageProperties(activity).getProperty("RT_DIAGRAM")));
			} else {
				((TextView) notSupportView.findViewWithTag("Text")).setText(
						String.format(getMessageProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"),
								getMessageProperties(activity).getProperty("RT_DIAGRAM")));
			}
			notSupportView.bringToFront();
			notSupportView.setVisibility(View.VISIBLE);
			NetworkManager.getInstance().removePushListener(pushListener);
		}
	}

	/**
	 * Lists stkItemList in the popup. Each row shows the item's code or name through
	 * DratetoTextView keys, and the current position is highlighted.
	 */
	private class StockListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return stkItemList == null ? 0 : stkItemList.size();
		}

		@Override
		public Object getItem(int position)
		{
			if (stkItemList == null) return null;
			return stkItemList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are recycled, with the ViewHolder kept in the view's tag.
			if (view == null)
			{
				holder = new ViewHolder();
				view = activity.getLayoutInflater().inflate(LayoutRes.list_stock_detail_popup, parent, false);
				holder.nameView = (DratetoTextView) view.findViewWithTag("TextName");
				holder.nameView.setTextSize(DisplayUtil.dpToPx(activity, 16));
				holder.nameView.setGravity(Gravity.CENTER);
				holder.nameView.setStkItemKey("NAME");
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48)));
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			holder.nameView.setTextColor(position == itemPosition ? 0xFFFFFF00 : 0xFFFFFFFF);
			STKItem targetItem = (STKItem) getItem(position);

			try
			{
				if (targetItem != null && targetItem.name != null)
				{
					STKItem tmp = (STKItem) getItem(position);
					// Market types "11", "12" and "13" show the code and other types the name. An
					// item without a name, or any failure, also shows the code.
					if (tmp.marketType != null && (targetItem.marketType.equals("11") || targetItem.marketType.equals("12") || targetItem.marketType.equals("13")))
					{
						holder.nameView.setStkItemKey("CODE");
					}
					else
					{
						holder.nameView.setStkItemKey("NAME");
					}
				}
				else
				{
					holder.nameView.setStkItemKey("CODE");
				}
			}
			catch (Exception e)
			{
				holder.nameView.setStkItemKey("CODE");
			}

			holder.nameView.setSTKItem(targetItem);
			holder.nameView.invalidate();
			return view;
		}
	}

	/**
	 * Holds a popup row's name view.
	 */
	private class ViewHolder
	{
		DratetoTextView nameView;
	}
}
