package app.net;

public class Record {
    public int code;
    public Object extra;
    public byte[] data;
    public String value;
    public String[][] fields;
    public String name;
}
