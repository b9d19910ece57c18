/*
 * Checks the hidden server switch on the login dialog: five taps on its title reveal a list of the
 * production, test and StandIn bases, and choosing one rewrites the SDK's endpoint constants. The
 * pick helper performs and checks the taps and the choice. The test first moves to the test base,
 * then returns to the starting base and counts config requests around that second pick.
 */
package com.valtavo.msdk;

import static com.valtavo.msdk.StandIn.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeveloperMenuTest {

    /** Five taps on the title list the server bases; a pick moves every endpoint and refetches the config. */
    @Test
    public void fiveTapsListTheServersAndAPickMovesTheSdk() throws Exception {
        StandInServer server = StandIn.server();
        GameActivity game = StandIn.startGame();
        XiPuSDK.getInstance().login(game);
        Dialog login = StandIn.latestDialog();
        // The base in use at start, read before any pick so the test can return to it.
        String standIn = ParamUtil.getServerUrlSetting();
        List<String> bases = Arrays.asList(XiPuConfigInfo.PRODUCTION_SERVER_URL, XiPuConfigInfo.TEST_SERVER_URL, standIn);

        pick(login, bases, XiPuConfigInfo.TEST_SERVER_URL);
        assertEquals(XiPuConfigInfo.TEST_SERVER_URL + "/v1/user/login", XiPuConfigInfo.LOGIN_URL);

        // Config requests so far, taken before the second pick so that its single refetch can be
        // counted.
        int fetched = server.requests("/v1/config").size();
        pick(login, bases, standIn);
        assertEquals(standIn, XiPuConfigInfo.SERVER_URL);
        assertEquals(standIn + "/v1/user/register", XiPuConfigInfo.REGISTER_URL);
        StandIn.await(() -> standIn.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(fetched + 1, server.requests("/v1/config").size());
    }

    /** Taps the title five times, checks the list shows the bases only then, and picks one. */
    private static void pick(Dialog login, List<String> bases, String base) {
        ListView servers = (ListView) view(login, "xp_lv_config");
        View title = view(login, "xp_tv_login_title_name");
        for (int i = 0; i < 4; i++) {
            title.performClick();
        }
        // Four taps are not enough; the list stays hidden until the fifth.
        assertEquals(View.GONE, servers.getVisibility());
        title.performClick();
        assertEquals(View.VISIBLE, servers.getVisibility());
        // Idling the main looper lets the ListView lay out its rows before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < servers.getChildCount(); i++) {
            shown.add(((TextView) servers.getChildAt(i).findViewById(
                    SOCommonUtil.getRes4Id(login.getContext(), "xp_tv_configlist_name"))).getText().toString());
        }
        assertEquals(bases, shown);
        // The row index matches the base's place in bases, since the shown order was just checked
        // to be the same.
        servers.getChildAt(bases.indexOf(base)).performClick();
        assertEquals(View.GONE, servers.getVisibility());
    }
}
