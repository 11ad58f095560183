package app.net;

public class ConfigDefaults {
    public static final String[] blanks = {"", "", "", "", "", "", "", "", "", "", "", "",
                                            "", "", "", "", "", "", ""};
    public static final int[] emptyInts = {};
}
