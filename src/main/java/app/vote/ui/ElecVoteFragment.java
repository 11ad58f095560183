/*
 * Builds the electronic-vote main screen: a search box, a vote-status picker and a sliding side
 * menu of vote functions. onCreateView inflates the page, wires the back and menu buttons, fills
 * the side menu through VoteMenuAdapter and attaches the search and status handlers. Menu taps
 * either open web pages, with URLs read from ACCInfo and rewritten in test mode, or swap in
 * another fragment. A search packs the typed text and a status code into a Bundle for
 * VoteSelectFragment. The chosen status index is static, so it is shared by every instance and
 * survives re-creating the view.
 */
package app.vote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.connection.ConnectionRSListener;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.SlidingMenu;

import toast.DialogUtil;
import res.LayoutIds;
import app.resource.OrderDrawableIds;
import res.StringIds;
import app.resource.ViewIds;
import skin.ColorKeys;

public class ElecVoteFragment extends VoteBaseFragment implements ConnectionRSListener {
    View mainView;

    protected VoteMenuAdapter menuAdapter;

    private EditText searchEdit;
    private EditText stateEdit;

    /**
     * Labels for the status picker, in the same order as the codes in getVoteStatusCode: index 0
     * maps to U, 1 to V and 2 to E.
     */
    private String[] voteStatusOptions ={"未投票","已投票","已截止"};
    /**
     * Static, so the last choice is kept across new instances of this fragment for as long as the
     * process lives, and onCreateView restores the hint from it.
     */
    private static int voteStatusIndex;

    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            String url;

            // Position indexes the adapter's key array, which setupMenu fills in the same order as
            // the titles, so a row's title and its key stay aligned.
            String[] keys = menuAdapter.getItemKeys();

            switch (keys[position]) {

                case "vote_work":
                    // This entry only falls through to the menu reset below, leaving the user on
                    // this screen.
                    break;
                case "vote_save_data":
                    url = ACCInfo.getString("ELECVOTE_SAVE_DATA_URL_TEXT");

                    // In test mode the URL is read again and every "stockvote" becomes
                    // "stockvote-t", so a path segment "stockvote" turns into "stockvote-t"; the
                    // same rewrite is repeated for the other test-aware entries.
                    if (isTestMode) {
                        url = ACCInfo.getString("ELECVOTE_SAVE_DATA_URL_TEXT").replace("stockvote", "stockvote-t");
                    }

                    // The current session ID is passed with the page, presumably so the page opens
                    // in the signed-in context; the false flag matches the other openPage calls.
                    openPage(url, "股東資料留存", false, session.getSessionID());
                    break;

                case "vote_points":
                    url = ACCInfo.getString("ELECVOTE_POINTS_URL_TEXT");

                    if (isTestMode) {
                        url = ACCInfo.getString("ELECVOTE_POINTS_URL_TEXT").replace("stockvote", "stockvote-t");
                    }

                    openPage(url, "未兌換商品查詢", false, session.getSessionID());
                    break;
                case "vote_query":
                    VoteQueryFragment voteQueryFragment = new VoteQueryFragment();
                    // Replaces whatever sits in this fragment's own container and records an
                    // unnamed back-stack entry, so Back returns to this screen.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(getId(), voteQueryFragment, "VoteQuery");
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case "vote_book":
                    url = ACCInfo.getString("ELECVOTE_BOOK_URL_TEXT");
                    if (isTestMode) {
                        url = ACCInfo.getString("ELECVOTE_BOOK_URL_TEXT").replace("stockvote", "stockvote-t");
                    }
                    // The manual is shown with showWebPage, unlike the FAQ and teaching entries,
                    // which leave the app through openUrl.
                    showWebPage(url, "操作手冊", true);
                    break;
                case "vote_quest":
                    url = ACCInfo.getString("ELECVOTE_QUEST_URL_TEXT");
                    if (isTestMode) {
                        url = ACCInfo.getString("ELECVOTE_QUEST_URL_TEXT").replace("stockvote", "stockvote-t");
                    }
                    openUrl(url);
                    break;
                case "vote_edu":
                    // This entry has no test-mode rewrite, so the same URL is used in both modes.
                    url = ACCInfo.getString("ELECVOTE_EDU_URL_TEXT");
                    openUrl(url);
                    break;
            }

            // Closes the side menu after any handled tap whose key is not "vote_about".
            if (!keys[position].equals("vote_about")) {
                ((SlidingMenu) host.getSlidingMenu()).resetMenu();
            }
        }
    };

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW for it, usually a browser, so the
     * page opens outside this fragment.
     */
    private void openUrl(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }


    private void setupMenu() {
        View headerView;

        // The side menu's header view comes from the host's SlidingMenu and also holds the
        // ListView and title found below by tag.
        headerView = ((SlidingMenu) host.getSlidingMenu()).getMenuView(LayoutIds.sliding_menu_vote_main);

        // The version label is filled only in test mode, as the app version followed by the code
        // version in parentheses.
        if (isTestMode) {
            TextView tvOrderVer = headerView.findViewById(ViewIds.tv_vote_version);
            tvOrderVer.setText(activity.getResources().getString(StringIds.elec_vote_ver) + "(" + activity.getResources().getString(StringIds.elec_vote_code_ver) + ")");
        }

        // Makes the menu as wide as the screen minus the BtnMenu width minus 5dp, so the menu
        // button stays visible. On a 1080px screen with a 150px button at density 3 this gives
        // 1080 - 150 - 15 = 915px. pageView must already hold BtnMenu when this runs.
        headerView.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) - pageView.findViewWithTag("BtnMenu").getLayoutParams().width - DisplayUtil.dpToPx(activity, 5));
        menuListView = (ListView) headerView.findViewWithTag("ListView");
        menuListView.setDivider(activity.getApplication().getResources().getDrawable(OrderDrawableIds.bg_sepa_hori));
        menuListView.setOnItemClickListener(menuItemClickListener);

        TextView menuText = headerView.findViewWithTag("MenuText");
        // Width available to the menu title: the screen width minus 40dp.
        int size = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 40));
        DisplayUtil.setTextWithStyle(menuText, "功能選單", size, DisplayUtil.dpToPx(activity, 20), SkinUtility.getSkinColor(ColorKeys.menuTitle));

        // Titles and keys are parallel arrays: the same index must describe the same entry in
        // both, because the click listener and getView look up keys by row position while the text
        // comes from the titles.
        String[] itemTitles = {"投票作業", "股東資料留存", "未兌換商品查詢", "查詢操作紀錄","操作手冊", "常見問題", "投票教學"};
        String[] itemKeys = {"vote_work", "vote_save_data", "vote_points", "vote_query",  "vote_book", "vote_quest", "vote_edu"};

        String[] itemFlags = {"1", "1", "1", "1",  "1", "1", "1"};
        menuAdapter = new VoteMenuAdapter(itemTitles);
        menuAdapter.setItemFlags(itemFlags);
        menuAdapter.setItemKeys(itemKeys);
        menuAdapter.setHeaderView(headerView);
        menuListView.setAdapter(menuAdapter);
    }

    @Override
    protected void initBackAndMenuButtons() {
        // Either button may be missing from the layout, so each is wired only if found.
        Button btn = pageView.findViewWithTag("BtnBack");
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    goBack();
                }
            });
        }

        btn = pageView.findViewWithTag("BtnMenu");
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the soft keyboard opened for the search box before the menu slides, so
                    // the keyboard does not stay over the menu.
                    InputMethodManager imm = (InputMethodManager) (activity.getSystemService(Activity.INPUT_METHOD_SERVICE));
                    if (imm != null) {
                        if(searchEdit != null)
                            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                    // Toggles the side menu: hides it if it is showing, otherwise shows it.
                    if (((SlidingMenu) host.getSlidingMenu()).isMenuShowing()) {
                        ((SlidingMenu) host.getSlidingMenu()).hideMenu();
                    } else {
                        ((SlidingMenu) host.getSlidingMenu()).showMenu();
                    }
                }
            });
        }
    }

    @Override
    protected void goBack() {
        // Closes an open side menu first, so it is not left on screen after this page leaves.
        if (((SlidingMenu) host.getSlidingMenu()).isMenuShowing()) {
            ((SlidingMenu) host.getSlidingMenu()).hideMenu();
        }
        // Pops the "ELEC_VOTE" back-stack entry and every entry above it, because the pop is
        // inclusive, so Back leaves the whole vote section rather than one step.
        getFragmentManager().popBackStack("ELEC_VOTE", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inflated before super.onCreateView and initBackAndMenuButtons, while
        // mainView, inflated below, is the view this method returns.
        rootView = inflater.inflate(LayoutIds.elec_vote_main, container, false);

        super.onCreateView(inflater, container, savedInstanceState);
        initBackAndMenuButtons();

        setTitle(ACCInfo.getString("ELECVOTE_MENU_WORK_TEXT"));

        mainView = inflater.inflate(LayoutIds.elec_vote_main_v3, container, false);

        // Runs after initBackAndMenuButtons, once the page and its BtnMenu exist, because the menu
        // width is measured against that button.
        setupMenu();

        searchEdit = mainView.findViewById(ViewIds.et_vote_main_query);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // A hardware key sends both a down and an up event; the non-down event is consumed
                // without action, so a physical Enter starts only one search. An IME action
                // arrives with a null event and goes straight to the search.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                Bundle bundle = buildSearchArguments();
                VoteSelectFragment voteSelectFragment = new VoteSelectFragment();
                voteSelectFragment.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // The result page replaces this fragment in its container under the back-stack
                // name "VoteMainSelect", so Back comes back to this search screen.
                ft.replace(getId(), voteSelectFragment, "VoteMainSelect");
                ft.addToBackStack("VoteMainSelect");
                ft.commit();

                return false;
            }
        });

        stateEdit = mainView.findViewById(ViewIds.tv_vote_state);
        // Restores the hint for the saved status; any index outside 0 to 2 leaves the hint unset.
        if(voteStatusIndex == 0){
            stateEdit.setHint("未投票");
        } else if (voteStatusIndex == 1) {
            stateEdit.setHint("已投票");
        } else if (voteStatusIndex == 2){
            stateEdit.setHint("已截止");
        }

        stateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker result is shown as the field's hint, not its text, and is saved in
                // the static index that getVoteStatusCode reads. The dialog field is reused by
                // both picker listeners.
                dialog = DialogUtil.showSingleChoiceDialog(activity, voteStatusOptions, "投票狀況", true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        stateEdit.setHint(voteStatusOptions[position]);
                        voteStatusIndex = position;
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Tapping the surrounding layout opens the same picker as tapping the field itself, so the
        // whole row responds.
        LinearLayout layout = mainView.findViewById(ViewIds.layout_vote_select);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = DialogUtil.showSingleChoiceDialog(activity, voteStatusOptions, "投票狀況", true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        stateEdit.setHint(voteStatusOptions[position]);
                        voteStatusIndex = position;
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Tapping the search area starts the same search as the keyboard action, with the same
        // arguments and back-stack name.
        LinearLayout searchLayout = mainView.findViewById(ViewIds.layout_vote_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = buildSearchArguments();
                VoteSelectFragment voteSelectFragment = new VoteSelectFragment();
                voteSelectFragment.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(getId(), voteSelectFragment, "VoteMainSelect");
                ft.addToBackStack("VoteMainSelect");
                ft.commit();
            }
        });

        // Opens the data-retention page automatically only when the flag is "1" and this is the
        // first load. firstLoad is cleared first, so re-creating the view, for example when coming
        // back from the back stack, does not reopen it. The null check also protects
        // openSaveDataPage, which reads the flag directly.
        if(firstDataFlag != null && firstDataFlag.equals("1") && firstLoad) {
            firstLoad = false;
            openSaveDataPage();
        }

        return mainView;
    }

    /**
     * Feeds the side-menu ListView with one row per entry, combining the title at a position with
     * an icon chosen by the key at the same position.
     */
    protected class VoteMenuAdapter extends BaseAdapter {

        private String[] itemTitles;
        private String[] itemKeys;
        private String[] itemFlags;
        View headerView;

        private VoteMenuAdapter(String[] itemTitles) {
            this.itemTitles = itemTitles;
        }

        public String[] getItemKeys() {
            return itemKeys;
        }

        public void setItemKeys(String[] itemKeys) {
            this.itemKeys = itemKeys;
        }

        public void setHeaderView(View headerView) {
            this.headerView = headerView;
        }

        public void setItemFlags(String[] itemFlags) {
            this.itemFlags = itemFlags;
        }

        @Override
        public int getCount() {
            int count = 0;
            // Counts keys when refreshCount is 1 and notifications are enabled, and titles
            // otherwise. With the seven-entry arrays from setupMenu both give 7, and a missing
            // array counts as 0.
            if (AppSettings.refreshCount == 1 && AppSettings.isNotifyEnabled) {
                count = itemKeys != null ? itemKeys.length : 0;
            } else {
                count = itemTitles != null ? itemTitles.length : 0;
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return itemTitles[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports ID 0, so the click listener works from the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when the list supplies one and inflates a new row only when it
            // does not. The settings below are applied on every call, so a reused row is fully
            // reset.
            if (v == null) {
                v = activity.getLayoutInflater().inflate(LayoutIds.elec_vote_menu_listitem, parent, false);
            }

                ImageView img = v.findViewById(ViewIds.img_vote_menu);
                // Chooses the icon from the row's key; a key with no case keeps whatever image the
                // row already had.
                switch (itemKeys[position]) {
                    case "vote_work":
                        img.setImageResource(OrderDrawableIds.vote_main);
                        break;
                    case "vote_save_data":
                        img.setImageResource(OrderDrawableIds.vote_stockholder);
                        break;

                    case "vote_points":
                        img.setImageResource(OrderDrawableIds.vote_points);
                        break;
                    case "vote_query":
                        img.setImageResource(OrderDrawableIds.vote_history);
                        break;
                    case "vote_book":
                        img.setImageResource(OrderDrawableIds.vote_restrict);
                        break;
                    case "vote_quest":
                        img.setImageResource(OrderDrawableIds.vote_about);
                        break;
                    case "vote_edu":
                        img.setImageResource(OrderDrawableIds.vote_join);
                        break;
                }

                TextView tv = v.findViewById(ViewIds.tv_vote_menu);

                // 變更 leftMargin
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                // The left margin and the text size both use 20dp converted to pixels, so the text
                // size is passed as COMPLEX_UNIT_PX to avoid scaling it a second time.
                params.leftMargin = DisplayUtil.dpToPx(activity, 20);
                tv.setLayoutParams(params);

                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 20));

                tv.setText((String) getItem(position));

                // Fixes each row at full width and 48dp high, whatever height the row layout
                // declares.
                AbsListView.LayoutParams pa = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48));
                v.setLayoutParams(pa);

            return v;
        }
    }

    /**
     * Chooses between the two data-retention URLs, applying the same test-mode rewrite to each.
     * The caller must make sure firstDataFlag is not null.
     */
    private void openSaveDataPage(){
        String url = ACCInfo.getString("ELECVOTE_SAVE_DATA_URL_TEXT");
        if (isTestMode) {
            url = ACCInfo.getString("ELECVOTE_SAVE_DATA_URL_TEXT").replace("stockvote", "stockvote-t");
        }

        // When the flag is "1" the first-time data URL replaces the ordinary one, which is always
        // the case for the call from onCreateView.
        if(firstDataFlag.equals("1")){
            url = ACCInfo.getString("ELECVOTE_FIRST_DATA_URL_TEXT");
            if (isTestMode) {
                url = ACCInfo.getString("ELECVOTE_FIRST_DATA_URL_TEXT").replace("stockvote", "stockvote-t");
            }
        }

        openPage(url,"股東資料留存",false,session.getSessionID());
    }

    private Bundle buildSearchArguments(){
        Bundle bundle = new Bundle();
        // SECURITIES is the raw text from the search box and may be empty; it is passed to the
        // next screen unchanged.
        bundle.putString("SECURITIES",searchEdit.getText().toString());
        bundle.putString("VOTE_STATUS",getVoteStatusCode());//E 截止　U 未投票V 已投票
        return bundle;
    }

    public String getVoteStatusCode(){//E 截止　U 未投票V 已投票
        // Defaults to U, so index 0 and any value other than 1 or 2 map to U. For example, index 2
        // gives E.
        String status = "U";

        if(voteStatusIndex == 1){
            status = "V";
        }else if(voteStatusIndex == 2){
            status = "E";
        }

        return status;
    }
}
