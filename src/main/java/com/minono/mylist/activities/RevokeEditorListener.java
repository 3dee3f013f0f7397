/*
 * Runs as the last step of the revoke animation chain started by SwipeDismissListener. Once the
 * buttons have slid off, it clears the user's editor flag and asks the activity to write the
 * revoke.
 */
package com.minono.mylist.activities;

import android.animation.Animator;

import com.minono.mylist.objects.User;

class RevokeEditorListener implements Animator.AnimatorListener {
    final SwipeDismissListener parent;

    RevokeEditorListener(SwipeDismissListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ((User) parent.shoppingItem.getOwner()).setEditor(false);

        // Without this, the view's reused animator would call this listener again on its next
        // animation.
        parent.actions.animate().setListener(null);

        parent.activity.revokeEditor((User)parent.shoppingItem.getOwner());
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
