/*
 * Drives the SDK inside a Robolectric game activity. It clicks dialog views looked up by resource
 * name, then reads toasts, log lines and shown dialogs to judge the outcome. One account is
 * followed from refused input through sign-up, the saved PNG, logout, a wrong password and a
 * second login, checking the requests the server recorded. The Robolectric log and shown-dialog
 * lists fill up over the whole test, so the helpers' lists and counts include every earlier step.
 */
package com.valtavo.msdk;

import static com.valtavo.msdk.StandIn.latestDialog;
import static com.valtavo.msdk.StandIn.type;
import static com.valtavo.msdk.StandIn.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A new player: bad input is refused on the spot, register passes the identity and bind-phone
     * prompts ("don't remind" ticked) to the game and is reported as new; a wrong password gets the
     * server's message, and the next login of that account skips bind-phone.
     */
    @Test
    public void newPlayerRegistersThenLogsInAgain() throws Exception {
        StandInServer server = StandIn.server();
        GameActivity game = StandIn.startGame();
        XiPuSDK.getInstance().login(game);
        Dialog login = latestDialog();
        view(login, "xp_btn_login").performClick();
        // An empty username is refused before the password is looked at. The tip is a string
        // resource, so it is compared through S rather than as a literal.
        assertEquals(S(game, "xp_tip_username_invalid"), ShadowToast.getTextOfLatestToast());
        type(login, "xp_et_login_username", "player01");
        type(login, "xp_et_login_password", "12345");
        view(login, "xp_btn_login").performClick();
        // "12345" is refused as a password.
        assertEquals(S(game, "xp_tip_password_invalid"), ShadowToast.getTextOfLatestToast());
        // No login request has been made, so both input checks run on the device before any
        // network call.
        assertEquals(0, server.requests("/v1/user/login").size());

        StandIn.signUp(game, "player01", "secret01", true);
        assertEquals(Arrays.asList("XiPuIdentityDialog", "XiPuBindPhoneDialog"), prompts());
        // Only the token's shape is checked here, 32 lowercase hex digits, since its value changes
        // from run to run.
        assertTrue(logins().get(0).msg.matches("loginSuccess openId=op100001 accessToken=[0-9a-f]{32}"));

        // The file name joins the username and the package name, under the app's external files
        // directory.
        File png = new File(game.getExternalFilesDir(null), "sysgem/player01_" + game.getPackageName() + ".png");
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));

        // Logout brings back the same login dialog object, refilled with the last account's name
        // and password.
        XiPuSDK.getInstance().logout();
        assertEquals("player01", text(login, "xp_et_login_username"));
        assertEquals("secret01", text(login, "xp_et_login_password"));
        type(login, "xp_et_login_password", "wrong01");
        view(login, "xp_btn_login").performClick();
        // The server's error text is shown as the toast; await is needed because the request
        // completes off the test thread.
        StandIn.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, "xp_et_login_password", "secret01");
        view(login, "xp_btn_login").performClick();
        StandIn.await(() -> StandIn.showing(XiPuIdentityDialog.class) != null);
        // Only the identity prompt comes back on this login; bind-phone stays away because it was
        // declined at sign-up.
        view(StandIn.showing(XiPuIdentityDialog.class), "user_identity_jump").performClick();
        assertEquals(2, logins().size());
        assertEquals(Arrays.asList("XiPuIdentityDialog", "XiPuBindPhoneDialog", "XiPuIdentityDialog"), prompts());
        // onRegister is logged once across both logins, so the second login is not reported as a
        // registration.
        assertEquals(1, ShadowLog.getLogsForTag("TurboAgent").stream().filter(l -> l.msg.equals("onRegister")).count());
        // One /v1/hio/login request per login, sent asynchronously.
        StandIn.await(() -> server.requests("/v1/hio/login").size() == 2);
    }

    /**
     * Index 0 is the sign-up login because the log buffer holds the whole test.
     */
    private static List<ShadowLog.LogItem> logins() {
        return ShadowLog.getLogsForTag("ExampleGame").stream()
                .filter(l -> l.msg.startsWith("loginSuccess")).collect(Collectors.toList());
    }

    /** The post-login prompts shown so far, in order. */
    private static List<String> prompts() {
        // ShadowDialog keeps every dialog shown in the test, dismissed ones too, in the order they
        // were shown.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof XiPuIdentityDialog || d instanceof XiPuBindPhoneDialog)
                .map(d -> d.getClass().getSimpleName()).collect(Collectors.toList());
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /**
     * Looks up a string resource by name through the SDK's own helper.
     */
    private static String S(GameActivity game, String name) {
        return SOCommonUtil.S(game, name);
    }
}
