package ui;

/** A screen that wants to know when the main activity goes to the background or comes back (state codes of MainActivity). */
public interface StateAware {
    void onActivityStateChanged(int state);
}
