/*
 * Checks that tapping the marquee text hides it and starts a VIEW intent for the notice page under
 * the configured server URL.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valtavo.msdk.custom.view.MarqueeTextView;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarqueeLinkTest {

    @Test
    public void aTapOnTheMarqueeOpensItsLink() throws Exception {
        GameActivity game = StandIn.startGame();
        StandIn.register(game, "player03", "secret03");
        StandIn.play(() -> StandIn.marquee(game) != null);
        MarqueeTextView text = StandIn.marquee(game);
        text.performClick();
        // The tap hides the marquee as well as opening the link.
        assertFalse(text.isShown());
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link is built from the server URL setting, so it follows whatever server is
        // configured.
        assertEquals(ParamUtil.getServerUrlSetting() + "/v1/page/notice", view.getDataString());
    }
}
