/*
 * Passes text submitted in the invite dialog to UsersActivity.inviteIfAbsent; cancelling does
 * nothing.
 */
package com.minono.mylist.activities;

import app.sheets.TextInputFragment;

class InviteDialogListener implements TextInputFragment.TextInputListener {
    final UsersActivity activity;

    InviteDialogListener(UsersActivity act) {
        activity = act;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSubmit(String text) {
        activity.inviteIfAbsent(text);
    }
}
