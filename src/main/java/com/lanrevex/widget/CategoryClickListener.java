/*
 * On a tap, opens the window's picker over its category names with an item listener that reaches
 * the window and view through this object.
 */
package com.lanrevex.widget;

import android.view.View;
import android.widget.TextView;

//setupCategorySelector
class CategoryClickListener implements View.OnClickListener {

    final FuturesSearchWindow window; //期貨視窗
    final TextView view;

    CategoryClickListener(FuturesSearchWindow window,TextView textView){
        this.window = window;
        this.view = textView;
    }

    //點選作業
    @Override
    public void onClick(View v) {

        window.showPickerDialog(window.categories,new CategoryItemListener(this));
    }
}
