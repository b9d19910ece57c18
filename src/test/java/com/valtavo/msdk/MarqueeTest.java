/*
 * After registration the marquee shows the configured text, scrolls, hides when the scroll ends
 * and adds one to today's play count.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtavo.msdk.custom.view.MarqueeTextView;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class MarqueeTest {

    @Test
    public void afterLoginTheMarqueeScrollsOnceHidesAndCountsThePlay() throws Exception {
        GameActivity game = StandIn.startGame();
        StandIn.register(game, "player01", "secret01");
        StandIn.play(() -> StandIn.marquee(game) != null);
        MarqueeTextView text = StandIn.marquee(game);
        assertEquals("欢迎来到游戏，祝您游戏愉快！", text.getText().toString());
        assertTrue(text.isShown());
        // A negative scroll offset shows the text has started moving.
        StandIn.play(() -> text.getScrollX() < 0);
        StandIn.play(() -> !text.isShown());
        // The count is keyed by today's ISO date and defaults to 0 when absent, so one finished
        // play leaves 1.
        assertEquals(1, SPUtil.getInstance().get("xp_marquee_" + LocalDate.now() + "_cycles", 0));
    }
}
