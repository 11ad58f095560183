package com.drateto.securities.object;

import java.util.ArrayList;
import java.util.List;

/**
 * One market's group of foreign futures contracts in a contract list.
 */
public class ContractGroup {
    /** One contract: code, name, price range id, and whether it is offered. */
    public static class ContractEntry {
        public String code = "";
        public String name = "";
        public String rangeId = "";
        public boolean enabled = true;

        public ContractEntry() {
        }

        public ContractEntry(String code, String name, String rangeId, boolean enabled) {
            this.code = code;
            this.name = name;
            this.rangeId = rangeId;
            this.enabled = enabled;
        }
    }

    public String code = "";
    public String name = "";
    private final List<ContractEntry> entries = new ArrayList<ContractEntry>();

    public void add(ContractEntry entry) {
        entries.add(entry);
    }

    public ContractEntry[] getEntries() {
        return entries.toArray(new ContractEntry[0]);
    }
}
