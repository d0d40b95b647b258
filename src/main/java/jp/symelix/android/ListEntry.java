/*
 * Plain holder of a type, label and value; toString returns only the label.
 */
package jp.symelix.android;

/**
 * リスト表示のための情報を保持します
 * 
 */
public final class ListEntry {
  public int type = 0;
  public String label = null;
  public String value = null;

  @Override
  public final String toString() {
    return label;
  }
}
