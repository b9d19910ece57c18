package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.model.RequestModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {

    @Test
    public void eachRoleReachesTheServerOnceAndAFailedReportIsResent() throws Exception {
        StandInServer server = StandIn.server();
        GameActivity game = StandIn.startGame();
        XiPuSDK sdk = XiPuSDK.getInstance();
        sdk.createRole(game, StandIn.role("1001", "Hero"));
        assertEquals(SOCommonUtil.S(game, "xp_tip_user_not_login"), ShadowToast.getTextOfLatestToast());

        StandIn.register(game, "player01", "secret01");
        sdk.createRole(game, StandIn.role("1003", ""));
        assertEquals("createRole() RoleEntity parameter is not complete", ShadowToast.getTextOfLatestToast());
        RoleModel hero = StandIn.role("1001", "Hero");
        RoleModel other = StandIn.role("1002", "勇者 & 1=1");
        for (RoleModel role : new RoleModel[]{hero, other, hero, other}) {
            sdk.createRole(game, role);
            sdk.upgradeRole(game, role);
        }
        sdk.loginRole(game, hero);
        sdk.loginRole(game, other);
        // The request thread sends in order: once the last report is in, all before it are.
        StandIn.await(() -> server.requests("/v1/role/login").size() == 2);
        List<Map<String, String>> created = server.requests("/v1/role/create");
        assertEquals(2, created.size());
        assertEquals(2, server.requests("/v1/role/upgrade").size());
        assertEquals("勇者 & 1=1", created.get(1).get("role_name"));
        assertEquals(ParamUtil.getAccessToken(), created.get(1).get("accesstoken"));
        assertEquals(other, ParamUtil.getLoginRoleEntity());
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").stream().anyMatch(l -> l.msg.equals("onGameCreateRole 勇者 & 1=1")));

        // An upgrade the server took is not sent again when its level is no plain number.
        RoleModel odd = StandIn.role("1001", "Hero");
        odd.setRolelevel("10级");
        sdk.upgradeRole(game, odd);
        StandIn.await(() -> server.requests("/v1/role/upgrade").size() == 3);

        // A report the server fails is sent again 15 s after it was made.
        server.setDown(true);
        long made = System.currentTimeMillis();
        sdk.createRole(game, StandIn.role("1004", "Mage"));
        StandIn.await(() -> server.requests("/v1/role/create").size() == 3);
        server.setDown(false);
        StandIn.await(() -> System.currentTimeMillis() > made + 10000);
        StandIn.await(() -> server.requests("/v1/role/create").size() == 4);
        assertEquals("Mage", server.requests("/v1/role/create").get(3).get("role_name"));
        assertEquals(3, server.requests("/v1/role/upgrade").size());

        // After its seventh failure a report is given up and the next one goes.
        server.setDown(true);
        sdk.createRole(game, StandIn.role("1005", "Rogue"));
        StandIn.await(() -> server.requests("/v1/role/create").size() == 5);
        @SuppressWarnings("unchecked")
        List<RequestModel> queue = (List<RequestModel>) StandIn.core("mRequestEntityList");
        StandIn.await(() -> {
            synchronized (queue) { // the failed report is taken out and put back at the end
                return !queue.isEmpty() && queue.get(0).getCount() == 1;
            }
        });
        queue.get(0).setCount(7); // as two hours on, after its last retry
        server.setDown(false);
        sdk.loginRole(game, hero);
        StandIn.await(() -> server.requests("/v1/role/login").size() == 3);
        assertEquals(5, server.requests("/v1/role/create").size());
    }
}
