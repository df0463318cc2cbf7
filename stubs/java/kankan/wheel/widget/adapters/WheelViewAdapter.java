package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for android-wheel's WheelViewAdapter: the items a WheelView shows.
 */
public interface WheelViewAdapter {
	/**
	 * android-wheel's interface also has getEmptyItem and data set observer methods.
	 */
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
