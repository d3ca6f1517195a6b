/*
 * Runs the app under Robolectric from a plain main method and prints the visible texts of each
 * screen it reaches. The run starts SplashActivity from a launcher intent. It then advances the
 * main looper and the wall clock in steps until that activity starts another one, dismissing any
 * dialog that shows along the way. Next it builds the started activity and draws its window, with
 * any showing dialogs on top, into a bitmap saved as a PNG. The exit status is 0 only if the JUnit
 * run succeeded.
 */
package app;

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

import app.activities.SplashActivity;

import d.iab.StoreHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in its host, Robolectric, as a device's launcher would (App, then the
 * LAUNCHER activity SplashActivity, which hands over to MainActivity), then writes a PNG of the
 * screen shown and prints the texts on it. Not a test: `mvn -q test-compile exec:exec@start`.
 */
public final class Start {

    /**
     * Static because JUnit creates the Run instance itself. The first program argument replaces
     * it.
     */
    static String png = "target/start.png";

    public static void main(final String[] args) {
        if (args.length > 0) png = args[0];
        // Going through JUnitCore lets the Robolectric runner set up the Android environment that
        // Run needs.
        final Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers fix the screen at 411 by 891 dp. Native graphics mode makes draw() produce
     * real pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    public static final class Run {
        @Test
        public void start() throws Exception {
            // The host's part that a device's store app would do.
            StoreHost.register();
            final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() takes the activity through create, start and resume.
            final Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            System.out.println("SplashActivity: " + texts(splash.getWindow().getDecorView()));
            Intent next = null;
            // SplashActivity waits on the wall clock for the interstitial; once it shows, the user
            // closes it.
            for (int waited = 0; next == null && waited < 10_000; waited += 250) {
                // Moves the main looper's clock forward 250 ms. The sleep below lets real time
                // pass too, so the loop runs at most 40 rounds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                final Dialog ad = ShadowDialog.getLatestDialog();
                if (ad != null && ad.isShowing()) {
                    System.out.println("Interstitial: " + texts(ad.getWindow().getDecorView()) + " (closed)");
                    ad.dismiss();
                }
                // Returns null until SplashActivity starts an activity, and each started intent is
                // returned only once.
                next = shadowOf(splash).getNextStartedActivity();
                Thread.sleep(250);
            }
            if (next == null) throw new IllegalStateException("SplashActivity did not hand over");
            // The class named in the intent's component. asSubclass fails if that class is not an
            // Activity.
            final Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Gives work posted during startup two seconds of looper time to run before drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            final View screen = main.getWindow().getDecorView().getRootView();
            // createBitmap rejects zero sizes, which a view that has not been laid out reports.
            final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            System.out.println(main.getClass().getSimpleName() + " (" + png + "): " + texts(screen));
            // Dialogs shown over it (the ad consent form on a first start), centred as a device does.
            for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing()) continue;
                final View window = dialog.getWindow().getDecorView();
                // Dims everything drawn so far with black at alpha 0x99, once for each showing
                // dialog.
                canvas.drawColor(0x99000000);
                canvas.save();
                // Centres the dialog: a 1080 px screen and a 900 px window give an x offset of 90.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
                System.out.println("Dialog: " + texts(window));
            }
            // Closes the stream even if compression fails. PNG is lossless, so the quality value
            // has no effect.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Visible non-empty texts in depth-first order, joined by " | ".
     */
    private static String texts(final View view) {
        final StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(final View view, final StringBuilder out) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
