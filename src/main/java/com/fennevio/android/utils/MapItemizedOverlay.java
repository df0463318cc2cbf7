/*
 * Map overlay that draws markers from a static list shared by every instance and reacts to marker
 * taps. Items are added or cleared through this class, which resets focus and calls populate() so
 * the base ItemizedOverlay reloads them through size() and createItem().
 */
package com.fennevio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MapItemizedOverlay extends ItemizedOverlay {
    /**
     * Static, so every overlay instance reads and changes the same markers; clear() on one empties
     * them for all.
     */
    public static ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

    LinearLayout layout;
    LinearLayout mainLayout;
    TextView tv;
    Button but;
    ViewGroup.LayoutParams params;
    PopupWindow popUp;
    boolean click = true;
    private boolean popupDisplayed = false;

    int ScreenX;
    int ScreenY;

    public MapItemizedOverlay(Drawable defaultMarker) {
        // boundCenterBottom puts the marker's bottom centre on the map point, so a pin's tip marks
        // the spot.
        super(boundCenterBottom(defaultMarker));
    }

    public MapItemizedOverlay(Activity context, Drawable defaultMarker) {
        super(boundCenterBottom(defaultMarker));
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        // Half the display width and height, that is, the screen centre in pixels.
        this.ScreenX = width / 2;
        this.ScreenY = height / 2;
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mOverlays.get(i);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }

    public void addOverlay(OverlayItem overlay) {
        mOverlays.add(overlay);
        // Resetting the last focused index before populate() keeps the base class from using an
        // index from the old list.
        this.setLastFocusedIndex(-1);
        populate();
    }

    public void clear() {
        mOverlays.clear();
        this.setLastFocusedIndex(-1);
        populate();
    }

    @Override
    protected boolean onTap(int index) {

        if (!popupDisplayed) {
            showPopup();
        }
        return super.onTap(index);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return super.onTouchEvent(event, mapView);
    }

    private void showPopup() {


    }


}
