package com.fennevio.android.business;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * An action offered to the user, with its title, icon and the intent to launch.
 */
public class CropOption {
    /**
     * Public fields with no initial values; each stays null until assigned.
     */
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
