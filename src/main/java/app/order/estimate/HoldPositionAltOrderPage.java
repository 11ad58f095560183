/*
 * Option order page that runs the base quick-launch setup and then gives the modify button a fixed
 * label.
 */
package app.order.estimate;

import android.widget.TextView;

import com.pellaza.R;
import com.drateto.trade.order.OptionOrderPage;

public class HoldPositionAltOrderPage extends OptionOrderPage {

    @Override
    protected void setupQuickLaunchButtons() {
        super.setupQuickLaunchButtons();
        ((TextView) rootView.findViewById(R.id.Btn_Account_modify)).setText("留倉部位");
    }
}
