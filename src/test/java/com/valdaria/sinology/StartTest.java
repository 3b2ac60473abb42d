/*
 * Two start-up checks. Launching GuideActivity leads to MainActivity, by which point the poem with
 * pid 00028 is in the shared store, and with no account the app then starts the login screen. A
 * signed-in account instead sees a pager with five pages, each tab button selecting its own page.
 */
package com.valdaria.sinology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.ui.GuideActivity;
import com.valdaria.sinology.ui.LoginActivity;
import com.valdaria.sinology.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.DataOperator;

/** The start: the guide page imports the poem data and sends a new user to log in; an account sees the five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherImportsThePoemsAndANewUserLandsOnLogin() {
        // Only builds the guide; AppRun.open then picks up the activity it starts.
        Robolectric.buildActivity(GuideActivity.class).setup();
        Activity main = AppRun.open();
        assertTrue(main instanceof MainActivity);
        DataOperator data = new DataOperator(RuntimeEnvironment.getApplication());
        // A DataOperator made without a user name reads the shared store where the poems are
        // imported.
        assertNotNull(data.queryDataFirst(data.getRealm().where(Sinology.class).equalTo("pid", "00028")));
        assertTrue(AppRun.open() instanceof LoginActivity);
    }

    @Test
    public void aStoredAccountSeesTheFiveTabs() {
        AppRun.signIn(AppRun.newUser("start"), "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        int[] tabs = {R.id.tab_index, R.id.tab_lib, R.id.tab_read_care, R.id.tab_task, R.id.tab_my};
        // Each tab button in this array is checked against the page with the same index.
        for (int i = tabs.length - 1; i >= 0; i--) {
            ((RadioButton) main.findViewById(tabs[i])).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
    }
}
