package com.markupartist.android.widget.a;

/**
 * Resource id used by the pull-to-refresh list.
 */
public final class d {
    public static final int a;

    static {
        // Set in a static block, so callers read the field at runtime.
        a = 2130903048;
    }
}
