/*
 * Opens every launcher activity of the app under Robolectric and records what a user would first
 * see. TestSupport.device runs before any activity is built, so the stub server, the granted
 * permissions and the location fix are already in place when the screens start. Each activity is
 * then set up, given a second of main-looper time, and drawn into a bitmap saved as a PNG. A
 * recursive walk of its views then prints the text each visible one shows.
 */
package com.jalvino.around;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start, with Robolectric as the host (mvn test -Dtest=StartApp): the backend, the
 * permissions a user grants and the device's location (-Dstart.lat, -Dstart.lng), then each of
 * the manifest's MAIN/LAUNCHER activities; each screen goes to target/screens/start-NAME.png
 * (NAME the activity's class) and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The start.lat and start.lng properties fall back to TestSupport.LAT and LNG; a value
        // that is not a number throws NumberFormatException before anything starts.
        TestSupport.device(Double.parseDouble(System.getProperty("start.lat", String.valueOf(TestSupport.LAT))),
                Double.parseDouble(System.getProperty("start.lng", String.valueOf(TestSupport.LNG))));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the query to this app's own activities; if the manifest declares none,
        // the loop never runs and no screen file is written.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo entry : found) {
            Class<? extends Activity> launcher = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, so the decor
            // view has been measured; idle(1000) then lets posted work and server answers reach
            // the screen before the capture.
            Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
            TestSupport.idle(1000);

            View root = activity.getWindow().getDecorView();
            // createBitmap throws if the decor view still has zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File(System.getProperty("screens.dir", "target/screens"),
                    "start-" + launcher.getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Started " + launcher.getName() + " (" + entry.loadLabel(activity.getPackageManager())
                    + "), screen written to " + out.getAbsolutePath());
            printTexts(root);
        }
    }

    /**
     * Walks the tree depth first; an invisible or gone view is skipped with its whole subtree, and
     * a TextView (or any subclass, such as a button) showing no text prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
