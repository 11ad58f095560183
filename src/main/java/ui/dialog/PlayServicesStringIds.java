package ui.dialog;

public final class PlayServicesStringIds {
    public static final int common_google_play_services_unknown_issue;
    static {
        // Assigned in a static block, so it is not a compile-time constant and cannot be a switch
        // case label.
        common_google_play_services_unknown_issue = com.pellaza.R.string.common_google_play_services_unknown_issue;
    }
}
