/*
 * Shows a popup menu next to an anchor view, either as a ListView or as a column of TextView
 * options separated by divider images. The constructor fixes the mode, and init inflates the
 * layout and hides the other container. populateItems fills the text container and sets the window
 * width as a share of the screen width captured in init. show(anchor) takes the anchor's screen
 * bounds and lets measureContent pick a y position above or below it through setAnchorPosition. It
 * then chooses an animation from the anchor's horizontal position, shows the window and wires
 * clicks to the ItemClickListener, so in text mode populateItems must run before show.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * <p>
 * 动作选单弹出窗口，可用列表或文字选项两种方式显示选项
 * </p>
 * <p>
 * 在 函数 {@link #show(View)} 會依錨點位置決定顯示在其上方或下方
 * </p>
 */
public class ActionMenuPopupWindow extends PopupWindow {
	/**
	 * Called with the popup and a 0-based position: the list position in list mode, or in text
	 * mode the clicked TextView's id, which populateItems sets to its index.
	 */
	public interface ItemClickListener {
		public void onItemClick(ActionMenuPopupWindow dialog, int itemPosition);
	}

	/**
	 * 當使用者 選取條目的時候 呼叫的對象
	 */
	private ItemClickListener itemClickListener = null;

	/**
	 * 列表模式使用的 listView
	 */
	private ListView listView = null;

	/**
	 * 计算显示位置时使用的垂直偏移量
	 */
	private int selectedIndex = 0;

	/**
	 * 是否以 listView 显示选项，由建構函数的參數決定
	 */
	private boolean listMode = false;

	/**
	 * 初始化完成标志
	 */
	private boolean ready = false;

	/**
	 * Built by populateItems; each entry's view id equals its index, and that id is the value
	 * reported on click.
	 */
	private TextView[] menuItems;
	private Context context;
	private LinearLayout menuContainer;

	/**
	 * Screen size in pixels, read once in init; it drives the option width, the above-or-below
	 * choice and the animation zones.
	 */
	private int screenWidth;
	private int screenHeight;

	private View cancelView = null;
	private boolean showing = false;

	/**
	 * Set when listMode is false and again by populateItems; setupClickListeners checks listMode
	 * first.
	 */
	private boolean textMode;

	/**
	 * The mode flags are set before init because init and setContentLayout read them to choose
	 * which container is visible.
	 */
	public ActionMenuPopupWindow(Context context, boolean listMode) {
		super(context);

		if (listMode) {
			this.listMode = true;
		} else {
			this.textMode = true;
		}

		this.context = context;
		init();

		this.setFocusable(true);

		this.setTouchable(true);

		// 点击窗口外部时关闭窗口
		this.setOutsideTouchable(true);
	}

	/**
	 * <p>
	 * 载入内容布局，并获得 屏幕 的宽高
	 * </p>
	 */
	private void init() {
		setContentLayout(LayoutIds.action_menu_list);

		ready = true;
		selectedIndex = 0;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		cancelView = null;
		useLocation = false;

		listView = (ListView) getContentView().findViewById(IdRes2.action_menu_listview1);
		menuContainer = (LinearLayout) getContentView().findViewById(IdRes2.action_menu_linearlayout);

		if (listMode) {
			listView.setVisibility(View.VISIBLE);
			menuContainer.setVisibility(View.GONE);
		} else if (textMode) {
			listView.setVisibility(View.GONE);
			menuContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Bit 2 is set by setAnchorPosition, and show checks it after measureContent, so an override
	 * of measureContent must call setAnchorPosition.
	 */
	private int measureFlags;
	/**
	 * The y value passed to showAtLocation; showAbove selects the PopUp or PopDown animation
	 * family.
	 */
	private int anchorOffsetY;
	private boolean showAbove;
	private final Rect anchorRect = new Rect();

	/**
	 * When true, show skips measuring and places the window at the anchor's in-window position;
	 * init sets it to false.
	 */
	private boolean useLocation;
	private final int[] location = new int[2];

	/**
	 * An anchor centre x in the left quarter picks the Left style, in the right quarter Right,
	 * otherwise Center. Example with a 1080 px width: x 200 is Left (<= 270), x 900 is Right (>=
	 * 810), x 540 is Center.
	 */
	private void updateAnimationStyle() {
		int screenWidth = this.screenWidth;
		boolean onTop = showAbove;
		final int anchorX = anchorRect.centerX();

		if (anchorX <= screenWidth / 4) {
			setAnimationStyle(onTop ? DialogStyles.Drateto_Animation_PopUp_Left : DialogStyles.Drateto_Animation_PopDown_Left);
		} else if (anchorX >= screenWidth * 3 / 4) {
			setAnimationStyle(onTop ? DialogStyles.Drateto_Animation_PopUp_Right : DialogStyles.Drateto_Animation_PopDown_Right);
		} else {
			setAnimationStyle(onTop ? DialogStyles.Drateto_Animation_PopUp_Center : DialogStyles.Drateto_Animation_PopDown_Center);
		}
	}

	/**
	 * <p>
	 * 列表模式：点击条目时以条目索引呼叫 itemClickListener
	 * </p>
	 * <p>
	 * 文字模式：点击选项时以选项 id 呼叫 itemClickListener
	 * </p>
	 * <p>
	 * 否则 按到 cancelView 时以 -1 呼叫 itemClickListener
	 * </p>
	 */
	private void setupClickListeners() {

		if (listMode) {

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View itemView, int itemId, long rowId) {
					itemClickListener.onItemClick(ActionMenuPopupWindow.this, itemId);
				}

			});

		} else {
			if (textMode) {
				// Each call to show registers the listeners again, replacing the earlier ones;
				// index is captured so each listener reports its own item.
				for (int n = 0; n < menuItems.length; ++n) {
					final int index = n;
					menuItems[n].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							itemClickListener.onItemClick(ActionMenuPopupWindow.this, menuItems[index].getId());
						}
					});
				}
				return;
			}

			if (cancelView != null) {
				cancelView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						itemClickListener.onItemClick(ActionMenuPopupWindow.this, -1);
					}
				});
			}
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	protected Context getContext() {
		return this.context;
	}

	protected int getScreenHeight() {
		return screenHeight;
	}

	protected int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * <p>
	 * 依锚点位置决定窗口显示在锚点上方或下方 若要 改变 请自行 覆写 {@link #measureContent(Rect,View)}
	 * </p>
	 * 
	 * @param anchor
	 * @param visibleFrame
	 */
	protected void measureContent(Rect anchor, View visibleFrame) {

		visibleFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// An explicit popup width is measured exactly; otherwise the content may use up to the
		// screen width. The height is unspecified so that the natural content height is measured.
		int widthSpec = getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.AT_MOST);
		visibleFrame.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int visibleFrameHeight = visibleFrame.getMeasuredHeight();
		int offset = getSelectedIndex();
		// Above is chosen when there is more space above the anchor than below it. Example: screen
		// height 1920, anchor top 1500 and bottom 1600, content height 400, offset 0. Since 1500 >
		// 320, y = 1500 - 400 = 1100. In both cases the offset moves the window that many pixels
		// toward the anchor.
		boolean onTop = (anchor.top > getScreenHeight() - anchor.bottom);

		setAnchorPosition(onTop ? anchor.top - visibleFrameHeight + offset : anchor.bottom - offset, onTop);
	}

	/**
	 * 设置内容布局
	 * 
	 * @param resourceID
	 */
	public void setContentLayout(int resourceID) {
		// Inflated without a parent, so the root's layout params are not applied; measureContent
		// sets WRAP_CONTENT params on it before measuring.
		View layout = LayoutInflater.from(context).inflate(resourceID, null);
		setContentView(layout);

		listView = (ListView) layout.findViewById(IdRes2.action_menu_listview1);
		menuContainer = (LinearLayout) layout.findViewById(IdRes2.action_menu_linearlayout);

		if (listMode) {
			listView.setVisibility(View.VISIBLE);
			menuContainer.setVisibility(View.GONE);
		} else if (textMode) {
			listView.setVisibility(View.GONE);
			menuContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 以文字选项建立选单内容
	 */
	public void setItems(String[] menus) {
		populateItems(menus, false);
	}

	/**
	 * 依字串建立文字选项
	 * 
	 * @param menus
	 *            選項文字
	 * @param isOnlyOneItem
	 *            true 时文字置中且窗口宽度为屏幕的 70%，否则为 35%
	 */
	public void populateItems(String[] menus, boolean isOnlyOneItem) {

		// 依照字串數量 建立新表
		menuContainer.removeAllViews();
		// Earlier views are removed first, so repeated calls replace the options; an empty array
		// leaves the container empty but still sets the width.
		menuItems = new TextView[menus.length];

		if (isOnlyOneItem) {
			for (int i = 0; i < menus.length; ++i) {

				menuItems[i] = new TextView(getContext());
				menuItems[i].setText(menus[i]);
				menuItems[i].setId(i);
				menuItems[i].setTextSize(16.0F);
				menuItems[i].setTextColor(Color.BLACK);
				menuItems[i].setPadding(0, 30, 0, 30);

				menuItems[i].setGravity(Gravity.CENTER);
				menuItems[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				menuContainer.addView(menuItems[i]);

				// 非最后一项时加入分隔线
				if (i != menus.length - 1) {
					ImageView line = new ImageView(getContext());
					line.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
					menuContainer.addView(line);
				}

			}

			// The integer division happens first: a 1080 px screen gives 1080 / 100 * 70 = 700 px
			// here, and 350 px in the other branch.
			setWidth(screenWidth / 100 * 70);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			textMode = true;
		} else {
			// Same as the branch above, except that the text keeps its default gravity and the
			// width is 35% of the screen.
			for (int i = 0; i < menus.length; ++i) {

				menuItems[i] = new TextView(getContext());
				menuItems[i].setText(menus[i]);
				menuItems[i].setId(i);
				menuItems[i].setTextSize(16.0F);
				menuItems[i].setTextColor(Color.BLACK);
				menuItems[i].setPadding(0, 30, 0, 30);

				menuItems[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				menuContainer.addView(menuItems[i]);

				// 非最后一项时加入分隔线
				if (i != menus.length - 1) {
					ImageView line = new ImageView(getContext());
					line.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
					menuContainer.addView(line);
				}

			}

			setWidth(screenWidth / 100 * 35);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			textMode = true;
		}
	}

	public void setItemClickListener(ItemClickListener clickListener) {
		itemClickListener = clickListener;
	}

	/**
	 * 設定顯示位置
	 * 
	 * @param yTop
	 *            anchorY
	 * @param onTop
	 *            是否显示在锚点上方
	 */
	protected void setAnchorPosition(int yTop, final boolean onTop) {
		this.anchorOffsetY = yTop;
		this.showAbove = onTop;

		measureFlags |= 2;
	}

	public void show(View anchor) {

		View visibleFrame = getContentView();
		if (visibleFrame == null) {
			throw new IllegalStateException("You need to set the content view using the setContentView method");
		}

		setBackgroundDrawable(new ColorDrawable(0));

		if (!useLocation) {

			// The anchor's bounds in screen coordinates feed both measureContent and the animation
			// choice.
			anchor.getLocationOnScreen(location);
			anchorRect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

			measureContent(anchorRect, visibleFrame);

			// 檢查 measureContent 是否已設定顯示位置
			if ((measureFlags & 2) != 2) {
				throw new IllegalStateException("onMeasureAndLayout() did not set the widget specification by calling setWidgetSpecs()");
			}
		}

		// 依位置设置弹窗动画
		updateAnimationStyle();

		if (!useLocation) {
			// x is the anchor's left edge; y comes from measureContent through setAnchorPosition.
			showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, anchorRect.left, anchorOffsetY);
		} else {
			int[] localLocation = new int[2];
			anchor.getLocationInWindow(localLocation);

			showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, localLocation[0], localLocation[1]);
		}

		showing = true;
		// Listeners are wired after the window is shown; in text mode menuItems must already have
		// been built by populateItems.
		setupClickListeners();
	}
}
