package kankan.wheel.widget;

/**
 * Stand-in for android-wheel's OnWheelScrollListener: told when a scroll starts and when it ends.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
