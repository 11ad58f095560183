package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * A two-column ranking (for example risers and fallers): the rows of each column and their
 * count.
 */
public class RankingResult {
    public int count;
    public ArrayList<STKItem> leftList = new ArrayList<STKItem>();
    public ArrayList<STKItem> rightList = new ArrayList<STKItem>();
}
