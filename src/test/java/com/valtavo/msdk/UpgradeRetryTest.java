package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeRetryTest {

    @Test
    public void failedCheckRetriesOnceTheServerIsUpThenOptionalUpgradeLetsInitGoOn() throws Exception {
        StandInServer server = StandIn.server();
        server.setDown(true);
        server.setLatestVersion(2, false);
        StandIn.launch();
        StandIn.await(() -> StandIn.latestDialog() instanceof XiPuDialog);
        Dialog check = StandIn.latestDialog();
        assertEquals("检测更新失败，请检查网络后重试", message(check));
        // A back press is ignored, so the player can only retry.
        check.onBackPressed();
        assertTrue(check.isShowing());

        server.setDown(false);
        StandIn.view(check, "xp_btn_dialog_confirm").performClick();
        // Compares identity: waits until a dialog other than the failed-check one is the latest
        // shown.
        StandIn.await(() -> StandIn.latestDialog() != check);
        assertEquals("发现新版本\n版本 2 已发布", message(StandIn.latestDialog()));
        StandIn.await(() -> ParamUtil.getConfigModel() != null);
        // The failed attempt plus the retry.
        assertEquals(2, server.requests("/v1/upgrade").size());
    }

    /**
     * Reads the dialog's message view, looked up by its resource name.
     */
    private static String message(Dialog dialog) {
        return ((TextView) StandIn.view(dialog, "xp_tv_dialog_message")).getText().toString();
    }
}
