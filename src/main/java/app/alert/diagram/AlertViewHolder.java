package app.alert.diagram;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellaza.R;

import listholder.BaseViewHolder;

/**
 * A row of one price alert under its stock: the condition (ConditionType ConditionValue), and
 * buttons that update or cancel it; the listener gets the alert's place among its stock's alerts
 * (childPosition) and the stock code (StockCode).
 */
public class AlertViewHolder extends BaseViewHolder {
    public interface AlertListener {
        void onAlertUpdate(int position, String key);

        void onAlertCancel(int position, String key);
    }

    private final AlertListener listener;
    private final TextView conditionText;
    private Bundle extras;

    public AlertViewHolder(View view, Activity activity, AlertListener listener) {
        super(view);
        this.listener = listener;
        conditionText = view.findViewById(R.id.alert_condition);
        view.findViewById(R.id.alert_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AlertViewHolder.this.listener != null && extras != null) {
                    AlertViewHolder.this.listener.onAlertUpdate(extras.getInt("childPosition"), extras.getString("StockCode"));
                }
            }
        });
        view.findViewById(R.id.alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AlertViewHolder.this.listener != null && extras != null) {
                    AlertViewHolder.this.listener.onAlertCancel(extras.getInt("childPosition"), extras.getString("StockCode"));
                }
            }
        });
    }

    public void bindExtras(Bundle extras) {
        this.extras = extras;
        conditionText.setText(extras.getString("ConditionType", "") + " " + extras.getString("ConditionValue", ""));
    }
}
