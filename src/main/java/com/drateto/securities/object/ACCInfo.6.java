package com.drateto.securities.object;
import android.os.Bundle;
import android.os.Parcelable;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import org.json.JSONObject;

import stateutil.BundleHelper;
import stateutil.JsonFieldHelper;

public class ACCInfo implements Serializable,Parcelable{
	/**
	 * Static, so every instance shares it, and saveState writes it under ACCOUNTS_SAVE_SELECT as
	 * well as into the JSON.
	 */
	public static Hashtable<String,String> accountsSaveSelect = new Hashtable<>();
	/**
	 * Static and shared like accountsSaveSelect; saved under ACCOUNTS_SAVE_SELECT_OLD.
	 */
	public static Hashtable<String ,Integer> accountsSaveSelectOld = new Hashtable<>();
	private boolean autoGetCA = false;
	private boolean multiAccountManage = false;
    private boolean isTendyInfo = false;
	private boolean isNEWCG = false;
	private boolean CAPW = true;

    /**  執行了某個動作，需要回復之功能項目代號 */
    private String RE_QUERY_FUNC = "";
    /** 是否有收到7005不要回應的登入結果 */
    private boolean Login_7005 = false;
    private boolean SAVEPW = false; //是否紀錄密碼
	private String W7005CHANGEPASSWORDSTATE;
	private String DayTradePic="binst";
	private boolean isNEWCGNoGK = false;
	private Hashtable<String,String> MapAuctionCode = new Hashtable<>();

	private static ACCInfo instance;

    private Hashtable<String,String> ACCOUNTS_SAVED_DATE = new Hashtable<>();
	/** 是否使用指紋辨識**/
	public boolean FINGER_TOUCH = false;


    /** 	是否要顯示 root device警告訊息**/
    private boolean IS_SHOW_ALERT_ROOT_MSG = false;
	/** 	自動登出功能項目**/
	private String[] autoLogoutItem = null;
	private Hashtable<String,String> FOIDTRAN = null;

    private int timeInterval = 500;

	private Hashtable<String, String[][]> branch;
	private boolean relogin;
	private String[][] securitiesBranchCity;
	public Hashtable<String, String[][]> securitiesBranchInfo;
	private Hashtable<String, String> areaList;
	public String[] dontConnectList;
	private String w7003;


    public String getDayTradePic() {
		return this.DayTradePic;
	}
    public boolean isNEWCG() {
		return isNEWCG;
	}

    public boolean isTendyInfo() {
		return isTendyInfo;
	}
    public boolean isSAVEPW() {
		return SAVEPW;
	}

    public void setAutoGetCA(boolean autoGetCA) {
		this.autoGetCA = autoGetCA;
	}

    public void setFINGER_TOUCH(boolean FINGER_TOUCH) {
		this.FINGER_TOUCH = FINGER_TOUCH;
	}

    public void setLogin_7005(boolean login_7005) {
		Login_7005 = login_7005;
	}

    public void setRE_QUERY_FUNC(String RE_QUERY_FUNC) {
		this.RE_QUERY_FUNC = RE_QUERY_FUNC;
	}

	public void setW7003(String w7003) {
		this.w7003 = w7003;
	}

    /** Writes every declared field into the returned JSON and the table fields into a nested bundle. */
    public JSONObject saveState(Bundle filesDir) {
        // Static fields are read with a null target and instance fields from the static instance.
        // Each lands in the JSON under its Java field name, so renaming a field changes its key.
        JSONObject jsonObject = new JSONObject();
        Field[] fields = ACCInfo.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            // A field that cannot be read or converted is silently left out of the JSON, and the
            // loop goes on with the next one.
            try {
                if (Modifier.isStatic(f.getModifiers())) {
                    JsonFieldHelper.putField(f.get(null),f.getType(),jsonObject,f.getName());
                }
                else {
                    JsonFieldHelper.putField(f.get(instance),f.getType(),jsonObject,f.getName());
                }
            }
            catch(Exception e){
            }
        }

        // The tables are written again here under fixed keys rather than field names, so a restore
        // must use these same keys.
        Bundle bundle = new Bundle();
        BundleHelper.putStringMatrixTable(bundle,"branch",branch);
        BundleHelper.putStringTable(bundle,"ACCOUNTS_SAVE_SELECT",accountsSaveSelect);
        BundleHelper.putIntegerTable(bundle,"ACCOUNTS_SAVE_SELECT_OLD",accountsSaveSelectOld);
        BundleHelper.putStringMatrix(bundle,"securitiesBranchCity",securitiesBranchCity);
        BundleHelper.putStringMatrixTable(bundle,"securitiesBranchInfo",securitiesBranchInfo);
        BundleHelper.putStringTable(bundle,"MapAuctionCode",MapAuctionCode);
        // areaList is stored under AREA_CODE, not under its field name.
        BundleHelper.putStringTable(bundle,"AREA_CODE",areaList);
        BundleHelper.putStringTable(bundle,"ACCOUNTS_SAVED_DATE",ACCOUNTS_SAVED_DATE);

        bundle.putParcelable("TickInfoUtil",TickInfoUtil.o());

        BundleHelper.putStringMapping(bundle,"FOIDTRAN",FOIDTRAN);

        // Nested under the class's simple name, so renaming the class changes where this state is
        // stored.
        filesDir.putBundle(ACCInfo.class.getSimpleName(), bundle);
        return jsonObject;
    }

	public boolean isCAPW() {
		return CAPW;
	}

    public String[] getDontConnectList() {
        return dontConnectList;
    }
    public boolean isNEWCGNoGK() {
        return isNEWCGNoGK;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public boolean isIS_SHOW_ALERT_ROOT_MSG() {
        return IS_SHOW_ALERT_ROOT_MSG;
    }
	public void setAutoLogoutItem(String[] autoLogoutItem) {
		this.autoLogoutItem = autoLogoutItem;
	}

	public void setFOIDTRAN(Hashtable<String, String> FOIDTRAN) {
		this.FOIDTRAN = FOIDTRAN;
	}
	public void setMultiAccountManage(boolean multiAccountManage) {
		this.multiAccountManage = multiAccountManage;
	}
    public void setRelogin(boolean relogin) {
		this.relogin = relogin;
	}
    public void setW7005CHANGEPASSWORDSTATE(String w7005CHANGEPASSWORDSTATE) {
        W7005CHANGEPASSWORDSTATE = w7005CHANGEPASSWORDSTATE;
    }
}
