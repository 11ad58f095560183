/*
 * Builds a five-item bottom navigation bar from a layout resource and routes taps to the hosting
 * screen. Each tap records menu mode "1" in preferences, highlights the tapped item through
 * selectItem, hands a navigation bundle to the context cast as IFunction, and then notifies
 * ACCInfo observers with that item's view id. The customMode flag, fixed at construction, sets
 * both the account item's action and its icon. In custom mode the account item opens settings like
 * the other tabs; otherwise it dispatches an action through ActionDispatcher and shows an add
 * icon.
 */
package app.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pellaza.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.IFunction;

import storage.PreferenceStore;
import intent.ActionDispatcher;
import intent.ActionManager;

public class BottomMenuView extends LinearLayout {
    /**
     * Used for inflation, drawables, preferences and the casts to IFunction and Activity, so it
     * must be an Activity that implements IFunction.
     */
    private Context context;
    /**
     * Set once in the constructor and read by both initViews and selectItem, so the account
     * listener and the account icon always match.
     */
    private boolean customMode;
    private View menuItem, quotesItem, portfolioItem, tradeItem, accountItem; // 元件
    /**
     * The constructor's context cast to IFunction; every navigateTo call goes through its
     * onSaveArgs.
     */
    private IFunction functionListener;

    /**
     * Every item listener follows the same order: preference write, highlight, navigation request,
     * then observer notification with the same id that selectItem received.
     */
    private final View.OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trackMenuMode();
            selectItem(R.id.ll_menu);
            navigateTo("Menu", null);
            ACCInfo.getInstance().dispatchObservers(R.id.ll_menu);
        }
    };

    private final OnClickListener portfolioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            trackMenuMode();
            selectItem(R.id.ll_portfolio);
            // Portfolio is the only tab that passes extra config. navigateTo nests it, giving
            // {FunctionType: EventManager, FunctionEvent: FinanceListManager, Config: {Custom:
            // true}}.
            Bundle config = new Bundle();
            config.putBoolean("Custom", true);
            navigateTo("FinanceListManager", config);
            ACCInfo.getInstance().dispatchObservers(R.id.ll_portfolio);
        }
    };

    private final OnClickListener tradeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trackMenuMode();
            selectItem(R.id.ll_trade);
            navigateTo("Accounts", null);
            ACCInfo.getInstance().dispatchObservers(R.id.ll_trade);
        }
    };

    private final OnClickListener quotesClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trackMenuMode();
            selectItem(R.id.ll_quotes);
            navigateTo("TypeQuoteFrame", null);
            ACCInfo.getInstance().dispatchObservers(R.id.ll_quotes);
        }
    };

    private final OnClickListener accountsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trackMenuMode();
            selectItem(R.id.ll_accounts);
            navigateTo("SystemSettingCustom", null);
            ACCInfo.getInstance().dispatchObservers(R.id.ll_accounts);
        }
    };

    /**
     * Attached to the account item only when customMode is false. Instead of calling navigateTo it
     * logs an event and dispatches an action, and the cast requires the context to be an Activity.
     */
    private final OnClickListener addAccountClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            trackMenuMode();
            ActionManager.getInstance().logEvent("NewPortalBottomMenuClick");
            selectItem(R.id.ll_accounts);
            ActionDispatcher.dispatch((Activity) context, "BUTTOM_B4", null, functionListener, null);
            ACCInfo.getInstance().dispatchObservers(R.id.ll_accounts);
        }
    };

    /**
     * The shorter constructors delegate down to the five-argument one with null attrs and zero
     * style values; the four-argument LinearLayout super constructor it calls needs API 21 or
     * higher.
     */
    public BottomMenuView(Context context, boolean customMode)
    {
        this(context, customMode, null);
    }
    public BottomMenuView(Context context, boolean customMode, @Nullable AttributeSet attrs)
    {
        this(context, customMode, attrs, 0);
    }
    public BottomMenuView(Context context, boolean customMode, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        this(context, customMode, attrs, defStyleAttr, 0);
    }
    public BottomMenuView(Context context, boolean customMode, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.customMode = customMode;

        initViews();
    }

    private void initViews()
    {
        inflate(context, R.layout.newportal_bottom_menu, this);
        menuItem = findViewById(R.id.ll_menu);
        menuItem.setOnClickListener(menuClickListener);
        portfolioItem = findViewById(R.id.ll_portfolio);
        portfolioItem.setOnClickListener(portfolioClickListener);
        tradeItem = findViewById(R.id.ll_trade);
        tradeItem.setOnClickListener(tradeClickListener);
        quotesItem = findViewById(R.id.ll_quotes);
        quotesItem.setOnClickListener(quotesClickListener);
        accountItem = findViewById(R.id.ll_accounts);
        // In custom mode the account item stays a normal navigation tab; otherwise it becomes an
        // add action and its label is replaced with fixed text.
        if (customMode) {
            accountItem.setOnClickListener(accountsClickListener);
        } else {
            accountItem.setOnClickListener(addAccountClickListener);
            TextView textView = findViewById(R.id.textView_account);
            textView.setText("新增自選");
        }

        // Throws ClassCastException if the context does not implement IFunction; it is assigned
        // before construction returns, so any click finds it set.
        functionListener = (IFunction) context;
    }

    /**
     * Builds the bundle shape the host reads: FunctionType is always EventManager, FunctionEvent
     * is the target, and a non-null extra is nested under Config. A null extra just omits that
     * key.
     */
    private void navigateTo(String functionEvent, Bundle extra) {
        Bundle config = new Bundle();
        config.putString("FunctionType", "EventManager");
        config.putString("FunctionEvent", functionEvent);

        if (extra != null) {
            config.putBundle("Config", extra);
        }

        functionListener.onSaveArgs(config);
    }

    /**
     * Runs on every bar tap and overwrites FBS_MenuMode with "1"; news rows and the More link in
     * this package write "8" to the same key.
     */
    private void trackMenuMode()
    {
        PreferenceStore ps = new PreferenceStore(context);
        ps.open();
        ps.putString("FBS_MenuMode", "1");
    }

    /**
     * Public, so callers can highlight an item without a tap. It first resets all five labels and
     * four icons to their normal state, then marks only the item matching id; an unknown id leaves
     * everything unselected.
     */
    public void selectItem(int id)
    {
        ((TextView)findViewById(R.id.textView_menu)).setSelected(false);
        ((TextView)findViewById(R.id.textView_portfolio)).setSelected(false);
        ((TextView)findViewById(R.id.textView_trade)).setSelected(false);
        ((TextView)findViewById(R.id.textView_quotes)).setSelected(false);
        ((TextView)findViewById(R.id.textView_account)).setSelected(false);

        ((ImageView)findViewById(R.id.imageView_menu)).setBackground(ContextCompat.getDrawable(context, R.drawable.new_portal_menu));
        ((ImageView)findViewById(R.id.imageView_portfolio)).setBackground(ContextCompat.getDrawable(context, R.drawable.new_portal_portfolio));
        ((ImageView)findViewById(R.id.imageView_quotes)).setBackground(ContextCompat.getDrawable(context, R.drawable.new_portal_quotes));

        // The account icon's normal drawable depends on customMode: the account drawable in custom
        // mode, the add drawable otherwise.
        if (customMode) {
            ((ImageView)findViewById(R.id.imageView_account)).setBackground(ContextCompat.getDrawable(context, R.drawable.new_portal_account));
        } else {
            ((ImageView)findViewById(R.id.imageView_account)).setBackground(ContextCompat.getDrawable(context, R.drawable.new_portal_add));
        }

        switch(id)
        {
            case R.id.ll_menu:
            {
                ((TextView)findViewById(R.id.textView_menu)).setSelected(true);
                ((ImageView)findViewById(R.id.imageView_menu)).performClick();
                ((ImageView)findViewById(R.id.imageView_menu)).setBackground(ContextCompat.getDrawable(context, R.drawable.new_portal_menu_pressed));
                break;
            }
            case R.id.ll_portfolio:
            {
                ((TextView)findViewById(R.id.textView_portfolio)).setSelected(true);
                ((ImageView)findViewById(R.id.imageView_portfolio)).performClick();
                ((ImageView)findViewById(R.id.imageView_portfolio)).setBackground(ContextCompat.getDrawable(context, R.drawable.new_portal_portfolio_pressed));
                break;
            }
            // Trade has no icon in the reset above, so only its label is selected here.
            case R.id.ll_trade:
            {
                ((TextView)findViewById(R.id.textView_trade)).setSelected(true);
                break;
            }
            case R.id.ll_quotes:
            {
                ((TextView)findViewById(R.id.textView_quotes)).setSelected(true);
                ((ImageView)findViewById(R.id.imageView_quotes)).performClick();
                ((ImageView)findViewById(R.id.imageView_quotes)).setBackground(ContextCompat.getDrawable(context, R.drawable.new_portal_quotes_pressed));
                break;
            }
            case R.id.ll_accounts:
            {
                // Outside custom mode the account label and icon stay unhighlighted, but
                // performClick still runs on the icon.
                if(customMode) {
                    ((TextView) findViewById(R.id.textView_account)).setSelected(true);
                    ((ImageView)findViewById(R.id.imageView_account)).setBackground(ContextCompat.getDrawable(context, R.drawable.new_portal_account_pressed));
                }
                ((ImageView)findViewById(R.id.imageView_account)).performClick();

                break;
            }
            default:
                break;
        }
    }
}
