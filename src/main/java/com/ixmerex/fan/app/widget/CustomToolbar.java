/*
 * The app's toolbar for screens built from View layouts (layout/toolbar.xml). The screen makes it
 * its action bar and sets its title colour and back action, then calls init(), which gives the bar
 * the accent colour its back arrow is tinted against.
 */
package com.ixmerex.fan.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixmerex.fan.app.R;

public class CustomToolbar extends Toolbar {

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }
}
