package com.drateto.securities.accounts;

/** The function menu a trading web page can name (PostCallback.onFunction): sections of functions. */
public class FunctionMenu {
    public static class Section {
        public static class Function {
        }
    }
}
