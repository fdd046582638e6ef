/*
 * Drives the app from its launcher under Robolectric by polling in steps. Each step advances the
 * main looper and builds any activity the current one has started. The loop stops early once a
 * dialog is showing. The final screen, or the dialog's own window if one appeared, is laid out at
 * a fixed 1080 by 1920 size. Its visible texts are then printed depth-first, and it is drawn into
 * a PNG file.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.selveno.baghstore.Splash.SplashScreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import shopstub.ShopServer;

/**
 * The start: runs the stand-in shop server, launches the app's launcher activity under Robolectric
 * against it, follows it to the screen it reaches, prints that screen's visible texts and saves a
 * picture of it to target/start-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started first, so its baseUrl is known before any activity is built.
        ShopServer server = ShopServer.start(0);
        // Set before the splash activity is built, so the property is already in place when the
        // first screen starts.
        System.setProperty("shop.api.url", server.baseUrl());
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Dialog dialog = null;
        // Runs at most 150 steps of 100 ms of looper time, which is 15 seconds; the loop ends as
        // soon as a showing dialog is found.
        for (int step = 0; step < 150 && dialog == null; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A short real sleep gives work on other threads time to finish between looper steps.
            Thread.sleep(20);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // The started intent only names a class, so the activity is built by reflection
                // with that intent passed in, which keeps its extras.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                // After a screen change, step jumps to at least 120, and the loop's increment then
                // runs steps 121 to 149. That leaves 29 more steps, about 3 seconds, for the new
                // screen. A step already past 120 is not reset, so later screens get fewer steps.
                step = Math.max(step, 120);
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only a dialog that is still showing ends the loop; a dismissed one is ignored.
            if (latest != null && latest.isShowing()) dialog = latest;
        }
        // A dialog has its own window, so its decor view is captured instead of the activity's.
        View root = dialog != null ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + (dialog != null ? " (dialog shown)" : ""));
        printTexts(root);
        // EXACTLY specs force the 1080 by 1920 size whatever the views ask for. Layout must follow
        // measure so that draw paints a fully positioned tree.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // Creates target if it is missing; the relative path resolves against the working
        // directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint, as the screen would show it; every other TextView
            // prints its text.
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the texts come out depth-first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
