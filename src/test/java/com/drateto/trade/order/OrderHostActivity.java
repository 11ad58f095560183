package com.drateto.trade.order;

import com.drateto.function.kernal.BaseActivity;

/**
 * TEST STAND-IN HOST: the app's host activity (MainActivity / MyDrateto) doesn't compile yet, so
 * the order pages run in BaseActivity, the app's own base of it, with the host functions the pages
 * don't reach left empty.
 */
public class OrderHostActivity extends BaseActivity {
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
    }

    @Override public void addItem(com.drateto.variable.object.ItemSelectListener a0, java.lang.String a1, int a2) { }
    @Override public void addLabelRow(android.widget.LinearLayout a0, java.lang.String a1) { }
    @Override public boolean addSecurityCheck(com.drateto.variable.object.IFunction.OnSecurityCheckListener a0) { return false; }
    @Override public void attachCallback(android.app.Activity a0, com.drateto.variable.object.SessionController a1) { }
    @Override public void bindActivity(android.app.Activity a0) { }
    @Override public boolean canScroll() { return false; }
    @Override public boolean checkArguments(android.os.Bundle a0) { return false; }
    @Override public androidx.fragment.app.Fragment createFragment(java.lang.String a0) { return null; }
    @Override public androidx.fragment.app.Fragment createTabFragment(java.lang.String a0, android.os.Bundle a1) { return null; }
    @Override public void dismiss() { }
    @Override public void enterMainMenu() { }
    @Override public void finishActivity() { }
    @Override public void forceSortListView() { }
    @Override public android.os.Bundle getArguments2() { return null; }
    @Override public androidx.fragment.app.Fragment getFragmentFor(com.drateto.variable.object.EnumSet.EventType a0) { return null; }
    @Override public model.ModelData getModel() { return null; }
    @Override public android.os.Bundle getPendingBundle() { return null; }
    @Override public android.view.View getRootView() { return null; }
    @Override public model.CustomStockStore getSettings2() { return null; }
    @Override public androidx.fragment.app.Fragment getTopFragment() { return null; }
    @Override public void goToMainPage(android.app.Activity a0) { }
    @Override public boolean handleBundle(android.os.Bundle a0) { return false; }
    @Override public boolean hasPendingBundle(boolean a0) { return false; }
    @Override public boolean hasSecurityCheck(com.drateto.variable.object.IFunction.OnSecurityCheckListener a0) { return false; }
    @Override public boolean isAttached() { return false; }
    @Override public boolean isEnabledActionContent() { return false; }
    @Override public boolean isEnabledActionGroup() { return false; }
    @Override public boolean isEnabledActionSort() { return false; }
    @Override public boolean isSecure() { return false; }
    @Override public boolean needReLogin() { return false; }
    @Override public void onFileComplete() { }
    @Override public void onLoginCanceled() { }
    @Override public void onLoginFinish() { }
    @Override public void onSaveArgs(android.os.Bundle a0) { }
    @Override public com.drateto.variable.object.EnumSet.EventType parseEventType(java.lang.String a0) { return null; }
    @Override public boolean registerSecurityCheck(com.drateto.variable.object.IFunction.OnSecurityCheckListener a0) { return false; }
    @Override public void removeTab(java.lang.String a0) { }
    @Override public void restoreState(android.os.Bundle a0) { }
    @Override public void saveValues(java.lang.String a0, java.lang.String a1, java.lang.String a2) { }
    @Override public void scrollToTop() { }
    @Override public void setActionContent() { }
    @Override public void setActionGroup() { }
    @Override public void setActionSort() { }
    @Override public void setEnabledState(boolean a0) { }
    @Override public void setLoginRedirect(boolean a0) { }
    @Override public void setLoginView(android.widget.LinearLayout a0, java.lang.String a1) { }
    @Override public void setReLogin(boolean a0) { }
    @Override public void setScrollState(boolean a0) { }
    @Override public void setScrollable(boolean a0) { }
    @Override public void setSubPageMode(boolean a0) { }
    @Override public void setTag2(java.lang.String a0) { }
    @Override public void showMessage(android.content.Context a0, java.lang.String a1, java.lang.String a2) { }
    @Override public void startMain() { }
    @Override public void startQuickEventOnly() { }
    @Override public boolean toggleSelection(boolean a0) { return false; }
    @Override public boolean unregisterSecurityCheck(com.drateto.variable.object.IFunction.OnSecurityCheckListener a0) { return false; }
    @Override public boolean validateInput(java.lang.String a0, java.lang.String a1, android.os.Bundle a2) { return false; }
}
