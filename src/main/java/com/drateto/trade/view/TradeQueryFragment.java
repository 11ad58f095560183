package com.drateto.trade.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.securities.accounts.AccountsController;
import com.drateto.securities.accounts.AccountsView;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TelegramLoginCallback;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.IFunction;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A query tab of NewOrderFrame (entrusts, deals, positions ...): the page file its tab names (the
 * STOCK_TABS / FUTURES_TABS rows of the login's account data: title, page file) says what it sends
 * and shows, in "KEY=value" lines:
 * <ul>
 * <li>COMMAND: the TP command the query sends, its {NAME} places filled from the filter result
 * (IDNO, BID, ACC, PWD of the current account, and the filter's fields);</li>
 * <li>TABLE: the table of the answer that the list shows (none: the first one); COLUMNS: its
 * column titles, "," between;</li>
 * <li>FILTER: the filter's fields, "KEY:label:default" with ";" between (none: no filter);</li>
 * <li>ROW: the ForwardId a tapped row is handed on as (StockOrder, OddLotOrder ...), with the row's
 * cells; ACTION: a command a long-pressed row sends through the frame ({0}, {1} ... its cells).</li>
 * </ul>
 * The answer comes back to this page; commands of rows and confirm dialogs go through the frame's
 * ActionCallback, whose answers mark this page for reloading (setReloadNeeded), and the next
 * refresh queries again.
 */
public class TradeQueryFragment extends Fragment {

    /** Told when a row is handed on to another page (an order page of the frame). */
    public interface ForwardListener {
        void onForward(ForwardId id, String data);
    }

    /** The query a page sent last. */
    public static class Request {
        public String command;

        Request(String command) {
            this.command = command;
        }
    }

    /** The filter of the query: its fields' values, and the account values the frame puts in. */
    public static class Filter {
        private final HashMap<String, String> result = new HashMap<String, String>();
        final List<String[]> fields = new ArrayList<String[]>();

        Filter(String config) {
            for (String field : config.split(";")) {
                if (field.trim().isEmpty()) {
                    continue;
                }
                String[] f = field.split(":", -1);
                fields.add(new String[]{f[0], f.length > 1 ? f[1] : f[0]});
                result.put(f[0], f.length > 2 ? f[2] : "");
            }
        }

        public HashMap getFilterResult() {
            return result;
        }
    }

    private final Map<String, String> page = new LinkedHashMap<String, String>();
    private String url;
    private int accountType;
    private IFunction functionHost;
    private Activity hostActivity;
    private ImageView filterButton;
    private AccountsView.ActionCallback actionListener;
    private ForwardListener forwardListener;
    private Filter filter;
    private Request lastRequest;
    private boolean reloadNeeded;
    private boolean visible;
    private AccountsObject answer;
    private String message;
    private String[] selectedRow;
    private TextView accountTitle;
    private TextView secondAccountTitle;
    private TextView accountInfo;
    private LinearLayout listLayout;
    private ScrollView scrollView;

    /** Loads the page file (url "file://path") for an account type (0 stock, 1 futures, 2 GO, 3 EO). */
    public void init(String url, int accountType, IFunction functionHost) {
        this.url = url;
        this.accountType = accountType;
        this.functionHost = functionHost;
        page.clear();
        String path = url != null && url.startsWith("file://") ? url.substring("file://".length()) : url;
        try {
            for (String line : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).split("\\r?\\n")) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    page.put(line.substring(0, eq).trim(), line.substring(eq + 1));
                }
            }
        } catch (IOException | RuntimeException e) {
            message = "no page " + path;
        }
        String config = getFilterConfig();
        filter = new Filter(config == null ? "" : config);
    }

    public void setFilterButton(ImageView filterButton) {
        this.filterButton = filterButton;
    }

    public void setActionListener(AccountsView.ActionCallback actionListener) {
        this.actionListener = actionListener;
    }

    public void setForwardListener(ForwardListener forwardListener) {
        this.forwardListener = forwardListener;
    }

    public Filter getFilter() {
        return filter;
    }

    /** The page's filter fields; empty when the page has no filter. */
    public String getFilterConfig() {
        return page.get("FILTER");
    }

    public Request getLastRequest() {
        return lastRequest != null ? lastRequest : new Request(buildCommand());
    }

    public void setReloadNeeded(boolean reloadNeeded) {
        this.reloadNeeded = reloadNeeded;
    }

    public boolean needsReload() {
        return reloadNeeded;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(context);
        scrollView.addView(listLayout);
        show();
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listLayout = null;
        scrollView = null;
    }

    /** The page's command with its places filled from the filter result and the current account. */
    private String buildCommand() {
        HashMap<String, String> params = new HashMap<String, String>(filter == null ? new HashMap<String, String>() : filter.result);
        UserInfo user = UserGroup.getInstance().getUserInfo();
        if (user != null) {
            putIfAbsent(params, "IDNO", user.getId());
            putIfAbsent(params, "PWD", user.getPassword());
            UserDetailInfo account = user.getAccount(accountType);
            if (account != null) {
                putIfAbsent(params, "BID", account.getBranchId());
                putIfAbsent(params, "ACC", account.getAccountNumber());
            }
        }
        return new AccountsController(null, null, null).buildTelegram(page.get("COMMAND"), params);
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (TextUtils.isEmpty(params.get(key)) && value != null) {
            params.put(key, value);
        }
    }

    /** Sends the page's query; its answer fills the list. */
    public void query() {
        send(true);
    }

    /** The timed re-query of the frame: the same query without a progress indicator. */
    public void autoReload() {
        send(false);
    }

    private void send(final boolean progress) {
        if (TextUtils.isEmpty(page.get("COMMAND")) || hostActivity == null) {
            show();
            return;
        }
        lastRequest = new Request(buildCommand());
        reloadNeeded = false;
        if (progress && functionHost != null) {
            functionHost.setProgressVisible(true);
        }
        TPLibAdapter.getInstance(hostActivity).getLoginHelper().publishTPCommand(new TelegramLoginCallback() {
            @Override
            public void onSuccess(TPTelegramData data) {
                if (data.isSuccess() && data.tp instanceof AccountsObject) {
                    answer = (AccountsObject) data.tp;
                    message = answer.getMessage();
                } else {
                    message = data.message;
                }
                done(progress);
            }

            @Override
            public void onError(String code, String text) {
                message = text;
                done(progress);
            }
        }, lastRequest.command);
    }

    private void done(final boolean progress) {
        if (hostActivity == null) {
            return;
        }
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress && functionHost != null) {
                    functionHost.setProgressVisible(false);
                }
                show();
            }
        });
    }

    /** Shows the list again; a page marked for reloading queries again first. */
    public void refresh() {
        if (reloadNeeded && visible) {
            query();
        } else {
            show();
        }
    }

    /** The rows of the answer's table (the page's TABLE, or the first one), or none. */
    public String[][] getRows() {
        if (answer == null) {
            return new String[0][];
        }
        String name = page.get("TABLE");
        String[][] rows = name != null ? answer.getTable(name) : null;
        if (rows == null && name == null && !answer.getTables().isEmpty()) {
            rows = answer.getTables().values().iterator().next();
        }
        return rows == null ? new String[0][] : rows;
    }

    private void show() {
        if (listLayout == null) {
            return;
        }
        Context context = listLayout.getContext();
        listLayout.removeAllViews();
        if (!TextUtils.isEmpty(page.get("TITLE"))) {
            listLayout.addView(line(context, page.get("TITLE")));
        }
        if (!TextUtils.isEmpty(message)) {
            listLayout.addView(line(context, message));
        }
        if (!TextUtils.isEmpty(page.get("COLUMNS"))) {
            listLayout.addView(line(context, page.get("COLUMNS").replace(",", "  ")));
        }
        for (final String[] row : getRows()) {
            final TextView view = line(context, TextUtils.join("  ", row));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowAction(row, v);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onCellAction(v, row);
                    return true;
                }
            });
            view.setSelected(row == selectedRow);
            listLayout.addView(view);
        }
    }

    private static TextView line(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(8, 8, 8, 8);
        return view;
    }

    /** Opens the filter's fields; their values replace the filter result and the page queries again. */
    public void showFilter() {
        if (hostActivity == null || filter == null || filter.fields.isEmpty()) {
            return;
        }
        LinearLayout layout = new LinearLayout(hostActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final List<EditText> edits = new ArrayList<EditText>();
        for (String[] field : filter.fields) {
            layout.addView(line(hostActivity, field[1]));
            EditText edit = new EditText(hostActivity);
            edit.setText(filter.result.get(field[0]));
            layout.addView(edit);
            edits.add(edit);
        }
        new AlertDialog.Builder(hostActivity).setView(layout).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < edits.size(); i++) {
                    filter.result.put(filter.fields.get(i)[0], edits.get(i).getText().toString());
                }
                query();
            }
        }).setNegativeButton("取消", null).show();
    }

    /** Shows the frame's account in its account views. */
    public void bindAccountViews(TextView accountTitle, TextView secondAccountTitle, TextView accountInfo) {
        this.accountTitle = accountTitle;
        this.secondAccountTitle = secondAccountTitle;
        this.accountInfo = accountInfo;
    }

    public void onPageEnter() {
        visible = true;
    }

    public void onPageLeave() {
        visible = false;
    }

    public void scrollTo(int y) {
        if (scrollView != null) {
            scrollView.scrollTo(0, y);
        }
    }

    public void clearSelection() {
        selectedRow = null;
        show();
    }

    /** Sends a forward command of the frame's confirm dialog ("[code]command" or "{code}command") through the frame. */
    public void forward(String code, String forwardCode) {
        if (actionListener != null && !TextUtils.isEmpty(forwardCode)) {
            reloadNeeded = true;
            actionListener.onForwardRequest(new AccountsView.ActionCallback.ForwardRequest(forwardCode, null));
        }
    }

    /** A field of the quick order got or lost the focus. */
    public void onViewSelected(View view, String value, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /**
     * A long-pressed row: the page's ACTION command with the row's cells in its {0}, {1} ... places
     * is sent through the frame (cancel an entrust ...); the page reloads after its answer.
     */
    public void onCellAction(View view, String[] value) {
        String action = page.get("ACTION");
        if (TextUtils.isEmpty(action) || value == null || actionListener == null) {
            return;
        }
        for (int i = 0; i < value.length; i++) {
            action = action.replace("{" + i + "}", value[i] == null ? "" : value[i]);
        }
        reloadNeeded = true;
        actionListener.sendTelegram(new AccountsController(null, null, null).buildTelegram(action, getFilter().result), null);
    }

    public void onContextAction(Context context, View view, String[] value) {
        onCellAction(view, value);
    }

    /** A tapped row: selected, and handed on as the page's ROW forward (an order page) with its cells. */
    public void onRowAction(String[] data, View view) {
        selectedRow = data;
        if (view != null) {
            view.setSelected(true);
        }
        String row = page.get("ROW");
        if (TextUtils.isEmpty(row) || data == null) {
            return;
        }
        ForwardId id;
        try {
            id = ForwardId.valueOf(row);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (id == ForwardId.StockOrder && forwardListener != null) {
            forwardListener.onForward(id, TextUtils.join(",", data));
        } else if (actionListener != null) {
            actionListener.onForward(id, data);
        }
    }
}
