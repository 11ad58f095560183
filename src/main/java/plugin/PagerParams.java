package plugin;

/** The host's answer to PagerArgs. */
public class PagerParams {
}
