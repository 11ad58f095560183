/*
 * Keeps one of two lists, chosen once by the constructor's type, and every count, bind and append
 * reads only that list. The loading flag is shared: the scroll listener sets it before it calls
 * onLoadMore, and onLoadComplete or refreshItems clears it. Until one of those runs, no further
 * page is asked for. appendNews and the setters only change the lists and do not notify, so the
 * caller must call refreshItems or another notify method before new rows appear. setFontSize
 * rebinds every row so the new text sizes take effect at once.
 */
package com.drateto.function.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.variable.object.news.GetNewsData;
import com.drateto.variable.object.news.GetVideoData;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * The news channel's list: text news (TYPE_TEXT) or videos (TYPE_VIDEO), one row each with the
 * title and the time. A tap hands the row's index to the ItemClickListener; scrolling to the last
 * row asks the LoadMoreListener for the next page, once, until onLoadComplete.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.RowHolder> {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_VIDEO = 1;

    public interface ItemClickListener {
        boolean onItemClick(MotionEvent motionEvent, int index);

        boolean onDoubleTap(MotionEvent motionEvent);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final Context context;
    private final int type;
    private ArrayList<GetNewsData> newsData;
    private ArrayList<GetVideoData> videoData;
    private ItemClickListener itemClickListener;
    private LoadMoreListener loadMoreListener;
    /**
     * True by default; set it to false to stop any onLoadMore call, even when the last row is on
     * screen.
     */
    private boolean loadMoreEnabled = true;
    /**
     * True from the onLoadMore call until onLoadComplete or refreshItems; it keeps repeated scroll
     * events from asking for the same page twice.
     */
    private boolean loading;
    private boolean headerEnabled;
    private boolean composite;
    private boolean noMoreStockPages;
    /**
     * Added to the base sizes of 17 dip for the title and 13 dip for the time, so a value of 2
     * gives 19 and 15.
     */
    private int fontSize;
    private LruCache<String, Bitmap> bitmapCache;

    public NewsAdapter(Context context, RecyclerView recyclerView, int type) {
        this.context = context;
        this.type = type;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // findLastVisibleItemPosition exists only on LinearLayoutManager, so a list with
                // any other layout manager never loads more.
                if (!(view.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                // Only downward scrolls count. With 20 rows, the row at index 19 must be visible
                // before the next page is asked for.
                if (dy > 0 && last == getItemCount() - 1 && loadMoreEnabled && !loading && loadMoreListener != null) {
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setNewsData(ArrayList<GetNewsData> data) {
        newsData = data;
    }

    public ArrayList<GetNewsData> getNewsData() {
        return newsData;
    }

    /** Adds a page to the list of the adapter's type (news, or videos for TYPE_VIDEO). */
    @SuppressWarnings("unchecked")
    public void appendNews(ArrayList<?> data) {
        // A null page is ignored, and loading stays set; the caller still has to call
        // onLoadComplete or refreshItems.
        if (data == null) {
            return;
        }
        // The casts are unchecked. For TYPE_VIDEO the page must hold GetVideoData, and otherwise
        // GetNewsData; a wrong element type only fails later, as a ClassCastException when its row
        // is bound. Each list is created on its first page if none was set.
        if (type == TYPE_VIDEO) {
            if (videoData == null) {
                videoData = new ArrayList<>();
            }
            videoData.addAll((ArrayList<GetVideoData>) data);
        } else {
            if (newsData == null) {
                newsData = new ArrayList<>();
            }
            newsData.addAll((ArrayList<GetNewsData>) data);
        }
    }

    public void setVideoData(ArrayList<GetVideoData> data) {
        videoData = data;
    }

    public ArrayList<GetVideoData> getVideoData() {
        return videoData;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** The page asked for by onLoadMore has arrived: the next one may be asked for. */
    public void onLoadComplete() {
        loading = false;
    }

    public void setNoMoreStockPages(boolean noMore) {
        noMoreStockPages = noMore;
    }

    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
    }

    public void setComposite(boolean composite) {
        this.composite = composite;
    }

    /** The size step chosen with the font buttons (0 is the normal size). */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        notifyDataSetChanged();
    }

    public void setBitmapCache(LruCache<String, Bitmap> cache) {
        bitmapCache = cache;
    }

    /**
     * Also clears loading, so after a reload or a failed page the next scroll to the end asks for
     * a page again.
     */
    public void refreshItems() {
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (type == TYPE_VIDEO) {
            return videoData == null ? 0 : videoData.size();
        }
        return newsData == null ? 0 : newsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, the adapter's own, so all holders can be reused for any
        // row.
        return type;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 8 dip to pixels for the screen density; for example, 16 px at density 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        TextView time = new TextView(context);
        time.setTextColor(0xFFA0A0A0);
        row.addView(title);
        row.addView(time);
        return new RowHolder(row, title, time);
    }

    @Override
    public void onBindViewHolder(@NonNull final RowHolder holder, int position) {
        String title;
        String time;
        if (type == TYPE_VIDEO) {
            // position indexes the list of the adapter's type, so that list must not change
            // without a matching notify call.
            GetVideoData item = videoData.get(position);
            title = item.title;
            time = item.time;
        } else {
            GetNewsData item = newsData.get(position);
            title = item.title;
            time = item.time;
        }
        // the news and video answers send titles URL-encoded, as their pages (StockNewsDetailV2, VideoChannelDetailV2) decode them
        holder.title.setText(URLDecoder.decode(title == null ? "" : title));
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17 + fontSize);
        holder.time.setText(time);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13 + fontSize);

        // A new detector is made on each bind. It passes on only double taps, and only when a
        // listener is set.
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return itemClickListener != null && itemClickListener.onDoubleTap(e);
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's return value decides whether the row's own click handling still
                // receives this event.
                return detector.onTouchEvent(event);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it stays right after rows move.
                // A click during a layout change gives NO_POSITION and is dropped.
                int index = holder.getAdapterPosition();
                if (itemClickListener != null && index != RecyclerView.NO_POSITION) {
                    // The click gives no MotionEvent, so onItemClick receives null here and the
                    // listener must not read it.
                    itemClickListener.onItemClick(null, index);
                }
            }
        });
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;

        RowHolder(View itemView, TextView title, TextView time) {
            super(itemView);
            this.title = title;
            this.time = time;
        }
    }
}
