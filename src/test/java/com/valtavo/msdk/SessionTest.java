package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.model.AntiAddictionModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void heartbeatWhileLoggedInThenLogout() throws Exception {
        StandInServer server = StandIn.server();
        server.setStatusInterval(1);
        GameActivity game = StandIn.startGame();
        StandIn.register(game, "player01", "secret01");
        // Read only after register has returned, which is once the game has its login callback, so
        // the token is the one this session's heartbeats carry.
        String token = ParamUtil.getAccessToken();
        // Every statusInterval seconds: three beats come well within the wait.
        StandIn.await(() -> server.requests("/v1/heartbeat").size() >= 3);
        // Only the first heartbeat's accesstoken parameter is compared with the token.
        assertEquals(token, server.requests("/v1/heartbeat").get(0).get("accesstoken"));
        AntiAddictionModel model = ParamUtil.getAntiAddictionModel();
        // signUp skips the identity prompt, so the server reports a player without real-name
        // verification.
        assertTrue(model.getAlert_text().startsWith("您还未进行实名认证"));
        // A value of 0 means the notice does not make the game quit.
        assertEquals(0, model.getIs_quit());

        XiPuSDK.getInstance().loginRole(game, StandIn.role("1001", "Hero"));
        View content = game.findViewById(android.R.id.content);
        // Counts over the whole content tree, so a second ball anywhere under it would fail this
        // check.
        assertEquals(1, balls(content));

        XiPuSDK.getInstance().logout();
        assertEquals(0, balls(content));
        assertFalse(ParamUtil.isIsStart());
        assertFalse(ParamUtil.isActivate());
        assertNull(ParamUtil.getLoginRoleEntity());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ExampleGame");
        // The example game logs its SDK callbacks under this tag, and the newest entry must be the
        // change of account.
        assertEquals("changeAccount", logs.get(logs.size() - 1).msg);
        assertTrue(StandIn.latestDialog() instanceof XiPuLoginDialog);
    }

    /**
     * Counts the view itself, then recurses into its children while it is a ViewGroup. For
     * example, a content frame holding one layout with a ball in it gives 0 + (0 + 1) = 1.
     */
    private static int balls(View view) {
        int n = view instanceof MenuBallImageView ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += balls(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }
}
