// Stand-in for the Facebook SDK's dialog error: the sign-in page failed to load.
package com.a.a;

public class a extends Exception {
	public a(final String message) {
		super(message);
	}
}
