package com.welvario.android.swyftapi.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows VISIBLE_ITEMS rows of its adapter around the current item, which sits between two lines
 * in the middle. Dragging and flinging move the rows; when they stop, the nearest row settles in
 * the middle. Every change of the current item is passed to the changing listeners.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int itemHeight;
	// How far the rows are drawn below their place, in pixels; between -itemHeight/2 and
	// itemHeight/2 except while an animated setCurrentItem settles.
	private int scrollingOffset;
	// The rows drawn: the visible ones and one more above and below.
	private View[] rows = new View[VISIBLE_ITEMS + 2];
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint linePaint = new Paint();

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	// true while the scroller moves the offset back to 0, false while it runs a fling
	private boolean justifying;

	public WheelView(Context context) {
		super(context);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling or settling; a half-done settle snaps to 0 so the drag
				// starts from an aligned row.
				scroller.forceFinished(true);
				if (justifying)
					scrollingOffset = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, so it is negated and the rows
				// follow the finger.
				scroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				justifying = false;
				lastScrollY = 0;
				// Unbounded limits: computeScroll passes each change since lastScrollY to scroll,
				// which stops at the ends.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}
		});
		linePaint.setColor(0xFF888888);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * The current item changes at once; animated, the rows then slide to it from where they were.
	 */
	public void setCurrentItem(int index, boolean animated) {
		// Kept in range; an empty adapter gives min -1, then max 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		// Animated, the offset takes in the jump so the rows stay where they were drawn: from item
		// 2 to 5 with 40 px rows it grows by 120, which justify runs back to 0.
		scrollingOffset = animated ? scrollingOffset + (index - currentItem) * itemHeight : 0;
		// Listeners hear of the change at once, before the slide.
		setItem(index);
		justify();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void setItem(int index) {
		int old = currentItem;
		// Listeners hear only of real changes.
		if (index == old)
			return;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, index);
	}

	/**
	 * Moves the rows by dy pixels; the current item moves on by one whenever the offset passes
	 * half a row, and the rows stop at the first and last item.
	 */
	private void scroll(int dy) {
		int item = currentItem;
		int last = viewAdapter.getItemsCount() - 1;
		scrollingOffset += dy;
		// Past half a row the previous item becomes current: with 40 px rows an offset of 50
		// becomes 10 on the item above.
		while (scrollingOffset > itemHeight / 2 && item > 0) {
			item--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && item < last) {
			item++;
			scrollingOffset += itemHeight;
		}
		// At either end the pull past the item is dropped and the fling stopped; item >= last also
		// covers an empty adapter, where last is -1.
		if ((item == 0 && scrollingOffset > 0) || (item >= last && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		setItem(item);
		invalidate();
	}

	private void justify() {
		justifying = true;
		// Slides the offset to 0 in 300 ms.
		scroller.startScroll(0, scrollingOffset, 0, -scrollingOffset, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset())
			return;
		// Settling sets the offset directly; a fling goes through scroll as the change since the
		// last position, since scroll moves the offset itself.
		if (justifying) {
			scrollingOffset = scroller.getCurrY();
			invalidate();
		} else {
			scroll(scroller.getCurrY() - lastScrollY);
			lastScrollY = scroller.getCurrY();
			// When the fling ends, the nearest row settles in the middle.
			if (scroller.isFinished())
				justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A lift with no fling settles the rows here; after a fling, computeScroll settles them
		// when it ends.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
			justify();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Item 0 sets every row's height, so the adapter needs at least one item; the wheel is
		// VISIBLE_ITEMS rows high, 5 x 40 = 200 px.
		View item = viewAdapter.getItem(0, null, null);
		item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		itemHeight = item.getMeasuredHeight();
		setMeasuredDimension(resolveSize(item.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Top of the middle row: 200 px high with 40 px rows gives 80.
		int middle = (getHeight() - itemHeight) / 2;
		for (int i = 0; i < rows.length; i++) {
			// rows[3] is the current item; rows[0] and rows[6] lie just outside the view, drawn so
			// they scroll into it.
			int index = currentItem + i - rows.length / 2;
			if (index < 0 || index >= viewAdapter.getItemsCount())
				continue;
			rows[i] = viewAdapter.getItem(index, rows[i], null);
			rows[i].measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			rows[i].layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, middle + (i - rows.length / 2) * itemHeight + scrollingOffset);
			rows[i].draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, middle, getWidth(), middle, linePaint);
		canvas.drawLine(0, middle + itemHeight, getWidth(), middle + itemHeight, linePaint);
	}
}
