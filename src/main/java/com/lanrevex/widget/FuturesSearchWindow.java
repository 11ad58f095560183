/*
 * Lets the user narrow futures through three selectors, category, product and contract, and hands
 * the chosen contract to a SearchResultListener. Setup runs from initViews: splitFieldArrays reads
 * code and name lists from config, loadNameBundle maps codes to names and parses the category file
 * into per-category product lists, then the category and product selectors are set, and setting a
 * product sends a range query. onMessage accepts only the reply whose package number matches
 * requestId, fills stockItems and searchResults in step and posts to refreshHandler, which
 * rebuilds the contract selector. The item listeners in this package write categoryIndex,
 * productIndex and selectedProduct directly.
 */
package com.lanrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellaza.R;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import codec.ByteConverter;
import toast.DialogUtil;
import app.net.TelegramResponse;
import app.request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import util.Logger;

public class FuturesSearchWindow extends BaseRelativeLayout  {

    private final int searchType = 1;//搜尋方式
    private Context context;
    private TextView titleView;
    private View actionBar;
    private Properties config;
    private Bundle nameBundle; //代碼對應名稱

    /**
     * fieldNames and fieldCodes pair by index; categories pairs by index with the outer lists of
     * categoryProductCodes and categoryProductNames, and categoryIndex addresses all three.
     */
    String[] fieldNames, categories; //字串轉為array
    private String[] fieldCodes;//字串轉為array

    String selectedProduct;//選擇的商品代碼
    /**
     * stockItems and searchResults are filled in one loop in onMessage, so contractIndex addresses
     * the same contract in both.
     */
    ArrayList<STKItem> stockItems; //搜尋到的順序表
    ArrayList<SearchResultItem> searchResults;//與 stockItems 對應
    /**
     * Outer index is the category; each inner code list and name list pair by index, so
     * productIndex addresses both.
     */
    private ArrayList<ArrayList<String>> categoryProductCodes; //各大類的商品
    private ArrayList<ArrayList<String>> categoryProductNames;
    private boolean actionBarEnabled = false;
    private SearchResultListener searchListener;

    /**
     * requestId holds the package number of the latest range query; categoryIndex and productIndex
     * are also written by the item listeners in this package.
     */
    int requestId, categoryIndex, productIndex;
    private int contractIndex;

    public FuturesSearchWindow(Context context) {
        super(context);
    }

    /**
     * Created with the constructing thread's looper; message 1 rebuilds the contract selector
     * after onMessage has filled the result lists.
     */
    private Handler refreshHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                setupContractSelector();
            }

        }
    };

    /**
     * Built once per contract in onMessage: code, name, lot size and trade unit come from the
     * stock item, category and sub-category from the current product's code and name, and the
     * price unit from the symbol.
     */
    public static class SearchResultItem {

        public String code = "";//期貨代碼
        public String name = "";//期貨名稱
        public String category = "";//商品類別
        public String subCategory = "";//期權子類別說明
        public String symbol = "";//期貨代碼 去掉商品類別部份
        public String priceUnit = "";//顯示價格格式
        public String market = "";
        public String lotSize = "";//每口(張)交易單位
        public String tradeUnit = "";
    }

    //自定義監聽器
    public interface SearchResultListener {
        /**
         * Called from the action bar's back icon, which is wired only when the action bar is
         * enabled before initView runs.
         */
        void onCancel();
        /**
         * Called by the action button with the current category index, product code, and the
         * result and stock item at contractIndex.
         */
        void onResultSelected(int categoryIndex, String product, SearchResultItem resultItem, STKItem stockItem);
    }

    /**
     * Labels keep stockItems order, so a picked position indexes both stockItems and
     * searchResults.
     */
    private List<String> getContractList() {

        List<String> contractList = new ArrayList<>();
        for (STKItem item : stockItems)
            contractList.add(item.name);

        return contractList;
    }

    //讀取名稱
    private void loadNameBundle(){

        categoryIndex = 0;//種類

        // Codes FF and NN are left out of the map, so parseCategoryConfig never keeps them; a
        // repeated code keeps its last name.
        nameBundle = new Bundle();
        for (int i = 0; i < fieldCodes.length; i++) {
            if(!fieldCodes[i].equals("FF")&&!fieldCodes[i].equals("NN"))
                nameBundle.putString(fieldCodes[i], fieldNames[i]);
        }

        // If the category file is missing or cannot be converted, the per-category lists are left
        // unchanged.
        byte[] categoryBuffer = ConfigLoader.readFile(context, "common_FUTCAT.txt");
        if (categoryBuffer != null){
            String categoryText = null;
            try {
                categoryText = ByteConverter.bytesToString(categoryBuffer);
            } catch (Exception e) { }
            if (categoryText != null){
               parseCategoryConfig(categoryText);
            }
        }
    }

    //設置種類項目
    private void setupCategorySelector(int index){

        categoryIndex = index;

        final TextView categoryView = findViewById(R.id.select1);
        categoryView.setText(categories[categoryIndex]);
        categoryView.setOnClickListener(new CategoryClickListener(this,categoryView));
    }

    //設置商品項目
    final void setupProductSelector(int index){

        // index must be within the current category's product lists.
        final TextView productView = findViewById(R.id.select2);
        final List<String> productCodes = categoryProductCodes.get(categoryIndex); //取得當前類別的商品列表
        final List<String> productNames = categoryProductNames.get(categoryIndex);

        productView.setText(productNames.get(index));//商品種類

        // Records the pick, replaces the click listener so the picker shows this category's lists,
        // then queries contracts for the product; a category change calls this with 0.
        productIndex = index;
        selectedProduct = productCodes.get(index);
        productView.setOnClickListener(new ProductClickListener(this,productNames,productCodes,productView));
        requestStockRange();
    }

    //查詢商品範圍
    final void requestStockRange(){

        String range = "01234ovBDIRSUZ"; // 搜尋範圍
        int row = 0, col = 100;
        String url = RequestBuilder.getInstance().buildRangeUrl(selectedProduct, range, row, col);
        // A later query replaces requestId, so replies to earlier ones are dropped in onMessage; a
        // negative number is shown in a toast.
        requestId = PublishTelegram.getInstance().queryStock("S",url, this);

        if (requestId < 0) {
            ToastUtil.show(context, "stockPackageNo : " + requestId);
        }
    }

    private void initSelectors(){

        // Order matters: splitFieldArrays fills the arrays that loadNameBundle turns into the name
        // map, and parseCategoryConfig filters products by that map.
        splitFieldArrays();
        loadNameBundle();
        productIndex = 0;

        // 初始化 selectedProduct 為第一個項目
        selectedProduct = categoryProductCodes.get(categoryIndex).get(productIndex);
        setupCategorySelector(0);//設置種類項目
        setupProductSelector(0);//設置商品項目
    }

    private void parseCategoryConfig(String config){

        String prefix = "=", delimiter = ",";
        // Each line has the form name=code,code,... and lines must end in CRLF. Example: "A=X1,X2"
        // gives category A with codes X1 and X2, each kept only if it has a name.
        String[] parts = config.split("\r\n");

        categories = new String[parts.length];
        String[][] products = new String[categories.length][];
        String[][] codes = new String[categories.length][];

        try {

            for (int i = 0; i < categories.length; i++) {
                String[] values = parts[i].split(prefix);
                categories[i] = values[0]; //股票類別
                codes[i] = values[1].split(delimiter);//取得股票市場編號
                products[i] = values[1].split(delimiter);//取得代碼
            }

        }catch (Exception exception){
            // A line with no '=' makes values[1] throw; categories becomes null and the product
            // lists keep their previous contents.
            categories = null;
            exception.printStackTrace();
            return;
        }

        if(categoryIndex >= categories.length)
            categoryIndex = 0;
        categoryProductCodes = new ArrayList<>();
        categoryProductNames = new ArrayList<>();
        for (int i = 0; i < categories.length; i++) {
            ArrayList<String> productCodes = new ArrayList<>();
            ArrayList<String> productNames = new ArrayList<>();
            for (int j = 0; j < codes[i].length; j++) {
                // Only codes with a non-empty name in nameBundle are kept. The code goes to
                // categoryProductCodes and its name to categoryProductNames, at the same index, so a
                // category can end up with empty lists.
                if (codes[i][j] != null && nameBundle.containsKey(codes[i][j]) && !nameBundle.getString(codes[i][j]).isEmpty()) {
                    productCodes.add(products[i][j]);
                    productNames.add(nameBundle.getString(codes[i][j]));
                }
            }
            categoryProductCodes.add(productCodes);
            categoryProductNames.add(productNames);
        }
    }

    private View initView(Context context){

        this.actionBar = findViewById(R.id.actionbar); //搜尋bar
        titleView = findViewById(R.id.actionbar_title);
        actionBar.getLayoutParams().height = DisplayUtil.dpToPx(context, 30);//設置成30

        // The flag is read here once; setActionBarEnable afterwards only toggles visibility and
        // attaches no back handler.
        if (actionBarEnabled){
            actionBar.setVisibility(View.VISIBLE);
            final ImageView leftIcon = actionBar.findViewById(R.id.actionbar_back);
            leftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchListener != null)
                        searchListener.onCancel();
                }
            });
        }else{
            actionBar.setVisibility(View.GONE);
        }

        final Button actionButton = findViewById(R.id.button1);
        actionButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is reported before the first reply, or when the reply held no contracts,
            // since 0 >= 0 for an empty list.
            if (stockItems == null || contractIndex >= stockItems.size())
                return;
            STKItem stk = stockItems.get(contractIndex);
                if (searchListener != null){
                    String product = categoryProductCodes.get(categoryIndex).get(productIndex);
                    SearchResultItem item = searchResults.get(contractIndex);
                    searchListener.onResultSelected(categoryIndex, product, item, stk);
                }
            }
        });

        initSelectors();
        return this;
    }

    //顯示ListView
    final void showPickerDialog(String[] items, final AdapterView.OnItemClickListener listener) {

        // A new dialog is built for each call, inflated without a parent, with one text row per
        // item.
        View view = LayoutInflater.from(this.context).inflate(R.layout.seldarex_bottom_up_dialog, null);
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // 設置內容

        ListView listViewPrice = view.findViewById(R.id.listview01);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, R.layout.seldarex_fo_search_list_item_single_textview, items);
        listViewPrice.setAdapter(adapter);
        listViewPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 項目選取中繼
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With a null listener a pick does nothing and the dialog stays open; otherwise
                // the listener runs before the dismiss.
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                    dialog.dismiss();
                }
            }
        });

        TextView cancelView = view.findViewById(R.id.text_cancel);
        cancelView.setOnClickListener(new OnClickListener() {
            // 取消
            @Override
            public void onClick(View v) { dialog.dismiss(); }
        });

        DialogUtil.show(dialog, null);
    }

    //設置商品/股票項目
    private void setupContractSelector(){

        // Each new result starts at the first contract; an empty result shows no name.
        contractIndex = 0;
        final TextView contractView = findViewById(R.id.select3);
        contractView.setText(stockItems.isEmpty() ? "" : stockItems.get(contractIndex).name);
        // The labels are rebuilt on each tap from the current stockItems; a pick changes only
        // contractIndex and the label.
        contractView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> contractList = getContractList();
                String[] contracts = contractList.toArray(new String[0]);
                showPickerDialog(contracts, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == contractIndex)
                            return;

                        contractIndex = position;
                        contractView.setText(contractList.get(position));
                    }
                });
            }
        });
    }

    @Override
    public void onConnect() {
        ToastUtil.show(context, "callbackTimeout !! ");
    }

    public void setActionBarEnable(boolean enabled){

        this.actionBarEnabled = enabled;
        if (actionBar != null)
        {
            if (actionBarEnabled)
                actionBar.setVisibility(View.VISIBLE);
            else
                actionBar.setVisibility(View.GONE);
        }
    }

    /**
     * titleView is found in initView, so this must be called after initViews.
     */
    public void setActionBarText(String title){
        this.titleView.setText(title);
    }

    public void setOnSearchResultListener(SearchResultListener listener) {
        this.searchListener = listener;
    }

    /**
     * initView shows toasts with context and reads config, so initAttributes must have set both
     * before this runs.
     */
    @Override
    protected void initViews(Context context) {
        inflate(context, R.layout.seldarex_futures_search_window, this);
        initView(context);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        config = ConfigLoader.getConfig(context);
    }

    @Override
    public void onMessage(TelegramResponse response) {
        Logger.log("************ getStkRange() Callback******************");

        // Replies to earlier queries carry another package number and are ignored, so only the
        // latest product's contracts are shown; failed replies change nothing.
        if (response.packageNo != requestId)//requestId判定
            return;

        if(response.isSuccess()){
            //收到Telegram
            ArrayList<STKItem> stockList = new ArrayList<>();
            STKItem itemInfo;

            stockList = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.decode(response.data)).items;

            // stockItems is cleared in place while searchResults is replaced; after the loop both
            // hold one entry per parsed item.
            searchResults = new ArrayList<SearchResultItem>();
            if(stockItems == null)
                stockItems = new ArrayList<STKItem>();
            else
                stockItems.clear();
            TradeUtility util = TradeUtility.getInstance();

            for (int i = 0; i < stockList.size(); i++) {
                SearchResultItem newResult = new SearchResultItem();
                itemInfo = stockList.get(i);

                newResult.code = itemInfo.code;
                newResult.name = itemInfo.name;
                newResult.category =  categoryProductCodes.get(categoryIndex).get(productIndex);
                newResult.subCategory =  categoryProductNames.get(categoryIndex).get(productIndex);
                // replaceAll treats selectedProduct as a regular expression and removes every
                // match; product TX and code TXF202 give symbol F202.
                newResult.symbol = itemInfo.code.replaceAll(selectedProduct, ""); // 期貨代碼 去掉商品類別部份

                newResult.lotSize = itemInfo.lotSize;//每口/張 交易單位
                newResult.tradeUnit = itemInfo.tradeUnit;
                newResult.priceUnit = util.getPriceUnit(newResult.symbol);

                searchResults.add(newResult);
                stockItems.add(itemInfo);
            }

            // The contract selector is rebuilt through the handler, which resets contractIndex to
            // 0.
            refreshHandler.sendEmptyMessage(1);
        }
    }

    //略過前面的欄位,有NN時略過兩個,否則略過一個
    protected void splitFieldArrays() {

        // The same count is cut from both arrays depending on whether any code contains NN, so
        // names and codes stay paired. Example: codes x,NN,A,B with names n0,n1,a,b give
        // fieldCodes A,B and fieldNames a,b.
        String[] fields = config.getProperty("03_Name").split(",");
        String[] keys = config.getProperty("03_Code").split(",");

        for (String s : keys) {
            if (s.indexOf("NN") >= 0) {
                fieldNames = new String[fields.length - 2];
                fieldCodes = new String[keys.length - 2];
                System.arraycopy(fields, 2, fieldNames, 0, fieldNames.length);
                System.arraycopy(keys, 2, fieldCodes, 0, fieldCodes.length);
                return;
            }
        }
        fieldNames = new String[fields.length - 1];
        fieldCodes = new String[keys.length - 1];
        System.arraycopy(fields, 1, fieldNames, 0, fieldNames.length);
        System.arraycopy(keys, 1, fieldCodes, 0, fieldCodes.length);
    }

}
