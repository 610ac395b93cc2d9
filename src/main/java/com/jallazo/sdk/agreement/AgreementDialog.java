/*
 * Shows a non-cancelable consent dialog for the terms of service and privacy policy, unless
 * ADSPUtils already records consent, in which case the listener is called at once and nothing is
 * shown. The message is one SpannableString from getDealSpan, with two clickable titles that open
 * policy pages in another app through start. Tapping agree stores consent and then calls the
 * listener. Tapping refuse ends the process, so the listener is only ever told about agreement.
 */
package com.jallazo.sdk.agreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jallazo.sdk.utils.ADSPUtils;
import com.jallazo.sdk.utils.Utils;

public class AgreementDialog extends AlertDialog {

    /**
     * Link color shared by both clickable spans in updateDrawState.
     */
    private int mClickTxtColor = Color.parseColor("#4695fb");

    /**
     * The dialog on screen is the one built by AlertDialog.Builder below, not this instance. The
     * early return skips all view setup once consent is stored.
     */
    public AgreementDialog(final Activity activity,final OnAgreementDialogClickListener onAgreementDialogClickListener) {
        super(activity);
        if (ADSPUtils.getInstance().isAgreement(activity)) {
            if (onAgreementDialogClickListener!=null){
                onAgreementDialogClickListener.onOkClick();
            }
            return;
        }
        TextView view=new TextView(activity);
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        final String name = Utils.getAppName(activity);
        view.setText(getDealSpan(activity,name));
        // 25dp converted to pixels, used for left and right padding only.
        int dip2px = Utils.dip2px(activity, 25);
        view.setPadding(dip2px,0,dip2px,0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        // Keeps a tapped link from flashing a highlight behind its text.
        view.setHighlightColor(Color.TRANSPARENT);

        // With setCancelable(false), back and outside touches do nothing, so the user must pick
        // one of the two buttons.
        new AlertDialog.Builder(activity).setCancelable(false)
                .setView(view)
                .setTitle( "服务协议和隐私政策")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Consent is saved before the listener runs, so any later construction
                        // takes the early-return path.
                        ADSPUtils.getInstance().setAgreement(activity);
                        if (onAgreementDialogClickListener!=null){
                            onAgreementDialogClickListener.onOkClick();
                        }
                    }
                })
                .setNegativeButton("拒绝并退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismisses and then ends the whole process, so no callback follows a
                        // refusal.
                        System.exit(0);
                    }
                })
                .show();
    }

    /**
     * 获取点击的字符串
     */
    private SpannableString getDealSpan(final Activity activity, final String name){
        // Built by appending the pieces so their positions can be found afterwards; the earlier
        // “服务协议” uses curly quotes, not 《》, so indexOf(deal) lands on the bracketed title near the
        // end.
        String dealContent = "请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向您提供服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在“设置”中查看、变更、删除个人信息并管理您的授权。\n" +
                "您可阅读";
        String deal = "《服务协议》";
        dealContent += deal;
        String and = "和";
        dealContent += and;
        String privateDeal = "《隐私政策》";
        dealContent += privateDeal;
        String endStr = "了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";
        dealContent += endStr;

        int startIndex = dealContent.indexOf(deal);
        int endIndex = startIndex + deal.length();
        final SpannableString spanableInfo = new SpannableString(dealContent);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The app name is appended raw as the appname query value.
                start(activity,"https://policy.example/v2/agreement.php?appname="+ name);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing, then overrides the color and drops the
                // underline.
                super.updateDrawState(ds);
                ds.setColor(mClickTxtColor);
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startIndex2 = dealContent.indexOf(privateDeal);
        int endIndex2 = startIndex2 + deal.length();
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                start(activity,"https://policy.example/v2/private.php?appname="+ name);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mClickTxtColor);
                ds.setUnderlineText(false);//去除超链接的下划线
            }
        }, startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW. If none exists, startActivity throws
     * ActivityNotFoundException.
     */
    private void start(Activity activity,String url) {
        Uri uri=Uri.parse(url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW,uri));
    }

    /**
     * Callback for consent, given either at construction when consent is already stored or after
     * the agree tap.
     */
    public interface OnAgreementDialogClickListener{
        void onOkClick();
    }
}
