/*
 * Shows one stock out of a list: a top info fragment, four swipeable areas of function pages, a
 * card strip or popup to pick another stock, and a right sliding menu whose functions open over
 * the scrolling body. The stock list, the current index and a code-to-index map come from a
 * composite bundle registered under this fragment's hash code, and every stock switch writes the
 * new position and item back into it. Each switch sends a quote query; its answer is merged into
 * the stored items, rebuilds the area pages for that stock and subscribes to pushes. Pushes then
 * reach the visible pages through the handler. Child fragments in the content or full-content
 * container cover the body, and the back key, the back button and the request codes passed to
 * onActivityResult decide which container is shown.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.ItemSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter2;
import com.drateto.variable.object.StockPageFragment;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.MenuSlidingLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.ObservableScrollView2;
import com.drateto.widget.SlidingTabLayout;
import com.drateto.widget.StockCardView;
import constants.PrefKeys;
import app.alert.diagram.StockEventHub;
import app.dividend.BrokersEntryExitFragment;
import app.dividend.InstitutionalInvestorsFragment;
import intent.AccessChecker;
import intent.StockNavigation;
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import observer.StockCache;
import app.plugin.ServiceLocator;
import parse.ParseResult;
import listener.ScrollViewListener;
import skin.ColorKeys;
import state.ActivityStateTracker;
import toast.DialogUtil;
import app.request.RequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class StockDetailFragment extends BaseFragment {
	/**
	 * Handler message codes, each consumed by one case of the handler below; MSG_UPDATE_ITEM
	 * carries the parsed push item in obj and MSG_ERROR carries the text to show.
	 */
	private final int MSG_ERROR = 4;
	private final int MSG_UPDATE_ITEM = 5;
	private final int MSG_REFRESH_MENU = 6;			// 刷新右邊功能列表畫面
	private final int MSG_INIT_MENU = 7;			// 初始化右邊功能列表
	private final int MSG_AUTO_CLICK_TECH = 8;			// 如果有從其他長押進來，右邊技術線圖功能自動點擊

	/**
	 * Set in onAttach from the isLongClickTechDiagram argument. While it is set,
	 * MSG_AUTO_CLICK_TECH clicks the technique diagram entry of the right menu, and that click
	 * clears it, so the automatic opening happens at most once.
	 */
	private boolean longClickTechDiagram;//長押

	private View bodyView;
	private ObservableScrollView scrollView;
	private StockCardView stockCardView;
	private Button bottomMenuButton, bottomShareButton, bottomAddButton, bottomPinButton;
	private HorizontalScrollView topItemScroll;
	/**
	 * Stocks this page can switch between, taken from the composite bundle; pushes and query
	 * answers merge into these items in place.
	 */
	protected ArrayList<STKItem> stockItems;
	/**
	 * Maps each stock code to its index in stockItems. Bundle.getInt returns 0 for a code it
	 * lacks, so such a code resolves to the first stock wherever no default is given.
	 */
	protected Bundle stockBundle;
	/**
	 * Index of the stock shown. Every switch path writes it and most methods read stockItems at
	 * it, so it must stay inside the list.
	 */
	protected int currentIndex;
	/**
	 * True while the stock picker under the title is open; saved under IsClickName and reapplied
	 * in onCreateView.
	 */
	private boolean titleExpanded;
	/**
	 * True after the bottom bar's menu button hid the bar; saved under IsMenuOpen and reapplied in
	 * onCreateView.
	 */
	private boolean bottomHidden;
	private ViewPager.OnPageChangeListener page1Listener, page2Listener, page3Listener, page4Listener;

	private View contentLayout;
	private DratetoViewPager viewPager1, viewPager2, viewPager3, viewPager4, listViewPager;
	private SlidingTabLayout tabs1, tabs2, tabs3, tabs4, tabsList;
	/**
	 * Read from isCMENU1 in onCreate; the first query that sees it asks for every stock and clears
	 * it, and later queries ask only for the current one.
	 */
	private boolean queryAllStocks;//查詢所有股票

	/**
	 * Top info fragment in layout_top; it gets every push and every query answer, whichever
	 * container is shown.
	 */
	private BaseFragment detailFragment;

	/**
	 * One adapter per area, created once in setupPagerArea; later stock switches swap their pages
	 * through updateData instead of making new adapters.
	 */
	private StockPagerAdapter pagerAdapter1, pagerAdapter2, pagerAdapter3, pagerAdapter4;
	private CardPagerAdapter cardPagerAdapter;
	/**
	 * Page fragments of each area, one per function code in the matching areaNFunctions array and
	 * in the same order, so a function's index in its array is also its page index.
	 */
	private ArrayList<StockPageFragment> fullPages1 = new ArrayList<StockPageFragment>();
	private ArrayList<StockPageFragment> fullPages2 = new ArrayList<StockPageFragment>();
	private ArrayList<StockPageFragment> fullPages3 = new ArrayList<StockPageFragment>();
	private ArrayList<StockPageFragment> fullPages4 = new ArrayList<StockPageFragment>();
	private ArrayList<ViewGroup> cardViews = new ArrayList<ViewGroup>();
	private TextView[] pageTextViews = new TextView[5];
	/**
	 * Pager positions kept across onStop and recreation, and reapplied in onActivityCreated and
	 * onResume.
	 */
	private int savedPage1, savedPage2, savedPage3, savedPage4;
	private View fullContentLayout;
	/**
	 * Function code highlighted in the right menu; null when the scrolling body is shown with no
	 * function opened.
	 */
	private String selectedFunction;

	private ListView rightMenuList, stockPopupList;
	private View actionBarView;
	private Button backButton, menuButton;
	private TextView titleView, moreTextView;
	private PopupWindow stockPopup, stockSearchPopup;
	private StockPopupAdapter stockPopupAdapter;
	private RightMenuAdapter rightMenuAdapter;
	private Drawable arrowDrawable, arrowPressedDrawable, arrowDownDrawable;

	/**
	 * Id returned for the latest query. Answers with any other id are ignored, and onDestroyView
	 * sets it to -1 so a late answer matches nothing.
	 */
	private int queryRequestId;
	private ConnectionListener queryCallback;
	/**
	 * Function codes per area for the current stock, reloaded by loadFunctionLists on each query
	 * answer.
	 */
	private String[] area1Functions, area2Functions, area3Functions, area4Functions;
	/**
	 * functionSet holds the default function list read from config in onCreate; showItemCodes
	 * holds the market types whose stock code is appended to the title, built on first use by
	 * updateTitle.
	 */
	private HashSet<String> functionSet, showItemCodes;
	/**
	 * Height given to the third area's pager for the two index codes checked in the query answer;
	 * computed in onCreateView.
	 */
	private int indexChartHeight;

	/**
	 * Runs view work posted from the push and query callbacks; a message code it does not handle
	 * returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_ITEM:
					// A fragment in layout_content means an opened function covers the areas, so
					// only that fragment gets the push; otherwise each area's visible page does.
					BaseFragment topDetailFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);
					// The push listener has already merged the tick into this stored item, so the
					// first argument is the merged item and the second the parsed tick.
					final STKItem oldStkItem = stockItems.get(currentIndex);
					final STKItem tickStkItem = (STKItem) msg.obj;
					detailFragment.onPushUpdate(oldStkItem, tickStkItem);

					if (topDetailFragment == null) {
						// Each non-empty area forwards to the page at its pager's current index;
						// an empty list means that area shows no pages.
						if (!fullPages1.isEmpty())
							fullPages1.get(viewPager1.getCurrentItem()).onPushUpdate(oldStkItem, tickStkItem);
						if (!fullPages2.isEmpty())
							fullPages2.get(viewPager2.getCurrentItem()).onPushUpdate(oldStkItem, tickStkItem);
						if (!fullPages3.isEmpty())
							fullPages3.get(viewPager3.getCurrentItem()).onPushUpdate(oldStkItem, tickStkItem);
						if (!fullPages4.isEmpty())
							fullPages4.get(viewPager4.getCurrentItem()).onPushUpdate(oldStkItem, tickStkItem);
					} else {
						topDetailFragment.onPushUpdate(oldStkItem, tickStkItem);
					}
					break;
				case MSG_REFRESH_MENU:
					rightMenuAdapter.notifyDataSetChanged();
					break;
				case MSG_ERROR:
					// Shows the server message from a failed query in an alert dialog.
					DialogUtil.createAlertDialog(activity, (String) msg.obj).show();
					break;
				// Queued by setupRightMenu, so the menu is filled and attached on a later pass of
				// the handler rather than inside onCreateView.
				case MSG_INIT_MENU:
					rightMenuAdapter.setFunctions(AccessChecker.getMenuFunctions(activity, stockItems.get(currentIndex)));
					rightMenuList.setAdapter(rightMenuAdapter);
					break;
				case MSG_AUTO_CLICK_TECH:
					if (longClickTechDiagram){
						// Scans the menu's own function list for the technique diagram entry and
						// clicks nothing if it is absent. For example, functions {A,
						// TechniqueDiagram} give index 1, and the click runs
						// rightMenuItemClickListener for position 1.
						String[] functions = ((RightMenuAdapter) rightMenuList.getAdapter()).getFunctions();
						int techDiagramIndex = -1;
						for (int i = 0 ; i < functions.length ; i++){
							if (functions[i].equals("TechniqueDiagram")){
								techDiagramIndex = i;
								break;
							}
						}
						if (techDiagramIndex > -1){
							rightMenuList.performItemClick(rightMenuList.getChildAt(techDiagramIndex), techDiagramIndex,
									rightMenuList.getAdapter().getItemId(techDiagramIndex));
						}
					}
					break;
				default:
					return false;
			}
			return true;
		}
	});
	// 股票搜尋
	private ItemSelectListener stockPopupListener = new ItemSelectListener() {
		@Override
		public void onItemSelected(STKItem stk, int indexPos) {
			// Pops this page off the parent back stack, asks the host to open a stock detail
			// holding only the picked stock at position 0, then closes the search popup and the
			// sliding menu.
			getFragmentManager().popBackStack();
			Bundle data = new Bundle();
			data.putString("FunctionType", "EventManager");
			data.putString("FunctionEvent", "StockDetail");
			Bundle config = new Bundle();
			ArrayList<STKItem> items = new ArrayList<STKItem>();
			items.add(stk);
			config.putParcelableArrayList("ItemSet", items);
			config.putInt("ItemPosition", 0);

			data.putBundle("Config", config);
			host.doFunctionEvent(data);
			stockSearchPopup.dismiss();
			((MenuSlidingLayout) host.getSlidingMenu()).closeMenu();
		}

		@Override
		public boolean filterItem(STKItem stk, StockFilter2 filter, int indexPos) {
			return false;
		}
	};

	/**
	 * Shows the bottom bar only while the body is scrolled to its very top or very bottom and
	 * hides it in between; the visibility checks avoid setting the same state again on every
	 * scroll step.
	 */
	private ScrollViewListener scrollListener = new ScrollViewListener() {

		@Override
		public void onScrollViewChanged(ObservableScrollView2 scrollView, int x, int y, int oldx, int oldy) {

		}

		@Override
		public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
			// The bottom position is the child's height minus the viewport height; for example, a
			// 2400-pixel child in a 1600-pixel view reaches its end at y 800.
			if (y == 0) {
				if (bodyView.findViewById(R.id.layout_bottom).getVisibility() != View.VISIBLE) {
					bodyView.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
				}
			} else if (y == scrollView.getChildAt(0).getHeight() - scrollView.getHeight()) {
				if (bodyView.findViewById(R.id.layout_bottom).getVisibility() != View.VISIBLE) {
					bodyView.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
				}
			} else {
				if (bodyView.findViewById(R.id.layout_bottom).getVisibility() != View.GONE) {
					bodyView.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
				}
			}
		}
	};

	// PushListener2
	private PushListener2 pushListener = new PushListener2() {

		@Override
		public void onPush(String reqID, String subtelegram, byte[] ary) {
			// Each push is parsed and only its first item is used.
			final STKItem tickStkItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, ary).items.get(0);

			if (StockDetailFragment.this.stockItems == null) {
				return;
			}

			// Pushes for any stock other than the shown one are dropped, so the other items in the
			// list are not kept current by pushes.
			if (StockDetailFragment.this.stockItems.get(currentIndex).code.equals(tickStkItem.code)) {
				final STKItem oldStkItem = StockDetailFragment.this.stockItems.get(StockDetailFragment.this.stockBundle.getInt(tickStkItem.code));
				// Merges the tick into the stored item in place, and the set call stores that same
				// object back at its index.
				StringUtil.mergeItem(oldStkItem, tickStkItem);
				StockDetailFragment.this.stockItems.set(StockDetailFragment.this.stockBundle.getInt(tickStkItem.code), oldStkItem);

				// View work goes through the handler rather than being done here, and only when
				// the code map still points at the shown index.
				if (StockDetailFragment.this.stockBundle.getInt(tickStkItem.code, -1) == currentIndex) {
					Message msg = new Message();
					msg.what = MSG_UPDATE_ITEM;
					msg.obj = tickStkItem;
					handler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onPushStatus(String reqID, String ip) {
		}
	};

	// 右邊listener
	private AdapterView.OnItemClickListener rightMenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 清空full content
			if (getChildFragmentManager().findFragmentById(R.id.layout_full_content) != null) {
				// An open full-content function is hidden and popped first, so a menu choice lands
				// on the plain content area.
				fullContentLayout.setVisibility(View.INVISIBLE);
				getChildFragmentManager().popBackStack();
			}
			// targetArea stays 0 and i ends at the match in the first area whose array holds the
			// function. For example, a function at index 3 of area 2 gives targetArea 2 and i 3,
			// so pager 2 moves to page 3 and that page opens as ViewPage.
			int targetArea = 0;
			int i = 0;
			// An automatic click from MSG_AUTO_CLICK_TECH only clears the flag and leaves the
			// sliding menu as it is; a user's click closes the menu.
			if (longClickTechDiagram){
				longClickTechDiagram = false;
			} else {
				((MenuSlidingLayout) host.getSlidingMenu()).closeMenu();
			}
			String function = rightMenuAdapter.getFunctions()[position];
			//如果是fullopen，就直接跳到全屏
			if (function.startsWith("FullOpen")){
                // FullOpen codes skip area matching and go straight to the full-content container.
                openFunction(function, 0, 0, R.id.layout_full_content);
            } else {
				// 開啟一般功能
                selectedFunction = function;
                rightMenuAdapter.notifyDataSetChanged();
                for (i = 0 ; i < area1Functions.length ; i++) {
                    if (area1Functions[i].equals(selectedFunction)) {
                        targetArea = 1;
                        break;
                    }
                }
                if (targetArea == 0) {
                    for (i = 0 ; i < area2Functions.length ; i++) {
                        if (area2Functions[i].equals(selectedFunction)) {
                            targetArea = 2;
                            break;
                        }
                    }
                }
                if (targetArea == 0) {
                    for (i = 0 ; i < area3Functions.length ; i++) {
                        if (area3Functions[i].equals(selectedFunction)) {
                            targetArea = 3;
                            break;
                        }
                    }
                }
                if (targetArea == 0) {
                    for (i = 0 ; i < area4Functions.length ; i++) {
                        if (area4Functions[i].equals(selectedFunction)) {
                            targetArea = 4;
                            break;
                        }
                    }
                }
                // A function found in none of the four areas opens nothing, though the menu still
                // shows it highlighted.
                if (targetArea != 0) {
                    if (targetArea == 1) {
                        viewPager1.setCurrentItem(i);
                    } else if (targetArea == 2) {
                        viewPager2.setCurrentItem(i);
                    } else if (targetArea == 3) {
                        viewPager3.setCurrentItem(i);
                    } else if (targetArea == 4) {
                        viewPager4.setCurrentItem(i);
                    }
                    openPage("ViewPage", targetArea, i);
                }
            }
		}
	};

	/**
	 * Opens an area page in layout_content; area selects which function array is handed over and i
	 * the page to start on.
	 */
	private void openPage(String function, int area, int i) {
		openFunction(function, area, i, R.id.layout_content);
	}

	// ViewPager改變監聽器
	private ViewPager.OnPageChangeListener listPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Swiping the card list changes the stock: it writes the position and item into the
			// composite bundle and refreshes the title, the popup highlight and the right menu.
			// Unlike switchStock, it starts no query.
			currentIndex = position;
			final Bundle bundle = AccessChecker.getCompositeBundle(compositeKey);
			bundle.putInt(PrefKeys.KEY_POSITION, currentIndex);
			final STKItem item = stockItems.get(currentIndex);
			bundle.putParcelable(PrefKeys.KEY_ITEM, item);
			updateTitle();
			stockPopupAdapter.notifyDataSetChanged();
			refreshCard();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	// 主要內容的pop listener
	private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			// After any change to the child back stack, whichever container now holds a fragment
			// gets the current stock and reloads, and the full-content one takes precedence.
			BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_full_content);

			if (fragment != null) {
				fragment.setStockItem(stockItems.get(currentIndex));
				fragment.refreshData();
			} else {
				fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);
				if (fragment != null) {
					fragment.setStockItem(stockItems.get(currentIndex));
					fragment.refreshData();
				}
			}
		}
	};

	/**
	 * Popup pick: choosing the stock already shown leaves the popup open and does nothing; any
	 * other choice switches stock and closes it.
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (currentIndex != position) {
				currentIndex = position;
				switchStock();
				stockPopup.dismiss();
			}
		}
	};

	/**
	 * Resets the title to its collapsed look whenever the stock popup closes, whether by a pick or
	 * by request code 112.
	 */
	private PopupWindow.OnDismissListener stockPopupOnDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			titleExpanded = false;
			titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
			titleView.setTextColor(Color.WHITE);
		}
	};

	// 建立註冊的fragment
	private BaseFragment createFunctionFragment(String code, int area) {
		// Maps a function code to a new page fragment. A code with no match gets a plain
		// BaseFragment, so every code still yields one page and page indices stay aligned with the
		// function array.
		BaseFragment fragment = null;
		Bundle bundle = new Bundle();

		// StockNewsList codes carry a suffix after the underscore that is passed on as SubClass;
		// for example, StockNewsList_X gives SubClass X.
		if (code.startsWith("StockNewsList")) {
			String subClass = code.split("_")[1];
			fragment = new StockNewsListFragment();
			bundle.putString("SubClass", subClass);
		} else if (code.equals("DetailQuoteFrame")) {
			fragment = new DetailQuoteFragment();
		} else if (code.equals("AlertNotification")) {
			fragment = new AlertNotificationFragment();
		} else if (code.equals("TransactionDetail")) {
			fragment = new TransactionDetailFragment();
		} else if (code.equals("DealVolFrame")) {
			// Which fragment backs DealVolFrame depends on AppSettings.dealVolumeMode at the
			// moment the page is made.
			if(AppSettings.dealVolumeMode == 3)
				fragment = new MinutePriceFragment();
			else
				fragment = new DealVolumeFragment();
		} else if (code.equals("BestFiveFrame")) {
			fragment = new BestFiveFragment();
		} else if (code.equals("NewsList")) {
			fragment = new StockNewsListFragment();
		} else if (code.equals("TrendAnalysis")) {
			fragment = new TrendAnalysisFragment();
		} else if (code.equals("FinanceAnalysis")) {
			fragment = new FinanceAnalysisFragment();
		} else if (code.equals("Fund")) {
			fragment = new FundFragment();
		} else if (code.equals("SecuritiesStock")) {
			fragment = new BrokersEntryExitFragment();
		} else if (code.equals("SecuritiesIndex")) {
			fragment = new BrokersEntryExitFragment();
		} else if (code.equals("LegalPerson")) {
			fragment = new InstitutionalInvestorsFragment();
		} else if (code.equals("BuySellAbility")) {
			fragment = new BuySellAbilityFragment();
		} else if (code.equals("TechniqueDiagram")) {
			fragment = new TechniqueDiagramFragment();
		}else if (code.equals("RTDiagram")) {
			fragment = createRtDiagramFragment();
		} else if (code.equals("NoteBook")) {
			fragment = new NoteBookFragment();
		} else if (code.equals("PiecemealDeal")) {
			fragment = new PiecemealDealFragment();
		} else if (code.equals("UpDownRank")) {
			fragment = new RankingFrame();
			bundle.putString("RankTabCode", code);
		} else if(code.equals("UpDownFiveMinute")) {
			fragment = new RankingFrame();
			bundle.putString("RankTabCode", code);
		} else {
			fragment = new BaseFragment();
		}

		// Every page gets this area, its function code and this fragment's composite key, and
		// starts with the stock current at creation. A stock switch rebuilds the pages through the
		// query answer rather than reusing these arguments.
		bundle.putBoolean("Composite", true);
		bundle.putBoolean("Simple", true);
		bundle.putInt("Area", area);
		bundle.putString("FunctionCode", code);
		bundle.putInt("CompositeKey", compositeKey);
		bundle.putInt("CompositeKey", compositeKey);
		// the stock shown, under the names the pages read it (as the see-more pages get it)
		bundle.putString("stkID", stockItems.get(currentIndex).code);
		bundle.putParcelable("stkItem", stockItems.get(currentIndex));
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Launches a function into layoutId through FragmentLauncher, and a code that maps to no event
	 * type launches nothing. FullOpen codes name their target after the underscore; only F10 is
	 * handled, and only when AccessChecker returns at least one F10 code for the stock.
	 */
	private void openFunction(String function, int area, int i, int layoutId) {
		final Bundle bundle = new Bundle();
		EnumSet.EventType eventType = null;
		if (function.startsWith("FullOpen")) {
			String[] functionCode = function.split("_");
			String[] stockCodes;
			String[] stockNames;

			// Each F10 code gets its display name from the StockNewsList_ text key; for example,
			// codes {A, B} look up StockNewsList_A and StockNewsList_B, giving two parallel
			// arrays.
			if (functionCode[1].equals("F10")) {
				stockCodes = AccessChecker.getF10Codes(activity, stockItems.get(currentIndex));
				if (stockCodes != null && stockCodes.length > 0) {
					eventType = EnumSet.EventType.F10;
					stockNames = new String[stockCodes.length];
					for (int j = 0; j < stockCodes.length; j++)
						stockNames[j] = textProperties.getProperty("StockNewsList_" + stockCodes[j]);

					bundle.putStringArray("F10_Code", stockCodes);
					bundle.putStringArray("F10_Name", stockNames);
				}
			}
		} else {
			// 判斷funtionEvent
			if (function.equals("DetailQuoteFrame")) {
				eventType = EnumSet.EventType.DETAIL_QUOTE_FRAME;
			} else if (function.equals("RTDiagram")) {
				eventType = EnumSet.EventType.RT_DIAGRAM;
			}else if (function.equals("TechniqueDiagram")) {
				eventType = EnumSet.EventType.TECHNIQUE_DIAGRAM;
			} else if (function.equals("AlertNotification")) {
				eventType = EnumSet.EventType.ALERT_NOTIFICATION;
			} else if (function.equals("TransactionDetail")) {
				eventType = EnumSet.EventType.TRANSACTIONDETAIL;
			} else if (function.equals("DealVolFrame")) {
				eventType = EnumSet.EventType.MINUTE_PRICE;
			} else if (function.equals("BestFiveFrame")) {
				eventType = EnumSet.EventType.BEST_FIVE_FRAME;
			} else if (function.equals("NewsList")) {
				eventType = EnumSet.EventType.STOCK_NEWS_LIST;
			} else if (function.equals("TrendAnalysis")) {
				eventType = EnumSet.EventType.TREND_ANALYSIS;
			} else if (function.equals("FinanceAnalysis")) {
				eventType = EnumSet.EventType.FINANCE_ANALYSIS;
			} else if (function.equals("NoteBook")) {
				eventType = EnumSet.EventType.STOCK_NOTE;
			} else if (function.equals("ViewPage")) {
				eventType = EnumSet.EventType.STOCK_DETAIL_V3_PAGE;
			}
		}
		// 開啟功能
		if (eventType != null) {
			// 設定參數
			bundle.putBoolean("Composite", true);
			bundle.putInt("CompositeKey", compositeKey);

			// A full-content launch hides both the content container and the scrolling body; any
			// other launch shows the content container over a hidden body.
			if (layoutId == R.id.layout_full_content) {
				fullContentLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.INVISIBLE);
				bundle.putBoolean("Full", true);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.INVISIBLE);
				// A ViewPage gets its area's whole function array together with the page to start
				// on.
				if (function.equals("ViewPage")) {
					if (area == 1) {
						bundle.putStringArray("FunctionArray", area1Functions);
					} else if (area == 2) {
						bundle.putStringArray("FunctionArray", area2Functions);
					} else if (area == 3) {
						bundle.putStringArray("FunctionArray", area3Functions);
					} else if (area == 4) {
						bundle.putStringArray("FunctionArray", area4Functions);
					}
					bundle.putInt("ViewPagerPosition", i);
					bundle.putInt("Area", area);
					bundle.putBoolean("Medium", true);
				}
			}
			// Whether a fragment already occupies the target container decides between AddFragment
			// and Back false in the launch arguments.
			BaseFragment f = (BaseFragment) getChildFragmentManager().findFragmentById(layoutId);
			if (f == null) {
				bundle.putBoolean("AddFragment", true);
			} else {
				bundle.putBoolean("Back", false);
			}
			FragmentLauncher.launch(activity, getChildFragmentManager(), eventType, bundle, layoutId);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Each request code selects one action. For 100, the result code names the area whose
		// current page becomes the highlighted menu function and opens as ViewPage in
		// layout_content.
		if (requestCode == 100) {
			// 開啟 viewpage 下功能
			if (resultCode == 1) {
				selectedFunction = area1Functions[viewPager1.getCurrentItem()];
				handler.sendEmptyMessage(MSG_REFRESH_MENU);
				openPage("ViewPage", 1, viewPager1.getCurrentItem());
			} else if (resultCode == 2) {
				selectedFunction = area2Functions[viewPager2.getCurrentItem()];
				handler.sendEmptyMessage(MSG_REFRESH_MENU);
				openPage("ViewPage", 2, viewPager2.getCurrentItem());
			} else if (resultCode == 3) {
				selectedFunction = area3Functions[viewPager3.getCurrentItem()];
				handler.sendEmptyMessage(MSG_REFRESH_MENU);
				openPage("ViewPage", 3, viewPager3.getCurrentItem());
			} else if (resultCode == 4) {
				selectedFunction = area4Functions[viewPager4.getCurrentItem()];
				handler.sendEmptyMessage(MSG_REFRESH_MENU);
				openPage("ViewPage", 4, viewPager4.getCurrentItem());
			}
		} else if (requestCode == 101) {
			// 101 closes the opened content and returns to the scrolling areas, with their current
			// pages reloaded for the shown stock.
			getChildFragmentManager().popBackStack();
			contentLayout.setVisibility(View.INVISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			refreshDetailFragments();
		} else if (requestCode == 102) {
			// 102 turns swiping on or off for one area; a missing ScrollStatus counts as enabled,
			// and a missing Area gives 0, which matches no area.
			int area = intent.getIntExtra("Area", 0);
			boolean isScroll = intent.getBooleanExtra("ScrollStatus", true);
			if (area == 1) {
				viewPager1.setPagingEnabled(isScroll);
			} else if (area == 2) {
				viewPager2.setPagingEnabled(isScroll);
			} else if (area == 3) {
				viewPager3.setPagingEnabled(isScroll);
			} else if (area == 4) {
				viewPager4.setPagingEnabled(isScroll);
			}
		} else if (requestCode == 103) {
			// 103 opens the technique diagram full screen.
			openFunction("TechniqueDiagram", 0, 0, R.id.layout_full_content);
		} else if (requestCode == 104) {
			// 104 closes the full-content fragment. It shows the content fragment beneath it,
			// refreshed for the current stock, if there is one; otherwise it clears the menu
			// highlight and returns to the scrolling areas.
			fullContentLayout.setVisibility(View.INVISIBLE);
			BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);
			if (fragment == null) {
				selectedFunction = null;
				handler.sendEmptyMessage(MSG_REFRESH_MENU);
				refreshDetailFragments();
				contentLayout.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.VISIBLE);
			} else {
				fragment.setStockItem(stockItems.get(currentIndex));
				fragment.refreshData();
				contentLayout.setVisibility(View.VISIBLE);
			}
			getChildFragmentManager().popBackStack();
		} else if (requestCode == 105) {
			// 105 and 106 step to the next or previous stock, wrapping around the ends of the
			// list.
			nextStock();
		} else if (requestCode == 106) {
			previousStock();
		} else if (requestCode == 107) {
			// 107 treats the result code as the index of the stock to show and switches only if it
			// differs from the current one.
			if (currentIndex != resultCode) {
				currentIndex = resultCode;
				switchStock();
			}
		} else if (requestCode == 108) {
			// 108 brings back the bottom bar hidden by its menu button.
			bottomHidden = false;
			bodyView.findViewById(R.id.layout_bottom).setVisibility( View.VISIBLE );
		} else if (requestCode == 109) {
			// 109 moves an area's pager to the given page when both extras are present. The notify
			// then rebuilds that pager's pages, because StockPagerAdapter reports every fragment
			// as POSITION_NONE.
			if (intent.hasExtra("Area") && intent.hasExtra("ViewPagerPosition")) {
				int area = intent.getIntExtra("Area", 0);
				int position = intent.getIntExtra("ViewPagerPosition", 0);
				if (area == 1) {
					viewPager1.setCurrentItem(position);
					pagerAdapter1.notifyDataSetChanged();
				} else if (area == 2) {
					viewPager2.setCurrentItem(position);
					pagerAdapter2.notifyDataSetChanged();
				} else if (area == 3) {
					viewPager3.setCurrentItem(position);
					pagerAdapter3.notifyDataSetChanged();
				} else if (area == 4) {
					viewPager4.setCurrentItem(position);
					pagerAdapter4.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 110) {
			// 轉發onActivityResult
			if (contentLayout.getVisibility() == View.VISIBLE || fullContentLayout.getVisibility() == View.VISIBLE) {
				// 110 forwards the result, as request code 11, to every page of all four areas
				// while an opened function is shown, and also to the content fragment while a
				// full-content one covers it.
				if (!fullPages1.isEmpty()) {
					for (StockPageFragment fragment : fullPages1) {
						fragment.getFragment().onActivityResult(11, resultCode, intent);
					}
				}
				if (!fullPages2.isEmpty()) {
					for (StockPageFragment fragment : fullPages2) {
						fragment.getFragment().onActivityResult(11, resultCode, intent);
					}
				}
				if (!fullPages3.isEmpty()) {
					for (StockPageFragment fragment : fullPages3) {
						fragment.getFragment().onActivityResult(11, resultCode, intent);
					}
				}
				if (!fullPages4.isEmpty()) {
					for (StockPageFragment fragment : fullPages4) {
						fragment.getFragment().onActivityResult(11, resultCode, intent);
					}
				}
			}

			if (fullContentLayout.getVisibility() == View.VISIBLE) {
				BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);
				if (fragment != null)
					fragment.onActivityResult(11, resultCode, intent);
			}
		} else if (requestCode == 111) {
			// 111 with result code 3 reloads area 3's current page, but only when the FunctionCode
			// extra names the function shown on that page.
			STKItem item = stockItems.get(currentIndex);
			if (resultCode == 3) {
				if (intent.getStringExtra("FunctionCode").equals(area3Functions[viewPager3.getCurrentItem()])) {
					if (pagerAdapter3.currentFragment != null) {
						pagerAdapter3.currentFragment.setStockItem(item);
						pagerAdapter3.currentFragment.refreshData();
					}
				}
			}
		} else if (requestCode == 112) {
			// 112 collapses the stock picker: for Custom lists it hides the card strip and resets
			// the title here, and otherwise it dismisses the popup, whose dismiss listener resets
			// the title.
			if (titleExpanded) {
				titleExpanded = !titleExpanded;
				if (args.getBoolean("Custom")) {
					topItemScroll.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
					titleView.setTextColor(Color.WHITE);
				} else {
					stockPopup.dismiss();
				}
			}
		} else if (requestCode == 113) {
			// 113 opens the picker. For Custom lists the strip scrolls so that card currentIndex
			// sits at its left edge; for example, on a 1080-pixel screen cards are 270 wide, and
			// index 2 scrolls to 540.
			if (!titleExpanded) {
				titleExpanded = !titleExpanded;
				titleView.setTextColor(0xff00aeff);
				titleView.setCompoundDrawables(null, null, arrowDrawable, null);
				if (args.getBoolean("Custom")) {
					topItemScroll.scrollTo((int) ((float) (currentIndex * DisplayUtil.getScreenWidth(activity) / 4.0f)), 0);
					topItemScroll.setVisibility(View.VISIBLE);
				} else {
					stockPopupList.setSelection(currentIndex);
					stockPopup.showAsDropDown(actionBarView, 0, 0);
					// The popup hangs under the action bar and is a third of the screen wide,
					// which is 360 pixels on a 1080-pixel screen.
					stockPopup.update((int) (DisplayUtil.getScreenWidth(activity) / 3.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		}
	};

	/**
	 * Hands the current stock to the visible page of each area and reloads it. Area 3 uses the
	 * page its adapter last made primary, which stays null after loadFunctionLists until the pager
	 * shows a page again.
	 */
	private void refreshDetailFragments() {
		final STKItem item = stockItems.get(currentIndex);
		if (!fullPages1.isEmpty()) {
			fullPages1.get(viewPager1.getCurrentItem()).setStockItem(item);
			fullPages1.get(viewPager1.getCurrentItem()).refreshData();
		}
		if (!fullPages2.isEmpty()) {
			fullPages2.get(viewPager2.getCurrentItem()).setStockItem(item);
			fullPages2.get(viewPager2.getCurrentItem()).refreshData();
		}
		if (!fullPages3.isEmpty()) {
			if (pagerAdapter3.currentFragment != null) {
				pagerAdapter3.currentFragment.setStockItem(item);
				pagerAdapter3.currentFragment.refreshData();
			}
		}
		if (!fullPages4.isEmpty()) {
			fullPages4.get(viewPager4.getCurrentItem()).setStockItem(item);
			fullPages4.get(viewPager4.getCurrentItem()).refreshData();
		}
	}

	/**
	 * Moves to the next stock, wrapping from the last to the first; with three stocks, index 2
	 * becomes 0. A one-stock list does nothing.
	 */
	private void nextStock() {
		if (stockItems.size() > 1) {
			currentIndex++;
			if (currentIndex >= stockItems.size())
				currentIndex = 0;
			switchStock();
		}
	}

	/**
	 * Moves to the previous stock, wrapping from the first to the last; with three stocks, index 0
	 * becomes 2. A one-stock list does nothing.
	 */
	private void previousStock() {
		if (stockItems.size() > 1) {
			currentIndex--;
			if (currentIndex < 0)
				currentIndex = stockItems.size() - 1;
			switchStock();
		}
	}

	// 查詢股票
	private void queryStockData(boolean isQueryAll) {
		// 組商品,查詢商品
		String stkList = "";
		// The query asks for every code joined by commas (codes A, B and C give A,B,C) or only for
		// the current code.
		if (isQueryAll) {
			for (int i = 0; i < stockItems.size(); i++) {
				if (i == 0) {
					stkList = stockItems.get(i).code;
				} else {
					stkList += "," + stockItems.get(i).code;
				}
			}
		} else {
			stkList = stockItems.get(currentIndex).code;
		}
		String req = RequestBuilder.getInstance().encodeQueryDefault(stkList);
		// The progress dialog stays up until onMessage or onConnect dismisses it.
		host.showProgressDialog();
		// A new callback is made for each query. Only the answer whose id matches the latest
		// request id is handled, so an earlier query's answer is ignored once another query has
		// started.
		queryCallback = new ConnectionListener() {

			@Override
			public void onMessage(TelegramResponse response) {
				if (response.requestId != queryRequestId)
					return;

				// Success needs both the result and status codes to be 0; anything else shows the
				// response message through MSG_ERROR.
				if (response.resultCode == 0 && response.statusCode == 0) {
					ParseResult pr = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
							ConfigLoader.decode(response.content));

					// Each returned item is merged into the stored item at the index the code map
					// gives for its code.
					for (int i = 0; i < pr.count; i++) {
						STKItem tickStkItem = pr.items.get(i);
						final STKItem oldStkItem = stockItems.get(stockBundle.getInt(tickStkItem.code));
						StringUtil.mergeItem(oldStkItem, tickStkItem);
					}

					// The current stock drives the title, the detail refresh and the push
					// subscription, also with a full query whose reply may list it elsewhere.
					final STKItem tickStkItem = pr.items.get(0);
					final STKItem stock = stockItems.get(currentIndex);
					stockItems.set(stockBundle.getInt(stock.code), stock);

					// View changes from the answer run on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// When AppSettings.selectedPage is 100002, the more link is hidden for
							// market types 07 or 08 with type ZZ and for 09, and the third pager
							// gets indexChartHeight only for the two codes checked. Every other
							// case uses getPixel(192).
							if (AppSettings.selectedPage == 100002) {
								if (stock != null && stock.marketType != null) {
									if (((stock.marketType.equals("07")) || (stock.marketType.equals("08"))) && stock.type != null && stock.type.equals("ZZ")) {
										moreTextView.setVisibility(View.GONE);
									} else {
										moreTextView.setVisibility(View.VISIBLE);
									}
									if (stock.marketType.equals("09")) {
										moreTextView.setVisibility(View.GONE);
									}
								} else {
									moreTextView.setVisibility(View.GONE);
								}
								ViewGroup.MarginLayoutParams midChartLayoutParams = (ViewGroup.MarginLayoutParams) viewPager3.getLayoutParams();
								STKItem item = stockItems.get(currentIndex);
								if (item != null && item.marketType != null) {
									if (((item.marketType.equals("07")) || (item.marketType.equals("08")))
											&& item.type != null
											&& item.type.equals("ZZ")) {//大盤指數
										if (item.marketType.equals("07") && item.code.equals("000001.SH"))//上證指數
											midChartLayoutParams.height = indexChartHeight;
										else if (item.marketType.equals("08") && item.code.equals("399001.SZ"))//深圳指數
											midChartLayoutParams.height = indexChartHeight;
										else
											midChartLayoutParams.height = (int) DisplayUtil.getPixel(activity, 192);
									} else {
										midChartLayoutParams.height = (int) DisplayUtil.getPixel(activity, 192);
									}
								} else
									midChartLayoutParams.height = (int) DisplayUtil.getPixel(activity, 192);
								viewPager3.setLayoutParams(midChartLayoutParams);
							} else {
								ViewGroup.MarginLayoutParams midChartLayoutParams = (ViewGroup.MarginLayoutParams) viewPager3.getLayoutParams();
								midChartLayoutParams.height = (int) DisplayUtil.getPixel(activity, 192);
								viewPager3.setLayoutParams(midChartLayoutParams);
							}

							// Order matters here. loadFunctionLists makes new page lists first,
							// then updateData removes each adapter's old fragments before the
							// notify, so each pager rebuilds its pages for this stock.
							updateTitle();
							detailFragment.setStockItem(stock);
							detailFragment.refreshData();
							final BaseFragment topDetailFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_full_content);

							loadFunctionLists();
							if (!fullPages1.isEmpty()) {
								pagerAdapter1.updateData(fullPages1, area1Functions);
								tabs1.setViewPager(viewPager1);
								tabs1.setViewPager(viewPager1);
								pagerAdapter1.notifyDataSetChanged();
							}
							if (!fullPages2.isEmpty()) {
								pagerAdapter2.updateData(fullPages2, area2Functions);
								tabs2.setViewPager(viewPager2);
								pagerAdapter2.notifyDataSetChanged();
							}
							if (!fullPages3.isEmpty()) {
								pagerAdapter3.updateData(fullPages3, area3Functions);
								tabs3.setViewPager(viewPager3);
								pagerAdapter3.notifyDataSetChanged();
							} else {
								// Area 3 also updates when its new list is empty but the adapter
								// still holds pages, so the previous stock's pages are cleared
								// from it.
								if (pagerAdapter3 != null && pagerAdapter3.pages.size() > 0) {
									pagerAdapter3.updateData(fullPages3, area3Functions);
									tabs3.setViewPager(viewPager3);
									pagerAdapter3.notifyDataSetChanged();
								}
							}
							if (!fullPages4.isEmpty()) {
								pagerAdapter4.updateData(fullPages4, area4Functions);
								tabs4.setViewPager(viewPager4);
								pagerAdapter4.notifyDataSetChanged();
							}
							// The topmost fragment gets the stock: the full-content one first,
							// then the content one, and otherwise the area pages.
							if (topDetailFragment == null) {
								BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);
								if (fragment == null) {
									refreshDetailFragments();
								} else {
									fragment.setStockItem(stock);
									fragment.refreshData();
								}
							} else {
								topDetailFragment.setStockItem(stock);
								topDetailFragment.refreshData();
							}
						}
					});

					// Reloads the right menu's functions for the answered stock.
					refreshRightMenu();

					// The push listener is added only once and stays until onDestroyView.
					if (!NetworkManager.getInstance().hasPushListener(pushListener))
						NetworkManager.getInstance().addPushListener(pushListener);

					// On the UI thread, as the screen this page replaces drops its own subscriptions there.
					final PublishTelegram pt = PublishTelegram.getInstance();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pt.pushStockCodes(pt.resolveSymbolMarket(stock.code, false), stock.code);
						}
					});
				} else {
					Message msg = new Message();
					msg.what = MSG_ERROR;
					msg.obj = response.message;
					handler.sendMessage(msg);
				}
				// Runs on success and failure alike; the auto-click message does something only
				// while the long-press flag is still set.
				host.dismissProgressDialog();
				handler.sendEmptyMessageDelayed(MSG_AUTO_CLICK_TECH, 0);

			}

			@Override
			public void onConnect() {
				host.dismissProgressDialog();
			}

		};
		PublishTelegram.getInstance();
		// The request id is stored after pushRdxMerge returns, and onMessage compares answers
		// against it.
		queryRequestId = PublishTelegram.getInstance().pushRdxMerge(req, queryCallback);
	}

	/**
	 * Rebuilds every area's function array and page list for the current stock. The lists are
	 * cleared first because setupPagerArea only fills an empty list, and area 3's primary page is
	 * reset because it belongs to the pages being replaced. Adapters made earlier keep their own
	 * copies until updateData hands them these lists.
	 */
	private void loadFunctionLists() {
		fullPages1.clear();
		fullPages2.clear();
		fullPages3.clear();
		fullPages4.clear();
		if (pagerAdapter3 != null)
			pagerAdapter3.currentFragment = null;

		STKItem item = stockItems.get(currentIndex);

		area1Functions = AccessChecker.getAreaFunctions(activity, 1, item);
		setupPagerArea(area1Functions, 1);

		area2Functions = AccessChecker.getAreaFunctions(activity, 2, item);
		setupPagerArea(area2Functions, 2);

		area3Functions = AccessChecker.getAreaFunctions(activity, 3, item);
		setupPagerArea(area3Functions, 3);

		area4Functions = AccessChecker.getAreaFunctions(activity, 4, item);
		setupPagerArea(area4Functions, 4);
	}

	// 切換商品
	private void switchStock() {
		// Records the new position and item in the composite bundle, where pages read the shown
		// stock, then refreshes the title, the popup highlight and the menu and queries the new
		// stock. The areas are rebuilt when that answer arrives.
		final Bundle bundle = AccessChecker.getCompositeBundle(compositeKey);
		bundle.putInt(PrefKeys.KEY_POSITION, currentIndex);
		final STKItem item = stockItems.get(currentIndex);
		bundle.putParcelable(PrefKeys.KEY_ITEM, item);

		updateTitle();
		stockPopupAdapter.notifyDataSetChanged();
		refreshCard();
		queryStockData(false);
	}

	// 設定pageview各區
	private void setupPagerArea(String[] functions, int area) {
		// For each area, this fills the page list if it is empty, hides the pager and tabs when
		// there are no pages, and creates and attaches the adapter only the first time. An adapter
		// made here copies the list, so later changes must go through updateData.
		if (area == 1) {
			if (fullPages1.isEmpty() && functions != null) {
				for (String f : functions) {
					fullPages1.add(createFunctionFragment(f, 1));
				}
			}

			if (fullPages1.isEmpty()) {
				viewPager1.setVisibility(View.GONE);
				tabs1.setVisibility(View.GONE);
			} else {
				viewPager1.setVisibility(View.VISIBLE);
				tabs1.setVisibility(View.VISIBLE);

				if (pagerAdapter1 == null) {
					pagerAdapter1 = new StockPagerAdapter(getChildFragmentManager(), fullPages1, functions);

				}

				if (viewPager1.getAdapter() == null) {
					viewPager1.setAdapter(pagerAdapter1);
					tabs1.setViewPager(viewPager1);
				}
			}
		} else if (area == 2) {
			if (fullPages2.isEmpty() && functions != null) {
				for (String f : functions)
					fullPages2.add(createFunctionFragment(f, 2));
			}

			if (fullPages2.isEmpty()) {
				viewPager2.setVisibility(View.GONE);
				tabs2.setVisibility(View.GONE);
			} else {
				viewPager2.setVisibility(View.VISIBLE);
				tabs2.setVisibility(View.VISIBLE);

				if (pagerAdapter2 == null)
					pagerAdapter2 = new StockPagerAdapter(getChildFragmentManager(), fullPages2, functions);
				if (viewPager2.getAdapter() == null) {
					viewPager2.setAdapter(pagerAdapter2);
					tabs2.setViewPager(viewPager2);
				}
			}
		} else if (area == 3) {
			if (fullPages3.isEmpty() && functions != null) {
				for (String f : functions)
					fullPages3.add(createFunctionFragment(f, 3));
			}

			if (fullPages3.isEmpty()) {
				viewPager3.setVisibility(View.GONE);
				tabs3.setVisibility(View.GONE);
				// Area 3 always gets an adapter, even an empty one, so the query answer and
				// refreshDetailFragments can always reach pagerAdapter3.
				if (pagerAdapter3 == null) {
					pagerAdapter3 = new StockPagerAdapter(getChildFragmentManager(), null, null);
				}
				if (viewPager3.getAdapter() == null) {
					viewPager3.setAdapter(pagerAdapter3);
					tabs3.setViewPager(viewPager3);
				}
			} else {
				viewPager3.setVisibility(View.VISIBLE);
				tabs3.setVisibility(View.VISIBLE);
				if (pagerAdapter3 == null)
					pagerAdapter3 = new StockPagerAdapter(getChildFragmentManager(), fullPages3, functions);
				if (viewPager3.getAdapter() == null) {
					viewPager3.setAdapter(pagerAdapter3);
					tabs3.setViewPager(viewPager3);
				}
			}
			// For market types 09 and 05, the whole third area and the more link are hidden
			// whatever pages it has.
			if (stockItems != null && stockItems.get(currentIndex) != null && stockItems.get(currentIndex).marketType != null
					&& (stockItems.get(currentIndex).marketType.equals("09") || stockItems.get(currentIndex).marketType.equals("05"))) {
				bodyView.findViewById(R.id.layout_tab_3).setVisibility(View.GONE);
				moreTextView.setVisibility(View.GONE);
				tabs3.setVisibility(View.GONE);
				viewPager3.setVisibility(View.GONE);
			} else {
				bodyView.findViewById(R.id.layout_tab_3).setVisibility(View.VISIBLE);
			}

		} else if (area == 4) {
			if (fullPages4.isEmpty() && functions != null) {
				for (String f : functions)
					fullPages4.add(createFunctionFragment(f, 4));
			}
			if (fullPages4.isEmpty()) {
				viewPager4.setVisibility(View.GONE);
				tabs4.setVisibility(View.GONE);
			} else {
				viewPager4.setVisibility(View.VISIBLE);
				tabs4.setVisibility(View.VISIBLE);
				if (pagerAdapter4 == null) {
					pagerAdapter4 = new StockPagerAdapter(getChildFragmentManager(), fullPages4, functions);
				}
				if (viewPager4.getAdapter() == null) {
					viewPager4.setAdapter(pagerAdapter4);
					tabs4.setViewPager(viewPager4);
				}
			}
		}
	}

	/**
	 * Installs the stock detail layout as the sliding menu and sizes it to the screen width less
	 * the back button and getPixel(5); for example, 1080 − 150 − 10 leaves 920 pixels.
	 */
	private void setupRightMenu() {
		View rightMenuView = ((MenuSlidingLayout) host.getSlidingMenu()).setMenuView(R.layout.sliding_menu_stock_detail);
		ViewGroup.LayoutParams lp = rightMenuView.getLayoutParams();
		lp.width = (int) (DisplayUtil.getScreenWidth(activity) - actionBarView.findViewById(R.id.left).getLayoutParams().width - DisplayUtil.getPixel(activity, 5));
		rightMenuView.setLayoutParams(lp);
		host.getSlidingMenu().requestLayout();

		rightMenuList = (ListView) rightMenuView.findViewWithTag("ListView");
		rightMenuList.setBackgroundColor(getResources().getColor(R.color.actionbar_normal_v2_bg));
		rightMenuList.setDivider(activity.getApplication().getResources().getDrawable(R.drawable.bg_sepa_hori));
		rightMenuList.setOnItemClickListener(rightMenuItemClickListener);

		String itemMarket = stockItems.get(currentIndex).marketType;
		String itemCategory = stockItems.get(currentIndex).type;

		// 搜尋
		rightMenuView.findViewById(R.id.search_icon).getLayoutParams().width = (int) DisplayUtil.getPixel(activity, 32);
		rightMenuView.findViewById(R.id.search_icon).getLayoutParams().height = (int) DisplayUtil.getPixel(activity, 32);
		DisplayUtil.setFitText(((TextView) rightMenuView.findViewById(R.id.search_text)),
				textProperties.getProperty("SEARCH"), (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getPixel(activity, 40)),
				DisplayUtil.getPixel(activity, 20), SkinUtility.getSkinColor(ColorKeys.SEARCH_TEXT));
		// The search row opens the search popup and registers with StockEventHub a listener that
		// opens the picked stock the same way stockPopupListener does.
		rightMenuView.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stockSearchPopup = StockNavigation.showSearchPopup(activity, host, args, stockPopupListener);
				StockEventHub.setListener(new ItemSelectListener() {

					@Override
					public void onItemSelected(STKItem stk, int indexPos) {
						getFragmentManager().popBackStack();
						Bundle data = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "StockDetail");
						Bundle config = new Bundle();
						ArrayList<STKItem> items = new ArrayList<STKItem>();
						items.add(stk);
						config.putParcelableArrayList("ItemSet", items);
						config.putInt("ItemPosition", 0);

						data.putBundle("Config", config);
						host.doFunctionEvent(data);
						stockSearchPopup.dismiss();
						((MenuSlidingLayout) host.getSlidingMenu()).closeMenu();
					}

					@Override
					public boolean filterItem(STKItem stk, StockFilter2 filter, int indexPos) {
						return false;
					}
				});
			}
		});

		// The adapter's functions are filled by MSG_INIT_MENU, which is queued rather than run
		// here.
		rightMenuAdapter = new RightMenuAdapter();
		handler.sendEmptyMessage(MSG_INIT_MENU);
	}

	//	一般設定標題
	private void updateTitle() {

		// Builds the market-type set once, from the comma list under
		// STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE.
		if (showItemCodes == null) {
			showItemCodes = new HashSet<String>();
			String codes = configProperties.getProperty("STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE", "");
			String[] codef = codes.split(",");
			for (int i = 0; i < codef.length; i++) {
				showItemCodes.add(codef[i]);
			}
		}

		final STKItem item = stockItems.get(currentIndex);

		// The title is the name, followed by the code only when the market type is in that set.
		// For example, name N, code C and a listed market type give NC, and a null name gives an
		// empty title.
		String name = item.name == null ? "" : item.name + (item.marketType == null || !showItemCodes.contains(item.marketType) ? "" : item.code);
		titleView.setText(item.name == null ? "" : item.name + (item.marketType == null || !showItemCodes.contains(item.marketType) ? "" : item.code));
		// Width passed to setFitTitle: the screen less two action bar buttons and getPixel(25),
		// times five. For example, (1080 − 2×150 − 50) × 5 gives 3650.
		int mw = (int) (DisplayUtil.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_width) * 2 - DisplayUtil.getPixel(activity, 25)) * 5;
		int textSize = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_title_name_text_size);
		DisplayUtil.setFitTitle(titleView, name, mw, textSize);
	}

	//	更新右邊選單
	private void refreshCard() {
		// Reloads the right menu's function list for the current stock on the UI thread, since the
		// menu can differ from stock to stock.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// 得到基底
				String stockKind = stockItems.get(currentIndex).marketType;
				String stockCategory = stockItems.get(currentIndex).type;

				// 刷選單
				rightMenuAdapter.setFunctions(AccessChecker.getMenuFunctions(activity, stockItems.get(currentIndex)));
				rightMenuAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The function list is set in a posted runnable and the redraw comes from a message sent after
	 * it. Both run from the handler's queue in that order, so the redraw sees the new list.
	 */
	private void refreshRightMenu() {
		String itemMarket = stockItems.get(currentIndex).marketType;
		String itemCategory = stockItems.get(currentIndex).type;
		handler.post(new Runnable() {
			@Override
			public void run() {
				rightMenuAdapter.setFunctions(AccessChecker.getMenuFunctions(activity, stockItems.get(currentIndex)));
			}
		});
		handler.sendEmptyMessage(MSG_REFRESH_MENU);
	}

	// 處理連線需求的request
	@Override
	protected void onConnectionStateChanged(ServerInfo info) {
		// 判斷是否是現在所在的個股
		PublishTelegram pt = PublishTelegram.getInstance();
		// Only a server reporting status 0 triggers work. The shown stock's query server reruns
		// its query (for all stocks if that is still pending), and its push server renews the push
		// subscription.
		if (info.status == 0) {
			STKItem stk = stockItems.get(currentIndex);
			if (info.serverName.equals(pt.resolveSymbolMarket(stk.code, true))) {
				if (queryAllStocks) {
					queryStockData(true);
					queryAllStocks = false;
				} else {
					queryStockData(false);
				}
			} else if (info.serverName.equals(pt.resolveSymbolMarket(stk.code, false))) {
				pt.pushStockCodes(pt.resolveSymbolMarket(stk.code, false), stk.code);
			}
		}
	}

	@Override
	protected void setupTendyButton() {
		// The floating button opens stock info for whichever stock is current at the time of the
		// click; it sits at the top right, 960 down.
		floatButton.setImageResource( R.drawable.tendy_info );
		floatButton.setAlpha( 120 );
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String stockCode = stockItems.get(currentIndex).code;
				ServiceLocator.moduleApi.showStockInfo( activity, 1, stockCode );
			}
		});
		floatLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		floatLayoutParams.y = 960;
	}

	/**
	 * One card page per stock. Every child of the card layout must be a DratetoTextView. Only the
	 * first three children get a value key.
	 */
	private class CardPagerAdapter extends PagerAdapter {
		/**
		 * One card page per stock in the list.
		 */
		@Override
		public int getCount() {
			return stockItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (stockItems == null || stockItems.size() == 0)
				return "";
			else
				return stockItems.get(position).name;
		}

		/**
		 * Each page inflates a fresh card, adds it to the container and binds every text child to
		 * this position's stock. The card view itself serves as the page object, which
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup vg = (ViewGroup) LayoutInflater.from(activity).inflate(
					R.layout.include_card_view_v2, null);
			int bg = SkinUtility.getSkinColor(ColorKeys.CARD_BACKGROUND);
			vg.setBackgroundColor(bg);

			container.addView(vg);
			for (int i = 0; i < vg.getChildCount(); i++) {
				DratetoTextView mtv = (DratetoTextView) vg.getChildAt(i);
				if (i == 0) {
					mtv.setStkItemKey("DEAL");
				} else if (i == 1) {
					mtv.setStkItemKey("TRIANGLE_AND_UPDN_PRICE");

				} else if (i == 2) {
					mtv.setStkItemKey("RANGE");
				}
				mtv.setSTKItem(stockItems.get(position));
				mtv.setGravity(Gravity.CENTER);
				mtv.setTextSize(DisplayUtil.getPixel(activity, 20));
				mtv.invalidate();
			}
			return vg;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Keeps the default POSITION_UNCHANGED, so a notify does not rebuild cards that already
		 * exist.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	/**
	 * Fragment pager over its own copy of an area's page list. FragmentPagerAdapter tags each
	 * fragment with the pager id and position, which is why onCreate removes restored fragments
	 * with android:switcher tags.
	 */
	private class StockPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<StockPageFragment> pages;
		private String[] pageFunctionCodes;
		private FragmentManager fragmentManager;
		/**
		 * Fragment last made primary by the pager; area 3's refreshes go through it instead of its
		 * list index.
		 */
		private BaseFragment currentFragment;

		/**
		 * Removes the old page fragments from the fragment manager before taking the new list, at
		 * once, so that the pager's next populate makes the new pages instead of finding the old
		 * ones under the same tags. Allowing state loss lets this run even after the state has
		 * been saved. currentFragment is reset because it may point at a removed page.
		 */
		public void updateData(ArrayList<StockPageFragment> pages,
							   String[] pageFunctionCodes) {
			this.pageFunctionCodes = pageFunctionCodes;

			if (this.pages != null) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				for (StockPageFragment fpf : this.pages) {
					transaction.remove(fpf.getFragment());
				}
				transaction.commitNowAllowingStateLoss();
			}

			this.pages.clear();
			this.pages.addAll(pages);

			currentFragment = null;
		}

		/**
		 * Copies the given pages into its own list; a null list gives an empty pager, which area 3
		 * uses when it has no functions.
		 */
		public StockPagerAdapter(FragmentManager fm,
								 ArrayList<StockPageFragment> pages, String[] pageFunctionCodes) {
			super(fm);
			fragmentManager = fm;

			this.pages = new ArrayList<StockPageFragment>();
			if (pages != null) {
				for (StockPageFragment fpf : pages) {
					this.pages.add(fpf);
				}
			}

			this.pageFunctionCodes = pageFunctionCodes;
		}

		@Override
		public int getCount() {
			if (pages == null)
				return 0;
			else
				return pages.size();
		}

		@Override
		public Fragment getItem(int position) {
			if (pages == null)
				return null;
			else
				return pages.get(position).getFragment();
		}

		/**
		 * POSITION_NONE makes every notify destroy and re-request all pages, so swapped lists show
		 * up.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Tab titles come from Simple_ text keys; for example, function code X shows the text
		 * under Simple_X, or an empty title if the key is missing.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return textProperties.getProperty("Simple_" + pageFunctionCodes[position], "");
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
								   Object object) {
			super.setPrimaryItem(container, position, object);
			if (currentFragment != object)
				currentFragment = (BaseFragment) object;
		}

	}

	/**
	 * Rows of the sliding menu, one per function code. A row's text is the text property named by
	 * that code, and the highlighted row is the one equal to selectedFunction.
	 */
	private class RightMenuAdapter extends BaseAdapter {
		private String[] functions;

		public String[] getFunctions() {
			return functions;
		}

		public void setFunctions(String[] functions) {
			this.functions = functions;
		}

		@Override
		public int getCount() {
			return functions == null ? 0 : functions.length;
		}

		@Override
		public Object getItem(int position) {
			return functions[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Sizes are set once, when a row is inflated; recycled rows keep them.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate( R.layout.list_stock_detail_right_menu, parent, false);
				TextView text = (TextView) convertView.findViewWithTag("Text");
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) text.getLayoutParams();
				lp.leftMargin = (int) DisplayUtil.getPixel(activity, 10);
				text.setLayoutParams(lp);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.getPixel(activity, 20));
				ImageView image = convertView.findViewById(R.id.icon);
				image.getLayoutParams().width = (int) DisplayUtil.getPixel(activity, 20);
				image.getLayoutParams().height= (int) DisplayUtil.getPixel(activity, 20);
				image.setVisibility(View.VISIBLE);
				AbsListView.LayoutParams albp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.getPixel(activity, 48));
				convertView.setLayoutParams(albp);
			}

			// Config and text properties are loaded again here if either is null.
			if (configProperties == null || textProperties == null) {
				configProperties = ConfigLoader.getConfigProperties(activity);
				textProperties = ConfigLoader.getTextProperties(activity);
			}

			((TextView) convertView.findViewWithTag("Text")).setText(textProperties.getProperty(String.valueOf( getItem(position) )));
			((ImageView) convertView.findViewById(R.id.icon)).setImageResource(
					AccessChecker.getFunctionIcon(String.valueOf( getItem(position) )));
			// The selected row gets a dark fill, and every other row is reset to transparent
			// because rows are recycled.
			if (selectedFunction != null && selectedFunction.equals(getItem(position))) {
				convertView.setBackgroundColor(0xff0c233a);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

	}

	/**
	 * Stock picker rows: every stock's name, with the current stock in yellow. Rows reuse a holder
	 * kept in the view tag.
	 */
	private class StockPopupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return stockItems == null ? 0 : stockItems.size();
		}

		@Override
		public Object getItem(int position) {
			return stockItems == null ? null : stockItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PopupItemHolder holder;
			if (convertView == null) {
				holder = new PopupItemHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.list_stock_detail_popup, parent, false);
				holder.nameView = (DratetoTextView) convertView.findViewWithTag("TextName");
				holder.nameView.setTextSize(DisplayUtil.getPixel(activity, 16));
				holder.nameView.setGravity(Gravity.CENTER);
				holder.nameView.setStkItemKey("NAME");
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.getPixel(activity, 48));
				convertView.setLayoutParams(lp);

				convertView.setTag(holder);
			} else
				holder = (PopupItemHolder) convertView.getTag();

			// Colour and item are reapplied on every call because a recycled row may have shown
			// another position.
			holder.nameView.applyTextColor(position == currentIndex ? Color.YELLOW : Color.WHITE, true);
			holder.nameView.setSTKItem((STKItem) getItem(position));
			holder.nameView.invalidate();
			return convertView;
		}

	}

	private class PopupItemHolder {
		DratetoTextView nameView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The top info fragment gets the whole stock list, the position and the Custom flag.
		Bundle data = new Bundle();
		data.putSerializable("stkItem", stockItems);
		data.putInt("currentPosition", currentIndex);
		if(true == args.getBoolean("Custom")) {
			data.putBoolean("Custom", true);
		} else {
			data.putBoolean("Custom", false);
		}
		// It is looked up by its class-name tag, so a re-created page reuses the restored fragment
		// instead of adding a second one.
		detailFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(TopInfoFragment.class.getName());
		if (detailFragment == null) {
			detailFragment = new TopInfoFragment();
			detailFragment.setArguments(data);
			getChildFragmentManager().beginTransaction().add(R.id.layout_top, detailFragment, detailFragment.getClass().getName()).commitAllowingStateLoss();
		} else {
			Fragment.instantiate(activity, detailFragment.getClass().getName(), data);
		}

		// Pages are built for the shown stock and the pagers are put back on their saved pages
		// before the query is sent; the query answer then rebuilds them again.
		loadFunctionLists();
		if (!fullPages1.isEmpty()) {
			viewPager1.setCurrentItem(savedPage1);
		}
		if (!fullPages2.isEmpty())
			viewPager2.setCurrentItem(savedPage2);
		if (!fullPages3.isEmpty())
			viewPager3.setCurrentItem(savedPage3);
		if (!fullPages4.isEmpty())
			viewPager4.setCurrentItem(savedPage4);
		// This can follow a query already sent from onCreateView; the later request id replaces
		// the earlier one, so only this query's answer is handled.
		if (queryAllStocks) {
			queryStockData(true);
			queryAllStocks = false;
		} else {
			queryStockData(false);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The composite key is this fragment's hash code, and onCreateView reads the stock list
		// from the bundle under it. For a STOCK_DETAIL event the arguments themselves are
		// registered as that bundle, and onDetach removes them under the same condition.
		compositeKey = hashCode();
		if (args.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
			AccessChecker.putCompositeBundle(compositeKey, args);
		}
		if (args.getBoolean("isLongClickTechDiagram", false))
			longClickTechDiagram = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isCMENU1 makes the first query cover every stock.
		queryAllStocks = args.getBoolean("isCMENU1");
		textProperties = ConfigLoader.getTextProperties(activity);
		configProperties = ConfigLoader.getConfigProperties(activity);

		String defaultFunction[] = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS", "").split(",");
		functionSet = new HashSet<String>();
		if (defaultFunction.length > 0)
			Collections.addAll(functionSet, defaultFunction);

		// On recreation, the picker and bottom bar states come back from onSaveInstanceState.
		if (savedInstanceState != null) {
			titleExpanded = savedInstanceState.getBoolean("IsClickName");
			bottomHidden = savedInstanceState.getBoolean("IsMenuOpen");
			// The pagers' pages the child manager brought back go, as updateData drops old pages: the pagers
			// show the pages loadFunctionLists makes, which the detail hands its stock.
			FragmentTransaction restoredPages = getChildFragmentManager().beginTransaction();
			for (Fragment page : getChildFragmentManager().getFragments()) {
				if (page.getTag() != null && page.getTag().startsWith("android:switcher:")) {
					restoredPages.remove(page);
				}
			}
			restoredPages.commitNowAllowingStateLoss();
		}

		// The arrows get fixed bounds of getPixel(15) by getPixel(10) because setCompoundDrawables
		// draws a drawable at the bounds it already has.
		arrowDrawable = getResources().getDrawable(R.drawable.btn_more_up_v3);
		arrowDrawable.setBounds(0, 0, (int) DisplayUtil.getPixel(activity, 15), (int) DisplayUtil.getPixel(activity, 10));
		arrowPressedDrawable = getResources().getDrawable(R.drawable.btn_more_up_v3_p);
		arrowPressedDrawable.setBounds(0, 0, (int) DisplayUtil.getPixel(activity, 15), (int) DisplayUtil.getPixel(activity, 10));
		arrowDownDrawable = getResources().getDrawable(R.drawable.btn_more_down_v3);
		arrowDownDrawable.setBounds(0, 0, (int) DisplayUtil.getPixel(activity, 15), (int) DisplayUtil.getPixel(activity, 10));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		useCustomView = true;
		super.onCreateView(inflater, container, savedInstanceState);

		// indexChartHeight is getPixel(30) times 21 plus 20; for example, a getPixel result of 60
		// gives 1280.
		indexChartHeight = (int) DisplayUtil.getPixel(activity, 30) * 21 + 20;
		Bundle bundle = AccessChecker.getCompositeBundle(compositeKey);
		// The stock list, index and code-to-index map come from the composite bundle, so it must
		// already hold KEY_ITEM_LIST, KEY_POSITION and KEY_INDEX_MAP when the view is made.
		stockItems = bundle.getParcelableArrayList(PrefKeys.KEY_ITEM_LIST);
		currentIndex = bundle.getInt(PrefKeys.KEY_POSITION);
		// the pages read the stock shown from it, as switchStock puts it
		bundle.putParcelable(PrefKeys.KEY_ITEM, stockItems.get(currentIndex));
		stockBundle = bundle.getBundle(PrefKeys.KEY_INDEX_MAP);
		// The back stack listener refreshes the uncovered container with the current stock after
		// each pop or add.
		getChildFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);

		// Replaces the host's action bar with a custom view that holds the back button, the title
		// and the menu button.
		host.setDefaultActionBarEnabled(false);
		actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		getActionBarCompat().setDisplayShowCustomEnabled(true);
		getActionBarCompat().setDisplayShowHomeEnabled(false);
		getActionBarCompat().setBackgroundDrawable(null);
		getActionBarCompat().setCustomView(actionBarView);

		backButton = (Button) actionBarView.findViewById(R.id.left);
		backButton.setBackgroundResource(R.drawable.btn_back_2);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With child entries, the button closes the top container, as onKeyDown does but
				// without the sliding-menu check. Otherwise it leaves this page, or switches to
				// Menu when the parent back stack is empty.
				if (getChildFragmentManager().getBackStackEntryCount() > 0) {
					if (fullContentLayout.getVisibility() == View.VISIBLE) {
						BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_full_content);
						// The full-content fragment may consume back itself, in which case nothing
						// else happens.
						if (fragment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0))) {
							return;
						}
						fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);
						if (fragment != null) {
							fullContentLayout.setVisibility(View.INVISIBLE);
							fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);
							if (fragment == null) {
								selectedFunction = null;
								rightMenuAdapter.notifyDataSetChanged();
								refreshDetailFragments();
								contentLayout.setVisibility(View.INVISIBLE);
								scrollView.setVisibility(View.VISIBLE);
							} else {
								fragment.setStockItem(stockItems.get(currentIndex));
								fragment.refreshData();
								contentLayout.setVisibility(View.VISIBLE);
							}
							getChildFragmentManager().popBackStack();
						} else {
							fullContentLayout.setVisibility(View.INVISIBLE);
							selectedFunction = null;
							rightMenuAdapter.notifyDataSetChanged();
							getChildFragmentManager().popBackStack();
							refreshDetailFragments();
							contentLayout.setVisibility(View.INVISIBLE);
							scrollView.setVisibility(View.VISIBLE);
						}
					} else {
						selectedFunction = null;
						rightMenuAdapter.notifyDataSetChanged();
						getChildFragmentManager().popBackStack();
						refreshDetailFragments();
						contentLayout.setVisibility(View.INVISIBLE);
						scrollView.setVisibility(View.VISIBLE);
					}
				} else {
					if (getFragmentManager().getBackStackEntryCount() == 0) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("Back", false);
						switchFunction("Menu", bundle);
					} else {
						getFragmentManager().popBackStack();
					}
				}
			}
		});

		titleView = (TextView) actionBarView.findViewById(R.id.text);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimensionPixelSize(R.dimen.actionbar_title_name_text_size));
		// The title opens a picker only when there is more than one stock.
		if (stockItems.size() > 1) {
			titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
			titleView.setCompoundDrawablePadding((int) DisplayUtil.getPixel(activity, 10));
			titleView.setEnabled(true);
		} else {
			titleView.setCompoundDrawables(null, null, null, null);
			titleView.setEnabled(false);
		}
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Title clicks toggle the card list pager and its tabs and switch the title and
				// back button between their open and closed looks.
				titleExpanded = !titleExpanded;
				if (titleExpanded) {
					titleView.setTextColor(0xff00aeff);
					titleView.setCompoundDrawables(null, null, arrowPressedDrawable, null);
					backButton.setBackgroundResource(R.drawable.btn_back_2_p);
					listViewPager.setVisibility( View.VISIBLE);
					tabsList.setVisibility( View.VISIBLE);
				} else {
					backButton.setBackgroundResource(R.drawable.btn_back_2);
					titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
					titleView.setTextColor(Color.WHITE);
					listViewPager.setVisibility( View.GONE);
					tabsList.setVisibility( View.GONE);
				}
			}
		});

		menuButton = (Button) actionBarView.findViewById(R.id.right);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setBackgroundResource(R.drawable.btn_actionbar_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				STKItem stockItem = stockItems.get(currentIndex);
				// The sliding menu opens only when AccessChecker knows the stock's kind; otherwise
				// a not-supported toast shows.
				String itemKind = AccessChecker.getItemKind( activity, stockItem.marketType, stockItem.type, stockItem.code );
				if (itemKind == null) {
					ToastUtil.showToast(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2", ""));
					return;
				}

				if (((MenuSlidingLayout) host.getSlidingMenu()).isMenuShowing()) {
					((MenuSlidingLayout) host.getSlidingMenu()).closeMenu();
				} else {
					((MenuSlidingLayout) host.getSlidingMenu()).openMenu();
				}
			}
		});
		bodyView = (View) inflater.inflate(R.layout.fragment_stock_detail_frame_v3, container, false);
		scrollView = (ObservableScrollView) bodyView.findViewById(R.id.layout_body);
		scrollView.setScrollViewListener(scrollListener);
		topItemScroll = (HorizontalScrollView) bodyView.findViewById(R.id.layout_top_item);
		topItemScroll.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.TOP_ITEM_BACKGROUND));
		stockCardView = (StockCardView) bodyView.findViewById(R.id.stock_card_view);
		stockCardView.setStkItem(stockItems);
		stockCardView.setTextSizeName(DisplayUtil.getPixel(activity, 14));
		stockCardView.setTextSizePrice(DisplayUtil.getPixel(activity, 18));
		// Cards are a quarter of the screen wide, which the scroll offset used by request code 113
		// relies on.
		stockCardView.setCardWidth((int) (DisplayUtil.getScreenWidth(activity) / 4.0f));
		stockCardView.setOnSelectListener(new StockCardView.OnSelectListener() {

			@Override
			public void onSelect(int position) {
				// Picking a card does what switchStock does, but it also clicks the title, which
				// toggles the picker, and it runs the all-stocks query if that is still pending.
				if (currentIndex != position) {
					currentIndex = position;
					final Bundle bundle = AccessChecker.getCompositeBundle(compositeKey);
					bundle.putInt(PrefKeys.KEY_POSITION, currentIndex);
					final STKItem item = stockItems.get(currentIndex);
					bundle.putParcelable(PrefKeys.KEY_ITEM, item);
					updateTitle();
					stockPopupAdapter.notifyDataSetChanged();
					refreshCard();
					titleView.performClick();
					if (queryAllStocks) {
						queryStockData(true);
						queryAllStocks = false;
					} else {
						queryStockData(false);
					}
				}
			}
		});

		contentLayout = bodyView.findViewById(R.id.layout_content);
		fullContentLayout = bodyView.findViewById(R.id.layout_full_content);

		viewPager1 = (DratetoViewPager) bodyView.findViewById(R.id.viewpager1);
		tabs1 = (SlidingTabLayout) bodyView.findViewById(R.id.tabs1);
		tabs1.setIsFillScreen(true);
		tabs1.setTabViewTextSize( DisplayUtil.getPixel(activity, 14));
		viewPager2 = (DratetoViewPager) bodyView.findViewById(R.id.viewpager2);
		tabs2 = (SlidingTabLayout) bodyView.findViewById(R.id.tabs2);
		tabs2.setIsFillScreen(true);
		tabs2.setTabViewTextSize(DisplayUtil.getPixel(activity, 14));
		viewPager3 = (DratetoViewPager) bodyView.findViewById(R.id.viewpager3);
		tabs3 = (SlidingTabLayout) bodyView.findViewById(R.id.tabs3);
		tabs3.setIsFillScreen(true);
		tabs3.setTabViewTextSize(DisplayUtil.getPixel(activity, 14));
		viewPager4 = (DratetoViewPager) bodyView.findViewById(R.id.viewpager4);
		tabs4 = (SlidingTabLayout) bodyView.findViewById(R.id.tabs4);
		tabs4.setIsFillScreen(true);
		tabs4.setTabViewTextSize(DisplayUtil.getPixel(activity, 14));

		listViewPager = ( DratetoViewPager ) bodyView.findViewById( R.id.viewpager_list);
		tabsList = ( SlidingTabLayout )bodyView.findViewById( R.id.tabs_list);
		tabsList.setTabViewTextSize(DisplayUtil.getPixel(activity, 16));
		if (cardPagerAdapter == null) {
			cardPagerAdapter = new CardPagerAdapter();
		}
		listViewPager.setAdapter(cardPagerAdapter);
		tabsList.setViewPager( listViewPager);
		cardViews.clear();
		for (int i = 0; i < 4; i++) {
			cardViews.add(null);
		}

		View topLayout = bodyView.findViewById(R.id.layout_top);
		ViewGroup.MarginLayoutParams topLayoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
		topLayoutParams.height = (int) DisplayUtil.getPixel(activity, 72);
		topLayout.setLayoutParams(topLayoutParams);
		View line = bodyView.findViewById(R.id.line);
		ViewGroup.MarginLayoutParams lineLayoutParams = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
		lineLayoutParams.height = (int) DisplayUtil.getPixel(activity, 1);
		line.setLayoutParams(lineLayoutParams);
		line.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.LINE));
		ViewGroup.MarginLayoutParams tabsListLayoutParams = (ViewGroup.MarginLayoutParams) tabsList.getLayoutParams();
		tabsListLayoutParams.height = (int) DisplayUtil.getPixel(activity, 36);
		tabsList.setLayoutParams(tabsListLayoutParams);
		ViewGroup.MarginLayoutParams listViewPagerLayoutParams = (ViewGroup.MarginLayoutParams) listViewPager.getLayoutParams();
		listViewPagerLayoutParams.height = (int) DisplayUtil.getPixel(activity, 36);
		listViewPager.setLayoutParams(listViewPagerLayoutParams);
		moreTextView = (TextView) bodyView.findViewById(R.id.text_more);
		moreTextView.setTextColor(SkinUtility.getSkinColor(ColorKeys.MORE_TEXT));
		moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getPixel(activity, 14));
		moreTextView.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.MORE_BACKGROUND));
		moreTextView.setText(textProperties.getProperty("MORE"));
		// The more link opens F10 full screen, but only when selectedPage is 100002 at the time
		// the view is made.
		if (AppSettings.selectedPage == 100002) {
			//新增f10 點選功能
			moreTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFunction("FullOpen_F10", 0, 0, R.id.layout_full_content);
				}
			});
		}
		// Once the body has a height, each area gets half of it: a getPixel(24) tab row and a
		// pager for the rest. For example, 1600 gives 800, less 48 leaves 752. The listener
		// removes itself, so this runs once per view.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int totalHeight = scrollView.getHeight() / 2;
				int tabHeight = (int) DisplayUtil.getPixel(activity, 24);
				int viewpagerHeight = totalHeight - tabHeight;

				ViewGroup.MarginLayoutParams tabs1LayoutParams = (ViewGroup.MarginLayoutParams) tabs1.getLayoutParams();
				tabs1LayoutParams.height = tabHeight;
				tabs1.setLayoutParams(tabs1LayoutParams);

				ViewGroup.MarginLayoutParams viewPager1LayoutParams = (ViewGroup.MarginLayoutParams) viewPager1.getLayoutParams();
				viewPager1LayoutParams.height = viewpagerHeight;
				viewPager1.setLayoutParams(viewPager1LayoutParams);

				ViewGroup.MarginLayoutParams tabs2LayoutParams = (ViewGroup.MarginLayoutParams) tabs2.getLayoutParams();
				tabs2LayoutParams.height = tabHeight;
				tabs2.setLayoutParams(tabs2LayoutParams);

				ViewGroup.MarginLayoutParams viewPager2LayoutParams = (ViewGroup.MarginLayoutParams) viewPager2.getLayoutParams();
				viewPager2LayoutParams.height = viewpagerHeight;
				viewPager2.setLayoutParams(viewPager2LayoutParams);

				// Area 3's tab height is set on its wrapper layout_tab_3 rather than on tabs3.
				ViewGroup.MarginLayoutParams tabs3LayoutParams = (ViewGroup.MarginLayoutParams) bodyView
						.findViewById(R.id.layout_tab_3)
						.getLayoutParams();
				tabs3LayoutParams.height = tabHeight;
				bodyView.findViewById(R.id.layout_tab_3).setLayoutParams(tabs3LayoutParams);

				ViewGroup.MarginLayoutParams viewPager3LayoutParams = (ViewGroup.MarginLayoutParams) viewPager3.getLayoutParams();
				viewPager3LayoutParams.height = viewpagerHeight;
				viewPager3.setLayoutParams(viewPager3LayoutParams);

				ViewGroup.MarginLayoutParams tabs4LayoutParams = (ViewGroup.MarginLayoutParams) tabs4.getLayoutParams();
				tabs4LayoutParams.height = tabHeight;
				tabs4.setLayoutParams(tabs4LayoutParams);

				ViewGroup.MarginLayoutParams viewPager4LayoutParams = (ViewGroup.MarginLayoutParams) viewPager4.getLayoutParams();
				viewPager4LayoutParams.height = viewpagerHeight;
				viewPager4.setLayoutParams(viewPager4LayoutParams);
			}
		});

		// The bottom bar's hidden state is reapplied here, and the host's bottom menu is told to
		// match it.
		bodyView.findViewById(R.id.layout_bottom).setVisibility( bottomHidden ? View.GONE : View.VISIBLE );
		host.setBottomMenuHidden( bottomHidden );

		bottomMenuButton = (Button) bodyView.findViewById(R.id.layout_bottom_menu);
		bottomMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomHidden = true;
				bodyView.findViewById(R.id.layout_bottom).setVisibility( View.GONE );
				host.setBottomMenuHidden( bottomHidden );
			}
		});

		bottomShareButton = (Button) bodyView.findViewById(R.id.layout_bottom_share);
		bottomShareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves a screenshot of the body under the name screenshot and shares it; if the
				// save fails, a confirm dialog with no action is shown.
				final boolean isShared = AccessChecker.saveScreenshot(bodyView, "screenshot" );

				if (true == isShared) {
					AccessChecker.shareScreenshot(activity, textProperties.getProperty("SHARE_DIALOG_TITLE"), "screenshot");
				} else {
					DialogUtil.createConfirmDialog(activity, textProperties.getProperty("SCREENSHOT_FAIL"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}, false).show();
				}
			}
		});

		bottomAddButton = (Button) bodyView.findViewById(R.id.layout_bottom_add);
		bottomPinButton = (Button) bodyView.findViewById(R.id.layout_bottom_pin);

		// 標題
		updateTitle();

		bottomAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StockNavigation.addToCustom(activity, host, args, stockItems.get(currentIndex), false);
			}
		});

		// popup list view
		stockPopupList = new ListView(activity);
		stockPopupList.setPadding((int) DisplayUtil.getPixel(activity, 5), 0, (int) DisplayUtil.getPixel(activity, 5), 0);
		stockPopupList.setDivider( new ColorDrawable( Color.BLACK ));
		stockPopupList.setDividerHeight((int) DisplayUtil.getPixel(activity, 1));
		stockPopupList.setCacheColorHint(Color.TRANSPARENT);
		stockPopupList.setSelection(currentIndex);
		stockPopupList.setOnItemClickListener(menuItemClickListener);
		stockPopupAdapter = new StockPopupAdapter();
		stockPopupList.setAdapter(stockPopupAdapter);

		// setupRightMenu measures the action bar's back button, so it must run after actionBarView
		// is set up.
		setupRightMenu();

		// popup window for stock detail
		stockPopup = new PopupWindow(stockPopupList);
		stockPopup.setFocusable(true);
		stockPopup.setOutsideTouchable(false);
		stockPopup.setOnDismissListener(stockPopupOnDismissListener);
		final ColorDrawable cd = new ColorDrawable(0xf0505050);
		stockPopup.setBackgroundDrawable(cd);

		// Each area's listener gives a newly selected page the current stock and reloads it, since
		// a page keeps the stock it was made or last refreshed with.
		page1Listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!fullPages1.isEmpty()) {
					fullPages1.get(position).setStockItem(stockItems.get(currentIndex));
					fullPages1.get(position).refreshData();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};

		page2Listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!fullPages2.isEmpty()) {
					fullPages2.get(position).setStockItem(stockItems.get(currentIndex));
					fullPages2.get(position).refreshData();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};

		page3Listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!fullPages3.isEmpty()) {
					fullPages3.get(position).setStockItem(stockItems.get(currentIndex));
					fullPages3.get(position).refreshData();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};

		page4Listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!fullPages4.isEmpty()) {
					fullPages4.get(position).setStockItem(stockItems.get(currentIndex));
					fullPages4.get(position).refreshData();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};

		// Visibility follows which containers hold fragments, which after recreation the child
		// manager may have restored; full content wins over content, and content wins over the
		// scrolling body.
		if (getChildFragmentManager().findFragmentById(R.id.layout_full_content) == null) {
			fullContentLayout.setVisibility( View.INVISIBLE );
			if (getChildFragmentManager().findFragmentById(R.id.layout_content) == null) {
				contentLayout.setVisibility( View.INVISIBLE );
				scrollView.setVisibility( View.VISIBLE );
			} else {
				contentLayout.setVisibility( View.VISIBLE );
				scrollView.setVisibility( View.INVISIBLE );
			}
		} else {
			fullContentLayout.setVisibility( View.VISIBLE );
			contentLayout.setVisibility( View.INVISIBLE );
			scrollView.setVisibility( View.INVISIBLE );
		}

		// Re-opens the picker if it was open when the state was saved.
		if (titleExpanded) {
			titleView.setTextColor(0xff00aeff);
			titleView.setCompoundDrawables(null, null, arrowDrawable, null);
			if (args.getBoolean("Custom")) {
				topItemScroll.setVisibility(View.VISIBLE);
			} else {
				stockPopupList.setSelection(currentIndex);
				stockPopup.showAsDropDown(actionBarView, 0, 0);
				stockPopup.update((int) (DisplayUtil.getScreenWidth(activity) / 3.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}

		NetworkManager networkManager = NetworkManager.getInstance();
		PublishTelegram publishTelegram = PublishTelegram.getInstance();

		// The query is sent now only if the socket to this stock's query server is connected;
		// otherwise onConnectionStateChanged sends it once that server reports status 0.
		String ip = publishTelegram.resolveSymbolMarket(stockItems.get(currentIndex).code,true);

		if (networkManager.isSocketConnected(ip)) {
			if (queryAllStocks) {
				queryStockData(true);
				queryAllStocks = false;
			} else {
				queryStockData(false);
			}
		}

		return bodyView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Gives the host back its bottom menu, whatever bottomHidden was.
		host.setBottomMenuHidden( false );
		getChildFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
		// Pending handler messages are dropped so no update reaches views that no longer exist: no push comes
		// any more, and a query's answer that comes after this matches no request.
		NetworkManager.getInstance().removePushListener( pushListener );
		queryRequestId = -1;
		handler.removeCallbacksAndMessages( null );
		// Every push listener is removed, not only this page's.
		NetworkManager.getInstance().removeAllPushListeners();

        // Clears every StockCache field and marks the cache invalid.
        StockCache.cacheData = null;
        StockCache.cacheItem = null;
        StockCache.cacheKey = null;
        StockCache.cacheValid = false;
        StockCache.cacheExtra = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removes the composite bundle only in the case where onAttach registered it.
		if (args.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
			AccessChecker.removeCompositeBundle(compositeKey);
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {

		// Back is always consumed: it closes the sliding menu if it is showing, otherwise the top
		// child container, otherwise it leaves this page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (((MenuSlidingLayout) host.getSlidingMenu()).isMenuShowing()) {
				((MenuSlidingLayout) host.getSlidingMenu()).closeMenu();
			} else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				if (fullContentLayout.getVisibility() == View.VISIBLE) {
					BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_full_content);
					// If the full-content fragment handles back itself, nothing else happens.
					if (!fragment.onKeyDown(keyCode, event)) {
						fullContentLayout.setVisibility(View.INVISIBLE);
						fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);
						if (fragment == null) {
							selectedFunction = null;
							rightMenuAdapter.notifyDataSetChanged();
							refreshDetailFragments();
							contentLayout.setVisibility(View.INVISIBLE);
							scrollView.setVisibility(View.VISIBLE);
						} else {
							fragment.setStockItem(stockItems.get(currentIndex));
							fragment.refreshData();
							contentLayout.setVisibility(View.VISIBLE);
						}
						getChildFragmentManager().popBackStack();
					} else {
						return true;
					}
				} else {
					selectedFunction = null;
					rightMenuAdapter.notifyDataSetChanged();
					getChildFragmentManager().popBackStack();
					refreshDetailFragments();
					contentLayout.setVisibility(View.INVISIBLE);
					scrollView.setVisibility(View.VISIBLE);
				}
			} else {

				// With no child entries, an empty parent back stack switches to Menu with Back
				// false instead of popping.
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("Back", false);
					switchFunction("Menu", bundle);
				} else {
					getFragmentManager().popBackStack();
				}
			}
			return true;
		}

		return super.onKeyDown( keyCode, event );
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the app inactive while paused; onResume marks it active again.
		ActivityStateTracker.getInstance().setActive( false );
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityStateTracker.getInstance().setActive( true );

		// Page listeners are set on the tab strips, together with the card list's listener, on
		// each resume.
		tabs1.setOnPageChangeListener(page1Listener);
		tabs2.setOnPageChangeListener(page2Listener);
		tabs3.setOnPageChangeListener(page3Listener);
		tabs4.setOnPageChangeListener(page4Listener);
		tabsList.setOnPageChangeListener( listPageListener );
		// Reapplies the saved area pages and puts the card list on the current stock.
		viewPager1.setCurrentItem(savedPage1);
		viewPager2.setCurrentItem(savedPage2);
		viewPager3.setCurrentItem(savedPage3);
		viewPager4.setCurrentItem(savedPage4);
		listViewPager.setCurrentItem(currentIndex);
		if (ServiceLocator.accountSettings.isFloatingEnabled())
			showFloatingButton();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// A re-created detail has no positions from onStop: it keeps the pages its pagers came back on.
		savedPage1 = viewPager1.getCurrentItem();
		savedPage2 = viewPager2.getCurrentItem();
		savedPage3 = viewPager3.getCurrentItem();
		savedPage4 = viewPager4.getCurrentItem();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsClickName", titleExpanded);
		outState.putBoolean("IsMenuOpen", bottomHidden);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Records each pager's page before the view may be destroyed; onResume and
		// onActivityCreated read the positions back.
		savedPage1 = viewPager1.getCurrentItem();
		savedPage2 = viewPager2.getCurrentItem();
		savedPage3 = viewPager3.getCurrentItem();
		savedPage4 = viewPager4.getCurrentItem();
	}

}
