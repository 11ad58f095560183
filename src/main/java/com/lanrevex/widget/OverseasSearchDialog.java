/*
 * Full-screen dialog for picking an overseas item from three tabs, international, Hong Kong and
 * US, each a page built from config code and name lists, with HK and US taken out of the
 * international list. An adapter shows the pages and reports a picked item through onStockSelected
 * and paging through onPagesLoaded and onSearchFinished, while the dialog keeps currentPage,
 * maxPage and selectedTab and drives the up and down buttons. The constructor loads config and
 * listCount before createView builds the header, the adapter and the tab mediator. The back key,
 * the back icon and handler message 0 all go through closeOrBack.
 */
package com.lanrevex.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.pellaza.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.drateto.variable.object.ItemSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;
import java.util.Properties;

import skin.SkinKey;
import util.Logger;
import util.NetworkUtils;

//海外搜尋對話框
public class OverseasSearchDialog extends Dialog implements OverSeasStockPageAdapter.StockClickListener, OverSeasStockPageAdapter.PageLoadListener {

    /**
     * Positions are fixed: 0 international, 1 Hong Kong, 2 US; buildPageList adds pages in the
     * same order and the mediator labels tabs from this array.
     */
    private String[] tabTitles = {"國際金融","港股","美股"};
    private View contentView;
    private View headerView;//頁眉

    private ViewPager2 viewPager;
    private ArrayList<BaseRelativeLayout> pageList;
    private OverSeasStockPageAdapter pageAdapter;
    private ItemSelectListener callback;

    /**
     * Paging state is written by onPagesLoaded, the page buttons and tab selection, and read by
     * updatePageButtons.
     */
    private int currentPage = 1, maxPage = 0;//目前頁次,最大頁數
    private int pageIndex; //總筆數
    private int listCount; //一頁幾筆
    private int selectedTab;//tab位置

    private DratetoButton btnUp, btnDown;
    private Properties config, extraConfig;
    private Context context;
    private TextView upText;
    private View pageLayout;




    /**
     * Message 0 goes through closeOrBack like the back key; message 1 shows its obj as a toast, on
     * the thread that created the dialog.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what){

			case 0:
				//離開
				closeOrBack();
				break;
			case 1:
				ToastUtil.show(context,(String)msg.obj);
				break;
            }
        }
    };

    /**
     * Returns a new modifiable list; null gives an empty one.
     */
    private ArrayList<String> toList(String[] values){

        if(values == null)
            return new ArrayList<>();

        ArrayList<String> list = new ArrayList<>();
        for(String s:values)
            list.add(s);
        return list;
    }

    //選擇tab
    private void selectTab(int n)
    {
        selectedTab = n;
        viewPager.setCurrentItem(n, true);
    }

    //建立PageInfo物件
    private OverSeasStockPageAdapter.PageInfo buildPageInfo(String name,String code,OverSeasStockPageAdapter.PageType type){

        // Both <code>_Code and <code>_Name must exist in config; their comma lists become the
        // page's codes and names, paired by index.
        OverSeasStockPageAdapter.PageInfo pageInfo = new OverSeasStockPageAdapter.PageInfo(type,name);
        pageInfo.codeList = toList(config.getProperty(code + "_Code").split(","));
        pageInfo.nameList = toList(config.getProperty(code + "_Name").split(","));
        return pageInfo;

    }

    private void setupAdapter(){

        // The adapter takes this dialog as its stock click listener and page-load listener.
        ArrayList<OverSeasStockPageAdapter.PageInfo> pageList = buildPageList();
        pageAdapter = new OverSeasStockPageAdapter(context,pageList,this);
        //設置頁面加載監聽器
        pageAdapter.setPageLoadListener(this);
        //設置適配器
        viewPager.setAdapter(pageAdapter);
    }

    //設置頁眉
    private void initHeader(View v){

        ImageView ivBack = v.findViewById(R.id.iv_order_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOrBack();//關閉
            }
        });

        v.findViewById(R.id.btn_layout_right).setVisibility(View.GONE);
        v.findViewById(R.id.tv_account_title).setVisibility(View.GONE);
        v.findViewById(R.id.ic_multi_account).setVisibility(View.GONE);
        TextView tvFunctionTitle = v.findViewById(R.id.tv_function_title);
        String text = "新增商品";
        tvFunctionTitle.setText(text);

        //頁面
        pageLayout = v.findViewById(R.id.btnPageLayout);
        btnUp = (DratetoButton) pageLayout.findViewById(R.id.btnUp);
        btnDown = (DratetoButton) pageLayout.findViewById(R.id.btnDown);
        upText = (TextView) pageLayout.findViewById(R.id.upTxt);

        //設置按鈕外觀
        int color = SkinUtility.getSkinColor(SkinKey.buttonText);
        btnUp.setTextColor(color);
        // Up stops at page 1; it shows already loaded results for the new page, or repeats the
        // last query for that page number.
        btnUp.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                //第一頁時,不執行
                if(currentPage == 1) return;

                currentPage--;
                updatePageButtons();

                if (pageAdapter.isResultsLoaded()){
                    //載入指定的頁次內容
                    pageAdapter.loadPage(currentPage);
                }else {
                    //否則,以上次的條件搜尋指定頁次
                    int pageNo = currentPage;
                    pageAdapter.searchStocks(pageAdapter.getLastQuery(),pageNo);
                }
            }
        });

        //設置按鈕外觀
        btnDown.setTextColor(SkinUtility.getSkinColor(SkinKey.buttonText));
        // Down mirrors up and stops at maxPage.
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //最後一頁時,不執行
                if(currentPage == maxPage) return;

                currentPage++;
                updatePageButtons();

                if (pageAdapter.isResultsLoaded()){
                    //載入指定的頁次內容
                    pageAdapter.loadPage(currentPage);
                }else {
                    //否則,以上次的條件搜尋指定頁次
                    int pageNo = currentPage;
                    pageAdapter.searchStocks(pageAdapter.getLastQuery(),pageNo);
                }

            }
        });

        upText = (TextView) pageLayout.findViewById(R.id.upTxt);

        //初始不顯示
        pageLayout.setVisibility(View.INVISIBLE);

    }

    private ArrayList<OverSeasStockPageAdapter.PageInfo> buildPageList(){

        ArrayList<OverSeasStockPageAdapter.PageInfo> pageList = new ArrayList<OverSeasStockPageAdapter.PageInfo>();

        //國際金融
        OverSeasStockPageAdapter.PageInfo internationFin = buildPageInfo(tabTitles[0],"INTERNATIONAL", OverSeasStockPageAdapter.PageType.INTERNATIONAL);

        // The separate HK and US tabs cover these markets, so they are removed from the
        // international list. nameList is filtered by the same index so the two lists stay paired;
        // nameList must be at least as long as codeList.
        if (internationFin.codeList.contains("US") || internationFin.codeList.contains("HK")) {
            ArrayList<String> codeList = new ArrayList<>();
            ArrayList<String> nameList = new ArrayList<>();

            for (int i = 0; i < internationFin.codeList.size(); i++) {
                String value = internationFin.codeList.get(i);
                if (!value.equals("HK") && !value.equals("US")) {
                    codeList.add(value);
                    nameList.add(internationFin.nameList.get(i));
                }
            }

            internationFin.codeList = codeList;
            internationFin.nameList = nameList;
        }

        pageList.add(internationFin);

        //港股
        OverSeasStockPageAdapter.PageInfo hk = buildPageInfo(tabTitles[1],"09", OverSeasStockPageAdapter.PageType.HK);
        pageList.add(hk);

        //美股
        OverSeasStockPageAdapter.PageInfo us = buildPageInfo(tabTitles[2],"US", OverSeasStockPageAdapter.PageType.US);
        pageList.add(us);

        return pageList;
    }

    //退回/關閉
    private void closeOrBack(){

        // The dialog closes only when the adapter's refreshPage returns false for the selected
        // tab.
        if(!pageAdapter.refreshPage(selectedTab)){
            dismiss();
        }

    }

    //更新按鈕
    private void updatePageButtons(){
        // Both buttons are enabled, then disabled at the ends. Example: with maxPage 3, page 1
        // disables only up and page 3 only down.
        btnUp.setEnabled(true);
        btnDown.setEnabled(true);
        if(currentPage == 1){
            btnUp.setEnabled(false);//上半頁按鈕不可按
        }
        if(currentPage == maxPage){
            btnDown.setEnabled(false);//下半頁按鈕不可按
        }
    }

    @Override
    public void onSearchFinished() {

        //隱藏
        pageLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPagesLoaded(int totalCount,int index,int pageNum) {

        // pageIndex takes the total count and currentPage the adapter's page number.
        pageIndex = totalCount;
        currentPage = pageNum;

        //顯示整頁button
        pageLayout.setVisibility(View.VISIBLE);

        // No results, or no more than listCount, set maxPage to 0 and hide the page buttons again.
        // Example: listCount 100 and 250 results keep them and set maxPage to index.
        if(pageIndex == 0 || totalCount <= listCount){
            maxPage = 0;//歸最後頁
            onSearchFinished();
        }else{
            maxPage = index;
        }
        updatePageButtons();
    }

    @Override
    public void onStockSelected(STKItem item) {

        // The callback gets the item and the tab it came from; the dialog closes with or without a
        // callback.
        if(callback != null)
            callback.onItemSelected(item,selectedTab);

        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed on key down so it goes through closeOrBack instead of the default
        // dismiss.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            //離開
            closeOrBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public OverseasSearchDialog(@NonNull Context context, ItemSelectListener callback) {
        // The no-title feature is requested before setContentView, as Android requires, and config
        // and listCount are loaded before createView uses them.
        super(context, R.style.MyFullScreenDialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        config = ConfigLoader.getConfig(context);
        extraConfig = ConfigLoader.getExtraConfig(context);

        this.context = context;
        this.callback = callback;

        selectedTab = 0;//tab位置
        currentPage = 1; //目前頁次
        maxPage = 0;//最大頁數
        // Defaults to 100 when ListCount is unset; a non-numeric value throws
        // NumberFormatException.
        listCount = Integer.valueOf(config.getProperty("ListCount", "100")); //一頁幾筆

        setContentView(createView());
    }

    //生成/創建
    public View createView(){

        // initHeader creates the page buttons and pageLayout that the paging callbacks use, before
        // the adapter is attached.
        contentView = LayoutInflater.from(context).inflate(R.layout.fbs_overseas_search_dialog_view,null);
        headerView = contentView.findViewById(R.id.header);
        //設置頁眉
        initHeader(headerView);

        //設置內容頁面
        viewPager = contentView.findViewById(R.id.viewpager);
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);//表示緩存頁面的數量
        pageList = new ArrayList<>();
        //設置適配器
        setupAdapter();

        //使用TabLayoutMediator將ViewPager2與TabLayout鏈接
        TabLayout tabLayout = contentView.findViewById(R.id.tabs);

        // Each call also runs selectTab(position), so the pager and selectedTab follow the last
        // tab configured until selectTab(0) at the end resets them.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                Logger.log("onConfigureTab == " + "tab=" + tabTitles[position] + " == "+position);
                tab.setText(tabTitles[position]);
                selectTab(position);
            }
        });
        //將mediator與TabLayout及ViewPager2關聯
        mediator.attach();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.log("onTabSelected == "+tab.getPosition()+" == "+ tab.getId() + " == "+tab.getText());
                // Switching tabs resets that tab's page in the adapter and sets currentPage to 0
                // until onPagesLoaded supplies the real number.
                selectedTab = tab.getPosition();
                pageAdapter.setCurrentPosition(tab.getPosition());
                currentPage = 0;
                pageAdapter.resetPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving the Hong Kong or US tab while the current page is empty hides the
                // keyboard; the cast needs an Activity context.
                if(tab.getPosition() > 0){//港股,美股
                    if(pageAdapter.isCurrentPageEmpty())
                        NetworkUtils.hideKeyboard(((Activity) context).getCurrentFocus());//離開後降鍵盤退回
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        selectTab(0);
        return contentView;
    }



}
