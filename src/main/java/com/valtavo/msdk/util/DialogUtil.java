/*
 * Builds the SDK's dialogs for an upgrade, a failed upgrade check, an anti-addiction notice and
 * exit. Button choices are passed to a caller's Handler as message codes 4003, 4004 and 4008. Each
 * created dialog is added to a list held by the singleton, so releaseDialog can dismiss the ones
 * still showing and empty the list. The create methods only build and return dialogs; showing them
 * is left to the caller.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuWithImageDialog;
import com.valtavo.msdk.model.UpgradeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK弹框：更新、检测更新失败、防沉迷、退出
 */
public class DialogUtil {

    private static DialogUtil mInstance;
    /**
     * Each dialog returned by the create methods; it grows until releaseDialog clears it.
     */
    private final List<Dialog> mDialogs = new ArrayList<>();

    /**
     * Lazy singleton, synchronized so two threads cannot create separate instances with separate
     * dialog lists.
     */
    public static synchronized DialogUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DialogUtil();
        }
        return mInstance;
    }

    /**
     * Records the dialog for releaseDialog and returns it unchanged, so each create method can
     * build, record and return in one expression.
     */
    private <T extends Dialog> T keep(T dialog) {
        mDialogs.add(dialog);
        return dialog;
    }

    /**
     * 版本更新：强制更新时不能关闭
     */
    public Dialog createUpgradeDialog(final Activity activity, final UpgradeModel upgradeModel) {
        // An is_force of 1 makes the update mandatory; any other value, e.g. 0, allows the later
        // button and cancelling.
        final boolean isForce = upgradeModel.getIs_force() == 1;
        XiPuDialog dialog = new XiPuDialog.Builder(activity)
                .setMessage(upgradeModel.getTitle() + "\n" + upgradeModel.getDescription())
                .setConfirm(SOCommonUtil.S(activity, "xp_upgrade_download"))
                .setCancel(isForce ? null : SOCommonUtil.S(activity, "xp_upgrade_later"))
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In forced mode this listener leaves the dialog open after launching the
                        // download, and setCancelable(false) below blocks the back key too.
                        if (!isForce) {
                            dialog.dismiss();
                        }
                        // Opens download_url with an ACTION_VIEW intent, so whichever app handles
                        // that URL performs the download.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeModel.getDownload_url())));
                    }
                })
                .create();
        dialog.setCancelable(!isForce);
        return keep(dialog);
    }

    /**
     * 检测更新失败：重试再次检测，跳过继续初始化
     */
    public Dialog createCheckUpgradeDialog(final Activity activity, final Handler handler) {
        XiPuDialog dialog = new XiPuDialog.Builder(activity)
                .setMessage(SOCommonUtil.S(activity, "xp_upgrade_check_failed"))
                .setConfirm(SOCommonUtil.S(activity, "xp_retry"))
                .setCancel(SOCommonUtil.S(activity, "xp_skip"))
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry re-runs NetworkUtil.upgrade with the same handler, which then
                        // posts 4001, 4003 or 4002 to it again.
                        NetworkUtil.getInstance().upgrade(activity, handler);
                    }
                })
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 4003 is the same code upgrade sends when initialization may go on, so
                        // skipping acts like no update being found.
                        handler.sendEmptyMessage(4003);
                    }
                })
                .create();
        // Not cancelable, so the back key cannot leave the check without choosing retry or skip.
        dialog.setCancelable(false);
        return keep(dialog);
    }

    /**
     * 防沉迷提示：isQuit 为1时只能退出游戏（4008）
     */
    public XiPuDialog createAntiAddictionDialog(Activity activity, String text, final int isQuit, final Handler handler) {
        XiPuDialog dialog = new XiPuDialog.Builder(activity)
                .setMessage(text)
                .setConfirm(SOCommonUtil.S(activity, isQuit == 1 ? "xp_exit_game" : "xp_confirm"))
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isQuit == 1) {
                            handler.sendEmptyMessage(4008);
                        }
                    }
                })
                .create();
        // A quit notice cannot be dismissed by back or outside taps, so its button, which sends
        // 4008, is the only way out.
        dialog.setCancelable(isQuit != 1);
        return keep(dialog);
    }

    /**
     * 退出游戏：确定发送4004；配置有退出图片时带图片
     */
    public Dialog createExitDialog(Activity activity, final Handler handler) {
        // 4004 tells the handler's owner that the player confirmed leaving the game.
        DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.sendEmptyMessage(4004);
            }
        };
        // Cancel only closes the dialog and sends no message, so the game keeps running.
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        String exit = SOCommonUtil.S(activity, "xp_exit_game");
        String stay = SOCommonUtil.S(activity, "xp_continue_game");
        // A QuitModel from the config response switches to the image dialog, which gets its
        // content from the model instead of the xp_exit_message text.
        if (ParamUtil.getQuitModel() != null) {
            return keep(new XiPuWithImageDialog.Builder(activity).setConfirm(exit).setCancel(stay)
                    .setPositiveButton(confirm).setNegativeButton(cancel).create(ParamUtil.getQuitModel()));
        }
        return keep(new XiPuDialog.Builder(activity).setMessage(SOCommonUtil.S(activity, "xp_exit_message"))
                .setConfirm(exit).setCancel(stay).setPositiveButton(confirm).setNegativeButton(cancel).create());
    }

    /**
     * 关闭创建过的弹框
     */
    public void releaseDialog() {
        // Dialogs already dismissed are skipped; all entries are then removed so the list keeps no
        // references to dialogs or their activities.
        for (Dialog dialog : mDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        mDialogs.clear();
    }
}
