/*
 * Checks start-up of the example game. A login asked for before init ends waits for it. The first
 * start makes one upgrade, config, activation and /v1/tuia request and stores a device id. The
 * second start reports the stored channel and device id without repeating activation or /v1/tuia.
 * It also checks that lifecycle calls reach the AppLog and TurboAgent log tags.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;

import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initRunsToItsEndAndASecondStartSendsTheActivation() throws Exception {
        StandInServer server = StandIn.server();
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).create();
        // A login made before init has ended waits for its end.
        XiPuSDK.getInstance().login(first.get());
        // Only create has run, so no login dialog is shown yet; it shows after start and resume,
        // as checked once activation is seen.
        assertNull(ShadowDialog.getLatestDialog());
        first.start().resume();
        StandIn.await(() -> server.requests("/v1/device/activate").size() == 1);
        assertEquals(1, server.requests("/v1/upgrade").size());
        assertEquals(1, server.requests("/v1/config").size());
        assertEquals(1, server.requests("/v1/tuia").size());
        assertTrue(StandIn.latestDialog() instanceof XiPuLoginDialog);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, first.get().getRequestedOrientation());
        // The device id is stored in the background, so the test waits until it differs from the
        // "" default.
        StandIn.await(() -> !"".equals(SPUtil.getInstance().get("xp_device_id", "")));

        first.pause().stop().destroy();
        assertEquals("onPause GameActivity", last("AppLog"));
        assertEquals("onPagePause GameActivity", last("TurboAgent"));

        // The next start sends what activation stored, and neither activates nor reports to Tuia again.
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals("onResume GameActivity", last("AppLog"));
        assertEquals("onPageResume GameActivity", last("TurboAgent"));
        StandIn.await(() -> server.requests("/v1/config").size() == 2);
        List<Map<String, String>> upgrades = server.requests("/v1/upgrade");
        // The first upgrade request carries an empty channel and the second carries "standin"; the
        // second's device_id is "dev-" followed by the first request's kid.
        assertEquals("", upgrades.get(0).get("channel"));
        assertEquals("standin", upgrades.get(1).get("channel"));
        assertEquals("dev-" + upgrades.get(0).get("kid"), upgrades.get(1).get("device_id"));
        assertEquals(1, server.requests("/v1/device/activate").size());
        assertEquals(1, server.requests("/v1/tuia").size());
    }

    /**
     * Returns the message of the newest entry under a log tag; a tag with no entries throws, since
     * get(-1) is out of range.
     */
    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }
}
