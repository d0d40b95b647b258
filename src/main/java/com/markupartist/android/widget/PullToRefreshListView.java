/*
 * Turns a ListView into a pull-to-refresh list by adding a non-selectable header whose top padding
 * grows as the user drags down from the top of the list. onTouchEvent tracks the gesture in
 * pulling and startY and calls pull, refresh or reset, which move the shared state between REST,
 * RELEASE and REFRESHING and update the label, arrow and progress views to match. While
 * REFRESHING, touches never pull, and only onRefreshComplete returns the header to REST. Every
 * touch event is still passed to ListView, so scrolling and item clicks keep working.
 */
package com.markupartist.android.widget;

import java.text.DateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView whose header refreshes the list when it is pulled down and released.
 */
public class PullToRefreshListView extends ListView {
    // Header states.
    private static final int REST = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;

    private OnRefreshListener listener;
    private View header;
    private TextView label;
    private ImageView arrow;
    private ProgressBar progress;
    private TextView updated;
    private RotateAnimation flip;
    private RotateAnimation unflip;
    /**
     * Header's top padding from its layout, read before reset first changes it; every pull adds to
     * this value, and reset and refresh return to it.
     */
    private int restPaddingTop;
    /**
     * Pull distance in pixels, after halving, beyond which a release refreshes.
     */
    private int releaseDistance;
    /**
     * One of REST, RELEASE or REFRESHING; starts as REST through init's call to reset.
     */
    private int state;
    /**
     * True while the current gesture drags the header; only then do MOVE events change the
     * padding.
     */
    private boolean pulling;
    /**
     * Finger y at which the pull began; the pull distance is measured from here.
     */
    private float startY;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here, so each instance builds the same header however it was created.
     */
    private void init(Context context) {
        // Inflated with this list as parent for its layout params but not attached; addHeaderView
        // attaches it below.
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        label = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        arrow = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
        progress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
        updated = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
        arrow.setImageResource(R.drawable.pull_to_refresh_arrow);
        updated.setVisibility(View.GONE);
        restPaddingTop = header.getPaddingTop();
        // Sets the pull label, shows the arrow and hides the progress bar, so a new list starts at
        // rest.
        reset();

        // Both rotate about the arrow's centre over 250 ms; fillAfter keeps the arrow turned after
        // flip ends, and unflip turns it back, so each state change starts where the last one
        // ended.
        flip = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        flip.setDuration(250);
        flip.setFillAfter(true);
        unflip = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        unflip.setDuration(250);
        unflip.setFillAfter(true);

        // The release point is the header's own height, but at least 60dp, so that it still
        // holds when measuring gives no height.
        header.measure(0, 0);
        // E.g. a 90 px header on a density-2 screen gives max(90, 120) = 120, so the finger must
        // travel over 240 px, since the header moves at half speed.
        releaseDistance = Math.max(header.getMeasuredHeight(),
                (int) (60 * context.getResources().getDisplayMetrics().density));

        // Not selectable, so a tap on the header never reaches the item click listener.
        addHeaderView(header, null, false);
    }

    /**
     * Sets the listener told when a pull is released past the release point.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        // May be null; refresh then still enters REFRESHING and waits for onRefreshComplete.
        this.listener = listener;
    }

    /**
     * Ends a refresh: puts the header back at rest and shows the time of this update.
     */
    public void onRefreshComplete() {
        // Clearing REFRESHING here is what lets onTouchEvent start pulls again.
        reset();
        // Short date and time of the end of this refresh in the default locale; the view stays
        // visible from then on.
        updated.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date()));
        updated.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A pull can start at touch-down only at the top of the list and never during a
            // refresh.
            pulling = state != REFRESHING && atTop();
            startY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            if (state == REFRESHING) {
                break;
            }
            if (!pulling && atTop()) {
                // The list reached its top during this gesture: the pull starts here.
                pulling = true;
                startY = y;
            }
            if (pulling) {
                // The header follows half the finger's way down.
                final int distance = (int) ((y - startY) / 2);
                // Moving above the start point ends this pull; if the list is still at the top,
                // the next MOVE restarts it from the finger's new position.
                if (distance < 0) {
                    pulling = false;
                    reset();
                } else {
                    pull(distance);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // Refreshes only when the last pull step reached RELEASE; a shorter pull snaps back.
            if (pulling && state == RELEASE) {
                refresh();
            } else if (state != REFRESHING) {
                reset();
            }
            pulling = false;
            break;
        // A cancelled gesture never refreshes, even past the release point.
        case MotionEvent.ACTION_CANCEL:
            if (state != REFRESHING) {
                reset();
            }
            pulling = false;
            break;
        }
        // Always passed on, so the list still scrolls and clicks while the header is pulled.
        return super.onTouchEvent(event);
    }

    // True when the header is the first visible row and not scrolled up.
    private boolean atTop() {
        // An empty list counts as at the top; otherwise the first row must not sit above the
        // list's top padding.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void pull(int distance) {
        // Padding grows one for one with distance, pushing the rows down.
        setHeaderPaddingTop(restPaddingTop + distance);
        // Strictly greater: at exactly releaseDistance the state stays REST.
        final int next = distance > releaseDistance ? RELEASE : REST;
        // Label and arrow change only when the threshold is crossed, so the animation does not
        // restart on every move.
        if (next != state) {
            state = next;
            label.setText(next == RELEASE ? R.string.pull_to_refresh_release_label
                    : R.string.pull_to_refresh_pull_label);
            arrow.startAnimation(next == RELEASE ? flip : unflip);
        }
    }

    private void refresh() {
        state = REFRESHING;
        // The header collapses to its rest padding while the progress bar shows.
        setHeaderPaddingTop(restPaddingTop);
        label.setText(R.string.pull_to_refresh_refreshing_label);
        // Drops the rotation kept by fillAfter, so the arrow is upright when reset shows it again.
        arrow.clearAnimation();
        arrow.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void reset() {
        state = REST;
        // Also undoes the padding of a pull that was cancelled or too short.
        setHeaderPaddingTop(restPaddingTop);
        label.setText(R.string.pull_to_refresh_pull_label);
        arrow.clearAnimation();
        arrow.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    private void setHeaderPaddingTop(int top) {
        // Only the top padding changes; the other three keep the header's current values.
        header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(),
                header.getPaddingBottom());
    }
}
