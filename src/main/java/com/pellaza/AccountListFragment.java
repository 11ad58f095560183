/*
 * Builds the account list screen on top of the base account list. It relabels the stock and
 * futures sections when the fragment is created and attaches a click handler to each menu row. It
 * also adds extra action rows for web auction, futures adviser conditional orders and two stock
 * order types. A menu click takes one of three routes: it forwards to a sub menu when the command
 * code starts with "%", opens a web function through the hosting activity, or fills the shared
 * detailParam and sends the command through requestHandler. The add...Items methods run in two
 * ways. With a null holder they collect row titles into destinctItemList; with a holder they bind
 * the row whose serverId matches.
 */
package com.pellaza;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.AccountListBase;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.DisplayUtil;
import launcher.FunctionLauncher;
import intent.ActionManager;
import adapter.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountListFragment extends AccountListBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These static labels are read later by addOrderItems and addActionItem, which compare
        // against stockName, so changing this text changes which rows get the stock order
        // handling.
        AccountHelper.stockName = "海外股市";
        AccountHelper.futuresName = "外期";
    }

    /**
     * Holds one menu item and its list position; the position is copied into detailParam when the
     * item opens a detail request.
     */
    private class MenuItemClickListener implements View.OnClickListener {
        AccountMenuHelper.MenuItem menuItem;
        int position;

        protected MenuItemClickListener(final AccountMenuHelper.MenuItem menuItem, final int position) {
            this.menuItem = menuItem;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {

            final String code = menuItem.itemCommand;
            final String macro = menuItem.itemCommandCode;

            // A "%" macro is a sub menu reference: "%SUB12" gives subId "12", logs
            // "FORWARD_SUB_MENU_SUB12", and opens the sub menu page with the full macro "%SUB12".
            if (macro.startsWith("%")) {
                final String subId = macro.replace("%SUB", "");
                ActionManager.getInstance().sendEvent(activity, "FORWARD_SUB_MENU_SUB" + subId);
                FunctionLauncher.from((IFunction) activity).open("AccountsV2", FunctionLauncher.PAGE_SUB_MENU, macro);
            } else {
                // The null check guards the cast. Web function codes are opened with every "@"
                // removed, so "@W3126" opens "W3126".
                if (AccountListFragment.this.activity != null && ((MyDrateto) AccountListFragment.this.activity).isWebFunctionCode(macro)) {
                    ((MyDrateto) activity).openFunction(macro.replaceAll("@", ""));
                } else {
                    // The command text is "macro=code", so macro "@Q01" with code "X" gives
                    // "@Q01=X". Every detail field is set before sendCommand, so the parameter is
                    // complete when the request goes out.
                    AccountListFragment.this.detailParam = new AccountsDetail.Parameter(macro + "=" + code);
                    AccountListFragment.this.detailParam.fromMenu = true;
                    AccountListFragment.this.detailParam.title = menuItem.itemName;
                    AccountListFragment.this.detailParam.position = position;
                    AccountListFragment.this.detailParam.menuItem = menuItem;
                    AccountListFragment.this.detailParam.menuTitle = UserGroup.getInstance().getAccountMenu().getTitle(menuItem.menuType);
                    AccountListFragment.this.detailParam.mode = 1;
                    AccountListFragment.this.requestHandler.sendCommand(macro, code, null, null);
                }
            }
        }
    }

    @Override
    protected void bindMenuItem(final AccountMenuHelper.MenuItem item, final int position, final ImageLoader.ViewHolder holder) {

        // Text fitting only runs when menuHelper knows the item's menu type, but the click
        // listener below is attached in every case.
        if (menuHelper.findMenu(item.menuType) != null) {
            DisplayUtil.fitText(holder.title, item.itemName, (int) DisplayUtil.getScreenWidth(activity),
                    DisplayUtil.dpToPx(activity, 18));
        }
        holder.layout.setOnClickListener(new MenuItemClickListener(item, position));
    }

    @Override
    protected void showTradeCounter(final ImageLoader.ViewHolder holder, final int count, final int position) {
        // The icon is hidden and a circle counter shown in its place. showOrderCounter does the
        // same with the order colours and takes its count already formatted as text.
        holder.icon.setVisibility(View.GONE);
        holder.counter.setVisibility(View.VISIBLE);
        holder.counter.setText(String.valueOf(count));
        holder.counter.setTextColor(getResources().getColor(R.color.accounts_list_item_trade_circle_number));
        holder.counter.setBackground(getResources().getDrawable(R.drawable.ic_circle_accounts_counter));
    }

    @Override
    protected void showOrderCounter(String orderCount, ImageLoader.ViewHolder holder) {
        holder.icon.setVisibility(View.GONE);
        holder.counter.setVisibility(View.VISIBLE);
        holder.counter.setText(orderCount);
        holder.counter.setTextColor(getResources().getColor(R.color.accounts_list_item_order_circle_number));
        holder.counter.setBackground(getResources().getDrawable(R.drawable.ic_circle_order_counter));
    }

    @Override
    protected void openPage(String funPin, String limitCode, String pageName) {
        // openPage writes into the existing detailParam rather than creating one, setting the
        // command to "funPin=pageName" and the title to limitCode before choosing a route.
        this.detailParam.setCommand(funPin + "=" + pageName);
        this.detailParam.title = limitCode;
        if (this.activity != null && ((MyDrateto) this.activity).isWebFunctionCode(funPin)) {
            ((MyDrateto) this.activity).openFunction(funPin.replaceAll("@", ""));
        } else if (pageName.startsWith("[") || pageName.startsWith("{")) {
            // A pageName starting with "[" or "{" is sent as data as it stands; any other pageName
            // is parsed as a query into a fresh map, stored as pageData and shown.
            this.requestHandler.sendData(funPin, pageName, null);
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            this.detailParam.pageData = this.requestHandler.parseQuery(pageName, hashMap);
            this.requestHandler.showPage(this.detailParam.pageData, true);
        }
    }

    @Override
    protected void addSpecialItems(String accountFlag, ImageLoader.ViewHolder holder, ArrayList<String> destinctItemList, String serverId) {
        // countTitle is the 1-based position of the last entry equal to webTitle, or "" when
        // absent: list [A, webTitle, B] gives "2".
        if (accountFlag.equals("證券")) {
            String webTitle = ACCInfo.getMessage("FBS_WEBACUTION");
            String countTitle = "";
            for (int i = 0; i < destinctItemList.size(); i++) {
                if (webTitle.equals(destinctItemList.get(i))) {
                    countTitle = String.valueOf(i + 1);
                }
            }

            // The row is bound only during a pass with a holder whose serverId is the web auction
            // title.
            if (holder != null && serverId.equals(webTitle)) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While isActionBlocked(null) is true the click does nothing; otherwise it
                        // logs "WebAuction" and hands functionHost a bundle naming the event and
                        // its header.
                        if (!AccountListFragment.this.isActionBlocked(null)) {
                            ActionManager.getInstance().sendEvent(activity, "WebAuction");

                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "WebAuction");
                            bundle.putString("HeaderName", "有價證券競拍");
                            functionHost.onSaveArgs(bundle);
                        }
                    }
                };

                addActionItem(webTitle, countTitle, listener, holder);
            }

        } else if (G.FUNTINVEST_ENABLE && accountFlag.equals("期權")) {
            String funTitle = ACCInfo.getMessage("FBS_FUNTINVEST");
            String countTitle = "";
            for (int i = 0; i < destinctItemList.size(); i++) {
                if (funTitle.equals(destinctItemList.get(i))) {
                    countTitle = String.valueOf(i + 1);
                }
            }

            if (holder != null && serverId.equals(funTitle)) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AccountListFragment.this.isActionBlocked(null)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "FBS_FUNTINVEST");
                            bundle.putString("HeaderName", "期顧條件單");
                            functionHost.onSaveArgs(bundle);
                        }
                    }
                };

                addActionItem(funTitle, countTitle, listener, holder);
            } else if (!destinctItemList.contains(funTitle)) {
                destinctItemList.add(funTitle);
            }
        }
    }

    @Override
    protected boolean handleSpecialCommand(final int index, final String accountFlag) {
        final String serverId = AccountHelper.getServerId(accountFlag);
        final List<AccountMenuHelper.MenuItem> list = menuHelper.getMenus().getItems(serverId);
        // A null or empty menu list leaves the command to the caller by returning false.
        if (list != null && list.size() > 0) {
            String commandCode = list.get(index).itemCommandCode;
            // Only these four codes are consumed here; they open as web functions with "@"
            // removed, and true tells the caller the command was handled.
            if (commandCode.equals("@AGREESIGN") || commandCode.equals("@AGREESIGNGO") || commandCode.equals("@W04001") || commandCode.equals("@W3126")) {
                ((MyDrateto) activity).openFunction(commandCode.replaceAll("@", ""));
                return true;
            }
        }

        return false;
    }

    @Override
    protected void addOrderItems(String accountStr, ImageLoader.ViewHolder holder, ArrayList<String> destinctItemList, String serverId, int count) {
        // Every group except "基金" gets the suffix, so stockName "海外股市" gives "海外股市下單", while "基金"
        // keeps "".
        String str = "";
        if (!accountStr.equals("基金")) {
            str = accountStr + "下單";
        }
        // The stock order row is bound here only with a holder and a matching serverId. count
        // picks the order type: 1 opens "FBSUST" directly, 2 goes through the account check, and
        // any other count binds nothing.
        if(holder != null && serverId.equals(str) && accountStr.equals(AccountHelper.stockName)) {
            if(count==1) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MyDrateto) activity).openFunction("FBSUST");
                    }
                };

                addActionItem(str, String.valueOf(count), listener, holder);
            }else if(count==2) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With at least one account from getAccounts(activity, 2), GO_Order is
                        // forwarded with an empty Config bundle; with none, the no-account dialog
                        // is shown for the same event.
                        List<UserDetailInfo> userDetailInfoList = UserGroup.getInstance().getAccounts(activity, 2);
                        if (userDetailInfoList != null && !userDetailInfoList.isEmpty()) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "GO_Order");
                            Bundle config = new Bundle();
                            b.putBundle("Config", config);
                            functionHost.onSaveArgs(b);
                        } else {
                            ((MyDrateto) activity).showNoAccountDialog("GO_Order");
                        }

                    }
                };

                addActionItem(str, String.valueOf(count), listener, holder);
            }
        }else {
            if(holder == null) {
                // The contains check stops a second collecting pass from adding the pair again, so
                // the list never holds more than two stock order entries.
                if (accountStr.equals(AccountHelper.stockName)&& !destinctItemList.contains(str))
                {
                    // one entry for each order type (smart and simple)
                    destinctItemList.add(str);
                    destinctItemList.add(str);
                }
            }
            // The base class handles every case except the stock binding path, including the
            // collecting pass right after the two entries are added.
            super.addOrderItems(accountStr, holder, destinctItemList, serverId, count);
        }
    }

    @Override
    protected void addActionItem(String accountId, String title, View.OnClickListener listener, ImageLoader.ViewHolder holder) {
        String accountIdn = "";
        // Stock order rows are renamed by their counter title: "1" gives "海外股市(智慧下單)" and "2"
        // gives "海外股市(簡易下單)". Any other title, or any other accountId, passes through unchanged.
        if(accountId.equals(AccountHelper.stockName + "下單"))
        {
            if(title.equals("1"))
                accountIdn = AccountHelper.stockName + "(智慧下單)";
            else if(title.equals("2"))
                accountIdn = AccountHelper.stockName + "(簡易下單)";
        }

        if(!TextUtils.isEmpty(accountIdn))
        {
            super.addActionItem(accountIdn, title, listener, holder);
        }else
            super.addActionItem(accountId, title, listener, holder);

    }
}
