/*
 * Runs as the first stage of granting editor access. When the buttons finish sliding in, it fades
 * the foreground out and the buttons to 0.6 opacity, and hands the final step to
 * GrantEditorListener, which reads this object's fields.
 */
package com.minono.mylist.activities;

import app.model.ShoppingItem;

import android.animation.Animator;
import android.view.View;

class SwipeRevealListener implements Animator.AnimatorListener {
    final UsersActivity activity;
    final View foreground;
    final View actions;
    final ShoppingItem shoppingItem;

    SwipeRevealListener(UsersActivity activity, View foreground, View actions, ShoppingItem item) {
        this.activity = activity;
        this.foreground = foreground;
        this.actions = actions;
        this.shoppingItem = item;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Both fades start after 300 ms, but only the buttons' fade carries the listener, so the
        // grant fires when that fade ends.
        foreground.animate().alpha(0f).setStartDelay(300).start();
        actions.animate().alpha(0.6f).setStartDelay(300).
                setListener(new GrantEditorListener(this)).start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
