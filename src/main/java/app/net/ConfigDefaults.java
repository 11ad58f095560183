package app.net;

public class ConfigDefaults {
    // each server's bit in NetworkManager.networkStatusBits while it is down, as MainActivity.applyStatusFlags reads them
    public static final String[] blanks = {"S", "P", "p", "E", "e", "HKQ", "HKP", "DHKQ", "DHKP", "SSQ", "SSP", "DSSQ",
                                            "DSSP", "USQ", "USP", "DUSQ", "DUSP", "ws"};
    public static final int[] emptyInts = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072};
}
