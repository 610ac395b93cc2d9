/*
 * Tests the picture selection screen: paging, opening a picture, the agreement dialog, the rate,
 * share and promo buttons, the AppRate prompt, and loading of thumbnails. start can record
 * agreement through the ads SDK utilities before building the activity; without that, the
 * agreement dialog appears. find, button and cell locate views by predicate, by exact text, or by
 * picture-index tag. press clicks a button on the newest dialog and idles the looper, so the next
 * dialog or intent appears. AppRate's static singleton is cleared before each test, so its state
 * does not carry between tests.
 */
package com.obtanix.coloringprincess.selection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jallazo.sdk.utils.ADSPUtils;
import com.obtanix.coloringprincess.ColoringActivity;
import com.obtanix.coloringprincess.R;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetAppRate() throws Exception {
        Field f = AppRate.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
    }

    static SelectionActivity start(boolean agreed) {
        if (agreed) ADSPUtils.getInstance().setAgreement(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(SelectionActivity.class).setup().get();
    }

    /**
     * Pre-order depth-first search that returns the first view the predicate accepts, or null. The
     * instanceof check in the loop condition stops the descent at leaf views.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), p);
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Requires an exact text match, so a label containing extra words is not found.
     */
    static View button(SelectionActivity a, String text) {
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /**
     * picI is boxed to an Integer, and findViewWithTag compares tags with equals, so it matches
     * the Integer tags on the cells.
     */
    static Bitmap cell(SelectionActivity a, int picI) {
        ImageView v = a.getWindow().getDecorView().findViewWithTag(picI);
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * The cast requires the latest dialog to be an AppCompat AlertDialog, unlike the framework
     * AlertDialog used for the agreement.
     */
    private static void press(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerDotsAndPrevNextStopAtEnds() {
        SelectionActivity a = start(true);
        ViewPager pager = a.findViewById(R.id.pager);
        TextView dots = a.findViewById(R.id.pageNumberView);
        assertEquals(17, pager.getAdapter().getCount());
        // One filled dot for the current page followed by 16 small dots; on page 16, the filled
        // dot comes last.
        assertEquals("•" + "·".repeat(16), dots.getText().toString());
        // The Rate button appears only on the last page.
        assertNull(button(a, "Rate"));
        // Previous on page 0, and 20 Next clicks over 17 pages, both stop at the ends (0 and 16).
        button(a, "Previous").performClick();
        assertEquals(0, pager.getCurrentItem());
        for (int i = 0; i < 20; i++) button(a, "Next").performClick();
        assertEquals(16, pager.getCurrentItem());
        assertEquals("·".repeat(16) + "•", dots.getText().toString());
        assertNotNull(button(a, "Rate"));
        button(a, "Previous").performClick();
        assertEquals("·".repeat(15) + "•·", dots.getText().toString());
    }

    @Test
    public void tapPictureOpensColoringWithItsIndex() {
        SelectionActivity a = start(true);
        // The tag lookup searches the whole window, so the cell only needs to be attached after
        // these two page turns.
        button(a, "Next").performClick();
        button(a, "Next").performClick();
        a.getWindow().getDecorView().findViewWithTag(9).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), i.getComponent().getClassName());
        // The default of -1 shows up if the "picI" extra is missing.
        assertEquals(9, i.getIntExtra("picI", -1));
    }

    @Test
    public void agreementLinksOpenPagesAndAgreeIsRemembered() {
        SelectionActivity a = start(false);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The negative button's label is fixed text, compared as written.
        assertEquals("拒绝并退出", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        TextView tv = (TextView) shadowOf(d).getView();
        Spanned text = (Spanned) tv.getText();
        // The two clickable spans must come in text order; each pages entry pairs the linked text
        // with the page name expected in the URL.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] pages = {"《服务协议》 agreement", "《隐私政策》 private"};
        for (int i = 0; i < 2; i++) {
            assertEquals(pages[i].split(" ")[0], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(tv);
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // Each link opens an ACTION_VIEW intent for the policy page that matches the span,
            // with the app name as a query parameter.
            assertEquals("https://policy.example/v2/" + pages[i].split(" ")[1] + ".php?appname=Coloring Princess", open.getDataString());
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        // After agreeing, a second screen adds no new dialog, so the agreement has been stored.
        int shown = ShadowDialog.getShownDialogs().size();
        start(false);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refuseExitsTheApp() {
        start(false);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        int[] status = {-1};
        // Turns System.exit into a recorded status and a thrown SecurityException, so the test
        // sees the exit without the JVM stopping. checkPermission allows everything else, and the
        // manager is removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) {}
            @Override public void checkExit(int s) { status[0] = s; throw new SecurityException("exit"); }
        });
        try {
            d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // Refusing exits with status 0 and stores no agreement.
        assertEquals(0, status[0]);
        assertFalse(d.isShowing());
        assertFalse(ADSPUtils.getInstance().isAgreement(app));
    }

    @Test
    public void rateLikeOpensStoreDislikeOffersMailShareAndPromo() {
        SelectionActivity a = start(true);
        // 16 Next clicks reach the last page, where Rate appears.
        for (int i = 0; i < 16; i++) button(a, "Next").performClick();
        button(a, "Rate").performClick();
        // Positive on the first dialog, then positive on the second, opens the store page for this
        // package.
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.obtanix.coloringprincess", shadowOf(a).getNextStartedActivity().getDataString());
        button(a, "Rate").performClick();
        // Negative, then positive, starts a chooser whose wrapped intent is an ACTION_SENDTO mail
        // intent.
        press(AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com?subject=Coloring%20Princess%20feedback&body=Hello%2C", mail.getDataString());
        button(a, "Share").performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share chooser wraps text made of the app name followed by its store link.
        assertEquals("Coloring Princess https://play.google.com/store/apps/details?id=com.obtanix.coloringprincess",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        button(a, "More pictures").performClick();
        assertEquals("market://details?id=com.example.coloringanimals", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void appRatePromptsAfterThreeDaysAndThreeLaunches() {
        // The preference file and keys the rating library uses for its launch count and install
        // date.
        SharedPreferences p = app.getSharedPreferences("android_rate_pref_file", 0);
        start(true);
        assertEquals(1, p.getInt("android_rate_launch_times", 0));
        // Nine launches with today's install date give no prompt, so the launch count alone is not
        // enough.
        p.edit().putInt("android_rate_launch_times", 9).commit();
        start(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Sets the install date three days back and the count to 1. The next start brings the
        // count to 2 with no prompt, and the one after brings it to 3 and shows the prompt.
        p.edit().putInt("android_rate_launch_times", 1)
                .putLong("android_rate_install_date", new Date().getTime() - 3 * 86400000L).commit();
        start(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start(true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void savedThumbnailIsPreferredOverBundledDrawable() throws Exception {
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // An 8×8 green thumbnail is written as pic_1m.png before the screen loads.
        try (FileOutputStream out = new FileOutputStream(new File(app.getDir("bitmaps", 0), "pic_1m.png"))) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SelectionActivity a = start(true);
        assertTrue(green.sameAs(cell(a, 1)));
        // Picture 0 has no saved file, so its cell falls back to the bundled pic_0m drawable.
        assertTrue(BitmapFactory.decodeResource(a.getResources(), R.drawable.pic_0m).sameAs(cell(a, 0)));
    }
}
