package channel;

/**
 * One row of the built-in channel table (assets NewsChannel/table.txt): the channel id and the
 * version of its icon, which is copied again when the table names a newer one.
 */
public class ChannelEntry {
    public String id;
    public String version;
}
