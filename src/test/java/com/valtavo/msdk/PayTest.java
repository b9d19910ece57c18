/*
 * Tries pay before login, with a zero amount, with an empty role name and with a wrong app secret,
 * then makes one good payment. It checks the order request count, the reported order, the
 * analytics log lines and the BrowserActivity that opens the order page, which a cancel link
 * closes.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void payOpensTheUnpaidOrderPageAndReportsIt() throws Exception {
        StandInServer server = StandIn.server();
        GameActivity game = StandIn.startGame();
        // Made before login; with the zero amount and the empty role name below, it makes no order
        // request, as the count of one on the next check shows.
        XiPuSDK.getInstance().pay(game, StandIn.role("1001", "Hero"), 600, "info");
        StandIn.register(game, "payer01", "secret01");
        XiPuSDK.getInstance().pay(game, StandIn.role("1001", "Hero"), 0, "info");
        XiPuSDK.getInstance().pay(game, StandIn.role("1001", ""), 600, "info");

        // With a wrong secret the order is signed wrongly and the server answers with its
        // signature error.
        StandIn.setting("xp_app_secret", "wrong");
        XiPuSDK.getInstance().pay(game, StandIn.role("1001", "Hero"), 600, "info");
        StandIn.await(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.requests("/v1/pay/order").size());

        StandIn.setting("xp_app_secret", "xp_example_secret");
        XiPuSDK.getInstance().pay(game, StandIn.role("1001", "Hero"), 600, "info");
        StandIn.await(() -> server.requests("/v1/hio/pay").size() == 1);
        Map<String, String> hio = server.requests("/v1/hio/pay").get(0);
        assertEquals("100001", hio.get("order_no"));
        // The 600 passed to pay is reported as 6.0, a division by 100.
        assertEquals("6.0", hio.get("pay_amount"));
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").stream().anyMatch(l -> l.msg.equals("onPay 6.0")));
        assertTrue(ShadowLog.getLogsForTag("GismSDK").stream().anyMatch(l -> l.msg.startsWith("onEvent")));

        // The good payment starts BrowserActivity; it is built from the captured intent to see
        // what it loads.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertEquals(server.base() + "/v1/pay/page?order_id=100001", StandIn.web(browser).getLastLoadedUrl());
        // The custom cancel link finishes the browser instead of loading.
        StandIn.client(browser).shouldOverrideUrlLoading(StandIn.x5(browser), "kwsdk://close_window_pay_cancel");
        assertTrue(browser.isFinishing());
    }
}
