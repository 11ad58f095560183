/*
 * Runs the login exchange and everything that has to happen once the server answers. requestLogin
 * builds a login bundle from config properties and stored preferences, then sends it with this
 * object as the listener. onMessage parses the reply. Failure codes are posted to MessageHandler
 * on the main looper, which shows dialogs. A success code sets the market modes, connects the
 * market, extra and IP servers, reconciles the custom stock list against the server's serial
 * number, stores the phone numbers and ends in finishLogin. Steps share state through static
 * AppSettings fields, preference stores and the customListReady/customListFailed flags, which
 * prepareLoginBundle and syncCustomList set and onMessage reads.
 */
package app.login.flow;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.plugin.LifecycleCallbacks;
import app.plugin.ServiceLocator;

import com.google.gson.Gson;
import com.drateto.function.BoolRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.StringRes;
import com.drateto.loginflow.FlowManager;
import com.drateto.telegram.object.mtf.GetLogin;
import com.drateto.telegram.object.mtf.PutLogin;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.SessionController;
import com.drateto.function.util.CustomStockData;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DeviceInfoUtil;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.widget.DratetoWebView;

import config.BuildFlags;
import client.ClientInfo;

import app.net.ConnectionListener;
import app.net.DataCallback;
import app.net.DebugLog;
import app.net.FileNameFormatter;
import app.net.NetworkManager;
import app.net.PacketCodec;
import app.net.ServerInfo;
import app.net.TelegramResponse;

import storage.PreferenceStore;

import telegram.BraumTelegram;
import app.request.RequestBuilder;

import stock.CustomListConfig;
import model.CustomStockStore;
import model.ModelData;

import diagnostics.CrashReporter;
import diagnostics.DeviceInfo;
import logging.ExceptionLogger;

import observer.AppContext;
import constants.PrefKeys;
import sync.StartupSync;
import toast.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import intent.AccessChecker;
import intent.TtsStore;

/**
 * Acts as its own ConnectionListener for the login request sent by requestLogin: onConnect posts
 * message 0, the timeout notice, and onMessage handles the parsed reply. The host activity must
 * implement IFunction and may also implement LifecycleCallbacks, which adds hooks at several
 * points of the flow.
 */
public class LoginFlow implements ConnectionListener {
   /**
    * Static because the static forceLogout needs it. Each constructor call overwrites it, so every
    * instance's dialogs use the controller passed to the most recently built LoginFlow.
    */
   private static SessionController sessionController;
   /**
    * Holds the '@'-split group names taken from the stock data when syncCustomList uploads the
    * local list.
    */
   private String[] groupCodes;
   /**
    * Login result codes as onMessage treats them: 0 and 888 mean success, 502 carries an HTML
    * message, 507 asks the user to update, and any other code is shown as a plain error.
    */
   private final int codeSuccess = 0;
   private final int codeSuccessAlt = 888;
   private final int codeWebMessage = 502;
   private final int codeUpdate = 507;
   /**
    * Built in syncCustomList from the editability flag, the stock string and the group names, then
    * passed into the upload URL.
    */
   private String customGroupParam = "";
   /**
    * Maps network type keys to display names, parsed from the "key=value,key=value"
    * NetworkTypeName config property. It stays null when that property is absent and is passed as
    * is to AccessChecker.getNetworkTypeName.
    */
   Bundle networkTypeNames = null;
   /**
    * Set to true once syncCustomList has run. It is reset to false while a separate list request
    * to the server is pending, and onMessage restores the activity state only while it is true.
    */
   boolean customListReady = false;
   /**
    * Set when prepareLoginBundle hit an exception. syncCustomList then skips all reconciling and
    * only marks the list ready.
    */
   boolean customListFailed = false;
   private Activity activity;
   private Properties messages;
   private Properties config;
   /**
    * Bound to the main looper so that dialogs are built on the UI thread, whatever thread delivers
    * the network callbacks.
    */
   private MessageHandler handler;
   CustomStockStore stockStore;
   ModelData modelData;

   /**
    * The activity must implement IFunction, because the cast below throws otherwise. The
    * constructor also writes the static AppSettings.isPortrait as a side effect.
    */
   public LoginFlow(Activity activity, Properties messages, Properties config, SessionController controller) {
      this.activity = activity;
      this.messages = messages;
      this.config = config;
      sessionController = controller;
      this.handler = new MessageHandler(activity.getMainLooper());
      // the screen's orientation, which finishLogin reads (the landscape-only notice)
      AppSettings.isPortrait = !com.drateto.variable.utility.ConfigLoader.isLandscapeLayout(activity);
      IFunction function = (IFunction)activity;
      // The stock store and the model come from the activity and are used for loading, migrating
      // and saving the custom lists.
      this.stockStore = function.getSettings2();
      this.modelData = function.getModel();
   }

   /**
    * Does nothing unless BuildFlags.stackTraceMode() returns 0. Each file holds a version/model
    * header, the stack trace, then the device info, and is named from the server time offset with
    * a ".stacktrace" suffix. An exception while writing is printed and swallowed, so writing a
    * trace never throws to handleException.
    */
   private static void writeStackTrace(Exception exception, Activity activity) {
      StringWriter writer = new StringWriter();
      exception.printStackTrace(new PrintWriter(writer));
      if (BuildFlags.stackTraceMode() == 0) {
         if (Build.VERSION.SDK_INT >= 29) {
            // Scoped storage: write the trace through MediaStore into Documents
            try {
               // The file name comes from the network manager's time offset, so it follows the
               // server clock rather than the device clock.
               String fileName = FileNameFormatter.format(NetworkManager.getInstance().getTimeOffset());
               ContentValues values = new ContentValues();
               values.put("mime_type", "text/plain");
               values.put("_display_name", fileName + ".stacktrace");
               // The folder under Documents is named from the group code plus "Exception", which
               // keeps each group's traces apart.
               values.put("relative_path", "Documents/" + AppSettings.groupCode + "Exception");
               Uri uri = activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
               OutputStream stream = activity.getContentResolver().openOutputStream(uri);
               String header = "version:" + DeviceInfo.version + "\nmodel:" + DeviceInfo.model + "\n";
               String deviceInfo = new String(DeviceInfoUtil.getDeviceInfo(activity), StandardCharsets.UTF_8) + "\n";
               stream.write(header.getBytes());
               stream.write(writer.toString().getBytes());
               stream.write(deviceInfo.getBytes());
               stream.close();
            } catch (Exception writeError) {
               writeError.printStackTrace();
            }
         } else {
            // Before API 29 the trace goes to the app's private files directory, which needs no
            // storage permission, under the same per-group folder name.
            File directory = new File(activity.getFilesDir().getAbsolutePath() + "/" + AppSettings.groupCode + "Exception");
            String fileName = FileNameFormatter.format(NetworkManager.getInstance().getTimeOffset());
            File file = new File(directory, fileName + ".stacktrace");

            try {
               // mkdirs creates any missing parents. It simply returns false when the folder
               // already exists, so the stream opens in either case.
               directory.mkdirs();
               OutputStream stream = new FileOutputStream(file);
               String header = "version:" + DeviceInfo.version + "\nmodel:" + DeviceInfo.model + "\n";
               String deviceInfo = new String(DeviceInfoUtil.getDeviceInfo(activity), StandardCharsets.UTF_8) + "\n";
               stream.write(header.getBytes());
               stream.write(writer.toString().getBytes());
               stream.write(deviceInfo.getBytes());
               stream.close();
            } catch (Exception writeError) {
               writeError.printStackTrace();
            }
         }
      }
   }

   /**
    * The stored value is a comma-separated list of "code:name" pairs. A pair with no name gets the
    * default name at the code's position in NEW_SECURITIES_CUSTOM_LIST_NAME. For example,
    * "A:Tech,B" becomes "A:Tech,B:" followed by the second default name. The value is written back
    * only when at least one name was filled in. If reading or splitting throws, entries stays null
    * and nothing changes.
    */
   private void migrateSecuritiesListNames() {
      String[] entries = null;

      try {
         entries = PrefsUtil.getString(
               this.activity, "SEC_LIST_NAME_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout
            )
            .split(",");
      } catch (Exception ignored) {
      }

      if (entries != null) {
         ArrayList<String> codes = new ArrayList<>();
         ArrayList<String> names = new ArrayList<>();
         boolean changed = false;

         for (int index = 0; index < entries.length; index++) {
            String[] parts = entries[index].split(":");
            if (parts.length > 1) {
               codes.add(parts[0]);
               names.add(parts[1]);
            } else {
               // Entry without a name: take the default name for its list code
               String name = ConfigLoader.load(this.activity).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME")
                  .split(",")[this.indexOfListCode(parts[0])];
               codes.add(parts[0]);
               names.add(name);
               changed = true;
            }
         }

         if (changed) {
            String groupCode = AppSettings.groupCode;
            String layout = AppSettings.quoteLayout;
            String value = "";

            // Joins the pairs back with a comma between them and none after the last.
            for (int index = 0; index < codes.size(); index++) {
               value = value + codes.get(index) + ":" + names.get(index);
               if (index < codes.size() - 1) {
                  value = value + ",";
               }
            }

            PrefsUtil.putString(this.activity, "SEC_LIST_NAME_" + groupCode + "_" + layout, value);
         }
      }
   }

   /**
    * Sends the login again with the ktime and kid carried by the 90085 reply. This path only
    * retries once: any reply drops the braum socket, and only code 00000 stores mem as the client
    * version.
    */
   private void retryBraumLogin(PutLogin putLogin, GetLogin getLogin) {
      BraumTelegram.sendRetryLogin(
            putLogin, getLogin.ktime, getLogin.kid, new ConnectionListener() {
               @Override
               public void onConnect() {
                  NetworkManager.getInstance().removeSocket("braum");
               }

               @Override
               public void onMessage(TelegramResponse response) {
                  GetLogin login = new Gson().fromJson(new String(response.body, StandardCharsets.UTF_8), GetLogin.class);
                  if (login.code.equalsIgnoreCase("00000")) {
                     AppSettings.clientVersion = login.mem;
                  }

                  NetworkManager.getInstance().removeSocket("braum");
               }
            }
         );
   }

   /**
    * Appends the name entry "name<index>:<encoded name>" for a 1-based group index. The name comes
    * from the stored groupNameMap first, then from the (index-1)th '@'-separated default name,
    * then from a fixed label followed by the index. Example: index 2 with map entry "2"→"Tech" and
    * builder "name1:A@" gives "name1:A@name2:Tech". Any exception, such as a default list shorter
    * than the index, is printed and nothing is appended.
    */
   private void appendGroupName(int index, StringBuilder builder) {
      try {
         CustomStockData data = this.stockStore.getData(this.activity);
         String entry;
         if (data.groupNameMap.containsKey(String.valueOf(index))) {
            entry = "name" + index + ":" + URLEncoder.encode(data.groupNameMap.get(String.valueOf(index)), "UTF-8");
         } else {
            String names = data.getDefaultNames(this.activity);
            if (!TextUtils.isEmpty(names)) {
               entry = names.split("@")[index - 1];
            } else {
               entry = null;
            }
         }

         if (TextUtils.isEmpty(entry)) {
            // Only this fallback entry ends with '@'. Entries taken from the map or the defaults
            // rely on the separator check below on the next call.
            entry = "name" + index + ":" + URLEncoder.encode("自選群組" + index) + "@";
         }

         // Adds a separator only when the builder does not already end in '@', so two entries
         // never run together and no double '@' appears.
         if (builder.toString().endsWith("@")) {
            builder.append(entry);
         } else {
            builder.append("@");
            builder.append(entry);
         }

      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   /**
    * Returns true as soon as any element of the key array is also in the key set. It returns false
    * when either one is null or when nothing matches.
    */
   private boolean hasMatchingKey() {
      Set<String> keySet = ServiceLocator.accountSettings.getKeySet();
      String[] keys = ServiceLocator.accountSettings.getKeyArray();
      if (keySet != null && keys != null) {
         for (String key : keys) {
            if (keySet.contains(key)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Runs only when hasMatchingKey passes. For each IP server it keeps either the plain or the TLS
    * name, then force-connects the IP names that the module API has registered, skipping those
    * listed as pending. String.matches needs the whole name to match, so the patterns accept
    * exactly "IP" plus one character (for example "IPA") or "TLSIP" plus one character ("TLSIPA").
    * The pending list is cleared even when the manager has no IP servers.
    */
   private void connectIpServers() {
      if (this.hasMatchingKey()) {
         String[] pendingIps = ServiceLocator.accountSettings.getPendingIps();
         ArrayList socketNames = NetworkManager.getInstance().getSocketNames();
         NetworkManager manager = NetworkManager.getInstance();
         PreferenceStore store = new PreferenceStore(this.activity);
         store.load();
         if (manager.hasIpServers()) {
            ArrayList<String> registeredIps = ServiceLocator.moduleApi.getRegisteredIps();

            // Keep only the plain or the TLS variant of each IP server, as chosen in the settings
            for (int index = 0; index < socketNames.size(); index++) {
               String name = (String)socketNames.get(index);
               // With ManualIpIPX set, visiting "IPA" removes "TLSIPA". Without it, visiting
               // "TLSIPA" removes "IPA". Only the chosen variant of a pair is left to connect.
               if (store.getBoolean("ManualIpIPX", false)) {
                  if (name.matches("^IP[A-Za-z0-9]") && socketNames.contains("TLS" + name)) {
                     socketNames.remove("TLS" + name);
                  }
               } else if (name.matches("^TLSIP[A-Za-z0-9]") && socketNames.contains(name.replace("TLS", ""))) {
                  socketNames.remove(name.replace("TLS", ""));
               }
            }

            // With a pending list, names in it are not connected now. Without one, every
            // registered IP name is connected.
            if (pendingIps != null) {
               List<String> pending = Arrays.asList(pendingIps);

               for (int inner = 0; inner < socketNames.size(); inner++) {
                  String name = (String)socketNames.get(inner);
                  if ((name.matches("^IP[A-Za-z0-9]") || name.matches("^TLSIP[A-Za-z0-9]")) && !pending.contains(name) && registeredIps.contains(name)) {
                     // Whether the forced connection uses TLS follows the ipaTlsConnect
                     // preference, read again for each server.
                     manager.connectServerForced(name, store.getBoolean("ipaTlsConnect", false));
                  }
               }
            } else {
               for (int index = 0; index < socketNames.size(); index++) {
                  String name = (String)socketNames.get(index);
                  if ((name.matches("^IP[A-Za-z0-9]") || name.matches("^TLSIP[A-Za-z0-9]")) && registeredIps.contains(name)) {
                     manager.connectServerForced(name, store.getBoolean("ipaTlsConnect", false));
                  }
               }
            }
         }

         ServiceLocator.accountSettings.clearPendingIps(null);
      }
   }

   /**
    * Connects the "E" and "e" servers together, and only when the account settings enable the
    * extra server.
    */
   private void connectExtraServers() {
      if (ServiceLocator.accountSettings.isExtraServerEnabled()) {
         NetworkManager manager = NetworkManager.getInstance();
         manager.connectServer("E");
         manager.connectServer("e");
      }
   }

   /**
    * Decides a mode string for each of three markets, read from the bundle keys HKT, UST and SST.
    * In advanced mode a manual preference forces "1", a manual-delay preference forces "2", and
    * otherwise the bundle value or "0" is used. Outside advanced mode only the bundle value or "0"
    * counts. When a session token already exists the method scrolls the activity to the top and
    * connects nothing.
    */
   private void connectMarketServers(Bundle bundle) {
      PreferenceStore store = new PreferenceStore(this.activity);
      store.load();
      if (AppSettings.isAdvancedMode) {
         if (store.getBoolean("ManualIpHK", false)) {
            AppSettings.marketHMode = "1";
         } else if (store.getBoolean("ManualIpHKDelay", false)) {
            AppSettings.marketHMode = "2";
         } else if (bundle.containsKey("HKT")) {
            AppSettings.marketHMode = bundle.getString("HKT");
         } else {
            AppSettings.marketHMode = "0";
         }
      } else if (bundle.containsKey("HKT")) {
         AppSettings.marketHMode = bundle.getString("HKT");
      } else {
         AppSettings.marketHMode = "0";
      }

      if (AppSettings.isAdvancedMode) {
         if (store.getBoolean("ManualIpUS", false)) {
            AppSettings.marketOMode = "1";
         } else if (store.getBoolean("ManualIpUSDelay", false)) {
            AppSettings.marketOMode = "2";
         } else if (bundle.containsKey("UST")) {
            AppSettings.marketOMode = bundle.getString("UST");
         } else {
            AppSettings.marketOMode = "0";
         }
      } else if (bundle.containsKey("UST")) {
         AppSettings.marketOMode = bundle.getString("UST");
      } else {
         AppSettings.marketOMode = "0";
      }

      if (AppSettings.isAdvancedMode) {
         if (store.getBoolean("ManualIpCN", false)) {
            AppSettings.marketGMode = "1";
         } else if (store.getBoolean("ManualIpCNDelay", false)) {
            AppSettings.marketGMode = "2";
         } else if (bundle.containsKey("SST")) {
            AppSettings.marketGMode = bundle.getString("SST");
         } else {
            AppSettings.marketGMode = "0";
         }
      } else if (bundle.containsKey("SST")) {
         AppSettings.marketGMode = bundle.getString("SST");
      } else {
         AppSettings.marketGMode = "0";
      }

      // On page 100001, any non-empty mode from the plugin API overrides the value chosen above
      // for that market.
      if (AppSettings.selectedPage == 100001) {
         if (!TextUtils.isEmpty(ServiceLocator.pluginApi.getHkMode())) {
            AppSettings.marketHMode = ServiceLocator.pluginApi.getHkMode();
         }

         if (!TextUtils.isEmpty(ServiceLocator.pluginApi.getUsMode())) {
            AppSettings.marketOMode = ServiceLocator.pluginApi.getUsMode();
         }

         if (!TextUtils.isEmpty(ServiceLocator.pluginApi.getCnMode())) {
            AppSettings.marketGMode = ServiceLocator.pluginApi.getCnMode();
         }
      }

      // A non-empty session token means the quote servers are not reconnected here. The method
      // returns right after scrolling the IFunction activity to the top.
      String token = AppSettings.sessionToken;
      if (token != null && !token.isEmpty()) {
         Activity current = this.activity;
         if (current instanceof IFunction) {
            ((IFunction)current).scrollToTop();
         }
         return;
      }

      NetworkManager manager = NetworkManager.getInstance();
      String[] modes = new String[]{AppSettings.marketHMode, AppSettings.marketOMode, AppSettings.marketGMode};
      String[][] realtimeServers = new String[][]{{"HKQ", "HKP"}, {"USQ", "USP"}, {"SSQ", "SSP"}};
      String[][] delayedServers = new String[][]{{"DHKQ", "DHKP"}, {"DUSQ", "DUSP"}, {"DSSQ", "DSSP"}};

      // Mode "1" connects the real-time servers, mode "2" the delayed ones
      for (int index = 0; index < 3; index++) {
         // Any other mode, such as "0", connects nothing. Example: modes H="1", O="2", G="0"
         // connect HKQ, HKP, DUSQ and DUSP.
         if (modes[index].equalsIgnoreCase("1")) {
            manager.connectServer(realtimeServers[index][0]);
            manager.connectServer(realtimeServers[index][1]);
         } else if (modes[index].equalsIgnoreCase("2")) {
            manager.connectServer(delayedServers[index][0]);
            manager.connectServer(delayedServers[index][1]);
         }
      }
   }

   /**
    * The message's what code picks the MessageHandler branch: 0 timeout notice, 1 plain error, 2
    * HTML notice with exit, 3 update choice, 4 HTML notice that continues to finishLogin.
    */
   private Message createMessage(int what, Object obj) {
      Message message = new Message();
      message.what = what;
      message.obj = obj;
      return message;
   }

   /**
    * For a social login the ID is the quote layout with a one-letter prefix: FB→F, LINE→L, GP→G,
    * APPLE→A, and an unknown type gets no prefix. Example: a LINE login with layout "U1" sends ID
    * "LU1". As a side effect it sets AppSettings.brokerName. A LifecycleCallbacks activity may
    * return a different bundle from onSaveState; a null return keeps the original.
    */
   private Bundle buildLoginBundle(Activity activity, String gsn, String stocks) {
      Bundle bundle = new Bundle();
      if (ServiceLocator.sessionHandler.isSocialLogin()) {
         String socialType = ServiceLocator.sessionHandler.getSocialType();
         String prefix;
         if (socialType.equalsIgnoreCase("FB")) {
            prefix = "F";
         } else if (socialType.equalsIgnoreCase("LINE")) {
            prefix = "L";
         } else if (socialType.equalsIgnoreCase("GP")) {
            prefix = "G";
         } else if (socialType.equalsIgnoreCase("APPLE")) {
            prefix = "A";
         } else {
            prefix = "";
         }

         bundle.putString("ID", prefix + AppSettings.quoteLayout);
      } else {
         bundle.putString("ID", AppSettings.quoteLayout);
      }

      bundle.putString("GSN", gsn);
      bundle.putString("GSTKS", stocks);
      bundle.putString("NETWORK_TYPE_NAME", AccessChecker.getNetworkTypeName(activity, this.networkTypeNames));
      AppSettings.brokerName = AccessChecker.getBrokerName(activity);
      if (activity instanceof LifecycleCallbacks) {
         Bundle replaced = ((LifecycleCallbacks)activity).onSaveState(bundle);
         if (replaced != null) {
            bundle = replaced;
         }
      }

      return bundle;
   }

   /**
    * Runs only when the braumLogin preference is on. It opens the braum socket if needed, then
    * registers a one-shot listener that sends the PutLogin once ServerInfo reports address "braum"
    * with port 0. A social login, or a useCustomerId setting, sends the plugin's customer id;
    * otherwise the quote layout is sent.
    */
   private void braumLogin() {
      if (AppContext.appPrefs.getBoolean(PrefKeys.braumLogin)) {
         NetworkManager manager = NetworkManager.getInstance();
         if (!manager.isSocketConnected("braum")) {
            manager.connectServer("braum");
         }

         manager.addListener("DratetoLogin", new DataCallback() {
            @Override
            public void onServerInfo(ServerInfo info) {
               if (info.address.equals("braum") && info.port == 0) {
                  // The listener removes itself first, so later ServerInfo events do not send the
                  // login again.
                  manager.removeListener("DratetoLogin");
                  String userId = AppSettings.useCustomerId ? ServiceLocator.pluginApi.getCustomerId() : AppSettings.quoteLayout;
                  String loginId = ServiceLocator.sessionHandler.isSocialLogin() ? ServiceLocator.pluginApi.getCustomerId() : userId;
                  String socialType = ServiceLocator.sessionHandler.getSocialType();
                  PutLogin putLogin = BraumTelegram.getPutLogin(
                     LoginFlow.this.activity, loginId, "", ClientInfo.getClientId(), socialType
                  );
                  BraumTelegram.sendPutLogin(putLogin, new ConnectionListener() {
                     @Override
                     public void onConnect() {
                        NetworkManager.getInstance().removeSocket("braum");
                     }

                     @Override
                     public void onMessage(TelegramResponse response) {
                        DebugLog.log("BraumTelegram.getPutLogin() callback == " + response.body);
                        GetLogin getLogin = new Gson().fromJson(new String(response.body, StandardCharsets.UTF_8), GetLogin.class);
                        // Code 00000 stores mem and closes the socket. Code 90085 keeps the socket
                        // open for retryBraumLogin. Any other code just closes it.
                        if (getLogin.code.equalsIgnoreCase("00000")) {
                           AppSettings.clientVersion = getLogin.mem;
                           NetworkManager.getInstance().removeSocket("braum");
                        } else if (getLogin.code.equalsIgnoreCase("90085")) {
                           LoginFlow.this.retryBraumLogin(putLogin, getLogin);
                        } else {
                           NetworkManager.getInstance().removeSocket("braum");
                        }
                     }
                  });
               }
            }
         });
      }
   }

   /**
    * Returns "" unless some entry starts with "name1:". Otherwise it walks the indexes 1 to
    * customerCodeCount, appending for each the first entry that contains "name<index>" plus '@',
    * or falling back to appendGroupName. Example: count 3 and entries ["name1:A","2330","name3:C"]
    * give "name1:A@", then a stored or default name for index 2, then "name3:C@".
    */
   private String buildGroupNames(String[] entries) {
      if (entries != null && entries.length != 0) {
         for (String entry : entries) {
            if (entry.startsWith("name1:")) {
               StringBuilder builder = new StringBuilder();
               int groupCount = this.stockStore.getData(this.activity).customerCodeCount;
               int index = 0;
               nextGroup:
               while (index < groupCount) {
                  index++;
                  for (String candidate : entries) {
                     if (candidate.indexOf("name" + index) != -1) {
                        builder.append(candidate);
                        builder.append("@");
                        // The labelled continue moves on to the next index once a match is found,
                        // so appendGroupName runs only for indexes with no entry.
                        continue nextGroup;
                     }
                  }

                  // No name sent for this group: use the stored or default one
                  this.appendGroupName(index, builder);
               }

               return builder.toString();
            }
         }
      }

      return "";
   }

   /**
    * Seeds the preference-backed settings the login depends on, then gathers the serial number and
    * the stock string for the request. Any exception, from a short names list to a non-numeric
    * count, is logged through handleException and sets customListFailed. The bundle is then built
    * with an empty serial and empty stocks, so the login still goes out.
    */
   private Bundle prepareLoginBundle(Activity activity) {
      try {
         String groupId = PrefsUtil.getString(activity, "GID_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout);
         // A missing or empty group id is initialised to "1" for this group and layout.
         if (groupId == null || groupId.equals("")) {
            PrefsUtil.putString(activity, "GID_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout, "1");
         }

         // Loads the config lazily when the constructor was given none, so every property read
         // below has a source.
         if (this.config == null) {
            this.config = ConfigLoader.load(activity);
         }

         String customerCodes = this.config.getProperty("CUSTOMER_Code", null);
         String customerNames = this.config.getProperty("CUSTOMER_Name", null);
         // When the customer list is enabled, the config's code/name pairs are stored. If either
         // property is missing, five fixed default names keyed 1–5 are stored instead.
         if (ServiceLocator.accountSettings.isCustomerListEnabled()) {
            if (customerCodes != null && customerNames != null) {
               // Codes and names are paired by position, so a names list shorter than codes
               // throws. Example: "1,2" and "X,Y" give "1:X,2:Y". The trailing comma is then
               // deleted; split always yields at least one element, so the buffer is never empty
               // there.
               String[] codes = customerCodes.split(",");
               String[] names = customerNames.split(",");
               StringBuffer buffer = new StringBuffer();
               for (int index = 0; index < codes.length; index++) {
                  buffer.append(codes[index]);
                  buffer.append(":");
                  buffer.append(names[index]);
                  buffer.append(",");
               }

               buffer.deleteCharAt(buffer.length() - 1);
               PrefsUtil.putString(activity, "LIST_NAME_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout, buffer.toString());
            } else {
               PrefsUtil.putString(
                  activity,
                  "LIST_NAME_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout,
                  "1:自選群組一,2:自選群組二,3:自選群組三,4:自選群組四,5:自選群組五"
               );
            }
         }

         String securitiesCodes = this.config.getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", null);
         String securitiesNames = this.config.getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME", null);
         if (securitiesCodes != null && securitiesNames != null) {
            String[] codes = securitiesCodes.split(",");
            String[] names = securitiesNames.split(",");
            StringBuffer buffer = new StringBuffer();
            for (int index = 0; index < codes.length; index++) {
               buffer.append(codes[index]);
               buffer.append(":");
               buffer.append(names[index]);
               buffer.append(",");
            }

            buffer.deleteCharAt(buffer.length() - 1);
            // && binds tighter than ||. The config list is written either when both the account
            // settings and CUSTOM_LIST_EDITABLE (default "N") say the list is not editable, or
            // when nothing is stored yet. Otherwise the user's own names are kept.
            if (!ServiceLocator.accountSettings.isCustomListEditable() && this.config.getProperty("CUSTOM_LIST_EDITABLE", "N").equals("N")
               || PrefsUtil.getRaw(activity, "SEC_LIST_NAME_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout) == null) {
               PrefsUtil.putString(activity, "SEC_LIST_NAME_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout, buffer.toString());
            }
         } else {
            // Without both securities properties, the stored list is removed so no stale names
            // remain.
            PrefsUtil.remove(activity, "SEC_LIST_NAME_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout);
         }

         String overseasCodes = this.config.getProperty("CUSTOM_LIST_OSF_A_CODE", null);
         String overseasNames = this.config.getProperty("CUSTOM_LIST_OSF_A_NAME", null);
         if (overseasCodes != null && overseasNames != null) {
            String[] codes = overseasCodes.split(",");
            String[] names = overseasNames.split(",");
            StringBuffer buffer = new StringBuffer();
            for (int index = 0; index < codes.length; index++) {
               buffer.append(codes[index]);
               buffer.append(":");
               buffer.append(names[index]);
               buffer.append(",");
            }

            buffer.deleteCharAt(buffer.length() - 1);
            PrefsUtil.putString(activity, "OSF_LIST_NAME_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout, buffer.toString());
         } else {
            PrefsUtil.remove(activity, "OSF_LIST_NAME_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout);
         }

         String listCount = this.config.getProperty("CUSTOM_LIST_COUNT", null);
         if (!TextUtils.isEmpty(listCount)) {
            // Integer.valueOf throws on non-numeric text, which sends the whole method to its
            // fallback bundle.
            CustomListConfig.listCount = Integer.valueOf(listCount);
         }

         String securitiesListCount = this.config.getProperty("SECURITIES_CUSTOM_LIST_COUNT", null);
         if (!TextUtils.isEmpty(securitiesListCount)) {
            CustomListConfig.securitiesListCount = Integer.valueOf(securitiesListCount);
         }

         if (this.config.containsKey("NetworkTypeName")) {
            // Example: "a=b,c=d" gives a→b and c→d. A pair without '=' throws, and the method
            // falls back.
            String[] pairs = this.config.getProperty("NetworkTypeName").split(",");
            this.networkTypeNames = new Bundle();
            for (int index = 0; index < pairs.length; index++) {
               String[] pair = pairs[index].split("=");
               this.networkTypeNames.putString(pair[0], pair[1]);
            }
         }

         CustomStockData data = this.stockStore.loadData(activity);
         // The name migration runs only for the app pid "MEGA", after the stock data has been
         // loaded.
         if (activity.getString(StringRes.app_pid).equals("MEGA")) {
            this.migrateSecuritiesListNames();
         }

         String gsn = data.gsn;
         String stocks = data.stockData;
         // Serial number priority: the loaded stock data, then the GSN_ preference, then "".
         if (gsn == null) {
            gsn = PrefsUtil.getString(activity, "GSN_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout);
         }

         if (gsn == null) {
            gsn = "";
         }

         // Stock string priority: the loaded stock data, then the model's stored group query, then
         // the LIST_STK_ preference, then "" when the bundle is built.
         if (stocks == null) {
            stocks = this.modelData.queryCustomGroup(activity, AppSettings.groupCode, AppSettings.quoteLayout);
            if (stocks == null) {
               stocks = PrefsUtil.getString(activity, "LIST_STK_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout);
            }
         }

         return this.buildLoginBundle(activity, gsn, stocks == null ? "" : stocks);
      } catch (Exception exception) {
         handleException(exception, activity);
         this.customListFailed = true;
         return this.buildLoginBundle(activity, "", "");
      }
   }

   /**
    * Moves the flow manager to step 6, marks the flow finished and navigates the shared controller
    * with 0. finishLogin calls it when the activity is not taking the pause path.
    */
   public static void forceLogout() {
      FlowManager.getInstance().setStep(6);
      ServiceLocator.accountSettings.setFlowFinished(true);
      sessionController.navigate(0, null);
   }

   /**
    * In landscape it shows the CAN_NOT_GET_UNIQUE notice, formatted with AppConfig.uniqueCode.
    * This happens only while the group's showNoUniqueMsg preference is null and the store flag is
    * unset, and the flag is set before showing so the notice appears once. It then applies the
    * build flags, clears two stored keys and hands off to either onPause or forceLogout.
    */
   private void finishLogin() {
      if (!AppSettings.isPortrait) {
         PreferenceStore store = new PreferenceStore(this.activity);
         store.load();
         if (PrefsUtil.getString(this.activity, AppSettings.groupCode + "showNoUniqueMsg") == null && !store.getBoolean("SHOW_NO_UNIQUE_MSG", false)) {
            store.putBoolean("SHOW_NO_UNIQUE_MSG", true);
            DialogUtil.createMessageDialog(
                  this.activity, String.format(this.messages.getProperty("CAN_NOT_GET_UNIQUE", ""), AppConfig.uniqueCode), null
               )
               .show();
         }
      }

      BuildFlags.applyFlags(this.activity, false);
      PreferenceStore store = new PreferenceStore(this.activity);
      store.clearKey("NativeAfterSP");
      store.removeKey("commonFourSeasonTimeIndex");
      // For a LifecycleCallbacks activity, isAutoLogin() alone selects the onPause branch.
      if (this.activity instanceof LifecycleCallbacks && (ServiceLocator.accountSettings.getAutoLoginFlag() != null
         && !"N".equals(ServiceLocator.accountSettings.getAutoLoginFlag())
         || ServiceLocator.accountSettings.isAutoLogin())) {
         ((LifecycleCallbacks)this.activity).onPause();
      } else {
         // Reached when the activity is not LifecycleCallbacks, or when the auto-login flag is
         // null or "N" and isAutoLogin() is false.
         forceLogout();
      }
   }

   /**
    * Maps list codes A–E to positions 0–4 in the default name list. Any other code gives -1.
    */
   private int indexOfListCode(String code) {
      switch (code) {
         case "A":
            return 0;
         case "B":
            return 1;
         case "C":
            return 2;
         case "D":
            return 3;
         case "E":
            return 4;
         default:
            return -1;
      }
   }

   /**
    * Skips reconciling when prepareLoginBundle failed. Otherwise, unless skipSync is set, it
    * compares the local serial number with the server's SYSGSN and then either uploads the local
    * list or takes over the server's. An empty SYSGSN means only repairing or fetching the list.
    * Every path that did not fail then syncs the module list, saves list ids, moves TTS settings
    * and starts StartupSync. An exception marks the list ready so that onMessage still continues.
    */
   private void syncCustomList(Boolean skipSync, PreferenceStore store, Bundle bundle) {
      try {
         if (this.customListFailed) {
            this.customListReady = true;
         } else {
            CustomStockData data = this.stockStore.loadData(this.activity);
            this.customListReady = true;
            if (!skipSync) {
               boolean editable = this.activity.getResources().getBoolean(BoolRes.IsOpenEditGroupName);
               // Local names count as present if the stock data has any. Failing that, the
               // per-account CUSTOM_LIST store entry counts, and it is loaded into the data so
               // later steps see it.
               boolean hasLocal = !data.getGroupNames(false).equals("");
               if (!hasLocal) {
                  if (!TextUtils.isEmpty(data.account)) {
                     hasLocal = !store.getString(data.account + PreferenceKeys.CUSTOM_LIST, "").equals("");
                  }

                  if (hasLocal) {
                     data.setGroupNamesData(store.getString(data.account + PreferenceKeys.CUSTOM_LIST, ""), false);
                  }
               }

               DebugLog.log("SYSGSN=" + bundle.getString("SYSGSN"));
               DebugLog.log("GSTKS=" + bundle.getString("GSTKS"));
               if (!TextUtils.isEmpty(bundle.getString("SYSGSN"))) {
                  String gsn = data.gsn;
                  String stocks = data.stockData;
                  // Group names are reconciled only when the IsOpenEditGroupName resource is true.
                  // Stock contents are handled further down in either case.
                  if (editable) {
                     if (hasLocal) {
                        DebugLog.logTag("$$", "手機端已有存自選股");
                        // Serials are compared as longs, so non-numeric text throws into the outer
                        // catch. Example: local "120" against server "100" keeps the local names;
                        // local "90" takes names from GSTKS.
                        if (gsn != null && !gsn.isEmpty() && Long.parseLong(gsn) > Long.parseLong(bundle.getString("SYSGSN"))) {
                           DebugLog.logTag("$$", "QuoteAppServer的GSN比較小時就用自己的值");
                           String codes = data.getGroupNames(false);
                           store.putString(data.account + PreferenceKeys.CUSTOM_LIST, codes);
                        } else {
                           DebugLog.logTag("$$", "QuoteAppServer的GSN比較大  bundle.getString(GSTKS) = " + bundle.getString("GSTKS"));
                           String groupStocks = bundle.getString("GSTKS");
                           String codes;
                           if (!TextUtils.isEmpty(groupStocks) && groupStocks.contains("name")) {
                              codes = this.buildGroupNames(groupStocks.split("@"));
                           } else {
                              codes = data.getGroupNames(false);
                           }

                           data.setGroupNamesData(codes, false);
                           store.putString(data.account + PreferenceKeys.CUSTOM_LIST, codes);
                        }
                     } else {
                        DebugLog.logTag("$$", "手機端沒存自選股");
                        String groupStocks = bundle.getString("GSTKS");
                        String codes;
                        // With no local names, GSTKS must hold a "name1:" entry to supply names.
                        // Otherwise the default names are used. Either way they are saved to the
                        // data and the store.
                        if (!TextUtils.isEmpty(groupStocks) && groupStocks.contains("name1:")) {
                           codes = this.buildGroupNames(groupStocks.split("@"));
                        } else {
                           codes = data.getDefaultNames(this.activity);
                        }

                        if (gsn != null && !gsn.isEmpty() && Long.parseLong(gsn) > Long.parseLong(bundle.getString("SYSGSN"))) {
                           DebugLog.logTag("$$", "Server的GSN比較小，要自己存預設值");
                        } else {
                           DebugLog.logTag("$$", "Server的GSN比較大   bundle.getString(GSTKS) = " + bundle.getString("GSTKS"));
                        }

                        data.setGroupNamesData(codes, false);
                        store.putString(data.account + PreferenceKeys.CUSTOM_LIST, codes);
                     }
                  }

                  StringBuilder builder = new StringBuilder();
                  // Uploads when the server's SYSGSN is not greater than the local serial; an
                  // empty local serial goes to the takeover branch. Example: SYSGSN 100 and local
                  // 100 upload; local "" takes the server list. The upload happens only without a
                  // customer id, or on page 100003.
                  if (gsn != null && gsn.length() != 0 && Long.parseLong(bundle.getString("SYSGSN")) <= Long.parseLong(gsn)) {
                     // Local list is not older than the server's: upload it
                     if (!AppSettings.useCustomerId || AppSettings.selectedPage == 100003) {
                        DebugLog.log("更新自選到server");

                        try {
                           StringBuilder codesBuilder = new StringBuilder();
                           String[] codes = data.getGroupNames(false).split("@");
                           this.groupCodes = codes;
                           if (codes != null) {
                              for (String code : codes) {
                                 codesBuilder.append(code);
                                 codesBuilder.append("@");
                              }
                           } else {
                              codesBuilder.append("");
                           }

                           // The editability flag sent with the upload is false whenever a
                           // customer id is in use.
                           this.customGroupParam = AccessChecker.buildCustomGroupParam(
                              this.activity.getResources().getBoolean(BoolRes.IsOpenEditGroupName) & !AppSettings.useCustomerId, stocks, codesBuilder.toString()
                           );
                           // An empty stock string is still uploaded, but it is first logged as an
                           // exception record with the model key and the stored entry count.
                           if (stocks != null && stocks.equals("")) {
                              ExceptionLogger.log(new Exception("Custom Empty : DratetoLogin"), this.modelData.getModelKey() + "," + this.stockStore.getData(this.activity).entries.size());
                           }

                           // The upload passes no listener, so its reply is not handled by this
                           // class.
                           PublishTelegram.getInstance()
                              .queryStock(
                                 "S", RequestBuilder.getInstance().setGroupStocksUrl(this.activity, AppSettings.groupCode, gsn, this.customGroupParam, ""), null
                              );
                        } catch (Exception ignored) {
                        }
                     }
                  } else {
                     // Server list is newer: take it over
                     gsn = bundle.getString("SYSGSN");
                     // Entries containing "name" are group names and are dropped from the stock
                     // string. Example: groups ["name1:A","2330,2317","name2:B"] store
                     // "2330,2317@".
                     data.gsn = gsn;
                     String[] groups = ServiceLocator.moduleApi.saveGroups(this.activity, bundle.getString("GSTKS"));
                     if (groups == null) {
                        groups = bundle.getString("GSTKS").split("@");
                     }

                     for (String group : groups) {
                        if (group.indexOf("name") == -1) {
                           builder.append(group);
                           builder.append("@");
                        }
                     }

                     DebugLog.log("dataBaseSave = " + builder.toString());
                     data.stockData = builder.toString();
                  }

                  // Both branches load the stock data from the chosen serial and the server's raw
                  // GSTKS. The result is then pushed into AppSettings and saved, and list ids are
                  // written on a background thread from AppSettings' group serial and stocks.
                  data.loadStockData(this.activity, gsn, bundle.getString("GSTKS"));
                  String savedStocks = data.stockData;
                  AppSettings.setServerHost(gsn);
                  AppSettings.setAccountNo(savedStocks);
                  this.stockStore.saveData(this.activity, gsn, savedStocks, null);
                  new Thread(new Runnable() {
                     @Override
                     public void run() {
                        AccessChecker.saveListIds(LoginFlow.this.activity, AppSettings.getGroupSerial(), AppSettings.getGroupStocks());
                     }
                  }).start();
               } else {
                  DebugLog.logTag("$$", " SYSGSN 沒變");
                  if (editable) {
                     if (hasLocal) {
                        DebugLog.logTag("$$", " 有存就不做但要檢查");
                        store.putString(data.account + PreferenceKeys.CUSTOM_LIST, data.getGroupNames(false));
                     } else {
                        DebugLog.logTag("$$", " 沒存自己設預設");
                        String codes = data.getDefaultGroupNames(this.activity);
                        data.setGroupNamesData(codes, false);
                        store.putString(data.account + PreferenceKeys.CUSTOM_LIST, codes);
                     }
                  }

                  // When both serial and stocks exist, the data is reloaded and saved only if its
                  // code key count differs from the full code list size.
                  if (data.gsn != null && data.stockData != null) {
                     if (data.codeKeys.size() != CustomStockData.getAllCodes(this.activity).size()) {
                        data.loadStockData(this.activity, data.gsn, data.stockData);
                        AppSettings.setServerHost(data.gsn);
                        AppSettings.setAccountNo(data.stockData);
                        this.stockStore.saveData(this.activity, data.gsn, data.stockData, null);
                     }
                  } else {
                     // Nothing stored locally: request the list from the server
                     this.customListReady = false;
                     // Sends a full login request with an empty serial and empty stocks so the
                     // server returns its whole list. This ID has no social prefix.
                     // customListReady stays false until the reply arrives, so onMessage skips
                     // onRestoreState and this callback does it instead.
                     Bundle request = new Bundle();
                     request.putString("ID", AppSettings.quoteLayout);
                     request.putString("GSN", "");
                     request.putString("GSTKS", "");
                     request.putString("NETWORK_TYPE_NAME", AccessChecker.getNetworkTypeName(this.activity, this.networkTypeNames));
                     PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().buildLoginUrl(this.activity, request), new ConnectionListener() {
                        @Override
                        public void onConnect() {
                        }

                        @Override
                        public void onMessage(TelegramResponse response) {
                           if (response.resultCode == 0 && response.status == 0) {
                              Bundle result = ParserTelegram.parseLogin(LoginFlow.this.activity, response.payload);
                              CustomStockData stockData = LoginFlow.this.stockStore.getData(LoginFlow.this.activity);
                              stockData.gsn = result.getString("SYSGSN");
                              String[] groups = ServiceLocator.moduleApi.saveGroups(LoginFlow.this.activity, result.getString("GSTKS"));
                              if (groups == null) {
                                 groups = result.getString("GSTKS").split("@");
                              }

                              // Uses buildGroupNames when any group starts with "name1:". If none
                              // does, the default names are stored.
                              int index = 0;
                              while (true) {
                                 if (index >= groups.length) {
                                    stockData.setGroupNamesData(stockData.getDefaultNames(LoginFlow.this.activity), false);
                                    break;
                                 }

                                 if (groups[index].startsWith("name1:")) {
                                    stockData.setGroupNamesData(LoginFlow.this.buildGroupNames(groups), false);
                                    break;
                                 }

                                 index++;
                              }

                              StringBuilder stockBuilder = new StringBuilder();
                              for (String group : groups) {
                                 if (group.indexOf("name") == -1) {
                                    stockBuilder.append(group);
                                    stockBuilder.append("@");
                                 }
                              }

                              stockData.stockData = stockBuilder.toString();
                              // Unlike the other saves, this one also stores the group names,
                              // since the names were rebuilt from the reply.
                              LoginFlow.this.stockStore.saveData(LoginFlow.this.activity, stockData.gsn, stockData.stockData, stockData.getGroupNames(false));
                              AppSettings.setLastPageIndex(2);
                              if (LoginFlow.this.activity instanceof LifecycleCallbacks) {
                                 ((LifecycleCallbacks)LoginFlow.this.activity).onRestoreState(result);
                              }
                           }
                        }
                     });
                     // Runs at once with the current, possibly null, values and does not wait for
                     // the reply above.
                     data.loadStockData(this.activity, data.gsn, data.stockData);
                  }
               }

               // Notifies the activity with the login bundle after reconciling. This is skipped
               // when skipSync was set.
               if (this.activity instanceof LifecycleCallbacks) {
                  ((LifecycleCallbacks)this.activity).onCustomListLoaded(bundle);
               }
            }

            ServiceLocator.moduleApi.syncStockList(this.activity, data.stockData);
            // When no list id is stored yet, ids are derived from the GSN_ and LIST_STK_
            // preferences. Both must exist, and any failure is ignored.
            if (PrefsUtil.getString(this.activity, "LIST_ID_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout) == null) {
               String savedGsn = PrefsUtil.getString(this.activity, "GSN_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout);
               String savedStocks = PrefsUtil.getString(this.activity, "LIST_STK_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout);
               if (savedGsn != null && savedStocks != null) {
                  try {
                     AccessChecker.saveListIds(this.activity, savedGsn, savedStocks);
                  } catch (Exception ignored) {
                  }
               }
            }

            // Move pending TTS settings into the TTS store, then drop them
            String ttsKey = "TTS_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout;
            String ttsValue = PrefsUtil.getString(this.activity, ttsKey);
            if (ttsValue == null && ServiceLocator.pluginApi != null) {
               // Falls back to a key built from the plugin's broker id and account id when the
               // layout key holds nothing.
               ttsKey = "TTS_" + AppSettings.groupCode + "_" + ServiceLocator.pluginApi.getBrokerId() + ServiceLocator.pluginApi.getAccountId();
               ttsValue = PrefsUtil.getString(this.activity, ttsKey);
            }

            if (ttsValue != null) {
               // The format is "code:item,item;code:item". Example: "2330:a,b;2317:c" makes three
               // TtsStore entries set to TRUE. Entries without ':' are skipped.
               String[] entries = ttsValue.split(";");
               for (int index = 0; index < entries.length; index++) {
                  String[] parts = entries[index].split(":");
                  if (parts.length >= 2) {
                     String code = parts[0];
                     String[] items = parts[1].split(",");
                     for (int inner = 0; inner < items.length; inner++) {
                        TtsStore.put(this.activity, code, items[inner], Boolean.TRUE);
                     }
                  }
               }

               PrefsUtil.remove(this.activity, ttsKey);
            }

            // StartupSync runs on every path that did not fail, including when skipSync was set.
            new StartupSync(this.activity).execute();
         }
      } catch (Exception exception) {
         // Marking the list ready lets onMessage still restore the activity state after a failure.
         handleException(exception, this.activity);
         this.customListReady = true;
      }
   }

   /**
    * Prints the exception, writes a trace file when the build mode allows it, reports and flushes
    * the crash, then calls reset on the IFunction activity's getSettings2() store.
    */
   private static void handleException(Exception exception, Activity activity) {
      exception.printStackTrace();
      writeStackTrace(exception, activity);
      CrashReporter.reportCrash(activity);
      CrashReporter.flush(activity);
      if (activity instanceof IFunction) {
         ((IFunction)activity).getSettings2().reset(activity);
      }
   }

   @Override
   public void onConnect() {
      // Posted through the handler, so the timeout notice with its exit button is built on the
      // main thread.
      this.sendToHandler(this.createMessage(0, null));
   }

   /**
    * Public so other code can post any of the what codes 0–4 for display on the main looper.
    */
   public void sendToHandler(Message message) {
      this.handler.sendMessage(message);
   }

   /**
    * A transport failure (non-zero status or resultCode) is shown as a plain error with the
    * response's error message. Otherwise the payload is parsed, and an activity whose handleIntent
    * returns true takes over the reply. Success codes 0 and 888 run the full post-login setup; all
    * other codes become dialogs.
    */
   @Override
   public void onMessage(TelegramResponse response) {
      if (response.status == 0 && response.resultCode == 0) {
         Bundle bundle = ParserTelegram.parseLogin(this.activity, response.payload);
         if (this.activity instanceof LifecycleCallbacks && ((LifecycleCallbacks)this.activity).handleIntent(bundle)) {
            return;
         }

         // The redirect command map is installed before the result code is examined, so it applies
         // to failures too.
         NetworkManager.getInstance().setRedirectCommandMap(ServiceLocator.sessionHandler.getCommandMap());
         // Example: CODE 507 with a MSG shows the update dialog; CODE 502 renders MSG as HTML;
         // CODE 1 shows MSG as plain text.
         if (bundle.getInt("CODE") != 0 && bundle.getInt("CODE") != 888) {
            if (bundle.getInt("CODE") == 502) {
               this.sendToHandler(this.createMessage(2, bundle.getString("MSG")));
            } else if (bundle.getInt("CODE") == 507) {
               this.sendToHandler(this.createMessage(3, bundle.getString("MSG")));
            } else {
               this.sendToHandler(this.createMessage(1, bundle.getString("MSG")));
            }
         } else {
            // The MARKET array is stored both as the stock list and as the column labels.
            AppSettings.setStockList(bundle.getStringArray("MARKET"));
            AppSettings.columnLabels = bundle.getStringArray("MARKET");
            // Order: market servers, extra servers, IP servers, then "P", and "ws" only when the
            // packet codec is ready.
            this.connectMarketServers(bundle);
            this.connectExtraServers();
            this.connectIpServers();
            PreferenceStore store = new PreferenceStore(this.activity);
            store.load();
            NetworkManager manager = NetworkManager.getInstance();
            manager.connectServer("P");
            if (PacketCodec.getInstance().isReady()) {
               manager.connectServer("ws");
            }

            // Appends the GUID and the login time as query parameters to the stored API URL.
            AppSettings.apiUrl = AppSettings.apiUrl + "&GUID=" + bundle.getString("GUID") + "&LOGIN_T=" + AccessChecker.getLoginTime(0L);
            PrefsUtil.putString(
               this.activity, "AppWidgetUID" + AppSettings.groupCode, AppSettings.quoteLayout
            );
            // Moves the old preference into the store only once, when the store lacks the key. The
            // stored value is the inverse: an old "true" becomes false, while a missing, empty or
            // other value becomes true.
            if (!store.contains("inOutShowEnable")) {
               String value = PrefsUtil.getString(this.activity, "inOutShowEnable");
               store.putBoolean("inOutShowEnable", value == null || value.equals("") || !value.equals("true"));
            }

            if (!store.contains("kBarShowEnable")) {
               String value = PrefsUtil.getString(this.activity, "kBarShowEnable");
               // With no old value, the config default SYSTEM_SETTING_DEFAULT_FINANCEKBAR (default
               // "false") is used. An old value is inverted as with inOutShowEnable.
               if (TextUtils.isEmpty(value)) {
                  store.putBoolean(
                     "kBarShowEnable",
                     Boolean.parseBoolean(this.config.getProperty("SYSTEM_SETTING_DEFAULT_FINANCEKBAR", "false").toString().trim())
                  );
               } else {
                  store.putBoolean("kBarShowEnable", !value.equals("true"));
               }
            }

            Activity current = this.activity;
            // syncCustomList must run before the customListReady check below, since it sets that
            // flag. A LifecycleCallbacks activity can ask to skip the list sync through
            // handleBackArgs.
            this.syncCustomList(current instanceof LifecycleCallbacks ? ((LifecycleCallbacks)current).handleBackArgs(bundle) : false, store, bundle);
            String serviceTel = bundle.getString("SERVICE_TEL");
            // Service phone priority: the config, then the login reply, then the account settings.
            // The chosen value is written under both SERVICE_TEL and CSTel.
            if (this.config.containsKey("SERVICE_TEL")) {
               String property = this.config.getProperty("SERVICE_TEL");
               store.putString("SERVICE_TEL", property);
               store.putString("CSTel", property);
            } else if (serviceTel != null) {
               store.putString("SERVICE_TEL", serviceTel);
               store.putString("CSTel", serviceTel);
            } else if (!TextUtils.isEmpty(ServiceLocator.accountSettings.getServiceTel())) {
               String tel = ServiceLocator.accountSettings.getServiceTel();
               store.putString("SERVICE_TEL", tel);
               store.putString("CSTel", tel);
            }

            String orderTel = bundle.getString("ORDER_TEL");
            // When the reply carries ORDER_TEL, a config value always wins. "@" keeps the stored
            // number, or uses the config when none is stored. Any other value is stored as sent.
            // Without it in the reply, the first of the account settings' numbers is used if there
            // is one.
            if (orderTel != null) {
               if (this.config.containsKey("ORDER_TEL")) {
                  if (store.getString("ORDER_TEL", "").equals("")) {
                     String property = this.config.getProperty("ORDER_TEL");
                     store.putString("ORDER_TEL", property);
                     store.putString("OrderTel", property);
                     PrefsUtil.putString(this.activity, "OrderTel", property);
                  } else {
                     String property = this.config.getProperty("ORDER_TEL");
                     store.putString("ORDER_TEL", property);
                     store.putString("OrderTel", property);
                     PrefsUtil.putString(this.activity, "OrderTel", property);
                  }
               } else if (orderTel.equals("@")) {
                  // "@" keeps the number already stored
                  if (store.getString("ORDER_TEL", "").equals("")) {
                     if (this.config.containsKey("ORDER_TEL")) {
                        String property = this.config.getProperty("ORDER_TEL");
                        store.putString("ORDER_TEL", property);
                        store.putString("OrderTel", property);
                        PrefsUtil.putString(this.activity, "OrderTel", property);
                     }
                  } else {
                     String stored = store.getString("ORDER_TEL", "");
                     store.putString("ORDER_TEL", stored);
                     store.putString("OrderTel", stored);
                     PrefsUtil.putString(this.activity, "OrderTel", stored);
                  }
               } else {
                  store.putString("ORDER_TEL", orderTel);
                  store.putString("OrderTel", orderTel);
                  PrefsUtil.putString(this.activity, "OrderTel", orderTel);
               }
            } else if (ServiceLocator.accountSettings.getOrderTels() != null) {
               String[] tels = ServiceLocator.accountSettings.getOrderTels();
               if (tels.length > 0) {
                  store.putString("ORDER_TEL", tels[0]);
                  store.putString("OrderTel", tels[0]);
                  PrefsUtil.putString(this.activity, "OrderTel", tels[0]);
               }
            }

            if (bundle.containsKey("REGMSG")) {
               // Commas in REGMSG become line breaks before the text is pushed as a message.
               PublishTelegram.getInstance().pushMessage(bundle.getString("REGMSG").replaceAll(",", "\r\n"));
            }

            AccessChecker.applyAccessRules(this.activity);
            // Restores the activity state here only when the list is ready. A pending list request
            // in syncCustomList does this itself when its reply arrives.
            if (this.customListReady) {
               AppSettings.setLastPageIndex(2);
               if (this.activity instanceof LifecycleCallbacks) {
                  ((LifecycleCallbacks)this.activity).onRestoreState(bundle);
               }
            }

            // A non-empty MSG is shown first, and finishLogin waits for its OK button. Otherwise
            // the login finishes right away.
            if (bundle.getString("MSG") != null && !bundle.getString("MSG").equals("")) {
               this.sendToHandler(this.createMessage(4, bundle.getString("MSG")));
            } else {
               this.finishLogin();
            }
         }

         // Runs after every parsed reply that handleIntent did not take over, including error
         // codes.
         this.braumLogin();
      } else {
         this.sendToHandler(this.createMessage(1, response.errorMessage));
      }
   }

   /**
    * Entry point. Builds the bundle, sends the login request and registers this object to receive
    * onConnect and onMessage.
    */
   public void requestLogin() {
      Bundle bundle = this.prepareLoginBundle(this.activity);
      PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().buildLoginUrl(this.activity, bundle), this);
   }

   /**
    * Turns posted what codes into dialogs. Every exit button dispatches 0 to the shared
    * controller, and what codes outside 0–4 are ignored.
    */
   class MessageHandler extends Handler {
      public MessageHandler(Looper looper) {
         super(looper);
      }

      @Override
      public void handleMessage(Message message) {
         int what = message.what;
         if (what == 0) {
            DialogUtil.createNotice(
                  LoginFlow.this.activity,
                  -999,
                  LoginFlow.this.messages.getProperty("MSG_NOTIFICATION"),
                  LoginFlow.this.messages.getProperty("DRATETO_LOGIN_TIMEOUT"),
                  LoginFlow.this.messages.getProperty("EXIT_PROGRAM"),
                  new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        LoginFlow.sessionController.dispatch(0, null);
                     }
                  },
                  false
               )
               .show();
         } else if (what == 1) {
            DialogUtil.createNotice(
                  LoginFlow.this.activity,
                  -999,
                  LoginFlow.this.messages.getProperty("MSG_NOTIFICATION"),
                  (String)message.obj,
                  LoginFlow.this.messages.getProperty("EXIT_PROGRAM"),
                  new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        LoginFlow.sessionController.dispatch(0, null);
                     }
                  },
                  false
               )
               .show();
         } else if (what == 2) {
            // The HTML is loaded with an about:blank base, and MessageWebViewClient handles its
            // links.
            WebView view = new DratetoWebView(LoginFlow.this.activity);
            view.setWebViewClient(new MessageWebViewClient());
            view.loadDataWithBaseURL("about:blank", (String)message.obj, "text/html", "utf-8", null);
            DialogUtil.createWebNotice(
                  LoginFlow.this.activity,
                  DrawableRes.ic_alert_icon,
                  LoginFlow.this.messages.getProperty("MSG_NOTIFICATION"),
                  view,
                  LoginFlow.this.messages.getProperty("EXIT_PROGRAM"),
                  new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        LoginFlow.sessionController.dispatch(0, null);
                     }
                  },
                  null,
                  null,
                  false
               )
               .show();
         } else if (what == 3) {
            DialogUtil.createChoice(
                  LoginFlow.this.activity,
                  (String)message.obj,
                  LoginFlow.this.messages.getProperty("OK"),
                  new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        // Opens the download URL in a VIEW intent, then dispatches 0 as the exit
                        // button does.
                        Uri uri = Uri.parse(AccessChecker.getDownloadUrl(LoginFlow.this.activity));
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        LoginFlow.this.activity.startActivity(intent);
                        LoginFlow.sessionController.dispatch(0, null);
                     }
                  },
                  LoginFlow.this.messages.getProperty("EXIT_PROGRAM"),
                  new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        LoginFlow.sessionController.dispatch(0, null);
                     }
                  }
               )
               .show();
         } else if (what == 4) {
            WebView view = new DratetoWebView(LoginFlow.this.activity);
            view.setWebViewClient(new MessageWebViewClient());
            view.loadDataWithBaseURL("about:blank", (String)message.obj, "text/html", "utf-8", null);
            DialogUtil.createWebNotice(
                  LoginFlow.this.activity,
                  DrawableRes.ic_alert_icon,
                  LoginFlow.this.messages.getProperty("MSG_NOTIFICATION"),
                  view,
                  LoginFlow.this.messages.getProperty("OK"),
                  new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        // OK continues the login, so finishLogin runs only after the user has read
                        // the server message.
                        LoginFlow.this.finishLogin();
                     }
                  },
                  null,
                  null,
                  false
               )
               .show();
         }
      }
   }

   /**
    * Any link containing "tel:" opens the dialer, http and https links load in the same view. Both
    * return true; for other links the return value is left to the base class.
    */
   private class MessageWebViewClient extends WebViewClient {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         if (url.indexOf("tel:") > -1) {
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
            LoginFlow.this.activity.startActivity(intent);
            return true;
         } else if (url.startsWith("http:") || url.startsWith("https:")) {
            view.loadUrl(url);
            return true;
         }

         return super.shouldOverrideUrlLoading(view, url);
      }
   }
}
