/*
 * Drives a three-page search pager for overseas stocks: page 0 has no search box, pages 1 and 2
 * take a keyword, and each page owns one lazily created SearchResultAdapter. A search button or a
 * result click sends a query through PublishTelegram; the reply callbacks parse the content, fill
 * the page's adapter and post numbered messages to messageHandler, which toggles the progress bar,
 * no-match text and search layout of the holder at currentPosition. Paging totals go to the
 * PageLoadListener and picked stocks to the StockClickListener. setCurrentPosition must track the
 * visible page, because queries and the handler read it to choose the holder, adapter and market.
 */
package com.lanrevex.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IdResources;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoEditText;
import intent.AccessChecker;
import intent.CredentialChecker;
import app.net.ConnectionListener;
import app.net.TelegramResponse;
import parse.ParseResult;
import app.request.RequestBuilder;
import skin.ColorKeys;
import toast.DialogUtil;
import util.NetworkUtils;

import java.util.ArrayList;
import java.util.Properties;

public class OverSeasStockPageAdapter extends RecyclerView.Adapter<OverSeasStockPageAdapter.SearchViewHolder> {

    private Context context;
    private ArrayList<PageInfo> pageInfos;
    private ArrayList<SearchViewHolder> viewHolders;
    /**
     * Index of the page being shown, set from outside; every query and handler message acts on
     * this page.
     */
    private int currentPosition;
    private StockClickListener selectListener;
    private PageLoadListener listener;
    private SearchResultAdapter firstPageAdapter, secondPageAdapter, thirdPageAdapter;
    /**
     * Set when a name search reply succeeds and cleared by refreshPage and resetPage; lets
     * refreshPage act even when the page adapter reports no results.
     */
    private boolean resultsLoaded;
    /**
     * Keyword of the last search-button query; loadPage reads it, so it must be set before
     * loadPage is called.
     */
    private String keyword;
    /**
     * Query string last picked from a result row, exposed through getLastQuery.
     */
    private String lastQuery;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter, and reply callbacks post here so view changes happen in order on that thread.
     * Codes: 0 and 1 show and hide the progress bar, 2 and 3 show and hide the no-match text, 4
     * shows msg.obj as a dialog, 5 hides the search layout and refreshes the page adapter, 6
     * reports a PageResult.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            int what = msg.what;
            // Holder and adapter come from the current page at handling time; a holder or adapter
            // passed as msg.obj is not read. The holder must already be bound, or the lookup
            // fails.
            int currentPosition = getCurrentPosition();
            SearchViewHolder viewHolder = viewHolders.get(currentPosition);
            SearchResultAdapter pageAdapter = getPageAdapter(currentPosition);
            switch (what) {
                case 0:
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    viewHolder.progressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.noMatchText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.noMatchText.setVisibility(View.GONE);
                    break;
                case 4:
                    String message = (String) msg.obj;
                    DialogUtil.makeDialog(context, message).show();
                    break;
                case 5:
                    viewHolder.searchLayout.setVisibility(View.GONE);
                    pageAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    PageResult pageResult = (PageResult) msg.obj;
                    if (listener != null) {
                        // More than one full page of 100 turns on paging: a count of 250 gives
                        // onPagesLoaded(250, 3, page), while 100 or fewer ends the search.
                        if (pageResult.count > 100) {
                            listener.onPagesLoaded(pageResult.count, pageResult.pageCount,
                                    pageResult.page);
                        } else {
                            listener.onSearchFinished();
                        }
                    }
                    break;
            }
        }
    };

    public OverSeasStockPageAdapter(Context context, ArrayList<PageInfo> pageInfos,
                                    StockClickListener listener) {
        this.context = context;
        this.pageInfos = pageInfos;
        this.selectListener = listener;
        viewHolders = new ArrayList<>();
        resultsLoaded = false;
    }

    /**
     * Looks up the child views of one page layout once, so later binds do not search the view tree
     * again.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public View searchLayout;
        public RecyclerView recyclerView;
        public DratetoEditText searchEdit;
        public Button searchButton;
        public TextView noMatchText;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            searchLayout = itemView.findViewById(R.id.searchLayout);
            searchEdit = (DratetoEditText) itemView.findViewById(R.id.search_edittext);
            searchButton = (Button) itemView.findViewById(R.id.search_btn);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            noMatchText = (TextView) itemView.findViewById(R.id.no_match_text);
        }
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.fbs_overseas_search_page_view,
                parent, false);
        SearchViewHolder viewHolder = new SearchViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        // Each page's result adapter is created only on its first bind and reused afterward, so
        // the click listener made here is attached only that first time; every bind clears the
        // results flag so the page opens without results.
        PageInfo pageInfo = pageInfos.get(position);
        ResultClickListener itemClickListener = new ResultClickListener(position);
        switch (position) {
            case 0:
                if (firstPageAdapter == null) {
                    firstPageAdapter = new SearchResultAdapter(context, pageInfo, itemClickListener);
                    itemClickListener.setAdapter(firstPageAdapter);
                }
                // Page 0 has no keyword box and only shows its adapter's rows.
                holder.searchLayout.setVisibility(View.GONE);
                firstPageAdapter.setHasResults(false);
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                holder.recyclerView.setAdapter(firstPageAdapter);
                firstPageAdapter.notifyDataSetChanged();
                break;
            case 1:
                if (secondPageAdapter == null) {
                    secondPageAdapter = new SearchResultAdapter(context, pageInfo, itemClickListener);
                    itemClickListener.setAdapter(secondPageAdapter);
                }
                holder.searchLayout.setVisibility(View.VISIBLE);
                secondPageAdapter.setHasResults(false);
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                holder.recyclerView.setAdapter(secondPageAdapter);
                secondPageAdapter.notifyDataSetChanged();
                break;
            case 2:
                if (thirdPageAdapter == null) {
                    thirdPageAdapter = new SearchResultAdapter(context, pageInfo, itemClickListener);
                    itemClickListener.setAdapter(thirdPageAdapter);
                }
                holder.searchLayout.setVisibility(View.VISIBLE);
                thirdPageAdapter.setHasResults(false);
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                holder.recyclerView.setAdapter(thirdPageAdapter);
                thirdPageAdapter.notifyDataSetChanged();
                break;
        }
        // A rebound holder already has its divider, so this check keeps dividers from stacking up.
        if (holder.recyclerView.getItemDecorationCount() == 0) {
            holder.recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
        holder.noMatchText.setVisibility(View.GONE);
        // The keyword controls are wired only on pages 1 and 2, whose search layout was made
        // visible above.
        if (holder.searchLayout.getVisibility() == View.VISIBLE) {
            Properties prompt = ConfigLoader.getMessageProperties(context);
            Properties rBundleInput = ConfigLoader.getConfigProperties(context);
            holder.searchButton.getLayoutParams().height = DisplayUtil.dpToPx(context, 36);
            holder.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyword = holder.searchEdit.getText().toString();
                    // Empty input is ignored. A keyword over 50 characters gets a toast, one
                    // failing the KEY_IN_RULE3 and INPUT_RULE3 check posts message 3, and any
                    // other starts a search.
                    if (!TextUtils.isEmpty(keyword)) {
                        AccessChecker.hideKeyboard((Activity) context, v);
                        int length = keyword.length();
                        if (length <= 0 || length > 50) {
                            if (length > 20) {
                                ToastUtil.show(context, "輸入長度超過限制!");
                            } else {
                                Toast.makeText(context, prompt
                                        .getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (!CredentialChecker.check(keyword, rBundleInput.getProperty("KEY_IN_RULE3"),
                                rBundleInput.getProperty("INPUT_RULE3"))) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(3, holder));
                        } else {
                            // Page 1 passes the second adapter and any other position the third;
                            // the search itself then runs through loadPage with the stored
                            // keyword.
                            startSearch(position == 1 ? secondPageAdapter : thirdPageAdapter,
                                    holder, pageInfo.marketCodes, keyword);
                        }
                    }
                }
            });
            holder.searchEdit.getLayoutParams().height = DisplayUtil.dpToPx(context, 36);
            // Each bind clears the keyword so a recycled holder does not show an old query.
            holder.searchEdit.setText("");
            holder.searchEdit.setSingleLine();
            holder.searchEdit.setTextColor(SkinUtility.getSkinColor(ColorKeys.TEXT_COLOR));
            holder.searchEdit.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Typing after a no-match result hides the notice and restores the normal text
                    // color.
                    if (holder.noMatchText.getVisibility() == View.VISIBLE) {
                        holder.noMatchText.setVisibility(View.GONE);
                        holder.searchEdit.setTextColor(
                                SkinUtility.getSkinColor(ColorKeys.TEXT_COLOR));
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });


        }
        // Holders are kept by adapter position so that the handler and refreshPage can find them.
        // Slots for positions not yet bound are held as null until their page is bound.
        while (viewHolders.size() <= position) {
            viewHolders.add(null);
        }
        viewHolders.set(position, holder);
    }

    private void startSearch(SearchResultAdapter resultAdapter, SearchViewHolder viewHolder,
                             String marketCodes, String keyword) {
        // Shows the progress bar, stores the keyword that loadPage reads, calls onSearchFinished
        // on the listener, then requests page 1 of the name search.
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        this.keyword = keyword;
        if (listener != null) {
            listener.onSearchFinished();
        }
        loadPage(1);
    }

    @Override
    public int getItemCount() {
        // The pager always has three pages, so pageInfos must hold at least three entries and
        // getPageAdapter covers positions 0 to 2.
        return 3;
    }

    public void setPageLoadListener(PageLoadListener listener) {
        this.listener = listener;
    }

    public void setCurrentPosition(int mPosition) {
        currentPosition = mPosition;
    }

    public boolean isResultsLoaded() {
        return resultsLoaded;
    }

    /**
     * Returns true and shows the search layout again when the page had results or a name search
     * had loaded; otherwise returns false and leaves the page as it is. The position must be 0 to
     * 2 and its holder bound, since neither is checked here.
     */
    public boolean refreshPage(int position) {
        SearchResultAdapter pageAdapter = getPageAdapter(position);
        if (pageAdapter.hasResults() || resultsLoaded) {
            pageAdapter.setHasResults(false);
            resultsLoaded = false;
            SearchViewHolder viewHolder = viewHolders.get(position);
            viewHolder.searchLayout.setVisibility(View.VISIBLE);
            pageAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void resetPage(int position) {
        // Unlike refreshPage, this does nothing for a page whose holder is not yet bound. Page 0
        // only hides its search layout; pages 1 and 2 show theirs and clear the keyword.
        if (!viewHolders.isEmpty() && viewHolders.size() > position && viewHolders.get(position) != null) {
            SearchResultAdapter pageAdapter = getPageAdapter(position);
            SearchViewHolder viewHolder = viewHolders.get(position);
            if (position == 0) {
                viewHolder.searchLayout.setVisibility(View.GONE);
            } else {
                viewHolder.searchLayout.setVisibility(View.VISIBLE);
                viewHolder.searchEdit.setText("");
            }
            pageAdapter.setHasResults(false);
            pageAdapter.notifyDataSetChanged();
            resultsLoaded = false;
        }
    }

    public void searchStocks(String keyword, int page) {
        int currentPosition = getCurrentPosition();
        PageType pageType = pageInfos.get(currentPosition).pageType;
        // Page n asks for 100 rows from offset (n - 1) * 100, so page 3 starts at 200. HK and US
        // pages take their market code from PublishTelegram; any other page uses S.
        String marketName = pageType == PageType.HK ? PublishTelegram.getInstance().marketCodeOf(
                PublishTelegram.MarketName.HK, true) : pageType == PageType.US ?
                PublishTelegram.getInstance().marketCodeOf(PublishTelegram.MarketName.US, true)
                : "S";
        messageHandler.sendEmptyMessage(0);
        PublishTelegram.getInstance().queryStock(marketName, RequestBuilder.getInstance().getRangeUrl
                (keyword, (page - 1) * 100, 100), new ConnectionListener() {
            @Override
            public void onConnect() {
                // onConnect is handled as a timeout here: a toast is shown and the progress bar
                // hidden.
                ToastUtil.show(context, "電文查詢逾時!");
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onMessage(TelegramResponse mMessage) {
                messageHandler.sendEmptyMessage(1);
                if (mMessage.resultCode == 0 && mMessage.errorCode == 0) {
                    // Holder and adapter are chosen by the page current when the reply arrives,
                    // not when the request was sent.
                    int currentPosition = getCurrentPosition();
                    SearchViewHolder viewHolder = viewHolders.get(currentPosition);
                    SearchResultAdapter pageAdapter = getPageAdapter(currentPosition);
                    ParseResult parseResult = ParserTelegram.parse(
                            ParserTelegram.ParserType.QUERY, ConfigLoader.decode(mMessage.content));
                    int count = parseResult.count;
                    // Page count rounds up: 150 rows give ceil(1.5) = 2 pages, which reports
                    // paging; 100 rows give 1 and end the search.
                    int pageCount = (int) Math.ceil(count / 100.0);
                    if (listener != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pageCount > 1) {
                                    listener.onPagesLoaded(count, pageCount, page);
                                } else {
                                    listener.onSearchFinished();
                                }
                            }
                        });
                    }
                    // Items are set here, and message 5 then hides the search layout and refreshes
                    // the adapter on the handler thread.
                    pageAdapter.setHasResults(true);
                    pageAdapter.setItems(parseResult.items);
                    messageHandler.sendEmptyMessage(5);
                } else {
                    ToastUtil.show(context, mMessage.message);
                }
            }
        });
    }

    /**
     * Name search for the stored keyword within the current page's market codes, 100 rows per page
     * from offset (page - 1) * 100. The page index is captured now, so the reply fills the page
     * that was current when the request went out.
     */
    public void loadPage(int page) {
        int currentPosition = getCurrentPosition();
        final PageInfo pageInfo = pageInfos.get(currentPosition);
        PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().getNameSearchUrl
                (keyword, "0123", (page - 1) * 100, pageInfo.marketCodes), new ConnectionListener() {
            @Override
            public void onConnect() {
                // A send timeout hides the progress bar and shows a dialog.
                messageHandler.sendEmptyMessage(1);
                messageHandler.sendMessage(messageHandler.obtainMessage(4, "電文查詢發送逾時!"));
            }

            @Override
            public void onMessage(TelegramResponse mMessage) {
                SearchViewHolder viewHolder = viewHolders.get(currentPosition);
                SearchResultAdapter pageAdapter = getPageAdapter(currentPosition);
                if (mMessage.resultCode == 0 && mMessage.errorCode == 0) {
                    // Set before parsing, so a successful reply with no matches still lets
                    // refreshPage reopen the page.
                    resultsLoaded = true;
                    IdResources data = new IdResources();
                    data = ParserTelegram.parseSearchResult(ConfigLoader.decode(mMessage.content));
                    // Zero matches, or a reply that cannot be parsed, only shows the no-match
                    // text. The adapter keeps its previous items.
                    if (data == null || data.totalCount == 0) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(2, viewHolder));
                    } else {
                        int count = data.totalCount;
                        int listCount = Integer.valueOf(ConfigLoader.getConfigProperties(context)
                                .getProperty("ListCount", "100")).intValue();
                        int pageCount = (int) Math.ceil(count / 100.0);
                        ArrayList<STKItem> arrayList = new ArrayList<>();
                        // Queued ahead of messages 5, 3 and 1, so the handler reports paging
                        // first, then refreshes the list, hides the no-match text and finally
                        // hides the progress bar.
                        messageHandler.sendMessage(messageHandler.obtainMessage(6,
                                new PageResult(count, pageCount, page)));
                        // Walks itemCount entries, so items must hold at least that many;
                        // arrayList receives the same item objects in the same order, which keeps
                        // index i valid in both lists.
                        for (int i = 0; i < data.itemCount; i++) {
                            arrayList.add(data.items.get(i));
                            // US market types (11, 12, 13) display the code instead
                            if (data.items.get(i).marketType == null) {
                                arrayList.get(i).displayName = data.items.get(i).displayName;
                            } else if (data.items.get(i).marketType.equals("11") || data.items.get(i).marketType
                                    .equals("12") || data.items.get(i).marketType.equals("13")) {
                                arrayList.get(i).displayName = data.items.get(i).code;
                            } else {
                                arrayList.get(i).displayName = data.items.get(i).displayName;
                            }
                        }
                        // The adapter's items are replaced only when the reply carried rows.
                        if (data.items.size() > 0) {
                            pageAdapter.setHasResults(true);
                            pageAdapter.setItems(arrayList);
                            messageHandler
                                    .sendMessage(messageHandler
                                            .obtainMessage
                                                    (5, pageAdapter));
                        }
                        messageHandler.sendMessage
                                (messageHandler
                                        .obtainMessage(3,
                                                viewHolder));
                    }
                    messageHandler.sendEmptyMessage(1);
                } else {
                    // A failed reply shows the server message and hides the progress bar.
                    ToastUtil.show(context, mMessage.message);
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, viewHolder));
                }
            }
        });
    }

    /**
     * Maps a page position to its adapter; positions outside 0 to 2, or a page not yet bound, give
     * null.
     */
    public SearchResultAdapter getPageAdapter(int position) {
        if (position == 0) {
            return firstPageAdapter;
        } else if (position == 1) {
            return secondPageAdapter;
        } else if (position == 2) {
            return thirdPageAdapter;
        } else {
            return null;
        }
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Routes clicks from a page's result rows: flag 0 means the item is a query string, saved as
     * lastQuery and searched from page 1; flag 1 means it is an STKItem passed to the stock
     * listener; other flags do nothing.
     */
    class ResultClickListener implements SearchResultAdapter.ItemClickListener {
        int position;
        private SearchResultAdapter adapter;

        public ResultClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onItemClick(View view, Object item, int position, int flags) {
            NetworkUtils.handleClick(view);
            switch (flags) {
                case 0:
                    lastQuery = (String) item;
                    searchStocks(lastQuery, 1);
                    break;
                case 1:
                    if (selectListener != null) {
                        selectListener.onStockSelected((STKItem) item);
                    }
                    break;
            }
        }

        public void setAdapter(SearchResultAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * A page with no adapter yet counts as empty.
     */
    public boolean isCurrentPageEmpty() {
        SearchResultAdapter pageAdapter = getPageAdapter(currentPosition);
        if (pageAdapter == null || !pageAdapter.hasResults()) {
            return true;
        }
        return false;
    }

    /**
     * Per-page settings. The market codes follow the page type: HK gets 09, US gets 11,12,13 (the
     * market types whose rows show their code), and INTERNATIONAL gets 05.
     */
    public static class PageInfo {
        public PageType pageType;
        public String title;
        public ArrayList<String> nameList;
        public ArrayList<String> codeList;
        public String marketCodes;

        public PageInfo(PageType pageType, String title) {
            this.pageType = pageType;
            this.title = title;
            if (pageType == PageType.HK) {
                marketCodes = "09";
            } else if (pageType == PageType.US) {
                marketCodes = "11,12,13";
            } else {
                marketCodes = "05";
            }
        }
    }

    /**
     * Receives either the paging totals (row count, page count, current page) or word that no
     * paging is needed.
     */
    public interface PageLoadListener {
        void onSearchFinished();

        void onPagesLoaded(int count, int pages, int currentPage);
    }

    public interface StockClickListener {
        void onStockSelected(STKItem item);
    }

    public enum PageType {
        INTERNATIONAL, HK, US
    }

    /**
     * Carries paging totals from a reply callback to message 6 of the handler.
     */
    class PageResult {
        int page, count, pageCount;

        public PageResult(int count, int pageCount, int page) {
            this.count = count;
            this.pageCount = pageCount;
            this.page = page;
        }
    }
}
