/*
 * Shows a modal dialog that collects a real name and identity card number and posts them to the
 * identity-binding endpoint. onCreate sets the content view by resource name, then initView finds
 * the widgets and decides whether the skip button and service link show, and initListener wires
 * the buttons. Confirm runs bindIdentity, which checks input, shows a progress indicator and sends
 * app, platform and token parameters with the entered fields. A success reply stores the returned
 * identity status, dismisses the dialog and calls the listener's onConfirm; cancel calls onCancel,
 * and skip calls onConfirm without any request.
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
import android.widget.ImageView;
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
import com.valtavo.msdk.callback.XiPuDialogListener;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XPJSONObject;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

public class XiPuIdentityDialog extends Dialog {

    private Context mContext;
    private ImageButton mCancel;
    private TextView mTitle;
    private EditText mName;
    private EditText mIdentityCard;
    private TextView mConfirm;
    private ImageView mJump;
    private XiPuDialogListener mDialogListener;
    private RelativeLayout userServiceRLayout;

    /**
     * Only the two-argument constructor sets this true, and even then the skip button also needs
     * the force-identity parameter to be "0".
     */
    private Boolean isShowJump = false;     // false 不显示跳过按钮, true 可以跳过

    /**
     * Without a listener, cancel and a successful bind only dismiss the dialog, and the skip
     * button stays hidden.
     */
    public XiPuIdentityDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
    }

    /**
     * The listener gets onCancel from the back button, and onConfirm from both the skip button and
     * a successful bind.
     */
    public XiPuIdentityDialog(@NonNull Context context, XiPuDialogListener listener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.mDialogListener = listener;
        this.isShowJump = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_identity"));

        // initView must run after setContentView, because findViewById searches the content view
        // set just above.
        initView();
        initListener();
    }

    private void initView() {
        mTitle = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        mCancel = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        mName = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_identity_name"));
        mIdentityCard = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_identity_card"));
        mConfirm = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_identity_confirm"));
        mJump = findViewById(SOCommonUtil.getRes4Id(mContext, "user_identity_jump"));

        mCancel.setVisibility(View.VISIBLE);
        mTitle.setText(SOCommonUtil.getRes4Str(mContext, "xp_bind_identity"));

        userServiceRLayout = findViewById(SOCommonUtil.getRes4Id(mContext, "user_service_root"));
        // Example: with a listener and force-identity "0" the skip icon shows; with force-identity
        // "1", or with the one-argument constructor, it is gone.
        if (isShowJump && "0".equals(ParamUtil.getForceIdentity())) {
            mJump.setVisibility(View.VISIBLE);
        } else {
            mJump.setVisibility(View.GONE);
        }

        final ConfigModel config = ParamUtil.getConfigModel();
        // If no config model exists, the service layout keeps whatever visibility the layout file
        // gives it.
        if (null != config) {
            String service_url = config.getService_url();
            // "".equals(null) returns false, so checking for the empty string before the null
            // check cannot throw.
            if (!"".equals(service_url) && null != service_url) {
                userServiceRLayout.setVisibility(View.VISIBLE);
                userServiceRLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The URL is read from the config again at click time, and the browser
                        // intent is started from XiPuUtil.mActivity rather than this dialog's
                        // context.
                        Uri content_url = Uri.parse(config.getService_url());
                        intent.setData(content_url);
                        XiPuUtil.mActivity.startActivity(intent);
                    }
                });
            } else {
                userServiceRLayout.setVisibility(View.GONE);
            }
        }

        // The back key cannot close the dialog; only cancel, skip or a successful bind dismiss it.
        setCancelable(false);
    }

    private void initListener() {

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onCancel();
                }
            }
        });

        mJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping reports onConfirm, the same callback as a successful bind, so the
                // listener cannot tell the two apart.
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onConfirm();
                }
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindIdentity();
            }
        });
    }

    /**
     * Needs onCreate to have run first, since the two edit fields are assigned in initView.
     */
    public void resetView() {
        this.mName.setText("");
        this.mIdentityCard.setText("");
        this.mName.requestFocus();
    }

    private void bindIdentity() {

        // Checks run in order: network, then name, then identity card. The first that fails shows
        // its toast and returns before any request, and the fields are only checked for emptiness.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }

        if (TextUtils.isEmpty(mName.getText().toString())) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_hint_name"));
            return;
        }

        if (TextUtils.isEmpty(mIdentityCard.getText().toString())) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_hint_identity_card"));
            return;
        }

        // The progress indicator shown here is cleared in onFinished.
        XiPuUtil.showProgress(mContext, false, 0);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", ParamUtil.getAppID());
        params.put("platform", ParamUtil.getPlatform());
        params.put("accesstoken", ParamUtil.getAccessToken());
        params.put("real_name", mName.getText().toString());
        params.put("identity_no", mIdentityCard.getText().toString());

        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.BINDIDENTITY, params);
        SOHttpConnection.post(XiPuUtil.mActivity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                SOLogUtil.d("XiPuSDK_TAG", "bindIdentity() onSuccess: "+s, SOLogUtil.mDebug);
                try {
                    // The parsed array is read as the message at index 0, the data JSON at index 1
                    // and the status code at index 2. An empty array is ignored, and a code other
                    // than "0" leaves the dialog open with no toast.
                    String[] result = SOJsonMapper.fromJson(s);
                    if (result.length == 0) {
                        return;
                    }
                    if ("0".equals(result[2])) {  // 返回成功
                        XPJSONObject data = new XPJSONObject(result[1]);
                        String identity_status = data.getStringDef("identity_status");
                        ParamUtil.setIdentityStatus(identity_status);
                        SOToastUtil.showShort(result[0]);
                        dismiss();
                        if (mDialogListener != null) {
                            mDialogListener.onConfirm();
                        }
                    }
                } catch (Exception e) {
                    SOLogUtil.i("XiPuSDK_TAG", e.toString(),ParamUtil.isDebug);
                    // A SOServertReturnErrorException shows its own message as it is; any other
                    // exception shows the generic server error text with the exception message in
                    // parentheses.
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable throwable, boolean b) {
                // HTTP and code errors only show a toast, so the dialog stays open with its input
                // and the user can press confirm again.
                SOToastUtil.showShort("bindIdentity onHttpError: (" + throwable.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort("bindIdentity onCodeError: (" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Clears the progress indicator that bindIdentity showed before posting.
                XiPuUtil.cancelProgress();
            }
        });
    }
}
