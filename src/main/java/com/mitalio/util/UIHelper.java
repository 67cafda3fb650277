/*
 * Builds modal alert dialogs and short or long toasts for an Activity, and ends the app from the
 * dialog buttons. Most show methods wrap their work in runOnUiThread, so they can be called from
 * any thread, while both showConfirmExitDialog overloads build and show the dialog directly and so
 * expect to run on the UI thread. The network, version-check and login dialogs end in exit(),
 * which brings the home screen forward and kills the process on newer API levels, or restarts the
 * package on older ones. A static flag shared across calls keeps at most one network-error dialog
 * on screen.
 */
package com.mitalio.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.mitalio.R;

import org.cocos2dx.lib.Cocos2dxHelper;

public class UIHelper {
    /**
     * Set to true once a network-error dialog is shown, and cleared by either of its buttons. It
     * is static, so it holds across activities. It is only read and written inside runOnUiThread
     * runnables, so every access happens on the main thread.
     */
    static boolean isNetworkErrorDialogShowed = false;

    /**
     * The dialog cannot be cancelled, so the back key does not close it. Its only button calls
     * System.exit(0) directly instead of exit(), so no home-screen intent is sent first.
     */
    public static void showMemoryLessDialog(final Activity mContext) {

        mContext.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.mem_less_title))
                        .setMessage(mContext.getString(R.string.mem_less_msg)).setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.btn_confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        System.exit(0);
                                    }
                                }).show();
            }
        });
    }

    public static void showNetworkErrorDialog(final Activity mContext) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // Repeated network failures while the dialog is open return here without stacking
                // a second dialog. The flag is set only after show(), within the same UI-thread
                // run.
                if (!isNetworkErrorDialogShowed) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.network_error_title))
                            .setMessage(mContext.getString(R.string.network_error_msg))
                            .setCancelable(false)
                            .setPositiveButton(mContext.getString(R.string.btn_confirm),
                                    new DialogInterface.OnClickListener() {
                                        // Both buttons do the same thing: clear the flag and exit.
                                        // Neither path lets the user stay in the app.
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            isNetworkErrorDialogShowed = false;
                                            UIHelper.exit(mContext);
                                        }
                                    })
                            .setNegativeButton(mContext.getString(R.string.btn_cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            dialog.dismiss();
                                            isNetworkErrorDialogShowed = false;
                                            UIHelper.exit(mContext);
                                        }
                                    }).show();
                    isNetworkErrorDialogShowed = true;
                }
            }
        });

    }

    public static void showConfirmExitDialog(final Activity mContext) {
        // This is not posted to the UI thread, so the caller must already be on it. The dialog
        // keeps the default cancelable setting, so the back key or Cancel only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.confirm_exit_title));
        builder.setPositiveButton(mContext.getString(R.string.btn_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The platform SDK is notified here, before exit() kills the process.
                        Cocos2dxHelper.PLATFORM_INST.ExistSDKAPI();
                        UIHelper.exit(mContext);
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * This shows the same message and buttons as the overload above, but the caller supplies both
     * listeners. A null listener makes that button just dismiss the dialog.
     */
    public static void showConfirmExitDialog(Activity mContext, DialogInterface.OnClickListener pListener,
            DialogInterface.OnClickListener nListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.confirm_exit_title));
        builder.setPositiveButton(mContext.getString(R.string.btn_confirm), pListener);
        builder.setNegativeButton(mContext.getString(R.string.btn_cancel), nListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The dialog cannot be cancelled and has only a confirm button, so leaving the app is the only
     * way out.
     */
    public static void showVersionCheckFailedDialog(final Activity mContext) {

        mContext.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getString(R.string.check_failed_msg))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.btn_confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        exit(mContext);
                                    }
                                }).show();
            }
        });
    }

    public static void exit(Context mContext) {
        // On API levels above ECLAIR_MR1, the home activity is started first, so the launcher
        // comes to the front before the process is killed. FLAG_ACTIVITY_NEW_TASK is needed
        // because mContext may be a plain Context rather than an Activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(startMain);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {// android2.1
            // On older API levels, the package is restarted through ActivityManager instead of
            // sending the home intent and killing the process.
            ActivityManager am = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(mContext.getPackageName());
        }
    }

    /**
     * msgId is a string resource id that Toast resolves. The toast is posted to the UI thread,
     * like the long variant below.
     */
    public static void showToastShort(final Activity mContext, final int msgId) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public static void showToastLong(final Activity mContext, final int msgId) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msgId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showLoginFailedDialog(final Activity mContext) {

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There is a title but no message. The dialog keeps the default cancelable
                // setting, so the back key closes it without exiting; only the confirm button
                // calls exit().
                new AlertDialog.Builder(mContext).setTitle(R.string.restart_game_tip)
                        .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exit(mContext);

                            }
                        }).show();

            }
        });

    }

    public static void showLoginFailedTipDialog(final Activity mContext) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled, so confirming, which dismisses it and exits, is
                // the only way to close it.
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getString(R.string.login_failed_title))
                        .setMessage(mContext.getString(R.string.login_failed_msg))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.btn_confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        UIHelper.exit(mContext);
                                    }
                                }).show();

            }
        });

    }
}
