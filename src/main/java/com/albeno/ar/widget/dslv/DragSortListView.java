package com.albeno.ar.widget.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered and removed by touch. A long press lifts a row, which then
 * follows the finger; letting go drops it on the row under its centre and calls
 * DropListener.drop(from, to). Swiping a row sideways by more than a third of the list's width
 * calls RemoveListener.remove(which). The listeners change the adapter; the list's check states
 * are moved along with removeCheckState and moveCheckState.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private int touchSlop;

    private int downX;
    private int downY;
    private int lastY;

    /** Row being dragged, or INVALID_POSITION. */
    private int dragPosition = INVALID_POSITION;
    private Bitmap floatBitmap;
    private int floatOffsetY;
    private Paint floatPaint = new Paint();

    /** Row being swiped, or INVALID_POSITION. */
    private int swipePosition = INVALID_POSITION;
    private View swipeView;

    public DragSortListView(Context context) {
        super(context);
        init(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The lifted row is drawn at 200 of 255 alpha.
        floatPaint.setAlpha(200);
        // Set on super because a long press is what starts a drag. It starts one only when a drop
        // listener is set and no swipe is in progress.
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (dropListener == null || swipePosition != INVALID_POSITION) {
                    return false;
                }
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    private void startDrag(View row, int position) {
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        // lastY comes from the touch that led to the long press, so the finger keeps its spot on
        // the lifted row.
        floatOffsetY = lastY - row.getTop();
        dragPosition = position;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        }
        // Updated on every event; startDrag and dispatchDraw read it.
        lastY = y;

        if (dragPosition != INVALID_POSITION) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Near the top or bottom edge the list scrolls under the lifted row.
                if (y < getHeight() / 6) {
                    // Scrolls by the touch slop, in pixels, on each move event near an edge.
                    smoothScrollBy(-touchSlop, 0);
                } else if (y > getHeight() * 5 / 6) {
                    smoothScrollBy(touchSlop, 0);
                }
                invalidate();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int from = dragPosition;
                // The drop row is taken from the centre of the lifted picture, not from the
                // finger.
                int to = getDropPosition(y - floatOffsetY + floatBitmap.getHeight() / 2);
                // Drag state is cleared before drop() runs. On CANCEL the drag ends without any
                // call.
                stopDrag();
                if (action == MotionEvent.ACTION_UP) {
                    dropListener.drop(from, to);
                }
            }
            // While dragging, the list itself gets no events, so it neither scrolls nor clicks.
            return true;
        }

        if (swipePosition == INVALID_POSITION && action == MotionEvent.ACTION_MOVE && removeListener != null
                && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > 2 * Math.abs(y - downY)) {
            // The row is taken from the down point, not from where the finger is now.
            int position = pointToPosition(downX, downY);
            if (position != INVALID_POSITION) {
                // The list stops tracking this touch as a tap, long press or scroll.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                // The copy is recycled only after super has handled it.
                cancel.recycle();
                swipePosition = position;
                // The child index is the adapter position minus the first visible position.
                swipeView = getChildAt(position - getFirstVisiblePosition());
            }
        }
        if (swipePosition != INVALID_POSITION) {
            if (action == MotionEvent.ACTION_MOVE) {
                swipeView.setTranslationX(x - downX);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int which = swipePosition;
                // The row snaps back before remove() runs. A CANCEL, or an UP within a third of
                // the width, only snaps it back.
                swipeView.setTranslationX(0);
                swipeView = null;
                swipePosition = INVALID_POSITION;
                // For example, with width 900 the row must move more than 300 px.
                if (action == MotionEvent.ACTION_UP && Math.abs(x - downX) > getWidth() / 3) {
                    removeListener.remove(which);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** The first row whose bottom is below y, or the last row. */
    private int getDropPosition(int y) {
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        // Below all rows, the drop goes to the last visible row.
        return getLastVisiblePosition();
    }

    private void stopDrag() {
        dragPosition = INVALID_POSITION;
        // Safe to recycle here because dispatchDraw checks dragPosition, already cleared, before
        // drawing the bitmap.
        floatBitmap.recycle();
        floatBitmap = null;
        invalidate();
    }

    /** The lifted row is not drawn in place; its picture is drawn under the finger instead. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The test uses adapter positions, so it follows the lifted row even as the list scrolls
        // and child views are reused.
        if (dragPosition != INVALID_POSITION && getPositionForView(child) == dragPosition) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragPosition != INVALID_POSITION) {
            // Drawn at x 0, with its top at the finger minus the grab offset.
            canvas.drawBitmap(floatBitmap, 0, lastY - floatOffsetY, floatPaint);
        }
    }

    /**
     * After the item at which was removed: its check state goes and the states after it move up.
     */
    public void removeCheckState(int which) {
        // getCheckedItemPositions returns null when the list has no choice mode; then nothing is
        // changed.
        SparseBooleanArray checked = getCheckedItemPositions();
        if (checked == null) {
            return;
        }
        SparseBooleanArray moved = new SparseBooleanArray();
        for (int i = 0; i < checked.size(); i++) {
            int position = checked.keyAt(i);
            if (checked.valueAt(i) && position != which) {
                // For example, checked {1, 3, 5} with which = 3 becomes {1, 4}.
                moved.put(position > which ? position - 1 : position, true);
            }
        }
        setCheckStates(moved);
    }

    /**
     * After the item at from was moved to to: its check state goes with it and the states
     * between shift by one.
     */
    public void moveCheckState(int from, int to) {
        SparseBooleanArray checked = getCheckedItemPositions();
        if (checked == null) {
            return;
        }
        SparseBooleanArray moved = new SparseBooleanArray();
        for (int i = 0; i < checked.size(); i++) {
            int position = checked.keyAt(i);
            if (!checked.valueAt(i)) {
                continue;
            }
            if (position == from) {
                // For example, moving from 1 to 4 with checked {1, 2, 5} gives {4, 1, 5}: 1 goes
                // to 4, 2 shifts up to 1, and 5 is unchanged.
                position = to;
            } else if (from < to && position > from && position <= to) {
                position--;
            } else if (to < from && position >= to && position < from) {
                // For example, moving from 4 to 1 with checked {1, 4} gives {2, 1}.
                position++;
            }
            moved.put(position, true);
        }
        setCheckStates(moved);
    }

    private void setCheckStates(SparseBooleanArray states) {
        // Cleared first so that every position not in states ends up unchecked.
        clearChoices();
        for (int i = 0; i < states.size(); i++) {
            setItemChecked(states.keyAt(i), true);
        }
    }
}
