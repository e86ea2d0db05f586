package com.galvovex;

import com.galvovex.activity.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void launchWithoutAccountGoesToIntro() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        next(IntroActivity.class);
    }
}
