package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuChangePawDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The change-password link of the red-bag ball's user centre. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        StandInServer server = StandIn.server();
        GameActivity game = StandIn.redBagGame("player04", "secret04");
        StandIn.follow(StandIn.openNavigate(game), server.base() + "/v1/usercenter/modify_password");
        Dialog change = StandIn.showing(XiPuChangePawDialog.class);
        assertTrue(change.isShowing());

        // each empty field and a mismatched confirmation toast, and nothing is sent
        String[][] wrong = {{"", "newpass04", "newpass04", "原密码不能为空"},
                {"secret04", "", "newpass04", "新密码不能为空"},
                {"secret04", "newpass04", "", "确认密码不能为空"},
                {"secret04", "newpass04", "newpass4", "两次输入的新密码不一致"}};
        for (String[] w : wrong) {
            StandIn.type(change, "xp_old_paw", w[0]);
            StandIn.type(change, "xp_et_new_paw", w[1]);
            StandIn.type(change, "xp_ed_sure_new_paw", w[2]);
            StandIn.view(change, "xp_tv_confirm_change_paw").performClick();
            assertEquals(w[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, server.requests("/v1/user/change_password").size());

        // a wrong old password is refused by the server: toast, and the player stays in
        StandIn.type(change, "xp_old_paw", "secret4x");
        StandIn.type(change, "xp_ed_sure_new_paw", "newpass04");
        StandIn.view(change, "xp_tv_confirm_change_paw").performClick();
        StandIn.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(change.isShowing() && ParamUtil.isIsStart());

        // the right input changes it on the server and hands the game back to the login
        StandIn.type(change, "xp_old_paw", "secret04");
        StandIn.view(change, "xp_tv_confirm_change_paw").performClick();
        StandIn.await(() -> !change.isShowing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("changeAccount", ShadowLog.getLogsForTag("ExampleGame").get(1).msg);
        assertTrue(!ParamUtil.isIsStart());

        // a later login with the new password works
        Dialog login = StandIn.showing(XiPuLoginDialog.class);
        StandIn.type(login, "xp_et_login_username", "player04");
        StandIn.type(login, "xp_et_login_password", "newpass04");
        StandIn.view(login, "xp_btn_login").performClick();
        StandIn.await(() -> StandIn.showing(XiPuIdentityDialog.class) != null);
        StandIn.view(StandIn.showing(XiPuIdentityDialog.class), "user_identity_jump").performClick();
        StandIn.view(StandIn.showing(XiPuBindPhoneDialog.class), "xp_tv_bind_phone_jump").performClick();
        StandIn.await(() -> ShadowLog.getLogsForTag("ExampleGame").size() == 3);
        assertTrue(ShadowLog.getLogsForTag("ExampleGame").get(2).msg.startsWith("loginSuccess openId=op"));
        // registering, changing and logging in send the passwords in the request body, not the URL
        assertTrue(server.uris().stream().noneMatch(u -> u.contains("password=")));
    }
}
