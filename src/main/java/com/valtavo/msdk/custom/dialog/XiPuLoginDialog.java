/*
 * Runs the SDK login dialog, where a login page and a register page share one view and either page
 * sends its username and password to its own server URL through submit. A successful reply becomes
 * a UserModel stored through ParamUtil. The dialog then dismisses itself and chains an optional
 * identity dialog and an optional bind-phone dialog through NextStep, after which finishLogin
 * hands the openid and access token to the SDK callback. Opening another activity dismisses the
 * dialog, and runDialog reloads the fields and shows it again. A hidden server list, opened from
 * the title, switches the server URL.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtano.util.check.SOCheckUtil;
import com.ixtano.util.common.SOCommonUtil;
import com.ixtano.util.http.SOCallBack;
import com.ixtano.util.http.SOHttpConnection;
import com.ixtano.util.http.SOJsonMapper;
import com.ixtano.util.http.SORequestParams;
import com.ixtano.util.http.SOServertReturnErrorException;
import com.ixtano.util.log.SOLogUtil;
import com.ixtano.util.network.SONetworkUtil;
import com.ixtano.util.toast.SOToastUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuConfigListener;
import com.valtavo.msdk.callback.XiPuDialogListener;
import com.valtavo.msdk.callback.XiPuUserAdapterListener;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.adapter.ConfigAdapter;
import com.valtavo.msdk.custom.adapter.LoginDialogUserAdapter;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.util.HIOUtils;
import com.valtavo.msdk.util.JRTTUtils;
import com.valtavo.msdk.util.KSUtils;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.UCUtils;
import com.valtavo.msdk.util.XiPuUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录弹框：账号登录、已保存账号、注册、开发者菜单
 */
public class XiPuLoginDialog extends Dialog implements XiPuUserAdapterListener, XiPuConfigListener {

    /**
     * Activity the dialog is built on, used for resource lookups, for starting activities, for
     * preferences and as the context of the dialogs that follow login.
     */
    private Activity mActivity;
    /**
     * Only one page shows at a time: showRegisterPage sets one visible and the other gone.
     */
    private View mLoginPage, mRegisterPage;
    private EditText mUsername, mPassword, mRegisterUsername, mRegisterPassword;
    private ListView mUserListView, mConfigListView;
    private LoginDialogUserAdapter mUserAdapter;

    /**
     * Not cancelable, so back and outside taps do not close it; the dialog dismisses itself in
     * startForResult and after a successful login. Views are wired before obtainLastUserInfo
     * because that method needs mUserAdapter and the text fields.
     */
    public XiPuLoginDialog(Activity activity) {
        super(activity, SOCommonUtil.getRes4Sty(activity, "XpDialog"));
        mActivity = activity;
        setContentView(SOCommonUtil.getRes4Lay(activity, "xp_layout_dialog_login"));
        setCancelable(false);
        initView();
        obtainLastUserInfo();
    }

    /**
     * Finds a child view by its resource name at runtime through SOCommonUtil instead of by a
     * generated id constant.
     */
    private View view(String name) {
        return findViewById(SOCommonUtil.getRes4Id(mActivity, name));
    }

    private void initView() {
        mLoginPage = view("xp_ll_login_page");
        mRegisterPage = view("xp_ll_register_page");
        mUsername = (EditText) view("xp_et_login_username");
        mPassword = (EditText) view("xp_et_login_password");
        mRegisterUsername = (EditText) view("xp_et_register_username");
        mRegisterPassword = (EditText) view("xp_et_register_password");
        mUserListView = (ListView) view("xp_lv_login_users");
        mConfigListView = (ListView) view("xp_lv_config");

        // Starts empty and is filled by obtainLastUserInfo from ParamUtil.getUserModelList. This
        // dialog is its listener and receives accountListItemClick, deleteUser and
        // hideUserListView.
        mUserAdapter = new LoginDialogUserAdapter(mActivity, new ArrayList<UserModel>(), this);
        mUserListView.setAdapter(mUserAdapter);

        view("xp_tv_login_title_name").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each title tap goes through XiPuUtil.setDEVELOPER_COUNT, and the server list
                // opens only on the taps where it returns true.
                if (XiPuUtil.setDEVELOPER_COUNT()) {
                    showConfigList();
                }
            }
        });
        view("xp_ib_login_more").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the saved-account list: it opens only when it is closed and has at least
                // one entry, and otherwise it closes, so an empty list never opens.
                boolean show = mUserListView.getVisibility() != View.VISIBLE && mUserAdapter.getCount() > 0;
                mUserListView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
        view("xp_btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed but the password is passed as typed, so spaces count
                // during password validation.
                submit(XiPuConfigInfo.LOGIN_URL, mUsername.getText().toString().trim(), mPassword.getText().toString());
            }
        });
        view("xp_btn_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(XiPuConfigInfo.REGISTER_URL, mRegisterUsername.getText().toString().trim(), mRegisterPassword.getText().toString());
            }
        });
        view("xp_tv_to_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterPage(true);
            }
        });
        view("xp_tv_to_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterPage(false);
            }
        });
        view("xp_tv_saved_accounts").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request codes 14002 here and 14001 for the agreement come back to the host
                // activity's onActivityResult.
                startForResult(new Intent(mActivity, LoginActivity.class), 14002);
            }
        });
        view("xp_tv_agreement").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the config is not loaded yet or has no agreement URL.
                if (ParamUtil.getConfigModel() != null && !TextUtils.isEmpty(ParamUtil.getConfigModel().getAgreement_url())) {
                    Intent intent = new Intent(mActivity, BrowserActivity.class);
                    intent.putExtra("url", ParamUtil.getConfigModel().getAgreement_url());
                    intent.putExtra("is_close_view", true);
                    startForResult(intent, 14001);
                }
            }
        });
    }

    private void showRegisterPage(boolean register) {
        mLoginPage.setVisibility(register ? View.GONE : View.VISIBLE);
        mRegisterPage.setVisibility(register ? View.VISIBLE : View.GONE);
    }

    /**
     * 打开页面，返回时由 runDialog 再次显示
     */
    private void startForResult(Intent intent, int requestCode) {
        // Dismisses before starting the activity so the dialog does not stay over it; nothing here
        // reshows it, so runDialog must be called on return.
        dismiss();
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从打开的页面返回后再次显示
     */
    public void runDialog() {
        // Reloads before showing, which also resets to the login page and closes both lists.
        obtainLastUserInfo();
        show();
    }

    /**
     * 填入最近使用的账号
     */
    public void obtainLastUserInfo() {
        mUserAdapter.notifyUserDataChange(ParamUtil.getUserModelList());
        mUserListView.setVisibility(View.GONE);
        mConfigListView.setVisibility(View.GONE);
        showRegisterPage(false);
        UserModel last = ParamUtil.getLastUserModel(mActivity);
        // With no last user, both fields are cleared instead of keeping old text.
        mUsername.setText(last == null ? "" : last.getUsername());
        mPassword.setText(last == null ? "" : last.getPassword());
    }

    private void showConfigList() {
        String setting = ParamUtil.getServerUrlSetting();
        // Production and test always come first, and a custom server URL from ParamUtil is added
        // as a third entry only when it is non-empty.
        String[] servers = TextUtils.isEmpty(setting)
                ? new String[]{XiPuConfigInfo.PRODUCTION_SERVER_URL, XiPuConfigInfo.TEST_SERVER_URL}
                : new String[]{XiPuConfigInfo.PRODUCTION_SERVER_URL, XiPuConfigInfo.TEST_SERVER_URL, setting};
        mConfigListView.setAdapter(new ConfigAdapter(mActivity, servers, this));
        mConfigListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void configListItemClick(final String serverUrl) {
        // The server URL is switched before the config is fetched, so obtainConfig talks to the
        // newly chosen server; on failure the URL is toasted with an error but not switched back.
        XiPuConfigInfo.setServerUrl(serverUrl);
        mConfigListView.setVisibility(View.GONE);
        ParamUtil.obtainConfig(mActivity, new XiPuDialogListener() {
            @Override
            public void onConfirm() {
                SOToastUtil.showShort(serverUrl);
            }

            @Override
            public void onCancel() {
                SOToastUtil.showShort(serverUrl + " " + SOCommonUtil.S(mActivity, "xp_tip_server_error"));
            }
        });
    }

    @Override
    public void accountListItemClick(UserModel userModel) {
        mUsername.setText(userModel.getUsername());
        mPassword.setText(userModel.getPassword());
        mUserListView.setVisibility(View.GONE);
    }

    @Override
    public void deleteUser(String username) {
        // Compares against the raw, untrimmed field text, so a field whose text has surrounding
        // spaces is not cleared.
        if (username.equals(mUsername.getText().toString())) {
            mUsername.setText("");
            mPassword.setText("");
        }
        // Clears the remembered last username so the deleted account is not prefilled next time.
        if (username.equals(ParamUtil.getLastUserName(mActivity))) {
            ParamUtil.setLastUserName(mActivity, "");
        }
    }

    @Override
    public void hideUserListView() {
        mUserListView.setVisibility(View.GONE);
    }

    /**
     * 登录或注册
     */
    private void submit(final String url, final String username, final String password) {
        // Checks run in the order username, password, network; the first failure toasts and
        // returns before any progress is shown or any request is sent.
        if (!SOCheckUtil.checkUsername(username)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_username_invalid"));
            return;
        }
        if (!SOCheckUtil.checkPassword(password)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_password_invalid"));
            return;
        }
        if (!SONetworkUtil.isNetworkAvailable(mActivity)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_network"));
            return;
        }
        // Progress opened here is closed in onFinished.
        XiPuUtil.showProgress(mActivity, false, 0);
        HashMap<String, String> params = ParamUtil.getCommonParams(mActivity);
        params.put("app_id", ParamUtil.getAppID());
        params.put("username", username);
        params.put("password", password);
        SOHttpConnection.post(mActivity, new SORequestParams(url, params), new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                SOLogUtil.d(XiPuUtil.TAG, "login onSuccess: " + result, SOLogUtil.mDebug);
                try {
                    // SOJsonMapper.fromJson yields an array whose second element is the data
                    // object as text; errors reported by the server arrive as
                    // SOServertReturnErrorException and toast the server's message.
                    JSONObject data = new JSONObject(SOJsonMapper.fromJson(result)[1]);
                    // The typed password is put into the data so the stored UserModel keeps it for
                    // later prefill from the saved-account list.
                    data.put("password", password);
                    if (url.equals(XiPuConfigInfo.REGISTER_URL)) {
                        XiPuUtil.screenCapture(mActivity, username, password);
                    }
                    onLoginSuccess(new UserModel(data));
                } catch (SOServertReturnErrorException e) {
                    SOToastUtil.showShort(e.getMessage());
                } catch (Exception e) {
                    SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
                }
            }

            @Override
            public void onHttpError(Throwable e, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_network") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Closes the progress opened before the post, whichever callback came first.
                XiPuUtil.cancelProgress();
            }
        });
    }

    /**
     * Order: store the user and save the account list, set the started flag, report to HIO, and
     * for new users only send the register events to JRTT, KS and UC; only then dismiss and
     * continue the chain.
     */
    private void onLoginSuccess(UserModel user) {
        ParamUtil.setUserModel(user);
        ParamUtil.saveUserEntityList(mActivity);
        ParamUtil.setIsStart(true);
        HIOUtils.getInstance().hioLogin();
        if (user.is_newuser()) {
            JRTTUtils.getInstance().jrttRegister(mActivity);
            KSUtils.getInstance().onRegister();
            UCUtils.getInstance().ucRegister();
        }
        dismiss();
        // When the identity status is "0", the identity dialog comes first, and either outcome of
        // it moves on to the bind-phone step.
        if (isIdentityUnverified()) {
            new XiPuIdentityDialog(mActivity, new NextStep() {
                @Override
                void next() {
                    showBindPhone();
                }
            }).show();
        } else {
            showBindPhone();
        }
    }

    /**
     * 没有绑定手机且没有选择不再提醒时提示绑定
     */
    private void showBindPhone() {
        UserModel user = ParamUtil.getUserModel();
        // The prompt shows only when the user has no phone and has not opted out for this
        // username; confirm and cancel both finish the login.
        if (TextUtils.isEmpty(user.getPhone()) && !SPUtil.isNotRemindBindPhone(mActivity, user.getUsername())) {
            new XiPuBindPhoneDialog(mActivity, new NextStep() {
                @Override
                void next() {
                    finishLogin();
                }
            }).show();
        } else {
            finishLogin();
        }
    }

    private void finishLogin() {
        UserModel user = ParamUtil.getUserModel();
        // Reports the user that onLoginSuccess just stored. The identity status is read again
        // below, after the dialogs, instead of reusing the check from onLoginSuccess.
        XiPuSDK.getInstance().getCallback().loginSuccess(user.getOpenid(), user.getAccesstoken());
        XiPuSDK.getInstance().startMarqueeTimedJob();
        if (isIdentityUnverified()) {
            XiPuSDK.getInstance().startShowIdentityTimedJob();
        }
    }

    /**
     * Compares as a string, so null or any value other than "0" counts as verified.
     */
    private static boolean isIdentityUnverified() {
        return "0".equals(ParamUtil.getIdentityStatus());
    }

    /**
     * 弹框关闭（确定、跳过或返回）后继续下一步
     */
    private abstract static class NextStep implements XiPuDialogListener {
        /**
         * Subclasses give only next; confirm and cancel both call it, so the login chain goes on
         * however the dialog closes.
         */
        abstract void next();

        @Override
        public void onConfirm() {
            next();
        }

        @Override
        public void onCancel() {
            next();
        }
    }
}
