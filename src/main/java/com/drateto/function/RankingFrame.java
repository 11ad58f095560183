/*
 * Shows a two-column ranking list of names and percentage ranges, fetched by a server request
 * picked from the tab code. onCreate reads the tab code, onCreateView builds the list and
 * double-tap detection, and refreshData empties the rows and then sends one of two requests. Both
 * response listeners parse the payload and post it as a Message, so the Handler is the single
 * place that shows or hides progress, swaps in the new RankingResult and rebuilds the adapter.
 * Double taps go to the parent fragment or to the observer bus, depending on
 * AppSettings.refreshCount.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import skin.ColorKeys;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.RankingResult;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import intent.AccessChecker;
import observer.AppContext;

public class RankingFrame extends BaseFragment {
    private final String frameTag = "RankingFrame";
    private final boolean enabled = false;

    private String rankTabCode;

    private View rootView;
    private ListView listView;
    private RankingAdapter adapter;
    private RankingResult rankData;
    private RelativeLayout progressBar;
    private String[] rankingCodes;
    private int rowCount = 0;

    private int unitHeight = 0;
    private int itemHeight = 0;

    private final int MSG_DATA_LOADED = 0;
    private final int MSG_CLEAR_COUNT = 1;
    private final int MSG_SHOW_PROGRESS = 2;
    private final int MSG_HIDE_PROGRESS = 3;

    /**
     * The Handler runs on the looper of the thread that built the fragment. Network listeners post
     * here instead of touching views themselves.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA_LOADED:
                    // Hiding progress is queued as its own message, so it runs after this data
                    // message has finished.
                    handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    rankData = (RankingResult) msg.obj;
                    adapter = new RankingAdapter();
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    return true;

                // Setting count to 0 makes getCount return 0, so the list shows empty while
                // leftList and rightList are kept. It stays empty until the next MSG_DATA_LOADED
                // replaces rankData.
                case MSG_CLEAR_COUNT:
                    rankData.count = 0;
                    adapter.notifyDataSetChanged();
                    return true;

                case MSG_SHOW_PROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;

                case MSG_HIDE_PROGRESS:
                    progressBar.setVisibility(View.GONE);
                    return true;

                default:
                    return false;
            }
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only composite instances go on to report to the parent fragment.
        if (!isComposite) return;

        // When refreshCount is 3 and the "Medium" argument is true, the FunctionCode argument goes
        // to the parent through onActivityResult with request code 1 and result code 0.
        if (AppSettings.refreshCount == 3) {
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

        rankData = new RankingResult();
        // The RANKING_CODE config property must be present. A value such as "A,B" becomes ["A",
        // "B"].
        rankingCodes = config.getProperty("RANKING_CODE").split(",");

        // On first creation the tab code comes from the arguments. After recreation it comes from
        // the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            rankTabCode = arguments.getString("RankTabCode");
        } else {
            rankTabCode = savedInstanceState.getString("RankTabCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The result is 20 plus twenty rows of 30dp. For example, if dpToPx gives 90, unitHeight
        // is 20 + 1800 = 1820, and itemHeight below is 1820 / 20 = 91. The division is always
        // exact, giving 30dp plus one pixel.
        unitHeight = 20 + (DisplayUtil.dpToPx(activity, 30) * 20);

        rootView = inflater.inflate(R.layout.fragment_ranking_layout_v2, container, false);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.PAGE_BACKGROUND));
        progressBar = rootView.findViewById(R.id.progressbar);

        // The list gets an adapter at once, which shows rankData's current count. MSG_DATA_LOADED
        // replaces both the data and the adapter later.
        adapter = new RankingAdapter();
        listView = rootView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);

        itemHeight = unitHeight / 20;

        // One detector is shared by the root view and the list, so a double tap on either reaches
        // RankingGestureListener.
        final GestureDetector detector = new GestureDetector(activity, new RankingGestureListener());

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        // This drops every message still queued, so no pending progress or data update runs
        // against the destroyed views.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The tab code is saved here so that onCreate can restore it after recreation.
        savedInstanceState.putString("RankTabCode", rankTabCode);
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // The clear message is queued before the request is sent, so it runs ahead of any data
        // message that the request's response posts later.
        handler.sendEmptyMessage(MSG_CLEAR_COUNT);
        dispatchRankRequest();
    }

    private void dispatchRankRequest() {
        // Only these two tab codes send a request. Any other code leaves the list cleared.
        if (rankTabCode.equals("UpDownRank")) {
            requestUpDownRank();
        } else if (rankTabCode.equals("UpDownFiveMinute")) {
            requestUpDownFiveMinute();
        }
    }

    private void requestUpDownRank() {
        // Show is queued before the query. If the query fails, the hide message queued below runs
        // after it.
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

        int result = PublishTelegram.getInstance().queryStock(
                "SSQ",
                RequestBuilder.getInstance().getPhotoUrl("000001.SH,399001.SZ", "0"),
                rankCallback
        );

        // A negative result means the query was refused before any response. handleError in the
        // base class handles the code, and the progress bar is hidden again.
        if (result < 0) {
            handleError(result);
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
    }

    private void requestUpDownFiveMinute() {
        // This is the same flow as requestUpDownRank, but with "1" as the second getPhotoUrl
        // argument and fiveMinuteCallback as the listener.
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

        int result = PublishTelegram.getInstance().queryStock(
                "SSQ",
                RequestBuilder.getInstance().getPhotoUrl("000001.SH,399001.SZ", "1"),
                fiveMinuteCallback
        );

        if (result < 0) {
            handleError(result);
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
    }

    /**
     * onDown returns true so the detector keeps tracking the touch sequence and can recognise a
     * double tap.
     */
    private class RankingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // When refreshCount is 3, "Simple" sends request code 100 to the parent with the
            // "Area" argument as the result code. Otherwise it sends 101.
            if (AppSettings.refreshCount == 3) {
                if(arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                // Otherwise the FRAME argument is broadcast as a window-change notification. If
                // FRAME is missing, the tap is consumed and nothing is sent.
                String frame = arguments.getString("FRAME");

                if(frame == null) {
                    return true;
                }

                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                AppContext.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    /**
     * onConnect is handled here as a timeout: it shows the timeout text from messages and hides
     * progress.
     */
    private ConnectionListener rankCallback = new ConnectionListener() {
        @Override
        public void onConnect() {
            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }

        @Override
        public void onMessage(TelegramResponse response) {
            int mainCode = response.mainCode;
            int subCode = response.subCode;

            // Only mainCode 0 together with subCode 0 counts as success. The data is decoded,
            // converted and parsed, then handed to the Handler as MSG_DATA_LOADED.
            if ((mainCode == 0) && (subCode == 0)) {
                RankingResult rs = ParserTelegram.parseRankingResult(AccessChecker.convert(ConfigLoader.decode(response.data)));

                Message message = Message.obtain();
                message.what = MSG_DATA_LOADED;
                message.obj = rs;
                handler.sendMessage(message);
            } else {
                // On any other code, the server's own message is shown and progress is hidden,
                // leaving the current rows unchanged.
                ToastUtil.show(activity, response.message);
                handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }
        }
    };

    /**
     * This is the same handling as rankCallback, used for the five-minute request.
     */
    private ConnectionListener fiveMinuteCallback = new ConnectionListener() {
        @Override
        public void onConnect() {
            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }

        @Override
        public void onMessage(TelegramResponse response) {
            int mainCode = response.mainCode;
            int subCode = response.subCode;

            if ((mainCode == 0) && (subCode == 0)) {
                RankingResult rs = ParserTelegram.parseRankingResult(AccessChecker.convert(ConfigLoader.decode(response.data)));

                Message message = Message.obtain();
                message.what = MSG_DATA_LOADED;
                message.obj = rs;
                handler.sendMessage(message);
            } else {
                ToastUtil.show(activity, response.message);
                handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }
        }
    };

    /**
     * Caches the four TextViews of a row. It is stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView leftName;
        TextView leftRange;
        TextView rightName;
        TextView rightRange;
    }

    /**
     * The adapter reads rankData at each call. Row n pairs element n of leftList with element n of
     * rightList, so both lists must hold at least count entries.
     */
    class RankingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (rankData == null) ? 0 : rankData.count;
        }

        @Override
        public Object getItem(int position) {
            // The item is the position itself, so nothing is looked up.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_ranking_v2, parent, false);
                holder = new ViewHolder();
                holder.leftName = (TextView) convertView.findViewById(R.id.left_name);
                holder.leftRange = (TextView) convertView.findViewById(R.id.left_range);
                holder.rightName = (TextView) convertView.findViewById(R.id.right_name);
                holder.rightRange = (TextView) convertView.findViewById(R.id.right_range);

                // Rows get the fixed itemHeight worked out in onCreateView. It is set only when a
                // row is first inflated, since recycled rows keep it.
                convertView.getLayoutParams().height = itemHeight;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows still hold the previous row's text, so every field is blanked before
            // it is refilled.
            holder.leftName.setText("");
            holder.leftRange.setText("");
            holder.rightName.setText("");
            holder.rightRange.setText("");

            // Each text is fitted into a quarter of the screen width at 14dp. Ranges get "%"
            // appended, so 2.5 shows as "2.5%".
            DisplayUtil.setFitText(holder.leftName, rankData.leftList.get(position).name, (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ColorKeys.NAME_TEXT));
            DisplayUtil.setFitText(holder.leftRange, rankData.leftList.get(position).range + "%", (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ColorKeys.LEFT_RANGE_TEXT));

            DisplayUtil.setFitText(holder.rightName, rankData.rightList.get(position).name, (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ColorKeys.NAME_TEXT));
            DisplayUtil.setFitText(holder.rightRange, rankData.rightList.get(position).range + "%", (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ColorKeys.RIGHT_RANGE_TEXT));

            // Rows alternate background colours, with row 0 using the even colour.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.EVEN_ROW_BACKGROUND));
            } else {
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.ODD_ROW_BACKGROUND));
            }

            return convertView;
        }
    }
}
