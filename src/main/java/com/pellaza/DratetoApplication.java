/*
 * Configures the whole app once at process start: onCreate fills the static AppSettings fields and
 * the ACCInfo and Properties singletons from string, boolean and integer resources plus fixed
 * flags. Other screens then read these shared values, for example the account limit and password
 * length that FBSAddMultikeyAccount relies on. AppContext.context is set before any other setup,
 * and the cipher is initialized before EncryptionConfig.init.
 */
package com.pellaza;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.variable.object.AppSettings;

import crypto.XorCipher;
import observer.AppContext;
import util.EncryptionConfig;

public class DratetoApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context paramContext) {
        super.attachBaseContext(paramContext);
        // Installs secondary dex files during attachBaseContext, before onCreate and any class
        // loading that may need them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.context = this;

        boolean isEncrypt = getResources().getBoolean(R.bool.encrypt);
        try {
            // A failure here is only logged, so startup carries on without the cipher being ready.
            XorCipher.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EncryptionConfig.init(this, isEncrypt);
        AppSettings.groupCode = getString(R.string.app_pid);
        AppSettings.appVersion = getString(R.string.app_name);
        AppSettings.channelId = getString(R.string.setting_directory);
        // Integer.parseInt throws NumberFormatException if product_type is not a plain integer,
        // which would abort onCreate.
        AppSettings.selectedPage = Integer.parseInt(getString(R.string.product_type));
        // The chained assignment copies the parsed value into four more fields, so all five hold
        // the same number.
        AppSettings.productType = AppSettings.pageType = AppSettings.appType = AppSettings.brandId = AppSettings.selectedPage;
        // productId and prodID both mirror the app_pid string.
        AppSettings.productId = AppSettings.prodID = AppSettings.groupCode;
        AppSettings.setDeviceUuid(getString(R.string.app_sn));

        AppSettings.quoteSource = getString(R.string.develop_show_mode);

        AppSettings.isDarkTheme = true;
        ACCInfo accInfo = ACCInfo.getInstance();
        accInfo.setActivity(this);
        accInfo.setCustomListShow(true);
        // Only when the product type parses to 100001 are log recording and setFoStop switched on;
        // any other value leaves them at their defaults.
        if (AppSettings.selectedPage == 100001) {
            AppSettings.isRecordingLog = true;
            accInfo.setFoStop(true);
        }

        accInfo.setFINGER_TOUCH(true);

        // 產品ID
        accInfo.setTpProdId(AppSettings.groupCode);
        accInfo.setProductName("範例公司");
        // the broker's code on the securities auction site (WebAuctionFragment's Brkid), by product id
        accInfo.putMapAuctionCode(AppSettings.groupCode, "9800");
        accInfo.setFoOrderTouchFutures(true);
        accInfo.setFoOrderTouchOption(true);
        accInfo.setActivePopMsg(true);
        accInfo.setStockOrderButtons(true);

        accInfo.setHidePersonalId(true);
        accInfo.setOpenAutoLogout(true);
        // the most stock (and sub-brokerage) accounts a user may add (FBSAddMultikeyAccount)
        accInfo.setMultiAccountsMax(5);
        // the longest login password (the login page's default; the certificate apply's password field takes no more)
        accInfo.LOGIN_PW_LIMIT_MAX = 12;

        AppSettings.isBindDevice = true;
        AppSettings.isNewsEnabled = true;
        AppSettings.isQuoteHomeSwitchable = true;
        AppSettings.isAutoRefresh = true;
        AppSettings.isShowTips = true;

        Properties.getInstance().isExtendedFunctionEnabled = true;
        Properties.getInstance().isMpPasswordChangeEnabled = true;
        accInfo.setOpenBorrowSecurities(true);
        // the smart stock picking's items open the native pages (NativeSmartChooseStock, the product's route)
        accInfo.setOpenNativeSmart(true);
        Properties.getInstance().isLimitUpTradeEnabled = true;
    }
}
