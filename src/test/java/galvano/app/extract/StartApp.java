/*
 * Runs the app in Robolectric and shows its state instead of asserting anything. It installs five
 * sample apps with varied flags and sizes, starts the app, prints each list's adapter items with
 * Host.describe and draws the window into a PNG. Native graphics mode is needed so that drawing
 * onto a Canvas makes real pixels.
 */
package galvano.app.extract;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): runs the app as Android would, prints both lists and writes target/screen.png.
 * Not a test: `mvn test` leaves it out; `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.install("org.example.notes", "Notes", "2.1", false, 40_000);
        host.install("org.example.camera", "Camera", "1.0", false, 120_000);
        host.install("org.example.browser", "browser", "88.0", false, 2_000_000);
        host.install("android.settings", "Settings", "15", true, 300_000);
        host.install("android.phone", "Phone", "15", true, 90_000);
        host.start();
        System.out.println("User apps:\n" + Host.describe(host.adapter(R.id.rvUserApps).getItems()));
        System.out.println("System apps:\n" + Host.describe(host.adapter(R.id.rvSystemApps).getItems()));

        View root = host.activity.get().getWindow().getDecorView();
        // A decor view that is never attached to a screen has no size, so it is measured at
        // exactly 1080x1920 and laid out to the same bounds before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target
        // doesn't exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
