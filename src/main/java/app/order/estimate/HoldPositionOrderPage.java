/*
 * Order page on the ThemeSettings base that keeps the base quick-launch setup and only puts a
 * fixed label on the modify button.
 */
package app.order.estimate;

import android.widget.TextView;

import com.pellaza.R;
import com.drateto.trade.order.ThemeSettings;

public class HoldPositionOrderPage extends ThemeSettings {

    @Override
    protected void setupQuickLaunchButtons() {
        super.setupQuickLaunchButtons();
        ((TextView) rootView.findViewById(R.id.Btn_Account_modify)).setText("留倉部位");
    }
}
