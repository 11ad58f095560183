/*
 * On a tap, opens the window's picker over the current category's product names; the raw lists
 * hold strings, and the item listener reads codes and names back through this object by the same
 * position.
 */
package com.lanrevex.widget;

import android.view.View;
import android.widget.TextView;

import java.util.List;

//setupProductSelector
class ProductClickListener implements View.OnClickListener {

    final FuturesSearchWindow window;
    final List productNames,productCodes; //期貨名稱,期貨代碼
    final TextView view;

    ProductClickListener(FuturesSearchWindow window,List productNames,List productCodes,TextView textView){

        this.window = window;
        this.productNames = productNames;
        this.productCodes = productCodes;
        this.view = textView;
    }

    //點選作業
    @Override
    public void onClick(View v) {

        window.showPickerDialog((String[]) productNames.toArray(new String[0]), new ProductItemListener(this));
    }
}
