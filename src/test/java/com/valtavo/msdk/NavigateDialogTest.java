package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;

import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.custom.dialog.XiPuRedNavigateDialog;
import com.valtavo.msdk.custom.view.MenuRedBagBall;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The red-bag ball's navigate dialog: its first page, bind phone, identity and switch account. */
@RunWith(RobolectricTestRunner.class)
public class NavigateDialogTest {

    @Test
    public void userCentreBindsPhoneVerifiesIdentityAndSwitchesAccount() throws Exception {
        StandInServer server = StandIn.server();
        GameActivity game = StandIn.redBagGame("player03", "secret03");
        StandIn.checkPositions(game, MenuRedBagBall.class);
        XiPuRedNavigateDialog navigate = StandIn.openNavigate(game);
        assertTrue(navigate.isShowing());

        // the first shown menu item's page, with the common parameters
        String loaded = shadowOf((android.webkit.WebView) StandIn.find(navigate.getWebView(),
                android.webkit.WebView.class)).getLastLoadedUrl();
        Uri page = Uri.parse(loaded);
        assertEquals("/v1/usercenter/index", page.getPath());
        assertEquals("10001", page.getQueryParameter("app_id"));
        assertEquals(ParamUtil.getAccessToken(), page.getQueryParameter("accesstoken"));
        assertEquals(ParamUtil.getCommonParams(game).get("kid"), page.getQueryParameter("kid"));

        // bind phone: an invalid number toasts; a valid one gets a code and binds
        StandIn.follow(navigate, server.base() + "/v1/usercenter/verify_identity");
        Dialog bind = StandIn.showing(XiPuBindPhoneDialog.class);
        assertTrue(bind.isShowing());
        assertFalse(navigate.isShowing());
        StandIn.type(bind, "xp_et_bind_phone", "1380013800");
        StandIn.view(bind, "xp_tv_bind_sendcode").performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        StandIn.type(bind, "xp_et_bind_phone", "13800138000");
        StandIn.view(bind, "xp_tv_bind_sendcode").performClick();
        StandIn.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.type(bind, "xp_et_bind_code", "x" + server.codeFor("13800138000"));
        StandIn.view(bind, "xp_tv_bind_phone_confirm").performClick();
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isShowing());
        StandIn.type(bind, "xp_et_bind_code", server.codeFor("13800138000"));
        StandIn.view(bind, "xp_tv_bind_phone_confirm").performClick();
        StandIn.await(() -> !bind.isShowing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", ParamUtil.getUserModel().getPhone());

        // identity: an empty name toasts; a good name and number verify and end the identity reminder
        assertTrue(ParamUtil.isIsRunIdentityJob());
        navigate = StandIn.openNavigate(game);
        StandIn.follow(navigate, server.base() + "/v1/usercenter/identity");
        Dialog identity = StandIn.showing(XiPuIdentityDialog.class);
        assertTrue(identity.isShowing());
        StandIn.type(identity, "xp_et_bind_identity_card", "11010119900307123X");
        StandIn.view(identity, "xp_tv_bind_identity_confirm").performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("/v1/user/bind_identity").size());
        StandIn.type(identity, "xp_et_bind_identity_name", "张三");
        StandIn.view(identity, "xp_tv_bind_identity_confirm").performClick();
        StandIn.await(() -> !identity.isShowing());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ParamUtil.getIdentityStatus());
        assertFalse(ParamUtil.isIsRunIdentityJob());

        // switch account reaches the game and takes the ball away
        navigate = StandIn.openNavigate(game);
        StandIn.follow(navigate, "kwsdk://switch_account");
        assertFalse(navigate.isShowing());
        assertEquals("changeAccount", ShadowLog.getLogsForTag("ExampleGame").get(1).msg);
        assertNull(StandIn.find(game.findViewById(android.R.id.content), MenuRedBagBall.class));
        assertFalse(ParamUtil.isIsStart());
    }
}
