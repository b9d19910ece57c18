/*
 * Checks that a quit image in the config turns the exit prompt into an image dialog that opens
 * before its image has loaded and still finishes the game on confirm.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;

import com.valtavo.msdk.custom.dialog.XiPuWithImageDialog;
import com.valtavo.msdk.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitImageTest {

    @Test
    public void quitImageInTheConfigMakesTheExitDialogShowIt() throws Exception {
        // Set before the game starts, so the config the game fetches carries the image.
        StandIn.server().setQuitImage(true);
        GameActivity game = StandIn.startGame();
        XiPuSDK.getInstance().exitShow();
        Dialog dialog = StandIn.latestDialog();
        assertTrue(dialog instanceof XiPuWithImageDialog);
        ImageView image = (ImageView) StandIn.view(dialog, "xp_dialog_image");
        assertNull(image.getDrawable()); // the dialog shows at once; the image comes when downloaded
        // Waits for the download to set the drawable.
        StandIn.await(() -> image.getDrawable() != null);
        StandIn.view(dialog, "xp_btn_dialog_confirm").performClick();
        StandIn.await(game::isFinishing);
    }
}
