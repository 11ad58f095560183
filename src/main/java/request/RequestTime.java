package request;

/** The label of a timed request: the request time (yyyyMMddHHmmss) the signature was made with. */
public class RequestTime {
    public static String create(String time) {
        return time;
    }
}
