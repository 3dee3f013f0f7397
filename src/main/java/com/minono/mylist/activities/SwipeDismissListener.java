/*
 * Runs as the first stage of revoking editor access. When the buttons finish fading to full
 * opacity, it slides them one screen width to the left and hands the second stage to
 * RevokeEditorListener, which reads this object's fields.
 */
package com.minono.mylist.activities;

import app.model.ShoppingItem;

import android.animation.Animator;
import android.view.View;

class SwipeDismissListener implements Animator.AnimatorListener {
    final UsersActivity activity;
    final View actions;
    final float screenWidth;
    final ShoppingItem shoppingItem;

    SwipeDismissListener(UsersActivity activity, View actions, float screenWidth, ShoppingItem item) {
        this.activity = activity;
        this.actions = actions;
        this.screenWidth = screenWidth;
        shoppingItem = item;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The 300 ms delay keeps the buttons visible briefly before they leave. Setting the
        // listener here replaces this one on the shared animator of the buttons view.
        actions.animate().translationX(-screenWidth).setStartDelay(300)
                .setListener(new RevokeEditorListener(this)).start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
