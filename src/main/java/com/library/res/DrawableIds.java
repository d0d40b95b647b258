/*
 * Exposes the id of the icon drawable as a constant, assigned once in a static initializer.
 */
package com.library.res;

/**
 * Drawable resource id.
 */
public final class DrawableIds {
    public static final int icon;
    static {
    	icon = R.drawable.icon;
    }
}
