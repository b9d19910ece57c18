/*
 * Shows a non-cancelable dialog that binds a phone number to the logged-in user through a
 * verification code. onCreate inflates the layout by resource name, initView decides which
 * controls are visible, and initListener wires the buttons to sendVerifyCode, bindPhone and the
 * skip action. sendVerifyCode checks the number and builds a countdown with sendTimer, but it
 * starts the countdown only after the server answers with a message. bindPhone sends the phone,
 * the code and the access token, then saves the phone on the user model and reports onConfirm.
 * mTimer and mMillis hold the countdown state, and the dismiss listener cancels it whenever the
 * dialog closes.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.valtavo.msdk.callback.XiPuDialogListener;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

public class XiPuBindPhoneDialog extends Dialog {
    private Context mContext;
    private XiPuDialogListener mDialogListener;
    private TextView mTitle, mConfirm, mJump, mSendCode;
    private ImageButton mCancel;
    private EditText mPhone, mCode;
    private CheckBox checkBox;
    private RelativeLayout userServiceRLayout, mRemindLayout;
    /**
     * Countdown length in milliseconds: it starts at 60000 (60 seconds), is overwritten with the
     * time left on every tick, and is set back to 60000 by timeClear so the next countdown runs a
     * full minute again.
     */
    private long mMillis = 60000;
    /**
     * sendTimer creates this before the code request, but it is started only when that request
     * succeeds; timeClear sets it to null, and timeCancel checks for that.
     */
    private CountDownTimer mTimer;
    /**
     * Only the constructor that takes a listener sets this to true; it decides whether the skip
     * button and the do-not-remind row appear.
     */
    private Boolean isShowJump = false;

    /**
     * With no listener the skip option stays hidden, and cancel or a successful bind just closes
     * the dialog without notifying anyone.
     */
    public XiPuBindPhoneDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.isShowJump = false;
    }

    public XiPuBindPhoneDialog(@NonNull Context context, XiPuDialogListener listener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.mDialogListener = listener;
        this.isShowJump = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_bind_phone"));
        initView();
        initListener();
    }

    private void initView() {
        mTitle = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        mCancel = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        userServiceRLayout = findViewById(SOCommonUtil.getRes4Id(mContext,
                "user_service_root"));
        mPhone = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_phone"));
        mCode = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_code"));
        mSendCode = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_sendcode"));
        mRemindLayout = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_layout_bind_phone_remind"));
        mConfirm = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_phone_confirm"));
        mJump = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_phone_jump"));
        checkBox = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_cb_bind_phone_remind"));
        mTitle.setText(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_title_bind_phone")));
        mCancel.setVisibility(View.VISIBLE);
        // When skipping is off, the remind row is made INVISIBLE rather than GONE, so it still
        // takes up its space in the layout.
        if (isShowJump) {
            mJump.setVisibility(View.VISIBLE);
            mRemindLayout.setVisibility(View.VISIBLE);
        } else {
            mJump.setVisibility(View.GONE);
            mRemindLayout.setVisibility(View.INVISIBLE);
        }
        // The customer-service row is shown only when a config exists and has a non-empty service
        // URL, and a tap opens that URL with ACTION_VIEW from XiPuUtil.mActivity. With no config
        // the row keeps the visibility set in the layout.
        final ConfigModel config = ParamUtil.getConfigModel();
        if (config != null) {
            if (!TextUtils.isEmpty(config.getService_url())) {
                userServiceRLayout.setVisibility(View.VISIBLE);
                userServiceRLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(config.getService_url());
                        intent.setData(content_url);
                        XiPuUtil.mActivity.startActivity(intent);
                    }
                });
            } else {
                userServiceRLayout.setVisibility(View.GONE);
            }
        }
        // The back key and outside touches cannot close the dialog, so it ends only through
        // cancel, skip, a successful bind or a direct dismiss call.
        setCancelable(false);
    }

    private void initListener() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing also triggers the dismiss listener, which stops any running
                // countdown.
                dismiss();
                if (null != mDialogListener) {
                    mDialogListener.onCancel();
                }
            }
        });
        mSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode(mPhone.getText().toString());
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone(mPhone.getText().toString(), mCode.getText().toString());
            }
        });
        mJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the box is ticked, the current username is stored as not to be reminded
                // again. Skipping still reports onConfirm, the same callback as a successful bind.
                if (checkBox.isChecked()) {
                    SPUtil.setNotRemindBindPhone(mContext, ParamUtil.getUserModel().getUsername());
                }
                dismiss();
                if (null != mDialogListener) {
                    mDialogListener.onConfirm();
                }
            }
        });

        // A running countdown is stopped and the send-code label reset whenever the dialog closes,
        // however it is closed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timeCancel();
            }
        });
    }

    /**
     * 清空输入框并取消倒计时
     */
    public void resetView() {
        mPhone.setText("");
        mCode.setText("");
        mPhone.requestFocus();
        // Cancelling the timer also re-enables the send-code button and restores its label, so a
        // reused dialog starts fresh.
        timeCancel();
    }

    /**
     * The checks run in order (network, then phone, then code), and the first failure shows a
     * toast and stops. The number's format is not checked here, only in sendVerifyCode.
     */
    private void bindPhone(final String phone, String code) {
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_bind_phone_empty"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_bind_phone_code_empty"));
            return;
        }
        XiPuUtil.showProgress(mContext, false, 0);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", ParamUtil.getAppID());
        params.put("platform", ParamUtil.getPlatform());
        params.put("accesstoken", ParamUtil.getAccessToken());
        // The phone is trimmed before it is sent, and the same trimmed value is later saved on the
        // user model.
        params.put("phone", phone.trim());
        params.put("verify_code", code);
        SORequestParams request = new SORequestParams(XiPuConfigInfo.BINDPHONE_URL, params);
        SOHttpConnection.get(XiPuUtil.mActivity, request, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                SOLogUtil.d("XiPuSDK_TAG", "bindPhone() onSuccess: " + result, SOLogUtil.mDebug);
                try {
                    // fromJson turns the response into messages. Only a non-empty array counts as
                    // success; an empty one leaves the dialog open and shows no toast.
                    String message[] = SOJsonMapper.fromJson(result);
                    if (message.length != 0) {
                        SOToastUtil.showShort(message[0]);
                        ParamUtil.getUserModel().setPhone(phone.trim());
                        ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                        // After a bind, the user's do-not-remind flag is removed, and the updated
                        // user list has already been saved before the dialog closes.
                        SPUtil.removeNotRemindBindPhone(mContext, ParamUtil.getUserModel().getUsername());
                        dismiss();
                        if (null != mDialogListener) {
                            mDialogListener.onConfirm();
                        }
                    }
                } catch (Exception e) {
                    SOLogUtil.i("XiPuSDK_TAG", e.toString(), ParamUtil.isDebug);
                    // A SOServertReturnErrorException thrown inside the try shows its own message;
                    // any other exception shows the generic server-error text. The dialog stays
                    // open in both cases.
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error"));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable throwable, boolean isOnCallback) {
                SOToastUtil.showShort("bindPhone() onHttpError: " + "(" + throwable.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort("bindPhone() onCodeError: " + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Closes the progress indicator that was shown before the request.
                XiPuUtil.cancelProgress();
            }
        });
    }

    /**
     * Checks the network, a non-empty phone and the mobile-number format in that order, and stops
     * with a toast at the first failure.
     */
    private void sendVerifyCode(final String phone) {
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_empty"));
            return;
        }
        if (!SOCheckUtil.isMobileNO(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_invalid"));
            return;
        }
        // The timer is only built here. The button stays enabled until the server answers with a
        // message, so a failed request lets the user try again at once.
        sendTimer();
        XiPuUtil.showProgress(mContext, true, 0);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", ParamUtil.getAppID());
        params.put("platform", ParamUtil.getPlatform());
        params.put("phone", phone.trim());
        SORequestParams request = new SORequestParams(XiPuConfigInfo.SENDVERIFYCODE_URL, params);
        SOHttpConnection.get(XiPuUtil.mActivity, request, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String message[] = SOJsonMapper.fromJson(result);
                    SOLogUtil.i("XiPuSDK_TAG", message.toString(), ParamUtil.isDebug);
                    if (message.length != 0) {
                        // The countdown starts and the button is disabled only on a non-empty
                        // reply, which blocks another code request until the countdown ends or is
                        // cancelled.
                        mTimer.start();
                        mSendCode.setEnabled(false);
                        SOToastUtil.showShort(message[0]);
                    }
                } catch (Exception e) {
                    SOLogUtil.i("XiPuSDK_TAG", e.toString(), ParamUtil.isDebug);
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable throwable, boolean isOnCallback) {
                SOToastUtil.showShort("sendVerifyCode() onHttpError: " + "(" + throwable.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort("sendVerifyCode() onCodeError: " + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
            }
        });
    }

    private void sendTimer() {
        // Ticks every 1000 ms, counting down from mMillis. The label shows whole seconds by
        // integer division: 59999 ms left gives 59999 / 1000 = 59, so it reads 59秒后重发.
        mTimer = new CountDownTimer(mMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mMillis = millisUntilFinished;
                String second = millisUntilFinished / 1000 + "秒后重发";
                mSendCode.setText(second);
            }

            @Override
            public void onFinish() {
                // At zero the button is re-enabled with its original label and the state is reset
                // for the next request.
                timeClear();
            }
        };
    }

    private void timeCancel() {
        // There is nothing to do when no countdown was ever built or it has already been cleared.
        if (mTimer == null) {
            return;
        }
        mTimer.cancel();
        timeClear();
    }

    private void timeClear() {
        // The null check skips the label update when the button has not been looked up.
        if (mSendCode != null) {
            mSendCode.setEnabled(true);
            mSendCode.setText(SOCommonUtil.S(mContext, "xp_send_verify_code"));
        }
        mMillis = 60000;
        mTimer = null;
    }
}
