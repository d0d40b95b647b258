// Stand-in for the Facebook SDK's dialog error: the sign-in page failed to load.
package com.facebook.android;

public class DialogError extends Exception {
	public DialogError(final String message) {
		super(message);
	}
}
