/*
 * Plain data holder for one profile row; code in the package sets the fields directly, and
 * toString supplies the row text.
 */
package jp.symelix.android.qr;

/**
 * One profile row. displayName is the halfwidth phonetic name, null when the contact has none.
 */
final class ContactItem {
	String mimeType;
	String value;
	String displayName;
	String familyName;
	String givenName;
	String phoneticFamily;
	String phoneticGiven;
	boolean checked;

	/**
	 * The list row shows value.
	 */
	@Override
	public String toString() {
		return value;
	}
}
