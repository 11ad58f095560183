/*
 * Builds a fund search screen with two modes: a filter page whose four rows each open a popup of
 * choices, and a keyword page with a single text field. On creation it fetches the fund company
 * list and then, through the message handler, the investment area list, reusing results FundDaoRef
 * already holds when they are not empty. The popup positions the user picks are kept in
 * selectedIndexes, which the row adapter reads to label each row and submitQuery reads to build
 * request parameters. Submitting packs either the filters or the keyword into a bundle and hands
 * it to the host as a result event. When a previous page name is passed in, the screen installs
 * its own title bar and shows separate submit and cancel buttons.
 */
package com.drateto.function.fondation;

import toast.DialogUtil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.function.StringRes;
import com.drateto.function.fondation.dao.AFQueryItem;
import com.drateto.function.fondation.dao.FundCompanyQueryResult;
import com.drateto.function.fondation.dao.FundDaoRef;
import com.drateto.function.fondation.dao.FundInvestAreaQueryResult;
import com.drateto.variable.object.QuoteEvent;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.net.ServerInfo;

import util.DebugConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FundQueryFragment extends BaseFragment {
    private boolean useCustomView;
    private View rootView;
    private LinearLayout leftPage;
    private CardView rightPage;
    private EditText searchEditText;
    private ListView listView;
    private Button leftButton,rightButton,queryButton;

    /**
     * One chosen popup position per filter row, in row order: origin, fund company, fund type,
     * investment area. Position 0 is the no-limit entry in every row, which submitQuery turns into
     * an empty parameter.
     */
    private int[] selectedIndexes = new int[]{0, 0, 0, 0};
    /**
     * The position chosen here is sent unchanged as "ctype", so position 2 becomes "2"; the order
     * of entries is part of the request format.
     */
    private String[] typeOptions = new String[]{"不限", "國內台幣計價", "國內外幣計價", "國外"};
    /**
     * Unlike the origin row, the position chosen here is sent shifted down by one as "funtype", so
     * position 3 becomes "2".
     */
    private String[] fundTypeOptions = new String[]{"不限", "指數型", "積極成長型", "成長型", "成長收益型", "平衡型", "收益型", "組合型", "保本型", "貨幣型", "組合型期信基金"};
    /**
     * Shown as the only popup choice for the company and area rows while their lists are null or
     * empty.
     */
    private String[] noLimitOptions = new String[]{"不限"};
    /**
     * Row labels for the filter list; the row index also indexes selectedIndexes and picks the
     * popup data in showFilterPopup.
     */
    private String[] tabNames;

    /**
     * Stay null until the matching list has been loaded; onServerInfo and the adapters test for
     * null to tell whether loading is still outstanding.
     */
    private List<AFQueryItem> companyItems, areaItems;
    /**
     * Non-null while a filter popup is shown; showFilterPopup returns early in that case, and the
     * dismiss listener sets it back to null.
     */
    private PopupWindow popupWindow;
    private FundCompanyQueryResult companyQueryResult;
    private FundInvestAreaQueryResult areaQueryResult;
    /**
     * queryType is 0 for the filter page and 1 for the keyword page; it chooses which page is
     * visible and which parameters submitQuery sends.
     */
    int queryType, textSizeSp = 13;
    /**
     * Set when the company request starts and cleared by every outcome of both requests, so
     * onServerInfo does not start a second load while one is in flight.
     */
    private boolean isRequesting = false;
    /**
     * Taken from the "PreviousPage" argument; when present it switches on the custom title bar and
     * is passed back in the query bundle.
     */
    private String previousPage = null;

    @Override
    protected void onServerInfo(ServerInfo serverInfo) {
        super.onServerInfo(serverInfo);
        // Reloads only when port is 0, at least one list is still missing, and no request is
        // running; the progress dialog is dismissed first because loadCompanies shows it again.
        if (serverInfo.port == 0) {
            if (areaItems == null || companyItems == null) {
                if (!isRequesting) {
                    host.dismissProgressDialog();
                    loadCompanies();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them previousPage stays null and the screen keeps the
        // plain query button.
        if (getArguments() != null) {
            previousPage = getArguments().getString("PreviousPage");
        }

        tabNames = new String[]{"國內外", "基金公司", "基金性質", "投資地區"};

        // Resetting both lists to null here makes onServerInfo treat them as missing until
        // loadCompanies or loadInvestAreas fills them.
        queryType = 0;
        companyItems = null;
        areaItems = null;

        // Starts the load chain: companies first, then the area list once the handler receives
        // LOAD_INVEST_AREA.
        loadCompanies();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugConfig.log("====== onCreate() =====");
        useCustomView = true;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutRes.fundation_query_layout, container, false);

        rootView.findViewById(IdRes2.leftPage).setVisibility(View.VISIBLE);

        leftPage = rootView.findViewById(IdRes2.leftPage);
        rightPage = rootView.findViewById(IdRes2.rightPage);

        listView = rootView.findViewById(IdRes2.listview);

        leftButton = rootView.findViewById(IdRes2.left_bt);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, textSizeSp));
        rightButton = (Button) rootView.findViewById(IdRes2.right_bt);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, textSizeSp));
        // onCreate sets queryType to 0, but the field keeps its value if the view is rebuilt for
        // the same fragment, so this restores whichever page was active; the active tab's button
        // is the one given #192024.
        if (queryType == 0) {
            DialogUtil.setButtonColor(leftButton, Color.parseColor("#192024"));
            DialogUtil.setButtonColor(rightButton, Color.parseColor("#0F1315"));
            leftPage.setVisibility(View.VISIBLE);
            rightPage.setVisibility(View.GONE);
        } else {
            DialogUtil.setButtonColor(leftButton, Color.parseColor("#0F1315"));
            DialogUtil.setButtonColor(rightButton, Color.parseColor("#192024"));
            leftPage.findViewById(IdRes2.leftPage).setVisibility(View.GONE);
            rightPage.findViewById(IdRes2.rightPage).setVisibility(View.VISIBLE);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already active does nothing, so colors and visibility
                // are changed only on a real switch.
                if (queryType == 0)
                    return;
                queryType = 0;
                DialogUtil.setButtonColor(leftButton, Color.parseColor("#192024"));
                DialogUtil.setButtonColor(rightButton, Color.parseColor("#0F1315"));
                leftPage.setVisibility(View.VISIBLE);
                rightPage.setVisibility(View.GONE);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (queryType == 1)
                    return;
                queryType = 1;
                DialogUtil.setButtonColor(leftButton, Color.parseColor("#0F1315"));
                DialogUtil.setButtonColor(rightButton, Color.parseColor("#192024"));
                leftPage.findViewById(IdRes2.leftPage).setVisibility(View.GONE);
                rightPage.findViewById(IdRes2.rightPage).setVisibility(View.VISIBLE);
            }
        });

        queryButton = (Button) rootView.findViewById(IdRes2.query_bt);
        queryButton.setVisibility(View.VISIBLE);
        // Heights and text sizes are set in code from dp values so every control scales with the
        // same textSizeSp setting.
        queryButton.getLayoutParams().height = DisplayUtil.dpToPx(context, 26);
        queryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, textSizeSp));
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuery();
            }
        });

        // Each row click opens the popup for that row; the chosen value comes back through
        // selectedIndexes and notifyDataSetChanged.
        listView.setAdapter(new MainTabAdapter(context, tabNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFilterPopup(position);
            }
        });

        searchEditText = rootView.findViewById(IdRes2.editText);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, textSizeSp));

        rightPage.getLayoutParams().height = DisplayUtil.dpToPx(context, 36);

        // With a previous page the fragment replaces the action bar view with its own title bar,
        // whose image acts as a back button, and swaps the single query button for submit and
        // cancel buttons.
        if(previousPage!=null) {
            View titleBar = inflater.inflate(LayoutRes.fondation_item_actionbar,container,false);

            ImageView img = titleBar.findViewById(IdRes2.title_img);
            ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams)img.getLayoutParams();
            p.setMargins(0,DisplayUtil.dpToPxInt(context,5),0,DisplayUtil.dpToPxInt(context,5));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            TextView titleText = titleBar.findViewById(IdRes2.title_txt);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.dpToPxInt(context,15));
            titleText.setText("新增基金");

            titleBar.findViewById(IdRes2.shape).setVisibility(View.GONE);

            // showFilterPopup changes the alpha of the action bar's custom view, so it relies on a
            // custom view being set on the action bar.
            getSupportActionBar().setCustomView(titleBar);

            queryButton.setVisibility(View.GONE);

            rootView.findViewById(IdRes2.titleLine).setVisibility(View.VISIBLE);

            Button submitBtn = rootView.findViewById(IdRes2.btn_sumit);
            submitBtn.setVisibility(View.VISIBLE);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitQuery();
                }
            });

            Button cancelBtn = rootView.findViewById(IdRes2.btn_cancel);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            // The submit and cancel buttons get matching heights, text sizes and mirrored side
            // margins so they sit as a pair.
            ConstraintLayout.LayoutParams submitParams = (ConstraintLayout.LayoutParams)submitBtn.getLayoutParams();
            submitParams.height = DisplayUtil.dpToPx(context, 26);
            submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, textSizeSp));
            submitParams.setMargins(DisplayUtil.dpToPxInt(context,3),0,DisplayUtil.dpToPxInt(context,3),DisplayUtil.dpToPxInt(context,3));

            ConstraintLayout.LayoutParams cancelParams = (ConstraintLayout.LayoutParams)cancelBtn.getLayoutParams();
            cancelParams.height = DisplayUtil.dpToPx(context, 26);
            cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, textSizeSp));
            cancelParams.setMargins(DisplayUtil.dpToPxInt(context,3),DisplayUtil.dpToPxInt(context,3),0,DisplayUtil.dpToPxInt(context,3));
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        DebugConfig.log("====== onDestroyView() =====");
        super.onDestroyView();
        // Drops pending LOAD_INVEST_AREA and SHOW_MESSAGE messages so no load or toast runs
        // against a view that no longer exists.
        this.messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * With an empty back stack, or when the page arguments set "firstView", there is nothing to
     * pop back to, so it switches to the "Menu" function with "Back" false; otherwise it pops the
     * previous entry.
     */
    private void goBack() {
        if(getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle tab = new Bundle();
            tab.putBoolean("Back", false);
            switchFunction("Menu", tab);
        } else {
            if(getPageArgs().getBoolean("firstView", false)) {
                Bundle tab = new Bundle();
                tab.putBoolean("Back", false);
                switchFunction("Menu", tab);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Builds the query bundle from the current mode: the keyword for mode 1, or the four filter
     * parameters for mode 0. It then wraps that bundle in an EventManager config addressed to
     * "FondationQueryResult" and passes it to the host.
     */
    private void submitQuery() {
        Bundle bundle = new Bundle();
        bundle.putInt("QueryType", queryType);
        if (queryType == 1) {
            String keyword = searchEditText.getText().toString();
            // The keyword must have at least two characters after trimming, so " a " is refused
            // and "ab" passes; a refused keyword opens a mode 2 dialog and nothing is sent. The
            // untrimmed text is what gets stored.
            if ((keyword.trim().length() < 2) || (keyword.trim().equals(""))) {
                DialogUtil.SelectDialog d = new DialogUtil.SelectDialog(context);
                d.setMode(2);
                d.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
                d.show();
                return;
            } else
                bundle.putString("QuerySkey", keyword);
        } else {
            // Position 0 means no limit and becomes an empty string; any other origin position is
            // sent as its own number.
            int selection = selectedIndexes[0];
            bundle.putString("ctype", selection == 0 ? "" : String.valueOf(selection));

            selection = selectedIndexes[1];
            if (selection == 0) {
                bundle.putString("cid", "");
            } else {
                // Popup position n maps to list item n - 1 because position 0 is the no-limit
                // entry, so position 1 sends the id of the first company; this relies on
                // companyItems being loaded whenever a position above 0 was chosen.
                bundle.putString("cid", companyItems.get(selection - 1).id);
            }
            selection = selectedIndexes[2];
            // Example: choosing the fourth fund type entry, position 3, sends "2", while position
            // 0 sends an empty string.
            bundle.putString("funtype", selection == 0 ? "" : String.valueOf(selection - 1));

            selection = selectedIndexes[3];
            if (selection == 0) {
                bundle.putString("area", "");
            } else {
                // Same offset as the company row: position n sends the id of area item n - 1.
                bundle.putString("area", areaItems.get(selection - 1).id);
            }
        }

        Bundle config = new Bundle();
        config.putString("FunctionType", "EventManager");
        config.putString("FunctionEvent", "FondationQueryResult");
        // PreviousPage is carried in the query bundle, so the result page can receive the same
        // previous page name.
        bundle.putString("PreviousPage",previousPage);
        config.putBundle("Config", bundle);
        host.doFunctionEvent(config, 0, getParentFragment());
    }

    private void showFilterPopup(final int position) {
        // Only one popup may exist at a time; the measuring pass below depends on this guard being
        // cleared by the dismiss listener before it calls this method again.
        if (this.popupWindow != null)
            return;
        String[] popupData = null;
        switch (position) {
            case 0:
                popupData = typeOptions;
                break;
            case 1:
                // Falls back to the single no-limit choice while the company list is null or
                // empty, so the user can still open and close the row.
                popupData = this.companyItems == null || companyItems.size() == 0 ? noLimitOptions : this.companyQueryResult.getPopUpListItem();
                break;
            case 2:
                popupData = this.fundTypeOptions;
                break;
            case 3:
                popupData = this.areaItems == null || areaItems.size() == 0 ? noLimitOptions : this.areaQueryResult.getPopUpListItem();
                break;
            default:
                break;
        }
        View parentView;
        View popupView = LayoutInflater.from(context).inflate(LayoutRes.fondation_popup_layout, null);
        ((TextView) popupView.findViewById(IdRes2.title)).setText("請選擇" + tabNames[position]);

        popupView.findViewById(IdRes2.title).setPadding(0, DisplayUtil.dpToPx(context, 3), 0, DisplayUtil.dpToPx(context, 3));
        ((TextView) popupView.findViewById(IdRes2.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, textSizeSp));

        Button cancelButton = popupView.findViewById(IdRes2.cancel_btn);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        params.height = DisplayUtil.dpToPx(context, 26);
        params.topMargin = DisplayUtil.dpToPx(context, 6);
        params.bottomMargin = DisplayUtil.dpToPx(context, 6);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, textSizeSp));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        ListView popupListview = popupView.findViewById(IdRes2.popup_listview);
        // Lists with more than six choices are capped at 29 percent of the screen height and
        // scroll; for a 2000 px screen that is 580 px.
        if (popupData.length > 6) {
            popupListview.getLayoutParams().height = (int) ((double) DisplayUtil.getScreenHeight(context) * 0.29);
        }
        popupListview.setAdapter(new PopupItemAdapter(context, popupData));
        popupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int listPos, long id) {
                // Stores the position for this row, then refreshes the main list so its label
                // shows the new choice before the popup closes.
                selectedIndexes[position] = listPos;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow();
        // The parent fragment's view, when there is one, is dimmed and restored together with this
        // fragment's view and the action bar.
        if (getParentFragment() != null) {
            parentView = getParentFragment().getView();
        } else
            parentView = null;
        popupWindow.setContentView(popupView);
        // Runs on every dismissal, including the one in the measuring pass; clearing popupWindow
        // here is what lets the guarded method reopen the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                getSupportActionBar().getCustomView().setAlpha(1);
                rootView.setAlpha(1);
                if (null != parentView)
                    parentView.setAlpha(1);
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup receives touches and the back key, so it can be dismissed without the
        // cancel button.
        popupWindow.setFocusable(true);

        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        // positionY is the bottom edge of the fragment view in window coordinates; for a view at y
        // 200 that is 800 px tall it is 1000.
        int positionY = location[1] + rootView.getHeight();

        // The first show only measures the popup height; it is then reopened shifted up by that height.
        if (popupOffset == 0) {
            popupWindow.showAtLocation(rootView, Gravity.TOP, 0, positionY);
            popupView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Records the measured height; the reopen below then runs with popupOffset
                    // non-zero and takes the other branch.
                    popupOffset = v.getHeight();
                    popupWindow.dismiss();
                    showFilterPopup(position);
                }
            });
        } else {
            // Shifting up by the measured height makes the popup end at the fragment view's bottom
            // edge: with positionY 1000 and a 300 px popup it is shown at 700. popupOffset is
            // reset afterwards so the next popup is measured again, since a different row may have
            // a different height.
            popupWindow.showAtLocation(rootView, Gravity.TOP, 0, positionY - popupOffset);
            popupOffset = 0;
            rootView.setAlpha(0.15f);
            getSupportActionBar().getCustomView().setAlpha(0.15f);
            if (null != parentView)
                parentView.setAlpha(0.15f);
        }
    }

    /**
     * 0 means the next showFilterPopup call is a measuring pass; any other value is the popup
     * height to shift the next show by.
     */
    private int popupOffset = 0;

    private void loadInvestAreas() {
        // Asks the server only while the shared result object is empty; otherwise the list parsed
        // earlier is reused at once.
        if (FundDaoRef.getFundInvestAreaQueryResult().isEmptyResult()) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("type", "2");
            parameters.put("pagecnts", "0");
            String pid = this.context.getString(StringRes.app_pid);
            parameters.put("BankID", pid);
            DebugConfig.log("sendTelegramGetFundInvestArea type = 2, pagecnts = 0, BankID = " + pid);

            // Area lookups use type "2" where company lookups use type "1", both with pagecnts "0"
            // and the app's pid as BankID.
            FondationTelegramHelper.request("AFQuery", parameters, host, context, isDestroyed, properties,
                    new FondationTelegramHelper.ResultCallback() {
                        @Override
                        public void onResult(QuoteEvent event) {
                            // Results that arrive after the fragment is destroyed are dropped
                            // without touching fields or the host.
                            if (isDestroyed)
                                return;
                            DebugConfig.log("getJson() == " + event.json);
                            if (event.json == null) {
                                // The failure text is shown through the handler as a toast;
                                // isRequesting is cleared so onServerInfo can retry later.
                                messageHandler.sendMessage(messageHandler.obtainMessage(SHOW_MESSAGE, "無法取得投資地區清單資料!"));
                                isRequesting = false;
                            } else {
                                DebugConfig.log("===== Start parse FundArea Data =====");
                                isRequesting = false;
                                areaQueryResult = FundDaoRef.getFundInvestAreaQueryResult();
                                // Parsing into the object FundDaoRef returns is what lets later
                                // calls take the cached branch instead of sending a request.
                                areaQueryResult.parse(event.json);
                                areaItems = (ArrayList<AFQueryItem>) areaQueryResult.getAllItems();

                                for (AFQueryItem item : areaItems) {
                                    DebugConfig.log(item.getListName());
                                }
                                DebugConfig.log("===== Parse FundArea Data Finish =====");
                            }
                            // Ends the progress dialog opened by loadCompanies, since this
                            // callback is the last step of the company-then-area chain.
                            host.dismissProgressDialog();
                        }
                    },
                    new FondationTelegramHelper.ErrorCallback() {
                        @Override
                        public void onError() {
                            DebugConfig.log("sendTelegramGetArea() timeout!!!");
                            host.dismissProgressDialog();
                            isRequesting = false;
                        }
                    });
        } else {
            // The progress dialog is dismissed here as well, because this is also the end of the
            // chain when the area list is already cached.
            host.dismissProgressDialog();
            areaQueryResult = FundDaoRef.getFundInvestAreaQueryResult();
            areaItems = (ArrayList<AFQueryItem>) areaQueryResult.getAllItems();
        }
    }

    private void loadCompanies() {
        // Sets isRequesting and shows the progress dialog only when a request will be sent; the
        // cached branch skips both and goes straight on to the area list.
        if (FundDaoRef.getCompanyQueryResult().isEmptyResult()) {
            isRequesting = true;
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("type", "1");
            parameters.put("pagecnts", "0");
            String pid = this.context.getString(StringRes.app_pid);
            parameters.put("BankID", pid);
            DebugConfig.log("sendTelegramGetCompany type = 1, pagecnts = 0, BankID = " + pid);
            host.showProgressDialog();
            FondationTelegramHelper.request("AFQuery", parameters, host, context, isDestroyed, properties,
                    new FondationTelegramHelper.ResultCallback() {
                        @Override
                        public void onResult(QuoteEvent event) {
                            if (isDestroyed)
                                return;
                            DebugConfig.log("getJson() == " + event.json);
                            if (event.json == null) {
                                // A null payload ends the chain here: the area list is not
                                // requested and the progress dialog is closed.
                                messageHandler.sendMessage(messageHandler.obtainMessage(SHOW_MESSAGE, "無法取得基金公司資料!"));
                                host.dismissProgressDialog();
                                isRequesting = false;
                            } else {
                                companyQueryResult = FundDaoRef.getCompanyQueryResult();
                                companyQueryResult.parse(event.json);
                                companyItems = companyQueryResult.getAllItems();

                                DebugConfig.log("===== Start parse FundCompany Data =====");
                                for (AFQueryItem item : companyItems) {
                                    DebugConfig.log(item.getListName());
                                }
                                DebugConfig.log("===== Parse FundCompany Data Finish =====");
                                DebugConfig.log("mHandler == " + String.valueOf(messageHandler));
                                // The area request is started from the handler instead of inline,
                                // so it runs as a later message on the handler's thread and is
                                // cancelled by onDestroyView if still pending.
                                messageHandler.sendEmptyMessage(LOAD_INVEST_AREA);
                            }
                        }
                    },
                    new FondationTelegramHelper.ErrorCallback() {
                        @Override
                        public void onError() {
                            host.dismissProgressDialog();
                            isRequesting = false;
                        }
                    });
        } else {
            companyQueryResult = FundDaoRef.getCompanyQueryResult();
            companyItems = (ArrayList<AFQueryItem>) companyQueryResult.getAllItems();
            // With a cached company list the area step follows through the same message, keeping
            // one order for both paths.
            messageHandler.sendEmptyMessage(LOAD_INVEST_AREA);
        }
    }

    private static final int STOP_PROGRESSDIALOG = -1;
    private static final int LOAD_COMPANY = 0;
    private static final int LOAD_INVEST_AREA = 1;
    private static final int SHOW_MESSAGE = 2;
    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that constructs the fragment; the loaders use it to chain the area load and to show toasts.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            DebugConfig.log(">>>>> Handler message == " + msg.what);
            switch (msg.what) {
                case STOP_PROGRESSDIALOG:
                    host.dismissProgressDialog();
                    // Besides closing the dialog, this clears every pending message, including any
                    // queued load or toast.
                    messageHandler.removeCallbacksAndMessages(null);
                    break;
                case LOAD_COMPANY:
                    loadCompanies();
                    break;
                case LOAD_INVEST_AREA:
                    loadInvestAreas();
                    break;
                case SHOW_MESSAGE:
                    String message = (String) msg.obj;
                    // Empty or null texts are ignored, so only real failure messages produce a
                    // toast.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(context, message);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Builds the four filter rows, each showing its tab name and the label of its current
     * selection from selectedIndexes.
     */
    private class MainTabAdapter extends BaseAdapter {
        Context context;
        String[] tabNames;

        public MainTabAdapter(Context context, String[] strings) {
            this.context = context;
            this.tabNames = strings;
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getContext here resolves to the enclosing fragment's method, since BaseAdapter has
            // none of its own.
            View view = LayoutInflater.from(getContext()).inflate(LayoutRes.fundation_listview_item, parent, false);
            TextView textView = ((TextView) view.findViewById(IdRes2.item_title));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(FundQueryFragment.this.context, textSizeSp));
            TextView itemType = view.findViewById(IdRes2.item_type);
            String typeString = "不限";
            int index = selectedIndexes[position];
            switch (position) {
                case 0:
                    typeString = typeOptions[index];
                    break;
                case 1:
                    // Shows the no-limit label while the company list is missing or empty or
                    // position 0 is chosen; otherwise position n shows the name of item n - 1,
                    // matching submitQuery.
                    typeString = ((companyItems == null || companyItems.size() == 0 || index == 0) ? noLimitOptions[0] : companyItems.get(index - 1).name);
                    break;
                case 2:
                    typeString = fundTypeOptions[index];
                    break;
                case 3:
                    typeString = ((areaItems == null || areaItems.size() == 0 || index == 0) ? noLimitOptions[0] : areaItems.get(index - 1).name);
                default:
                    break;
            }
            itemType.setText(typeString);
            itemType.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(FundQueryFragment.this.context, textSizeSp));
            ConstraintLayout.LayoutParams itemImgParams = (ConstraintLayout.LayoutParams) ((ImageView) view.findViewById(IdRes2.itme_shape)).getLayoutParams();
            itemImgParams.height = DisplayUtil.dpToPx(FundQueryFragment.this.context, 10);
            itemImgParams.width = DisplayUtil.dpToPx(FundQueryFragment.this.context, 10);
            itemImgParams.rightMargin = DisplayUtil.dpToPx(FundQueryFragment.this.context, 3);
            textView.setText(tabNames[position]);

            // The first and last rows get their own drawables, recolored to #192024, so the list
            // has distinct top and bottom ends.
            if (position == 0 || position == tabNames.length - 1) {
                Resources res = context.getResources();
                GradientDrawable drawable = (GradientDrawable) res.getDrawable(position == 0 ? DrawableRes.tab_common_search_view_v2_pressed : DrawableRes.fondation_listview_down_shape);
                drawable.setColor(Color.parseColor("#192024"));
                ((ConstraintLayout) view.getRootView()).setBackground(drawable);
            }

            return view;
        }
    }

    /**
     * Supplies the choices of one popup; the clicked position is what showFilterPopup writes into
     * selectedIndexes.
     */
    private class PopupItemAdapter extends BaseAdapter {
        Context context;
        String[] items;

        public PopupItemAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items == null || items.length == 0 ? null : items[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself; only the position is used by the click handler.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(LayoutRes.fondation_popup_listview_item, parent, false);
            TextView textView = view.findViewById(IdRes2.popup_listview_txt);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(FundQueryFragment.this.context, textSizeSp));
            textView.setText(items[position]);

            return view;
        }
    }
}
