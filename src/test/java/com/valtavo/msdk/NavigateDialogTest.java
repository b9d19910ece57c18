/*
 * Opens the red-bag ball's navigate dialog and checks its first page and its WebViewClient error
 * handling. The client callbacks are called directly with hand-made request, error and
 * certificate-handler objects. Bind phone, identity and switch account are each reached by
 * following a link through StandIn.follow. Following one closes the navigate dialog, so it is
 * reopened before each section. The shared ParamUtil state is read after each step to see what the
 * action changed.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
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
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The red-bag ball's navigate dialog: its first page, bind phone, identity and switch account. */
@RunWith(RobolectricTestRunner.class)
public class NavigateDialogTest {

    @Test
    public void userCentreBindsPhoneVerifiesIdentityAndSwitchesAccount() throws Exception {
        StandInServer server = StandIn.server();
        // Gives a logged-in game with the red-bag ball on screen.
        GameActivity game = StandIn.redBagGame("player03", "secret03");
        StandIn.checkPositions(game, MenuRedBagBall.class);
        XiPuRedNavigateDialog navigate = StandIn.openNavigate(game);
        assertTrue(navigate.isShowing());

        // the first shown menu item's page, with the common parameters
        ShadowWebView shown = shadowOf(StandIn.find(navigate.getWebView(), android.webkit.WebView.class));
        // The navigate dialog's WebView holds an android.webkit.WebView, found by type, whose
        // shadow records the last URL it loaded.
        String loaded = shown.getLastLoadedUrl();
        Uri page = Uri.parse(loaded);
        assertEquals("/v1/usercenter/index", page.getPath());
        // The page gets the same app id, access token and kid that the SDK's own requests carry.
        assertEquals("10001", page.getQueryParameter("app_id"));
        assertEquals(ParamUtil.getAccessToken(), page.getQueryParameter("accesstoken"));
        assertEquals(ParamUtil.getCommonParams(game).get("kid"), page.getQueryParameter("kid"));

        // a failed image keeps the page and a failed page shows the error page; an invalid
        // certificate stops the load, whether its notice is closed with its button or with back
        WebView web = navigate.getWebView();
        WebViewClient client = web.getWebViewClient();
        // One connection-refused error is reused for both the sub-resource failure and the page
        // failure.
        WebResourceError failed = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        };
        // Built with page false, so only the image failed and the loaded URL must stay as it was.
        client.onReceivedError(web, request(server.base() + "/v1/page/logo.png", false), failed);
        assertEquals(loaded, shown.getLastLoadedUrl());
        // A main-frame failure replaces the page with the bundled error asset.
        client.onReceivedError(web, request(loaded, true), failed);
        assertEquals("file:///android_asset/xp_error.html", shown.getLastLoadedUrl());
        List<String> answers = new ArrayList<>();
        // Records each answer in order, so the check below can see that proceed was never called.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // A null error is enough for the client to show its certificate notice.
        client.onReceivedSslError(web, handler, null);
        ((AlertDialog) StandIn.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, so the first answer is in before the second
        // error arrives.
        shadowOf(Looper.getMainLooper()).idle();
        client.onReceivedSslError(web, handler, null);
        // Back on the notice must answer like the button does.
        StandIn.latestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Both ways of closing the notice cancel the load, and none lets it proceed.
        assertEquals(Arrays.asList("cancel", "cancel"), answers);

        // bind phone: an invalid number toasts; a valid one gets a code and binds
        StandIn.follow(navigate, server.base() + "/v1/usercenter/verify_identity");
        Dialog bind = StandIn.showing(XiPuBindPhoneDialog.class);
        assertTrue(bind.isShowing());
        assertFalse(navigate.isShowing());
        // Ten digits are refused with the format toast.
        StandIn.type(bind, "xp_et_bind_phone", "1380013800");
        StandIn.view(bind, "xp_tv_bind_sendcode").performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        StandIn.type(bind, "xp_et_bind_phone", "13800138000");
        StandIn.view(bind, "xp_tv_bind_sendcode").performClick();
        StandIn.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The leading "x" makes the code wrong, so the server rejects it and the dialog stays
        // open.
        StandIn.type(bind, "xp_et_bind_code", "x" + server.codeFor("13800138000"));
        StandIn.view(bind, "xp_tv_bind_phone_confirm").performClick();
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isShowing());
        StandIn.type(bind, "xp_et_bind_code", server.codeFor("13800138000"));
        StandIn.view(bind, "xp_tv_bind_phone_confirm").performClick();
        StandIn.await(() -> !bind.isShowing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // A successful bind writes the phone into the shared user model.
        assertEquals("13800138000", ParamUtil.getUserModel().getPhone());

        // identity: an empty name toasts; a good name and number verify and end the identity reminder
        assertTrue(ParamUtil.isIsRunIdentityJob());
        navigate = StandIn.openNavigate(game);
        StandIn.follow(navigate, server.base() + "/v1/usercenter/identity");
        Dialog identity = StandIn.showing(XiPuIdentityDialog.class);
        assertTrue(identity.isShowing());
        // The ID number alone is refused for the missing name, and the zero count on the next
        // check shows no request was sent.
        StandIn.type(identity, "xp_et_bind_identity_card", "11010119900307123X");
        StandIn.view(identity, "xp_tv_bind_identity_confirm").performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("/v1/user/bind_identity").size());
        StandIn.type(identity, "xp_et_bind_identity_name", "张三");
        StandIn.view(identity, "xp_tv_bind_identity_confirm").performClick();
        StandIn.await(() -> !identity.isShowing());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // Verification sets the status to "1" and stops the reminder job.
        assertEquals("1", ParamUtil.getIdentityStatus());
        assertFalse(ParamUtil.isIsRunIdentityJob());
        // Neither the name field nor the ID-number field appears in any URI the server saw.
        assertTrue(server.uris().stream().noneMatch(u -> u.contains("real_name=") || u.contains("identity_no=")));

        // switch account reaches the game and takes the ball away
        navigate = StandIn.openNavigate(game);
        StandIn.follow(navigate, "kwsdk://switch_account");
        assertFalse(navigate.isShowing());
        assertEquals("changeAccount", ShadowLog.getLogsForTag("ExampleGame").get(1).msg);
        assertNull(StandIn.find(game.findViewById(android.R.id.content), MenuRedBagBall.class));
        assertFalse(ParamUtil.isIsStart());
    }

    /** A request of the page (page true) or of a part of it, such as an image. */
    private static WebResourceRequest request(String url, boolean page) {
        // The proxy returns the parsed URL for getUrl and the page flag for every other method,
        // which suits isForMainFrame. Only getUrl and boolean methods can be called on it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : page);
    }
}
