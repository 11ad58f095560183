package com.drateto.trade.order;

import android.text.TextUtils;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;

import java.util.List;
import java.util.function.Predicate;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import app.resource.ViewIds;

/**
 * The order of the futures and option pages (FoOrderBase, BaseOrderFragment): the checks of the
 * inputs, the trade data and the request to the trading server (the pages' confirm and send), and
 * the contract query to the quote server.
 */
final class FoOrders {
    private FoOrders() {
    }

    /** The volume typed, in contracts; 0 when it is not a whole number. */
    static int volume(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Steps the volume typed by a number of units (the +/- buttons); it stays at least 1. */
    static void stepVolume(TextView input, int step) {
        input.setText(String.valueOf(Math.max(1, volume(input.getText().toString()) + step)));
    }

    /**
     * Why the order can't be sent, or null: a contract, a side (B or S), a numeric price in the
     * limit price mode (0) and a volume of at least one contract are needed.
     */
    static String check(STKItem item, String side, String price, int priceMode, String volume) {
        if (item == null) {
            return ACCInfo.getStringOrDefault("FO_NO_ITEM", "請輸入商品");
        }
        if (!"B".equals(side) && !"S".equals(side)) {
            return ACCInfo.getStringOrDefault("FO_NO_BS", "請選擇買賣別");
        }
        if (priceMode == 0 && !price.trim().matches("^-?\\d+(\\.\\d+)?$")) {
            return ACCInfo.getStringOrDefault("FO_NO_PRICE", "請輸入價格");
        }
        if (volume(volume) < 1) {
            return ACCInfo.getStringOrDefault("FO_NO_VOLUME", "請輸入口數");
        }
        return null;
    }

    /**
     * The trade data of an order: contract, side, price (0 for a market price), price type (LMT,
     * MKT, MWP for the range market price), volume, order type (0 auto, 1 new, 2 close) and the
     * validity of the checked validity button (ROD, IOC, FOK).
     */
    static TradeInfo tradeInfo(STKItem item, String side, String price, int priceMode, String volume, String tradeType,
                               int validityId) {
        TradeInfo info = new TradeInfo();
        info.setStockId(item.code);
        info.setSide(side);
        info.setPrice(price);
        info.setVolume(volume);
        info.put("PRICE_TYPE", priceMode == 1 ? "MKT" : priceMode == 2 ? "MWP" : "LMT");
        info.put("OPEN_CLOSE", tradeType);
        info.setTimeInForce(validityId == ViewIds.o_rb_ioc ? "IOC" : validityId == ViewIds.o_rb_fok ? "FOK" : "ROD");
        info.put("TIME_IN_FORCE", validityId == ViewIds.o_rb_ioc ? "IOC" : validityId == ViewIds.o_rb_fok ? "FOK" : "ROD");
        return info;
    }

    /**
     * The confirm of a futures or option page: why the order can't be sent is shown (check, then the page's
     * tick check); else the page's trade data is made and its order sent, after the trade account's
     * verification where the page uses one.
     */
    static void confirm(BaseTrade page, String side, int priceMode, Predicate<String> validPrice, String tradeType,
                        int validityId) {
        String refusal = check(page.stockItem, side, page.priceInput.getText().toString(), priceMode,
                page.quantityInput.getText().toString());
        if (refusal != null) {
            page.showToast(refusal);
            return;
        }
        if (!validPrice.test(page.priceInput.getText().toString())) {
            page.showToast(ACCInfo.getStringOrDefault("ORDER_PRICE_TICK_ERROR", "價格不符合跳動點"));
            return;
        }
        page.tradeInfo = tradeInfo(page.stockItem, side,
                priceMode == 0 ? page.priceInput.getText().toString().trim() : "0", priceMode,
                page.quantityInput.getText().toString().trim(), tradeType, validityId);
        if (page.useTradeAccount) {
            page.verifyAndSend();
        } else {
            page.sendOrder();
        }
    }

    /** Sends the page's order (W1011) to the trading server ("p"); not connected, the page says so and is reset. */
    static <P extends BaseTrade & ConnectionListener> void send(P page) {
        page.setConfirmEnabled(false);
        String request = OrderRequestBuilder.buildFoOrder(page.userInfo, page.tradeInfo, AppSettings.buildGroupKey(),
                AppConfig.platformCode, ConfigLoader.getAppVersion(), "G:" + page.productId);
        if (PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(),
                request, page) < 0) {
            page.showToast(ACCInfo.getStringOrDefault("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!"));
            page.resetSendState();
        }
    }

    /** Queries the contract from the quote server ("S"). */
    static int queryContract(String code, ConnectionListener listener) {
        return PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().buildQueryDefault(code),
                listener);
    }

    /** The first contract of a quote answer, or null. */
    static STKItem firstItem(TelegramResponse response) {
        List<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
        return items.isEmpty() ? null : items.get(0);
    }

    /** The text shown for the trading server's answer: a refusal's reason (its ERR), else its message, or its error, or FO_DONE. */
    static String answer(TelegramResponse response, TPTelegramData data) {
        if (!data.isSuccess() && data.tp instanceof AccountsObject && !TextUtils.isEmpty(((AccountsObject) data.tp).getErrorMessage())) {
            return ((AccountsObject) data.tp).getErrorMessage();
        }
        if (!TextUtils.isEmpty(data.message)) {
            return data.message;
        }
        if (!TextUtils.isEmpty(response.message)) {
            return response.message;
        }
        return ACCInfo.getStringOrDefault("FO_DONE", "委託已送出");
    }
}
