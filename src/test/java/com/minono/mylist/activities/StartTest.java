/*
 * Walks the first start under Robolectric. AppHost.launch opens AppStart, and choosing option two
 * then closing the sheet leads through AppHost.follow to MainActivity, with interaction mode 2
 * saved and the empty list tab shown. A later AppStart then goes straight to MainActivity.
 */
package com.minono.mylist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minono.mylist.AppHost;
import com.minono.mylist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartChoosesModeThenEndsOnTheListAndLaterStartsGoStraightThere() throws Exception {
        Activity start = AppHost.launch();
        assertTrue(start instanceof AppStart);

        start.findViewById(R.id.option_two).performClick();
        start.findViewById(R.id.hide_bottom_sheet).performClick();
        Activity main = AppHost.follow(start);

        assertTrue(main instanceof MainActivity);
        assertEquals(2, AppContext.Preferences.getIntPref(R.string.pref_interaction_mode, 0));
        // The new, empty shopping list: its tab, with the list's empty state on screen.
        assertEquals(R.id.tab_my_list, ((MainActivity) main).binding.bottomNavigation.getSelectedItemId());
        assertTrue(((MainActivity) main).binding.emptyLayout.container.isShown());

        // The preferences from the first run are still set within this test, so this AppStart
        // forwards without asking for a choice.
        Activity again = AppHost.follow(Robolectric.buildActivity(AppStart.class).setup().get());
        assertTrue(again instanceof MainActivity);
    }
}
