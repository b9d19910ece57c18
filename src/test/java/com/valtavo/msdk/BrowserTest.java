/*
 * Checks the browser page that the identity timer opens for an unverified player. The forced page
 * has no close button and ignores Back, and a load error swaps in a local error page. A repeat
 * launch reuses the open single-top activity, and a change-password link opens its dialog and
 * finishes the page. nextPage forces the timer by storing an hour of play for the current openid.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.dialog.XiPuChangePawDialog;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Test
    public void forcedIdentityPageIsReusedShowsErrorsAndOpensUserCentreDialogs() throws Exception {
        GameActivity game = StandIn.startGame();
        StandIn.register(game, "player02", "secret02");
        String forced = StandIn.server().base() + "/v1/page/force_identity";
        Intent first = nextPage(game);
        assertEquals(forced, first.getStringExtra("url"));
        // setup runs the page through create, start and resume.
        ActivityController<BrowserActivity> page = Robolectric.buildActivity(BrowserActivity.class, first).setup();
        BrowserActivity browser = page.get();
        assertEquals(View.GONE, browser.findViewById(SOCommonUtil.getRes4Id(browser, "xp_ib_browser_close")).getVisibility());
        browser.onBackPressed();
        assertFalse(browser.isFinishing());

        // Error -2 for the forced URL makes the client load the bundled error asset.
        StandIn.client(browser).onReceivedError(StandIn.x5(browser), -2, "offline", forced);
        assertEquals("file:///android_asset/xp_error.html", StandIn.web(browser).getLastLoadedUrl());
        Intent second = nextPage(game);
        ActivityInfo info = game.getPackageManager().getActivityInfo(second.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        // Because launchMode is singleTop, the second intent reaches the running page through
        // newIntent; the page stays open and keeps showing the error page.
        page.newIntent(second);
        assertFalse(browser.isFinishing());
        assertEquals("file:///android_asset/xp_error.html", StandIn.web(browser).getLastLoadedUrl());

        StandIn.client(browser).shouldOverrideUrlLoading(StandIn.x5(browser),
                StandIn.server().base() + "/v1/usercenter/modify_password");
        // Following the change-password link opens its dialog and finishes the browser page.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof XiPuChangePawDialog && d.isShowing()));
        assertTrue(browser.isFinishing());
    }

    /** The next page the identity timer opens once an hour of unverified play has passed. */
    private static Intent nextPage(GameActivity game) {
        String played = "xp_show_identity_" + ParamUtil.getUserModel().getOpenid();
        Intent[] started = new Intent[1];
        // The 3600 seconds are written on each poll of await, not just once, until the game starts
        // an activity.
        StandIn.await(() -> {
            SPUtil.getInstance().put(played, 3600);
            return (started[0] = shadowOf(game).getNextStartedActivity()) != null;
        });
        return started[0];
    }
}
