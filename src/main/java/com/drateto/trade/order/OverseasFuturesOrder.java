/*
 * Builds an overseas futures order form. It downloads the exchange and contract list file, lets
 * the user pick an exchange, a product and a contract month, and requests that contract's quote.
 * It then fills the price fields, either as decimals or as an integer plus a fractional numerator,
 * checks the form, builds a TradeInfo, signs it with the user's certificate and publishes the
 * order telegram. Server replies arrive in onResponse by function id (GETFILE, GETRANGE, GETSTK,
 * W1701). Each step posts a uiHandler or eventHandler message that starts the next, so the chain
 * runs list → markets → products → months → quote. State shared along the chain: stockKeys
 * (carried order data), selectedId, priceInfo and touchPriceMode.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import codec.ByteConverter;
import support.CertificateChecker;
import helper.CodecHelper;
import storage.FileHelper;
import util.Logger;
import sign.SignDataBuilder;
import com.drateto.variable.utility.StringUtil;
import helper.TradeRecordUtils;
import oddlot.OddLotHost;
import launcher.FunctionLauncher;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.net.StatusListener;
import app.net.TelegramResponse;
import quote.QuoteHelper;
import app.resource.LayoutResources;
import app.resource.StringResources;
import app.resource.ViewIds;
import toast.DialogUtil;
import app.request.RequestBuilder;

import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ContractData;
import com.drateto.securities.object.ContractGroup;
import com.drateto.securities.object.ContractListManager;
import com.drateto.securities.object.OrderRequest;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.OrderSetting;
import com.drateto.securities.object.PriceInfo;
import com.drateto.securities.object.PriceRules;
import com.drateto.securities.object.TelegramBuilder;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PriceValues;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import util.DateUtil;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.NumberUtil;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.StockUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FuturesNumberView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * The page relies on BaseTrade for its common widgets and send state (priceInput, quantityInput,
 * stockItem, stockKeys, tradeInfo, orderSent) and receives server status changes as a
 * StatusListener. It acts as the callback for every telegram it publishes, so list, range, quote
 * and order replies all come back through onResponse, and the page tells them apart only by the
 * reply's function id.
 */
public class OverseasFuturesOrder extends BaseTrade implements StatusListener {
    /**
     * 1 when TPParameters supplies a list of trade types, which shows the position picker
     * (eo_layout_type2); 0 shows the day-trade checkbox instead. It is static, so the value set by
     * the latest onCreate holds for every instance, and buildTradeInfo and onConfirmClick branch
     * on it.
     */
    protected static int tradeTypeMode;
    /**
     * The list type last requested. requestContractList sets it to "ELIST" and checkAccountAndLoad
     * resets it to "", and saveContractList only processes a reply while it names ELIST or OLIST.
     * It is static and compared with the static eListLoaded flag, so a new page can reuse a list
     * that an earlier page loaded.
     */
    protected static String currentListType = "";
    /**
     * saveContractList goes ahead only while this is empty; it is static, so the value is shared
     * by every instance.
     */
    static String pendingListType = "";
    /**
     * Contracts (one per month) from the last GETRANGE reply. buildContractEntries turns them into
     * month entries, and resetOrder sets them to null. onConfirmClick checks tradability only when
     * exactly one contract is listed.
     */
    protected ArrayList<STKItem> rangeItems;
    /**
     * One entry per rangeItems element, in the same order, so a position picked in the month
     * dialog indexes both lists alike.
     */
    protected ArrayList<ItemEntry> contractEntries;
    /**
     * Exchange code mapped to its product group, rebuilt by saveContractList for ELIST and PLIST
     * replies; loadMarketItems looks up the chosen exchange here.
     */
    protected Hashtable<String, ContractGroup> itemGroups;
    /**
     * Labels in the product dialog, split on ";" from itemChoices.joinedNames. Index i matches
     * index i of itemChoices' arrays because both are filled in one pass.
     */
    protected String[] itemNames;
    /**
     * Holds month labels after buildContractEntries, and is overwritten with the ";"-split extras
     * of the picked product by splitItemIds.
     */
    protected String[] itemIds;
    protected TextView marketText;
    protected TextView itemText;
    protected TextView monthText;
    protected RadioGroup buySellGroup;
    /**
     * Bound only when tradeTypeMode is 0, so code that touches it checks for null first.
     */
    protected CheckBox dayTradeCheck;
    protected Button tradeTypeButton;
    protected Button priceTypeButton;
    /**
     * The touch (stop) price integer part; in touchPriceMode the fractional part lives in
     * touchPriceMemberEdit.
     */
    protected EditText touchPriceEdit;
    /**
     * The numerator of the order price when the denominator is fractional, e.g. price 101 with
     * member 16 over 32 means 101.5.
     */
    protected EditText priceMemberEdit;
    protected EditText touchPriceMemberEdit;
    /**
     * Reset to true by every onStockLoaded, and false when the quote's I_E1 extra is "N";
     * buildTradeInfo and the confirmation text read the day-trade checkbox only while it is true.
     */
    protected boolean dayTradeEnabled;
    protected ContractListManager listManager;
    /**
     * The month choice kept across the month dialog: label text, contract id tag, list index and
     * buy/sell side.
     */
    protected OrderSelection pendingTarget;
    /**
     * Restored from saved state in onCreate; message 9 writes it, restoredPriceType and
     * restoredTouchPrice back once the quote has arrived, then clears all three.
     */
    protected String restoredPrice;
    protected String restoredPriceType;
    protected String restoredTouchPrice;
    /**
     * When set, buildContractEntries requests this contract's quote and clears it, unless a
     * pendingCode or monthSuffix comes first.
     */
    protected String restoredSelectedId;
    protected QuoteHelper quoteHelper;
    /**
     * Price, tick, denominator, order types and flags of the current quote, built by loadPriceInfo
     * and set to null by resetOrder. The price-field methods hide the fraction rows while it is
     * null.
     */
    protected PriceInfo priceInfo;
    protected boolean restoringFields;
    /**
     * The enabled products of the chosen exchange as parallel arrays (codes, names, rangeIds,
     * extras); count is the number of enabled entries.
     */
    protected ContractData itemChoices;
    /**
     * Replaced by the list manager's exchange names once the list file is loaded; the index into
     * it is also the index into listManager.getCodes().
     */
    protected String[] marketNames = new String[]{"美國股市", "香港股市"};
    /**
     * Labels for limit, market, stop-limit and stop-market. loadPriceTypes replaces them with the
     * quote's allowed types, and the price-field methods compare the button text against these
     * exact strings.
     */
    protected String[] priceTypeNames = new String[]{"限價", "市價", "停損限價", "停損市價"};
    protected String[] defaultPriceTypes = new String[]{"限價", "市價", "停損限價", "停損市價"};
    /**
     * Auto, open and close; loadTradeTypes or onCreateView replace it with the TPParameters list
     * when one exists.
     */
    protected String[] tradeTypeNames = new String[]{"自動", "新倉", "平倉"};
    /**
     * "B" or "S" as read from the radio group by validateOrder, or "" when no side is checked.
     */
    protected String sideCode = "";
    protected String sideName = "";
    /**
     * The product code of the chosen item, taken from the quote's I_1 extra when present,
     * otherwise derived from selectedId.
     */
    protected String productCode = "";
    /**
     * The exchange code matching marketIndex in listManager.getCodes(), passed to loadMarketItems
     * and sent as the order's market code.
     */
    protected String symbolCode = "";
    /**
     * True when the quote's denominator is fractional. Prices are then split into an integer field
     * and a numerator field, and stepping, validation and order building combine or split the two.
     */
    protected boolean touchPriceMode = false;
    protected String marketName = "";
    /**
     * The contract id whose quote message 4 requests; onSaveInstanceState stores it so a recreated
     * page can ask for the same contract.
     */
    protected String selectedId = "";
    /**
     * A month code built by buildMonthSuffix from carried order data. buildContractEntries uses it
     * to find the matching contract, and it is cleared once that contract's quote is requested.
     */
    protected String monthSuffix = "";
    /**
     * 0 until a list file reply is accepted, 1 after it, and 2 once checkAccountAndLoad has moved
     * on to loading the markets. onResponse accepts GETFILE only at stage 0.
     */
    protected int listStage = 0;
    /**
     * Bit 1 is set when the list file is accepted; checkAccountAndLoad refuses to load unless some
     * bit is set.
     */
    protected int listFlags = 0;
    /**
     * While true, a limit-price relayout in initPriceFields keeps what is in the price field
     * instead of the quote price; message 4 clears it before each new quote.
     */
    protected boolean priceLocked = false;
    protected int marketIndex = 0;
    protected int itemIndex = 0;
    /**
     * Month label restored from saved state. buildContractEntries and handleServerInfo show it in
     * place of the first contract's label, then clear it.
     */
    protected String savedMonth = "";
    protected String savedTradeType = "";
    protected String savedPriceKind = "";
    protected boolean savedDayTrade = false;
    protected String savedTouchOrderPrice = "";
    protected String savedTouchOrderPriceMember = "";
    protected String savedOrderPrice = "";
    protected String savedOrderPriceMember = "";
    /**
     * When set, loadMarkets shows this exchange name and uses pendingMarketIndex instead of the
     * index derived from marketIndex, then clears both.
     */
    protected String pendingMarket = "";
    protected int pendingMarketIndex = 0;
    /**
     * When set, buildContractEntries uses it as the month field's tag instead of the first
     * contract's id.
     */
    protected String pendingTag = "";
    /** The order box settings (numbered options, default volume) and whether the account uses them. */
    protected OrderSetting orderSetting = new OrderSetting();
    protected boolean orderBoxEnabled;
    /** The contract id restored from the saved state; its quote is asked again once the servers are up. */
    protected String pendingCode = "";
    /**
     * True when onCreate received order data under the EODATA argument; buildContractEntries then
     * keeps the carried month unless stockKeys[10] is "Y".
     */
    protected boolean eoDataFlag;
    /**
     * Set when the main quote server reports up; handleServerInfo clears both ready flags once
     * both servers are up or when the E server drops.
     */
    protected boolean mainReady;
    protected boolean pushReady;
    /**
     * When true, onCreateView skips the list request and handleServerInfo sends it once the main
     * server is up.
     */
    protected boolean initPending;
    /**
     * Set when certificate signing throws; sendOrder then shows the signing message and clears it.
     */
    protected boolean signFailed;
    /**
     * While true, an accepted list reply does not post the account check.
     */
    protected boolean paused;
    /**
     * Guards onConfirmClick against reentry while it validates and builds the order; a second
     * click during that time only shows a toast.
     */
    protected boolean ordering;
    protected boolean customLayout;
    /**
     * Id returned by the last publish call.
     */
    protected int telegramId;
    protected TPTelegramData tpData;
    /**
     * A market-price entry is first replaced by the item's default price, so the step starts from
     * a number rather than the market label.
     */
    protected View.OnClickListener priceIncreaseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String price = priceInput.getText().toString();
            if (price.equals("")) {
                return;
            }
            if (price.contains("市價")) {
                STKItem item = stockItem;
                if (item != null) {
                    setDefaultPrice(priceInput, item);
                }
            }
            // 1 means up and 2 means down; stepPrice reads it to pick the change direction.
            priceDirection = 1;
            applyPriceStep();
            onPriceChanged();
        }
    };
    protected View.OnClickListener priceDecreaseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String price = priceInput.getText().toString();
            if (price.equals("")) {
                return;
            }
            if (price.contains("市價")) {
                STKItem item = stockItem;
                if (item != null) {
                    setDefaultPrice(priceInput, item);
                }
            }
            priceDirection = 2;
            applyPriceStep();
            onPriceChanged();
        }
    };
    /**
     * The Handler() constructor binds to the looper of the thread that creates this page. Message
     * 0 requests the contract list, and 1 checks the account and loads the markets.
     */
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what == 0) {
                requestContractList();
            } else if (what == 1) {
                checkAccountAndLoad();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    protected Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 2:
                    showMarketItems();
                    break;
                case 3:
                    requestContractRange(message.obj.toString());
                    break;
                case 4:
                    // An empty selectedId sends no request, so a page with no contract chosen
                    // shows no progress dialog.
                    if (!selectedId.equals("")) {
                        priceLocked = false;
                        requestStock(selectedId);
                    }
                    break;
                case 5:
                    // Needs stockItem set, which holds because only the successful GETSTK branch
                    // posts 5.
                    updateTicks(stockItem.bestPrices);
                    onStockLoaded();
                    break;
                case 6:
                    if (stockItem != null) {
                        subscribeQuote(stockItem.code);
                    }
                    break;
                case 7:
                    refreshBestFive();
                    break;
                case 8:
                    // The order box option decides whether the whole form is cleared; the send
                    // state is reset either way so the next order can go.
                    if (orderSetting.isClearAfterOrder()) {
                        resetOrder(true);
                    }
                    resetSendState();
                    break;
                case 9:
                    restorePriceFields();
                    // Cleared only after the restore, so the restored values are not overwritten
                    // by the quote price.
                    restoringFields = false;
                    break;
                case 10:
                    clearBestFive();
                    rootView.invalidate();
                    break;
                case 99:
                    // The cast matches updateTicks, which is the only place in this class that
                    // posts 99.
                    onTickList((ArrayList<String[]>) message.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Picking an exchange loads its products. The position indexes marketNames and the list
     * manager's code array alike; with no code array, only the month field and the order are
     * cleared.
     */
    protected View.OnClickListener marketPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyDialog = DialogUtil.createListDialog(activity, marketNames, "選擇交易所", true,
                    new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    marketIndex = position;
                    String[] codes = listManager.getCodes();
                    if (codes != null) {
                        marketName = marketNames[position];
                        symbolCode = codes[position];
                        marketText.setText(marketName);
                        loadMarketItems(symbolCode);
                    }
                    TextView month = monthText;
                    if (month != null) {
                        month.setText("");
                    }
                    // resetOrder(false) clears price, month and quote but keeps the chosen
                    // buy/sell side.
                    resetOrder(false);
                    notifyDialog.dismiss();
                }
            });
            notifyDialog.show();
        }
    };
    /**
     * Picking a product fills the product fields, requests its month range and clears the old
     * quote.
     */
    protected View.OnClickListener itemPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyDialog = DialogUtil.createListDialog(activity, itemNames, "選擇商品", true,
                    new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    itemIndex = position;
                    // An exchange with no enabled product disables the confirm button and stops
                    // here, so no range is requested.
                    if (itemChoices.count < 1) {
                        rootView.findViewById(ViewIds.But_Confirm).setEnabled(false);
                        showProgress("此交易所無可交易商品!不可下單!");
                        return;
                    }
                    rootView.findViewById(ViewIds.But_Confirm).setEnabled(true);
                    // Carried order data with a sixth field puts its price back after the field is
                    // cleared; without carried data the month label is cleared.
                    if (itemNames != null) {
                        priceInput.setText("");
                        String[] data = stockKeys;
                        if (data == null) {
                            TextView month = monthText;
                            if (month != null) {
                                month.setText("");
                            }
                        } else if (data.length >= 6) {
                            // A carried price in stockKeys[5] is refilled only when stockKeys has
                            // at least six fields.
                            priceInput.setText(data[5]);
                        }
                        String label = itemNames[position];
                        // Labels look like "name[code]", so the name is the text before "[":
                        // "Gold[GC]" becomes "Gold". A label with no bracket is used whole.
                        String name = label.contains("[") ? label.substring(0, label.indexOf("[")) : label;
                        String ids = "";
                        // Every enabled choice with that name adds its extra to a ";"-joined list,
                        // and productCode ends as the code of the last matching choice.
                        for (int i = 0; i < itemChoices.count; i++) {
                            if (itemChoices.names[i].trim().equals(name.trim())) {
                                if (!ids.equals("")) {
                                    ids = ids + ";" + itemChoices.extras[i];
                                } else {
                                    ids = itemChoices.extras[i];
                                }
                                productCode = itemChoices.codes[i];
                            }
                        }
                        splitItemIds(ids);
                        itemText.setText(label);
                    }
                    // rangeIds is indexed by the dialog position, which works because itemNames
                    // and itemChoices are filled in the same order.
                    requestContractRange(itemChoices.rangeIds[position]);
                    // Order box option 5 with the reset-volume setting puts the default volume
                    // back for each new product.
                    if (orderBoxEnabled && orderSetting.isEnabled(5) && orderSetting.isResetVolume()) {
                        setDefaultVolume();
                    }
                    // clearPriceFields also drops stockItem, so stepping and best-price clicks do
                    // nothing until the new quote arrives.
                    clearPriceFields();
                    clearBestFive();
                    notifyDialog.dismiss();
                }
            });
            notifyDialog.show();
        }
    };
    @SuppressLint("InflateParams")
    protected View.OnClickListener monthPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (contractEntries == null) {
                return;
            }
            // The current month and side are saved before the dialog opens, so pendingTarget keeps
            // the side when the user picks a new month.
            if (!monthText.getText().toString().equals("") && !monthText.getText().toString().equals("--")) {
                saveMonthSelection();
            }
            String[] contractNames = new String[contractEntries.size()];
            for (int i = 0; i < contractEntries.size(); i++) {
                contractNames[i] = contractEntries.get(i).label;
            }
            notifyDialog = DialogUtil.createListDialog(activity, contractNames, "請選擇", false,
                    new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (pendingTarget == null) {
                        pendingTarget = new OrderSelection();
                    }
                    pendingTarget.text = contractEntries.get(position).label;
                    pendingTarget.tag = contractEntries.get(position).key;
                    // Called on the UI thread, where runOnUiThread runs at once, so the tag read
                    // on the next line is already the picked contract's key.
                    showMonthSelection();
                    selectedId = monthText.getTag().toString();
                    // A new month resets the price type to the first allowed type and lays the
                    // price rows out again.
                    priceTypeButton.setText(priceTypeNames[0]);
                    updatePriceFields();
                    TextView tradeType = tradeTypeButton;
                    if (tradeType != null) {
                        tradeType.setText(tradeTypeNames[0]);
                    }
                    // The account's default side then replaces the side set from pendingTarget; a
                    // default other than "1" or "2" clears it.
                    setBuySell(accountInfo.getDefaultSide());
                    // Message 4 requests the new contract's quote through selectedId.
                    eventHandler.sendEmptyMessage(4);
                    notifyDialog.dismiss();
                }
            });
            notifyDialog.show();
        }
    };
    /**
     * Repaints both radio labels grey, then whites the checked one and sets the page colour for
     * buy, sell or none; -1 is the id RadioGroup reports after clearCheck.
     */
    protected RadioGroup.OnCheckedChangeListener sideChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int buyId = ViewIds.eo_rb_buy;
            ((RadioButton) rootView.findViewById(buyId)).setTextColor(-6050126);
            int sellId = ViewIds.eo_rb_sell;
            ((RadioButton) rootView.findViewById(sellId)).setTextColor(-6050126);
            if (checkedId == buyId) {
                ((RadioButton) rootView.findViewById(buyId)).setChecked(true);
                ((RadioButton) rootView.findViewById(buyId)).setTextColor(Color.WHITE);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
            } else if (checkedId == sellId) {
                ((RadioButton) rootView.findViewById(sellId)).setChecked(true);
                ((RadioButton) rootView.findViewById(sellId)).setTextColor(Color.WHITE);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
            } else if (checkedId == -1) {
                ((RadioButton) rootView.findViewById(buyId)).setChecked(false);
                ((RadioButton) rootView.findViewById(sellId)).setChecked(false);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundNone));
            }
        }
    };
    /**
     * Only changes the button text; buildTradeInfo maps that text to a position type when the
     * order is built.
     */
    protected View.OnClickListener tradeTypePickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyDialog = DialogUtil.createListDialog(activity, tradeTypeNames, "選擇倉別", true,
                    new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    tradeTypeButton.setText(tradeTypeNames[position]);
                    notifyDialog.dismiss();
                }
            });
            notifyDialog.show();
        }
    };
    /**
     * Changing the price type lays the price, numerator and touch rows out again for the new type.
     */
    protected View.OnClickListener priceTypePickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyDialog = DialogUtil.createListDialog(activity, priceTypeNames, "選擇類別", true,
                    new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    priceTypeButton.setText(priceTypeNames[position]);
                    updatePriceFields();
                    notifyDialog.dismiss();
                }
            });
            notifyDialog.show();
        }
    };

    /**
     * Sets the month, product and side from carried order data. A three-char month has a month
     * char then two year digits, each converted by PriceCalculator into a label; a six-char month
     * is used as the label itself. Either builds monthSuffix for buildContractEntries, and the
     * used fields are cleared so they apply once.
     */
    private void applyMonthFromOrderData() {
        if (!stockKeys[2].equals("") && stockKeys[2].length() == 3) {
            String month = PriceCalculator.yearSuffix(stockKeys[2].substring(1, 3))
                    + PriceCalculator.monthLetter(stockKeys[2].substring(0, 1));
            monthText.setText(month);
            stockKeys[2] = "";
            buildMonthSuffix(month);
            productCode = stockKeys[1];
        } else if (stockKeys[2].length() == 6) {
            buildMonthSuffix(stockKeys[2]);
            monthText.setText(stockKeys[2]);
            String[] data = stockKeys;
            productCode = data[1];
            data[1] = "";
            data[2] = "";
        } else {
            monthText.setText(stockKeys[2]);
            stockKeys[2] = "";
        }
        // "B" and "S" check the matching radio button. An empty side goes through setBuySell("0"),
        // which clears the check.
        if (!stockKeys[4].equals("")) {
            if (stockKeys[4].equals("B")) {
                buySellGroup.check(ViewIds.eo_rb_buy);
            } else if (stockKeys[4].equals("S")) {
                buySellGroup.check(ViewIds.eo_rb_sell);
            }
        } else {
            setBuySell("0");
        }
    }

    /**
     * Turns the range reply into month entries and picks the contract to quote. A monthSuffix from
     * carried data selects the first range item that matches it; saved state, carried data or the
     * first entry set the month field. Then one quote request (message 4) goes out, for the first
     * of pendingCode, monthSuffix, restoredSelectedId or selectedId that is non-empty.
     */
    protected void buildContractEntries() {
        if (rangeItems != null) {
            contractEntries = new ArrayList<>();
            itemIds = new String[rangeItems.size()];
            int found = 0;
            for (int i = 0; i < rangeItems.size(); i++) {
                String label = formatMonthLabel(rangeItems.get(i).code);
                itemIds[i] = label;
                ItemEntry entry = new ItemEntry();
                entry.key = rangeItems.get(i).code;
                entry.name = rangeItems.get(i).deal;
                entry.extraA = rangeItems.get(i).yClose;
                entry.extraB = rangeItems.get(i).denominator;
                entry.props = rangeItems.get(i).extras;
                entry.code = rangeItems.get(i).marketType;
                entry.label = label;
                contractEntries.add(i, entry);
                // found limits the search to the first range item that passes, and items skipped
                // by continue still get their entry.
                if (!monthSuffix.equals("") && found == 0) {
                    String product = (String) rangeItems.get(i).extras.get("I_1");
                    if (product != null && !product.trim().equals("")) {
                        // With an I_1 product extra, only an item of the same product whose code
                        // contains the suffix matches; its code minus the last six characters plus
                        // the suffix becomes the id.
                        if (!productCode.equals(product) || !rangeItems.get(i).code.contains(monthSuffix)) {
                            continue;
                        }
                        selectedId = rangeItems.get(i).code.substring(0, rangeItems.get(i).code.length() - 6)
                                + monthSuffix;
                    } else {
                        if (rangeItems.get(i).error != null && !rangeItems.get(i).error.trim().equals("")) {
                            continue;
                        }
                        // Without the extra the id comes from productCode: a code containing
                        // "FF.IF" loses its last five characters before the suffix ("ABCFF.IF" →
                        // "ABC" + suffix), a code with no dot gets the suffix appended, and any
                        // other dotted code is used as it is.
                        if (productCode.contains("FF.IF")) {
                            String code = productCode;
                            selectedId = code.substring(0, code.length() - 5) + monthSuffix;
                        } else if (!productCode.contains(".")) {
                            selectedId = productCode + monthSuffix;
                        } else {
                            selectedId = productCode;
                        }
                    }
                    found = 1;
                }
            }
            // Saved state wins: the saved month label and contract id go straight into the month
            // field.
            if (!TextUtils.isEmpty(savedMonth) && !TextUtils.isEmpty(pendingCode)) {
                monthText.setText(savedMonth);
                monthText.setTag(pendingCode);
                savedMonth = "";
            } else if (contractEntries.size() > 0 && (!eoDataFlag
                    || stockKeys != null && stockKeys.length >= 11 && stockKeys[10].equals("Y"))) {
                // order data without the "Y" flag keeps the month it brought along
                selectedId = contractEntries.get(0).key;
                // The month field is set on the UI thread, because this runs from the range reply.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(savedMonth)) {
                            monthText.setText(savedMonth);
                            savedMonth = "";
                        } else {
                            monthText.setText(contractEntries.get(0).label);
                        }
                        if (!TextUtils.isEmpty(pendingTag)) {
                            monthText.setTag(pendingTag);
                            pendingTag = "";
                        } else {
                            monthText.setTag(contractEntries.get(0).key);
                        }
                    }
                });
            }
            // Each branch posts message 4 once, and the first three also clear their source, so a
            // later range reply falls through to plain selectedId.
            if (!TextUtils.isEmpty(pendingCode)) {
                selectedId = pendingCode;
                pendingCode = "";
                eventHandler.sendEmptyMessage(4);
            } else if (!TextUtils.isEmpty(monthSuffix)) {
                monthSuffix = "";
                eventHandler.sendEmptyMessage(4);
            } else if (!TextUtils.isEmpty(restoredSelectedId)) {
                selectedId = restoredSelectedId;
                restoredSelectedId = "";
                eventHandler.sendEmptyMessage(4);
            } else if (!TextUtils.isEmpty(selectedId)) {
                eventHandler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    protected void handleServerInfo(ServerInfo info) {
        PublishTelegram telegram = PublishTelegram.getInstance();
        int status = info.status;
        if (status == 0) {
            // Server names are looked up by contract id, with true naming the main server and
            // false the push server.
            if (info.name.equals(telegram.getServerName(pendingCode, true))) {
                mainReady = true;
                if (!TextUtils.isEmpty(selectedId)) {
                    eventHandler.sendEmptyMessage(4);
                }
                if (initPending) {
                    initPending = false;
                    uiHandler.sendEmptyMessage(0);
                    if (!savedMonth.equals("")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                monthText.setText(savedMonth);
                            }
                        });
                    }
                }
            } else if (info.name.equals(telegram.getServerName(pendingCode, false))) {
                pushReady = true;
                boolean connected = NetworkManager.getInstance().isConnected("E");
                STKItem item = stockItem;
                // Pushes are subscribed only for a quote without an error and while the E
                // connection is up.
                if (item != null && TextUtils.isEmpty(item.error) && connected) {
                    eventHandler.sendEmptyMessage(6);
                }
            }
            // Once both servers have reported up, the flags are cleared so the next reconnection
            // is tracked from scratch.
            if (mainReady && pushReady) {
                mainReady = false;
                pushReady = false;
            }
        } else if (status == 1 && (info.name.equals("E") || info.name.equals("e"))) {
            mainReady = false;
            pushReady = false;
        }
    }

    /**
     * Subscribes the contract on the "e" push channel, and adds the page's network subscription
     * only if it is not there yet, so repeated calls do not add it twice.
     */
    protected void subscribeQuote(String code) {
        PublishTelegram.getInstance().subscribe("e", code);
        if (!NetworkManager.getInstance().isSubscribed(subscriptionKey)) {
            NetworkManager.getInstance().subscribe(subscriptionKey);
        }
    }

    /**
     * Signs tradeInfo with the user's certificate when the account uses one; without a certificate
     * nothing is signed, and sendOrder then treats the order as failed. A timed-out session skips
     * signing as well.
     */
    public void signOrder() {
        if (isOrderBlocked()) {
            return;
        }
        if (userInfo.getCaInfo().isCaEnabled()) {
            // When TPParameters lists the fields to sign, those fields are signed as raw data;
            // otherwise the order's fields are copied into an OrderRequest and that request's data
            // is signed.
            if (TPParameters.getInstance().getCaOrderList() != null
                    && !TPParameters.getInstance().getCaOrderList().isEmpty()) {
                String caData = buildRawData(3, TPParameters.getInstance().getCaOrderList());
                new CodecHelper();
                tradeInfo.setCaSerial(CertificateChecker.getSerial(activity, productId, userInfo.getUserId()));
                tradeInfo.setCaIssuer(CertificateChecker.getIssuer(activity, productId, userInfo.getUserId()));
                tradeInfo.setCaId(TradeRecordUtils.getCaId(activity, productId,
                        userGroup.getCurrentUser().getUserId()));
                String source = SignDataBuilder.build(tradeInfo, caData);
                TradeRecordUtils.clearRecord(activity, productId, userInfo.getUserId());
                try {
                    // A signing exception clears `orderSent` and sets `signFailed`. sendOrder then
                    // refuses to send and shows the signing message instead of the generic one.
                    tradeInfo.setSignature(CertificateChecker.sign(activity, productId, userInfo.getUserId(), source,
                            TPParameters.getInstance().getSignMode() == 1));
                } catch (Exception e) {
                    orderSent = false;
                    signFailed = true;
                }
            } else {
                OrderRequest request = new OrderRequest();
                request.setCaSubject(userInfo.getCaInfo().getSubject());
                request.setCaIssuer(userInfo.getCaInfo().getIssuer());
                request.setCaSerial(userInfo.getCaInfo().getSerial());
                request.setUserId(userInfo.getUserId());
                request.setBranch(userInfo.getBranch());
                request.setProductId(tradeInfo.getProductId());
                request.setMonth(tradeInfo.getMonth());
                request.setSignature(tradeInfo.getSignature());
                request.setSide(tradeInfo.getSide());
                request.setTime(DateUtil.now("yyyyMMddHHmmss"));
                // One broker id also gets the price, touch price and password fields, and a month
                // with a "W" part is split: "202406W2" gives month "202406" and a product id
                // without "T" plus "2".
                if (accountInfo.getBrokerId().toUpperCase().equals("MLS")) {
                    request.setPriceType(priceTypeButton.getText().toString());
                    request.setMarketCode(tradeInfo.getMarketCode());
                    request.setPassword(userInfo.getPassword());
                    request.setPrice(tradeInfo.getPrice());
                    request.setPriceDenominator(tradeInfo.getPriceDenominator());
                    request.setPriceMember(tradeInfo.getPriceMember());
                    request.setTouchPrice(tradeInfo.getTouchPrice());
                    request.setTouchPriceDenominator(tradeInfo.getTouchPriceDenominator());
                    request.setTouchPriceMember(tradeInfo.getTouchPriceMember());
                    request.setOrderKind("2");
                    String[] parts = tradeInfo.getMonth().split("W");
                    request.setMonth(parts[0]);
                    if (parts.length > 1) {
                        request.setProductId(tradeInfo.getProductId().replace("T", "") + parts[1]);
                    }
                }
                // The first element of the built array is replaced by the data SignDataBuilder
                // makes from it, and that string is what gets signed.
                OrderRequestBuilder.request = request;
                String[] signData = OrderRequestBuilder.build(getContext(), productId, "11",
                        ConfigLoader.getTimeMargin());
                tradeInfo.setCaSerial(CertificateChecker.getSerial(activity, productId, userInfo.getUserId()));
                tradeInfo.setCaIssuer(CertificateChecker.getIssuer(activity, productId, userInfo.getUserId()));
                tradeInfo.setCaId(TradeRecordUtils.getCaId(activity, productId,
                        userGroup.getCurrentUser().getUserId()));
                signData[0] = SignDataBuilder.buildFromArray(tradeInfo, signData);
                try {
                    tradeInfo.setSignature(CertificateChecker.sign(activity, productId, userInfo.getUserId(),
                            signData[0], tpParameters.getSignMode() == 1));
                } catch (Exception e) {
                    orderSent = false;
                    signFailed = true;
                }
            }
        }
    }

    /**
     * Publishes the signed order to the trading server, and the result comes back to onResponse as
     * W1701. An empty user name is filled from the first user first.
     */
    public void sendOrder() {
        if (TextUtils.isEmpty(userInfo.getName())) {
            userInfo.setName(userGroup.getUser(0).getName());
        }
        String accountId = userGroup.getAccount(3).getId();
        tradeInfo.getAccountInfo().contains(accountId);
        // A telegram goes out only when submitOrder set `orderSent` and signOrder produced a
        // signature. In every other case the generic failure message is shown, or the signing
        // message when signFailed is set.
        if (orderSent && !tradeInfo.getSignature().equals("")) {
            // The telegram carries the app version, device id, time margin and a "G:"-prefixed
            // product id; the original volume is cleared once it is built.
            String telegram = TelegramBuilder.buildOrder(userInfo, tradeInfo, AppSettings.getVersion(),
                    AppConfig.phoneImei, ConfigLoader.getTimeMargin(), "G:" + productId);
            tradeInfo.setOriginalVolume("");
            telegramId = PublishTelegram.getInstance().publishTo("p", "TP_SERVER", accountInfo.getBrokerId(), telegram,
                    this);
        } else {
            String message = com.drateto.securities.object.Message.getInstance()
                    .getMessage("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
            if (signFailed) {
                signFailed = false;
                message = com.drateto.securities.object.Message.getInstance()
                        .getMessage("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!");
            }
            // On failure the send state is reset and the progress dialog dismissed, so the user
            // can try again.
            showAlert(message);
            resetSendState();
            dismissProgress();
        }
    }

    /**
     * Lays out the price rows for the current price type and fills them from the quote;
     * onStockLoaded calls it after every new quote. A decimal denominator uses one price field,
     * while a fractional one also fills numerator fields from the quote's price parts. With no
     * quote, the numerator and touch rows are hidden.
     */
    protected void initPriceFields() {
        String priceType;
        if (priceTypeNames != null) {
            priceType = priceTypeButton.getText().toString();
        } else {
            priceType = "";
        }
        View memberLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_price_member);
        View touchLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_touch_price);
        View spaceLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_price_space);
        PriceInfo info = this.priceInfo;
        if (info != null) {
            if (!ConfigLoader.isFraction(info.denominator)) {
                touchPriceMode = false;
                // Stop types show the touch row filled with the quote price and make its numerator
                // row invisible, which keeps its space; stop-market shows the market label instead
                // of a price.
                if (!priceType.equals("限價") && !priceType.equals("市價")) {
                    if (priceType.equals("停損市價") || priceType.equals("停損限價")) {
                        if (priceType.equals("停損限價")) {
                            priceInput.setEnabled(true);
                            priceInput.setText(this.priceInfo.price);
                        } else {
                            priceInput.setEnabled(false);
                            priceInput.setText("市價");
                        }
                        touchLayout.setVisibility(View.VISIBLE);
                        touchPriceEdit.setText(this.priceInfo.price);
                        ((LinearLayout) touchPriceMemberEdit.getParent()).setVisibility(View.INVISIBLE);
                        memberLayout.setVisibility(View.GONE);
                        spaceLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (priceType.equals("限價")) {
                        priceInput.setEnabled(true);
                        // A locked price is kept so the user's typed limit price survives a
                        // relayout.
                        if (!priceLocked) {
                            priceInput.setText(this.priceInfo.price);
                        }
                    } else {
                        priceInput.setEnabled(false);
                        priceInput.setText("市價");
                    }
                    touchLayout.setVisibility(View.GONE);
                    memberLayout.setVisibility(View.GONE);
                }
            } else {
                touchPriceMode = true;
                // Index 1 is the numerator part of the last trade price; it is filled in for limit
                // and stop-limit.
                String member = getQuotePrice(1, stockItem, "DEAL");
                switch (priceType) {
                    case "市價":
                        priceInput.setText("市價");
                        priceInput.setEnabled(false);
                        memberLayout.setVisibility(View.GONE);
                        spaceLayout.setVisibility(View.VISIBLE);
                        touchLayout.setVisibility(View.GONE);
                        break;
                    case "限價": {
                        priceInput.setEnabled(true);
                        String price = getQuotePrice(0, stockItem, "DEAL");
                        priceInput.setText(price);
                        memberLayout.setVisibility(View.VISIBLE);
                        spaceLayout.setVisibility(View.GONE);
                        updateMemberLabel((TextView) rootView.findViewById(ViewIds.eo_tv_price_member));
                        priceMemberEdit.setText(member);
                        touchLayout.setVisibility(View.GONE);
                        break;
                    }
                    case "停損市價": {
                        priceInput.setText("市價");
                        priceInput.setEnabled(false);
                        memberLayout.setVisibility(View.GONE);
                        touchLayout.setVisibility(View.VISIBLE);
                        String price = getQuotePrice(0, stockItem, "DEAL");
                        touchPriceEdit.setText(price);
                        // The touch numerator for stop-market is taken from a number view fed the
                        // quote price as a fraction, not from the quote's member part.
                        FuturesNumberView numberView = new FuturesNumberView(this.activity.getBaseContext());
                        PriceInfo current = this.priceInfo;
                        numberView.setText(PriceFormatter.toFraction(this.activity, current.price,
                                current.denominator));
                        touchPriceMemberEdit.setText(numberView.getNumeratorString());
                        updateMemberLabel((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
                        break;
                    }
                    case "停損限價": {
                        priceInput.setEnabled(true);
                        String price = getQuotePrice(0, stockItem, "DEAL");
                        priceInput.setText(price);
                        memberLayout.setVisibility(View.VISIBLE);
                        priceMemberEdit.setText(member);
                        spaceLayout.setVisibility(View.GONE);
                        touchLayout.setVisibility(View.VISIBLE);
                        String touchPrice = getQuotePrice(0, stockItem, "DEAL");
                        touchPriceEdit.setText(touchPrice);
                        // Stop-limit starts its touch numerator at 0, while its order numerator
                        // takes the quote's.
                        touchPriceMemberEdit.setText("0");
                        updateMemberLabel((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            ((LinearLayout) priceMemberEdit.getParent()).setVisibility(View.GONE);
            ((LinearLayout) touchPriceEdit.getParent()).setVisibility(View.GONE);
            ((LinearLayout) touchPriceMemberEdit.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Maps the quote's comma-separated order types to the labels the price-field methods check:
     * LMT limit, MKT market, STL stop-limit, STP stop-market. "LMT,MKT" gives two choices; an
     * unknown code stays as written and matches no layout case. With no quote or no type list, the
     * four default labels are used.
     */
    protected void loadPriceTypes() {
        PriceInfo info = this.priceInfo;
        if (info != null) {
            String orderTypes = info.orderTypes;
            if (orderTypes != null) {
                String[] types = orderTypes.split(",");
                for (int i = 0; i < types.length; i++) {
                    switch (types[i]) {
                        case "LMT":
                            types[i] = "限價";
                            break;
                        case "MKT":
                            types[i] = "市價";
                            break;
                        case "STL":
                            types[i] = "停損限價";
                            break;
                        case "STP":
                            types[i] = "停損市價";
                            break;
                        default:
                            break;
                    }
                }
                priceTypeNames = types;
                return;
            }
        }
        priceTypeNames = defaultPriceTypes;
    }

    /**
     * Lays out the price rows for a price type the user picked, keeping the quote's price. A
     * denominator of exactly "1" counts as decimal here; any other denominator uses the fraction
     * layout.
     */
    protected void updatePriceFields() {
        String priceType;
        if (priceTypeNames != null) {
            priceType = priceTypeButton.getText().toString();
        } else {
            priceType = "";
        }
        LinearLayout memberLayout = rootView.findViewById(ViewIds.eo_layout_price_member);
        LinearLayout spaceLayout = rootView.findViewById(ViewIds.eo_layout_price_space);
        LinearLayout touchLayout = rootView.findViewById(ViewIds.eo_layout_touch_price);
        LinearLayout touchMemberLayout = rootView.findViewById(ViewIds.eo_layout_touch_price_member);
        LinearLayout touchSpaceLayout = rootView.findViewById(ViewIds.eo_layout_touch_price_space);
        PriceInfo info = this.priceInfo;
        if (info != null) {
            if (info.denominator.equals("1")) {
                touchPriceMode = false;
                if (!priceType.equals("限價") && !priceType.equals("市價")) {
                    if (priceType.equals("停損市價") || priceType.equals("停損限價")) {
                        if (priceType.equals("停損限價")) {
                            // Stop-limit fills both the order price and the touch price with the
                            // quote price and keeps the step buttons on; stop-market shows the
                            // market label and turns them off.
                            StringBuffer buffer = new StringBuffer("");
                            PriceInfo current = this.priceInfo;
                            if (current != null) {
                                buffer.append(current.price);
                                touchPriceEdit.setText(this.priceInfo.price);
                            }
                            setPriceText(false, buffer);
                            setPriceButtonsEnabled(true);
                        } else {
                            setPriceText(true, new StringBuffer("市價"));
                            PriceInfo current = this.priceInfo;
                            if (current != null) {
                                touchPriceEdit.setText(current.price);
                            }
                            setPriceButtonsEnabled(false);
                        }
                        touchLayout.setVisibility(View.VISIBLE);
                        touchMemberLayout.setVisibility(View.GONE);
                        touchSpaceLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (priceType.equals("限價")) {
                        StringBuffer buffer = new StringBuffer("");
                        PriceInfo current = this.priceInfo;
                        if (current != null) {
                            buffer.append(current.price);
                        }
                        setPriceText(false, buffer);
                        setPriceButtonsEnabled(true);
                    } else {
                        setPriceText(true, new StringBuffer("市價"));
                        setPriceButtonsEnabled(false);
                    }
                    touchLayout.setVisibility(View.GONE);
                    memberLayout.setVisibility(View.GONE);
                    spaceLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // In fraction mode the integer part of the quote price goes in the price field and
                // calcPriceMember supplies the numerator: "101.5" over 32 gives "101" and "16".
                touchPriceMode = true;
                PriceInfo current = this.priceInfo;
                String member = calcPriceMember(current.price, current.denominator);
                switch (priceType) {
                    case "市價":
                        setPriceText(true, new StringBuffer("市價"));
                        setPriceButtonsEnabled(false);
                        memberLayout.setVisibility(View.GONE);
                        touchLayout.setVisibility(View.GONE);
                        spaceLayout.setVisibility(View.VISIBLE);
                        break;
                    case "限價": {
                        StringBuffer buffer = new StringBuffer("");
                        if (this.priceInfo.price.contains(".")) {
                            String price = this.priceInfo.price;
                            buffer.append(price.substring(0, price.indexOf(".")));
                        } else {
                            buffer.append(this.priceInfo.price);
                        }
                        setPriceText(false, buffer);
                        setPriceButtonsEnabled(true);
                        spaceLayout.setVisibility(View.GONE);
                        memberLayout.setVisibility(View.VISIBLE);
                        updateMemberLabel((TextView) rootView.findViewById(ViewIds.eo_tv_price_member));
                        priceMemberEdit.setText(member);
                        touchLayout.setVisibility(View.GONE);
                        break;
                    }
                    // Stop-market takes the integer part of the quote price as the touch price and
                    // starts its numerator at 0.
                    case "停損市價":
                        setPriceText(true, new StringBuffer("市價"));
                        setPriceButtonsEnabled(false);
                        spaceLayout.setVisibility(View.VISIBLE);
                        memberLayout.setVisibility(View.GONE);
                        touchLayout.setVisibility(View.VISIBLE);
                        if (this.priceInfo.price.contains(".")) {
                            String price = this.priceInfo.price;
                            touchPriceEdit.setText(price.substring(0, price.indexOf(".")));
                        } else {
                            touchPriceEdit.setText(this.priceInfo.price);
                        }
                        touchMemberLayout.setVisibility(View.VISIBLE);
                        touchSpaceLayout.setVisibility(View.GONE);
                        touchPriceMemberEdit.setText("0");
                        updateMemberLabel((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
                        break;
                    case "停損限價": {
                        StringBuffer buffer = new StringBuffer("");
                        if (this.priceInfo.price.contains(".")) {
                            String price = this.priceInfo.price;
                            buffer.append(price.substring(0, price.indexOf(".")));
                        } else {
                            buffer.append(this.priceInfo.price);
                        }
                        setPriceText(false, buffer);
                        setPriceButtonsEnabled(true);
                        spaceLayout.setVisibility(View.GONE);
                        memberLayout.setVisibility(View.VISIBLE);
                        priceMemberEdit.setText(member);
                        touchLayout.setVisibility(View.VISIBLE);
                        if (this.priceInfo.price.contains(".")) {
                            String price = this.priceInfo.price;
                            touchPriceEdit.setText(price.substring(0, price.indexOf(".")));
                        } else {
                            touchPriceEdit.setText(this.priceInfo.price);
                        }
                        touchMemberLayout.setVisibility(View.VISIBLE);
                        touchSpaceLayout.setVisibility(View.GONE);
                        touchPriceMemberEdit.setText("0");
                        updateMemberLabel((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            touchLayout.setVisibility(View.GONE);
            memberLayout.setVisibility(View.GONE);
            spaceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "1" checks buy, "2" checks sell, and any other value clears both and sets the neutral
     * background.
     */
    protected void setBuySell(String side) {
        CompoundButton buyButton = (RadioButton) rootView.findViewById(ViewIds.eo_rb_buy);
        CompoundButton sellButton = (RadioButton) rootView.findViewById(ViewIds.eo_rb_sell);
        switch (side) {
            case "1":
                buyButton.setChecked(true);
                sellButton.setChecked(false);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                break;
            case "2":
                buyButton.setChecked(false);
                sellButton.setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                break;
            default:
                // The listener is detached while clearing, so sideChangeListener does not repaint
                // for the -1 change; the background is set here instead.
                buySellGroup.setOnCheckedChangeListener(null);
                buySellGroup.clearCheck();
                buySellGroup.setOnCheckedChangeListener(sideChangeListener);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundNone));
                break;
        }
    }

    @Override
    public void increase() {
        EditText input = priceInput;
        if (input != null && input.getText() != null) {
            String price = priceInput.getText().toString();
            EditText memberInput = priceMemberEdit;
            String member;
            if (memberInput != null && memberInput.getText() != null) {
                member = priceMemberEdit.getText().toString();
            } else {
                member = "";
            }
            if (!TextUtils.isEmpty(price) && (!touchPriceMode || !TextUtils.isEmpty(member))) {
                if (price.equals("市價")) {
                    return;
                }
                // Accepts an optional minus, digits and an optional decimal part: "12.5" and "-3"
                // pass, "12." fails and clears the field.
                if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    priceInput.setText("");
                    return;
                }
                // checkPrice shows its own alert when it fails, so nothing more is shown here.
                if (!checkPrice(price, member)) {
                    return;
                }
                priceDirection = 1;
                applyPriceStep();
                onPriceChanged();
            }
        }
    }

    @Override
    public void onStockUpdate(STKItem item) {
        STKItem current = stockItem;
        if (current != null && current.code.equals(item.code)) {
            StockUtil.merge(stockItem, item);
            adjustBestFive();
            updateTicks(stockItem.bestPrices);
            eventHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Builds a month label from a contract id. The two characters before the first dot are the
     * year and the one before them the month: for "ABCM24.IF", "24" goes to yearSuffix and "M" to
     * monthLetter. A year part containing "FF" uses the current year. The id needs three
     * characters before its dot.
     */
    protected String formatMonthLabel(String id) {
        int dot = id.indexOf(".");
        int start = dot - 2;
        String year = id.substring(start, dot);
        String month = PriceCalculator.monthLetter(id.substring(dot - 3, start));
        return (year.contains("FF") ? String.valueOf(DateUtil.now("yyyy")) : PriceCalculator.yearSuffix(year)) + month;
    }

    @Override
    public void increaseSecond() {
        boolean fraction = touchPriceMode;
        String memberText = "";
        if (fraction) {
            if (touchPriceEdit.getText() != null) {
                if (touchPriceEdit.getText().toString().trim().equals("")) {
                    touchPriceEdit.setText("1");
                } else {
                    if (touchPriceMemberEdit.getText().toString().equals("")) {
                        touchPriceMemberEdit.setText("0");
                    }
                    long member = PriceFormatter.toLong(touchPriceMemberEdit.getText().toString());
                    // Decimals shown: four when the tick is under 10, three under 10000, otherwise
                    // two; a result like "16.000" is then trimmed to "16".
                    int digits = 2;
                    if (member >= 0L) {
                        String tick = this.priceInfo.tick;
                        if (tick != null) {
                            long tickValue = PriceFormatter.toLong(tick);
                            if (tickValue < 10L) {
                                digits = 4;
                            } else if (tickValue < 10000L) {
                                digits = 3;
                            }
                            long result = member + tickValue;
                            // With denominator 32 and tick 1, numerator 31 becomes 32, equal to
                            // the denominator, so the integer goes up by one and the numerator
                            // becomes 0. Only an exact match carries.
                            if (result == PriceFormatter.toLong(this.priceInfo.denominator)) {
                                // the member wrapped around: carry one into the integer part
                                String touchPrice = touchPriceEdit.getText().toString().trim();
                                if (touchPrice.contains(".")) {
                                    touchPriceEdit.setText(touchPrice.substring(0, touchPrice.indexOf(".")));
                                }
                                int value = Integer.parseInt(touchPriceEdit.getText().toString().trim()) + 1;
                                touchPriceEdit.setText(String.valueOf(value));
                                memberText = "0";
                            } else {
                                memberText = PriceFormatter.toText(result);
                            }
                        } else {
                            // With no tick known, the numerator grows by one.
                            memberText = String.valueOf(member + 1L);
                        }
                    }
                    String formatted = PriceCalculator.formatDecimals(digits, memberText);
                    String text = formatted.matches("^\\d+\\.[0]+$")
                            ? formatted.substring(0, formatted.indexOf(".")) : formatted;
                    touchPriceMemberEdit.setText(text);
                }
            }
        } else if (touchPriceEdit.getText() != null) {
            if (touchPriceEdit.getText().toString().trim().equals("")) {
                touchPriceEdit.setText("1");
            } else {
                String touchPrice = touchPriceEdit.getText().toString();
                PriceInfo info = this.priceInfo;
                String text = StringUtil.formatPrice(info != null
                        ? PriceCalculator.calculate("+", touchPrice, info.tick) : touchPrice);
                touchPriceEdit.setText(text);
            }
        }
    }

    /**
     * Builds priceInfo from a quote. It picks the starting price (an order-box price, the last
     * trade, or a carried price), scales the tick into numerator units for fractional
     * denominators, and registers a single tick rule for the whole price range so stepPrice finds
     * a tick.
     */
    protected void loadPriceInfo(STKItem item) {
        this.priceInfo = new PriceInfo();
        // Without an I_1 extra, the product code is selectedId without its last six characters,
        // and only when the id is longer than six.
        if ((productCode = (String) item.extras.get("I_1")) == null) {
            String id = this.selectedId;
            if (id != null && id.length() > 6) {
                productCode = id.substring(0, id.length() - 6);
            }
        }
        if (orderBoxEnabled) {
            // With the order box, PriceCalculator picks the price from the last, bid, ask and
            // previous close according to the order settings.
            if (stockItem != null) {
                this.priceInfo.price = PriceCalculator.computePrice(item.deal, item.buy, item.sell, item.yClose,
                        orderSetting);
            } else {
                this.priceInfo.price = "";
            }
        } else {
            this.priceInfo.price = item.deal;
        }
        String[] data = stockKeys;
        // A price carried in stockKeys[5] wins over the quote. stockKeys is then set to null, so
        // the carried price is used only once.
        if (data != null && data.length > 5) {
            String price = data[5];
            if (price != null && !price.equals("")) {
                this.priceInfo.price = stockKeys[5];
                stockKeys = null;
            }
        }
        PriceInfo info = this.priceInfo;
        info.tick = item.tick;
        // For a fractional denominator the tick is multiplied by it, so a tick of 0.25 over
        // denominator 4 becomes 1 numerator unit; a whole-number result loses its ".0" part.
        if (ConfigLoader.isFraction(info.denominator = item.denominator)) {
            PriceInfo current = this.priceInfo;
            current.tick = NumberUtil.multiply(item.tick, current.denominator);
            if (this.priceInfo.tick.matches("^\\d+\\.[0]+$")) {
                String tick = this.priceInfo.tick;
                this.priceInfo.tick = tick.substring(0, tick.indexOf("."));
            }
        }
        if (!TextUtils.isEmpty(this.priceInfo.tick)) {
            // A round trip through float normalises the tick text, turning "1" into "1.0", which
            // the next step trims back to "1".
            float floatValue = Float.valueOf(this.priceInfo.tick);
            this.priceInfo.tick = String.valueOf(floatValue);
            if (this.priceInfo.tick.matches("^\\d+\\.[0]+$")) {
                String tick = this.priceInfo.tick;
                this.priceInfo.tick = tick.substring(0, tick.indexOf("."));
            }
        }
        this.priceInfo.orderTypes = (String) item.extras.get("I_E0");
        this.priceInfo.dayTradeFlag = (String) item.extras.get("I_E1");
        this.priceInfo.category = (String) item.extras.get("I_0");
        TickInfoUtil util = TickInfoUtil.getInstance();
        String market = stockItem.marketType;
        util.clear(market, TickType.from(market));
        // One rule from -99999 to 99999 with tick/denominator as its step covers every price of
        // this market.
        String range = "-99999,99999," + NumberUtil.divide(this.priceInfo.tick, this.priceInfo.denominator);
        util.add(market, range, TickType.from(market));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The trade-type list depends on the quote's day-trade flag and is built on the UI
                // thread.
                loadTradeTypes(priceInfo.dayTradeFlag);
            }
        });
    }

    @Override
    public void decrease() {
        EditText input = priceInput;
        if (input != null && input.getText() != null) {
            String price = priceInput.getText().toString();
            EditText memberInput = priceMemberEdit;
            String member;
            if (memberInput != null && memberInput.getText() != null) {
                member = priceMemberEdit.getText().toString();
            } else {
                member = "";
            }
            if (!TextUtils.isEmpty(price) && (!touchPriceMode || !TextUtils.isEmpty(member))) {
                if (price.equals("市價")) {
                    return;
                }
                if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    priceInput.setText("");
                    return;
                }
                if (!checkPrice(price, member)) {
                    return;
                }
                priceDirection = 2;
                applyPriceStep();
                onPriceChanged();
            }
        }
    }

    /**
     * Builds the suffix from a month like "202406": characters 4–5 ("06") give monthCode(6),
     * characters 2–3 give "24", and ".IF" is appended. The month text must have at least six
     * characters with digits at 4–5.
     */
    protected void buildMonthSuffix(String month) {
        String monthNumber = month.substring(4, 6);
        monthSuffix = PriceCalculator.monthCode(Integer.parseInt(monthNumber)) + month.substring(2, 4) + ".IF";
    }

    @Override
    public void decreaseSecond() {
        boolean fraction = touchPriceMode;
        String memberText = "";
        if (fraction) {
            if (touchPriceEdit.getText() != null) {
                if (touchPriceEdit.getText().toString().trim().equals("")) {
                    touchPriceEdit.setText("1");
                } else {
                    if (touchPriceMemberEdit.getText().toString().equals("")) {
                        touchPriceMemberEdit.setText("0");
                    }
                    long member = PriceFormatter.toLong(touchPriceMemberEdit.getText().toString());
                    int digits = 2;
                    if (member >= 0L) {
                        String tick = this.priceInfo.tick;
                        if (tick != null) {
                            long tickValue = PriceFormatter.toLong(tick);
                            if (tickValue < 10L) {
                                digits = 4;
                            } else if (tickValue < 10000L) {
                                digits = 3;
                            }
                            // A numerator of 0 borrows: with denominator 32 and tick 1, touch 101
                            // and numerator 0 become 100 and 31.
                            long result = (member == 0L ? PriceFormatter.toLong(this.priceInfo.denominator) : member)
                                    - tickValue;
                            if (member == 0L) {
                                // borrow one from the integer part
                                String touchPrice = touchPriceEdit.getText().toString().trim();
                                if (touchPrice.contains(".")) {
                                    touchPriceEdit.setText(touchPrice.substring(0, touchPrice.indexOf(".")));
                                }
                                int value = Integer.parseInt(touchPriceEdit.getText().toString().trim()) - 1;
                                memberText = PriceFormatter.toText(result);
                                touchPriceEdit.setText(String.valueOf(value));
                            } else {
                                memberText = PriceFormatter.toText(result);
                            }
                        } else {
                            memberText = String.valueOf(member - 1L);
                        }
                    }
                    String formatted = PriceCalculator.formatDecimals(digits, memberText);
                    String text = formatted.matches("^\\d+\\.[0]+$")
                            ? formatted.substring(0, formatted.indexOf(".")) : formatted;
                    touchPriceMemberEdit.setText(text);
                }
            }
        } else if (touchPriceEdit.getText() != null) {
            if (touchPriceEdit.getText().toString().trim().equals("")) {
                touchPriceEdit.setText("1");
            } else {
                String touchPrice = touchPriceEdit.getText().toString();
                PriceInfo info = this.priceInfo;
                String text = StringUtil.formatPrice(info != null
                        ? PriceCalculator.calculate("-", touchPrice, info.tick) : touchPrice);
                touchPriceEdit.setText(text);
            }
        }
    }

    /**
     * Sets the page up for a freshly loaded quote. The price types come first so the layout sees
     * this contract's allowed types, then the price rows and best prices are drawn, and day
     * trading is turned off when the quote's I_E1 extra is "N".
     */
    protected void onStockLoaded() {
        if (stockItem != null) {
            loadPriceTypes();
            initPriceFields();
            refreshBestFive();
            dayTradeEnabled = true;
            STKItem item = stockItem;
            if (item != null && item != null && item.extras.containsKey("I_E1") && item.extras.containsKey("I_E1")) {
                String flag = (String) item.extras.get("I_E1");
                if (flag != null && flag.equals("N")) {
                    View view = rootView;
                    int dayTradeId = ViewIds.cb_daytrade;
                    if (view.findViewById(dayTradeId) != null) {
                        rootView.findViewById(dayTradeId).setVisibility(View.INVISIBLE);
                    }
                    dayTradeEnabled = false;
                }
            }
        }
    }

    @Override
    public void increaseVolume() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                // quantityInput is the volume field bound to eo_et_vol. Empty or sub-1 text becomes
                // 1, and non-numeric text throws NumberFormatException.
                int volume = Integer.parseInt(quantityInput.getText().toString());
                // A value below 1 is reset to 1 instead of being incremented.
                if (volume < 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(volume + 1));
                }
            }
        }
    }

    /**
     * A "Y" flag appends the day-trade label to the TPParameters trade types, so three types give
     * four choices with day trade last. Any other flag uses the TPParameters list as it is, and
     * with no list the names stay unchanged.
     */
    protected void loadTradeTypes(String flag) {
        if ("Y".equals(flag)) {
            ArrayList<String> list = new ArrayList<>();
            String[] types = tpParameters.getTradeTypes();
            int count = 0;
            if (types != null) {
                count = tpParameters.getTradeTypes().length;
                list.addAll(Arrays.asList(tpParameters.getTradeTypes()).subList(0, count));
            }
            list.add("當沖");
            count++;
            list.toArray(tradeTypeNames = new String[count]);
        } else if (tpParameters.getTradeTypes() != null) {
            tradeTypeNames = new String[tpParameters.getTradeTypes().length];
            tradeTypeNames = tpParameters.getTradeTypes();
        }
    }

    @Override
    public void onTimeout() {
        resetSendState();
        dismissProgress();
        ToastUtil.show(activity, "callbackTimeout !! ");
    }

    @Override
    public void decreaseVolume() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int volume = Integer.parseInt(quantityInput.getText().toString());
                if (volume <= 1) {
                    quantityInput.setText("1");
                } else {
                    TextView view = quantityInput;
                    volume--;
                    view.setText(String.valueOf(volume));
                }
            }
        }
    }

    /**
     * Checks the form in a fixed order and shows one alert for the first problem. The order is
     * price (with numerator in fraction mode), price format, checkPrice, side, touch price for
     * stop types, volume present and at least 1, volume within EO_ORDER_LIMIT, month chosen,
     * certificate installed, then broker-specific stop rules. It returns true only when every
     * check passes and, with certificate signing on, the certificate is installed.
     */
    protected boolean validateOrder() {
        String price = priceInput.getText().toString().trim();
        String member = priceMemberEdit.getText().toString().trim();
        if (!price.equals("") && (!touchPriceMode || !price.equals("") && !member.equals(""))) {
            if (!price.equals("市價") && !price.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.getMessage("FO_P_EMPTY"));
                return false;
            }
            if (!checkPrice(price, member)) {
                return false;
            }
            sideCode = "";
            if (buySellGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_buy) {
                sideCode = "B";
                sideName = "買進";
            } else if (buySellGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_sell) {
                sideCode = "S";
                sideName = "賣出";
            }
            if (!sideCode.equals("") && !sideCode.equals("--")) {
                String priceType = priceTypeButton.getText().toString();
                if (!priceType.equals("停損限價") && !priceType.equals("停損市價")
                        || !touchPriceEdit.getText().toString().trim().equals("")) {
                    String volume = quantityInput.getText().toString().trim();
                    String limit = ACCInfo.getMessage("EO_ORDER_LIMIT");
                    if (!volume.equals("")) {
                        int parsedVolume = Integer.parseInt(volume);
                        boolean result = true;
                        // A volume below 1 falls through to the empty-volume alert; the limit
                        // message must hold a plain integer for the comparison.
                        if (parsedVolume >= 1) {
                            if (Integer.parseInt(volume) > Integer.parseInt(limit)) {
                                showAlert(ACCInfo.formatMessage("EO_ORDER_OUT_OF_RANGE", limit));
                                return false;
                            }
                            String month = monthText.getText().toString().trim();
                            if (!month.equals("") && !month.equals("--")) {
                                if (userInfo.getCaInfo().isCaEnabled()) {
                                    result = CertificateChecker.isInstalled(activity, productId,
                                            userInfo.getUserId());
                                    // With no certificate installed, either a login flow is
                                    // started to apply for one or the apply message is shown, and
                                    // the method returns false.
                                    if (!result) {
                                        String redirect;
                                        if (tpLibAdapter.loginHelper.hasConfigKey("REDIRECT_CAAPPLY")) {
                                            redirect = ((String[]) tpLibAdapter.loginHelper.getConfigObject("REDIRECT_CAAPPLY"))[0];
                                        } else {
                                            redirect = null;
                                        }
                                        if (redirect != null && redirect.equals("Y")) {
                                            TPLoginInfo info = new TPLoginInfo();
                                            info.SN = "G:" + accountInfo.getBrokerId() + AppSettings.getSuffix();
                                            info.TimeMargin = ConfigLoader.getTimeMargin();
                                            info.PhoneModel = AppConfig.phoneModel;
                                            info.PhoneIMEI = AppConfig.phoneImei;
                                            TPLibAdapter adapter = tpLibAdapter;
                                            new TPLogin(adapter.loginHelper, info, adapter.loginDialogCallback).start(0);
                                        } else {
                                            showCaApply();
                                        }
                                    }
                                }
                                // For one broker id, stop orders are checked against the last
                                // trade, or the previous close when there is no trade or it is
                                // "0". A buy needs a touch price at or above it and, for
                                // stop-limit, a limit price above the touch price; a sell needs
                                // the reverse. With last trade 100, a buy stop at 99 is refused.
                                if (accountInfo.getBrokerId().toUpperCase().equals("MLS")
                                        && (priceType.equals("停損限價") || priceType.equals("停損市價"))) {
                                    if (sideCode.equals("B")) {
                                        String touchPrice = getTouchPriceValue();
                                        String deal = stockItem.deal;
                                        String reference = deal == null || deal.equals("") || stockItem.deal.equals("0")
                                                ? stockItem.yClose : deal;
                                        if (!(Double.parseDouble(touchPrice) >= Double.parseDouble(reference))) {
                                            showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
                                            return false;
                                        }
                                        if (priceType.equals("停損限價")
                                                && Double.parseDouble(getOrderPriceValue())
                                                <= Double.parseDouble(getTouchPriceValue())) {
                                            showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
                                            return false;
                                        }
                                    } else if (sideCode.equals("S")) {
                                        String touchPrice = getTouchPriceValue();
                                        String deal = stockItem.deal;
                                        String reference = deal == null || deal.equals("") || stockItem.deal.equals("0")
                                                ? stockItem.yClose : deal;
                                        if (!(Double.parseDouble(touchPrice) <= Double.parseDouble(reference))) {
                                            showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
                                            return false;
                                        }
                                        if (priceType.equals("停損限價")
                                                && Double.parseDouble(getOrderPriceValue())
                                                >= Double.parseDouble(getTouchPriceValue())) {
                                            showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
                                            return false;
                                        }
                                    }
                                }
                                return result;
                            }
                            showAlert(ACCInfo.getMessage("GO_DATESET_ERROR"));
                            return false;
                        }
                    }
                    showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
                    return false;
                }
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
            showAlert("請選擇買賣別!!");
            return false;
        }
        showAlert(ACCInfo.getMessage("O_P_EMPTY"));
        return false;
    }

    /**
     * In fraction mode the numerator must also match the numeric format and be below
     * TradeUtility's maximum for the denominator; if that maximum is 32, then 31 passes and 32
     * fails.
     */
    public boolean checkPrice(String price, String member) {
        if (!TextUtils.isEmpty(price) && (!touchPriceMode || !TextUtils.isEmpty(member))) {
            if (!checkPrice(price)) {
                return false;
            }
            if (touchPriceMode) {
                String maxMember = TradeUtility.getMaxMember(stockItem.denominator);
                if (!member.matches(PriceRules.numericFormat)
                        || new BigDecimal(member).compareTo(new BigDecimal(maxMember)) >= 0) {
                    showAlert(ACCInfo.getMessage("OSF_P_FORMAT_ERROR3"));
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs after every quote reply, so carried order data is applied to the first quote only.
     */
    protected void clearOrderData() {
        stockKeys = null;
        eoDataFlag = false;
    }

    protected void clearStock() {
        stockItem = null;
    }

    /**
     * Clears the chosen contract and its quote: it drops the push subscription, range and
     * priceInfo, and resets the price, month, price type and day-trade fields. clearSide false
     * keeps the chosen side.
     */
    protected void resetOrder(boolean clearSide) {
        if (NetworkManager.getInstance().isSubscribed(subscriptionKey)) {
            NetworkManager.getInstance().unsubscribe(subscriptionKey);
        }
        rangeItems = null;
        priceInfo = null;
        priceInput.setText("");
        priceInput.setTextColor(Color.WHITE);
        monthText.setText("");
        priceTypeButton.setText("限價");
        CompoundButton button = dayTradeCheck;
        if (button != null) {
            button.setChecked(false);
        }
        // setDefaultVolume still takes a carried volume before any default.
        setDefaultVolume();
        clearPriceFields();
        if (clearSide) {
            setBuySell("");
        }
        setPriceButtonsEnabled(true);
        clearBestFive();
    }

    /**
     * Turns the form into a TradeInfo. In position mode the button text maps to a position type,
     * and day trade sends an empty position type when the quote has a day-trade flag, or "auto"
     * otherwise. Market prices become "M" with the label as price text. Fraction mode adds the
     * numerators. Both denominators are the quote's, so priceInfo must be set.
     */
    protected TradeInfo buildTradeInfo(View view) {
        TradeInfo info = new TradeInfo();
        info.setAccountName(accountTitle.getText().toString());
        info.setMarketCode(symbolCode);
        info.setProductCode(productCode);
        info.setItemName(itemText.getText().toString());
        info.setMonth(monthText.getText().toString());
        int mode = tradeTypeMode;
        String priceText = "";
        if (mode == 1) {
            String tradeType = tradeTypeButton.getText().toString();
            if (tradeType.equals("當沖")) {
                info.setDayTrade("Y");
                PriceInfo current = this.priceInfo;
                if (current != null) {
                    String flag = current.dayTradeFlag;
                    if (flag != null && !flag.equals("")) {
                        info.setPositionType("");
                    } else {
                        info.setPositionType(tpParameters.getTradeTypeMap().get("自動"));
                    }
                } else {
                    info.setPositionType(tpParameters.getTradeTypeMap().get("自動"));
                }
            } else {
                info.setDayTrade("");
                info.setPositionType(tpParameters.getTradeTypeMap().get(tradeType));
            }
        } else if (dayTradeEnabled) {
            if (dayTradeCheck.isChecked()) {
                info.setDayTrade("Y");
            } else {
                info.setDayTrade("");
            }
        }
        info.setSideName(sideName);
        info.setSide(sideCode);
        String priceType = priceTypeButton.getText().toString();
        String denominator = this.priceInfo.denominator;
        String touchDenominator;
        String member;
        String price;
        String touchPrice;
        String touchMember;
        switch (priceType) {
            case "市價":
                price = "M";
                touchDenominator = denominator;
                member = "";
                touchMember = "";
                priceText = "市價";
                touchPrice = "";
                break;
            case "限價":
                priceText = priceInput.getText().toString().trim();
                price = priceInput.getText().toString().trim();
                if (touchPriceMode) {
                    member = priceMemberEdit.getText().toString().trim();
                    touchPrice = "";
                    touchMember = "";
                    touchDenominator = denominator;
                    break;
                }
                touchDenominator = denominator;
                touchPrice = "";
                touchMember = "";
                member = "";
                break;
            case "停損市價":
                if (touchPriceMode) {
                    touchPrice = touchPriceEdit.getText().toString().trim();
                    touchDenominator = this.priceInfo.denominator;
                    touchMember = touchPriceMemberEdit.getText().toString().trim();
                    price = "M";
                    member = "";
                    priceText = "市價";
                    break;
                }
                touchPrice = touchPriceEdit.getText().toString().trim();
                touchDenominator = denominator;
                touchMember = "";
                priceText = "市價";
                price = "M";
                member = "";
                break;
            case "停損限價": {
                priceText = priceInput.getText().toString().trim();
                price = priceInput.getText().toString().trim();
                String priceDenominator;
                if (touchPriceMode) {
                    priceDenominator = this.priceInfo.denominator;
                    member = priceMemberEdit.getText().toString().trim();
                    touchPrice = touchPriceEdit.getText().toString().trim();
                    touchMember = touchPriceMemberEdit.getText().toString().trim();
                } else {
                    priceDenominator = this.priceInfo.denominator;
                    touchPrice = touchPriceEdit.getText().toString().trim();
                    touchMember = "";
                    member = "";
                }
                touchDenominator = denominator;
                denominator = priceDenominator;
                break;
            }
            default:
                touchDenominator = denominator;
                member = "";
                price = "";
                touchPrice = "";
                touchMember = "";
                break;
        }
        info.setPriceText(priceText);
        info.setPrice(price);
        info.setPriceDenominator(denominator);
        info.setPriceMember(member);
        info.setTouchPrice(touchPrice);
        info.setTouchPriceDenominator(touchDenominator);
        info.setTouchPriceMember(touchMember);
        // Parsing and printing again normalises the volume, so "007" is sent as "7".
        info.setVolume(String.valueOf(Integer.parseInt(quantityInput.getText().toString().trim())));
        info.setOriginalVolume(String.valueOf(Integer.parseInt(quantityInput.getText().toString().trim())));
        return info;
    }

    /**
     * Sets up the ten-price view and its click handlers. A click on a price fills the order price
     * only under a limit or stop-limit type, and the order box option 2 can also set the side.
     */
    public void initBestFive() {
        (bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestTen)).setStageMode(3);
        bestFiveView.setShowTenPrice(true);
        bestFiveView.setVirtual(false);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(DisplayUtil.dpToPx(activity, 20));
        bestFiveView.setTopTextSize(DisplayUtil.dpToPx(activity, 18));
        bestFiveView.setTopHeight(DisplayUtil.dpToPx(activity, 20));
        bestFiveView.invalidate();
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
            @Override
            public void onBuyClick(STKItem item, int position, String price) {
                ((IFunction) activity).sendEvent("ClickBestFive");
                if (stockItem != null && (priceTypeButton.getText().equals("限價")
                        || priceTypeButton.getText().equals("停損限價")) && !TextUtils.isEmpty(price)
                        && !price.equals("--")) {
                    setPriceButtonsEnabled(true);
                    PriceValues values = parseBestPrice(stockItem, price);
                    if (!values.price.equals("")) {
                        // stripTrailingZeros drops padding, so "101.500" shows as "101.5"; an
                        // empty integer part leaves the price field as it was.
                        BigDecimal decimal = new BigDecimal(values.price).stripTrailingZeros();
                        priceInput.setText(decimal.toPlainString());
                    }
                    if (!values.member.equals("")) {
                        priceMemberEdit.setText(values.member);
                    } else {
                        priceMemberEdit.setText("0");
                    }
                    if (orderBoxEnabled && orderSetting.isEnabled(2)) {
                        // Click mode 2 takes the side of the clicked column, and mode 3 the
                        // opposite one.
                        if (orderSetting.getClickMode() == 2) {
                            buySellGroup.check(ViewIds.eo_rb_buy);
                            rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                        } else if (orderSetting.getClickMode() == 3) {
                            buySellGroup.check(ViewIds.eo_rb_sell);
                            rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                        }
                    }
                    EditText text = priceInput;
                    text.setSelection(text.getText().length());
                }
            }

            @Override
            public void onSellClick(STKItem item, int position, String price) {
                ((IFunction) activity).sendEvent("ClickBestFive");
                if (stockItem != null && (priceTypeButton.getText().equals("限價")
                        || priceTypeButton.getText().equals("停損限價")) && !TextUtils.isEmpty(price)
                        && !price.equals("--")) {
                    PriceValues values = parseBestPrice(stockItem, price);
                    setPriceButtonsEnabled(true);
                    if (!values.price.equals("")) {
                        BigDecimal decimal = new BigDecimal(values.price).stripTrailingZeros();
                        priceInput.setText(decimal.toPlainString());
                    }
                    if (!values.member.equals("")) {
                        priceMemberEdit.setText(values.member);
                    } else {
                        priceMemberEdit.setText("0");
                    }
                    if (orderBoxEnabled && orderSetting.isEnabled(2)) {
                        if (orderSetting.getClickMode() == 2) {
                            rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                            buySellGroup.check(ViewIds.eo_rb_sell);
                        } else if (orderSetting.getClickMode() == 3) {
                            buySellGroup.check(ViewIds.eo_rb_buy);
                            rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                        }
                    }
                    EditText text = priceInput;
                    text.setSelection(text.getText().length());
                }
            }
        });
    }

    /**
     * Turns both order price step buttons on or off together.
     */
    protected void setPriceButtonsEnabled(boolean enabled) {
        if (enabled) {
            rootView.findViewById(ViewIds.eo_btn_price_add).setEnabled(true);
            rootView.findViewById(ViewIds.eo_btn_price_dec).setEnabled(true);
        } else {
            rootView.findViewById(ViewIds.eo_btn_price_add).setEnabled(false);
            rootView.findViewById(ViewIds.eo_btn_price_dec).setEnabled(false);
        }
    }

    /**
     * Asks the E server for the ELIST file when it has not been loaded and no reply has been taken
     * yet, or when it was loaded by another page but this page has no groups. Otherwise it reuses
     * the loaded list. The request carries the cached version and a path made from the broker id.
     */
    protected void requestContractList() {
        boolean listLoaded = currentListType.equals("ELIST") && ContractListManager.eListLoaded;
        if (!listLoaded && listStage == 0 || listLoaded && itemGroups == null) {
            currentListType = "ELIST";
            String path = "PCOMS\\" + accountInfo.getBrokerId();
            String version = listManager.getVersion(currentListType);
            String request = RequestBuilder.getInstance().getFile(currentListType, version, path, ".txt");
            telegramId = PublishTelegram.getInstance().publish("E", request, this);
        } else {
            listManager.select("ELIST");
            loadMarkets();
        }
    }

    /**
     * Message 10 clears the old best prices before asking for contracts 0 to 100 of the range.
     */
    protected void requestContractRange(String rangeId) {
        eventHandler.sendEmptyMessage(10);
        telegramId = PublishTelegram.getInstance().publish("E", RequestBuilder.getInstance().getRange(rangeId, 0, 100),
                this);
    }

    /**
     * Builds itemChoices from the exchange's enabled entries in two passes: one to count them, so
     * the arrays can be sized, and one to fill them. Labels are "name[code]" unless
     * EITEM_IDCODE_HIDE is "Y", and they are joined with ";" for showMarketItems. An unknown
     * exchange shows an alert only when no earlier choices exist.
     */
    protected void loadMarketItems(String code) {
        ContractGroup group = itemGroups.get(code);
        if (group != null) {
            this.itemChoices = new ContractData();
            ContractGroup.ContractEntry[] entries = group.getEntries();
            int count = 0;
            for (ContractGroup.ContractEntry entry : entries) {
                if (entry.enabled) {
                    count++;
                }
            }
            ContractData choices = this.itemChoices;
            choices.count = count;
            choices.init();
            int index = 0;
            String names = "";
            for (ContractGroup.ContractEntry entry : entries) {
                if (entry.enabled) {
                    ContractData current = this.itemChoices;
                    current.codes[index] = entry.code;
                    current.names[index] = entry.name;
                    current.rangeIds[index] = entry.rangeId;
                    current.extras[index] = "";
                    index++;
                    if (configProps.getProperty("EITEM_IDCODE_HIDE", "N").equals("Y")) {
                        if (names.length() == 0) {
                            names = entry.name;
                        } else {
                            names = names + ";" + entry.name;
                        }
                    } else if (names.length() == 0) {
                        names = entry.name + "[" + entry.code + "]";
                    } else {
                        names = names + ";" + entry.name + "[" + entry.code + "]";
                    }
                }
            }
            this.itemChoices.joinedNames = names;
            eventHandler.sendEmptyMessage(2);
        } else if (this.itemChoices == null) {
            showAlert(ACCInfo.getMessage("EO_ITEM_NO"));
        }
    }

    /**
     * Falls back when TradeUtility cannot convert. The integer part goes into the price field, and
     * the numerator is the fractional difference, as PriceFormatter longs, times the denominator,
     * divided by 10000, with any decimals cut off.
     */
    protected String calcPriceMember(String price, String denominator) {
        String member;
        try {
            member = TradeUtility.toMember(price, denominator);
        } catch (Exception e) {
            e.printStackTrace();
            String value = String.valueOf(price);
            String[] parts = value.split("[.]");
            priceInput.setText(parts[0]);
            String fraction = PriceFormatter.toText((PriceFormatter.toLong(value)
                    - PriceFormatter.toLong(parts[0])) * PriceFormatter.toLong(denominator) / 10000L);
            if (fraction.contains(".")) {
                member = PriceCalculator.formatDecimals(0, fraction).substring(0, fraction.indexOf("."));
            } else {
                member = PriceCalculator.formatDecimals(0, fraction);
            }
            if (member.matches("^\\d+\\.[0]+$")) {
                member = member.substring(0, member.indexOf("."));
            }
        }
        return member;
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(LayoutResources.eo_order_future_v2, group, false);
    }

    /**
     * Index 0 gives the price part, 1 the numerator and 2 the denominator of the quote's value of
     * that type; an empty part or any other index yields "0".
     */
    protected String getQuotePrice(int index, STKItem item, String type) {
        PriceValues values = StockUtil.getPriceValues(type, item);
        String value;
        if (index == 0) {
            value = values.price;
        } else if (index == 1) {
            value = values.member;
        } else if (index == 2) {
            value = values.denominator;
        } else {
            value = "";
        }
        return value.equals("") ? "0" : value;
    }

    /**
     * In fraction mode the order price is the integer plus numerator/denominator, so 101 and 16
     * over 32 give 101.5; validateOrder compares these values.
     */
    protected String getOrderPriceValue() {
        String price = priceInput.getText().toString().trim();
        if (touchPriceMode) {
            String denominator = priceInfo.denominator;
            String member = priceMemberEdit.getText().toString().trim();
            price = PriceCalculator.calculate("+", price,
                    String.valueOf(Double.parseDouble(member) / Double.parseDouble(denominator)));
        }
        return price;
    }

    /**
     * Splits a best-price value into integer part and numerator when the denominator is
     * fractional. With item denominator 32, "101.5" gives "101" and 5×32/10 = 16; the division
     * keeps three decimals, rounding toward zero. A zero integer part yields an empty price, and a
     * negative one loses its sign. A whole number or decimal mode passes the price through.
     */
    protected PriceValues parseBestPrice(STKItem item, String price) {
        PriceValues values = new PriceValues();
        String integerPart = "";
        if (price.equals("")) {
            return values;
        }
        if (ConfigLoader.isFraction(priceInfo.denominator)) {
            try {
                BigDecimal decimal = new BigDecimal(price);
                String plain = decimal.toPlainString();
                if (decimal.scale() > 0) {
                    String integerText = decimal.intValue() != 0 ? String.valueOf(Math.abs(decimal.intValue()))
                            : integerPart;
                    String fraction = plain.substring(plain.length() - decimal.scale(), plain.length());
                    String member = new BigDecimal(fraction).multiply(new BigDecimal(item.denominator))
                            .divide(new BigDecimal(10).pow(decimal.scale()), 3, 1).stripTrailingZeros()
                            .toPlainString();
                    values.price = integerText;
                    values.member = member;
                } else {
                    values.price = plain;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            values.price = price;
        }
        return values;
    }

    /**
     * The order price as one number, adding numerator/denominator in fraction mode; applyPriceStep
     * steps this value.
     */
    protected String getCombinedPrice() {
        String price = priceInput.getText().toString();
        return touchPriceMode
                ? NumberUtil.add(priceInput.getText().toString(),
                NumberUtil.divide(priceMemberEdit.getText().toString(), priceInfo.denominator)) : price;
    }

    @Override
    public void releaseTick() {
        super.releaseTick();
        PublishTelegram.getInstance().unsubscribe("e");
    }

    /**
     * Shows a progress dialog until onResponse dismisses it after the quote reply.
     */
    protected void requestStock(String id) {
        showProgress("商品價格資料查詢中...");
        Logger.log("XXXXXXXXX, getStockData  SelectID" + selectedId);
        telegramId = PublishTelegram.getInstance().publish("E", RequestBuilder.getInstance().getStock(id), this);
    }

    /**
     * The touch price as one number, adding numerator/denominator in fraction mode.
     */
    protected String getTouchPriceValue() {
        String touchPrice = touchPriceEdit.getText().toString().trim();
        if (touchPriceMode) {
            String denominator = priceInfo.denominator;
            String member = touchPriceMemberEdit.getText().toString().trim();
            touchPrice = PriceCalculator.calculate("+", touchPrice,
                    String.valueOf(Double.parseDouble(member) / Double.parseDouble(denominator)));
        }
        return touchPrice;
    }

    @Override
    @SuppressLint("InflateParams")
    public void onConfirmClick() {
        ArrayList<STKItem> list = rangeItems;
        if (list != null && list.size() == 1) {
            STKItem item = stockItem;
            if (item != null) {
                String[] tradable = QuoteHelper.checkTradable(item);
                if (tradable != null && tradable[0].equals("N")) {
                    String message = tradable[1];
                    showAlert(message == null || message.equals("") ? ACCInfo.getMessage("ITEM_NOT_TRADABLE") : message);
                    return;
                }
            }
        }
        // ordering blocks a second click while this runs; it is cleared at the end even though the
        // dialogs are still pending, and orderSent then guards the actual send.
        if (!ordering) {
            ordering = true;
            if (!validateOrder()) {
                ordering = false;
                return;
            }
            tradeInfo = buildTradeInfo(rootView);
            confirmView = LayoutInflater.from(activity).inflate(LayoutResources.accounts_check, null);
            if (tradeInfo.getSide().trim().equals("B")) {
                confirmView.setBackgroundColor(-72989);
            } else if (tradeInfo.getSide().trim().equals("S")) {
                confirmView.setBackgroundColor(TradeUtility.getSellColor());
            }
            View view = confirmView;
            int dataId = ViewIds.TV_Data;
            ((TextView) view.findViewById(dataId)).setTextColor(-16777216);
            showAccount(confirmView);
            String content = "交易所：" + marketName + "\n商品：" + tradeInfo.getItemName() + "\n履約月："
                    + tradeInfo.getMonth() + "\n買賣：" + tradeInfo.getSideName() + "\n類別："
                    + priceTypeButton.getText().toString() + "\n";
            int mode = tradeTypeMode;
            // Position mode shows the position type; checkbox mode shows day trade only when the
            // contract allows it.
            if (mode == 0) {
                if (dayTradeEnabled) {
                    CompoundButton button = dayTradeCheck;
                    if (button != null) {
                        if (button.isChecked()) {
                            content = content + "當沖：是\n";
                        } else {
                            content = content + "當沖：否\n";
                        }
                    }
                }
            } else if (mode == 1) {
                content = content + "倉別：" + tradeTypeButton.getText().toString() + "\n";
            }
            // In fraction mode the touch price is shown as "101 16/32" when it has a numerator.
            if (touchPriceMode) {
                if (!tradeInfo.getTouchPrice().equals("") && !tradeInfo.getTouchPriceMember().equals("")) {
                    content = content + ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getTouchPrice() + " "
                            + tradeInfo.getTouchPriceMember() + "/" + tradeInfo.getTouchPriceDenominator() + "\n";
                } else if (!tradeInfo.getTouchPrice().equals("")) {
                    content = content + ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getTouchPrice() + "\n";
                }
            } else if (!tradeInfo.getTouchPrice().equals("")) {
                content = content + ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getTouchPrice() + "\n";
            }
            String withVolume = content + "數量：" + tradeInfo.getVolume() + "口\n";
            // A market order shows the market label; in fraction mode a limit price is shown as
            // integer, numerator and denominator, such as "101 16/32".
            String message = tradeInfo.getPriceText().equals("市價")
                    ? tradeInfo.getSide().trim().equals("B") ? withVolume + "買價：" + tradeInfo.getPriceText()
                    : withVolume + "賣價：" + tradeInfo.getPriceText()
                    : !touchPriceMode
                    ? tradeInfo.getSide().trim().equals("B") ? withVolume + "買價：" + tradeInfo.getPriceText()
                    : withVolume + "賣價：" + tradeInfo.getPriceText()
                    : tradeInfo.getSide().trim().equals("B") ? withVolume + "買價：" + tradeInfo.getPriceText() + " "
                    + tradeInfo.getPriceMember() + "/" + tradeInfo.getPriceDenominator()
                    : withVolume + "賣價：" + tradeInfo.getPriceText() + " " + tradeInfo.getPriceMember() + "/"
                    + tradeInfo.getPriceDenominator();
            ((TextView) confirmView.findViewById(dataId)).setText(message);
            View layout = (LinearLayout) confirmView.findViewById(ViewIds.LinearLayout02);
            ((ViewGroup) layout.getParent()).removeView(layout);
            if (orderBoxEnabled) {
                if (orderSetting.isShowConfirm() && orderSetting.isConfirmRequired()) {
                    showConfirmDialog();
                } else if (!orderSent) {
                    // orderSent stays set until resetSendState, so the order goes out at most
                    // once. Option 14 sends at once; with the hide-dialog mode and a stored flag,
                    // the stored password is decoded and used; otherwise a password dialog or
                    // captcha is shown first.
                    orderSent = true;
                    OrderSetting setting = orderSetting;
                    if (setting != null && setting.isEnabled(14)) {
                        submitOrder();
                    } else if (TPParameters.getInstance().getHideDialogMode() == 1 && accountInfo.isHideTradeDialog()) {
                        String key = StringUtil.buildKey("HideTradeDialog", userGroup.getCurrentUser().getUserId());
                        if (FileHelper.read(activity, key) != null) {
                            byte[] bs = FileHelper.read(activity,
                                    StringUtil.buildKey("TWPD", userGroup.getCurrentUser().getUserId()));
                            tradeInfo.setPassword(ByteConverter.decode(bs));
                            submitOrder();
                        } else {
                            showPasswordDialog();
                        }
                    } else if (TPParameters.getInstance().getCaptchaMode() != 0) {
                        showCaptcha();
                    } else {
                        submitOrder();
                    }
                }
            } else {
                showConfirmDialog();
            }
            ordering = false;
        } else {
            ToastUtil.show(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
        }
    }

    /**
     * Applies carried order data once the products are shown. Field 1 is the product, 2 the month,
     * 3 the volume and 4 the side; with more than six fields, a tenth field can also set the trade
     * type. Without a month, a dotted product id gives the month label.
     */
    protected void applyOrderData() {
        String[] data = stockKeys;
        if (data != null) {
            int length = data.length;
            int i = 0;
            for (int j = 0; j < length; j++) {
                Logger.log("=====>[" + data[j] + "]");
            }
            String[] current = stockKeys;
            if (current.length <= 6) {
                String month = current[2];
                if (month != null && !month.equals("")) {
                    applyMonthFromOrderData();
                } else if (stockKeys[1].contains(".")) {
                    monthText.setText(formatMonthLabel(stockKeys[1]));
                }
                if (!stockKeys[3].equals("")) {
                    quantityInput.setText(stockKeys[3]);
                }
                applySideFromOrderData();
            } else {
                String month = current[2];
                if (month != null && !month.equals("")) {
                    applyMonthFromOrderData();
                    LinkedHashMap<String, String> map = tpParameters.getTradeTypeMap();
                    String[] fields = stockKeys;
                    // Only data with exactly ten fields sets the trade type: the map value equal
                    // to field 9 picks the button text from its key.
                    if (fields.length == 10 && !TextUtils.isEmpty(fields[9])) {
                        for (; i < map.size(); i++) {
                            if (stockKeys[9].equals(map.values().toArray()[i].toString())) {
                                tradeTypeButton.setText(map.keySet().toArray()[i].toString());
                            }
                        }
                    }
                } else if (stockKeys[1].contains(".")) {
                    monthText.setText(formatMonthLabel(stockKeys[1]));
                }
                if (!stockKeys[3].equals("")) {
                    quantityInput.setText(stockKeys[3]);
                }
                applySideFromOrderData();
            }
        }
    }

    @Override
    public int getAccountCategory() {
        return 3;
    }

    @Override
    public PageOrderType getOrderType() {
        return PageOrderType.OverSeasFutures;
    }

    /**
     * Runs after the list file is accepted. It needs category 3 accounts and a set list flag,
     * turns on the order box when the account uses one and config allows, and at stage 1 moves to
     * stage 2 and loads the markets.
     */
    protected void checkAccountAndLoad() {
        // Clearing the list type makes requestContractList take its reuse branch at stage 2, so
        // the list is read from the manager and not asked for again.
        currentListType = "";
        if (userGroup.getAccounts(3) != null && listFlags != 0) {
            if (accountInfo.isOrderBoxEnabled() && !productId.equals("SUN")
                    && !configProps.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
                orderBoxEnabled = true;
            }
            marketNames = listManager.getNames();
            if (listStage == 1) {
                listStage = 2;
                requestContractList();
            }
        } else {
            DialogUtil.createAlertDialog(activity, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")).show();
        }
    }

    /**
     * Shows the exchange and loads its products. A carried exchange code picks marketIndex and is
     * cleared; a pending market name then overrides both text and index. With no code array,
     * symbolCode keeps its old value.
     */
    protected void loadMarkets() {
        marketNames = listManager.getNames();
        String[] codes = listManager.getCodes();
        String[] data = stockKeys;
        if (data != null) {
            String code = data[0];
            if (code != null && !code.equals("")) {
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i].equals(stockKeys[0])) {
                        this.marketIndex = i;
                        stockKeys[0] = "";
                        break;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(pendingMarket)) {
            marketText.setText(pendingMarket);
            this.marketIndex = pendingMarketIndex;
            pendingMarketIndex = 0;
            pendingMarket = "";
        } else {
            marketText.setText(marketNames[this.marketIndex]);
        }
        if (codes != null) {
            String[] names = marketNames;
            int index = this.marketIndex;
            marketName = names[index];
            symbolCode = codes[index];
        }
        loadMarketItems(symbolCode);
    }

    /**
     * Moves a price one tick in priceDirection using TradeUtility. If no tick rule covers the
     * price, a toast is shown and the price comes back unchanged, and with no quote the price is
     * returned as it is.
     */
    protected String stepPrice(String price) {
        if (!TextUtils.isEmpty(price) && stockItem != null) {
            TickInfoUtil util = TickInfoUtil.getInstance();
            STKItem item = stockItem;
            if (util.getTick(item.code, item.marketType, item.subType, price) == null) {
                ToastUtil.show(activity, "目前價位查無商品跳動點。");
                return price;
            }
            TradeUtility.getInstance();
            price = TradeUtility.changePrice(price, stockItem,
                    priceDirection == 1 ? TradeUtility.PriceChangeType.increase
                            : TradeUtility.PriceChangeType.decrease);
        }
        return price;
    }

    /**
     * Handles every reply to this page's publishes, dispatched by function id. Failures show the
     * server message and reset the send state, and the progress dialog is dismissed in every case.
     */
    @Override
    public void onResponse(TelegramResponse response) {
        if (response.resultCode == 0 && response.gatewayCode == 0) {
            TPTelegramData data = AccountResultHandler.parse(this.activity, response);
            // The list file is accepted only in stage 0, so a late duplicate reply cannot reload
            // it. STATUS 2 loads the cached local copy through saveContractList.
            if (data.funcID.equals("GETFILE") && listStage == 0) {
                Bundle bundle = ParserTelegram.parseFile(response.data);
                if (bundle != null) {
                    listStage = 1;
                    listFlags |= 1;
                    saveContractList(response);
                    if (!paused) {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            } else if (data.funcID.equals("GETRANGE")) {
                // A range reply replaces the contract list and rebuilds the month entries, which
                // requests a quote.
                rangeItems = new ArrayList<>();
                rangeItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                        ConfigLoader.decodeTelegram(response.content)).items;
                buildContractEntries();
            } else if (data.funcID.equals("GETSTK")) {
                // Only the first item of the quote reply is used; one with an error text shows
                // that text and loads no price.
                stockItem = new STKItem();
                STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                        ConfigLoader.decodeTelegram(response.content)).items.get(0);
                stockItem = item;
                String error;
                if (item != null && (error = item.error) != null && !error.equals("")) {
                    showAlert(stockItem.error);
                } else {
                    STKItem current = stockItem;
                    if (current != null) {
                        loadPriceInfo(current);
                        eventHandler.sendEmptyMessage(5);
                        // Pushes are subscribed one second after the page is set up for the quote.
                        eventHandler.sendEmptyMessageDelayed(6, 1000L);
                    } else {
                        showProgress(this.activity.getResources().getString(StringResources.no_find_product));
                    }
                }
                // Carried data is dropped whether or not the quote loaded, and saved price fields
                // are restored only after the quote is in.
                clearOrderData();
                if (!TextUtils.isEmpty(restoredPrice)) {
                    eventHandler.sendEmptyMessage(9);
                }
            } else if (data.funcID.equals("W1701")) {
                // The order reply shows the full result, the server message or a done message,
                // depending on the account setting; with the order box, message 8 can clear the
                // form.
                AccountsObject result = (AccountsObject) data.tp;
                if (accountInfo.isShowOrderResult()) {
                    showOrderResult(result);
                } else if (result.getMessage() != null) {
                    showAlert(result.getMessage());
                } else {
                    showAlert(ACCInfo.getMessage("O_DONE"));
                }
                if (shouldResetAfterOrder()) {
                    eventHandler.sendEmptyMessage(8);
                } else {
                    resetSendState();
                }
            }
        } else {
            String message = response.message;
            if (message != null && message.length() > 0) {
                Activity activity = this.activity;
                if (activity instanceof OddLotHost) {
                    ((OddLotHost) activity).showError(String.valueOf(response.errorCode), "callbackTimeout !! ");
                }
                showAlert(response.message);
            }
            resetSendState();
        }
        dismissProgress();
    }

    @Override
    protected void updateTicks(ArrayList<String[]> ticks) {
        Message message = new Message();
        message.what = 99;
        message.obj = ticks;
        eventHandler.sendMessage(message);
    }

    /**
     * Fills the product names and selects one. A carried product code picks itemIndex, and a known
     * productCode overrides it through findItemIndex. The chosen code becomes both productCode and
     * selectedId, and message 3 requests its month range.
     */
    protected void showMarketItems() {
        ContractData choices = this.itemChoices;
        if (choices != null && choices.count > 0) {
            itemNames = choices.joinedNames.split(";");
            String[] data = stockKeys;
            // A carried product code picks itemIndex. stockKeys[1] is then cleared and the rest of
            // the carried data is applied.
            if (data != null && !data[1].equals("")) {
                String[] codes = this.itemChoices.codes;
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i].equals(stockKeys[1])) {
                        this.itemIndex = i;
                        stockKeys[1] = "";
                        break;
                    }
                }
                applyOrderData();
            }
            int index = this.itemIndex;
            String code = productCode;
            if (code != null && !code.equals("")) {
                index = findItemIndex(productCode);
            }
            itemText.setText(itemNames[index]);
            selectedId = productCode = this.itemChoices.codes[index];
            Message message = new Message();
            message.what = 3;
            message.obj = this.itemChoices.rangeIds[index];
            eventHandler.sendMessage(message);
        } else {
            showAlert("此交易所無可交易商品!不可下單!");
            itemText.setText("");
        }
    }

    @Override
    public void onNotify(String errorCode, String message) {
        Activity activity = this.activity;
        if (activity instanceof OddLotHost) {
            ((OddLotHost) activity).showError(errorCode, "callbackTimeout !! ");
        }
    }

    /**
     * Loads the list file into the list manager. STATUS 0 or 2 prefers the local copy and only
     * writes the reply data when no copy exists; STATUS 1 takes the reply data and saves it with
     * its version; any failure falls back to the local copy. With no data at all a toast is shown
     * and nothing loads. Afterwards ELIST and PLIST rebuild the exchange-to-group table.
     */
    protected void saveContractList(TelegramResponse response) {
        Bundle bundle = ParserTelegram.parseFile(response.data);
        if ((currentListType.equals("ELIST") || currentListType.equals("OLIST")) && pendingListType.equals("")) {
            String fileName = currentListType + ".txt";
            ContractListManager manager = this.listManager;
            byte[] bs = null;
            // set once the list is taken from the local copy, which then is not written back
            boolean fromFile = false;
            try {
                if (bundle.getByte("STATUS") == 0 || bundle.getByte("STATUS") == 2) {
                    fromFile = true;
                    bs = ConfigLoader.readFile(activity, fileName);
                    if (bs == null) {
                        bs = bundle.getByteArray("DATA");
                        ConfigLoader.writeFile(activity, fileName, bs);
                    }
                } else if (bundle.getByte("STATUS") == 1) {
                    bs = bundle.getByteArray("DATA");
                    byte[] content = bundle.getByteArray("DATA");
                    if (content == null) {
                        fromFile = true;
                        bs = ConfigLoader.readFile(activity, fileName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!fromFile) {
                    bs = ConfigLoader.readFile(activity, fileName);
                }
            }
            try {
                if (bs == null) {
                    bs = ConfigLoader.readFile(activity, fileName);
                    if (bs == null) {
                        ToastUtil.show(activity, messageProps.getProperty("NO_MATCH_PRODUCT"));
                        return;
                    }
                }
                manager.load(ConfigLoader.bytesToString(bs), currentListType);
                // Only fresh server data is written to disk and its version kept, so the next
                // request sends the new version.
                if (bundle.getByte("STATUS") == 1 && !fromFile) {
                    ConfigLoader.writeFile(activity, fileName, bs);
                    manager.setVersion(currentListType, ConfigLoader.bytesToString(bundle.getByteArray("VERSION")));
                }
                switch (currentListType) {
                    case "ELIST":
                        ContractListManager.eListLoaded = true;
                        break;
                    case "PLIST":
                        ContractListManager.pListLoaded = true;
                        break;
                    case "OLIST":
                        ContractListManager.oListLoaded = true;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(activity, messageProps.getProperty("NO_MATCH_PRODUCT"));
            }
            if (currentListType.equals("ELIST") || currentListType.equals("PLIST")) {
                itemGroups = new Hashtable<>();
                String[] codes = manager.getCodes();
                if (codes != null) {
                    for (int i = 0; i < codes.length; i++) {
                        ContractGroup group = manager.getGroup(i);
                        itemGroups.put(codes[i], group);
                    }
                }
            }
            ContractListManager.getInstance().select(currentListType);
        }
    }

    /**
     * Shows the progress dialog and disables the confirm button before signing; onResponse
     * dismisses the progress when the reply arrives.
     */
    public void submitOrder() {
        showProgress(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        // Signing runs before the password check, and sendOrder runs only after both. A blank
        // password stops the order and releases `orderSent` through resetOrderState.
        signOrder();
        if (userInfo.getPassword().equals("")) {
            ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetSendState();
            dismissProgress();
            return;
        }
        sendOrder();
    }

    /**
     * The price type is set first so updatePriceFields lays out the rows and fills quote prices;
     * the restored price and touch price then overwrite them, and the restored values are cleared.
     */
    protected void restorePriceFields() {
        priceTypeButton.setText(restoredPriceType);
        updatePriceFields();
        priceInput.setText(restoredPrice);
        touchPriceEdit.setText(restoredTouchPrice);
        restoredPriceType = "";
        restoredPrice = "";
        restoredTouchPrice = "";
    }

    @Override
    public void onPriceChanged() {
        priceInput.getText().toString();
    }

    /**
     * Draws the best prices only when both a quote and the view exist.
     */
    protected void refreshBestFive() {
        if (stockItem != null && bestFiveView != null) {
            showBestFive();
        }
    }

    /**
     * Records the current month label, contract id, list index and checked side into
     * pendingTarget; the index is that of the last entry with the same label.
     */
    protected void saveMonthSelection() {
        if (pendingTarget == null) {
            pendingTarget = new OrderSelection();
        }
        pendingTarget.text = monthText.getText().toString();
        if (monthText.getTag() != null) {
            pendingTarget.tag = monthText.getTag().toString();
        }
        for (int i = 0; i < contractEntries.size(); i++) {
            if (contractEntries.get(i).label.equals(pendingTarget.text)) {
                pendingTarget.index = i;
            }
        }
        if (((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).isChecked()) {
            pendingTarget.side = "B";
        } else if (((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).isChecked()) {
            pendingTarget.side = "S";
        }
    }

    /**
     * Sets sideCode and the page colour from carried field 4, then clears it; the radio buttons
     * are not changed here.
     */
    protected void applySideFromOrderData() {
        String side = stockKeys[4];
        if (side != null && !side.equals("")) {
            String value = stockKeys[4];
            if (!value.equals("B")) {
                if (!value.equals("S")) {
                    sideCode = "";
                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundNone));
                } else {
                    sideCode = "S";
                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                }
            } else {
                sideCode = "B";
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
            }
            stockKeys[4] = "";
        }
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.OverSeasFutures;
    }

    /**
     * A carried volume comes first. With the order box, option 13 plus a default volume uses that
     * value when it parses as an integer, else "1". Without the order box and no carried volume,
     * the field is left alone.
     */
    protected void setDefaultVolume() {
        String[] data = stockKeys;
        if (data != null && !TextUtils.isEmpty(data[3])) {
            quantityInput.setText(stockKeys[3]);
        } else if (orderBoxEnabled) {
            OrderSetting setting = orderSetting;
            if (setting != null) {
                boolean hasDefault = setting.hasDefaultVolume();
                String volume = "1";
                if (hasDefault && orderSetting.isEnabled(13)) {
                    String value = orderSetting.getDefaultVolume();
                    try {
                        Integer.parseInt(value);
                        volume = value;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    quantityInput.setText(String.valueOf(volume));
                } else {
                    quantityInput.setText("1");
                }
            }
        }
    }

    /**
     * Picks the trade-type mode, takes order data from the EODATA argument, drops any earlier push
     * subscription and reads saved state. The saved price fields are restored only after a quote
     * arrives, and the saved contract id is asked for again once the servers are up.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        (quoteHelper = QuoteHelper.getInstance()).init();
        listManager = ContractListManager.getInstance();
        userInfo = loadUserInfo(true, 3);
        if (tpParameters.getTradeTypes() != null) {
            tradeTypeMode = 1;
        } else {
            tradeTypeMode = 0;
        }
        if (getArguments() != null && (stockKeys = getArguments().getStringArray("EODATA")) != null) {
            eoDataFlag = true;
        }
        if (NetworkManager.getInstance().isSubscribed(subscriptionKey)) {
            NetworkManager.getInstance().unsubscribe(subscriptionKey);
        }
        if (bundle == null) {
            initPending = false;
            pendingCode = "";
        } else {
            pendingCode = bundle.getString("IDCODE");
            marketIndex = bundle.getInt("MARKET");
            itemIndex = bundle.getInt("ITEM");
            savedMonth = bundle.getString("MONTH");
            savedTradeType = bundle.getString("TRADETYPE");
            savedDayTrade = bundle.getBoolean("DAYTRADE");
            savedPriceKind = bundle.getString("PRICETYPE");
            savedTouchOrderPrice = bundle.getString("TOUCHORDERPRICE");
            savedTouchOrderPriceMember = bundle.getString("TOUCHORDERPRICEMEMBER");
            savedOrderPrice = bundle.getString("ORDERPRICE");
            savedOrderPriceMember = bundle.getString("ORDERPRICEMEMBER");
            restoredPriceType = savedPriceKind;
            restoredTouchPrice = savedTouchOrderPrice;
            restoredPrice = savedOrderPrice;
        }
    }

    /**
     * Builds this page only when the layout mode is 2; otherwise the base view is returned. It
     * binds the pickers and fields, sets the default side and volume, and posts message 0 to
     * request the list unless that waits for the server.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        if (AppSettings.layoutMode != 2) {
            return super.onCreateView(inflater, group, bundle);
        }
        customLayout = true;
        super.onCreateView(inflater, group, bundle);
        setAccountType(AccountHelper.OVERSEAS_FUTURES);
        initAccountButtons();
        initAccountViews();
        initBestFive();
        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title))
                .setText(ACCInfo.getMessage("EO_TRADE_FUTURE_TITLE"));
        (marketText = (TextView) rootView.findViewById(ViewIds.tv_market)).setOnClickListener(marketPickListener);
        (itemText = (TextView) rootView.findViewById(ViewIds.tv_item)).setOnClickListener(itemPickListener);
        (monthText = (TextView) rootView.findViewById(ViewIds.tv_month)).setOnClickListener(monthPickListener);
        (buySellGroup = (RadioGroup) rootView.findViewById(ViewIds.eo_rg_bs))
                .setOnCheckedChangeListener(sideChangeListener);
        // Position mode shows the position picker starting on its first type; checkbox mode shows
        // the day-trade checkbox and its own price-type button.
        if (tradeTypeMode == 1) {
            rootView.findViewById(ViewIds.eo_layout_type2).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.eo_layout_type).setVisibility(View.GONE);
            tradeTypeNames = tpParameters.getTradeTypes();
            (tradeTypeButton = (Button) rootView.findViewById(ViewIds.btn_otrade))
                    .setOnClickListener(tradeTypePickListener);
            tradeTypeButton.setText(tradeTypeNames[0]);
            (priceTypeButton = (Button) rootView.findViewById(ViewIds.btn_price_type))
                    .setOnClickListener(priceTypePickListener);
        } else {
            rootView.findViewById(ViewIds.eo_layout_type).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.eo_layout_type2).setVisibility(View.GONE);
            dayTradeCheck = (CheckBox) rootView.findViewById(ViewIds.cb_daytrade);
            (priceTypeButton = (Button) rootView.findViewById(ViewIds.btn_price_type0))
                    .setOnClickListener(priceTypePickListener);
        }
        (priceInput = (EditText) rootView.findViewById(ViewIds.eo_et_price)).addTextChangedListener(inputWatcher);
        priceMemberEdit = (EditText) rootView.findViewById(ViewIds.eo_et_price_member);
        touchPriceEdit = (EditText) rootView.findViewById(ViewIds.eo_et_touch_price);
        touchPriceMemberEdit = (EditText) rootView.findViewById(ViewIds.eo_et_touch_price_member);
        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priceInput.setText("");
            }
        });
        // 6 is the IME action done, so the keyboard shows a done key.
        priceInput.setImeOptions(6);
        // One repeat listener serves all six step buttons, repeating the step while a button is
        // held.
        BaseTrade.RepeatButtonListener touchListener = new BaseTrade.RepeatButtonListener();
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_price_add)).setOnTouchListener(touchListener);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_price_dec)).setOnTouchListener(touchListener);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_touch_price_add)).setOnTouchListener(touchListener);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_touch_price_dec)).setOnTouchListener(touchListener);
        (quantityInput = (EditText) rootView.findViewById(ViewIds.eo_et_vol)).setText("1");
        quantityInput.addTextChangedListener(noopWatcher);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_vol_add)).setOnTouchListener(touchListener);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_vol_dec)).setOnTouchListener(touchListener);
        // The order box's default side is stored one higher than the codes setBuySell takes, so it
        // is lowered by one; carried order data keeps the side unless no range is loaded.
        if (orderBoxEnabled) {
            if (stockKeys == null) {
                if (orderSetting.isEnabled(0)) {
                    setBuySell(String.valueOf(orderSetting.getDefaultSide() - 1));
                } else {
                    setBuySell(accountInfo.getDefaultSide());
                }
            } else if (rangeItems == null) {
                setBuySell(accountInfo.getDefaultSide());
            }
        } else {
            setBuySell(accountInfo.getDefaultSide());
        }
        setDefaultVolume();
        if (!initPending) {
            uiHandler.sendEmptyMessage(0);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the contract, picker indexes, month and price fields under the keys onCreate reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        String id = this.selectedId;
        if (id != null) {
            bundle.putString("IDCODE", id);
        }
        bundle.putInt("MARKET", marketIndex);
        bundle.putInt("ITEM", itemIndex);
        bundle.putString("MONTH", monthText.getText().toString());
        TextView tradeType = tradeTypeButton;
        if (tradeType != null) {
            bundle.putString("TRADETYPE", tradeType.getText().toString());
        }
        CompoundButton button = dayTradeCheck;
        if (button != null) {
            bundle.putBoolean("DAYTRADE", button.isChecked());
        }
        bundle.putString("PRICETYPE", priceTypeButton.getText().toString());
        bundle.putString("TOUCHORDERPRICE", touchPriceEdit.getText().toString());
        bundle.putString("TOUCHORDERPRICEMEMBER", touchPriceMemberEdit.getText().toString());
        bundle.putString("ORDERPRICE", priceInput.getText().toString());
        bundle.putString("ORDERPRICEMEMBER", priceMemberEdit.getText().toString());
    }

    /**
     * Denominators longer than two characters, such as "128", get a 10dp label and shorter ones
     * 16dp, each a seventh of the screen wide.
     */
    protected void updateMemberLabel(TextView view) {
        PriceInfo info = this.priceInfo;
        if (info != null) {
            String denominator = info.denominator;
            if (denominator != null) {
                if (denominator.length() > 2) {
                    DisplayUtil.setFractionLabel(view, this.priceInfo.denominator,
                            (int) DisplayUtil.getScreenWidth(activity) / 7,
                            DisplayUtil.dpToPx(activity, 10));
                } else {
                    DisplayUtil.setFractionLabel(view, this.priceInfo.denominator,
                            (int) DisplayUtil.getScreenWidth(activity) / 7,
                            DisplayUtil.dpToPx(activity, 16));
                }
            }
        }
    }

    /**
     * In fraction mode the price and numerator are combined, stepped and split again: 101 and 16
     * over 32 is 101.5, and the stepped value's integer part and converted remainder fill the two
     * fields. In decimal mode the price field is stepped directly.
     */
    protected void applyPriceStep() {
        if (touchPriceMode) {
            String price = stepPrice(getCombinedPrice());
            String integerPart = NumberUtil.integerPart(price);
            priceInput.setText(integerPart);
            priceInput.setTextColor(Color.WHITE);
            String member = NumberUtil.toMember(NumberUtil.subtract(price, integerPart), priceInfo.denominator);
            priceMemberEdit.setText(member);
            priceMemberEdit.setTextColor(Color.WHITE);
        } else {
            String price = stepPrice(priceInput.getText().toString());
            priceInput.setText(price);
            priceInput.setTextColor(Color.WHITE);
        }
    }

    /**
     * Shows the saved month label, contract id and side on the UI thread; an empty side leaves the
     * radio buttons as they are.
     */
    protected void showMonthSelection() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                monthText.setText(pendingTarget.text);
                monthText.setTag(pendingTarget.tag);
                if (pendingTarget.side.equals("B")) {
                    ((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).setChecked(true);
                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundBuy));
                } else if (pendingTarget.side.equals("S")) {
                    ((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).setChecked(true);
                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.pageBackgroundSell));
                }
            }
        });
    }

    /**
     * An empty string gives a single empty element.
     */
    protected void splitItemIds(String ids) {
        itemIds = ids.split(";");
    }

    /**
     * The entrust, deal and modify buttons open their account pages for the ELIST list, and they
     * appear only when the account shows function buttons.
     */
    protected void initAccountButtons() {
        if (accountInfo.isShowFunctionButtons()) {
            rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FunctionLauncher.of((IFunction) activity).withPage(OverseasFuturesOrder.this)
                            .launch("Btn_Eo_Account_entrust", "ELIST");
                }
            });
            rootView.findViewById(ViewIds.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FunctionLauncher.of((IFunction) activity).withPage(OverseasFuturesOrder.this)
                            .launch("Btn_Eo_Account_deal", "ELIST");
                }
            });
            rootView.findViewById(ViewIds.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FunctionLauncher.of((IFunction) activity).withPage(OverseasFuturesOrder.this)
                            .launch("Btn_Eo_Account_modify", "ELIST");
                }
            });
        }
    }

    /**
     * Empties every price field, returns to limit with the step buttons on and the fraction and
     * touch rows hidden, and drops the current quote.
     */
    protected void clearPriceFields() {
        priceInput.setText("");
        priceInput.setTextColor(Color.WHITE);
        priceMemberEdit.setText("");
        touchPriceEdit.setText("");
        touchPriceMemberEdit.setText("");
        priceTypeButton.setText("限價");
        setPriceButtonsEnabled(true);
        rootView.findViewById(ViewIds.eo_layout_touch_price).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.eo_layout_price_member).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.eo_layout_price_space).setVisibility(View.VISIBLE);
        clearStock();
    }

    /**
     * Rescales best-price rows with the quote's I_E3 rate. A row whose rate×price is at or below
     * the day high has its fields 1–3 converted by NumberUtil; other rows stay as they are.
     */
    protected void adjustBestFive() {
        STKItem item = stockItem;
        if (item != null) {
            ArrayList list = item.bestPrices;
            if (list != null && list.size() != 0) {
                String rate = stockItem.extras.getString("I_E3");
                ArrayList copy = (ArrayList) stockItem.bestPrices.clone();
                for (int i = 0; i < stockItem.bestPrices.size(); i++) {
                    String threshold = NumberUtil.multiply(rate, ((String[]) copy.get(i))[1]);
                    if (Double.parseDouble(stockItem.high) >= Double.parseDouble(threshold)) {
                        stockItem.bestPrices.get(i)[1] = NumberUtil.convert(rate, ((String[]) copy.get(i))[1]);
                        stockItem.bestPrices.get(i)[2] = NumberUtil.convert(rate, ((String[]) copy.get(i))[2]);
                        stockItem.bestPrices.get(i)[3] = NumberUtil.convert(rate, ((String[]) copy.get(i))[3]);
                    }
                }
            }
        }
    }

    /**
     * Shows the order confirmation. OK goes through the same send path as onConfirmClick, unless
     * the session has timed out, in which case the send state is reset. Cancel and the back key
     * (code 4) reset the send state. The dialog is drawn in buy or sell colours.
     */
    protected void showConfirmDialog() {
        (notifyDialog = (CustomDialog) DialogUtil.builder(activity).setContentView(confirmView).setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                STKItem item = stockItem;
                if (item != null && !TextUtils.isEmpty(item.code)) {
                    ((IFunction) activity).trackOrder("ORDER_EO", "stk_id", stockItem.code);
                }
                TradeUtility.getInstance();
                if (TradeUtility.isSessionTimeout()) {
                    resetSendState();
                    return;
                }
                if (!orderSent) {
                    orderSent = true;
                    OrderSetting setting = orderSetting;
                    if (setting != null && setting.isEnabled(14)) {
                        submitOrder();
                    } else if (TPParameters.getInstance().getHideDialogMode() == 1 && accountInfo.isHideTradeDialog()) {
                        String key = StringUtil.buildKey("HideTradeDialog", userGroup.getCurrentUser().getUserId());
                        if (FileHelper.read(activity, key) != null) {
                            byte[] bs = FileHelper.read(activity,
                                    StringUtil.buildKey("TWPD", userGroup.getCurrentUser().getUserId()));
                            tradeInfo.setPassword(ByteConverter.decode(bs));
                            submitOrder();
                        } else {
                            showPasswordDialog();
                        }
                    } else if (TPParameters.getInstance().getCaptchaMode() != 0) {
                        showCaptcha();
                    } else {
                        submitOrder();
                    }
                }
            }
        }).setNegativeButton(messageProps.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetSendState();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
                    resetSendState();
                }
                return false;
            }
        }).createDialog(true, tradeInfo.getSide().trim().equals("B"))).show();
    }

    /**
     * Finds a product by code. A code with no exact name match is first stripped of its month part
     * ("ABCFF.IF" → "ABC", longer codes lose six characters). The last exact match is returned, or
     * 0 when none matches.
     */
    protected int findItemIndex(String code) {
        String name = "";
        for (int i = 0; i < itemChoices.codes.length; i++) {
            if (itemChoices.codes[i].equals(code)) {
                name = itemChoices.names[i];
            }
        }
        if (name.equals("")) {
            if (code.contains("FF.IF")) {
                code = code.substring(0, code.length() - 5);
            } else if (code.length() > 6) {
                code = code.substring(0, code.length() - 6);
            }
        }
        int index = 0;
        for (int i = 0; i < itemChoices.codes.length; i++) {
            if (itemChoices.codes[i].equals(code)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * A month choice built from one range item: key is the contract id, label the month label,
     * name the last trade price, extraA the previous close, extraB the denominator and code the
     * market type.
     */
    protected class ItemEntry {
        public String key = "";
        public String label = "";
        public String name = "";
        public String extraA = "";
        public String extraB = "";
        public String code = "";
        public Bundle props;
    }

    /**
     * The month picked or saved across the month dialog, with the side as "B", "S" or "".
     */
    protected class OrderSelection {
        int index = 0;
        protected String tag = "";
        protected String text = "";
        protected String side = "";
    }

    /** No order is signed once the trading session has timed out. */
    protected boolean isOrderBlocked() {
        return TradeUtility.isSessionTimeout();
    }

    /** Without an installed certificate the user is told to apply for one. */
    protected void showCaApply() {
        showAlert(ACCInfo.getStringOrDefault("CA_APPLY_MESSAGE", "請先申請憑證"));
    }

    /** The order result goes to the page's result handler, which shows it. */
    protected void showOrderResult(AccountsObject result) {
        sendResult(result);
    }

    /** With the order box, message 8 resets the form (as the order settings ask). */
    protected boolean shouldResetAfterOrder() {
        return orderBoxEnabled;
    }

    /**
     * Stores the account type in accountSlot.
     */
    protected void setAccountType(int type) {
        accountSlot = type;
    }

    /** The page's common views: BaseTrade's setupViews (back and menu buttons, account title, stock, confirm and cancel). */
    protected void initAccountViews() {
        setupViews();
    }

    /** The captcha of an order (TPParameters' captcha mode): the order goes out once the code shown is typed. */
    protected void showCaptcha() {
        // The code is a random four-digit number from 1000 to 9999, shown as the dialog title; the
        // trimmed input must match it exactly to send the order.
        final String code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
        final EditText input = new EditText(activity);
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        new android.app.AlertDialog.Builder(activity).setTitle(code).setView(input)
                .setPositiveButton(ACCInfo.getStringOrDefault("ORDER_OK", "OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (code.equals(input.getText().toString().trim())) {
                            submitOrder();
                        } else {
                            showAlert(ACCInfo.getStringOrDefault("CAPTCHA_ERROR", "驗證碼錯誤"));
                            resetSendState();
                        }
                    }
                })
                .setNegativeButton(ACCInfo.getStringOrDefault("CANCEL", "Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetSendState();
                    }
                }).show();
    }
}
