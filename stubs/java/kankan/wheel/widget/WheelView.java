package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Stand-in for android-wheel's WheelView (with the patched 3-argument setCurrentItem): shows the
 * current item of its adapter between its neighbours, scrolls by whole items over a given time,
 * wraps around when cyclic, tells the changing listeners of every new current item, and the
 * scrolling listeners when a scroll starts and ends. A scroll started from onScrollingFinished
 * runs on without telling the scrolling listeners again, as in the original. It takes no touch
 * input.
 */
public class WheelView extends View {
	/**
	 * Always 3 rows here; android-wheel shows 5 by default and lets setVisibleItems change that.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter adapter;
	private int currentItem;
	/** How far the wheel is past currentItem, in items (-0.5 to 0.5). */
	private float offset;
	private boolean cyclic;
	private boolean scrolling;
	private ValueAnimator animator;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final View[] rows = new View[VISIBLE_ITEMS + 2];

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Later changes to the adapter's data are not watched here; android-wheel's WheelView
	 * registers a data set observer and redraws when the data changes.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		Arrays.fill(rows, null);
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * When not cyclic, an index out of range is clamped to the nearest end here; android-wheel's
	 * setCurrentItem ignores such an index.
	 */
	public void setCurrentItem(int index) {
		moveTo(index);
	}

	/** Scrolls to index over timeMs when animated, the short way round when cyclic. */
	public void setCurrentItem(int index, boolean animated, int timeMs) {
		int count = itemsCount();
		if (!animated || count == 0) {
			setCurrentItem(index);
			return;
		}
		int items = index - currentItem;
		if (cyclic) {
			items = (items % count + count) % count;
			if (items > count / 2) {
				items -= count;
			}
		}
		scroll(items, timeMs);
	}

	public void scroll(int itemsToScroll, int timeMs) {
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
		}
		final float from = currentItem + offset;
		animator = ValueAnimator.ofFloat(0, itemsToScroll);
		animator.setDuration(timeMs);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator a) {
				moveTo(from + (Float) a.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				animator = null;
				moveTo(currentItem);
				if (scrolling) {
					for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
						listener.onScrollingFinished(WheelView.this);
					}
					scrolling = false;
				}
			}
		});
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
		animator.start();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** Puts the wheel at position (in items), kept in range or wrapped, and tells of a new item. */
	private void moveTo(float position) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (!cyclic) {
			position = Math.max(0, Math.min(count - 1, position));
		}
		int item = Math.round(position);
		offset = position - item;
		item = (item % count + count) % count;
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	/** The adapter's view for index, kept in row slot for reuse and measured to width. */
	private View row(int slot, int index, int width) {
		View view = adapter.getItem(index, rows[slot], null);
		rows[slot] = view;
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, width, view.getMeasuredHeight());
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = itemsCount() == 0 ? 0 : row(0, currentItem, width).getMeasuredHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Only the rows are drawn; android-wheel also draws a centre highlight and fading shadows at
	 * the top and bottom.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int half = rows.length / 2;
		int itemHeight = row(half, currentItem, getWidth()).getMeasuredHeight();
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View view = row(half + i, index, getWidth());
			canvas.save();
			canvas.translate(0, (getHeight() - itemHeight) / 2 + (i - offset) * itemHeight);
			view.draw(canvas);
			canvas.restore();
		}
	}
}
