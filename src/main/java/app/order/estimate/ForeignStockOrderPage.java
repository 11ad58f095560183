/*
 * Specializes the base order page for overseas stock orders. It retitles the screen and shows a
 * currency label and an estimated-amount line. It also swaps the function buttons for balance and
 * holdings shortcuts. The estimate is recalculated from the price and quantity inputs. A
 * sellable-volume query posts its result through volHandler, so the views are updated on the
 * handler's thread. resetFields hides and clears what the query and currency steps filled in.
 * initViews must run first because it assigns estimateMoneyText, which updateEstimate writes to.
 */
package app.order.estimate;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.net.ConnectionListener;
import app.net.TelegramResponse;

import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.order.BaseOrderPage;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ConfigLoader;

import launcher.FunctionLauncher;

import toast.DialogUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ForeignStockOrderPage extends BaseOrderPage {
	private TextView estimateMoneyText;
	/**
	 * Message codes for volHandler. Only showVolWhat changes the views; a failWhat message reaches
	 * handleMessage and leaves the screen as it is.
	 */
	private final int showVolWhat=0;
	private final int failWhat=1;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the page. Every view change from the query happens on that thread, whatever thread
	 * calls the listener.
	 */
	private Handler volHandler=new Handler(){
		@Override
		public void handleMessage(@NonNull Message msg) {
			if (msg.what==showVolWhat){
				// The payload is the order volume string posted by querySellableVolume. The row is
				// revealed only once a volume arrives; until then it stays invisible, as initViews
				// and resetFields leave it.
				String vol= (String) msg.obj;
				rootView.findViewById(com.pellaza.R.id.can_sell_layout).setVisibility(View.VISIBLE);
				((TextView) rootView.findViewById(com.pellaza.R.id.call_sell_vol)).setText(vol);
			}

		}
	};

	@Override
	protected void querySellableVolume(String stockNo) {
		// The stock number is upper-cased before it goes into the query, so "abc" and "ABC" build
		// the same request.
		String volumeQuery = OrderRequestBuilder.buildVolumeQuery(userInfo, accountInfo, stockNo.toUpperCase(), AppSettings.buildGroupKey(), AppConfig.productId, ConfigLoader.getClientVersion());
		// The returned id is kept in telegramId, a field of the base page.
		telegramId = PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", accountInfo.getServerName(), volumeQuery, new ConnectionListener() {
			@Override
			public void onConnect() {
				volHandler.sendEmptyMessage(failWhat);
			}
			@Override
			public void onMessage(TelegramResponse telegramResponse) {
				// Both codes must be zero and the parsed data must carry a non-empty orderVol.
				// Every other outcome, including a null parse, posts failWhat.
				if (telegramResponse.resultCode == 0 && telegramResponse.errorCode == 0) {
					TPTelegramData d = AccountResultHandler.parse(activity, telegramResponse);
					if (d == null || TextUtils.isEmpty(d.orderVol)) {
						volHandler.sendEmptyMessage(failWhat);
					} else {
						Message msg=new Message();
						msg.what=showVolWhat;
						msg.obj=d.orderVol;
						volHandler.sendMessage(msg);
					}
				}else {
					volHandler.sendEmptyMessage(failWhat);
				}
			}
		});
	}

	@Override
	protected void showMarketNotice() {
		//交易美股时，显示提示信息
		if (stockItem!=null && !TextUtils.isEmpty(stockItem.marketType) && stockItem.marketType.equals("5")){
			// The notice text is HTML with one link. setLinkTextColor and LinkMovementMethod make
			// that link show in blue and respond to taps inside the TextView.
			View footView = LayoutInflater.from(activity).inflate(com.pellaza.R.layout.go_dialog_layout, null);
			TextView dialog_msg = footView.findViewById(com.pellaza.R.id.dialog_msg);
			dialog_msg.setText(Html.fromHtml("交易美股ADR股票(存託憑證)，有可能依規定須負擔ADR保管銀行收取之保管費用。如欲申請換為原股，僅受理本公司公告可交易之海外市場有價證券。詳細說明請參考 : "
					+ "<a href=\"https://www.broker.example/WorldWideStocks/Charge\">網站說明</a>"));
			dialog_msg.setLinkTextColor(Color.BLUE);
			dialog_msg.setMovementMethod(LinkMovementMethod.getInstance());

			// The dialog cannot be cancelled by back or outside taps. Its single positive button
			// takes its label from the "OK" message property, or is empty if that is missing, and
			// its listener adds no action of its own.
			DialogUtil.builder(activity).setTitle("交易美股ADR股票提示").setView(footView).setCancelable(false).
					setPositiveButton(com.drateto.variable.utility.ConfigLoader.getMessageProperties(activity).getProperty("OK", ""),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
		}
	}

	@Override
	protected void updateEstimate() {
		String stockPriceStr = priceInput.getText().toString();
		String stockVolStr = quantityInput.getText().toString();
		// The volume must match an optional minus sign plus digits with an optional decimal part,
		// so "-3.5" passes and "3." or "1e3" do not. The price is checked when it is parsed below.
		if (!TextUtils.isEmpty(stockPriceStr)&& !TextUtils.isEmpty(stockVolStr) && stockVolStr.matches("^[-]?\\d+(\\.\\d+)?$")) {
			BigDecimal stockPriceBigDecimal;
			try {
				stockPriceBigDecimal = new BigDecimal(stockPriceStr);
			} catch (NumberFormatException e) {
				// An unparseable price such as "abc" leaves just the label, the same as an empty
				// field.
				estimateMoneyText.setText("預估金額：");
				return;
			}
			// The pattern check above guarantees this parse succeeds.
			BigDecimal stockVolBigDecimal = new BigDecimal(stockVolStr);

			// The product is cut to two decimals toward zero, not rounded. For example "1.999" x
			// "3" = 5.997 shows 5.99, and "-1.999" x "3" shows -5.99.
			BigDecimal estimateBigDecimal = stockPriceBigDecimal.multiply(stockVolBigDecimal).setScale(2, RoundingMode.DOWN);
			estimateMoneyText.setText("預估金額："+estimateBigDecimal);

		} else {
			estimateMoneyText.setText("預估金額："	);
		}
	}

	@Override
	protected void updateCurrency() {
		// With no currency name the label keeps whatever it showed before; resetFields is what
		// clears it.
		if (stockItem!=null && !TextUtils.isEmpty(stockItem.currencyName)){
			((TextView) rootView.findViewById(com.pellaza.R.id.currency_name)).setText(stockItem.currencyName);

		}
	}

	@Override
	protected void resetFields() {
		super.resetFields();
		// INVISIBLE rather than GONE keeps the row's space in the layout, matching the state
		// initViews sets.
		rootView.findViewById(com.pellaza.R.id.can_sell_layout).setVisibility(View.INVISIBLE);
		((TextView) rootView.findViewById(com.pellaza.R.id.call_sell_vol)).setText("");
		((TextView) rootView.findViewById(com.pellaza.R.id.currency_name)).setText("");
	}

	@Override
	protected void setupFunctionButtons() {
		rootView.findViewById(com.pellaza.R.id.funcBTNLayout).setVisibility(View.VISIBLE);
		final TextView Btn_h_entrust = rootView.findViewById(com.pellaza.R.id.Btn_Account_entrust);
		final TextView Btn_h_acc_deal = rootView.findViewById(com.pellaza.R.id.Btn_Account_deal);
		final TextView Btn_h_acc_modify = rootView.findViewById(com.pellaza.R.id.Btn_Account_modify);
		// The first two buttons are relabelled as balance and holdings queries, and both launch
		// with "GLIST". The cast requires the hosting activity to implement IFunction, or a click
		// throws ClassCastException.
		Btn_h_entrust.setText("餘額查詢");
		Btn_h_entrust.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				FunctionLauncher.of((IFunction)ForeignStockOrderPage.this.activity).launch("Btn_Go_Account_entrust", "GLIST");
			}
			});
		Btn_h_acc_deal.setText("庫存查詢");
		rootView.findViewById(com.pellaza.R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				FunctionLauncher.of((IFunction)ForeignStockOrderPage.this.activity).launch("Btn_Go_Account_deal", "GLIST");
			}
		});
		// The modify button is removed from the layout, yet it still receives the highlight color
		// below.
		Btn_h_acc_modify.setVisibility(View.GONE);
		if (accountInfo.useHighlightColor()) {
			// All three buttons get the same fixed color value when the account asks for
			// highlighting.
			Btn_h_entrust.setTextColor(-9344);
			Btn_h_acc_deal.setTextColor(-9344);
			Btn_h_acc_modify.setTextColor(-9344);
		}
	}

	@Override
	protected void initViews() {
		// The base initViews runs first so rootView and actionBarView are ready before they are
		// looked up.
		super.initViews();
		TextView tv_f_title = actionBarView.findViewById(com.pellaza.R.id.tv_function_title);
		tv_f_title.setText("海外股市(簡易下單)");

		rootView.findViewById(com.pellaza.R.id.IV_QuerySM).setVisibility(View.GONE);
		((View)rootView.findViewById(com.pellaza.R.id.can_sell_layout)).setVisibility(View.INVISIBLE);
		rootView.findViewById(com.pellaza.R.id.custom_current).setVisibility(View.VISIBLE);
		rootView.findViewById(com.pellaza.R.id.estimate_money).setVisibility(View.VISIBLE);
		// This must be assigned before updateEstimate runs, since that method writes to it with no
		// null check.
		estimateMoneyText =rootView.findViewById(com.pellaza.R.id.estimate_money);
		estimateMoneyText.setText("預估金額：");
	}
}
