package support;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import ca.CertificateHelper;

import com.drateto.securities.certificate.ICACallBack;
import com.drateto.variable.object.IFunction;

/**
 * The certificate step on the function host's screen: shows the server's message and asks for the
 * certificate PIN and the OTP, then hands them to the callback (pin2 is the PIN again, as the
 * certificate library confirms it).
 */
public class CertificateHelperImpl implements CertificateHelper {
    private final IFunction function;

    public CertificateHelperImpl(IFunction function) {
        this.function = function;
    }

    @Override
    public void startCaFlow(final ICACallBack callback, String message) {
        if (!(function instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) function;
        final EditText pin = new EditText(activity);
        pin.setHint("PIN");
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        final EditText otp = new EditText(activity);
        otp.setHint("OTP");
        otp.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(pin);
        form.addView(otp);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setView(form)
                .setPositiveButton("OK", (dialog, which) -> {
                    String pinText = pin.getText().toString();
                    callback.onCaResult(pinText, otp.getText().toString(), pinText);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
