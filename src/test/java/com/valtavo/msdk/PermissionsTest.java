/*
 * Grants two of the three storage and phone permissions, so the game starts PermissionsActivity
 * for the missing write permission. Granting it and sending an all-granted result finishes that
 * screen. The SDK's init request (/v1/upgrade) only goes out once the game resumes.
 */
package com.valtavo.msdk;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.ui.PermissionsActivity;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void aMissingPermissionIsAskedForThenInitRuns() throws Exception {
        StandInServer server = StandIn.server();
        // WRITE_EXTERNAL_STORAGE is left ungranted so the game has something to ask for.
        shadowOf(StandIn.app()).grantPermissions(READ_PHONE_STATE, READ_EXTERNAL_STORAGE);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Idling runs the posted work that starts the permissions screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(Arrays.asList(ask.getStringArrayExtra("me.example.permission.extra_permission"))
                .contains(WRITE_EXTERNAL_STORAGE));
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(WRITE_EXTERNAL_STORAGE));
        // Granted before the result is sent, so checks made after the callback find it granted.
        shadowOf(StandIn.app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // new int[n] is all zeros, which equals PERMISSION_GRANTED, so every requested permission
        // reads as granted.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertTrue(screen.isFinishing());
        // Init has not run yet because the game has not come back to the foreground.
        assertEquals(0, server.requests("/v1/upgrade").size());
        game.pause().resume();
        StandIn.await(() -> server.requests("/v1/upgrade").size() == 1);
    }
}
