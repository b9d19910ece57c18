/*
 * Checks the exit prompt: its message, that cancel closes it and leaves the game running, and that
 * confirm finishes the game and logs exit under the ExampleGame tag.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.valtavo.msdk.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitDialogConfirmReachesTheGameAndCancelDoesNot() throws Exception {
        GameActivity game = StandIn.startGame();
        XiPuSDK.getInstance().exitShow();
        Dialog dialog = StandIn.latestDialog();
        assertEquals("确定要退出游戏吗？", ((TextView) StandIn.view(dialog, "xp_tv_dialog_message")).getText().toString());
        StandIn.view(dialog, "xp_btn_dialog_cancel").performClick();
        // Waits until the dialog is gone, then checks that the game did not start finishing.
        StandIn.await(() -> !dialog.isShowing());
        assertFalse(game.isFinishing());

        // A second exitShow opens a new prompt, read again through latestDialog.
        XiPuSDK.getInstance().exitShow();
        StandIn.view(StandIn.latestDialog(), "xp_btn_dialog_confirm").performClick();
        StandIn.await(game::isFinishing);
        assertTrue(ShadowLog.getLogsForTag("ExampleGame").stream().anyMatch(l -> l.msg.equals("exit")));
    }
}
