/*
 * Tests the app's entry: without an account the start activity leads to the intro screen, and
 * after a login through newUser the dashboard shows its content view.
 */
package com.galvovex;

import static org.junit.Assert.assertNotNull;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void launchWithoutAccountGoesToIntro() throws Exception {
        // setup runs the start activity through create, start and resume; next then expects the
        // intro activity to have been started.
        Robolectric.buildActivity(StartActivity.class).setup();
        next(IntroActivity.class);
    }

    @Test
    public void logInLoadsDataAndOpensDashboard() throws Exception {
        DashboardActivity dashboard = newUser("alice");
        assertNotNull(dashboard.findViewById(R.id.dashboard_content));
    }
}
