package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtavo.msdk.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void registerThenLoginReachesTheGame() throws Exception {
        GameActivity game = StandIn.startGame();
        StandIn.register(game, "player01", "secret01");
        assertEquals(1, StandIn.server().requests("/v1/user/register").size());
        assertTrue(ShadowLog.getLogsForTag("ExampleGame").get(0).msg.startsWith("loginSuccess openId=op"));
    }
}
