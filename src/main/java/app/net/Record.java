package app.net;

public class Record {
    public int code;
    public Object extra;
    public byte[] data;
    public String value;
    public String[][] fields;
    public String name;
    /** HTTP answers: the header lines, the body bytes and the status code. */
    public String header;
    public byte[] body;
    public int count;
}
