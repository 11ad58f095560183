/*
 * Holds a named group of stock codes with one STKItem per code, padded by updateCodes to at least
 * three entries.
 */
package com.pellaza.customize;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class StockGroup {

    String code;
    String name;
    ArrayList<String> codes;
    ArrayList<STKItem> items;

    public StockGroup(String name, String code, ArrayList<String> codes) {
        this.name = name;
        this.code = code;
        this.codes = codes;
        updateCodes(codes);
    }

    public ArrayList<STKItem> getItems() {
        return items;
    }

    public ArrayList<String> getCodes() {
        return codes;
    }

    /**
     * Adopts and appends to the caller's list. For codes A and B, countLess is 1, so codes becomes
     * A, B, "--" and items gains a third STKItem with no code. Null or empty input yields a new
     * list of three "--" with three blank items.
     */
    public void updateCodes(ArrayList<String> codes) {
        this.codes = codes;
        this.items = new ArrayList<>();

        if (codes != null && codes.size() > 0) {
            for (int i = 0; i < codes.size(); i++) {
                STKItem item = new STKItem();
                item.code = codes.get(i);
                items.add(item);
            }

            //不足三個代碼時以 "--" 補齊
            int countLess = 3 - codes.size();
            if (countLess > 0) {
                for (int i = 0; i < countLess; i++) {
                    this.codes.add("--");
                    STKItem item = new STKItem();
                    items.add(item);
                }
            }
        }
        else {
            this.codes = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                this.codes.add("--");
                STKItem item = new STKItem();

                items.add(item);
            }
        }
    }

    /**
     * Leaves both lists null, so the getters return null until updateCodes is called.
     */
    public StockGroup(){
        this.name = "";
        this.code = "";
        this.codes = null;
        this.items = null;
    }
}
