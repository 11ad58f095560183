package com.drateto.function;

/**
 * Flags that one function screen sets for another.
 */
public class FunctionFlags {
    /** While set, the smart picking pager moves on swipes without selecting the page (SmartChooseFragment). */
    public static boolean pageSelectLocked = false;
}
