/*
 * Drives the app from its launcher through the screens it opens, using the served config folder,
 * and records each screen it reaches. start advances the splash in 100 ms steps until it starts
 * another activity, then builds that activity from the captured intent. It then pauses and resumes
 * that screen and opens a fresh instance of it. show runs at each stage: collect walks the view
 * tree for visible texts, the decor view and any showing dialogs are drawn into one bitmap, and a
 * numbered PNG is written. The static shots counter is shared across calls, so the file names keep
 * the order in which screens were captured.
 */
package com.obtanix.coloringprincess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric plays the host. Serves stubs/sample through the config stand-in,
 * launches the manifest's launcher and follows the screens it opens, printing each screen's
 * texts and saving a screenshot in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    /**
     * Pre-incremented in show, so the first file is numbered 1 and the names sort in capture
     * order.
     */
    private static int shots;

    @Test
    public void start() throws Exception {
        // Stopped in the finally below, so a failing step does not leave the server running.
        ConfigServer server = new ConfigServer(new File("stubs/sample"));
        try {
            Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = null;
            // Up to 300 rounds of 100 ms, so 30 s of looper time; the loop ends as soon as the
            // splash has started something. If nothing is started, next stays null and the lookup
            // below throws a NullPointerException.
            for (int i = 0; i < 300 && next == null; i++) {
                run(100);
                // One capture of the splash after rounds 0 to 10, about 1.1 s of looper time,
                // before it hands off.
                if (i == 10) show(splash);
                next = shadowOf(splash).getNextStartedActivity();
            }
            // The next class is loaded by the name in the started intent and built with that same
            // intent, so its extras reach it.
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(Class.forName(
                    next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            Activity screen = opened.get();
            // Ten 100 ms slices let the screen's posted work and loads settle before the capture.
            run(1000);
            show(screen);
            // Back on the screen (its resume downloads the promote image), then a later opening shows it.
            opened.pause().resume();
            run(2000);
            // A new instance of the same class with the same intent, created after the resume has
            // had 2 s to run.
            show(Robolectric.buildActivity(screen.getClass(), next).setup().get());
        } finally {
            server.stop();
        }
    }

    /**
     * Rounds up to whole 100 ms slices, so 150 ms runs two slices. The 20 ms real sleep after each
     * slice gives background threads time to post their results back to the main looper.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * The activity's texts come first, then each showing dialog's texts after a " | dialog:"
     * marker.
     */
    private static void show(Activity activity) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts.append(" | dialog:"));
        }
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from getting a zero size when the decor view has not
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            // Centres each dialog over the activity; for example, a 300×200 dialog on a 1080×1920
            // root is offset by (390, 860). save and restore keep one dialog's translation from
            // shifting the next one.
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/" + ++shots + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on the first capture; the result is ignored because the directory
        // may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + activity.getClass().getName() + ":" + texts + " -> " + file);
    }

    /**
     * Depth-first walk that appends each non-empty TextView text in brackets. isShown is false
     * when the view or any ancestor is hidden, so a hidden branch is skipped as a whole.
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
