package com.drateto.variable.object;

/**
 * A fragment that handles the answer to the permissions it asked for.
 */
public interface PermissionFragment {
    /** Returns whether the answer was handled. */
    boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
