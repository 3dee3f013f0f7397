/*
 * Subclasses BottomNavigationView so that, once the parent constructor finishes, it reads an inner
 * container through reflection and, for each child item, centers that item's first child and calls
 * setShiftingMode(true). If the reflective read fails, the items keep their default layout.
 */
package com.minono.mylist.utils;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.q;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

public class MyBottomNavigationView extends BottomNavigationView {

    public MyBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the children that exist at this point are adjusted.
        centerMenuItems();
    }

    private void centerMenuItems() {
        android.support.design.internal.c menuView = getBottomMenuView();

        // Null means the reflective read failed, so nothing is changed.
        if (menuView == null) return;

        for (int i = 0; i < menuView.getChildCount(); i ++) {
            android.support.design.internal.a_2 item = (android.support.design.internal.a_2) menuView.getChildAt(i);
            // This cast assumes the first child uses FrameLayout layout params. Any other parent
            // type makes it throw.
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((q) item.getChildAt(0)).getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            item.setShiftingMode(true);
        }
    }

    // Reads the private menu view field of BottomNavigationView via reflection
    private android.support.design.internal.c getBottomMenuView() {
        Object menuView = null;

        try {
            final Field shiftingMode = BottomNavigationView.class.getDeclaredField("d");
            shiftingMode.setAccessible(true);
            // Any exception leaves menuView null, which the caller treats as a reason to skip.
            menuView = shiftingMode.get(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return (android.support.design.internal.c) menuView;
    }

}
