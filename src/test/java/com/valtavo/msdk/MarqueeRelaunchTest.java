package com.valtavo.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MarqueeRelaunchTest {

    @Test
    public void aGameStartedAgainAfterExitLogsInAndStartsTheMarqueeJobAgain() throws Exception {
        ActivityController<GameActivity> first = StandIn.launch();
        StandIn.await(() -> ParamUtil.getConfigModel() != null);
        StandIn.register(first.get(), "player05", "secret05");
        XiPuSDK.getInstance().exitShow(); // stops the marquee job's threads
        StandIn.view(StandIn.latestDialog(), "xp_btn_dialog_confirm").performClick();
        StandIn.await(first.get()::isFinishing);
        first.pause().stop().destroy();
        GameActivity game = StandIn.startGame(); // the same process
        StandIn.register(game, "player06", "secret06"); // the job needs a thread again
    }
}
