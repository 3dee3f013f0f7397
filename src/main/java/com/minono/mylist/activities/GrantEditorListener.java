/*
 * Runs as the last step of the grant animation chain started by SwipeRevealListener. When the
 * action layout finishes fading, it marks the swiped user as an editor, hides the foreground and
 * asks the activity to write the grant.
 */
package com.minono.mylist.activities;

import android.animation.Animator;
import android.view.View;

import com.minono.mylist.objects.User;

class GrantEditorListener implements Animator.AnimatorListener {
    final SwipeRevealListener parent;

    GrantEditorListener(SwipeRevealListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ((User) parent.shoppingItem.getOwner()).setEditor(true);

        // Hide the foreground
        parent.foreground.setVisibility(View.GONE);
        // This is cleared because view.animate() returns the same animator each time and keeps its
        // listener, so a later animation would grant again.
        parent.actions.animate().setListener(null);

        parent.activity.grantEditor((User)parent.shoppingItem.getOwner());
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
