/*
 * Runs the registration screen in Robolectric from a plain main method. It brings the servers up,
 * runs the Launcher class through JUnitCore, brings them down, prints any failure traces and exits
 * with 0 on success and 1 otherwise. Launcher builds Sms_Registration, lays out its window at 480
 * by 800, prints the visible texts and writes the PNG.
 */
package com.prinotra.amsonboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinotra.amsonboard.activities.Sms_Registration;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in Robolectric as Android would, starting the
 * Application and the launcher activity from the manifest, with the stand-in servers up; prints
 * the texts on the screen and saves a screenshot to target/screenshot.png. Not one of the tests.
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        // Started before the run and stopped in finally, so the servers go down even when
        // JUnitCore throws.
        ServersListener.servers("start");
        Result result;
        try {
            result = JUnitCore.runClasses(Launcher.class);
        } finally {
            ServersListener.servers("stop");
        }
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // System.exit also ends any threads the run left behind. The exit code tells the caller
        // whether the screen came up.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launcher {

        @Test
        public void start() throws Exception {
            // setup drives the activity through create, start, resume and visible, as a real
            // launch does.
            Activity activity = Robolectric.buildActivity(Sms_Registration.class).setup().get();
            View root = activity.getWindow().getDecorView();
            // The window has no real display, so it is measured and laid out at a fixed 480 by 800
            // before drawing. Without this every view would be zero-sized and the screenshot
            // blank.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        }

        private static void printTexts(View view) {
            // Hidden and gone views are skipped together with their whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Empty text prints the hint in brackets, which shows empty input fields, since
                // EditText is a TextView subclass.
                System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
