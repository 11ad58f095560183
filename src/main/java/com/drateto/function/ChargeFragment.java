/*
 * Lets the user choose one of three charge options (indices 0 to 2) from a spinner, shows the
 * matching description texts, and on confirm stores the choice and hands control to server
 * selection. onAttach loads the saved choice (default "0"), the text properties and the pixel
 * sizes that onCreateView and updateDescription use later. When the build has no charge setting,
 * onCreateView applies the saved choice at once and dispatches the server-setting event without
 * building a view. A confirmed index is written to BuildFlags, AppSettings.telecomCharge and the
 * NetworkManager connect mode together, then persisted under the "charge" preference. The exit
 * button and the back key both open the same confirm dialog, which finishes the activity and ends
 * the process.
 */
package com.drateto.function;

import java.util.Properties;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.widget.SpinnerTextAdapter;
import app.net.NetworkManager;
import listener.TitleLongClickListener;
import toast.DialogUtil;
import config.BuildFlags;

public class ChargeFragment extends BaseFragment {
   protected TextView promptView;
   protected TextView internetDescView;
   protected TextView methodView;
   protected TextView offlineDescView;
   protected Spinner chargeSelect;
   /**
    * Padding in pixels, converted from 5 dp in onAttach and applied to every description view.
    */
   protected int padding;
   /**
    * Text size in pixels, converted from 18 dp in onAttach; it is passed with unit 0
    * (TypedValue.COMPLEX_UNIT_PX) so it is not scaled a second time.
    */
   protected int textSize;
   /**
    * Selected option as a decimal string; it is both the spinner position and the key that
    * updateDescription switches on.
    */
   protected String option_selected;
   protected Properties settings;
   /**
    * Stays null until onCreateView inflates the charge layout, and updateDescription looks its
    * views up in it, so it must not run before that.
    */
   protected View chargeView = null;

   private View actionBarView = null;
   private TextView title;

   /**
    * Config.Back is false and the event goes through mainHost.dispatchEvent, so the host receives
    * a LoginManager/GetServer request; both the no-setting path and the OK button end here.
    */
   protected void openServerSetting() {
      Bundle bundle = new Bundle();
      Bundle config = new Bundle();
      config.putBoolean("Back", false);
      bundle.putBundle("Config", config);
      bundle.putString("FunctionType", "LoginManager");
      bundle.putString("FunctionEvent", "GetServer");
      this.mainHost.dispatchEvent(bundle);
   }

   /**
    * The three views are looked up and styled again on each call, so it works on the first call
    * from onCreateView as well as on later spinner changes.
    */
   protected void updateDescription(String option) {
      this.internetDescView = (TextView) this.chargeView.findViewById(IdRes2.textView2);
      // -1 is the ARGB int 0xFFFFFFFF, opaque white, the text colour used across this screen.
      this.internetDescView.setTextColor(-1);
      this.internetDescView.setPadding(this.padding, this.padding, this.padding, this.padding);
      this.internetDescView.setTextSize(0, this.textSize);
      this.methodView = (TextView) this.chargeView.findViewById(IdRes2.textView3);
      this.methodView.setTextColor(-1);
      this.methodView.setPadding(this.padding, this.padding, this.padding, this.padding);
      this.methodView.setTextSize(0, this.textSize);
      this.offlineDescView = (TextView) this.chargeView.findViewById(IdRes2.textView4);
      this.offlineDescView.setTextColor(-1);
      this.offlineDescView.setPadding(this.padding, this.padding, this.padding, this.padding);
      this.offlineDescView.setTextSize(0, this.textSize);
      // Option "0" hides the method line with View.GONE (8); options "1" and "2" show it with
      // View.VISIBLE (0) and fill it from their own *_METHOD property. Any other value leaves all
      // three texts as they were.
      if (option.equals("0")) {
         this.internetDescView.setText(this.properties.getProperty("INTERNET_DESCRIPTION"));
         this.methodView.setVisibility(8);
         this.offlineDescView.setText(this.properties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
      } else if (option.equals("1")) {
         this.internetDescView.setText(this.properties.getProperty("CHT_DESCRIPTION"));
         this.methodView.setVisibility(0);
         this.methodView.setText(this.properties.getProperty("CHT_METHOD"));
         this.offlineDescView.setText(this.properties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
      } else if (option.equals("2")) {
         this.internetDescView.setText(this.properties.getProperty("FET_DESCRIPTION"));
         this.methodView.setVisibility(0);
         this.methodView.setText(this.properties.getProperty("FET_METHOD"));
         this.offlineDescView.setText(this.properties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
      }
      // postInvalidate only queues a redraw, so the new texts show on the next frame.
      this.methodView.postInvalidate();
      this.internetDescView.postInvalidate();
      this.offlineDescView.postInvalidate();
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // A missing preference falls back to "0", so option_selected is never null when onCreateView
      // parses it.
      this.option_selected = PrefsUtil.getString(activity, "charge");
      if (this.option_selected == null) {
         this.option_selected = "0";
      }
      this.properties = ConfigLoader.load(activity);
      this.settings = ConfigLoader.loadSettings(activity);
      this.padding = (int) DisplayUtil.dipToPx(activity, 5);
      this.textSize = (int) DisplayUtil.dipToPx(activity, 18);
   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
      // Without a charge setting screen, apply the saved choice and go straight to server selection
      if (!BuildFlags.hasChargeSetting(this.activity)) {
         // Here Integer.parseInt runs on the stored string with no fallback, unlike the OK button,
         // which catches NumberFormatException.
         BuildFlags.setCharge(Integer.parseInt(this.option_selected));
         AppSettings.telecomCharge = TelecomCharge.fromIndex(BuildFlags.getCharge());
         NetworkManager.getInstance().setConnectMode(BuildFlags.getCharge());
         openServerSetting();
         // Returning null means this fragment shows no view of its own; the server-setting event
         // takes over.
         return null;
      }
      this.actionBarView = layoutInflater.inflate(LayoutRes.actionbar_normal, viewGroup, false);
      // When refreshCount is 3 a second layout is inflated and replaces the first, so only the v3
      // action bar is used.
      if (AppSettings.refreshCount == 3) {
         this.actionBarView = layoutInflater.inflate(LayoutRes.actionbar_normal_v3, viewGroup, false);
      }
      this.actionBarView.setBackgroundResource(DrawableRes.bg_title_charge);
      this.title = (TextView) this.actionBarView.findViewWithTag("Text");
      this.title.setTextColor(-1);
      this.title.setText(this.properties.getProperty("CHARGE_TITLE", ""));
      // The title gets its long-click listener only when the NetworkManager is not set to always
      // connect to the test IP.
      if (!NetworkManager.getInstance().isAlwaysConnectTestIp()) {
         this.title.setOnLongClickListener(new TitleLongClickListener(this.activity));
      }
      ((Button) this.actionBarView.findViewWithTag("BtnLeft")).setVisibility(4);
      ((Button) this.actionBarView.findViewWithTag("BtnRight")).setVisibility(4);
      getActionBar().setDisplayShowCustomEnabled(true);
      getActionBar().setDisplayShowHomeEnabled(false);
      getActionBar().setBackgroundDrawable(null);
      getActionBar().setCustomView(this.actionBarView);
      this.chargeView = layoutInflater.inflate(LayoutRes.fragment_charge, viewGroup, false);
      // -16777216 is 0xFF000000, opaque black, behind the white text.
      this.chargeView.setBackgroundColor(-16777216);
      this.chargeSelect = (Spinner) this.chargeView.findViewById(IdRes2.spinner1);
      // Entry order must match the option indices 0, 1, 2 that updateDescription and the connect
      // mode use.
      SpinnerTextAdapter spinnerTextAdapter = new SpinnerTextAdapter(this.activity, new String[]{this.properties.getProperty("INTERNET"), this.properties.getProperty("CHT_INTERNET"), this.properties.getProperty("FET_INTERNET")});
      spinnerTextAdapter.setTextSize(this.textSize);
      spinnerTextAdapter.setTextColor(-1);
      // Gravity 17 is Gravity.CENTER.
      spinnerTextAdapter.setGravity(17);
      this.chargeSelect.setAdapter(spinnerTextAdapter);
      this.chargeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
            // A spinner position is stored as its string, so position 2 becomes "2", the same form
            // the preference holds.
            ChargeFragment.this.option_selected = Integer.toString(i);
            ChargeFragment.this.updateDescription(Integer.toString(i));
         }

         public void onNothingSelected(AdapterView<?> adapterView) {
         }
      });
      // setSelection restores the saved index; the listener also reports the selection, so
      // option_selected and the descriptions stay in step.
      this.chargeSelect.setSelection(Integer.valueOf(this.option_selected).intValue());
      this.promptView = (TextView) this.chargeView.findViewById(IdRes2.textView1);
      this.promptView.setTextColor(-1);
      this.promptView.setPadding(this.padding, this.padding, this.padding, this.padding);
      DisplayUtil.setTextWithSize(this.promptView, this.properties.getProperty("PLEASE_CHOICE_CHARGE"), (int) DisplayUtil.screenWidth(this.activity), this.textSize);
      // Fills the descriptions now, without waiting for the spinner callback.
      updateDescription(this.option_selected);
      ((LinearLayout) this.chargeView.findViewById(IdRes2.buttonGroup)).setVisibility(0);
      Button button = this.chargeView.findViewById(IdRes2.ok);
      button.setText(this.properties.getProperty("CHARGE_CONNECT", "Connect"));
      button.setContentDescription("確定連線");
      button.setTextSize(0, this.textSize);
      button.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            NetworkManager instance = NetworkManager.getInstance();
            try {
               // A non-numeric option_selected falls to the catch branch, which applies index 0 to
               // all three settings.
               int parseInt = Integer.parseInt(ChargeFragment.this.option_selected);
               BuildFlags.setCharge(parseInt);
               AppSettings.telecomCharge = TelecomCharge.fromIndex(parseInt);
               instance.setConnectMode(parseInt);
            } catch (NumberFormatException e) {
               BuildFlags.setCharge(0);
               AppSettings.telecomCharge = TelecomCharge.fromIndex(0);
               instance.setConnectMode(0);
            }
            // What is saved is the value read back from BuildFlags, so the preference holds the
            // index that was actually applied.
            PrefsUtil.putString(ChargeFragment.this.activity, "charge", Integer.toString(BuildFlags.getCharge()));
            ChargeFragment.this.openServerSetting();
         }
      });
      Button exitButton = this.chargeView.findViewById(IdRes2.cancel);
      exitButton.setText(this.properties.getProperty("EXIT_PROGRAM", "Exit"));
      exitButton.setContentDescription("離開系統");
      exitButton.setTextSize(0, this.textSize);
      exitButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            Activity activity = ChargeFragment.this.activity;
            String dialogTitle = ChargeFragment.this.properties.getProperty("MSG_NOTIFICATION");
            String message = ChargeFragment.this.properties.getProperty("THANK_USE_SYSTEM");
            String buttonText = ChargeFragment.this.properties.getProperty("EXIT_PROGRAM");
            DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialogInterface, int which) {
                  // Finishing the activity and then calling System.exit(0) ends the whole process,
                  // not just this screen.
                  ChargeFragment.this.activity.finish();
                  System.exit(0);
               }
            };
            DialogUtil.showConfirm(activity, -999, dialogTitle, message, buttonText, exitListener, false).show();
         }
      });
      return this.chargeView;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
      // 4 is KeyEvent.KEYCODE_BACK; back opens the same exit confirmation as the exit button.
      if (keyCode == 4) {
         Activity activity = this.activity;
         String dialogTitle = this.properties.getProperty("MSG_NOTIFICATION");
         String message = this.properties.getProperty("THANK_USE_SYSTEM");
         String buttonText = this.properties.getProperty("EXIT_PROGRAM");
         DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
               ChargeFragment.this.activity.finish();
               System.exit(0);
            }
         };
         DialogUtil.showConfirm(activity, -999, dialogTitle, message, buttonText, exitListener, false).show();
         // Returning true consumes the back key so it does not also pop this screen; other keys
         // return false and are handled elsewhere.
         return true;
      }
      return false;
   }
}
