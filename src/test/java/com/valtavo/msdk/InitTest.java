package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.valtavo.msdk.example.GameActivity;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initReachesTheServer() throws Exception {
        StandInServer server = StandIn.server();
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(GameActivity.class).setup();
        StandIn.await(() -> server.requests("/v1/device/activate").size() == 1);
        assertEquals(1, server.requests("/v1/upgrade").size());
        assertEquals(1, server.requests("/v1/config").size());
    }
}
