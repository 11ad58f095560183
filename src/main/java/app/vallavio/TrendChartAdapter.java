/*
 * Adapter for a fixed row of trend-chart slots. The slot count is set at construction, and each
 * slot holds a TrendItem whose view type picks between an empty add tile (0) and a live quote
 * chart (1). Callers fill slots with replaceItem, reorder them with moveItem and reset them with
 * clearItems; a chart tile's remove icon swaps in a blank item and reports the removal. Holders
 * are recorded by position when bound, so syncSelectedCodes, queryAllCharts and resetCharts can
 * reach every chart for push subscription, refreshing and polling. Tile and text sizes are scaled
 * from a 480-pixel-wide design.
 */
package app.vallavio;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;

import util.Logger;
import model.TrendItem;
import storage.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TrendChartAdapter extends RecyclerView.Adapter<TrendChartItem> {
    private TrendItemListener itemClickListener;
    private ViewCreatedListener viewCreatedListener;
    private Context context;
    private String tag = TrendChartAdapter.class.getSimpleName();
    /**
     * Indexed by adapter position and filled in onBindViewHolder; an entry stays null until its
     * position is first bound.
     */
    private TrendChartItem[] holders;
    private boolean editable = false;
    /**
     * Screen width divided by 480. On a 1080-px-wide screen it is 2.25, so the 135 px tile width
     * becomes 303 px.
     */
    float scale;
    /**
     * Set to the constructor's count; items is kept at this size so every position can be indexed
     * when binding.
     */
    private int itemCount = 6;
    private ArrayList<TrendItem> items = new ArrayList<>();
    /**
     * Maps a stock code to the slot holding it. replaceItem and moveItem write to it, and
     * clearItems empties it.
     */
    private HashMap<String,Integer> positionByCode = new HashMap<>();
    /**
     * Decides whether chart tiles show their remove icon; its negation is also passed to the
     * chart's bind and query calls.
     */
    private boolean add = true;
    /**
     * When null, MarketName.TW is used for subscribing.
     */
    private PublishTelegram.MarketName marketName;

    /**
     * Starts every slot as a blank TrendItem, so items and holders both have chartViewCount
     * entries before any binding.
     */
    public TrendChartAdapter(Context c, TrendItemListener listener, int chartViewCount) {
        for(int i = 0; i < chartViewCount; i++) {
            items.add(new TrendItem());
        }

        itemClickListener = listener;
        itemCount = chartViewCount;
        holders = new TrendChartItem[chartViewCount];
        context = c;
        WindowManager wm = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        scale = (float) (displayMetrics.widthPixels / 480.0);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        TrendItem item = items.get(position);
        return item.getViewType();
    }

    /**
     * notifyItemChanged makes RecyclerView rebind this slot, which can switch its view type.
     */
    public void replaceItem(int position, TrendItem item) {
        items.set(position, item);
        if (item.getStock() != null && item.getStock().code != null) {
            positionByCode.put(item.getStock().code, position);
        }
        notifyItemChanged(position);
    }

    /**
     * 重置列表為 "只有文字" 的狀態
     */
    public void clearItems() {
        // Runs before the list is cleared, so the push list is rebuilt from the codes shown before
        // the reset.
        syncSelectedCodes();
        
        items.clear();
        for (int i = 0 ; i < itemCount ; i++) {
            TrendItem textItem = new TrendItem();
            items.add(textItem);
        }
        positionByCode.clear();
    }

    /**
     * 取消各圖卡的推播，並以目前列表中的商品代碼重新訂閱
     */
    public void syncSelectedCodes() {
        // Codes are joined with a trailing comma, e.g. two stocks give "A,B,"; slots without a
        // stock are skipped.
        StringBuilder sb = new StringBuilder();
        for (TrendItem item : items) {
            if (item.getStock() != null) {
                sb.append(item.getStock().code).append(",");
            }
        }

        // Positions not yet bound are null in holders and are skipped.
        if (holders != null) {
            for (TrendChartItem i :holders) {
                if (i != null && i.chart != null) {
                    i.chart.deRegisterPush2();
                }
            }
        }
        String market = PublishTelegram.getInstance().marketCodeOf(marketName == null ? PublishTelegram.MarketName.TW : marketName,false);
        // With no stock in any slot, the market's push is cleared instead of sending an empty
        // list.
        if (sb.length() > 0) {
            PublishTelegram.getInstance().pushStockList(market, sb.toString());
        } else {
            PublishTelegram.getInstance().clearPush(market);
        }
    }

    public ArrayList<TrendItem> getItems() {
        // Returns a new list so callers cannot change the slot order, though the TrendItem objects
        // are shared.
        return new ArrayList<>(items);
    }

    /**
     * 計算有幾個有效的商品圖卡在 adapter裡面
     */
    public int countChartItems() {
        int chartCount = 0;
        for (int i = 0; i < items.size(); i++ ) {
            TrendItem item = items.get(i);
            if (item.getViewType() == 1) {
                chartCount++;
            }
        }
        return chartCount;
    }

    public TrendChartItem[] getHolders() {
        return holders;
    }

    @Override
    public void onBindViewHolder(@NonNull TrendChartItem holder, int position) {
        // Uses the holder's adapter position rather than the position argument, and records the
        // holder under it for the adapter's operations that reach every chart.
        int pos = holder.getAdapterPosition();
        Logger.log("FBSTrendChartAdapter::onBindViewHolder() == position : " + position + ", holder position : " + pos);
        holders[pos] = holder;
        int type = getItemViewType(pos);
        TrendItem item = items.get(pos);
        // A tap on any tile stores "2" under FBS_MenuMode before notifying the listener with the
        // item and position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    PreferenceStore preferenceStore = new PreferenceStore(context);
                    String key = "FBS_MenuMode";
                    preferenceStore.load();
                    preferenceStore.putString(key, "2");
                    itemClickListener.onItemSelected(item, pos);
                }
            }
        });

        switch (type) {
            case 0:
                holder.removeIcon.setVisibility(View.INVISIBLE);
                holder.chartContainer.removeAllViews();
                holder.chartContainer.setVisibility(View.INVISIBLE);
                holder.addIcon.setVisibility(View.VISIBLE);
                // Unreg Data Chart
                holder.chart.deRegisterPush2();
                break;
            case 1:
                // 显示 chartContainer，隐藏 addIcon
                holder.chartContainer.setVisibility(View.VISIBLE);
                holder.addIcon.setVisibility(View.INVISIBLE);
                // 根据 add 显示/隐藏 removeIcon
                if (add) {
                    holder.removeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.removeIcon.setVisibility(View.INVISIBLE);
                }
                // 在此设定Listener
                holder.removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read at click time because moves may have changed the slot since
                        // binding. NO_POSITION means the holder no longer belongs to a slot.
                        int curPos = holder.getAdapterPosition();
                        if (curPos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        TrendItem curItem = items.get(curPos);
                        if (itemClickListener != null) {
                            itemClickListener.onItemRemoved(curItem, curPos);
                        }
                        TrendItem textItem = new TrendItem();
                        // 在此修改list
                        replaceItem(curPos, textItem);
                        notifyItemChanged(curPos);
                    }
                });

                // 就在這裡綁定商品報價卡片上的商品id
                // 尚未設置商品或商品不同時才重新綁定並查詢報價
                if (!holder.chart.isItemSet() ||
                    !holder.chart.getStockCode().equals(item.getStock().code)) {
                    // bind item to chart
                    STKItem itemStk = item.getStock();
                    // A chart slot's item is expected to carry a stock, since its code is read in
                    // the check above.
                    holder.chart.bindItem(itemStk, !add);
                    holder.chart.queryItem(itemStk, !add);
                }

                // Tapping the overlay re-queries the stock captured at bind time without rebinding
                // the chart.
                holder.selectionOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        STKItem itemStk = item.getStock();
                        // query item data
                        holder.chart.queryItem(itemStk, !add);
                    }
                });

                break;
            default:

        }

        // Sizes are set again on every bind because holders are reused. With scale 2.25 the tile
        // is 303 × 355 px, the remove icon 56 px and the name text 36 px.
        holder.chartContainer.getLayoutParams().width = (int) (135 * scale);
        holder.chartContainer.getLayoutParams().height = (int) (158 * scale);

        holder.addIcon.getLayoutParams().width = (int) (135 * scale);
        holder.addIcon.getLayoutParams().height = (int) (158 * scale);

        holder.removeIcon.getLayoutParams().width = (int) (25 * scale);
        holder.removeIcon.getLayoutParams().height = (int) (25 * scale);
        holder.chart.getStockNameView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(16*scale));
        holder.chart.getPriceView().setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (16*scale));
        holder.chart.getChangeView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(14*scale));
        holder.chart.getPercentageView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(14*scale));
        holder.chart.getTrendView().getLayoutParams().height = (int) (61 * scale);

        // Makes the changed layout params take effect.
        holder.itemView.requestLayout();
    }

    @NonNull
    @Override
    public TrendChartItem onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        Logger.log("FBSTrendChartAdapter::onCreateViewHolder()");

        // Inflated against the parent to get its layout params but not attached, since
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fbs_trend_view, parent, false);
        TrendChartItem holder = new TrendChartItem(view);

        // 通知 ViewHolder 已建立
        if (viewCreatedListener != null) {
            // Lets the owner adjust each new view or holder before it is first bound.
            viewCreatedListener.onViewCreated(view, holder);
        }

        return holder;
    }

    public interface TrendItemListener {
        void onItemSelected(TrendItem item, int pos);
        void onItemRemoved(TrendItem item, int pos);
    }

    public interface ViewCreatedListener {
        void onViewCreated(View view, TrendChartItem holder);
    }

    /**
     * 移動項目位置
     */
    public void moveItem(int fromPosition, int toPosition) {
        // Moves the item one step at a time with adjacent swaps, so the items between shift by
        // one. Moving 1 to 3 in [A,B,C,D] goes through [A,C,B,D] to [A,C,D,B]. A single
        // notifyItemMoved then reports the whole move.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
                if (items.get(i).getStock() != null && items.get(i).getStock().code != null) positionByCode.put(items.get(i).getStock().code, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
                if (items.get(i).getStock() != null && items.get(i).getStock().code != null) positionByCode.put(items.get(i).getStock().code, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Query all chart holders' data
     */
    public void queryAllCharts() {
        // Holders with no chart, no stock item or an empty code are skipped.
        for (TrendChartItem holder : holders) {
            if (holder != null && holder.chart != null && holder.chart.stockItem != null) {
                Logger.log("queryAllChartData() == " + holder.chart.stockItem.code);
                if (!TextUtils.isEmpty(holder.chart.stockItem.code)) {
                    holder.chart.refresh();
                }
            }
        }
    }

    public void setShowAddIcon(boolean show) {
        this.add = show;
    }

    public void setMarketName(PublishTelegram.MarketName marketName) {
        this.marketName = marketName;
    }

    /**
     * 設置 ViewHolder 創建回調
     */
    public void setViewCreatedListener(ViewCreatedListener listener) {
        this.viewCreatedListener = listener;
    }

    /**
     * 停止所有圖卡的輪詢，並清除圖卡資料中的走勢點
     */
    public void resetCharts() {
        // Bound items and holders are kept. Only polling and the trend data are cleared, so the next
        // query asks for all points again.
        for (TrendChartItem holder : holders) {
            if (holder != null && holder.chart != null) {
                holder.chart.stopPolling();
                if (holder.chart.chartData != null) {
                    holder.chart.chartData = null;
                }
            }
        }
    }

}
