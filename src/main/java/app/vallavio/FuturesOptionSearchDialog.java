/*
 * Full-screen dialog where the user picks a futures or options item on one of two pager tabs, then
 * hands the chosen STKItem to the ItemSelectListener given at construction. The constructor builds
 * a header whose back icon closes the dialog, and a ViewPager whose two prebuilt pages are wired
 * to a tab strip. A futures pick reports its item at once with type 0 and closes. An options pick
 * carries only a key, so it sends a stock query whose reply goes through the Handler. The Handler
 * reports the parsed item with type 1, or shows an error toast, and then closes the dialog.
 */
package app.vallavio;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import storage.PreferenceStore;
import app.request.RequestBuilder;

import com.pellaza.R;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ItemSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.PagerSlidingTabStrip;
import com.lanrevex.widget.BaseRelativeLayout;
import com.lanrevex.widget.FuturesSearchWindow;
import com.lanrevex.widget.OptionSearchWindow2;

import java.util.ArrayList;
import java.util.List;

public class FuturesOptionSearchDialog extends Dialog implements PagerSlidingTabStrip.OnTabListener, ViewPager.OnPageChangeListener{

    private Context context;
    private View rootView;
    private View headerView;
    private ItemSelectListener resultListener;
    private SearchPagerAdapter pagerAdapter;
    private ViewPager pager;
    private ArrayList<BaseRelativeLayout> pages;
    /**
     * Order must match the pages list built in createContentView: index 0 titles the futures page
     * and index 1 the options page, because the adapter looks titles up by page position.
     */
    private String[] tabTitles = new String[]{
            "期貨",
            "選擇權"
    };
    private void selectPage(int page){
        pager.setCurrentItem(page);
    }
    /**
     * The header layout carries controls this dialog does not use (right button, account title,
     * multi-account icon), so they are hidden and only the back icon and the title stay.
     */
    private void initHeader(View headerView){
        ImageView iv_left = headerView.findViewById(R.id.iv_order_back);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }});
        View btn_right = headerView.findViewById(R.id.btn_layout_right);
        btn_right.setVisibility(View.GONE);
        View tv_account = headerView.findViewById(R.id.tv_account_title);
        tv_account.setVisibility(View.GONE);
        View ic_multi_account = headerView.findViewById(R.id.ic_multi_account);
        ic_multi_account.setVisibility(View.GONE);
        TextView tv_function_title = headerView.findViewById(R.id.tv_function_title);
        tv_function_title.setText("新增商品");
    }
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the dialog. The query callbacks post what 0 to close, what 1 with an error string
     * in obj to toast it, and what 2 with an STKItem in obj to report it as an options result
     * (type 1). Case 2 relies on the sender having checked that resultListener is non-null.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0 :
                    // close
                    closeDialog();
                    break;
                case 1 :
                    // error message
                    String msgValue = (String) msg.obj;
                    ToastUtil.show(context, msgValue);
                    break;
                case 2:
                    // queried item
                    STKItem item = (STKItem) msg.obj;
                    resultListener.onItemSelected(item, 1);
            }
        }
    };

    private void closeDialog() {
        dismiss();
    }

    /**
     * Tab taps only move the pager; the page-change callbacks below are required by the interface
     * but do nothing.
     */
    @Override
    public void onTabClick(int position){
        selectPage(position);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

    @Override
    public void onPageSelected(int position){}

    @Override
    public void onPageScrollStateChanged(int state){}

    /**
     * The window feature has to be requested before setContentView, which is why the content is
     * built last.
     */
    public FuturesOptionSearchDialog(@NonNull Context context, ItemSelectListener listener) {
        super(context, R.style.MyFullScreenDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.resultListener = listener;
        setContentView(createContentView());
    }

    /**
     * Both search windows are created up front and held in pages. The adapter then adds and
     * removes these same instances as tabs change, rather than building new ones.
     */
    public View createContentView(){

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.fbs_futures_option_search_dialog_view, null);

        headerView = rootView.findViewById(R.id.header);
        initHeader(headerView);

        pager = rootView.findViewById(R.id.viewpager);
        pages = new ArrayList<BaseRelativeLayout>();
        // create
        FuturesSearchWindow futuresSearchWindow = new FuturesSearchWindow(context);
        futuresSearchWindow.setOnSearchResultListener(new SearchSelectListener());
        pages.add(futuresSearchWindow);

        OptionSearchWindow2 optionSearchWindow = new OptionSearchWindow2(context);
        optionSearchWindow.setOnOptionSearchResult(new OptionSearchResultListener());
        pages.add(optionSearchWindow);

        pagerAdapter = new SearchPagerAdapter(getContext(),  tabTitles, pages);

        pager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabsStrip = rootView.findViewById(R.id.tabs);
        tabsStrip.setOnTabListener(this);
        // The adapter is set first so the strip has pages and titles to draw when it attaches.
        tabsStrip.setViewPager(pager);
        tabsStrip.setOnPageChangeListener(this);

        new PreferenceStore(getContext()).load();
        selectPage(0);

        return rootView;
    }

    /**
     * Back on ACTION_DOWN is consumed and dismisses through closeDialog; every other key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Futures results already carry a full STKItem, so it is passed on with type 0 without a
     * further query. The dialog closes even when no listener is set.
     */
    private class SearchSelectListener implements FuturesSearchWindow.SearchResultListener {
        @Override
        public void onResultSelected(int index, String key, FuturesSearchWindow.SearchResultItem value, STKItem item) {
            if (resultListener != null) {
                resultListener.onItemSelected(item, 0);
            }
            closeDialog();
        }
        @Override
        public void onCancel() { }
    }

    /**
     * Pager over a fixed list of prebuilt views. Each view is its own page key, so
     * isViewFromObject is an identity check, and destroyItem only detaches the view, leaving it in
     * the list for when the page returns. titles needs at least as many entries as pages.
     */
    class SearchPagerAdapter extends PagerAdapter {

        private Context context;
        private List<BaseRelativeLayout> pageViews;
        private String[] titles;

        public SearchPagerAdapter(Context context, String[] title, List<BaseRelativeLayout> pages) {
            this.context = context;
            this.pageViews = pages;
            this.titles = title;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles == null ? null : titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Options picks yield only a search state. A null state or an empty orderKey is ignored and
     * the dialog stays open.
     */
    private class OptionSearchResultListener implements OptionSearchWindow2.OptionSearchListener {

        @Override
        public void onSelected(int pos, OptionSearchWindow2.SearchState state) {
            if (state == null) {
                return;
            }
            if (TextUtils.isEmpty(state.orderKey)) {
                return;
            }

            // 使用商品快搜的key去查詢商品明細
            PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().encodeQueryDefault(state.orderKey), new ConnectionListener(){
                // Both this callback and onMessage end by posting what 0, so the dialog closes
                // whatever the outcome of the query.
                @Override
                public void onConnect(){
                    ToastUtil.show(context, "查詢商品報價資訊逾時");
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onMessage(TelegramResponse response) {
                    // On success the decoded payload is parsed as a QUERY and its first item is
                    // taken. That item's errorMessage decides between an error toast (what 1) and
                    // reporting the item (what 2).
                    if(response.isSuccess()){
                        // 根據查詢的結果取得商品
                        STKItem item = ParserTelegram.parse(
                                ParserTelegram.ParserType.QUERY,
                                ConfigLoader.decode(response.data)).items.get(0);

                        if (!TextUtils.isEmpty(item.errorMessage)){
                            handler.sendMessage(handler.obtainMessage(1, item.errorMessage));
                        } else {
                            if (resultListener != null) {
                                handler.sendMessage(handler.obtainMessage(2, item));
                            }
                        }
                        handler.sendEmptyMessage(0);
                    }else{
                        ToastUtil.show(context, "查詢商品報價失敗");
                    }
                    handler.sendEmptyMessage(0);
                }
            });

        }

        @Override
        public void onCancel() {

        }
    }

}
