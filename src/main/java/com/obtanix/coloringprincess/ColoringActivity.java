/*
 * Loads picture picI from its earlier save in "bitmaps", or else from drawable pic_<i>m, and shows
 * a mutable copy. Each finger lift is mapped into bitmap pixels and flood-fills that region with
 * the swatch colour last tapped. Each onPause writes the picture and a half-size thumbnail back,
 * so loadPicture finds the coloured version next time.
 */
package com.obtanix.coloringprincess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.infocombinat.coloringlib.ImageSaver;

import java.util.ArrayDeque;

/**
 * Colouring screen for picture picI: a tap flood-fills the touched area with the chosen swatch;
 * the picture and its thumbnail are saved in "bitmaps" when the screen is left.
 */
public class ColoringActivity extends FragmentActivity {

    static final int[] SWATCHES = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.BLACK};

    private int picI;
    private Bitmap bitmap;
    private ImageView imageView;
    private int color = SWATCHES[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picI = getIntent().getIntExtra("picI", 0);
        // The copy is mutable and ARGB_8888, which setPixels in floodFill needs, since decoded
        // bitmaps may be immutable.
        bitmap = loadPicture().copy(Bitmap.Config.ARGB_8888, true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener((v, event) -> {
            // Returning true claims the gesture from ACTION_DOWN on, which lets ACTION_UP arrive;
            // filling only on up gives one fill per tap.
            if (event.getAction() == MotionEvent.ACTION_UP) onPictureTouch(event.getX(), event.getY());
            return true;
        });
        // Height 0 with weight 1 gives the picture all the height the swatch row leaves.
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout swatches = new LinearLayout(this);
        for (int swatchColor : SWATCHES) {
            View swatch = new View(this);
            swatch.setBackgroundColor(swatchColor);
            swatch.setOnClickListener(v -> color = swatchColor);
            // Each swatch is 48 dp high, converted with the screen density, and the six share the
            // width equally.
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, (int) (48 * getResources().getDisplayMetrics().density), 1));
        }
        root.addView(swatches);
        setContentView(root);
    }

    /**
     * The picture's file in "bitmaps": pic_<i>.png, or its thumbnail pic_<i>m.png for suffix "m".
     */
    private ImageSaver savedFile(String suffix) {
        return new ImageSaver(this).setFileName("pic_" + picI + suffix + ".png").setDirectoryName("bitmaps");
    }

    private Bitmap loadPicture() {
        Bitmap saved = savedFile("").load();
        if (saved != null) return saved;
        int res = getResources().getIdentifier("pic_" + picI + "m", "drawable", getPackageName());
        return BitmapFactory.decodeResource(getResources(), res);
    }

    private void onPictureTouch(float x, float y) {
        Matrix inverse = new Matrix();
        // Padding is removed and the inverse image matrix applied, turning view coordinates into
        // bitmap pixels whatever scaling the view uses. E.g. a picture drawn at scale 2 with no
        // offset maps a tap at (100, 60) to pixel (50, 30).
        imageView.getImageMatrix().invert(inverse);
        float[] point = {x - imageView.getPaddingLeft(), y - imageView.getPaddingTop()};
        inverse.mapPoints(point);
        if (floodFill(bitmap, (int) point[0], (int) point[1], color)) imageView.invalidate();
    }

    /**
     * Fills the 4-connected area of the touched pixel's colour; false when outside the picture or
     * already of that colour.
     */
    static boolean floodFill(Bitmap bitmap, int x, int y, int newColor) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) return false;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int oldColor = pixels[y * w + x];
        // Needed to stop: with equal colours, filled pixels would still match oldColor and be
        // queued again forever.
        if (oldColor == newColor) return false;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * w + x);
        // Pixels change colour when queued, not when polled, so none is queued twice.
        pixels[y * w + x] = newColor;
        while (!queue.isEmpty()) {
            int p = queue.poll(), px = p % w, py = p / w;
            // -1 marks a missing neighbour at an edge, so at px 0 the value p - 1 is never used
            // and cannot wrap to the previous row's last pixel.
            int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
            for (int n : next) {
                if (n >= 0 && pixels[n] == oldColor) {
                    pixels[n] = newColor;
                    queue.add(n);
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        savedFile("").save(bitmap);
        // Half size, at least one pixel per side since createScaledBitmap rejects zero; e.g. 801x1
        // becomes 400x1.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
        savedFile("m").save(thumbnail);
    }
}
