package com.drateto.variable.object;

/**
 * The conditions of a warrant search: function, underlying stock, filter, and the numeric
 * conditions (type, side, days, leverage, ratio) with the page asked for.
 */
public class WarrantParameter implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String function;
    private String stock;
    private String filter;
    private int type;
    private int side;
    private int days;
    private int lever;
    private int ratio;
    private int page;
    private int pageSize;

    public String getFunction() {
        return function;
    }

    public String getStock() {
        return stock;
    }

    /** The underlying stock's code. */
    public void setCode(String code) {
        this.stock = code;
    }

    public String getFilter() {
        return filter;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSide() {
        return side;
    }

    public int getDays() {
        return days;
    }

    public int getLever() {
        return lever;
    }

    public int getRatio() {
        return ratio;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

}
