// Stand-in for the Facebook SDK's Facebook error: an error Facebook answered with.
package com.facebook.android;

public class FacebookError extends Exception {
	public FacebookError(final String message) {
		super(message);
	}
}
