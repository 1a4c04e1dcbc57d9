/*
 * Boots the real app against a local MessengerServer and reports what it shows. start opens the
 * server in try-with-resources, so it closes even when run throws. run builds LauncherActivity and
 * pumps the main looper until a wall-clock deadline. It then prints the application and activity
 * classes and an indented dump of the visible views. When a path is given, it renders the decor
 * view to a PNG, which the native graphics mode makes hold real pixels.
 */
package uz.gap.messenger.run;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.LauncherActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: starts the replacement server on the app's default port, boots
 * GapApplication and LauncherActivity, lets the main
 * looper run for -Dapp.runMillis, prints the view tree and saves a screenshot (-Dapp.screenshot).
 * Run through AppMain (README); its name has no Test suffix, so the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        try (MessengerServer server = new MessengerServer(MessengerServer.DEFAULT_PORT).start()) {
            run();
        }
    }

    private void run() throws Exception {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        // The deadline is 1500 ms when -Dapp.runMillis is absent, and it is measured in wall-clock
        // time so work on other threads has real time to arrive.
        long until = System.currentTimeMillis() + Long.getLong("app.runMillis", 1500L);
        while (System.currentTimeMillis() < until) {
            // idle() runs every main-looper task due now; the 20 ms sleep then lets background
            // threads post more before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = controller.get().getWindow().getDecorView();
        System.out.println("application: " + controller.get().getApplication().getClass().getName());
        System.out.println("activity: " + controller.get().getClass().getName());
        print(root, "");
        String shot = System.getProperty("app.screenshot");
        // A zero width means the window was never laid out, and Bitmap.createBitmap throws on a
        // zero size, so no screenshot is taken in that case.
        if (shot != null && root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // The quality value 100 is ignored by the lossless PNG format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + shot);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so the dump lists
        // only views that can show.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        // Example line: "  TextView "get code" [0,120 300x48]", where left and top are relative to
        // the parent.
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of nesting adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
