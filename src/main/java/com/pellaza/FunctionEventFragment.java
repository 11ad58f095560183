/*
 * Turns taps on menu item codes into event Bundles for eventDispatcher. Each Bundle holds a
 * FunctionType, a FunctionEvent and a Config bundle. The listener returns true for the codes it
 * recognises and false for all others. This leaves unmatched items to whatever
 * BaseFunctionFragment does with an unhandled action. The listener is installed in onCreate, so it
 * is in place before any item can be chosen.
 */
package com.pellaza;

import android.os.Bundle;

import com.drateto.function.BaseFunctionFragment;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

import storage.PreferenceStore;

public class FunctionEventFragment extends BaseFunctionFragment {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setActionListener( new BaseFunctionFragment.ActionListener() {
            @Override
            public boolean onAction( String item, String title ) {        // 資金流向
                // substring(3) drops the three-character prefix, so "FF_01ZZ" gives market type
                // "01ZZ" and "FF_02ZZ" gives "02ZZ".
                if (item.equals("FF_01ZZ") || item.equals("FF_02ZZ")) {
                    Bundle config = new Bundle();
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    String marketTypeString = item.substring(3);
                    config.putString("MarketType", marketTypeString);

                    // "01ZZ" takes its display name from the POW_FUNDS_FLOW property, and "02ZZ"
                    // from OTC_FUNDS_FLOW. The tapped title is not used on this path.
                    if (marketTypeString.equals("01ZZ")) {
                        config.putString("FunctionName", appProperties.getProperty("POW_FUNDS_FLOW"));
                    } else {
                        config.putString("FunctionName", appProperties.getProperty("OTC_FUNDS_FLOW"));
                    }
                    event.putString("FunctionEvent", "IndexFundsFlowPortrait");
                    event.putBundle("Config", config);
                    eventDispatcher.dispatchEvent(event);
                    return true;

                }  else if (item.equals("JB_POW") || item.equals("JB_OTC")) {        // 將博線圖

                    Bundle config = new Bundle();
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    // Same prefix cut as above: "JB_POW" becomes "POW" and "JB_OTC" becomes "OTC".
                    // The menu title becomes the function name.
                    config.putString("MarketType", item.substring(3));
                    config.putString("FunctionName", title);

                    event.putString("FunctionEvent", "JiangBoDiagram");
                    event.putBundle("Config", config);
                    eventDispatcher.dispatchEvent(event);
                    return true;

                } else if( item.equals( "RD_TAIWANVIX" )  ){
                    // indexOf("RD_") is 0 for this item, so the cut starts at 3 and "RD_TAIWANVIX"
                    // yields the code "TAIWANVIX".
                    String mCode = item.substring( item.indexOf("RD_") + 3 );

                    Bundle config = new Bundle();
                    Bundle event = new Bundle();
                    event.putString( "FunctionType", "EventManager" );
                    config.putString( "FunctionName", title );
                    ArrayList<STKItem> IYMList = new ArrayList<>();
                    STKItem stk = new STKItem();
                    stk.code = mCode;

                    PreferenceStore pref = new PreferenceStore( getContext() );
                    pref.load();
                    // The flag defaults to true when the preference was never stored. In that case
                    // the rule-confirmation screen is dispatched instead of going straight to the
                    // stock detail page.
                    boolean showVixCautionAlert  = pref.getBoolean( "TVIX_CAUTION", true );

                    if( showVixCautionAlert ) {
                        event.putString( "FunctionEvent", "RuleConfirmV2");
                    } else {
                        event.putString( "FunctionEvent", "StockDetail");
                    }

                    // Both events receive the same one-item list under "ItemSet", holding this
                    // code, market type and type.
                    stk.marketType = "05";
                    stk.type = "02";
                    IYMList.add(stk);
                    config.putParcelableArrayList( "ItemSet", IYMList );
                    event.putBundle( "Config", config);
                    eventDispatcher.dispatchEvent( event );
                    return true;

                }else {
                    // Returning false reports the item as unhandled by this listener.
                    return false;
                }
            }
        });
    }
}
