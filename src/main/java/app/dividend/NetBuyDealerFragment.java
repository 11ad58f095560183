/*
 * Shows two dealer tables for one stock, net buyers and net sellers, built from a single JSON
 * response. onResume (only while visible) and onStockShown pick a path. If the guide has been
 * shown and the access check passes, requestDealers sends a GET handled by buyCallback. If the
 * guide has not been shown, requestDealersOffline sends a stock query handled by sellCallback.
 * Each callback parses the reply into dealerJson and posts message 0. The handler then checks the
 * reply's return code, writes the date headers and feeds the same JSON to both adapters, which
 * keep only rows whose "t" matches "1" or "2".
 */
package app.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.ConnectionListener;
import app.net.DebugLog;
import app.net.TelegramResponse;
import com.drateto.function.IdView;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import intent.AccessChecker;
import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetBuyDealerFragment extends BaseStockFragment {
   /**
    * When DEBUG is false, the Log.d calls in setStockItem and both callbacks are skipped.
    */
   private static String TAG = "NativeSpNewWDealer";
   private static boolean DEBUG = false;

   /**
    * Packed ARGB colour ints passed to DisplayUtil.fitTextWithColor for the column header labels.
    */
   private final int headerTextColor = -6050126;
   private final int itemTextColor = -1973791;
   private final int grayColor = -8946047;
   private int[] colors = new int[]{-15954993, -1816778, -20736};
   private final int defaultIndex = 0;

   /**
    * Stock code placed in the request address. It is restored from arguments or saved state and
    * replaced by setStockItem.
    */
   private String stkId;

   /**
    * Written by the callbacks and read by the handler. When it is null, or lacks root.rc "000",
    * the handler shows the no-data view.
    */
   private JSONObject dealerJson;

   private LinearLayout contentLayout;
   private ListView buyListView, sellListView;
   private DealerAdapter buyAdapter, sellAdapter;
   private TextView buyDateTv, sellDateTv;
   /**
    * Passed as the width argument when fitting header labels: screen width / 5. The data rows use
    * width / 4 instead.
    */
   private int columnTextSize = 0;
   private int dateTextSize;
   private View rootView, notSupportView;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // On first creation the code comes from the arguments, defaulting to "". On recreation it
      // comes from the bundle written by onSaveInstanceState.
      if (savedInstanceState == null) {
         stkId = getArguments().getString("stkID", "");
      } else {
         stkId = savedInstanceState.getString("stkID");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      DebugLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + fragmentTag + "}");

      properties = ConfigLoader.getProperties(activity);
      themeProperties = ConfigLoader.getThemeProperties(activity);

      // The cast applies to getScreenWidth before dividing, e.g. 1080 px gives 1080 / 5 = 216.
      columnTextSize = (int) DisplayUtil.getScreenWidth(activity) / 5;
      dateTextSize = DisplayUtil.dpToPx(getContext(), 12);

      rootView = inflater.inflate(LayoutRes.native_sp_new_w_dealer, container, false);

      rootView.setBackgroundColor(-15657962);

      buyDateTv = rootView.findViewById(IdView.net_buy_date_tv);
      buyDateTv.setBackgroundColor(-16184821);
      // Placeholder header without a date. The handler rewrites it once root.date is known.
      DisplayUtil.fitTextWithColor(buyDateTv, "當日買超 ", (int) DisplayUtil.getScreenWidth(getContext()), dateTextSize, -20736);

      //買超
      LinearLayout buyLayout = rootView.findViewById(IdView.net_buy_layout);
      buyLayout.setBackgroundColor(-16184821);

      TextView dealer = rootView.findViewById(IdView.net_buy_holder);
      DisplayUtil.fitTextWithColor(dealer, "買超券商", columnTextSize, dateTextSize, headerTextColor);

      TextView buy = rootView.findViewById(IdView.net_buy_buy);
      DisplayUtil.fitTextWithColor(buy, "買進", columnTextSize, dateTextSize, headerTextColor);

      TextView sell = rootView.findViewById(IdView.net_buy_sell);
      DisplayUtil.fitTextWithColor(sell, "賣出", columnTextSize, dateTextSize, headerTextColor);

      TextView net = rootView.findViewById(IdView.net_buy_net);
      DisplayUtil.fitTextWithColor(net, "買超", columnTextSize, dateTextSize, headerTextColor);

      buyListView = rootView.findViewById(IdView.net_buy_listview);
      buyAdapter = new DealerAdapter();
      buyListView.setAdapter(buyAdapter);

      sellDateTv = rootView.findViewById(IdView.net_sell_date_tv);
      sellDateTv.setBackgroundColor(-16184821);
      DisplayUtil.fitTextWithColor(sellDateTv, "當日賣超 ", (int) DisplayUtil.getScreenWidth(getContext()), dateTextSize, -20736);

      //賣超
      LinearLayout sellLayout = rootView.findViewById(IdView.net_sell_layout);
      sellLayout.setBackgroundColor(-16184821);

      TextView sellDealer = rootView.findViewById(IdView.net_sell_holder);
      DisplayUtil.fitTextWithColor(sellDealer, "賣超券商", columnTextSize, dateTextSize, headerTextColor);

      TextView sellBuy = rootView.findViewById(IdView.net_sell_buy);
      DisplayUtil.fitTextWithColor(sellBuy, "買進", columnTextSize, dateTextSize, headerTextColor);

      TextView sellSell = rootView.findViewById(IdView.net_sell_sell);
      DisplayUtil.fitTextWithColor(sellSell, "賣出", columnTextSize, dateTextSize, headerTextColor);

      TextView sellNet = rootView.findViewById(IdView.net_sell_net);
      DisplayUtil.fitTextWithColor(sellNet, "賣超", columnTextSize, dateTextSize, headerTextColor);

      sellListView = rootView.findViewById(IdView.net_sell_listview);
      sellAdapter = new DealerAdapter();
      sellListView.setAdapter(sellAdapter);

      //Content
      contentLayout = rootView.findViewById(IdView.content_layout);

      // noDataView is shared with the base class. The handler toggles it against contentLayout.
      noDataView = rootView.findViewById(IdView.no_data_text);
      noDataView.setText(properties.getProperty("LISTVIEW_NO_DATA"));
      noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

      // Shown in place of contentLayout when the access check fails.
      notSupportView = rootView.findViewById(IdView.view_not_support);
      notSupportView.setBackgroundColor(-16777216);

      ((TextView) notSupportView.findViewById(IdView.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
      ((TextView) notSupportView.findViewById(IdView.text)).setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));

      return rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();

      // Drops any pending message 0, because the handler would otherwise touch views that no
      // longer exist.
      handler.removeCallbacksAndMessages(null);
   }

   @Override
   public void onResume() {
      super.onResume();

      // Loads only while visible to the user. onStockShown repeats the same branching without this
      // visibility check.
      if (isVisibleToUser) {
         // After the guide has been shown, access for group "100054" decides between loading
         // online and showing notSupportView. Before the guide is shown, the offline query runs
         // with no access check.
         if (AppSettings.isGuideShown()) {
            if (AccessChecker.hasAccess(activity, accessGroup, "100054")){
               contentLayout.setVisibility(View.VISIBLE);
               notSupportView.setVisibility(View.GONE);
               requestDealers();
            } else {
               contentLayout.setVisibility(View.GONE);
               notSupportView.setVisibility(View.VISIBLE);
            }
         } else {
            requestDealersOffline();
         }
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Read back in onCreate when the fragment is recreated.
      outState.putString("stkID", stkId);
   }

   @Override
   public void onStockShown() {
      super.onStockShown();
      if (AppSettings.isGuideShown()) {
         if (AccessChecker.hasAccess(activity, accessGroup, "100054")){
            contentLayout.setVisibility(View.VISIBLE);
            notSupportView.setVisibility(View.GONE);
            requestDealers();
         } else {
            contentLayout.setVisibility(View.GONE);
            notSupportView.setVisibility(View.VISIBLE);
         }
      } else {
         requestDealersOffline();
      }
   }

   /**
    * Builds the address with concatTwo and sends a queryStock of kind "S". The reply is parsed
    * from rawData by sellCallback.
    */
   private void requestDealersOffline() {
      RequestBuilder builder = RequestBuilder.getInstance();
      String address = builder.concatTwo("SpNewWDealer", stkId);
      sendRequest(PublishTelegram.getInstance().queryStock("S", address, sellCallback));
   }

   @Override
   public void setStockItem(STKItem item) {
      super.setStockItem(item);

      if (DEBUG) {
         Log.d(TAG, "setSTKItem");
      }

      // A null code becomes "", so this path leaves stkId non-null.
      if (item.code != null) {
         stkId = item.code;
      } else {
         stkId = "";
      }

      // Drops the previous stock's JSON without requesting anything. The next load comes from
      // onResume or onStockShown.
      dealerJson = null;
   }

   @Override
   protected void requestDealers() {
      RequestBuilder builder = RequestBuilder.getInstance();
      // Builds the address with concat and sends a GET request. The reply is parsed from content
      // by buyCallback.
      String address = builder.concat("SpNewWDealer", stkId);
      sendRequest(PublishTelegram.getInstance().sendGetRequest(address, buyCallback));
   }

   private ConnectionListener buyCallback = new ConnectionListener() {
      @Override
      public void onConnect() {
         // Shows the timeout text and still posts message 0. Since dealerJson is not cleared here,
         // the handler renders whatever JSON it already holds.
         ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
         Message msg = handler.obtainMessage();
         msg.what = 0;
         handler.sendMessage(msg);
      }

      @Override
      public void onMessage(TelegramResponse telegramResponse) {
         // A reply is accepted only when status and errorCode are 0 and the return code read from
         // content equals "000".
         String telegramData = ParserTelegram.getReturnCode(telegramResponse.content);
         if (telegramResponse.status == 0 && telegramResponse.errorCode == 0 && telegramData.equals("000")) {
            if (DEBUG) {
               Log.d(TAG, "telegramData.content=" + telegramResponse.content);
            }
            try {
               // A parse failure leaves dealerJson null, so the handler shows the no-data view.
               dealerJson = new JSONObject(telegramResponse.content);
            } catch (JSONException e) {
               e.printStackTrace();
               dealerJson = null;
            }

            // Same effect as the obtainMessage/what = 0 sequence used in the other branches.
            handler.sendEmptyMessage(0);
         } else {
            // On failure this callback keeps the previous dealerJson, whereas sellCallback clears
            // it.
            ToastUtil.show(activity, telegramResponse.message);
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
         }
      }
   };

   private ConnectionListener sellCallback = new ConnectionListener() {
      @Override
      public void onConnect() {
         ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
         Message msg = handler.obtainMessage();
         msg.what = 0;
         handler.sendMessage(msg);
      }

      @Override
      public void onMessage(TelegramResponse telegramResponse) {
         // The return code and the JSON both come from rawData converted to a string, not from
         // content.
         String telegramData = ParserTelegram.getReturnCode(StringUtil.convertToString(telegramResponse.rawData));
         if (telegramResponse.status == 0 && telegramResponse.errorCode == 0 && telegramData.equals("000")) {
            if (DEBUG) {
               Log.d(TAG, "telegramData.content=" + telegramResponse.content);
            }
            try {
               dealerJson = new JSONObject(StringUtil.convertToString(telegramResponse.rawData));
            } catch (JSONException e) {
               e.printStackTrace();
               dealerJson = null;
            }

            handler.sendEmptyMessage(0);
         } else {
            // Clearing here makes the handler show the no-data view after a failed offline query.
            dealerJson = null;
            ToastUtil.show(activity, telegramResponse.message);
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
         }
      }
   };

   /**
    * Handler(Callback) binds to the looper of the thread that builds the fragment. Only what == 0
    * is handled; any other value returns false.
    */
   private Handler handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
         switch (msg.what) {
            case 0:
               try {
                  // has("root") is checked first so getJSONObject cannot throw on a missing root.
                  // A root without "rc" still throws and lands in the catch.
                  if (dealerJson != null && dealerJson.has("root") && dealerJson.getJSONObject("root").getString("rc").equals("000")) {
                     contentLayout.setVisibility(View.VISIBLE);
                     noDataView.setVisibility(View.GONE);

                     // With root {"date":"X"} the headers read "當日買超 X" and "當日賣超 X". Without a
                     // date they end in "-".
                     DisplayUtil.fitTextWithColor(buyDateTv, "當日買超 " + dealerJson.getJSONObject("root").optString("date", "-"), (int) DisplayUtil.getScreenWidth(activity), dateTextSize, -20736);
                     DisplayUtil.fitTextWithColor(sellDateTv, "當日賣超 " + dealerJson.getJSONObject("root").optString("date", "-"), (int) DisplayUtil.getScreenWidth(activity), dateTextSize, -20736);

                     // Both adapters receive the same JSON. Type "1" keeps the buy rows and type
                     // "2" keeps the sell rows.
                     buyAdapter.setData(dealerJson, "1");
                     buyAdapter.notifyDataSetChanged();

                     sellAdapter.setData(dealerJson, "2");
                     sellAdapter.notifyDataSetChanged();
                     return true;
                  }
               } catch (JSONException e) {
                  // On a malformed root the content is still shown and no-data hidden, but the
                  // adapters keep their earlier rows.
                  e.printStackTrace();
                  contentLayout.setVisibility(View.VISIBLE);
                  noDataView.setVisibility(View.GONE);
                  return true;
               }

               contentLayout.setVisibility(View.GONE);
               noDataView.setVisibility(View.VISIBLE);
               return true;
         }
         return false;
      }
   });

   /**
    * Caches a row's TextViews. position and dataIndex are rewritten on every getView, because rows
    * are recycled.
    */
   private class DealerViewHolder {
      int position;
      int dataIndex;
      TextView dealerView; //券商
      TextView buyView; //買進
      TextView sellView; //賣出
      TextView netView; //買賣超
   }

   private class DealerAdapter extends BaseAdapter {
      private String type;
      private JSONObject json;
      private JSONArray items;
      private ArrayList<Integer> items_position;
      private int textSize;
      private final int textColor = -1973791;
      private final int backgroundColor = -15657962;
      private final int dividerColor = -14142665;

      /**
       * items is read from root.item, or set to null if that key is missing. When data is null,
       * items keeps its previous value. textSize is 14 dp converted to pixels.
       */
      public void setData(JSONObject data, String type) {
         this.json = data;
         this.type = type;

         if (json != null) {
            try {
               items = json.getJSONObject("root").getJSONArray("item");
            } catch (JSONException e) {
               items = null;
            }
         }

         textSize = DisplayUtil.dpToPx(activity, 14);
      }

      @Override
      public int getCount() {
         try {
            if (items == null || type == null) {
               return 0;
            }

            items_position = new ArrayList<>();

            if (type.equals("1")) {
               for (int i = 0; i < items.length(); i++) {
                  if (items.getJSONObject(i).optString("t").equals("1")) {
                     items_position.add(Integer.valueOf(i));
                  }
               }
            } else if (type.equals("2")) {
               for (int i = 0; i < items.length(); i++) {
                  if (items.getJSONObject(i).optString("t").equals("2")) {
                     items_position.add(Integer.valueOf(i));
                  }
               }
            }
            return items_position.size();
         } catch (Exception e) {
            e.printStackTrace();
         }

         return 0;
      }

      @Override
      public Object getItem(int i) {
         // Rows are not looked up through getItem. getView reads items directly through dataIndex.
         return null;
      }

      @Override
      public long getItemId(int i) {
         return i;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         DealerViewHolder holder;

         if (convertView == null) {
            holder = new DealerViewHolder();
            convertView = activity.getLayoutInflater().inflate(LayoutRes.sp_new_w_dealer_item, parent, false);

            holder.dealerView = convertView.findViewById(IdView.item_dealer);
            holder.dealerView.setTextColor(textColor);
            holder.dealerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            holder.buyView = convertView.findViewById(IdView.item_buy);
            holder.buyView.setTextColor(textColor);
            holder.buyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            holder.sellView = convertView.findViewById(IdView.item_sell);
            holder.sellView.setTextColor(textColor);
            holder.sellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            holder.netView = convertView.findViewById(IdView.item_net);
            holder.netView.setTextColor(textColor);
            holder.netView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            holder.position = position;
            // If position is past the filtered list, dataIndex keeps its earlier value, which is 0
            // for a new holder.
            if (items_position != null && items_position.size() > holder.position) {
               holder.dataIndex = items_position.get(holder.position).intValue();
            }

            // Inflating with the parent and attachToRoot false gives the row layout params, which
            // this height assignment needs. Every row is 28 dp tall.
            convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 28);
            convertView.setBackgroundColor(backgroundColor);
            convertView.setTag(holder);
         } else {
            holder = (DealerViewHolder) convertView.getTag();

            holder.position = position;
            if (items_position != null && items_position.size() > holder.position) {
               holder.dataIndex = items_position.get(holder.position).intValue();
            }
         }

         try {
            // getJSONObject throws for an out-of-range index or a non-object entry. The catch logs
            // it, and a recycled row keeps its old texts.
            if (items != null && items.getJSONObject(holder.dataIndex) != null) {
               JSONObject item = items.getJSONObject(holder.dataIndex);

               // Each of the four data columns gets a quarter of the screen, e.g. 1080 / 4 = 270
               // px.
               int columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 4;

               // Keys "a" to "d" fill the dealer, buy, sell and net columns, and a missing key
               // shows "-".
               DisplayUtil.fitText(holder.dealerView, item.optString("a", "-"), columnWidth, textSize);
               DisplayUtil.fitText(holder.buyView, item.optString("b", "-"), columnWidth, textSize);
               DisplayUtil.fitText(holder.sellView, item.optString("c", "-"), columnWidth, textSize);
               DisplayUtil.fitText(holder.netView, item.optString("d", "-"), columnWidth, textSize);
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }

         return convertView;
      }
   }
}
