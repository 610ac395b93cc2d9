/*
 * Runs a launch screen that requests the remote ad configuration, shows a splash ad for position
 * "1-1", then opens SelectionActivity and finishes itself. A successful config request leads to
 * showAdv. A failed request goes straight to the selection screen. The splash listener's error and
 * close callbacks take that same exit. mFrameLayout is shared as both the content view and the
 * container the splash ad is drawn into.
 */
package com.pelmedex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.jallazo.sdk.ad.ADListenerWrapp;
import com.jallazo.sdk.ad.AdPositionManager;
import com.jallazo.sdk.ad.AdShowUtils;
import com.jallazo.sdk.entity.AdConfigBean;
import com.jallazo.sdk.entity.Ration;
import com.jallazo.sdk.net.AdConfigRequest;
import com.jallazo.sdk.update.UpdateSdk;
import com.jallazo.sdk.utils.Utils;
import com.obtanix.coloringprincess.selection.SelectionActivity;

import java.util.List;

/**
 * Splash screen: loads the ad configuration, shows a splash ad and then opens the selection screen.
 */
public class RSPlashActivity extends Activity {

    /**
     * Created in onCreate before the request starts, so it exists by the time showAdv passes it to
     * the splash ad.
     */
    private FrameLayout mFrameLayout;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The listener picks the next step: success calls showAdv, and failure navigates to the
        // selection screen.
        new AdConfigRequest.Builder(this, Utils.getPackageName(this),
                Utils.getVersionCode(this),
                Utils.getVersionName(this),
                "YOUR_AD_CONFIG_APP_KEY")
                .setRequestUrl("https://adconfig.example/v2/con.php")
                .build()
                .requestData(new AdConfigRequest.OnAdConfigRequestListener() {

                    @Override
                    public void onRequestSuccess(AdConfigBean adConfigBean) {
                        showAdv();
                    }

                    // A failed config request moves on to the selection screen, as the ad-error
                    // path does.
                    @Override
                    public void onRequestFailure(int error, String msg) {
                        startActivity(new Intent(RSPlashActivity.this, SelectionActivity.class));
                        RSPlashActivity.this.finish();
                    }
                });

        // The container becomes the content view here, after the config request has been issued.
        setContentView(mFrameLayout, params);
    }

    private void checkUp() {
        UpdateSdk.checkUpdate(this, Utils.getAppName(this));
    }

    private void showAdv() {
        // Each configured platform entry is sized to the screen's pixel dimensions so the splash
        // fills the display, for example 1080 by 1920 on such a screen.
        List<Ration> adList = AdPositionManager.getAdPlatform(this, "1-1");
        for (Ration ration : adList) {
            ration.width = getResources().getDisplayMetrics().widthPixels;
            ration.height = getResources().getDisplayMetrics().heightPixels;
        }
        AdShowUtils.showSplash(this, adList, mFrameLayout, new ADListenerWrapp.SplashAdListenerWrapp() {
            @Override
            public void onError(int type, String msg) {
                Log.e("RSPlashActivity", "开屏广告失败：" + type + "=====" + msg);
                // On failure the user still proceeds, and finish keeps Back from returning to the
                // splash.
                startActivity(new Intent(RSPlashActivity.this, SelectionActivity.class));
                RSPlashActivity.this.finish();
            }

            @Override
            public void onAdClicked(int platform) {
                Log.e("RSPlashActivity", "点击开屏广告 i：" + platform);
            }

            @Override
            public void onADClosed() {
                // Closing the ad is the normal exit and navigates the same way as the error path.
                startActivity(new Intent(RSPlashActivity.this, SelectionActivity.class));
                RSPlashActivity.this.finish();
            }

            // No action on success; navigation waits for onADClosed or onError.
            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Leads through onReady to startGameActivity, which does nothing here unless a subclass
     * overrides it.
     */
    protected void onLicensed() {
        onReady();
    }

    private void onReady() {
        Utils.log("----- startGameActivity()");
        startGameActivity();
    }

    // Override to set a main activity.
    protected void startGameActivity() {

    }

    // Subclasses may override to return false.
    protected boolean supportsNativeActivity() {
        // Defaults to true.
        return true;
    }
}
