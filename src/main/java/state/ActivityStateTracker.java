package state;

/**
 * Whether a stock screen is in the foreground: the screens set it inactive when they pause and
 * active when they resume.
 */
public final class ActivityStateTracker {
    private static final ActivityStateTracker INSTANCE = new ActivityStateTracker();
    private volatile boolean active = true;

    private ActivityStateTracker() {
    }

    public static ActivityStateTracker getInstance() {
        return INSTANCE;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
