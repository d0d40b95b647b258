package com.markupartist.android.widget.a;

/**
 * Resource ids used by the pull-to-refresh list.
 */
public final class e {
    public static final int a;
    public static final int b;
    public static final int c;
    public static final int d;

    static {
        // Set in a static block, so callers read these fields at runtime.
        a = 2130968577;
        b = 2130968579;
        c = 2130968578;
        d = 2130968580;
    }
}
