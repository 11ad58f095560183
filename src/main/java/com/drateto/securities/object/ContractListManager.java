package com.drateto.securities.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The foreign futures contract lists (ELIST, PLIST, OLIST) as downloaded: per list its version
 * and its markets (contract groups). The screens work on the selected list.
 *
 * List text: one item a line, fields separated by "|":
 * "M|market code|market name" starts a market, and "C|code|name|range id|Y or N" adds a contract
 * (offered or not) to the market above it. Other lines are skipped.
 */
public class ContractListManager {
    private static ContractListManager instance;

    public static boolean eListLoaded;
    public static boolean pListLoaded;
    public static boolean oListLoaded;

    private final Map<String, List<ContractGroup>> lists = new HashMap<String, List<ContractGroup>>();
    private final Map<String, String> versions = new HashMap<String, String>();
    private String selected = "";

    public static synchronized ContractListManager getInstance() {
        if (instance == null) {
            instance = new ContractListManager();
        }
        return instance;
    }

    /** Replaces a list with the one in text; it becomes the selected list (the screen reads its codes at once). */
    public void load(String text, String listType) {
        selected = listType;
        List<ContractGroup> groups = new ArrayList<ContractGroup>();
        ContractGroup current = null;
        for (String line : text.split("\r?\n")) {
            String[] f = line.split("\\|", -1);
            if (f.length >= 3 && f[0].equals("M")) {
                current = new ContractGroup();
                current.code = f[1].trim();
                current.name = f[2].trim();
                groups.add(current);
            } else if (f.length >= 4 && f[0].equals("C") && current != null) {
                boolean enabled = f.length < 5 || !f[4].trim().equalsIgnoreCase("N");
                current.add(new ContractGroup.ContractEntry(f[1].trim(), f[2].trim(), f[3].trim(), enabled));
            }
        }
        lists.put(listType, groups);
    }

    public String getVersion(String listType) {
        String v = versions.get(listType);
        return v == null ? "" : v;
    }

    public void setVersion(String listType, String version) {
        versions.put(listType, version);
    }

    /** Makes a list the one getCodes, getNames and getGroup read. */
    public void select(String listType) {
        selected = listType;
    }

    private List<ContractGroup> groups() {
        List<ContractGroup> g = lists.get(selected);
        return g == null ? new ArrayList<ContractGroup>() : g;
    }

    /** The market codes of the selected list, or null when it is not loaded. */
    public String[] getCodes() {
        if (!lists.containsKey(selected)) {
            return null;
        }
        List<ContractGroup> g = groups();
        String[] codes = new String[g.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = g.get(i).code;
        }
        return codes;
    }

    /** The market names of the selected list, parallel to getCodes. */
    public String[] getNames() {
        List<ContractGroup> g = groups();
        String[] names = new String[g.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = g.get(i).name;
        }
        return names;
    }

    public ContractGroup getGroup(int index) {
        List<ContractGroup> g = groups();
        return index >= 0 && index < g.size() ? g.get(index) : null;
    }
}
