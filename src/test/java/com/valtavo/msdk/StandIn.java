package com.valtavo.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.custom.view.MarqueeTextView;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.stub.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test fixture: the stand-in server on the port of the example manifest's xp_server_url, the example
 * game started as a player starts it, and waiting for the SDK's background work.
 */
final class StandIn {
    private static StandInServer server;

    static {
        ShadowLog.stream = System.out;
    }

    static synchronized StandInServer server() throws Exception {
        if (server == null) {
            int port = Uri.parse(ParamUtil.getServerUrlSetting()).getPort();
            server = new StandInServer(port, System.getProperty("stub.keystore"));
        }
        return server;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (the SDK calls back on the main thread). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The example game with its permissions granted, once init has fetched the config. */
    static GameActivity startGame() throws Exception {
        server();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> ParamUtil.getConfigModel() != null);
        return game;
    }

    static View view(Dialog dialog, String id) {
        return dialog.findViewById(SOCommonUtil.getRes4Id(dialog.getContext(), id));
    }

    static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Registers a new account through the login dialog and passes the identity and bind-phone prompts
     * that follow, as a new player does; returns once the game has its login callback.
     */
    static void register(GameActivity game, String username, String password) {
        XiPuSDK.getInstance().login(game);
        Dialog login = latestDialog();
        view(login, "xp_tv_to_register").performClick();
        type(login, "xp_et_register_username", username);
        type(login, "xp_et_register_password", password);
        view(login, "xp_btn_register").performClick();
        await(() -> latestDialog() instanceof XiPuIdentityDialog);
        view(latestDialog(), "user_identity_jump").performClick();
        await(() -> latestDialog() instanceof XiPuBindPhoneDialog);
        view(latestDialog(), "xp_tv_bind_phone_jump").performClick();
        await(() -> ParamUtil.isIsStart());
    }

    /** Like await, and lets the main looper's clock run (animations, delayed posts). */
    static void play(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Plays on until the condition holds or the real time span has passed (for what must not happen). */
    static boolean within(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        play(() -> condition.getAsBoolean() || System.currentTimeMillis() > end);
        return condition.getAsBoolean();
    }

    /** The example game with its permissions granted and the splash setting on; init waits for the splash. */
    static ActivityController<GameActivity> startGameWithSplash() throws Exception {
        server();
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putBoolean("xp_use_splash", true);
        ParamUtil.init(app());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /** The marquee text in the game's content view, or null. */
    static MarqueeTextView marquee(Activity game) {
        return marquee(game.findViewById(android.R.id.content));
    }

    private static MarqueeTextView marquee(View view) {
        if (view instanceof MarqueeTextView) {
            return (MarqueeTextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MarqueeTextView found = marquee(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private StandIn() {
    }
}
