// Stand-in for the Facebook SDK's sign-in listener: told how the sign-in dialog ended.
package com.library.res;

import android.os.Bundle;

public interface d {
	/**
	 * Signed in; values holds access_token (and expires_in when the page gave one).
	 */
	void a(Bundle values);

	/**
	 * The user closed the dialog.
	 */
	void a();

	/**
	 * Facebook answered with an error.
	 */
	void a(e error);

	/**
	 * The sign-in page could not be loaded.
	 */
	void a(com.a.a.a error);
}
