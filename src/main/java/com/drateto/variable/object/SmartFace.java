package com.drateto.variable.object;

/**
 * A condition chosen (checkFlag 1) or matched (checkFlag 0) in the smart stock picking group.
 */
public class SmartFace {
    public String id = "";
    public String name = "";
    public String stockType = "";
    public int checkFlag;
}
