package app.banner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pellaza.FbsExtraParamWebFragment;
import com.pellaza.R;
import com.drateto.function.BaseFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.view.ChannelWebView;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;

import app.net.ConnectionListener;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.request.RequestBuilder;

import java.util.Vector;

public class FundPortalFragment extends BaseFragment {
    private FbsExtraParamWebFragment.ExtraParams httpParams;
    private DratetoWebViewExt webView;
    private View rootView;

    private View menuTab, portfolioTab, tradeTab, quotesTab, accountsTab;
    private TextView badgeText;
    private int messageCount = -1;
    private boolean initialized;

    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(R.id.ll_menu);
        }
    };

    private final View.OnClickListener portfolioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(R.id.ll_portfolio);
            Bundle config = new Bundle();
            config.putBoolean("Custom", true);
            sendFunctionEvent("FinanceListManager", config);
        }
    };

    private final View.OnClickListener tradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(R.id.ll_trade);
            sendFunctionEvent("Accounts", null);
        }
    };

    private final View.OnClickListener quotesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(R.id.ll_quotes);
            sendFunctionEvent("TypeQuoteFrame", null);
        }
    };

    private final View.OnClickListener accountsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(R.id.ll_accounts);
            sendFunctionEvent("SystemSettingCustom", null);
        }
    };

    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                showLoginErrorDialog();
            }
            return false;
        }
    });

    // =====================================================================
    // 取訊息數量
    // =====================================================================
    private void loadMessageCount() {
        String mailUrl = RequestBuilder.getInstance()
                .getMailUrl(AppSettings.groupCode, "01", "0", "50", AppConfig.productCode);

        PublishTelegram.getInstance().queryStock("S", mailUrl, new ConnectionListener() {
            @Override
            public void onConnect() { }

            @Override
            public void onMessage(TelegramResponse response) {
                if (response.statusCode == 0 && response.resultCode == 0) {
                    String transform = ConfigLoader.convertText(ConfigLoader.decodeData(response.content));
                    ReplyData data = parseReply(transform);
                    if (data != null && data.count != null && !data.count.isEmpty()) {
                        messageCount = Integer.parseInt(data.count);
                    } else {
                        messageCount = -1;
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (badgeText != null) {
                            if (messageCount == -1 || messageCount == 0) {
                                badgeText.setText("");
                                badgeText.setVisibility(View.GONE);
                            } else {
                                badgeText.setVisibility(View.VISIBLE);
                                badgeText.setText(String.valueOf(messageCount));
                            }
                        }
                    }
                });
            }
        });
    }

    private ReplyData parseReply(String reply) {
        ReplyData data = new ReplyData();
        String[] rows = reply.split("\r\n");
        if (rows[0].length() > 3) {
            data.type = rows[0].split(",")[0];
            data.name = rows[0].split(",")[1];
            data.time = rows[0].split(",")[2];
            data.count = rows[0].split(",")[3];
        }

        for (int i = 1; i < rows.length; ++i) {
            data.rows.add(rows[i].split("@@"));
        }
        return data;
    }

    private void sendFunctionEvent(String functionEvent, Bundle config) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", functionEvent);
        if (config != null) {
            bundle.putBundle("Config", config);
        }
        MainHost.sendEvent(bundle);
    }

    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.hide();

        setupHeader();
    }

    private void selectTab(int id) {
        ((TextView) rootView.findViewById(R.id.textView_menu)).setSelected(false);
        ((TextView) rootView.findViewById(R.id.textView_portfolio)).setSelected(false);
        ((TextView) rootView.findViewById(R.id.textView_trade)).setSelected(false);
        ((TextView) rootView.findViewById(R.id.textView_quotes)).setSelected(false);
        ((TextView) rootView.findViewById(R.id.textView_account)).setSelected(false);

        ((ImageView) rootView.findViewById(R.id.imageView_menu)).setBackground(getResources().getDrawable(R.drawable.new_portal_menu));
        ((ImageView) rootView.findViewById(R.id.imageView_portfolio)).setBackground(getResources().getDrawable(R.drawable.new_portal_portfolio));
        ((ImageView) rootView.findViewById(R.id.imageView_quotes)).setBackground(getResources().getDrawable(R.drawable.new_portal_quotes));
        ((ImageView) rootView.findViewById(R.id.imageView_account)).setBackground(getResources().getDrawable(R.drawable.new_portal_account));

        switch (id) {
            case R.id.ll_accounts: // account
                ((TextView) rootView.findViewById(R.id.textView_account)).setSelected(true);
                ((ImageView) rootView.findViewById(R.id.imageView_account)).performClick();
                ((ImageView) rootView.findViewById(R.id.imageView_account)).setBackground(getResources().getDrawable(R.drawable.new_portal_account_pressed));
                break;
            case R.id.ll_menu:
                ((TextView) rootView.findViewById(R.id.textView_menu)).setSelected(true);
                ((ImageView) rootView.findViewById(R.id.imageView_menu)).performClick();
                ((ImageView) rootView.findViewById(R.id.imageView_menu)).setBackground(getResources().getDrawable(R.drawable.new_portal_menu_pressed));
                break;
            case R.id.ll_portfolio:
                ((TextView) rootView.findViewById(R.id.textView_portfolio)).setSelected(true);
                ((ImageView) rootView.findViewById(R.id.imageView_portfolio)).performClick();
                ((ImageView) rootView.findViewById(R.id.imageView_portfolio)).setBackground(getResources().getDrawable(R.drawable.new_portal_portfolio_pressed));
                break;
            case R.id.ll_quotes:
                ((TextView) rootView.findViewById(R.id.textView_quotes)).setSelected(true);
                ((ImageView) rootView.findViewById(R.id.imageView_quotes)).performClick();
                ((ImageView) rootView.findViewById(R.id.imageView_quotes)).setBackground(getResources().getDrawable(R.drawable.new_portal_quotes_pressed));
                break;
            case R.id.ll_trade:
                ((TextView) rootView.findViewById(R.id.textView_trade)).setSelected(true);
                break;
        }
    }

    private void openSmartService(String userName) {
        Bundle data = new Bundle();
        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "ShowTradeWebUrl");

        Bundle config = new Bundle();
        config.putString("webviewtitle", "智能客服");

        String host = properties.getProperty("FBS_SMART_SERVICE", "");

        StringBuilder url = new StringBuilder();

        if (!TextUtils.isEmpty(userName)) {
            url.append(host);
            url.append("&");
            url.append("loginUser=");
            url.append(userName);
        } else {
            url.append(host);
        }

        config.putString("webviewrul", url.toString());
        data.putBundle("Config", config);

        MainHost.sendEvent(data);
        reportServiceUrl(url.toString());
    }

    private void showLoginErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("『無法取得智能客服認證碼，將以訪客身分登入』");
        builder.setCancelable(false);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openSmartService("");
            }
        });
        builder.show();
    }

    private void reportServiceUrl(String url) {
        UserInfo user = UserGroup.getInstance().getMainUser();

        String content = OrderRequestBuilder.buildUrlReport(user.getUserId(), user.getCurrentAccount().getBrokerId(),
                user.getCurrentAccount().getAccountId(), user.getUserName(), user.getUserKey(), AppSettings.getAppVersion(),
                AppConfig.productCode, url, ConfigLoader.getTimestamp());

        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), content, new ConnectionListener() {
            @Override
            public void onConnect() { }

            @Override
            public void onMessage(TelegramResponse response) {
                response.recycle();
            }
        });
    }

    private void bindTabClicks() {
        menuTab = rootView.findViewById(R.id.ll_menu);
        portfolioTab = rootView.findViewById(R.id.ll_portfolio);
        tradeTab = rootView.findViewById(R.id.ll_trade);
        quotesTab = rootView.findViewById(R.id.ll_quotes);
        accountsTab = rootView.findViewById(R.id.ll_accounts);

        menuTab.setOnClickListener(menuClickListener);
        portfolioTab.setOnClickListener(portfolioClickListener);
        tradeTab.setOnClickListener(tradeClickListener);
        quotesTab.setOnClickListener(quotesClickListener);
        accountsTab.setOnClickListener(accountsClickListener);
    }

    private void setupHeader(){
        View headerRoot = rootView.findViewById(R.id.fbs_new_portal_fund_header);

        ImageView back = headerRoot.findViewById(R.id.iv_order_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        TextView title = headerRoot.findViewById(R.id.tv_function_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(activity, 12));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setText("基金理財");
    }

    @Override
    protected void onServerResponse(ServerInfo info) {
        if (info.port == 0 && info.address.equals("S")) {
            loadMessageCount();
        }
    }

    protected DratetoWebViewExt createWebView() {
        return new ChannelWebView(activity, true) {
            @Override
            public String getChannel() {
                return "fund";
            }

            @Override
            public String getExtra() {
                return UserGroup.getInstance().getExtraInfo().toString();
            }

            @Override
            public Object getPrevious() {
                return null;
            }

            @Override
            protected String buildHttpParameter() {
                String url = super.buildHttpParameter() + "&" + httpParams.toString();
                // keep the web view's HTTP parameter in sync
                setHttpParameter(url);
                return url;
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpParams = new FbsExtraParamWebFragment.ExtraParams();
        initialized = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainHost.setBottomMenuVisible(false);

        rootView = getLayoutInflater().inflate(R.layout.fbs_new_portal_fund, container, false);

        setupActionBar(inflater, container);

        ViewGroup layout = rootView.findViewById(R.id.fbs_new_portal_fund_webview_web_content);
        webView = createWebView();

        String url = args.getString("Features", "");

        if (!TextUtils.isEmpty(url)) {
            webView.setWvprops(url);
        }

        webView.setAutoLoad(true);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p.weight = 1;
        layout.addView(webView, p);

        bindTabClicks();

        ((TextView) rootView.findViewById(R.id.textView_menu)).setSelected(true);
        ((ImageView) rootView.findViewById(R.id.imageView_menu)).setBackground(activity.getResources().getDrawable(R.drawable.new_portal_menu_pressed));

        return rootView;
    }

    private class ReplyData {
        public String type;
        public String name;
        public String time;
        public String count;

        public Vector<String[]> rows = new Vector<>();
    }
}
