/*
 * An AlertDialog for update prompts that also tracks download state. The Builder collects texts,
 * listeners and the must-update flag; createUpdateVersion then makes the dialog with confirm,
 * cancel and install buttons and links the Builder back. show() fetches those buttons into the
 * Builder and attaches listeners on the views themselves. The constructor registers a receiver for
 * DownloadService's progress, success and failure broadcasts, which rewrites the message and
 * toggles buttons; dismiss unregisters it. show() must run after createUpdateVersion, because it
 * and the receiver use the Builder.
 */
package com.jallazo.sdk.update.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class CustomAlertDialog extends AlertDialog {
    private Context mContext;
    /**
     * Alias of this, used from the lambdas and the inner receiver.
     */
    private CustomAlertDialog dialog = this;
    /**
     * This is set only by createUpdateVersion. isMustUpdate, show and the receiver dereference it.
     */
    private Builder builder;
    private ProgressBroadCast mProgressBroadCast;

    protected CustomAlertDialog(Context context) {
        super(context);
        mContext = context;
        // The receiver is registered on the Builder's Activity, and dismiss unregisters it, so
        // each dialog holds one registration until it is dismissed.
        mProgressBroadCast = new ProgressBroadCast();// 新建广播对象

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_DOWNLOAD_PROGRESS_ACTION");
        filter.addAction("intent_action_DOWNLOAD_SUCCESS_ACTION");
        filter.addAction("intent_action_DOWNLOAD_FAILE_ACTION");

        //注册广播
        context.registerReceiver(mProgressBroadCast, filter);

    }


    public boolean isMustUpdate() {
        return builder.isMustUpdate;
    }

    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private BtnOnClickListener cancelBtnClickListener, sureBtnClickListener, subTextClickListener;
        private String title, message, negativeBtnText, positiveBtnText, subText;
        private boolean isMustUpdate;
        private Activity context;
        /**
         * These buttons are filled in by show(), not by any setter. The click handlers and the
         * broadcast receiver then toggle their visibility.
         */
        private Button installBtn, negativeBtn, positiveBtn;

        public Builder(Activity context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setNegativeBtnText(String cancelBtn) {
            this.negativeBtnText = cancelBtn;
            return this;
        }

        public Builder setPositiveBtnText(String sureBtn) {
            this.positiveBtnText = sureBtn;
            return this;
        }

        /**
         * This sets the install button's label; without it "安装" is used.
         */
        public Builder setSutText(String subText) {
            this.subText = subText;
            return this;
        }

        public Builder setSutText(int subText) {
            this.subText = context.getString(subText);
            return this;
        }

        public Builder setSureButtonListener(BtnOnClickListener sureBtnClickListener) {
            this.sureBtnClickListener = sureBtnClickListener;
            return this;
        }

        public Builder setSubTextListener(BtnOnClickListener subTextClickListener) {
            this.subTextClickListener = subTextClickListener;
            return this;
        }


        public Builder setCancleButtonListener(BtnOnClickListener cancleButtonListener) {
            this.cancelBtnClickListener = cancleButtonListener;
            return this;
        }

        public Builder setMustUpdate(boolean isMustUpdate) {
            this.isMustUpdate = isMustUpdate;
            return this;
        }

        /**
         * 当用户必须更新的时候，按钮和点击窗口外面无效
         */
        public CustomAlertDialog createUpdateVersion() {
            // Buttons get null listeners here. show() later sets listeners on the Button views
            // directly, which bypasses AlertDialog's dismiss-on-click.
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            // 标题
            dialog.setTitle(title);
            // 提示信息
            dialog.setMessage(message);
            // 设置确认按钮
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveBtnText, (DialogInterface.OnClickListener) null);
            // 取消按钮
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeBtnText, (DialogInterface.OnClickListener) null);
            // 安装按钮
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, TextUtils.isEmpty(subText) ? "安装" : subText,
                    (DialogInterface.OnClickListener) null);

            // In a must-update dialog, neither the back key nor a touch outside closes it.
            dialog.setCanceledOnTouchOutside(!isMustUpdate);
            dialog.setCancelable(!isMustUpdate);
            dialog.setBuilder(this);
            return dialog;
        }

    }


    @Override
    public void dismiss() {
        // Unregistering a receiver that is no longer registered throws, for example on a second
        // dismiss. The exception is caught so super.dismiss still runs.
        try {
            if (mProgressBroadCast != null)
                mContext.unregisterReceiver(mProgressBroadCast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // getButton returns views only after super.show() has built them, so these lookups must
        // follow it.
        builder.installBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        // The install button stays hidden until a success broadcast arrives.
        builder.installBtn.setVisibility(View.GONE);//初始应该是隐藏的
        builder.positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        builder.negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Empty text hides a button, so a forced update (null cancel text) shows only confirm.
        builder.negativeBtn.setVisibility(TextUtils.isEmpty(builder.negativeBtnText) ? View.GONE : View.VISIBLE);
        builder.positiveBtn.setVisibility(TextUtils.isEmpty(builder.positiveBtnText) ? View.GONE : View.VISIBLE);
        // In a must-update dialog, confirm hides both buttons and shows a downloading message
        // while the dialog stays open. Otherwise both buttons stay visible. The caller's listener
        // runs after these changes.
        builder.positiveBtn.setOnClickListener(v -> {

            if (isMustUpdate()) {
                builder.negativeBtn.setVisibility(View.GONE);
                builder.positiveBtn.setVisibility(View.GONE);
                dialog.setMessage("正在下载中......");
            } else {
                builder.negativeBtn.setVisibility(View.VISIBLE);
                builder.positiveBtn.setVisibility(View.VISIBLE);
            }
            if (builder.sureBtnClickListener != null) {
                builder.sureBtnClickListener.onClick(dialog);
            }
        });
        builder.negativeBtn.setOnClickListener(v -> {
            // dismiss runs first and unregisters the receiver, then the caller's listener gets the
            // dialog.
            dismiss();
            if (builder.cancelBtnClickListener != null) {
                builder.cancelBtnClickListener.onClick(dialog);
            }
        });

        builder.installBtn.setOnClickListener(v -> {
            if (builder.subTextClickListener != null) {
                builder.subTextClickListener.onClick(dialog);
            }
        });
    }


    public interface BtnOnClickListener {
        void onClick(CustomAlertDialog dialog);
    }

    /**
     * 用于更新UI的广播接收器
     */
    private class ProgressBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent_action_DOWNLOAD_PROGRESS_ACTION")) {
                float totalSize = (float) intent.getIntExtra(
                        "DOWNLOAD_TOTAL_SIZE", 0);
                float currentSize = (float) intent.getIntExtra(
                        "DOWNLOAD_CURRENT_SIZE", 0);
                // For example, 5242880 of 20971520 gives 0.25 × 100, cast to 25, shown as
                // "正在下载中...25%". The sender only broadcasts when the total is above zero.
                int progress = (int) (currentSize / totalSize * 100);
                dialog.setMessage("正在下载中..." + progress + "%");
            } else if (intent.getAction().equals("intent_action_DOWNLOAD_SUCCESS_ACTION")) {
                // On success the install button appears, wired in show() to the caller's install
                // listener.
                dialog.setMessage("下载成功，请点击安装");
                builder.installBtn.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("intent_action_DOWNLOAD_FAILE_ACTION")) {
                // On failure, confirm is shown again so the user can retry. Cancel comes back only
                // when the update is not forced.
                builder.installBtn.setVisibility(View.GONE);
                if (isMustUpdate()) {
                    builder.positiveBtn.setVisibility(View.VISIBLE);
                    builder.negativeBtn.setVisibility(View.GONE);
                } else {
                    builder.positiveBtn.setVisibility(View.VISIBLE);
                    builder.negativeBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
