/*
 * Checks that a forced upgrade reported by the server shows a prompt that cannot be dismissed,
 * opens the download page on confirm, and keeps the SDK from finishing its init.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ForcedUpgradeTest {

    @Test
    public void forcedUpgradeCannotBeClosedAndStopsInit() throws Exception {
        // Version 2 is flagged as forced before launch, so the first upgrade check sees it.
        StandIn.server().setLatestVersion(2, true);
        GameActivity game = StandIn.launch().get();
        StandIn.await(() -> StandIn.latestDialog() instanceof XiPuDialog);
        Dialog dialog = StandIn.latestDialog();
        assertEquals(View.GONE, StandIn.view(dialog, "xp_btn_dialog_cancel").getVisibility());
        dialog.onBackPressed();
        StandIn.view(dialog, "xp_btn_dialog_confirm").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither Back nor confirm closes the prompt, even after the main looper has run.
        assertTrue(dialog.isShowing());
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(StandIn.server().base() + "/v1/page/download", download.getDataString());
        // No finishInit() entry under XiPuSDK_TAG means that init stopped at the upgrade.
        assertFalse(ShadowLog.getLogsForTag("XiPuSDK_TAG").stream().anyMatch(l -> l.msg.equals("finishInit()")));
    }
}
