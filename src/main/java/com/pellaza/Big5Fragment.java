/*
 * Displays a web page through the parent fragment, decoding it as Big5.
 */
package com.pellaza;

import com.drateto.trade.view.WebPageFragment;

public class Big5Fragment extends WebPageFragment {

    @Override
    public String getEncoding(){
        return "big5";
    }
}
