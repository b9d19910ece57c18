/*
 * Shows a non-cancelable dialog that changes the logged-in user's password and then clears the
 * current login session. onCreate inflates the layout by resource name, initView fills in the
 * title and the customer-service row, and initListener sends the confirm button to checkEdit.
 * checkEdit validates the three fields before changePaw posts them. On a successful reply the new
 * password is saved on the user model, the SDK's session flags are cleared, the game callback is
 * told to change account, and the listener's onConfirm runs.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.valtavo.msdk.callback.XiPuDialogListener;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

public class XiPuChangePawDialog extends Dialog {
    private Context mContext;
    private XiPuDialogListener mDialogListener;
    private RelativeLayout userServiceRLayout;
    private TextView mTitle, mConfirm;
    private ImageButton mCancel;
    private EditText mSureNewPaw, mNewPaw, mOldPaw;

    /**
     * With no listener, cancel and a successful change just close the dialog.
     */
    public XiPuChangePawDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
    }

    public XiPuChangePawDialog(@NonNull Context context, XiPuDialogListener listener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.mDialogListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_change_paw"));
        initView();
        initListener();
    }

    private void initView() {
        mCancel = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        mTitle = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        mOldPaw = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_old_paw"));
        mNewPaw = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_new_paw"));
        mSureNewPaw = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ed_sure_new_paw"));
        mConfirm = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_confirm_change_paw"));

        mCancel.setVisibility(View.VISIBLE);
        mTitle.setText(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_change_password")));
        userServiceRLayout = findViewById(SOCommonUtil.getRes4Id(mContext, "user_service_root"));
        // The service row appears only when a config with a non-empty service URL exists, and a
        // tap opens the URL with ACTION_VIEW from XiPuUtil.mActivity. With no config the row keeps
        // the visibility set in the layout.
        ConfigModel config = ParamUtil.getConfigModel();
        if (config != null) {
            if(!TextUtils.isEmpty(config.getService_url())){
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
            }else{
                userServiceRLayout.setVisibility(View.GONE);
            }
        }
        // The back key and outside touches are ignored, so the dialog closes only through cancel,
        // a successful change or a direct dismiss call.
        setCancelable(false);
    }

    private void initListener() {

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (null != mDialogListener) {
                    mDialogListener.onCancel();
                }
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEdit();
            }
        });
    }

    /**
     * 清空输入框
     */
    public void resetView() {
        mOldPaw.setText("");
        mNewPaw.setText("");
        mSureNewPaw.setText("");
        mOldPaw.requestFocus();
    }

    /**
     * The checks run in a fixed order: network, old password, new password, confirmation, and then
     * whether the new password and the confirmation match. The first failure shows its toast and
     * stops, and changePaw is called only when every check passes.
     */
    private void checkEdit() {
        if(!SONetworkUtil.isNetworkAvailable(mContext)){
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        //旧密码不能为空
        if (TextUtils.isEmpty(mOldPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_old_password_empty")));
            return;
        }
        if (TextUtils.isEmpty(mNewPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_new_password_empty")));
            return;
        }
        if (TextUtils.isEmpty(mSureNewPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_sure_new_password_empty")));
            return;
        }
        // The comparison is exact, and no length or content rule is applied to the new password
        // here.
        if (!TextUtils.equals(mNewPaw.getText().toString(), mSureNewPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_new_password_inconsistent")));
            return;
        }
        changePaw();
    }

    private void changePaw() {
        XiPuUtil.showProgress(mContext, false, 0);
        // Starts from the shared common parameters and adds the app ID, the access token and both
        // passwords; unlike the bind-phone request, this one is sent as a POST.
        HashMap<String, String> params = ParamUtil.getCommonParams(mContext);
        params.put("app_id", ParamUtil.getAppID());
        params.put("accesstoken", ParamUtil.getAccessToken());
        params.put("old_password", mOldPaw.getText().toString());
        params.put("new_password", mNewPaw.getText().toString());
        SORequestParams request = new SORequestParams(XiPuConfigInfo.CHANGE_PASSWORD, params);
        SOHttpConnection.post(XiPuUtil.mActivity, request, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                SOLogUtil.d("XiPuSDK_TAG", "changePaw() onSuccess: " + result, SOLogUtil.mDebug);
                try {
                    String message[] = SOJsonMapper.fromJson(result);
                    // Unlike bindPhone, an empty message array still counts as success: only the
                    // toast is skipped, and the logout steps below run anyway.
                    if (message.length != 0) {
                        SOToastUtil.showShort(message[0]);
                    }
                    // The new password is written to the stored user entry and the list is saved
                    // before the session is torn down.
                    ParamUtil.getUserModel().setPassword(mNewPaw.getText().toString());
                    ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                    //清除登录信息
                    XiPuSDK.getInstance().hideBallMenu();
                    XiPuSDK.getInstance().setMarqueeStatus(false);
                    ParamUtil.setIsStart(false);
                    ParamUtil.setIsActivate(false);
                    ParamUtil.setLoginRoleEntity(null);
                    ParamUtil.setIsRunIdentityJob(false);
                    XiPuSDK.getInstance().getCallback().changeAccount();
                    //关闭
                    dismiss();
                    if (null != mDialogListener) {
                        mDialogListener.onConfirm();
                    }
                } catch (Exception e) {
                    SOLogUtil.e("XiPuSDK_TAG", e.toString(), true);
                    // A SOServertReturnErrorException from the try shows its own message; other
                    // exceptions show the generic server error with the exception message
                    // appended. The dialog stays open in both cases.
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
                SOToastUtil.showShort("onHttpError: " + "(" + throwable.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort("onCodeError: " + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Closes the progress indicator opened at the start of changePaw.
                XiPuUtil.cancelProgress();
            }
        });
    }
}
