package com.drateto.securities.certificate;

import android.os.Bundle;

/**
 * The certificate (CA) side of an order or a login: the steps of a certificate apply or renew that
 * the login library reports, and the parties that take them.
 */
public interface ICAOrder {

    /** Steps of a certificate apply or renew. */
    enum Status {
        showCaApplyPwAndDateInputDialog,
        showCaUpdateDialog,
        caRegSuccess,
        caApplyRegSuccess,
        caRegFailed,
    }

    /** Takes order requests that need a certificate signature. */
    interface CaOrderHandler {
    }

    /** A handler that also keeps the certificate the orders are signed with. */
    interface CaOrderResult extends CaOrderHandler {
    }

    /** Hears the steps of a certificate apply or renew; true when the step was handled. */
    interface CaOrderListener {
        boolean onStatusChanged(Status status, Object arg, Bundle bundle);
    }
}
