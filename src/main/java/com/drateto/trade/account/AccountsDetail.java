/*
 * Builds a read-only scrollable page from the bundle PassArguments produced: an optional title,
 * then either the AccountsObject's message and each of its tables, or, when there is no
 * AccountsObject, the passed JSON printed out. The static fields hold query state that other
 * screens set before opening the page; being static, the values are shared by every instance and
 * persist until overwritten. Parameter carries the request's context: the command, the menu item
 * and the position it came from.
 */
package com.drateto.trade.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;

import org.json.JSONException;

import java.io.Serializable;
import java.util.Map;

/**
 * The account detail page: the answer of an account query (positions, orders, balances ...) as
 * PassArguments hands it in the "args" bundle: the page's title, the server's message and each
 * table of the answer, one line a row. The order screens set which query and tab it opens on.
 */
public class AccountsDetail extends BaseTradeFragment {
    /** Opened from an order screen's accounts detail button. */
    public static boolean fromOrder;
    /**
     * Static, so a value set before navigation survives this fragment being recreated within the
     * same process.
     */
    public static int queryType;
    public static String queryCode;
    public static int selectedTab;
    public static String selectedFunctionCode;

    /** The query a detail page shows: "code=command", and where it was opened from. */
    public static class Parameter implements Serializable {
        /**
         * Parameter is Serializable so it can travel inside a Bundle; the fixed serialVersionUID
         * keeps a serialized instance readable while the class is unchanged.
         */
        private static final long serialVersionUID = 1L;
        public String command;
        public String content;
        public boolean fromMenu;
        public String title;
        public int position;
        public AccountMenuHelper.MenuItem menuItem;
        public String menuTitle;
        public int mode;
        public String pageData;
        public String postData;
        public int selectedIndex;
        public String[][] menuItems;
        public String sendCommand;
        public String account;

        /**
         * Callers pass "code=command", for example code "Q1" and command "POS" give "Q1=POS".
         */
        public Parameter(String command) {
            this.command = command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    private TextView line(String text, int size) {
        TextView view = new TextView(hostActivity);
        view.setText(text);
        view.setTextSize(size);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout page = new LinearLayout(hostActivity);
        page.setOrientation(LinearLayout.VERTICAL);
        // Without arguments or an "args" bundle the page stays empty.
        Bundle args = arguments == null ? null : arguments.getBundle("args");
        if (args != null) {
            PassArguments passed = PassArguments.fromBundle(args);
            // The title line is added only when a parameter exists and its title is non-empty.
            if (passed.parameter != null && !TextUtils.isEmpty(passed.parameter.title)) {
                page.addView(line(passed.parameter.title, largeTextSize));
            }
            AccountsObject accounts = passed.accounts;
            if (accounts != null) {
                if (!TextUtils.isEmpty(accounts.getMessage())) {
                    page.addView(line(accounts.getMessage(), mediumTextSize));
                }
                // Each table gets a heading line with its key, then one small line per row.
                for (Map.Entry<String, String[][]> table : accounts.getTables().entrySet()) {
                    page.addView(line(table.getKey(), mediumTextSize));
                    for (String[] row : table.getValue()) {
                        // Cells are tab-joined, for example the row {"2330", "1000"} becomes
                        // "2330\t1000".
                        page.addView(line(TextUtils.join("\t", row), smallTextSize));
                    }
                }
            } else if (passed.json != null) {
                try {
                    // toString(2) indents by two spaces but declares JSONException, so the catch
                    // falls back to the compact one-line form.
                    page.addView(line(passed.json.json.toString(2), smallTextSize));
                } catch (JSONException e) {
                    page.addView(line(passed.json.json.toString(), smallTextSize));
                }
            }
        }
        ScrollView scroll = new ScrollView(hostActivity);
        scroll.addView(page);
        return scroll;
    }
}
