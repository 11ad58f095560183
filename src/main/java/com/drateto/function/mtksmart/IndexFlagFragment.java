package com.drateto.function.mtksmart;

/**
 * The indicator conditions (category "102" of SmartCodeStore.codeTable); as FeaturedFragment,
 * reporting to SmartAddGroupFragment with request code 1 and bundle "indexFlagCount"
 * (isCheckCount_Flag, isCheckID_Flag), and taking the chosen ones from its four ChangeData_* lists.
 */
public class IndexFlagFragment extends FeaturedFragment {
    public IndexFlagFragment() {
        category = "102";
        requestCode = 1;
        resultKey = "indexFlagCount";
        countKey = "isCheckCount_Flag";
        idKey = "isCheckID_Flag";
        changeKeys = new String[]{"ChangeData_type", "ChangeData_chips", "ChangeData_tech", "ChangeData_finance"};
    }
}
