// Stand-in for the Facebook SDK's Facebook error: an error Facebook answered with.
package com.library.res;

public class e extends Exception {
	public e(final String message) {
		super(message);
	}
}
