package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtano.util.common.SOCommonUtil;
import com.tencent.smtt.sdk.WebView;
import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.custom.dialog.XiPuRedNavigateDialog;
import com.valtavo.msdk.custom.view.MarqueeTextView;
import com.valtavo.msdk.custom.view.MenuRedBagBall;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.stub.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    /** The example game started with its permissions granted, as a player starts it. */
    static ActivityController<GameActivity> launch() throws Exception {
        server();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /** The example game, once init has fetched the config. */
    static GameActivity startGame() throws Exception {
        GameActivity game = launch().get();
        await(() -> ParamUtil.getConfigModel() != null);
        return game;
    }

    /** The example game with the splash setting on; init waits for the splash. */
    static ActivityController<GameActivity> splashGame() throws Exception {
        setting("xp_use_splash", "true");
        return launch();
    }

    /** Sets one of the game's manifest settings (meta-data) and has the SDK read them again. */
    static void setting(String key, String value) {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString(key, value);
        ParamUtil.init(app());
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
     * Registers a new account as a new player does (see signUp); returns once the game has its login
     * callback.
     */
    static void register(GameActivity game, String username, String password) {
        signUp(game, username, password, false);
        await(() -> ParamUtil.isIsStart());
    }

    /** The first view of the given type under the root, depth first; null when there is none. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger down at (x0, y0), moved to (x1, y1) when that differs, and up there (screen coordinates). */
    static void touch(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The example game with the red-bag setting on (manifest meta-data xp_use_red_bag) and a new player logged in. */
    static GameActivity redBagGame(String username, String password) throws Exception {
        setting("xp_use_red_bag", "true");
        GameActivity game = startGame();
        register(game, username, password);
        return game;
    }

    /** Taps the red-bag ball and returns the navigate dialog it opens. */
    static XiPuRedNavigateDialog openNavigate(GameActivity game) {
        touch(find(game.findViewById(android.R.id.content), MenuRedBagBall.class), 5, 5, 5, 5);
        return showing(XiPuRedNavigateDialog.class);
    }

    /** A link followed in the navigate dialog's page (the page's client must take it). */
    static void follow(XiPuRedNavigateDialog navigate, String url) {
        WebView page = navigate.getWebView();
        assertTrue(url, page.getWebViewClient().shouldOverrideUrlLoading(page, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the ball at each of the six positions and checks that it sits there, alone. */
    static void checkPositions(GameActivity game, Class<? extends View> ballType) {
        DisplayMetrics m = game.getResources().getDisplayMetrics();
        ViewGroup content = game.findViewById(android.R.id.content);
        int[] positions = {XiPuSDK.LEFT_TOP, XiPuSDK.LEFT_CENTER, XiPuSDK.LEFT_BOTTOM,
                XiPuSDK.RIGHT_TOP, XiPuSDK.RIGHT_CENTER, XiPuSDK.RIGHT_BOTTOM};
        for (int i = 0; i < positions.length; i++) {
            XiPuSDK.getInstance().showBallMenu(game, positions[i]);
            List<View> balls = new ArrayList<>();
            for (int c = 0; c < content.getChildCount(); c++) {
                View ball = find(content.getChildAt(c), ballType);
                if (ball != null) {
                    balls.add(ball);
                }
            }
            assertEquals("one ball only", 1, balls.size());
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) balls.get(0).getLayoutParams();
            int[] tops = {0, m.heightPixels / 2 - p.height / 2, m.heightPixels - p.height};
            assertEquals("left of " + positions[i], i < 3 ? 0 : m.widthPixels - p.width, p.leftMargin);
            assertEquals("top of " + positions[i], tops[i % 3], p.topMargin);
        }
    }

    /** A role on server 1 at level 1, as a game reports it. */
    static RoleModel role(String id, String name) {
        RoleModel role = new RoleModel();
        role.setServerid("1");
        role.setServername("S1");
        role.setRoleid(id);
        role.setRolename(name);
        role.setRolelevel("1");
        return role;
    }

    /** A static field of the SDK's core, such as its request queue or request thread. */
    static Object core(String field) throws Exception {
        java.lang.reflect.Field f = BXiPuSDK.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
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

    /** The marquee text in the game's content view, or null. */
    static MarqueeTextView marquee(Activity game) {
        return find(game.findViewById(android.R.id.content), MarqueeTextView.class);
    }

    private StandIn() {
    }

    /** The newest shown dialog of this type that is still showing, or null. */
    static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    /**
     * A new player's registration through the login dialog; the identity and bind-phone prompts that
     * follow are found by type (the heartbeat's anti-addiction notice may open on top of them) and
     * skipped, with "don't remind" ticked or not.
     */
    static void signUp(GameActivity game, String username, String password, boolean notRemind) {
        XiPuSDK.getInstance().login(game);
        Dialog login = latestDialog();
        view(login, "xp_tv_to_register").performClick();
        type(login, "xp_et_register_username", username);
        type(login, "xp_et_register_password", password);
        view(login, "xp_btn_register").performClick();
        await(() -> showing(XiPuIdentityDialog.class) != null);
        view(showing(XiPuIdentityDialog.class), "user_identity_jump").performClick();
        Dialog bind = showing(XiPuBindPhoneDialog.class);
        ((android.widget.CheckBox) view(bind, "xp_cb_bind_phone_remind")).setChecked(notRemind);
        view(bind, "xp_tv_bind_phone_jump").performClick();
    }

    static com.tencent.smtt.sdk.WebView x5(android.app.Activity browser) {
        return browser.findViewById(SOCommonUtil.getRes4Id(browser, "xp_browser_webview"));
    }

    /** The page's client, through which a test follows a link or fails a load. */
    static com.tencent.smtt.sdk.WebViewClient client(android.app.Activity browser) {
        return x5(browser).getWebViewClient();
    }

    /** The system web view inside the X5 one, which records what it loads. */
    static org.robolectric.shadows.ShadowWebView web(android.app.Activity browser) {
        return shadowOf((android.webkit.WebView) x5(browser).getView());
    }
}
