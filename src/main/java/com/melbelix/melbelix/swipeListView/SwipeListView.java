/*
 * Lets a row be dragged left to reveal the view behind it. dispatchTouchEvent records where each
 * gesture starts (position, row, front view, its translation) and closes an open row when a
 * different one is touched. onInterceptTouchEvent and onTouchEvent use startSwipe to decide when a
 * horizontal drag becomes a swipe, then move the front view and let finishSwipe settle it open or
 * closed; taps go to performTap. At most one row is open at a time, tracked in openedPosition and
 * openedFront, and recycling, data changes and setAdapter all reset that state. Positions handed
 * to the listener have the header count subtracted.
 */
package com.melbelix.melbelix.swipeListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melbelix.melbelix.melbelix.R;

/**
 * 可左滑的ListView。每行布局包含 id 为 front 的前视图和 id 为 behind 的背视图(背视图在前视图下面),
 * 左滑时前视图向左移动 (行宽 - offsetLeft),露出背视图;右滑、点击其他行或列表滚动时关闭。
 */
public class SwipeListView extends ListView {

    /**
     * Values a listener may return from onChangeSwipeMode; only NONE and RIGHT stop a closed row
     * from opening, while DEFAULT, BOTH and LEFT all let it open.
     */
    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;
    /**
     * The single action value this class passes to onStartOpen.
     */
    public static final int SWIPE_ACTION_REVEAL = 0;

    private static final long ANIMATION_TIME = 200;

    /**
     * Defaults to 0, so an open row slides by its full width unless set.
     */
    private int offsetLeft;
    private SwipeListViewListener swipeListViewListener;
    private ListAdapter observedAdapter;
    private final int touchSlop;

    /**
     * Per-gesture state, all reset on ACTION_DOWN; startTranslation lets a drag on an already open
     * row start from its open offset instead of from 0.
     */
    private float downX, downY, startTranslation;
    private int downPosition = INVALID_POSITION;
    private View downRow, downFront;
    /**
     * swiping means the gesture now drives a front view; moved means the finger passed the slop
     * without swiping, which rules out a tap; eating means the gesture closed another row and is
     * swallowed until it ends.
     */
    private boolean swiping, moved, eating;

    /**
     * Holds the ListView position including headers, the same numbering pointToPosition returns,
     * or INVALID_POSITION when no row is open.
     */
    private int openedPosition = INVALID_POSITION;
    private View openedFront;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            listChanged();
        }

        @Override
        public void onInvalidated() {
            listChanged();
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 回收的行恢复为关闭状态
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // A row view going to the scrap heap will be reused for another item, so any slide
                // on it must be undone first.
                View front = view.findViewById(R.id.front);
                if (front != null) {
                    // Without clearing this, a later close would animate a view that by then shows
                    // a different item.
                    if (front == openedFront) {
                        openedFront = null;
                        openedPosition = INVALID_POSITION;
                    }
                    // A running animation is cancelled first, otherwise it would go on moving the
                    // view after the reset to 0.
                    front.animate().cancel();
                    front.setTranslationX(0);
                }
            }
        });
    }

    /** 打开后前视图左边保留的宽度 */
    public void setOffsetLeft(int offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            // Unregistering the previous adapter stops its changes from resetting this list after
            // it is replaced.
            observedAdapter.unregisterDataSetObserver(observer);
        }
        // The open row belongs to the old data, so it is forgotten before the new adapter lays
        // out.
        openedFront = null;
        openedPosition = INVALID_POSITION;
        super.setAdapter(adapter);
        // The adapter passed in is kept rather than getAdapter(), which returns a header wrapper
        // when headers exist, so the later unregister reaches the same object that was registered.
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    /** 关闭已打开的行 */
    public void closeOpenedItems() {
        if (openedFront != null) {
            View front = openedFront;
            // Converted to the data position before the state is cleared; the listener gets
            // onStartClose now and onClosed when the 200 ms animation ends.
            int position = openedPosition - getHeaderViewsCount();
            // State is cleared before animating, so a touch during the close is not treated as
            // touching an open row.
            openedFront = null;
            openedPosition = INVALID_POSITION;
            if (swipeListViewListener != null) swipeListViewListener.onStartClose(position, false);
            animateFront(front, position, false);
        }
    }

    private void listChanged() {
        // Every visible front snaps back to 0 without animation and without open or close
        // callbacks; the listener only hears onListChanged.
        for (int i = 0; i < getChildCount(); i++) {
            View front = getChildAt(i).findViewById(R.id.front);
            if (front != null) {
                front.animate().cancel();
                front.setTranslationX(0);
            }
        }
        openedFront = null;
        openedPosition = INVALID_POSITION;
        swiping = false;
        if (swipeListViewListener != null) swipeListViewListener.onListChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Handled in dispatch because it sees every event before interception or children, so the
        // gesture state is set even when a child takes the down.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            moved = false;
            eating = false;
            // INVALID_POSITION when the touch falls outside any row; downRow and downFront are
            // then null, which rules out both a swipe and a tap.
            downPosition = pointToPosition((int) downX, (int) downY);
            // getChildAt takes an index among visible children, hence position minus the first
            // visible position.
            downRow = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
            downFront = downRow == null ? null : downRow.findViewById(R.id.front);
            // For a row 720 px wide with offsetLeft 120 that is already open, this reads -600.
            startTranslation = downFront == null ? 0 : downFront.getTranslationX();
            // Touching the open row itself does not close it here; that is left to a tap on its
            // front or a drag to the right.
            if (openedFront != null && downPosition != openedPosition) {
                // 点击其他位置:关闭已打开的行,本次触摸不再传递
                closeOpenedItems();
                // The intercept below then returns true from the down onward, so this whole
                // gesture stays in onTouchEvent and never reaches a row or a click.
                eating = true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (eating) return true;
        // Intercepting a move that starts a swipe takes the gesture away from a child of the row,
        // such as a button, which then receives ACTION_CANCEL.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (eating) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) eating = false;
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !swiping) {
            if (startSwipe(ev)) {
                // A copied event with ACTION_CANCEL makes ListView drop its pressed state, pending
                // long press and scroll tracking before the swipe takes over.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            } else if (Math.abs(ev.getY() - downY) > touchSlop) {
                moved = true;
                closeOpenedItems();
            } else if (Math.abs(ev.getX() - downX) > touchSlop) {
                moved = true;
            }
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Clamped between -openDistance and 0: with openDistance 600 and startTranslation
                // 0, a finger moved 700 px left gives -600, and one moved 50 px right gives 0.
                float x = Math.max(-openDistance(downFront), Math.min(0, startTranslation + ev.getX() - downX));
                downFront.setTranslationX(x);
                if (swipeListViewListener != null) swipeListViewListener.onMove(downPosition - getHeaderViewsCount(), x);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                finishSwipe();
            }
            // Returning true without calling super keeps ListView from scrolling while a row is
            // dragged.
            return true;
        }
        // A tap needs a down on a row and no movement past the slop; performTap runs before
        // ListView's own handling of the up.
        if (action == MotionEvent.ACTION_UP && !moved && downRow != null) {
            performTap(ev.getX(), ev.getY());
        }
        return super.onTouchEvent(ev);
    }

    /** 水平滑动超过阈值时开始滑动该行 */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // The drag must exceed the slop and be more horizontal than vertical: with a slop of 16,
        // dx -20 and dy 10 starts a swipe, while dx -20 and dy 25 does not.
        if (swiping || downFront == null || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
            return false;
        }
        int position = downPosition - getHeaderViewsCount();
        // The open row may be dragged either way, and onStartClose is only reported for a drag to
        // the right; a closed row ignores rightward drags.
        if (downPosition == openedPosition) {
            if (dx > 0 && swipeListViewListener != null) swipeListViewListener.onStartClose(position, false);
        } else {
            if (dx > 0) return false;
            // With no listener the mode is DEFAULT, so every row can open.
            int mode = swipeListViewListener == null ? SWIPE_MODE_DEFAULT : swipeListViewListener.onChangeSwipeMode(position);
            if (mode == SWIPE_MODE_NONE || mode == SWIPE_MODE_RIGHT) return false;
            if (swipeListViewListener != null) swipeListViewListener.onStartOpen(position, SWIPE_ACTION_REVEAL, false);
        }
        swiping = true;
        // Keeps a scrolling parent from taking the rest of this gesture away from the swipe.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void finishSwipe() {
        swiping = false;
        int position = downPosition - getHeaderViewsCount();
        // The row settles open once dragged past half its open distance: with 600, a release at
        // -320 opens and -280 closes.
        boolean open = downFront.getTranslationX() < -openDistance(downFront) / 2;
        if (open) {
            openedPosition = downPosition;
            openedFront = downFront;
        } else if (downPosition == openedPosition) {
            openedPosition = INVALID_POSITION;
            openedFront = null;
        }
        // Runs even when the row ends where it started, so each swipe ends with onOpened or
        // onClosed.
        animateFront(downFront, position, open);
    }

    private void performTap(float x, float y) {
        int position = downPosition - getHeaderViewsCount();
        // The front is tested first and covers the back view, so the back only receives taps in
        // the strip the front uncovers; a tap on the open row's front closes it instead of
        // clicking.
        if (hits(downFront, x, y)) {
            if (downPosition == openedPosition) {
                closeOpenedItems();
            } else if (swipeListViewListener != null) {
                swipeListViewListener.onClickFrontView(position);
            }
        } else if (hits(downRow.findViewById(R.id.behind), x, y) && swipeListViewListener != null) {
            swipeListViewListener.onClickBackView(position);
        }
    }

    private float openDistance(View front) {
        // Math.max keeps the distance at 0 when offsetLeft exceeds the width, or before layout
        // when the width is 0, so such a row cannot slide.
        return Math.max(0, front.getWidth() - offsetLeft);
    }

    private void animateFront(View front, final int position, final boolean open) {
        front.animate().translationX(open ? -openDistance(front) : 0).setDuration(ANIMATION_TIME)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the animation ends, so one set or cleared
                        // during the 200 ms is the one that hears the result.
                        if (swipeListViewListener == null) return;
                        if (open) swipeListViewListener.onOpened(position, false);
                        else swipeListViewListener.onClosed(position, false);
                    }
                });
    }

    /** (x, y) 为本列表坐标,判断是否落在 v 的可见区域内(含平移) */
    private boolean hits(View v, float x, float y) {
        // Views that are not VISIBLE never count as hit.
        if (v == null || v.getVisibility() != VISIBLE) return false;
        Rect rect = new Rect();
        // Gives the view's bounds in its parent's coordinates, translation included, so a slid
        // front is tested where it is drawn.
        v.getHitRect(rect);
        ViewParent parent = v.getParent();
        // Each ancestor up to this list adds its offset minus its scroll; if the chain reaches a
        // non-View parent first, the view is not inside this list and the point misses.
        while (parent != this) {
            if (!(parent instanceof View)) return false;
            View p = (View) parent;
            rect.offset(p.getLeft() - p.getScrollX(), p.getTop() - p.getScrollY());
            parent = p.getParent();
        }
        return rect.contains((int) x, (int) y);
    }
}
