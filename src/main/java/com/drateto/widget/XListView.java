/*
 * Extends ListView with a pull-down header and a pull-up footer, both off until
 * setPullRefreshEnable or setPullLoadEnable is called. onTouchEvent turns finger movement, damped
 * by 1.8, into header height or footer bottom margin and updates their states. When the gesture
 * ends, startRefresh or startLoadMore fire the callbacks if the threshold was passed. The reset
 * methods then start a Scroller that computeScroll applies frame by frame. The refreshing and
 * loading flags block repeat callbacks until the owner calls stopRefresh or stopLoadMore, and
 * scroll events are forwarded to the listener given to setOnScrollListener.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 可以下拉刷新、上拉加载的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	protected float lastY = -1.0F; // 记录上次触摸的Y轴位置，-1 表示未记录
	protected Scroller scroller;// 头部或尾部回到原位的模拟滚动
	protected OnActionListener loadListener;// 上拉加载事件回调对象
	protected OnRefreshListener refreshListener;// 下拉刷新事件回调对象

	protected boolean pullRefreshEnable = true;// 是否允许下拉刷新
	protected XListViewHeader headerView;// 列表头部对象

	protected RelativeLayout headerContentView;
	protected TextView headerTimeView;// 上方时间文本
	protected int headerHeight;// 头部高度
	protected boolean refreshing = false; // 刷新中标志

	protected boolean pullLoadEnable; // 是否允许上拉加载
	protected boolean loading; // 加载中标志
	protected XListViewFooter footerView;// 列表尾部对象
	protected int totalItemCount;// 列表元素总数

	protected boolean footerAdded = false;

	protected int scrollMode; // 0 顶部下拉刷新 || 1 底部上拉加载

	/**
	 * @param ct
	 */
	protected void initView(Context ct) {
		scroller = new Scroller(ct, new DecelerateInterpolator());// 初始化滚动对象（用于标头回到原位模拟滚动）
		super.setOnScrollListener(this);// 父类的滚动事件交给当前类处理，再转发给另存的监听对象

		// 下拉刷新头部容器
		headerView = new XListViewHeader(ct);
		headerContentView = (RelativeLayout) headerView.findViewById(IdRes2.xlistview_header_content);// 获取头部的内容容器
		headerTimeView = (TextView) headerView.findViewById(IdRes2.xlistview_header_time);

		addHeaderView(headerView);

		// 初始化列表尾部容器
		footerView = new XListViewFooter(ct);

		// 布局完成后记录头部高度，只执行一次
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			/**
			 * 整个容器树布局完成后回调
			 */
			@Override
			public void onGlobalLayout() {
				// headerHeight stays 0 until the first layout; the listener removes itself so the
				// height is read only once.
				headerHeight = headerContentView.getHeight();// 记录头部的高度
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		disablePullLoad();// 禁止上拉加载
		disablePullRefresh();// 禁止下拉刷新
	}

	public XListView(Context ct) {
		super(ct);
		initView(ct);
	}

	public XListView(Context ct, AttributeSet attrs) {
		super(ct, attrs);
		initView(ct);
	}

	/**
	 * On each frame while the Scroller runs, its current y becomes the header height or the footer
	 * margin, according to the scrollMode set by the reset method that started it.
	 */
	@Override
	public void computeScroll() {

		// 执行scroller（Scroller） 的startScroll的滚动动作
		if (scroller.computeScrollOffset()) {

			// 顶部下拉刷新
			if (scrollMode == 0) {
				headerView.setVisiableHeight(scroller.getCurrY());// 重设header的高度

			} else {

				// 底部 margin 高
				footerView.setBottomMargin(scroller.getCurrY());// 重置footer的底部距离

			}

			// 执行界面控件刷新
			postInvalidate();

			notifyScrollListener();

		}
		super.computeScroll();
	}

	/**
	 * 滚动监听对象为 OnViewClickListener 时通知其回调
	 */
	protected void notifyScrollListener() {
		// The external scroll listener is notified only when it also implements
		// OnViewClickListener; this runs on each Scroller frame and on each header drag step.
		if (scrollListener instanceof OnViewClickListener) {
			((OnViewClickListener) scrollListener).onViewClick(this);
		}
	}

	/**
	 * 触摸放开后尾部底边距回到原位
	 */
	protected void resetFooterHeight() {
		int footerLoadMarginBottom = footerView.getBottomMargin();
		if (footerLoadMarginBottom > 0) {
			scrollMode = 1;
			// Example: a margin of 120 scrolls from 120 by -120 over 400 ms and ends at 0.
			scroller.startScroll(0, footerLoadMarginBottom, 0, -footerLoadMarginBottom, 400);
			invalidate();
		}
	}

	/**
	 * 
	 * 触摸放开后头部高度回到原位（刷新中时保留头部高度）
	 * 
	 */
	protected void resetHeaderHeight() {
		int curHeight = headerView.getVisiableHeight();

		// 当前头部高度为0
		if (curHeight == 0) {
			return;
		}

		// 刷新中且头部未超出原高度时不需要回滚
		if (refreshing && curHeight <= headerHeight) {
			return;
		}

		// 初始坐标
		int startY = 0;

		// 对比的坐标
		int finalHeight = 0;

		// Example with headerHeight 100 and a current height of 180: while refreshing the target
		// is 100 (dy -80), otherwise it is 0 (dy -180). startY is passed as the x delta and is 0,
		// so only y moves.
		if (refreshing && curHeight > headerHeight) {
			finalHeight = headerHeight;
		}

		scrollMode = 0;
		scroller.startScroll(0, curHeight, startY, finalHeight - curHeight, 400);

		invalidate();
	}

	/**
	 * 
	 * 加载更多
	 * 
	 * 
	 */
	protected void startLoadMore() {
		// Loading starts only when the bottom margin is above 50, the same threshold
		// updateFooterHeight uses for state 1.
		if (pullLoadEnable && footerView.getBottomMargin() > 50 && loading == false) {// 上拉加载
			loading = true;// 开启加载标志
			footerView.setState(2);// 底部状态更新为加载中
			if (loadListener != null) {
				loadListener.onAction();
			}
		}
	}

	protected void startRefresh() {
		// A refresh needs the header pulled beyond its laid-out height, and headerHeight is 0
		// before the first layout.
		if (pullRefreshEnable && headerView.getVisiableHeight() > headerHeight && refreshing == false) {
			refreshing = true;
			headerView.setState(2);
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}
	}

	/**
	 * Resets only the footer state; the footer margin is animated back separately by
	 * resetFooterHeight.
	 */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerView.setState(0);
		}
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh(String time) {
		// Called by the owner when refresh work ends; with refreshing now false, resetHeaderHeight
		// animates the header down to 0.
		if (refreshing) {
			refreshing = false;
			headerTimeView.setText(time);
			resetHeaderHeight();
		}
	}

	/**
	 * 开启上拉加载并设置 loadListener
	 */
	public void setPullLoadEnable(OnActionListener listener) {
		pullLoadEnable = true;
		loadListener = listener;
		loading = false;// 默认为未加载中状态

		footerView.show();
		footerView.setState(0);

		// 当用户点击页脚时，执行的操作
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the footer starts a load just as a pull does, guarded by the same
				// loading flag.
				if (loading) {
					return;
				}
				loading = true;
				footerView.setState(2);
				if (loadListener != null) {
					loadListener.onAction();
				}
			}
		});
	}

	/**
	 * 更新尾部的底边距，并依底边距是否超过 50 设置尾部状态
	 * 
	 * @param bottom
	 *            底边距的变化量
	 */
	protected void updateFooterHeight(float bottom) {

		// Example: a margin of 40 plus a delta of 20 gives 60, which is above 50, so the state
		// becomes 1. The state is left alone while loading.
		int footerHeight = footerView.getBottomMargin() + (int) bottom;

		// 允许上拉加载 && 不在加载资料中 => 更新底部状态
		if (pullLoadEnable && (loading == false)) {
			if (footerHeight > 50) {
				footerView.setState(1);
			} else {
				footerView.setState(0);
			}
		}

		// 重设 footer 内 距离底部的距离
		footerView.setBottomMargin(footerHeight);
	}

	/**
	 * 更新 HeaderView 的 高度 并设置 AdapterView 當前选中項index
	 */
	protected void updateHeaderHeight(float bottom) {

		headerView.setVisiableHeight(((int) bottom + headerView.getVisiableHeight()));

		// 允许ListView下拉刷新 && 没开启刷新模式？
		if (pullRefreshEnable && refreshing == false) {

			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}

		// Keeps the list at its first row while the header grows.
		setSelection(0);// 设置ListView选中的Item
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// 如果 列表尾部没被加入 && 轉接器不为null && 最后一个可见项的index不等于 項目數 - 1
		if (!footerAdded && null != getAdapter() && getLastVisiblePosition() != getAdapter().getCount() - 1) {
			// The footer is added once, and only after a layout in which the adapter's items do
			// not all fit; until then each layout checks again.
			footerAdded = true;
			addFooterView(footerView); // 页脚被添加
		}
	}

	private int preLoadCount = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The count stored here is what onTouchEvent uses to detect that the last row is visible.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {

			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Covers events that arrive while lastY is unset, so the first move after that yields a
		// delta of 0.
		if (lastY == -1) {
			// 记录当前 Y 軸的 座標
			lastY = event.getRawY();
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// 紀錄 最後Y軸的座標
			lastY = event.getRawY();
			break;

		// 当手指移动时
		case MotionEvent.ACTION_MOVE:

			// 当前Y坐标与紀錄的Y坐标的差
			float deltaY = event.getRawY() - lastY;

			// 更新 最後Y軸的座標
			lastY = event.getRawY();

			// 列表在最顶，且头部已露出或正在往下拉
			if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0) && !refreshing) {

				// 启用 ListView 下拉更新时
				if (pullRefreshEnable) {

					// 依手指移动距离更新头部高度与状态
					updateHeaderHeight(deltaY / 1.8f);

					notifyScrollListener();
				}
			}

			// 列表在最底，且尾部已拉起或正在往上拉
			else if (getLastVisiblePosition() == totalItemCount - 1 && (footerView.getBottomMargin() > 0 || deltaY < 0) && !loading) {
				if (pullLoadEnable) {
					// Moving up gives a negative deltaY, so the margin grows: -(-36) / 1.8 = 20
					// px.
					updateFooterHeight(-deltaY / 1.8f);
				}

			}

			/*
			 * 离底部不到 preLoadCount 条时预先加载
			 */
			else {
				if (preLoadCount != 0) {
					// Example: with preLoadCount 5 and 40 items, loading starts once the last
					// visible position reaches 35; preLoadCount 0 turns this off.
					if (pullLoadEnable && (loading == false) && (getLastVisiblePosition() >= totalItemCount - preLoadCount)) {// 上拉加载
						loading = true;// 开启加载标志
						footerView.setState(2);// 底部状态更新为加载中
						if (loadListener != null) {
							loadListener.onAction();
						}
					}
				}

			}
			break;

		default:
			// Every action other than down or move, including up and cancel, ends the gesture: a
			// refresh or load may start, and the header or footer animates back.
			lastY = -1;// 重置

			// 列表在最顶
			if (getFirstVisiblePosition() == 0) {
				startRefresh();

				// 这里是设置属性，表示开始使用 scroller
				resetHeaderHeight();

			}

			// 列表在最底
			else if (getLastVisiblePosition() == totalItemCount - 1) {
				startLoadMore();

				// 这里是设置属性，表示开始使用 scroller
				resetFooterHeight();

			}
			break;
		}

		// The superclass still handles the event, so normal list scrolling continues alongside the
		// pull gestures.
		return super.onTouchEvent(event);
	}

	protected AbsListView.OnScrollListener scrollListener;

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		// Stores the listener instead of registering it, so this class stays the ListView's own
		// scroll listener; onScroll and onScrollStateChanged forward to it.
		scrollListener = listener;

	}

	public void setRefreshTime(String time) {
	}

	public void disablePullLoad() {
		pullLoadEnable = false;
		footerView.hide();
		footerView.setOnClickListener(null);// 设置触摸点击事件监听（被设置为null，相当于无触摸事件）
	}

	public void disablePullRefresh() {
		pullRefreshEnable = false;
		headerContentView.setVisibility(INVISIBLE);
	}

	public void setPullRefreshEnable(OnRefreshListener listener) {
		pullRefreshEnable = true;
		headerContentView.setVisibility(VISIBLE);// 设置可见性
		refreshListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

	}

	public void setPreLoadCount(int preLoadCount) {
		this.preLoadCount = preLoadCount;
	}
}
