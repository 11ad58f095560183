/*
 * Shows the current user's certificate state, read again from UserGroup on each loadDetails, and
 * enables the buttons that fit it. Without a certificate only apply is enabled; with one, update,
 * delete and open are enabled. Delete turns the user's certificate flag off, installs null into
 * CertificateSecurityManager and refreshes the page. Open toggles the static biometricEnabled flag
 * on CertificateSecurityManager. bindCaViews must run before loadDetails, because loadDetails uses
 * the text and button fields it assigns.
 */
package com.drateto.trade.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.pellaza.R;

import security.CertificateSecurityManager;

/**
 * The certificate (CA) page of the current user: what certificate the user holds, and the buttons
 * to apply for one, renew it, delete it, and turn signing orders with it on. Without a certificate
 * only applying is possible.
 */
public class CaBaseFragment extends BaseTradeFragment {
    protected ACCInfo accountConfig;
    protected ViewGroup contentView;
    protected TextView caInfoText;
    protected Button applyButton;
    protected Button updateButton;
    protected Button deleteButton;
    protected Button openButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        accountConfig = ACCInfo.getInstance();
        contentView = (ViewGroup) inflater.inflate(R.layout.ca_info, container, false);
        bindCaViews();
        loadDetails();
        return contentView;
    }

    protected void bindCaViews() {
        caInfoText = contentView.findViewById(R.id.TV_CA_INFO);
        applyButton = contentView.findViewById(R.id.BTN_CA_APPLY);
        updateButton = contentView.findViewById(R.id.BTN_CA_UPDATE);
        deleteButton = contentView.findViewById(R.id.BTN_CA_DEL);
        openButton = contentView.findViewById(R.id.BTN_CA_OPEN);
        deleteButton.setOnClickListener(v -> {
            UserInfo user = UserGroup.getInstance().getCurrentUser();
            if (user != null) {
                // With no current user the flag is skipped, but the installed certificate is still
                // cleared and the page refreshes to the none state.
                user.getCaInfo().enabled = false;
            }
            CertificateSecurityManager.install(null);
            loadDetails();
        });
        openButton.setOnClickListener(v -> {
            // The flag is static, so the toggle applies everywhere CertificateSecurityManager
            // reads it, not just to this page.
            CertificateSecurityManager.biometricEnabled = !CertificateSecurityManager.biometricEnabled;
            loadDetails();
        });
    }

    /** The current user has no certificate. */
    protected boolean isNoCaAccount() {
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        // A missing user counts as having no certificate, so the else branch of loadDetails only
        // runs when getCurrentUser returns a user.
        return user == null || !user.getCaInfo().isCaEnabled();
    }

    protected void setCaButtonsEnabled(boolean apply, boolean update, boolean delete, boolean open) {
        applyButton.setEnabled(apply);
        updateButton.setEnabled(update);
        deleteButton.setEnabled(delete);
        openButton.setEnabled(open);
    }

    /** Shows the current user's certificate and enables the buttons that fit it. */
    protected void loadDetails() {
        boolean none = isNoCaAccount();
        TextView detail = contentView.findViewById(R.id.TV_CA_DETAIL);
        if (none) {
            caInfoText.setText(R.string.ca_none);
            // Clears any detail text left over from an earlier certificate.
            detail.setText("");
        } else {
            UserInfo.CaInfo ca = UserGroup.getInstance().getCurrentUser().getCaInfo();
            caInfoText.setText(ca.getSubject());
            detail.setText(ca.getIssuer() + " " + ca.getSerial());
        }
        // The apply button takes the none state and the other three take its opposite: none true
        // gives (true, false, false, false), and none false gives (false, true, true, true).
        setCaButtonsEnabled(none, !none, !none, !none);
    }
}
