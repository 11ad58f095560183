/*
 * Declares five read-only flags that describe a view's current state.
 */
package app.plugin;

public interface ViewStateFlags {
    boolean isShowing();
    boolean isCancelable();
    boolean isReadOnly();
    boolean isChanged();
    boolean isSaved();
}
