/*
 * Builds a plain vertical screen of a status line and eight buttons, each calling one XiPuSDK
 * method with fixed test data, then starts the SDK with init, welcome and onCreate in that order.
 * The activity is also the SDK's callback, so login, account change and exit results are logged
 * and shown in the status line. Each Activity lifecycle method is forwarded to the matching SDK
 * method.
 */
package com.valtavo.msdk.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.model.RoleModel;

/**
 * Example game: the host's part. It forwards its lifecycle to the SDK and calls it as a game does.
 */
public class GameActivity extends Activity implements XiPuSDKCallback {

    static final String TAG = "ExampleGame";
    /**
     * Passed as the screen type to both init and welcome, so both calls get the same value.
     */
    private static final int SCREEN = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mStatus = new TextView(this);
        mStatus.setText("Example Game");
        // The status view is added first and sits at index 0, which puts Login at index 1;
        // ExampleGameRun clicks Login by that index.
        root.addView(mStatus);
        addButton(root, "Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiPuSDK.getInstance().login(GameActivity.this);
            }
        });
        addButton(root, "Create role", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiPuSDK.getInstance().createRole(GameActivity.this, role());
            }
        });
        addButton(root, "Enter game", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiPuSDK.getInstance().loginRole(GameActivity.this, role());
            }
        });
        addButton(root, "Level up", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoleModel role = role();
                role.setRolelevel("2");
                XiPuSDK.getInstance().upgradeRole(GameActivity.this, role);
            }
        });
        addButton(root, "Pay 6 yuan", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 600 matches the 6 yuan label, so the amount is given in hundredths of a yuan.
                XiPuSDK.getInstance().pay(GameActivity.this, role(), 600, "example-order-info");
            }
        });
        addButton(root, "Show ball", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiPuSDK.getInstance().showBallMenu(GameActivity.this, XiPuSDK.LEFT_CENTER);
            }
        });
        addButton(root, "Exit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiPuSDK.getInstance().exitShow();
            }
        });
        addButton(root, "Logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiPuSDK.getInstance().logout();
            }
        });
        setContentView(root);

        // init receives this activity both as the Activity and as the XiPuSDKCallback that later
        // gets loginSuccess, changeAccount and exit.
        XiPuSDK.getInstance().init(this, this, SCREEN);
        XiPuSDK.getInstance().welcome(this, SCREEN);
        XiPuSDK.getInstance().onCreate(this, getIntent());
    }

    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    /**
     * Returns a new RoleModel on each call, with fixed server, role and level values, so Level
     * up's level "2" never carries over to the next call.
     */
    private RoleModel role() {
        RoleModel role = new RoleModel();
        role.setServerid("1");
        role.setServername("S1");
        role.setRoleid("1001");
        role.setRolename("Hero");
        role.setRolelevel("1");
        role.setViplevel("0");
        role.setRemainder("0");
        return role;
    }

    private void report(String event) {
        Log.i(TAG, event);
        mStatus.setText(event);
    }

    @Override
    public void loginSuccess(String openId, String accessToken) {
        report("loginSuccess openId=" + openId + " accessToken=" + accessToken);
        // A successful login is where the ball menu opens without any button press.
        XiPuSDK.getInstance().showBallMenu(this, XiPuSDK.LEFT_CENTER);
    }

    @Override
    public void changeAccount() {
        report("changeAccount");
        // An account change opens the login flow again straight away.
        XiPuSDK.getInstance().login(this);
    }

    @Override
    public void exit() {
        report("exit");
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        XiPuSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XiPuSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XiPuSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy notify the SDK before super, while start, restart and resume
        // notify it after super. The SDK therefore runs before the platform's own handling on the
        // way down and after it on the way up.
        XiPuSDK.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        XiPuSDK.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        XiPuSDK.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XiPuSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XiPuSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
