/*
 * Hosts a two-page news portal, with headlines and bulletins in a ViewPager and two tab labels
 * kept in step with it. On resume, or on a server status for "S", requestNews queries headlines
 * over the telegram connection and fetches bulletins over HTTP on a worker thread. Both results
 * reach the adapters through Handlers. The telegram callback builds headline items and posts
 * message 0 to refreshHandler; the HTTP result posts message 2 with parsed bulletins to
 * newsHandler. Taps on rows, tabs and the More link become navigation bundles for the host or
 * calls to switchFunction.
 */
package app.banner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pellaza.R;
import com.pellaza.customize.FBSLoginPage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drateto.function.BaseFragment;
import com.drateto.loginflow.FlowManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.ToastUtil;

import app.net.ConnectionListener;
import app.net.HttpClient2;
import app.net.HttpRequest;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseListener;
import app.net.ServerInfo;
import app.net.TelegramResponse;

import storage.PreferenceStore;
import intent.ActionManager;
import app.request.RequestBuilder;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsPortalFragment extends BaseFragment implements NewsAdapter.OnNewsItemClickListener, AnnouncementWebView.AnnouncementClickListener,
        BulletinAdapter.OnItemClickListener {
    private TextView newsTab, bulletinTab;
    /**
     * Index 0 is the news page and index 1 the bulletin page, in the pager, in selectTab and in
     * onPageSelected.
     */
    private String[] tabTitles = {"新聞", "公告"};
    private ViewPager viewPager;
    private final int tabCount = tabTitles.length;

    private float displayScale;
    /**
     * Static, so the last chosen tab is shared by every instance and outlives view recreation; it
     * is also written to the saved state under tabIndex.
     */
    private static int selectedTab = 0;

    private NewsAdapter newsAdapter;
    private BulletinAdapter bulletinAdapter;
    private AnnouncementWebView webBanner;
    private String[] lastParams;
    /**
     * False while a news request is in flight. Set true by parsed headlines, an error status, the
     * onConnect callback, message 1 or bulletin arrival.
     */
    protected boolean dataLoaded = false;

    private List<NameValuePair> newsItems;
    /**
     * The last successful telegram payload, passed unchanged to the detail screen together with
     * the tapped index.
     */
    private byte[] rawData;
    /**
     * Parsed rows whose field 0 is rewritten in place to display text and whose field 4 is used as
     * the title.
     */
    private String[][] newsRows;

    public NewsPortalFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState!=null && savedInstanceState.containsKey("tabIndex")){
            selectedTab = savedInstanceState.getInt("tabIndex",0);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scale for pixel text sizes against a 480 px base width; at 1080 px the 18 px labels
        // become (int)(18 × 2.25) = 40 px.
        displayScale = (float) metrics.widthPixels / 480;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        viewCreated = true;
        super.onCreateView(inflater, viewGroup, savedInstanceState);

        View view = inflater.inflate(R.layout.fbs_new_portal_news, viewGroup, false);

        initViews(view);

        TextView tvMore = view.findViewById(R.id.tv_more);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore ps = new PreferenceStore(hostActivity);
                ps.open();
                ps.putString("FBS_MenuMode", "8");

                // The More link follows the selected tab: news posts the NewsFrame event through
                // the host, and bulletins open the notification page with the flow's notification
                // URL.
                if (newsTab.isSelected()) {
                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "NewsFrame");
                    mainHost.onSaveArgs(config);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("Param", new String[]{FlowManager.getInstance().getFlowInfo().getNotificationUrl(), "公告訊息"});
                    switchFunction("SECURITIES_NOTIFICATION", bundle);
                }
            }
        });
        int textSize = (int) (18 * displayScale);
        tvMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvMore.requestLayout();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops headline updates already queued, so they are not applied after the view is
        // destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Moving the pager to a different page fires onPageSelected, which also updates the tab
     * labels.
     */
    private void selectTab(int index)
    {
        selectedTab = index;
        viewPager.setCurrentItem(index);
    }

    private void initViews(View view)
    {
        newsTab = view.findViewById(R.id.tab_news);
        bulletinTab = view.findViewById(R.id.tab_announcement);
        int textSize = (int) (18 * displayScale);
        newsTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        bulletinTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        newsTab.requestLayout();
        bulletinTab.requestLayout();

        newsTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                logFunctionEvent("NewPortalNewsTab");
                newsTab.setSelected(true);
                bulletinTab.setSelected(false);
                selectTab(0);
            }
        });

        bulletinTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                logFunctionEvent("NewPortalBulletinTab");
                newsTab.setSelected(false);
                bulletinTab.setSelected(true);
                newsTab.invalidate();
                selectTab(1);
            }
        });

        // Both tabs start unselected. The performClick at the end of this method selects the tab
        // for selectedTab, logs its event and calls selectTab with that index.
        newsTab.setSelected(false);
        bulletinTab.setSelected(false);

        viewPager = view.findViewById(R.id.news_viewpager);
        NewsPagerAdapter newsPagerAdapter = new NewsPagerAdapter(hostActivity);
        newsPagerAdapter.setTitles(tabTitles);
        RecyclerView recyclerView;
        NewsAdapter adapter;
        BulletinAdapter bulletinAdapter;
        ArrayList<View> pages = new ArrayList<>();

        // Builds one RecyclerView per title. Index 0 gets a NewsAdapter and any other index a
        // BulletinAdapter; both are kept in fields so the handlers can fill them.
        for (int i=0; i<tabTitles.length; i++) {
            if (i==0) {
                recyclerView = new RecyclerView(hostActivity);
                recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
                adapter = new NewsAdapter(hostActivity);
                this.newsAdapter = adapter;
                adapter.setOnItemClickListener((NewsAdapter.OnNewsItemClickListener)this);
                recyclerView.setAdapter(adapter);
                pages.add(recyclerView);
            } else {
                recyclerView = new RecyclerView(hostActivity);
                recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
                bulletinAdapter = new BulletinAdapter(hostActivity);
                bulletinAdapter.setOnItemClickListener((BulletinAdapter.OnItemClickListener)this);
                this.bulletinAdapter = bulletinAdapter;
                recyclerView.setAdapter(bulletinAdapter);
                pages.add(recyclerView);
            }
        }

        newsPagerAdapter.setPages(pages);
        viewPager.setAdapter(newsPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes land here: position 0 highlights the news label, and any other position
                // highlights the bulletin label.
                if (position == 0) {
                    newsTab.setSelected(true);
                    bulletinTab.setSelected(false);
                } else {
                    newsTab.setSelected(false);
                    bulletinTab.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //執行第一次
        if (selectedTab == 1) {
            // The initial selection reuses the tab click path, so the restored tab is highlighted,
            // its event logged and the pager moved, just as a tap would do.
            bulletinTab.performClick();
        } else {
            newsTab.performClick();
        }
    }

    public static NewsPortalFragment newInstance() {
        return  new NewsPortalFragment();
    }
    @Override
    public void onResume()
    {
        super.onResume();

        if(webBanner != null)
        {
            lastParams = new String[]{ FlowManager.getInstance().getFlowInfo().getNotificationUrl(), "公告訊息" };
            webBanner.setUrl(lastParams);
        }

        // News is requested here only when socket "S" is connected; otherwise onServerStatus can
        // trigger the request.
        if(NetworkManager.getInstance().isSocketConnected("S"))
        {
            requestNews();
        }
    }

    /**
     * Sends the request on a new thread and uses the URL's bytes as the body too. The listener
     * runs on that worker thread and only when the record's count equals 200; any other result is
     * ignored and onError is never called from here.
     */
    private void postRequest(String url, ResponseListener responseListener)
    {
        HttpRequest loHttpRequest = new HttpRequest();
        loHttpRequest.url = url;
        loHttpRequest.method = 1;
        loHttpRequest.requestType = 1;
        loHttpRequest.dataType = 2;
        loHttpRequest.body = url.getBytes();
        loHttpRequest.headers = null;
        HttpClient2 HttpClient2 = new HttpClient2();

        new Thread(new Runnable()
        {
            @Override
            public void run() {
                Record loRecord = HttpClient2.execute(loHttpRequest);
                if (loRecord.count == 200)
                    responseListener.onRecord(loRecord);
            }
        }).start();
    }
    /**
     * Callback for the telegram news query. onConnect ends loading, shows the message configured
     * under the timeout key and clears the host cache.
     */
    private final ConnectionListener telegramCallback = new ConnectionListener() {
        @Override
        public void onConnect() {
            dataLoaded = true;
            ToastUtil.showMessage(hostActivity, configProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            mainHost.clearCache();
        }

        @Override
        public void onMessage(TelegramResponse telegramResponse) {
            // Only a zero status with a zero error code is parsed; any other response just ends
            // loading and leaves the list as it was.
            if (telegramResponse.statusCode == 0 && telegramResponse.errorCode == 0) {
                rawData = telegramResponse.data;
                newsRows = ParserTelegram.parseNewsList(telegramResponse.data);
                StringBuffer sb = new StringBuffer();
                if (newsRows != null) {
                    newsItems = new ArrayList<>(newsRows.length);
                    for (int i=0; i<newsRows.length; i++) {
                        sb.delete(0, sb.length());
                        // Reformats field 0 from fixed character positions 4–5, 6–7, 8–9 and
                        // 10–11. For example, a value whose characters 4 through 11 are 01234567
                        // becomes 01/23 45:67.
                        sb.append(newsRows[i][0].substring(4, 6));
                        sb.append("/");
                        sb.append(newsRows[i][0].substring(6, 8));
                        sb.append(" ");
                        sb.append(newsRows[i][0].substring(8, 10));
                        sb.append(":");
                        sb.append(newsRows[i][0].substring(10, 12));

                        // The pair takes the formatted text as its name and field 4 as its value,
                        // matching NewsAdapter's timestamp and title roles.
                        newsRows[i][0] = sb.toString();
                        NameValuePair newsItem = new BasicNameValuePair(sb.toString(), newsRows[i][4]);
                        newsItems.add(newsItem);
                    }

                    // The adapter is updated through refreshHandler rather than inside this
                    // callback.
                    refreshHandler.sendEmptyMessage(0);
                }
            } else {
                dataLoaded = true;
            }
        }
    };

    /**
     * Receives message 2 with the bulletin list in obj from the HTTP worker. Returning false lets
     * the Handler's own handleMessage run too, and that method does nothing here.
     */
    private Handler newsHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(@NonNull Message msg)
        {
            switch (msg.what)
            {
                //公告
                case 2:
                    List<FBSLoginPage.BulletinInfo> announcements = (List<FBSLoginPage.BulletinInfo>) msg.obj;
                    dataLoaded = true;
                    bulletinAdapter.setBulletins(announcements);
                    bulletinAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    /**
     * Message 0 installs the parsed headlines and message 1 only ends loading. With no explicit
     * Looper, it uses the looper of the thread that constructs the fragment.
     */
    Handler refreshHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    dataLoaded = true;
                    newsAdapter.setItems(newsItems);
                    newsAdapter.notifyDataSetChanged();
                    break;

                case 1:
                    dataLoaded = true;
                    break;
            }
        }
    };

    private void requestNews() {
        // Marks loading before both requests; each result path sets it back to true.
        dataLoaded = false;

        String StrQuery;
        String groupCode = AppSettings.groupCode;
        StrQuery = RequestBuilder.getInstance().getNewsByPidUrl(groupCode, "NEWS", "NEW", "", "3");
        int result = PublishTelegram.getInstance().queryStock("S", StrQuery, telegramCallback);
        // A negative result shows its error text and clears the host cache, but the bulletin fetch
        // below still runs.
        if (result < 0) {
            ToastUtil.showMessage(hostActivity, getErrorMessage(result));
            mainHost.clearCache();
        }

        //打webservice拿BulletinList要顯示在首頁
        String host = ConfigLoader.getProperties(getContext()).getProperty("BULLETIN_URL");
        postRequest(host, new ResponseListener() {
            @Override
            public void onRecord(Record loRecord) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<FBSLoginPage.BulletinInfo>>(){}.getType();
                String json = loRecord.value.toString();
                List<FBSLoginPage.BulletinInfo> announcements = gson.fromJson(json, listType);

                String value;
                // URL-decodes only the first three titles as UTF-8. Each entry's exception is
                // caught on its own, including a list shorter than three, so the list is still
                // posted to the handler.
                for (int i=0; i<3; i++) {
                    try {
                        value = URLDecoder.decode(announcements.get(i).title, "utf-8");
                        announcements.get(i).title = value;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Message msg = newsHandler.obtainMessage(2, announcements);
                newsHandler.sendMessage(msg);
            }

            @Override
            public void onError(int errCode, String errMsg) {}
        });
    }

    private void logFunctionEvent(String eventName)
    {
        Bundle extra = new Bundle();
        extra.putString("FunctionEvent", eventName);
        ActionManager.getInstance();
        ActionManager.dispatch(hostActivity, extra);
    }

    /**
     * Any bulletin row opens the same notification page; the position is not used.
     */
    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("Param", new String[]{ FlowManager.getInstance().getFlowInfo().getNotificationUrl(), "公告訊息" });
        switchFunction("SECURITIES_NOTIFICATION", bundle);
    }

    @Override
    public void onAnnouncementClick(String contentUrl) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("Param", new String[]{ contentUrl, "公告訊息" });
        switchFunction("SECURITIES_NOTIFICATION", bundle);
    }

    /**
     * Opens the news detail for a tapped headline, passing the row position with rawData. The
     * position lines up with the payload because newsItems holds one entry per parsed row, in
     * order.
     */
    @Override
    public void onItemClick3(View view, int position) {
        Bundle config = new Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("TitleName", "最新新聞");
        bundle.putString("functionID", "L_NEWS_NEW");
        bundle.putInt("newsIndex", position);
        bundle.putByteArray("rawData", rawData);
        config.putString("FunctionEvent", "FinanceNewsDetail");
        config.putString("FunctionType", "EventManager");
        config.putBundle("Config", bundle);
        mainHost.addFragment(config, 100, null);
    }

    @Override
    protected void onServerStatus(ServerInfo message) {
        super.onServerStatus(message);

        // Requests news again when the status is for "S", the same socket onResume checks, with
        // port 0.
        if (message.port == 0 && message.address.equals("S")) {
            requestNews();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the static selectedTab so onCreate can restore it.
        outState.putInt("tabIndex", selectedTab);
    }
}
