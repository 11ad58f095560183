package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.net.StatusListener;
import app.resource.LayoutResources;
import app.resource.ViewIds;
import app.skin.ColorKeys;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.phone.login.LoginRequest;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;

import codec.ByteConverter;
import support.CertificateChecker;
import support.FileUtils;
import support.NetworkUtils;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Stock order page. It takes the stock code, price, side and quantity, validates them, and sends
 * the confirmation through the password or certificate flow the account settings select.
 */
public class StockOrderPage extends BaseTrade implements StatusListener,
		OrderWidgetListener {

	protected StockEditText stockInput;
	protected ImageView changeButton;
	protected TextView errorText;
	protected RadioGroup orderTypeGroup;
	protected LinearLayout errorLayout;
	protected DratetoCheckBox firstSellCheckBox;
	protected DratetoCheckBox agreeCheckBox;
	protected ImageView leftIcon;
	protected TextView loanText2;
	protected boolean firstSellChecked = false;
	protected boolean flagQ = false;
	protected boolean inWarnList = false;
	protected boolean canOrder = false;
	protected boolean firstSellChecked2 = false;
	public boolean isReadOnlyMode = false;
	protected boolean hasQuote = false;
	protected boolean currencyShown = false;
	final int orderType;

	@Override
	public void releaseTick() {
		super.releaseTick();
		// Clears the "P" push after the base release, so quote pushes stop along with the ticks.
		PublishTelegram.getInstance().clearPush("P");
	}

	@SuppressLint("HandlerLeak")
	protected Handler uiHandler4;
	protected RadioGroup.OnCheckedChangeListener bsCheckListener2;
	protected Hashtable<String, String> costData;
	protected Hashtable<String, String> extraParams;
	protected Double financeRate;
	protected String etfLimitCount;
	protected String cacertBirthday;
	protected boolean confirmed;
	protected boolean hasAlert;
	private String cachedKey;
	protected boolean otherChecked;
	protected boolean alertShown;
	protected boolean financeStopped;
	protected boolean hasIntradayOddLot;
	protected boolean fixedUnitMode;

	/**
	 * Copies the pending quote values into the inputs. The words 漲停, 跌停, 定價, 平盤 and 市價 map to the
	 * tags #9, #1, #3, #5 and M, which validateOrder and isSpecialPriceTag treat as non-numeric
	 * prices. Text without these words keeps the previous tag and colour.
	 */
	protected void applyPendingPrice() {
		quantityInput.setText(quantityText);

		if (quantityText.contains("漲停")) {
			quantityInput.setTextColor(Color.RED);
			quantityInput.setTag("#9");
		} else if (quantityText.contains("跌停")) {
			quantityInput.setTag("#1");
			quantityInput.setTextColor(0xFF006600);
		} else if (quantityText.contains("定價")) {
			quantityInput.setTag("#3");
			quantityInput.setTextColor(Color.WHITE);
		} else if (quantityText.contains("平盤")) {
			quantityInput.setTag("#5");
			quantityInput.setTextColor(Color.WHITE);
		} else if (quantityText.contains("市價")) {
			quantityInput.setTag("M");
			quantityInput.setTextColor(Color.WHITE);
		}

		priceInput.setText(priceText);
		priceInput.setSelection(priceInput.getText().length());

		// Cleared so the same pending values are not applied a second time.
		quantityText = "";
		priceText = "";
	}

	@Override
	protected void refreshOrder() {
		clearForm();

		resetConfirmState();
	}

	@Override
	protected void resetConfirmState() {
		super.resetConfirmState();

		// When an order countdown is set, the confirm button is enabled only once the page is
		// ready and a stock is loaded. Without a countdown it is always re-enabled.
		if (accountInfo.getOrderCountDownTime() != 0) {

			if (isPageReady) {

				activity.runOnUiThread(new Runnable() {


					@Override
					public void run() {

						setConfirmEnabled(stockItem!=null);
					}
				});
			}
		} else {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!orderConfirmButton.isEnabled()) {
						orderConfirmButton.setEnabled(true);
					}
				}
			});
		}
	}

	protected void showSimpleInfo() {
		showOrderInfo(false);
	}

	/**
	 * The view must contain LinearLayout02, or getParent() is called on null. The same view is
	 * returned with that layout detached.
	 */
	protected View removeExtraLayout(View view) {
		LinearLayout inner = (LinearLayout) view
				.findViewById(ViewIds.LinearLayout02);
		ViewGroup container = (ViewGroup) inner.getParent();
		container.removeView(inner);

		return view;
	}

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(LayoutResources.so_order_v2, parent, false);
	}

	protected void showOrderInfo(boolean showAll) {

		// This is the compact summary. The alert dialog comes first. After it, the first matching
		// case decides the text: a stock message or canOrder uses SIMPLE, otherwise the checked
		// pay type uses loanStyle when present. If nothing matches, the loan hint is cleared.
		if (!showAll && costData != null) {

			String simpleInfo = costData.get("SIMPLE");

			if (hasAlert) {
				String alertMessage = costData.get("ALERT");
				WebView alertView = new DratetoWebView(activity);
				alertView.loadDataWithBaseURL("about:blank", wrapHtml(
						loadAccountsCss(), alertMessage), "text/html", "utf-8",
						null);
				new AlertDialog.Builder(activity).setTitle("個股狀態提示")
						.setView(alertView).setPositiveButton("確定", null)
						.show();
			}

			if (shouldShowStockMsg()) {

				showSimpleInfo(costData, false, simpleInfo);

			} else if (canOrder) {

				showSimpleInfo(costData, false, simpleInfo);

			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayAll))
					.isChecked() && costData.containsKey("STOCK_MSG")) {
				String stockMsg = costData.containsKey("loanStyle") ? costData.get("loanStyle") :costData.get("STOCK_MSG");
				showSimpleInfo(costData, false, stockMsg);
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan))
					.isChecked()) {
				String loanInfo = costData.containsKey("loanStyle") ? costData
						.get("loanStyle") : simpleInfo;
				showSimpleInfo(costData, false, loanInfo);
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket))
					.isChecked()) {

				String ticketInfo = costData.containsKey("loanStyle") ? costData
						.get("loanStyle") : simpleInfo;
				showSimpleInfo(costData, false, ticketInfo);
			}
			else {
				showLoanHint(null);
			}
		} else if (showAll && extraParams != null) {
			// Full details are shown only for margin accounts in account mode 3.
			if (tpParameters.getAccountMode() == 3 && isMarginAccount())
				showSimpleInfo(extraParams, true, null);
			else {
				showLoanHint(null);
		    }

		} else {

			showLoanHint(null);
		}

		rootView.findViewById(ViewIds.TV_Loan).postInvalidate();
		onOrderInfoUpdated();
		onAccountChanged();
	}

	protected void resetFirstSellUI() {
		// With permission 0 no side is preselected and the background is neutral. Otherwise the
		// account's default side is selected.
		if (tpLoggedIn && tradeAccount.hasPermission(0)) {
			rootView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);
			((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
			((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
			((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
			rootView.setBackgroundColor(
					activity.getResources().getColor(BaseTrade.pageBackgroundNone));
		}
		else {
			setBuySellSelection(accountInfo.getBsMode());
		}
	}

	protected void onPriceText(String price) {

	}

	protected void restorePayType() {
		if (tpLoggedIn && tradeAccount.hasPermission(6)) {
			// Pay type codes 1, 2 and 3 select pay-all, loan and ticket. Code 4 selects borrow
			// only when borrowing is open. Any other code leaves the current selection.
			if (tradeAccount.getPayTypeCode().equals("1")) {
				((RadioButton) rootView.findViewById(ViewIds.RB_PayAll))
						.setChecked(true);
			} else if (tradeAccount.getPayTypeCode().equals("2")) {
				((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan))
						.setChecked(true);
			} else if (tradeAccount.getPayTypeCode().equals("3")) {
				((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket))
						.setChecked(true);
			} else if (accountInfo.isOpenBorrowSecurities()
					&& tradeAccount.getPayTypeCode().equals("4")) {
				((RadioButton) rootView.findViewById(ViewIds.RB_Borrow))
						.setChecked(true);
			}
		} else {
			((RadioButton) rootView.findViewById(ViewIds.RB_PayAll))
					.setChecked(true);
		}
	}

	protected boolean isCreditAllowed() {

		return false;
	}

	protected void setDefaultQuantity() {
		// Permission 8 uses the account's default quantity, otherwise "1". The cursor is moved to
		// the end.
		if (tpLoggedIn && tradeAccount.hasPermission(8)) {
			priceInput.setText(tradeAccount.getDefaultQuantity());
		} else {
			priceInput.setText("1");
		}
		priceInput.setSelection(priceInput.getText().length());
	}

	@Override
	protected void onLayoutReady() {

		// Bit 0x200 of statusFlags marks a stock eligible for first sell. The box shows only when
		// the account allows first sell, the feature is enabled and the order is a normal pay-all
		// sell. statusFlags must parse as a decimal long.
		if (stockItem == null || stockItem.statusFlags == null) {
			setFirstSellVisible(false);
		} else if (this.firstSellCheckBox != null
				&& (Long.parseLong(stockItem.statusFlags) & 0x200) > 0) {

			if (accountInfo.isFirstSell() && isFirstSellEnabled()) {
				if (isNormalSellPayAll()) {
					setFirstSellVisible(true);
				} else {
					setFirstSellVisible(false);
				}
			} else {
				setFirstSellVisible(false);
			}

		} else {
			setFirstSellVisible(false);
		}
	}

	protected void updateCurrencyLabel() {
		TextView currencyTV = (TextView) rootView
				.findViewById(ViewIds.tv_curr);
		if (currencyTV == null)
			return;

		// Bit 0x400 marks a foreign-currency stock. The string "null" counts as no flags. The
		// label's tag holds the currency code.
		if (!TextUtils.isEmpty(stockItem.statusFlags)
				&& !"null".equals(stockItem.statusFlags)
				&& (Long.parseLong(stockItem.statusFlags) & 0x400) > 0) {

			String code = stockItem.currencyCode;
			String name = stockItem.currencyName;

			// A missing or empty code or name leaves the label as it was.
			if (code == null || name == null) return;
			if (code.equals("") || name.equals("")) return;

			currencyTV.setVisibility(View.VISIBLE);
			currencyTV.setText("(" + name + ")");
			currencyTV.setTag(code);
			currencyShown = true;

		} else if (currencyTV.getVisibility() == View.VISIBLE) {
			currencyTV.setVisibility(View.GONE);
			currencyShown = false;
		}
	}

	protected void validatePriceInput() {
		// Empty input does nothing. Input that fails KEY_IN_RULE4/INPUT_RULE4 shows the error
		// layout, and onConfirmInput ignores confirms while that layout is visible.
		String rawValue = stockInput.getText().toString();

		if (!TextUtils.isEmpty(rawValue) && rawValue.length() >= 1) {

			if (!((IFunction)activity).verifyToken(

					stockInput.getText().toString().trim(),
					settingProps.getProperty("KEY_IN_RULE4"),
					settingProps.getProperty("INPUT_RULE4"))) {
				stockInput.setTextColor(SkinUtility.getSkinColor(ColorKeys.m0));
				errorLayout.setVisibility(View.VISIBLE);
				return;
			}

			changeButton.performClick();
		}
	}

	protected void onOrderInfoUpdated() {

	}

	protected void updateExtraViews() {

	}

	@Override
	public void onConfirmInput(boolean triggerAction) {

		if (errorLayout.getVisibility() == View.VISIBLE) {
			return;
		}

		if (triggerAction) {
			validatePriceInput();
		}
	}

	protected void updateLimitPrice(boolean isLimitUp) {
		if (!(stockItem == null)) {
			// Only the CAP product or accounts with isFirst_ETF_limit track the ETF limit word.
			if (accountInfo.getTPProdID().toUpperCase().equals("CAP")
					|| accountInfo.isFirst_ETF_limit) {

				if (isEtfLimitItem()) {
					confirmed = true;
					if (isLimitUp) {
						etfLimitCount = "漲停";
					} else {
						etfLimitCount = "跌停";
					}
				} else {
					confirmed = false;
				}
			}
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public void onPriceClick() {

		// isRequesting blocks a second tap while an order is being prepared. It is cleared on each
		// early failure below.
		if (stockItem == null || isRequesting)
		{
			if (stockItem == null)
				showToast("請輸入股票代碼");
			else
				showToast(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));

			return;
		}

		isRequesting = true;

		if (!checkCaPassword()) {
			isRequesting = false;
			return;
		}
		if (validateOrder(true) == false) {
			isRequesting = false;
			return;
		}

			tradeView = createAccountView(tradeInfo = buildTradeInfo(rootView));

			if (tradeView == null) {
                return;
            }
            
			if (tpLoggedIn) {

                // Accounts that are ready go straight to the confirm dialog. Otherwise
                // orderInProgress stops a second tap from opening another password flow.
                if (tradeAccount.isReady() && tradeAccount.isReadyForOrder()) {
                    showConfirmDialog();
                } else if (!orderInProgress) {
                	orderInProgress = true;

                    if (tradeAccount != null && tradeAccount.hasPermission(14)) {
                        showPasswordDialog();
                    } else if (TPParameters.getInstance().getConfirmMode() == 1) {

						// In confirm mode 1, if a file exists under the per-certificate
						// HideTradeDialog key, the stored TWPD bytes become the payload and the
						// order is confirmed without a dialog.
						String dialogKey = NetworkUtils.getPreference("HideTradeDialog", userGroup.getAccountInfo().getCaBirthday());
						if (FileUtils.readBytes(activity, dialogKey) != null) {
							byte[] hideDialogBytes = FileUtils.readBytes(activity, NetworkUtils.getPreference("TWPD", userGroup.getAccountInfo().getCaBirthday()));

							tradeInfo.setPayloadText(ByteConverter.bytesToString(hideDialogBytes));
							onConfirm();

						} else {
							showOrderPasswordDialog();
						}
					} else if (TPParameters.getInstance().getLoginTypeMode() != 0) {
                        // Quick trade with a known user id skips the password dialog.
                        if (tradeUtility.isQuickTrade() && !userInfo.getUserId().equals("")) {
                            onConfirm();
                        } else {
                            showTpPasswordDialog();
                        }
                    } else {
                        onConfirm();
					}
				}
			} else {
			    showConfirmDialog();
			}

			// 只提示一次
			if (!alertShown) {
				showToast(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
				alertShown = true;
			}
	}

	/**
	 * These are the same tags that validateOrder excludes from the numeric price checks. A null or
	 * empty tag is not special.
	 */
	protected boolean isSpecialPriceTag(String tag) {
		boolean special = false;
		if (!TextUtils.isEmpty(tag)) {
						special = tag.equals("#1")
										|| tag.equals("#3")
										|| tag.equals("#5")
										|| tag.equals("#9")
										|| tag.equals("M");
				}
		return special;
	}

	protected void onPriceTypeChanged(boolean isSpecial) {

	}

	@Override
	public int getAccountIndexValue() {

		return 0;
	}

	/*
	 * 股票下單前驗證
	 */
	protected boolean validateOrder(boolean reAuth) {

		// Checks run in this order: stock code, price, side, quantity, order limit, certificate.
		// Each failure shows one toast and returns false.
		if (stockInput.getTag() != null && stockItem != null && this.checkCodeInput()) {

			// A tagged price that is not a special tag must be a signed decimal, such as "12.5" or
			// "-3". "12." fails.
			if (quantityInput.getTag() != null
					&& !quantityInput.getTag().equals("#1")
					&& !quantityInput.getTag().equals("#3")
					&& !quantityInput.getTag().equals("#5")
					&& !quantityInput.getTag().equals("#9")
					&& !quantityInput.getTag().equals("M")
					&& !quantityInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				showToast(ACCInfo.getMessage("FO_P_EMPTY"));
				return false;
			}

			boolean priceIsAbbr = false;
			if (quantityInput.getTag() != null) {
				priceIsAbbr = isValidPriceInput(quantityInput);
			}

			if (!priceIsAbbr) {
				String str = quantityInput.getText().toString().trim();

				float p = 0;

				if (str.equals("")) {
					p = 0;
				} else {
					p = Float.parseFloat(str);
				}

				// An untagged price is tagged M1 before it is checked.
				if (quantityInput.getTag() == null) {
					quantityInput.setTag("M1");
				}

				if (str.equals("")) {

					String n = ACCInfo.getMessage("O_P_EMPTY");
					showToast(n);
					return false;
				} else if (p == 0) {
					String n = ACCInfo.getMessage("O_P_EMPTY");
					showToast(n);
					return false;
				} else if (!setPendingFlag(isValidTick(str))) {
					return false;
				}

				String r = validateFormat(str);
				if (!TextUtils.isEmpty(r)) {
					showToast(r);
					return false;
				}
			}

			if (!((RadioButton) rootView.findViewById(ViewIds.s_rb_buy))
					.isChecked()
					&& !((RadioButton) rootView
					.findViewById(ViewIds.s_rb_sell)).isChecked()) {
				showToast("請選擇買賣別!!");
				return false;
			}

			String str = ((EditText) rootView
					.findViewById(ViewIds.ET_VOL)).getText()
					.toString().trim();

			// An empty quantity becomes 0 only for parsing. The empty message is shown first.
			int vol = str.equals("") ? 0 : Integer.parseInt(str);
			// Share and intraday odd-lot orders use the lump limits.
			boolean isLump = ((RadioButton) rootView
					.findViewById(ViewIds.RB_Share)).isChecked()
					|| (hasIntradayOddLot && ((RadioButton) rootView
					.findViewById(ViewIds.RB_Intraday_Odd_lot))
					.isChecked());

			if (str.equals("")) {
				String n = ACCInfo.getMessage("O_Q_EMPTY");
				showToast(n);
				return false;
			}
			if (vol <= 0) {
				String n = ACCInfo.getMessage("O_Q_IS_ZERO");
				showToast(n);
				return false;
			}

			if (isLump) {

				// A lump quantity must stay below maxQuantity and within O_Q_S_LIMIT. For example,
				// maxQuantity "1000" allows at most 999.
				if ((vol) > (Integer.parseInt(stockItem.maxQuantity) - 1)
						|| vol > Integer.parseInt(ACCInfo
						.getMessage("O_Q_S_LIMIT"))) {

					showToast(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n",
							String.valueOf(Integer
									.parseInt(stockItem.maxQuantity) - 1)));
					return false;
				}

				if (vol > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {

					showToast(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n",
							ACCInfo.getMessage("O_Q_S_LIMIT")));
					return false;
				}

			} else {

				if (vol > Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT"))) {

					showToast(ACCInfo.getMessage("O_Q_OUT_OF_RANGE", "\n",
							ACCInfo.getMessage("O_Q_LIMIT")));
					return false;

				}
			}


			// A special price passes the tag resolved by resolvePriceTagAlt, not the word shown in
			// the input.
			String price = priceIsAbbr ? resolvePriceTagAlt(quantityInput
					.getTag().toString()) : quantityInput.getText().toString();


			if (!checkOrderLimit(price, str, isLump)) {
				return false;
			}

			// CA憑證檢核
			if (reAuth) {

				userInfo = userGroup.getAccountInfo();
				// With fingerprint enabled, a failed certificate check blocks the order. If the
				// first REDIRECT_CAAPPLY entry is "Y", a new login request is sent; otherwise the
				// exit dialog is shown.
				if (userInfo.getCaSettings().getFingerTouch()) {
					boolean caCheckResult = CertificateChecker.check(activity, accountKey, userInfo.getCaBirthday());
					if (false == caCheckResult) {
						String[] redirect = null;
						boolean isExistsRedirect = false;
						if (true == tpLibAdapter.loginHelper.hasParam("REDIRECT_CAAPPLY")) {
							isExistsRedirect = true;
							redirect = (String[])tpLibAdapter.loginHelper.getParam("REDIRECT_CAAPPLY");
						}

						String isRedirectCaApply = null;
						if (true == isExistsRedirect) {
							isRedirectCaApply = redirect[0];
						}

						if (null != isRedirectCaApply && isRedirectCaApply.equals("Y")) {
						    TPLoginInfo loginInfo = new TPLoginInfo();
							// SN is "G:" followed by the product id and the device UUID.
							loginInfo.SN = "G:" + accountInfo.getTPProdID() + AppSettings.getDeviceUuid();
							loginInfo.TimeMargin = ConfigLoader.getTimeMargin();
							loginInfo.PhoneModel = AppConfig.phoneModel;
							loginInfo.PhoneIMEI = AppConfig.phoneImei;
							new LoginRequest(tpLibAdapter.loginHelper, loginInfo, tpLibAdapter.loginDialogCallback).send();
						} else {
							showExitDialog();
						}

						return false;
					}
				}
			}

			return true;
		}

		showToast(ACCInfo.getMessage("O_STKID_W"));
		return false;
	}

	protected void onMarginTypeChanged(int mode) {

	}

	protected void initFirstSellCheckBox() {
		firstSellCheckBox = (DratetoCheckBox) rootView
				.findViewById(ViewIds.CKB_FirstSell);
		firstSellCheckBox.setStyle(2);
		TextView textView = firstSellCheckBox;
		if (textView != null) {
			textView.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
			firstSellCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// Both flags follow the box. Checking it unchecks the agree box.
							firstSellChecked2 = isChecked;
							firstSellChecked = isChecked;
							if (isChecked) {
								if (agreeCheckBox != null) {
									agreeCheckBox.setChecked(false);
									otherChecked = false;
								}
							}
							// In trade mode 1 with account mode 3, checking a visible box requests
							// financing info when extraParams is empty, or posts message 8 when it
							// is already held. Unchecking hides the loan text and clears the hint.
							if (tpParameters.getTradeMode() == 1) {
								if (tpParameters.getAccountMode() == 3) {

									if (buttonView.isShown() && isChecked) {
										if (extraParams == null) {

											requestFinancingInfo("0", "3");
									} else {
											uiHandler4.sendEmptyMessage(8);
									}
									} else {

										if (loanText2 != null && loanText2.getVisibility() == View.VISIBLE) {
											loanText2.setVisibility(View.GONE);
										}

										showLoanHint(null);
								}
								}
							}
							onOrderInfoUpdated();
						}
					});

		}

	}

	protected int getMarginType() {

		// The default is 2. The saved file is read first, and the account parameter is used only
		// when nothing was saved. A first entry of "1" or "3" is kept; anything else gives 2.
		int value = 2;
		byte savedBytes[] = FileUtils.readBytes(activity,
				accountInfo.getTPProdID() + "_margin_type");
		String data = ByteConverter.bytesToString(savedBytes);
		String marginType[] = data.split(",");
		if (savedBytes == null && accountInfo.getMarginTypeParam() != null) {

			marginType = accountInfo.getMarginTypeParam();
		}

		if (marginType != null && marginType.length > 0) {

			if (marginType[0].equals("1")) {
				value = 1;
			} else if (marginType[0].equals("3")) {
				value = 3;
			} else {
				value = 2;
			}
		}
		return value;
	}

	@Override
	public void onStockIdEntered(String input) {

		if (userInfo == null) {
			showToast(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
		} else {
			if (input.equals("")) {
				showToast(ACCInfo.getMessage("O_STKID_W"));
			} else {
				//根據輸入代號載入股票
				loadStock(input);
			}
		}
	}

	/**
	 * A null stock or an empty price passes. A price containing "-" fails, the price words skip
	 * the check, and values above 99999 fail. Otherwise the price must be a whole multiple of the
	 * tick.
	 */
	protected boolean isValidTick(String price) {

		if (stockItem == null)
			return true;

		if (!TextUtils.isEmpty(price)) {
			if (price.indexOf("-") > -1) {
				return false;
			} else if (price.contains("漲停") || price.contains("跌停") || price.contains("定價") || price.contains("市價") || price.contains("平盤")) {
				//漲停跌停 不驗證
			} else {

				float p = Float.parseFloat(price);

				if (p > 99999) {
					return false;
				}


				TickInfo tickInfo = TickInfoUtil.getInstance().findTick(
						stockItem.marketType, stockItem.priceBase,
						(stockItem.priceBase + stockItem.priceOffset), price,
						true);

				// When no tick matches the price, the range tick table is used instead, and the
				// alternate table when tickType is 2.
				if (tickInfo == null) {


					if (tickType == 1) {

						tickInfo = TickInfoUtil.getInstance().getTickInfo(
								stockItem.priceBase,
								(stockItem.priceBase + stockItem.priceOffset));
					} else if (tickType == 2) {
						tickInfo = TickInfoUtil.getInstance().getTickInfoAlt(
								stockItem.priceBase,
								(stockItem.priceBase + stockItem.priceOffset));

					} else {
						tickInfo = TickInfoUtil.getInstance().getTickInfo(
								stockItem.priceBase,
								(stockItem.priceBase + stockItem.priceOffset));
					}

					// For example, price 10.05 with tick 0.05 leaves 0 and passes, while 10.03
					// leaves 0.03 and fails. The regex accepts zero at any scale, such as "0" or
					// "0.00".
					BigDecimal bigDecimal = new BigDecimal(price);
					BigDecimal bigDecimalTick = new BigDecimal(tickInfo.tick);
					BigDecimal remainder = bigDecimal
							.remainder(bigDecimalTick);
					String regex = "^[0]+(\\.[0]+)?$";
					if (!remainder.stripTrailingZeros().toString()
							.matches(regex)) {
						return false;
					}

					return true;
				} else {

					BigDecimal bigDecimal = new BigDecimal(price);
					BigDecimal bigDecimalTick = new BigDecimal(tickInfo.tick);
					BigDecimal remainder = bigDecimal
							.remainder(bigDecimalTick);
					String regex = "^[0]+(\\.[0]+)?$";
					if (!remainder.stripTrailingZeros().toString()
							.matches(regex)) {
						return false;
					}
					return true;
				}

			}
		} else {
			return true;
		}

		return true;
	}

	protected void initQueryIcon(View view) {

		leftIcon = (ImageView) view.findViewById(ViewIds.IV_QuerySM);
		if (leftIcon == null) {
		} else {
			// Fixed unit mode hides the icon and skips all the checks below.
			if (fixedUnitMode) {
				leftIcon.setVisibility(View.GONE);
			} else {

				// 1: 查詢圖示顯示且未開啟股票撮合
				int queryIconState;
				// The icon is clickable only when a pay option is allowed. Otherwise INVISIBLE
				// keeps its space in the layout.
				if (isPayOptionAllowed()) {
					leftIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							hasQuote = true;
							checkAccountTradable();
						}
					});
					leftIcon.setVisibility(View.VISIBLE);
					if (!accountInfo.isOpenStockMatching()) {
						queryIconState = 1;
					} else {
						queryIconState = 0;
					}
				} else {
					leftIcon.setVisibility(View.INVISIBLE);
					queryIconState = 0;
				}

				// With stock matching on, the state set above is always 0. So the icon is GONE,
				// and the info button shows unless handleSpecialTradeType() returns true.
				if (accountInfo.isOpenStockMatching()) {
					if (queryIconState == 0) {
						leftIcon.setVisibility(View.GONE);
					}

					if (!handleSpecialTradeType() && queryIconState == 0) {
						setInfoButtonVisible(true);
					}
					else {
						setInfoButtonVisible(false);
					}
				}
			}
		}
	}

}
