package com.valtavo.msdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MarqueeRelaunchTest {

    @Test
    public void aGameStartedAgainAfterExitLogsInAndStartsTheMarqueeJobAgain() throws Exception {
        StandInServer server = StandIn.server();
        server.setStatusInterval(1);
        ActivityController<GameActivity> first = StandIn.launch();
        StandIn.await(() -> ParamUtil.getConfigModel() != null);
        StandIn.register(first.get(), "player05", "secret05");
        XiPuSDK.getInstance().exitShow(); // stops the marquee job's threads
        StandIn.view(StandIn.latestDialog(), "xp_btn_dialog_confirm").performClick();
        StandIn.await(first.get()::isFinishing);
        Thread requests = (Thread) StandIn.core("mRunRequestThread");
        first.pause().stop().destroy();
        GameActivity game = StandIn.startGame(); // the same process
        StandIn.register(game, "player06", "secret06"); // the job needs a thread again

        // one request thread and one heartbeat, not the first game's as well
        XiPuSDK.getInstance().createRole(game, StandIn.role("1001", "Hero"));
        StandIn.await(() -> server.requests("/v1/role/create").size() == 1);
        requests.join(5000);
        assertFalse(requests.isAlive());
        Thread.sleep(2000); // the first game's heartbeat wakes and sees it is no longer the current one
        int before = server.requests("/v1/heartbeat").size();
        Thread.sleep(6000);
        assertTrue(server.requests("/v1/heartbeat").size() - before <= 7); // at most one a second
    }
}
