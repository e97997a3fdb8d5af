/*
 * Draws a column of item views from a WheelViewAdapter straight onto its canvas, with the current
 * item centred and a fractional offset for smooth turns. scroll starts a timed animation driven by
 * Handler messages on the main looper. Each step works out how far the wheel has gone on an
 * ease-out curve, moves currentItem through setCurrentItem, which fires the change listeners for
 * each new item, and redraws until the time is up. The item size comes from the adapter's first
 * item and is cached until another adapter is set.
 */
package com.velrotro.mizone.game.drinking.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrotro.mizone.game.drinking.view.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the adapter's item views around the current item. It turns only by
 * code (scroll), so a disabled wheel still spins.
 */
public class WheelView extends View {

    /**
     * Delay in milliseconds between animation steps, roughly 60 per second.
     */
    private static final int FRAME_DELAY = 16;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /**
     * The measured height is visibleItems times the item height, and drawing uses it to choose how
     * many slots to draw.
     */
    private int visibleItems = 5;
    private boolean isCyclic;

    private int itemWidth;
    /**
     * 0 means not measured yet; measureItem fills both from item 0.
     */
    private int itemHeight;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    // Parent handed to the adapter; the item views are drawn straight onto this view's canvas.
    private LinearLayout itemsLayout;
    /**
     * Cached item views, one per drawn slot, passed back to the adapter for reuse.
     */
    private View[] itemViews = new View[0];

    /**
     * True from the first scroll until the animation ends; a scroll during a turn restarts the
     * timing without sending onScrollingStarted again.
     */
    private boolean scrolling;
    private int scrollStart;
    private int scrollItems;
    private int scrollTime;
    private long scrollStartTime;
    // Part of an item already passed beyond currentItem, from 0 to 1.
    private float scrollOffset;

    /**
     * Every message runs one animation step; only what 0 is ever sent or removed.
     */
    private Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            step();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Size and cached views are reset, since they came from the old adapter.
        itemWidth = itemHeight = 0;
        itemViews = new View[0];
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items the index is left as it is.
        if (count == 0) {
            return;
        }
        if (isCyclic) {
            // Cyclic wheels wrap, and adding count keeps negatives positive, e.g. -1 with 10 items
            // gives 9.
            index = (index % count + count) % count;
        } else {
            // Non-cyclic wheels clamp, e.g. 12 with 10 items gives 9.
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Listeners hear only real changes, with the old and the new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Turns the wheel by itemsToScroll items in time ms, slowing down to the end. It stops on
     * the current item plus itemsToScroll.
     */
    public void scroll(int itemsToScroll, int time) {
        if (getItemsCount() == 0) {
            return;
        }
        // Drops any queued step so a restart never runs two chains.
        animationHandler.removeMessages(0);
        // The target is counted from where the wheel stands now, even in mid-turn; the fraction
        // shown so far is replaced when the next step computes a new offset.
        scrollStart = currentItem;
        scrollItems = itemsToScroll;
        scrollTime = time;
        scrollStartTime = SystemClock.uptimeMillis();
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
        animationHandler.sendEmptyMessage(0);
    }

    private void step() {
        long elapsed = SystemClock.uptimeMillis() - scrollStartTime;
        // At or past the end time the wheel lands exactly on the target and clears the offset; a
        // time of 0 or less ends on the first step.
        if (elapsed >= scrollTime) {
            scrollOffset = 0;
            setCurrentItem(scrollStart + scrollItems);
            scrolling = false;
            invalidate();
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
            return;
        }
        // Ease-out: passed = items × (1 − t²) with t running from 1 to 0, e.g. 10 items over 1000
        // ms at 500 ms gives t 0.5 and passed 7.5, so item start+7 with offset 0.5.
        float t = 1f - (float) elapsed / scrollTime;
        float passed = scrollItems * (1f - t * t);
        // floor keeps the offset within 0 to 1 for backward turns too, e.g. passed -2.25 gives
        // whole -3 and offset 0.75.
        int whole = (int) Math.floor(passed);
        scrollOffset = passed - whole;
        // On a non-cyclic wheel setCurrentItem clamps, so a turn past either end stops at the
        // first or last item while the offset keeps moving.
        setCurrentItem(scrollStart + whole);
        invalidate();
        animationHandler.sendEmptyMessageDelayed(0, FRAME_DELAY);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void measureItem() {
        // Measured once per adapter; skipped while itemHeight is set or there are no items.
        if (itemHeight > 0 || getItemsCount() == 0) {
            return;
        }
        // Only item 0 sets the size used for every item.
        View view = viewAdapter.getItem(0, null, itemsLayout);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Fixed positive sizes in the layout params win; otherwise the view's unconstrained
        // measured size is used.
        if (params != null && params.width > 0 && params.height > 0) {
            itemWidth = params.width;
            itemHeight = params.height;
        } else {
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemWidth = view.getMeasuredWidth();
            itemHeight = view.getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureItem();
        // resolveSize lets the parent's spec override the wanted size: one item wide and
        // visibleItems items tall.
        setMeasuredDimension(resolveSize(itemWidth, widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measureItem();
        if (itemHeight == 0) {
            return;
        }
        // One extra item on each side covers the part uncovered while turning.
        int half = visibleItems / 2 + 1;
        // Slots number 2·half+1, e.g. 5 visible items give half 3 and 7 slots.
        if (itemViews.length != 2 * half + 1) {
            itemViews = new View[2 * half + 1];
        }
        canvas.save();
        // Shifts up so the centre slot sits in the middle, then by scrollOffset more items, e.g.
        // height 250, item 50, half 3 and offset 0.5 give (250−50)/2 − 3.5·50 = −75.
        canvas.translate(0, (getHeight() - itemHeight) / 2f - (half + scrollOffset) * itemHeight);
        for (int i = -half; i <= half; i++) {
            // Slot i shows currentItem + i, reusing the view last drawn in that slot.
            View view = getItemView(currentItem + i, itemViews[i + half]);
            if (view != null) {
                itemViews[i + half] = view;
                // Each view is measured and laid out at full width and item height at 0,0, and the
                // canvas translation places it.
                view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                view.layout(0, 0, getWidth(), itemHeight);
                view.draw(canvas);
            }
            // The translation also runs for an empty slot, so later items keep their places.
            canvas.translate(0, itemHeight);
        }
        canvas.restore();
    }

    private View getItemView(int index, View cachedView) {
        int count = getItemsCount();
        if (isCyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            // Outside the data on a non-cyclic wheel, the adapter's empty item is used.
            return viewAdapter.getEmptyItem(cachedView, itemsLayout);
        }
        return viewAdapter.getItem(index, cachedView, itemsLayout);
    }
}
