/*
 * Declares an empty final class with no constants or behavior.
 */
package jp.symelix.android.timeline;

public final class TimeLineConstants {
}
