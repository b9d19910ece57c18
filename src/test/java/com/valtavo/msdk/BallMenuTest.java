/*
 * Drives the floating ball for a newly registered player in the example game: its six positions,
 * the half-hidden rest, the tap menu and its page link, the edge snap after a drag, and hiding on
 * a drag to the centre until a shake. The ball helper finds the ball view in the activity content
 * or returns null, which is how absence and replacement are checked.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.ui.BrowserActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The floating ball without the red-bag setting, as a new player meets it in the example game. */
@RunWith(RobolectricTestRunner.class)
public class BallMenuTest {

    private static MenuBallImageView ball(GameActivity game) {
        return StandIn.find(game.findViewById(android.R.id.content), MenuBallImageView.class);
    }

    @Test
    public void ballShowsItsMenuHidesOnDragAndComesBackOnShake() throws Exception {
        GameActivity game = StandIn.startGame();
        XiPuSDK.getInstance().showBallMenu(game, XiPuSDK.LEFT_TOP);
        assertNull("no ball before login", ball(game));
        StandIn.register(game, "player02", "secret02");

        // the six positions; left alone, the ball hides half of itself past its edge
        StandIn.checkPositions(game, MenuBallImageView.class);
        MenuBallImageView ball = ball(game);
        int size = ball.getLayoutParams().width;
        // right is the leftMargin that sits flush with the right edge; after five idle seconds the
        // ball sits size / 2 further out, so a width of 720 and a size of 100 give right 620 and a
        // margin of 670.
        int right = game.getResources().getDisplayMetrics().widthPixels - size;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(right + size / 2, ((RelativeLayout.LayoutParams) ball.getLayoutParams()).leftMargin);

        // a tap opens the menu with the config's shown items; an item opens its page
        StandIn.touch(ball, 5, 5, 5, 5);
        assertTrue(ball.popupWindow.isShowing());
        ViewGroup menu = (ViewGroup) ball.popupWindow.getContentView();
        assertEquals(2, menu.getChildCount());
        assertEquals("用户中心", ((RadioButton) menu.getChildAt(0)).getText().toString());
        assertEquals("礼包", ((RadioButton) menu.getChildAt(1)).getText().toString());
        menu.getChildAt(1).performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(StandIn.server().base() + "/v1/page/gift", page.getStringExtra("url"));
        // Choosing an item dismisses the menu and clears popupWindow, while the ball stays
        // visible.
        assertNull(ball.popupWindow);
        assertEquals(View.VISIBLE, ball.getVisibility());

        // a drag elsewhere snaps the ball to the nearer edge and opens nothing
        ViewGroup content = game.findViewById(android.R.id.content);
        // Dragged from near the right edge to x 60, nearer the left edge, so the margin snaps to
        // 0.
        StandIn.touch(ball, content.getWidth() - 10, 5, 60, 5);
        assertNull(ball.popupWindow);
        assertEquals(0, ((RelativeLayout.LayoutParams) ball.getLayoutParams()).leftMargin);

        // a drag to the centre hides the ball; a shake, not a tilt, brings it back
        SensorManager sensors = (SensorManager) StandIn.app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the drag that hides the ball, so a sensor exists when
        // the hidden ball registers for shakes.
        shadowSensors.addSensor(accelerometer);
        StandIn.touch(ball, 5, 5, content.getWidth() / 2f, content.getHeight() / 2f);
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility());
        assertEquals("下次再见，奴家会想你的！~", ShadowToast.getTextOfLatestToast());
        for (float x : new float[] {3f, 30f}) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {x, 0f, 9.8f}).build());
            // With gravity on z, x 3 leaves the same hidden ball in place, while x 30, above 10,
            // brings back a new ball view: false, then true.
            assertEquals("back after a shake only", x > 10f, ball(game) != ball);
        }
        MenuBallImageView back = ball(game);
        assertTrue(back.isShown());
        // The new ball's leftMargin is right, not the half-hidden right + size / 2 or the 0 from
        // the snap.
        assertEquals("at its last place", right, ((RelativeLayout.LayoutParams) back.getLayoutParams()).leftMargin);
    }
}
