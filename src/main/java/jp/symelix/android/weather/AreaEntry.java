/*
 * Pairs a display name with a region number used to group and look up entries.
 */
package jp.symelix.android.weather;

public final class AreaEntry {
    public int index;
    public int region;
    public String name;

    public AreaEntry(int region, String name) {
        this.region = region;
        this.name = name;
    }
}
