/*
 * Order page on the ThemeSettings base whose quick-launch setup runs the base setup first, then
 * puts fixed labels on the entrust and modify buttons.
 */
package app.order.estimate;

import android.widget.TextView;

import com.pellaza.R;
import com.drateto.trade.order.ThemeSettings;

public class AccountEntrustPage extends ThemeSettings {

  @Override
  protected void setupQuickLaunchButtons() {
    super.setupQuickLaunchButtons();
    ((TextView) rootView.findViewById(R.id.Btn_Account_entrust)).setText("委託查詢");
    ((TextView) rootView.findViewById(R.id.Btn_Account_modify)).setText("未平倉部位");
  }
}
