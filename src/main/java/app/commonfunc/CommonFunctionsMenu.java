/*
 * Holds the fixed data for the common-functions grid. It has three parallel 32-entry arrays of
 * icon drawables, menu ids and display titles, where index i in each describes the same tile. It
 * also has three subsets of the ids and three list tag strings. The getters return the arrays
 * themselves, so a caller that writes into one changes what every later caller sees.
 */
package app.commonfunc;

import com.pellaza.R;

public class CommonFunctionsMenu {

    /**
     * Reordering one of the three parallel arrays without the other two mismatches icons, ids and
     * titles, since the fragment joins them by position.
     */
    private int[] iconResIds = {
            R.drawable.c5, R.drawable.c7, R.drawable.c8, R.drawable.c12, R.drawable.c25,
            R.drawable.c11, R.drawable.c15, R.drawable.c27, R.drawable.c9, R.drawable.c6,
            R.drawable.c26, R.drawable.c18, R.drawable.c19, R.drawable.c23, R.drawable.c14,
            R.drawable.c20, R.drawable.c1, R.drawable.c3, R.drawable.c4, R.drawable.c22,
            R.drawable.c21, R.drawable.c10, R.drawable.c17, R.drawable.c2, R.drawable.c13,
            R.drawable.c34, R.drawable.c29, R.drawable.c28, R.drawable.c31, R.drawable.c30,
            R.drawable.c32, R.drawable.c24
    };

    private String[] menuIds = {"MENU_FBS_ETF","MENU_FBS_FMT","MENU_I29","MENU_FBS_Integrate","MENU_FBS_US","MENU_I6","MENU_I9","MENU_FBS_OVERSEA_BOND",
            "MENU_FBS_LEND","MENU_FBS_unrestrict_borrow","MENU_FBS_TAZ","MENU_MARKET_MESSAGE","MENU_I7","MENU_I19","MENU_Future_Adviser_Area",
            "MENU_I25","MENU_I3",
            "MENU_I2","MENU_I11","MENU_FBS","MENU_VOTE","MENU_I18","MENU_FBS_INVERTMENT","MENU_I10","MENU_FBS_TREND","MENU_FBS_BANK","MENU_FBS_KYC","MENU_FBS_EC",
            "MENU_FBS_QUOTA","MENU_FBS_ESG","MENU_FBS_STRADE","MENU_I14"};


    private String[] menuTitles = {"台/美股定期定額",
            "基金理財",
            "申購專區",
            "期貨及選擇權",
            "海外股市","國際金融",
            "盤後資料","海外債券","借券專區出借/借入","不限用途款項借貸",
            "應收在途借款",
            "研究報告","財經新聞","警示設定",
            "期顧專區","智慧選股",
            "自選報價","市場行情","帳務查詢","範例專區",
            "股東e服務","權證資訊","ETF專區","交易功能","範例說趨勢","申辦J卡","風險評估","範例e好康","調額專區","ESG專區","條件單","離開程式"};

    /**
     * Every id in the three groups also appears in menuIds; group two is the run from
     * MENU_FBS_LEND to MENU_I25 with MENU_FBS_TAZ left out.
     */
    private final String[] menuGroupOne = {"MENU_FBS_ETF","MENU_FBS_FMT","MENU_I29","MENU_FBS_Integrate","MENU_FBS_US","MENU_I6","MENU_I9","MENU_FBS_OVERSEA_BOND"};
    private final String[] menuGroupTwo = {"MENU_FBS_LEND","MENU_FBS_unrestrict_borrow","MENU_MARKET_MESSAGE","MENU_I7","MENU_I19","MENU_Future_Adviser_Area","MENU_I25"};
    private final String[] menuGroupThree = {"MENU_FBS_TREND","MENU_FBS_KYC","MENU_FBS_QUOTA","MENU_FBS_ESG","MENU_FBS_STRADE"};



    public String[] getMenuIds() {
        return menuIds;
    }

    public int[] getIconResIds() {
        return iconResIds;
    }

    public String[] getMenuTitles() {
        return menuTitles;
    }

    /**
     * Each tag getter returns a fixed constant string.
     */
    public String getTag1() {
        return "TAG_COMMON_FUNC_LIST_1";
    }
    public String getTag2() {
        return "TAG_COMMON_FUNC_LIST_2";
    }
    public String getTag3() {
        return "TAG_COMMON_FUNC_LIST_3";
    }
    public String[] getMenuGroupOne() {return menuGroupOne;}
    public String[] getMenuGroupTwo() {
        return menuGroupTwo;
    }
    public String[] getMenuGroupThree() {
        return menuGroupThree;
    }

}
