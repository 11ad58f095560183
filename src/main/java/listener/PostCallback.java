package listener;

import com.drateto.securities.accounts.FunctionMenu;
import com.drateto.securities.model.ForwardId;

/**
 * The commands a trading web page sends to the screen that hosts it (DratetoWebView.setTpCommandAction):
 * a message to show, a function, a message received, an eDDA or scan telegram to send (answered through
 * the callback), arguments, an e-token, closing the page, or a forward to another screen.
 */
public interface PostCallback {
    void onShowMessage(String content);

    void onFunction(FunctionMenu.Section.Function function);

    void onReceiveMessage(String msg);

    void onSendEddaTelegram(String telegramBody, ResultCallback callback);

    void onArguments(String[] args);

    void onEToken(String eToken);

    void onSendScanTelegram(String telegramBody, ResultCallback callback);

    void onClose();

    void onForward(ForwardId forwardId, Object object);
}
