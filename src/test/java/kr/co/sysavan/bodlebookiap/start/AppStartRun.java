/*
 * Starts the app as a launcher would, under Robolectric with native graphics on a 960x540
 * landscape screen, and follows each activity it opens until the main screen. launcherIntent
 * resolves the manifest's launcher activity. launch builds that activity, then builds each newly
 * started one in turn. startTheApp prints the class reached and the visible texts gathered by
 * collect, then writes a PNG of the decor view. AppStart runs this class after setting the server
 * and trust store properties.
 */
package kr.co.sysavan.bodlebookiap.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app as a user starts it: the launcher activity of the manifest, then each screen it opens,
 * until the main screen; prints what that screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppStartRun {
    /**
     * Compared as a class name string, so the loop stops as soon as an activity of this class has
     * been built.
     */
    static final String MAIN_SCREEN = "kr.co.sysavan.bodlebookiap.MainView";

    /** From the launcher intent, follows the screens each one opens, for up to 30 s of app time. */
    public static Activity launch(Intent launch) throws Exception {
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The cap is 300 steps of 100 ms, which is 30 s of looper time. If the main screen never
        // appears, the last built activity is returned and the test's assert fails.
        for (int i = 0; i < 300 && !MAIN_SCREEN.equals(screen.getClass().getName()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Intents without a component have no class to build, so they are skipped.
            if (next != null && next.getComponent() != null) {
                // Only the newest screen is kept and polled; earlier ones are left as they are.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        // One more second of looper time lets work posted at startup run before the screen is read
        // and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    public static Intent launcherIntent(Application app) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null when nothing matches, so a manifest without a launcher
        // activity throws on the next line.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        return launcher.setClassName(app, info.activityInfo.name);
    }

    @Test
    public void startTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Activity screen = launch(launcherIntent(app));
        System.out.println("screen reached: " + screen.getClass().getName());
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("visible text: " + texts);
        View decor = screen.getWindow().getDecorView();
        // A decor view that was never laid out has size 0. Math.max keeps the bitmap at least 1x1,
        // since createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        assertEquals(MAIN_SCREEN, screen.getClass().getName());
    }

    /**
     * Depth-first walk that drops a whole subtree when its root is not VISIBLE, so texts under a
     * GONE or INVISIBLE parent are left out. Non-empty TextView texts are added in view order.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
