/*
 * Shows the picture selection screen: a ViewPager of PAGES_N pages under a row of dots marking the
 * current page, with previous and next buttons, rate and share actions, and picture taps that open
 * ColoringActivity with the picture's index. onCreate builds a root FrameLayout that holds the
 * inflated layout plus an overlaid banner and a promo box, then runs the update check, the
 * agreement dialog and rate-me monitoring. onStart rebuilds the pager at savedPosition, which the
 * page listener updates. The ad helper is told of pause, resume and destroy.
 */
package com.obtanix.coloringprincess.selection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jallazo.sdk.ad.AdPositionManager;
import com.jallazo.sdk.ad.AdShowUtils;
import com.jallazo.sdk.agreement.AgreementDialog;
import com.jallazo.sdk.entity.Ration;
import com.jallazo.sdk.update.UpdateSdk;
import com.jallazo.sdk.utils.Utils;
import com.google.android.gms.ads.AdView;
import com.obtanix.coloringprincess.ColoringActivity;
import com.obtanix.coloringprincess.MyApplication;
import com.obtanix.coloringprincess.R;
import com.pelmedex.AdInstanceImpl;

import hotchemi.android.rate.AppRate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionActivity extends FragmentActivity{

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Positions 0 to 15 hold picture pages and 16 is the last page; onNextPageClick uses the
     * literal 16, which is PAGES_N - 1.
     */
    public static final int PAGES_N = 17;
    /**
     * Kept only in this instance, not in the saved-state bundle, so it survives a stop and start
     * but not recreation of the activity.
     */
    private int savedPosition=0;
    FrameLayout mParentLayout=null,mBannerLayout=null,mPromtLayout=null;

    /**
     * The rate dialog appears only after at least 3 days since install and at least 3 launches.
     */
    static final int RATE_ME_DAYS=3, RATE_ME_LAUNCHES=3; //rate me minimum

    private void initAds() {
        if (MyApplication.getInstance().getShowAds()) {
            AdView mAdView = findViewById(R.id.adView);
        }
    }

    /**
     * Called in onCreate before showRateMe, so the condition check sees the settings and launch
     * tracking set up here.
     */
    private void initRateMe(){
        //init
        AppRate.with(this)
                .setInstallDays(RATE_ME_DAYS)
                .setLaunchTimes(RATE_ME_LAUNCHES)
                .monitor();
    }

    private void showRateMe(){
        //show
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdInstanceImpl.activityPause(this);
    }

    private void initPager(){
        // Instantiate a ViewPager and a PagerAdapter.
        pager = findViewById(R.id.pager);

        // A new adapter is built on every onStart; page fragments come from its getItem.
        pagerAdapter = new SelectionPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // The position is restored before the listener is attached, so the restore does not go
        // through onPageSelected; onStart then redraws the dots itself.
        pager.setCurrentItem(savedPosition);
        // initPager runs on every onStart, so the listener of an earlier start goes first.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override public void onPageSelected(int position) {
                // Remembered so the next onStart reopens this page.
                savedPosition=position;

                initNavigation();
            }
        });
    }

    private void showBanner() {
        // The placement key is passed as it stands, and every returned ration is forced to 1080 by
        // 220 pixels to match the layout params below.
        List<Ration> rations = AdPositionManager.getAdPlatform(this, "2-1");
        for (Ration ration : rations) {
            ration.width = 1080;
            ration.height = 220;
        }

        // Fixed pixel size, not dp, aligned to the bottom over the content.
        FrameLayout.LayoutParams fpms = new FrameLayout.LayoutParams(1080, 220);
        fpms.gravity = Gravity.BOTTOM;

        mBannerLayout = new FrameLayout(this);
        AdShowUtils.showBanner(this, rations, mBannerLayout, null);
        // Needs mParentLayout, so setView must run before this in onCreate.
        mParentLayout.addView(mBannerLayout, fpms);
    }

    /**
     * Wraps the inflated layout in a new root FrameLayout at child index 0, so views added later,
     * such as the banner and promo box, are drawn above it. When called from onCreate,
     * mBannerLayout is still null, so inflate returns the layout unattached.
     */
    private void setView(int resID) {
        mParentLayout = new FrameLayout(this);
        FrameLayout.LayoutParams fpms = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View view = getLayoutInflater().inflate(resID, mBannerLayout);
        mParentLayout.addView(view,0, fpms);
        setContentView(mParentLayout);
    }

    final void showMarket(String packageName){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    final void showMail(){
        // Subject and body are URI-encoded so spaces or '&' in the strings cannot break the mailto
        // query; the address is used as it stands.
        String uriText =
                "mailto:" + getString(R.string.mail_email) +
                        "?subject=" + Uri.encode(getString(R.string.mail_subject)) +
                        "&body=" + Uri.encode(getString(R.string.mail_body));
        Uri uri = Uri.parse(uriText);

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme.
        startActivity(Intent.createChooser(sendIntent, "Send email"));
    }

    /**
     * One character per page: a bullet for the current page and a middle dot for each other page.
     * On page 2 of 17 this gives two middle dots, a bullet, then fourteen middle dots.
     */
    private String getNavigationString(){
        String str = "";
        for(int i=0;i<PAGES_N;i++){
            if(pager.getCurrentItem() == i) str = str + "\u2022";
            else str = str + "\u00B7";
        }
        return str;
    }

    private void initNavigation(){
        // The layout must contain pageNumberView.
        TextView navigationView = findViewById(R.id.pageNumberView);
        navigationView.setText(getNavigationString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: showBanner and addPromtView add children to the mParentLayout created
        // here.
        setView(R.layout.activity_selection);

        checkUp();

        showBanner();
        addPromtView();
        ClickAgreementDialog();
        initRateMe();
        showRateMe();
    }

    private void checkUp() {
        UpdateSdk.checkUpdate(this, Utils.getAppName(this));
    }

    public void ClickAgreementDialog() {
        new AgreementDialog(this, null);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // mBannerLayout was created by showBanner in onCreate, so it is set here.
        AdInstanceImpl.activityResume(this, mBannerLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdInstanceImpl.activityDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initPager();
        // Redraws the dots for the restored page, since restoring the page did not trigger the
        // listener.
        initNavigation();
    }

    public void onPrevPageClick(View view){
        int page = pager.getCurrentItem();
        // Keeps the page at 0 or above; on the first page only the dots are redrawn.
        if(page > 0){
            pager.setCurrentItem(page-1,true);
        }

        // A page change also fires onPageSelected, which redraws the dots again.
        initNavigation();
    }
    public void onNextPageClick(View view){
        int page = pager.getCurrentItem();
        // Keeps the page at 16 or below, the last index for PAGES_N = 17.
        if(page < 16){
            pager.setCurrentItem(page+1,true);
        }

        initNavigation();
    }

    public void onRateClick(View view){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // "No" leads to the mail prompt and "yes" leads to the store-rating prompt.
        builder.setMessage(R.string.rate_like);
        builder.setNegativeButton(R.string.rate_like_no, new RateMailListener(this));
        builder.setPositiveButton(R.string.rate_like_yes, new RateMarketListener(this));
        builder.create().show();
    }

    public void onShareClick(View view){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The shared text is the app name followed by the store link for this package.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }

    private void startColoringActivity(int picI){
        Intent intent = new Intent(this, ColoringActivity.class);
        // Passes the picture index taken from the tapped view's tag.
        intent.putExtra("picI",picI);
        startActivity(intent);
    }

    private void addBannerView(){
        if(mBannerLayout == null){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int size_w,size_h;
            // Uses the full screen width when 300 dp is wider than the screen, otherwise 330 dp.
            // At density 2, a 540 px screen gives 540 px, because 600 > 540; a 1080 px screen
            // gives 660 px.
            if(dm.density*300 > dm.widthPixels){
                size_w=dm.widthPixels;
            }
            else {
                size_w = (int) (330 * dm.density);//equal to 320 dp + 5 per side
            }
            size_h=FrameLayout.LayoutParams.WRAP_CONTENT;

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(size_w,size_h);
            flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            mBannerLayout = new FrameLayout(this);
            mParentLayout.addView(mBannerLayout,flp);
        }
    }

    public void onImageClick(View view){
        //show Coloring Activity
        int pic_i = (int) view.getTag();

        Map<String,String> flurryMap = new HashMap<>();
        flurryMap.put("picI",Integer.toString(pic_i));

        startColoringActivity(pic_i);
    }

    private void addPromtView(){
        // The null check keeps repeated calls from adding a second box.
        if(mPromtLayout == null){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // An 80 dp square with 10 dp top and right margins; at density 3 this is 240 px with
            // 30 px margins.
            int size = (int) (80 * dm.density);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(size,size);
            flp.rightMargin = (int) (10*dm.density);
            flp.topMargin = (int) (10*dm.density);
            flp.gravity = Gravity.RIGHT | Gravity.TOP;
            mPromtLayout = new FrameLayout(this);
            mParentLayout.addView(mPromtLayout,flp);
            AdInstanceImpl.addPromoteView(this, mPromtLayout);
        }
    }

    public void onPromoClick(View view){
        // The tag holds the package name to open in the store.
        String tag = view.getTag().toString();

        Map<String,String> flurryMap = new HashMap<>();
        flurryMap.put("promo_tag",tag);
        showMarket(tag);
    }
}
