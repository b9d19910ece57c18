/*
 * Turns the splash setting on and checks that the game's launch starts WelcomeActivity. That
 * activity finishes itself within two seconds of main-looper time, and the SDK's upgrade check is
 * held back until the game activity is paused and resumed after the splash.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withTheSplashOnInitWaitsUntilTheSplashHasClosed() throws Exception {
        StandInServer server = StandIn.server();
        ActivityController<GameActivity> game = StandIn.splashGame();
        Intent splash = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), splash.getComponent().getClassName());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, splash).setup();
        // Advances the main looper's clock by two seconds, so that delayed posts from the splash
        // run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(welcome.get().isFinishing());
        // While the splash is still finishing, no upgrade check may have been sent yet.
        assertEquals(0, server.requests("/v1/upgrade").size());
        welcome.pause(); // as the system pauses a finishing activity
        // Pausing and then resuming brings the game back to the front, which lets init go on. The
        // wait then needs exactly one upgrade request, so a repeated check would time out.
        game.pause().resume();
        StandIn.await(() -> server.requests("/v1/upgrade").size() == 1);
    }
}
