package com.drateto.securities.model;

import android.os.Message;

import com.drateto.securities.certificate.CAHandler;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.LoginPromptHelper;
import com.drateto.securities.phone.login.LoginStatus;
import com.drateto.securities.tpparser.TPTelegramData;

import auction.AuctionSession;

/**
 * Login steps that an implementation supplies. The boolean returns are left to each
 * implementation; this interface gives them no fixed meaning.
 */
public interface TPLoginAction {
	/**
	 * 處理登入流程電文
	 * @param telegram
	 * @return true or false
	 */
	public boolean handleLoginTelegram(TPTelegramData telegram);

	/**
	 * 處理登入訊息
	 * @param msg
	 * @param args
	 * @return true or false
	 */
	public boolean handleLoginMessage(Message msg, Object args);

	/**
	 * TP 登入回傳的 Code 是否有檢查過
	 * @param userInfo
	 * @param code
	 * @return true or false
	 */
	public boolean checkLoginCode(UserInfo userInfo, int code);

	/**
	 * 檢查密碼
	 * @param userInfo
	 * @param password
	 * @return true or false
	 */
	public boolean checkPassword(UserInfo userInfo, String password);

	/**
	 * 登入成功要做的一些事情
	 * @param userInfo
	 */
	public void onLoginSuccess(UserInfo userInfo);

	/**
	 * 版中需要登入到供應商才處理的事件
	 * @param eventId
	 * @param args
	 */
	public void onLoginEvent(int eventId, Object args);

	/**
	 * 處理登入流程中的回應
	 * @param userInfo
	 * @param processId
	 * @param telegram
	 * @return true or false
	 */
	public boolean processLoginReply(UserInfo userInfo, String processId, TPTelegramData telegram);

	/**
	 * @param userInfo
	 * @return true or false
	 */
	public boolean isCaRequired(UserInfo userInfo);

	/**
	 * 登入狀態更新
	 * @param userInfo
	 * @param status
	 * @return true or false
	 */
	public boolean onLoginStatus(UserInfo userInfo, LoginStatus status);

	/**
	 * 是否為有效的帳號
	 * @param id
	 * @return true or false
	 */
	public boolean isValidAccount(String id);

	/**
	 * 驗證憑證中
	 * @param userInfo
	 * @param caEdition
	 * @param signature
	 * @param caHandler
	 * @return true or false
	 */
	public boolean verifyCertificate(UserInfo userInfo, String caEdition, AuctionSession signature, CAHandler caHandler);

	/**
	 * 登入開始
	 * @param userInfo
	 */
	public void onLoginStart(UserInfo userInfo);

	/**
	 * 登入結束
	 * @param userInfo
	 */
	public void onLoginFinish(UserInfo userInfo);

	/**
	 * 處理服務器傳回的登入回應.
	 * @param args
	 * @param result 產出的結果
	 * @return true or false
	 */
	public boolean handleServerResponse(Object args, LoginResultHolder result);

	/**
	 * 是否可以登入
	 * @return true or false
	 */
	public boolean isLoginAvailable();

	/**
	 * 憑證提示訊息
	 * @param helper
	 * @return true or false
	 */
	public boolean onLoginPrompt(LoginPromptHelper helper);

	/**
	 * 登入層處理
	 * @param loginHelper
	 * @param serverName
	 * @param dialogNo
	 * @return true or false
	 */
	public boolean onHelperLogin(ITPLoginHelper loginHelper, String serverName, int dialogNo);

	/**
	 * @param error
	 * @return true or false
	 */
	public boolean isRetryable(String error);

	/**
	 * 狀態通知
	 * @param userInfoMessage
	 * @param status
	 * @param args
	 */
	public void notifyStatus(int userInfoMessage, Status status, Object args);

	/**
	 * 登入驗證
	 * @param result
	 * @return true or false
	 */
	public boolean handleTelegramResult(TPTelegramData result);

	/**
	 * 是否憑證驗證
	 * @return true or false
	 */
	public boolean hasCertificate(UserInfo userInfo, String caEdition);

	/**
	 * 處理 ca 請求以及事件
	 * @param status
	 * @param args
	 * @return true or false
	 */
	public boolean handleOrderStatus(ICAOrder.Status status, Object args);

	/**
	 * 是否具備憑證登入權限
	 * @param entpwd
	 * @param userInfo
	 * @return true or false
	 */
	public boolean checkAccountPermission(String entpwd, UserInfo userInfo);

	/**
	 * This Status is what notifyStatus takes. handleOrderStatus takes the separate
	 * ICAOrder.Status, so check which type an import resolves to.
	 */
	public static enum Status {
		/**
		 * 登入中
		 **/
		loginCallback,

		/**
		 * 登入結束
		 **/
		loginCallbackFinish,
		/**
		 * 開始憑證申請
		 **/
		startCaApply,

		/**
		 * 取消憑證申請
		 **/
		cancelCaApply,

		/**
		 * 憑證檢查完成
		 **/
		caCheckSuccess,

		/**
		 * 憑證檢查失敗
		 **/
		caCheckFailed,
	}

}
