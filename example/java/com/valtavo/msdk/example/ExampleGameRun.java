/*
 * Runs GameActivity under Robolectric and polls until ParamUtil.getConfigModel() is non-null or a
 * dialog appears. It then presses the Login button and saves the rendered screen as a PNG, with
 * any showing dialog drawn on top. Waiting works by idling the main looper in a loop, because
 * results posted to the main thread only run when that looper is idled.
 */
package com.valtavo.msdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the example game under Robolectric against the stand-in server that the README starts, opens
 * the login dialog as a player does, and writes a picture of the screen to target/example-game.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h400dp-land-mdpi")
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Polls for at most 20 seconds. Each pass idles the main looper so that posted work runs,
        // such as an HTTP result from SOHttpConnection, then sleeps 50 ms so background threads
        // can progress.
        long end = System.currentTimeMillis() + 20000;
        while (ParamUtil.getConfigModel() == null && ShadowDialog.getLatestDialog() == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println(ParamUtil.getConfigModel() != null
                ? "init reached the stand-in server at " + ParamUtil.getServerUrlSetting()
                : "init did not reach the stand-in server at " + ParamUtil.getServerUrlSetting());
        // the game's "Login" button
        ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centres the dialog's window on the screen: a 720x400 screen with a 400x300 dialog
            // gives an offset of (160, 50).
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("shown: " + dialog.getClass().getSimpleName());
        }
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/example-game.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }
}
