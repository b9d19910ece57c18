/*
 * Drives the example game through registering a new account to check the identity prompt, the
 * warning for unverified players and the forced quit for a minor. The private helpers turn a
 * notice text into a dialog matcher and wait until a shown dialog matches, so each step waits on
 * the SDK's background work instead of on a fixed delay.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {

    /** A new player waits on the identity prompt until warned, then verifies as a minor. */
    @Test
    public void unverifiedPlayerIsWarnedAndAMinorMustQuit() throws Exception {
        StandIn.server().setStatusInterval(1);
        GameActivity game = StandIn.startGame();
        XiPuSDK.getInstance().login(game);
        Dialog login = StandIn.latestDialog();
        StandIn.view(login, "xp_tv_to_register").performClick();
        StandIn.type(login, "xp_et_register_username", "player03");
        StandIn.type(login, "xp_et_register_password", "secret03");
        StandIn.view(login, "xp_btn_register").performClick();
        // The identity dialog stays open beneath the warning and is filled in only after the
        // warning is confirmed.
        Dialog identity = showing(XiPuIdentityDialog.class::isInstance);
        Dialog warning = showing(notice("您还未进行实名认证，根据国家规定，未实名用户游戏时间受限。"));
        StandIn.view(warning, "xp_btn_dialog_confirm").performClick();
        assertFalse(warning.isShowing());

        // The birth date ten years back, as yyyyMMdd, sits between a six-digit prefix and four
        // more digits, making an 18-character number: 6 + 8 + 4.
        String birth = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
        StandIn.type(identity, "xp_et_bind_identity_name", "小明");
        StandIn.type(identity, "xp_et_bind_identity_card", "110101" + birth + "0011");
        StandIn.view(identity, "xp_tv_bind_identity_confirm").performClick();
        Dialog quit = showing(notice("您是未成年人，当前时段无法继续游戏。"));
        // Back leaves the minor's quit notice open; only its confirm button ends the game.
        quit.onBackPressed();
        assertTrue(quit.isShowing());
        StandIn.view(quit, "xp_btn_dialog_confirm").performClick();
        StandIn.await(game::isFinishing);
        assertTrue(ShadowLog.getLogsForTag("ExampleGame").stream().anyMatch(l -> l.msg.equals("exit")));
    }

    private static Predicate<Dialog> notice(String text) {
        return d -> d instanceof XiPuDialog
                && text.equals(((TextView) StandIn.view(d, "xp_tv_dialog_message")).getText().toString());
    }

    private static Dialog showing(Predicate<Dialog> which) {
        // A one-slot array carries the match out of the lambda, which cannot assign a local;
        // findFirst picks the earliest shown dialog that is still showing.
        Dialog[] found = new Dialog[1];
        StandIn.await(() -> (found[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && which.test(d)).findFirst().orElse(null)) != null);
        return found[0];
    }
}
