package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for the AmazingListView library's list: a ListView that, with an AmazingAdapter that has
 * sections, draws a pinned header over its top set up for the first visible row, pushed up by the
 * next section's first row. The pinned header is drawn only; it takes no touches.
 */
public class AmazingListView extends ListView {
	private View header;
	private boolean headerShown;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View header) {
		this.header = header;
		requestLayout();
	}

	/** Called by the list after each layout and scroll. */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		headerShown = header != null && getAdapter() instanceof AmazingAdapter && getChildCount() > 0
				&& ((AmazingAdapter) getAdapter()).getSections().length > 0;
		if (!headerShown) {
			return;
		}
		AmazingAdapter adapter = (AmazingAdapter) getAdapter();
		int position = getFirstVisiblePosition();
		// Alpha is always 255 in this stub, whereas the library fades the header as the next
		// section pushes it up.
		adapter.configurePinnedHeader(header, position, 255);
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = header.getMeasuredHeight();
		int bottom = getChildAt(0).getBottom();
		int next = adapter.getPositionForSection(adapter.getSectionForPosition(position) + 1);
		int y = next == position + 1 && bottom < height ? bottom - height : 0;
		header.layout(0, y, getWidth(), y + height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerShown) {
			drawChild(canvas, header, getDrawingTime());
		}
	}
}
