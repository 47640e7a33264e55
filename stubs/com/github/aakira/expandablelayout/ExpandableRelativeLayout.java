/*
 * Stand-in for ExpandableRelativeLayout of com.github.aakira:expandable-layout, which no registry
 * here serves. It has only what this app uses: the inflation constructor and toggle(), which shows
 * a closed section and hides an open one, without animation.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle() {
        // The library's toggle animates the layout's size; this stub only switches visibility.
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
