package com.valtavo.msdk;

import static org.robolectric.Shadows.shadowOf;

import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashBackTest {

    @Test
    public void backOnTheSplashClosesItAndInitGoesOn() throws Exception {
        StandInServer server = StandIn.server();
        ActivityController<GameActivity> game = StandIn.splashGame();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup();
        welcome.get().onBackPressed();
        welcome.pause();
        game.pause().resume();
        StandIn.await(() -> server.requests("/v1/upgrade").size() == 1);
    }
}
