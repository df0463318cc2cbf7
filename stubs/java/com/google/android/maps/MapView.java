package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's MapView: keeps centre, zoom and overlays, draws the
 * overlays and no tiles, pans on a drag, hands touches and taps to the overlays (topmost first) and
 * places child views at their map point. Its projection is a plain equirectangular one, 256 pixels
 * for the whole world at zoom 0.
 */
public class MapView extends ViewGroup {
	static final int MAX_ZOOM = 21;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private float downX, downY, lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * apiKey is ignored here, whereas the add-on's MapView needs a valid key to load its tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** The stand-in shows no zoom buttons; zooming goes through the controller. */
	public void setBuiltInZoomControls(boolean on) {
	}

	void moveTo(GeoPoint center, int zoom) {
		this.center = center;
		this.zoom = zoom;
		requestLayout();
		invalidate();
	}

	/** Pixels per micro-degree at the current zoom. */
	private double scale() {
		// Latitude uses the same scale as longitude here, whereas the add-on's Mercator tiles
		// stretch latitude more the farther it is from the equator.
		return (256L << zoom) / 360e6;
	}

	Point toPixels(GeoPoint p) {
		double s = scale();
		return new Point((int) (getWidth() / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) * s),
				(int) (getHeight() / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) * s));
	}

	GeoPoint fromPixels(int x, int y) {
		double s = scale();
		return new GeoPoint((int) (center.getLatitudeE6() - (y - getHeight() / 2) / s),
				(int) (center.getLongitudeE6() + (x - getWidth() / 2) / s));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Rect out = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = toPixels(lp.point);
				Gravity.apply(lp.alignment, w, h, new Rect(p.x + lp.x, p.y + lp.y, p.x + lp.x, p.y + lp.y), out);
			} else {
				out.set(0, 0, w, h);
			}
			child.layout(out.left, out.top, out.right, out.bottom);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Each overlay is drawn once, with shadow false; the add-on's MapView draws every overlay
		// twice, first with shadow true.
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!isClickable()) {
			return false;
		}
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(e, this)) {
				return true;
			}
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveTo(fromPixels((int) (getWidth() / 2 - e.getX() + lastX), (int) (getHeight() / 2 - e.getY() + lastY)), zoom);
			lastX = e.getX();
			lastY = e.getY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(e.getX() - downX) < slop && Math.abs(e.getY() - downY) < slop) {
				GeoPoint tap = fromPixels((int) e.getX(), (int) e.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(tap, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Places a child view at a map point, offset by (x, y) pixels and aligned to it by the
	 * android.view.Gravity bits in alignment.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		private final GeoPoint point;
		private final int x, y, alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
