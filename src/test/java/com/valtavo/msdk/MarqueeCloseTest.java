/*
 * Registers a player, waits for the marquee, taps the third child of its parent (its close
 * control) and checks that it stays hidden while the job keeps running.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import com.valtavo.msdk.custom.view.MarqueeTextView;
import com.valtavo.msdk.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarqueeCloseTest {

    @Test
    public void closeHidesTheMarqueeForTheSession() throws Exception {
        GameActivity game = StandIn.startGame();
        StandIn.register(game, "player02", "secret02");
        // play runs the game until the marquee view exists.
        StandIn.play(() -> StandIn.marquee(game) != null);
        MarqueeTextView text = StandIn.marquee(game);
        ((ViewGroup) text.getParent()).getChildAt(2).performClick();
        assertFalse(text.isShown());
        // 2500 ms spans about two ticks of the once-a-second job, and the marquee is not shown in
        // any of them.
        assertFalse(StandIn.within(2500, text::isShown)); // the job checks once a second
    }
}
