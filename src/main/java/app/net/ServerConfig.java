/*
 * Holds fixed int identifiers under the names other code reads; seven are blank finals set in the
 * static initializer, which Java allows as long as each is assigned exactly once there.
 */
package app.net;

public final class ServerConfig {
    public static final int app_name = 2131886142;
    public static final int prod_id, test_ipb_ip, test_osf_push_ip;
    public static final int test_osf_query_ip, test_tp_ip, test_tw_push_ip, test_tw_query_ip;
    public static final int so_name = 2131886662;
    public static final int so_ver = 2131886666;
    public static final int status_bar_notification_info_overflow = 2131886713;

    static  {
        prod_id = 2131886625;
        test_ipb_ip = 2131886752;
        test_osf_push_ip = 2131886753;
        test_osf_query_ip = 2131886754;
        test_tp_ip = 2131886755;
        test_tw_push_ip = 2131886756;
        test_tw_query_ip = 2131886757;
    }
}
