package com.drateto.function.fondation.dao;

import java.util.List;

/**
 * The AFList answer (funds' quotes) as Gson reads it: {"root":{"tcnts":"2","item":[{"stk":..,"n":..,
 * "c1":..,"c2":..,"c3":..}]}}: per fund its code, name, net value, the value's currency and the
 * value's date.
 */
public class FondationListModel {
    private RootDTO root;

    public RootDTO getRoot() {
        return root;
    }

    public static class RootDTO {
        private String tcnts;
        private List<ItemDTO> item;

        public String getTcnts() {
            return tcnts;
        }

        public List<ItemDTO> getItem() {
            return item;
        }

        public static class ItemDTO {
            private String stk;
            private String n;
            private String c1;
            private String c2;
            private String c3;

            public String getStk() {
                return stk;
            }

            public String getN() {
                return n;
            }

            public String getC1() {
                return c1;
            }

            public String getC2() {
                return c2;
            }

            public String getC3() {
                return c3;
            }
        }
    }
}
