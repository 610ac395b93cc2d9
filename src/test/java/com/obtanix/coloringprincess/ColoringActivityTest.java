/*
 * Tests the colouring screen end to end and its flood fill on its own. The first test opens
 * picture 5, picks a swatch and taps the image. It then follows the result through saving on
 * destroy, the thumbnail shown by the selection screen, and a reopened colouring screen. The
 * second test checks floodFill's borders and out-of-range handling on a tiny bitmap. AppRate's
 * static singleton is cleared before each test, so state from one activity does not carry into the
 * next.
 */
package com.obtanix.coloringprincess;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtanix.coloringprincess.selection.SelectionActivity;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringActivityTest {

    @Before
    public void resetAppRate() throws Exception {
        // Reflection nulls the library's private static field, which depends on it being named
        // "singleton".
        Field f = AppRate.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The picture index goes in the "picI" extra, the same key the selection screen puts in the
     * intent it starts.
     */
    private static ActivityController<ColoringActivity> open(int picI) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class).putExtra("picI", picI);
        return Robolectric.buildActivity(ColoringActivity.class, intent).setup();
    }

    /**
     * The tests assume child 0 of this root is the picture ImageView and child 1 is the swatch
     * container.
     */
    private static ViewGroup root(ColoringActivity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Bitmap shown(ColoringActivity a) {
        return ((BitmapDrawable) ((ImageView) root(a).getChildAt(0)).getDrawable()).getBitmap();
    }

    @Test
    public void tapFillsWithSwatchSavedOnLeaveShownAsThumbnailAndContinued() {
        ActivityController<ColoringActivity> c = open(5);
        ColoringActivity a = c.get();
        ImageView image = (ImageView) root(a).getChildAt(0);
        // The colour before any fill, used to show that pressing down alone changes nothing.
        int pink = shown(a).getPixel(48, 48);
        ((ViewGroup) root(a).getChildAt(1)).getChildAt(3).performClick();
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        // The fill must not happen on ACTION_DOWN; it is expected on ACTION_UP at the same point.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(pink, shown(a).getPixel(48, 48));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(Color.BLUE, shown(a).getPixel(48, 48));
        // The corner stays white, so the fill must not spread past the tapped region's outline.
        assertEquals(Color.WHITE, shown(a).getPixel(0, 0));

        // Destroying the screen is expected to write pic_5.png and the thumbnail pic_5m.png into
        // the private "bitmaps" directory.
        c.pause().stop().destroy();
        File dir = RuntimeEnvironment.getApplication().getDir("bitmaps", 0);
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(new File(dir, "pic_5.png").getPath()).getPixel(48, 48));
        Bitmap thumb = BitmapFactory.decodeFile(new File(dir, "pic_5m.png").getPath());
        assertEquals(48, thumb.getWidth());

        SelectionActivity s = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        // Selection cells are tagged with their picture index as an Integer, so tag 5 finds
        // picture 5's cell, which must show the saved thumbnail.
        ImageView cell = (ImageView) s.getWindow().getDecorView().findViewWithTag(5);
        assertTrue(thumb.sameAs(((BitmapDrawable) cell.getDrawable()).getBitmap()));

        // A new colouring screen for picture 5 must load the saved blue version, not the bundled
        // picture.
        assertEquals(Color.BLUE, shown(open(5).get()).getPixel(48, 48));
    }

    @Test
    public void floodFillStopsAtOtherColourIgnoresSameColourAndOutside() {
        // A 5×3 white bitmap with a black column at x=2 splits it into a left region (x 0–1) and a
        // right region (x 3–4).
        Bitmap b = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < 3; y++) b.setPixel(2, y, Color.BLACK);
        // A fill from (0,1) colours all six left pixels and returns true, while the black wall and
        // the right side keep their colours.
        assertTrue(ColoringActivity.floodFill(b, 0, 1, Color.RED));
        assertEquals(Color.RED, b.getPixel(0, 0));
        assertEquals(Color.RED, b.getPixel(1, 2));
        assertEquals(Color.BLACK, b.getPixel(2, 1));
        assertEquals(Color.WHITE, b.getPixel(3, 0));
        // Filling a pixel that is already red with red returns false.
        assertFalse(ColoringActivity.floodFill(b, 1, 1, Color.RED));
        // x=5 and y=-1 are just outside the bitmap; both calls return false instead of throwing,
        // and (4,2) shows nothing was painted.
        assertFalse(ColoringActivity.floodFill(b, 5, 0, Color.BLUE));
        assertFalse(ColoringActivity.floodFill(b, 0, -1, Color.BLUE));
        assertEquals(Color.WHITE, b.getPixel(4, 2));
    }
}
