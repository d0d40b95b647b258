package jp.symelix.android;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

/**
 * Forwards each column binding to MainActivity.bindTimelineColumn. The returned boolean tells
 * SimpleCursorAdapter whether the view was bound or default binding should apply.
 */
final class TimelineViewBinder implements SimpleCursorAdapter.ViewBinder {
  TimelineViewBinder(TimelineAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
    return adapter.activity.bindTimelineColumn(view, cursor, columnIndex);
  }

  final TimelineAdapter adapter;
}
