package com.markupartist.android.widget.a;

/**
 * Resource ids used by the pull-to-refresh list.
 */
public final class c {
    public static final int a;
    public static final int b;
    public static final int c;
    public static final int d;

    static {
        // Set in a static block, so callers read these fields at runtime.
        a = 2131165267;
        b = 2131165266;
        c = 2131165268;
        d = 2131165269;
    }
}
