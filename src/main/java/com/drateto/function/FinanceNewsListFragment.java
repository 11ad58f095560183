/*
 * Fetches a news list from server "S", shows it in a recycler view and opens a detail screen for
 * the tapped row. requestNewsList runs from onResume when the socket is already connected, or from
 * onConnectionEvent once it connects. It either asks for news by the id taken from functionId or,
 * for a "CUSTOM" id, loads the custom stock lists, queries those stocks, filters their codes and
 * asks for news on them. Every successful news reply lands in telegramCallback, which reformats
 * timestamps, fills m_list and saveRaw, and posts message 0 so m_msgHandler refreshes the adapter.
 * saveRaw is handed to the detail screen and parsed again in onActivityResult to find the row to
 * scroll to.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoRecyclerView;
import com.drateto.widget.DratetoTextView;
import customlist.CustomListCallback;
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import parse.ParseResult;
import app.request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FinanceNewsListFragment extends NewsListFragment {

    private View actionBarView = null;
    private View rootView;
    private String functionId;
    private final String logTag = "FinanceNewsList";
    /**
     * Rows from the last news reply; column 0 is overwritten with the display time, column 1 is
     * compared with a returned NEWS_ID, and column 4 becomes the value of each list pair.
     */
    private String[][] saveRowData;
    private String titleName;
    /**
     * functionId split on "_"; only index 2 is read, so functionId needs at least three parts.
     */
    private String[] functionIds;
    /**
     * Raw reply bytes, passed to the detail screen and parsed again after it returns.
     */
    private byte[] saveRaw;
    /**
     * Pairs of display time and column 4, handed to the adapter by message 0.
     */
    private List<NameValuePair> m_list;
    private final boolean isCustomList = false;

    /**
     * Handles replies to both news requests; the timeout and the failure branch both reset
     * showsDetail and hide the progress indicator so the screen does not stay in its loading
     * state.
     */
    private ConnectionListener telegramCallback = new ConnectionListener() {
        @Override
        public void onTimeout() {
            FinanceNewsListFragment.this.showsDetail = true;
            ToastUtil.showToast(FinanceNewsListFragment.this.activity, FinanceNewsListFragment.this.properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            FinanceNewsListFragment.this.mainHost.hideProgress();
        }

        @Override
        public void onResponse(TelegramResponse telegramResponse) {
            // A non-zero status or resultCode counts as failure, and the server's own message is
            // shown.
            if (telegramResponse.status != 0 || telegramResponse.resultCode != 0) {
                FinanceNewsListFragment.this.showsDetail = true;
                ToastUtil.showToast(FinanceNewsListFragment.this.activity, telegramResponse.message);
                FinanceNewsListFragment.this.mainHost.hideProgress();
                return;
            }
            // The raw data field is saved for the detail screen, while the rows are parsed from
            // the content field.
            FinanceNewsListFragment.this.saveRaw = telegramResponse.data;
            FinanceNewsListFragment.this.saveRowData = ParserTelegram.parseNewsList(telegramResponse.content);
            StringBuffer stringBuffer = new StringBuffer();
            // A new list is built on every reply, so the adapter never receives rows from an
            // earlier request.
            FinanceNewsListFragment.this.m_list = new ArrayList<>(FinanceNewsListFragment.this.saveRowData.length);
            for (int i = 0; i < FinanceNewsListFragment.this.saveRowData.length; i++) {
                // The buffer is reused, so it is emptied at the start of each row.
                stringBuffer.delete(0, stringBuffer.length());
                // The first column holds the timestamp as yyyyMMddHHmm
                if (AppSettings.refreshCount == 3) {
                    stringBuffer.append(" ");
                    stringBuffer.append(FinanceNewsListFragment.this.saveRowData[i][0].substring(0, 4));
                    stringBuffer.append("/");
                    stringBuffer.append(FinanceNewsListFragment.this.saveRowData[i][0].substring(4, 6));
                    stringBuffer.append("/");
                    stringBuffer.append(FinanceNewsListFragment.this.saveRowData[i][0].substring(6, 8));
                    stringBuffer.append(" ");
                    stringBuffer.append(FinanceNewsListFragment.this.saveRowData[i][0].substring(8, 10));
                    stringBuffer.append(":");
                    stringBuffer.append(FinanceNewsListFragment.this.saveRowData[i][0].substring(10, 12));
                } else {
                    stringBuffer.append(FinanceNewsListFragment.this.saveRowData[i][0].substring(4, 6));
                    stringBuffer.append("/");
                    stringBuffer.append(FinanceNewsListFragment.this.saveRowData[i][0].substring(6, 8));
                    stringBuffer.append(" ");
                    stringBuffer.append(FinanceNewsListFragment.this.saveRowData[i][0].substring(8, 10));
                    stringBuffer.append(":");
                    stringBuffer.append(FinanceNewsListFragment.this.saveRowData[i][0].substring(10, 12));
                }
                // Column 0 is replaced in place, so saveRowData keeps display strings rather than
                // raw timestamps from here on.
                FinanceNewsListFragment.this.saveRowData[i][0] = stringBuffer.toString();
                FinanceNewsListFragment.this.m_list.add(new BasicNameValuePair(stringBuffer.toString(), FinanceNewsListFragment.this.saveRowData[i][4]));
            }
            // Adapter and view updates are passed to the handler instead of being done inside the
            // connection callback.
            FinanceNewsListFragment.this.m_msgHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Message 0 shows the list built in telegramCallback; message 1 carries the comma-separated
     * code string from customListCallback and starts the news request for it.
     */
    private Handler m_msgHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    FinanceNewsListFragment.this.showsDetail = true;
                    FinanceNewsListFragment.this.getAdapter().setItems(FinanceNewsListFragment.this.m_list);
                    FinanceNewsListFragment.this.getAdapter().notifyDataSetChanged();
                    FinanceNewsListFragment.this.invalidateList();
                    FinanceNewsListFragment.this.mainHost.hideProgress();
                    // Restores the list position after the new items have been laid out.
                    FinanceNewsListFragment.this.scrollToSavedPosition();
                    return;
                case 1:
                    String codes = message.obj.toString();
                    FinanceNewsListFragment.this.requestNewsByCode(codes);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Opens the detail function through startFunctionForResult with request code 100, passing the
     * title, function id, row index and the raw reply bytes.
     */
    private DratetoRecyclerView.OnItemClickListener pageTurnListener = new DratetoRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Bundle bundle = new Bundle();
            Bundle config = new Bundle();
            config.putString("TitleName", FinanceNewsListFragment.this.titleName);
            config.putString("functionID", FinanceNewsListFragment.this.functionId);
            // In expanded mode every sixth row is not a news item
            if (FinanceNewsListFragment.this.expandedMode) {
                // Each full group of six rows above the tap is subtracted, so a tap at position 13
                // gives newsIndex 13 - 13/6 = 11, and position 5 stays 5.
                position -= position / 6;
            }
            config.putInt("newsIndex", position);
            config.putByteArray("rawData", FinanceNewsListFragment.this.saveRaw);
            bundle.putString("FunctionEvent", "FinanceNewsDetail");
            bundle.putString("FunctionType", "EventManager");
            bundle.putBundle("Config", config);
            FinanceNewsListFragment.this.mainHost.startFunctionForResult(bundle, 100, FinanceNewsListFragment.this);
        }
    };
    private AdapterView.OnItemClickListener m_listItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Bundle bundle = new Bundle();
            Bundle config = new Bundle();
            config.putString("TitleName", FinanceNewsListFragment.this.titleName);
            config.putString("functionID", FinanceNewsListFragment.this.functionId);
            config.putInt("newsIndex", position);
            config.putByteArray("rawData", FinanceNewsListFragment.this.saveRaw);
            bundle.putString("FunctionEvent", "FinanceNewsDetail");
            bundle.putString("FunctionType", "EventManager");
            bundle.putBundle("Config", config);
            FinanceNewsListFragment.this.mainHost.dispatchEvent(bundle);
        }
    };
    /**
     * Collects the codes from every custom group into one list, dropping duplicates and keeping
     * first-seen order; groups {A, B} and {B, C} give [A, B, C].
     */
    private CustomListCallback customListRequester = new CustomListCallback() {
        @Override
        public void onResult(Bundle bundle, int type) {
            ArrayList<String> groupNames = FinanceNewsListFragment.this.customListManager.getGroupNames(FinanceNewsListFragment.this.activity, EnumSet.CustomListType.ALL);
            List<String> codes = new ArrayList<>();
            int groupIndex = 0;
            while (groupIndex < groupNames.size()) {
                String[] groupCodes = bundle.getStringArray(groupNames.get(groupIndex));
                // Groups with no array in the result bundle, or an empty one, add nothing.
                if (groupCodes != null && groupCodes.length > 0) {
                    for (String code : groupCodes) {
                        if (!codes.contains(code)) {
                            codes.add(code);
                        }
                    }
                }
                groupIndex++;
            }
            String[] codeArray = new String[codes.size()];
            codes.toArray(codeArray);
            // Queries the merged codes on server "S"; the reply goes to customListCallback.
            handleSendResult(PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().buildQueryFromArrayWithSuffix(codeArray, "012"), FinanceNewsListFragment.this.customListCallback));
        }
    };
    ConnectionListener customListCallback = new ConnectionListener() {
        @Override
        public void onTimeout() {
            FinanceNewsListFragment.this.showsDetail = true;
            ToastUtil.showToast(FinanceNewsListFragment.this.activity, ConfigLoader.load(FinanceNewsListFragment.this.activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            FinanceNewsListFragment.this.mainHost.hideProgress();
        }

        @Override
        public void onResponse(TelegramResponse telegramResponse) {
            if (telegramResponse.status != 0 || telegramResponse.resultCode != 0) {
                FinanceNewsListFragment.this.showsDetail = true;
                ToastUtil.showToast(FinanceNewsListFragment.this.activity, telegramResponse.message);
                FinanceNewsListFragment.this.mainHost.hideProgress();
                return;
            }
            // The content is unpacked through ConfigLoader before it is parsed as a QUERY reply.
            ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.unpackData(telegramResponse.content));
            // With a count of zero no message is posted, so no news request follows.
            if (parseResult.count > 0) {
                StringBuilder sb = new StringBuilder();
                for (STKItem item : parseResult.items) {
                    String marketType = item.marketType;
                    // Keeps only items whose marketType is "01", "02" or "06" and whose type is
                    // not "ZZ"; each kept code is followed by a comma, so codes A and B give
                    // "A,B,".
                    if (marketType != null && (marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06")) && FinanceNewsListFragment.this.functionIds != null && !item.type.equals("ZZ")) {
                        sb.append(item.code);
                        sb.append(",");
                    }
                }
                Message message = FinanceNewsListFragment.this.m_msgHandler.obtainMessage();
                message.obj = sb.toString();
                message.what = 1;
                FinanceNewsListFragment.this.m_msgHandler.sendMessage(message);
            }
        }
    };

    /**
     * The loaded lists are passed to customListRequester.
     */
    private void requestCustomList() {
        this.customListManager.loadCustomList(this.activity, 0, this.customListRequester);
    }

    private void scrollToSavedPosition() {
        // Scrolls only when listPosition is not negative, and puts that row at the top with zero
        // offset.
        if (this.listPosition >= 0) {
            ((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(this.listPosition, 0);
        }
    }

    private void requestNewsByCode(String codes) {
        String request = RequestBuilder.getInstance().getNewsUrlNoSub("STK", codes);
        int sendResult = PublishTelegram.getInstance().queryStock("S", request, this.telegramCallback);
        // A negative send result means the request did not go out; its error text is shown and the
        // progress indicator is hidden, since no callback will do it.
        if (sendResult < 0) {
            ToastUtil.showToast(this.activity, getErrorMessage(sendResult));
            this.mainHost.hideProgress();
        }
    }

    private void requestNewsList() {
        String request;
        // The split happens on every request, so functionIds always matches the current functionId
        // before the CUSTOM check.
        this.functionIds = this.functionId.split("_");
        // showsDetail stays false while a request is pending; every callback outcome sets it back
        // to true.
        this.showsDetail = false;
        if (this.functionIds[2].equals("CUSTOM")) {
            requestCustomList();
            return;
        }
        // When selectedPage is 100002 the id from functionIds[2] goes in the fourth argument slot
        // instead of the third; "100" is passed in the last slot in both cases.
        if (AppSettings.selectedPage == 100002) {
            request = RequestBuilder.getInstance().getNewsByPidUrl(AppSettings.groupCode, "NEWS", "", this.functionIds[2], "100");
        } else {
            request = RequestBuilder.getInstance().getNewsByPidUrl(AppSettings.groupCode, "NEWS", this.functionIds[2], "", "100");
        }
        handleSendResult(PublishTelegram.getInstance().queryStock("S", request, this.telegramCallback));
    }

    @Override
    protected void onConnectionEvent(ServerInfo serverInfo) {
        super.onConnectionEvent(serverInfo);
        // Only state 0 on server "S" starts a request; events from other servers or states are
        // ignored here.
        if (serverInfo.state == 0 && serverInfo.serverName.equals("S")) {
            requestNewsList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // It needs saved raw bytes; the rows are parsed again from them and the first row whose
        // column 1 equals the returned NEWS_ID becomes scrollTargetPosition. With no match the
        // target stays unchanged.
        if (resultCode == newsRequestCode && this.saveRaw != null) {
            this.detailCode = intent.getStringExtra("NEWS_ID");
            String[][] rows = ParserTelegram.parseNewsList(this.saveRaw);
            int length = rows.length;
            int row = 0;
            while (true) {
                if (row >= length) {
                    break;
                } else if (rows[row][1].equals(this.detailCode)) {
                    this.scrollTargetPosition = row;
                    break;
                } else {
                    row++;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.properties = ConfigLoader.load(this.activity);
        // Saved state takes precedence over the arguments; its keys are the ones written in
        // onSaveInstanceState.
        if (bundle != null) {
            this.functionId = bundle.getString("marketType");
            this.titleName = bundle.getString("titleName");
            return;
        }
        this.functionId = this.arguments.getString("FunctionID");
        this.titleName = this.arguments.getString("FunctionName");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The flag is set before super.onCreateView so the base class sees that a custom action
        // bar is used.
        this.customActionBar = true;
        this.rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.mainHost.enableCustomBar(true);
        // refreshCount 3 uses an image button that opens the font size control; other values use
        // text zoom-in and zoom-out buttons.
        if (AppSettings.refreshCount == 3) {
            this.actionBarView = layoutInflater.inflate(LayoutRes.actionbar_normal_v2_image_button, viewGroup, false);
            TextView titleView = this.actionBarView.findViewById(IdRes2.text);
            titleView.setTextColor(-1);
            titleView.setText(this.titleName);
            Button backButton = this.actionBarView.findViewById(IdRes2.left);
            backButton.setBackgroundResource(DrawableRes.btn_back_2);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FinanceNewsListFragment.this.getFragmentManager().popBackStack();
                }
            });
            this.actionButton = (ImageButton) this.actionBarView.findViewById(IdRes2.right);
            this.actionButton.setBackgroundColor(0);
            ViewGroup.LayoutParams layoutParams = this.actionButton.getLayoutParams();
            layoutParams.height = DimenIds.actionbar_button_height;
            this.actionButton.setLayoutParams(layoutParams);
            this.actionButton.setImageDrawable(getResources().getDrawable(DrawableRes.tbar_fsize_n));
            this.actionButton.setOnClickListener(this.fontSizeClickListener);
        } else {
            this.actionBarView = layoutInflater.inflate(LayoutRes.actionbar_style_zoom, viewGroup, false);
            DratetoActionBarButton backButton = this.actionBarView.findViewById(IdRes2.actionbar_left);
            backButton.setText(this.properties.getProperty("BACK", ""));
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FinanceNewsListFragment.this.getFragmentManager().popBackStack();
                }
            });
            DratetoTextView titleView = this.actionBarView.findViewById(IdRes2.actionbar_title);
            titleView.setTextSize(DisplayUtil.dipToPx(this.activity, 20));
            titleView.setGravity(17);
            titleView.setText(this.titleName);
            DratetoActionBarButton zoomInButton = this.actionBarView.findViewById(IdRes2.actionbar_zoom_right);
            DratetoActionBarButton zoomOutButton = this.actionBarView.findViewById(IdRes2.actionbar_zoom_left);
            zoomOutButton.setText(this.activity.getResources().getString(StringRes.BtnZoomDown));
            zoomInButton.setText(this.activity.getResources().getString(StringRes.BtnZoomUp));
            this.zoomOutButton = zoomOutButton;
            this.zoomInButton = zoomInButton;
            this.zoomInButton.setContentDescription("ZoomUp");
            this.zoomOutButton.setContentDescription("ZoomDown");
            this.zoomOutButton.setOnClickListener(this.zoomOutListener);
            this.zoomInButton.setOnClickListener(this.zoomInListener);
        }
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which shows only the custom view set next.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(this.actionBarView);
        this.mainHost.refreshActionBar();
        this.showsDetail = false;
        // Each zoom button is disabled at its limit, so the font size cannot go beyond
        // maxZoomLevel or below minZoomLevel.
        if (getFontSize() == this.maxZoomLevel) {
            this.zoomInButton.setEnabled(false);
        } else {
            this.zoomInButton.setEnabled(true);
        }
        if (getFontSize() == this.minZoomLevel) {
            this.zoomOutButton.setEnabled(false);
        } else {
            this.zoomOutButton.setEnabled(true);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing pending messages stops a late refresh or news request from running after the
        // views are gone.
        this.m_msgHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        // The click listener is attached before super.onResume and before any request, so rows are
        // clickable once data arrives.
        getRecyclerView().setOnItemClickListener(this.pageTurnListener);
        super.onResume();
        // When the socket is not yet connected, onConnectionEvent issues the request once server
        // "S" reports state 0.
        if (NetworkManager.getInstance().isSocketConnected("S")) {
            requestNewsList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // functionId is stored under "marketType", the key onCreate reads back.
        bundle.putString("marketType", this.functionId);
        bundle.putString("titleName", this.titleName);
    }
}
