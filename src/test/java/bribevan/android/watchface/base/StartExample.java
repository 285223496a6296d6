/*
 * Sets a system property, then starts the stub server process before the activity is built, so the
 * screen's first requests have something to reach. It then advances the main looper clock by three
 * seconds, prints one line per preview field and draws the whole window into a PNG. The finally
 * block clears the property even when a step throws.
 */
package bribevan.android.watchface.base;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import bribevan.android.watchface.base.activity.ConfigActivity;

/**
 * The start, as README shows it (not a test of the suite): Robolectric starts App and ConfigActivity from
 * the manifest with a stand-in watch and the stub server, then this prints what the screen shows and
 * writes target/config-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // Set before the activity is built, so anything that reads it during setup sees the value.
        System.setProperty("watch.name", "Pixel Watch");
        // try-with-resources stops the server process on every exit path, including when a later
        // step throws.
        try (StubServerProcess server = new StubServerProcess()) {
            ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
            // Runs main-thread work whose delay falls within three seconds of fake clock time, so
            // replies that are posted back have a chance to reach the views before they are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            // The connected text is read only when its container is visible. Otherwise the fixed
            // text "not connected" is printed.
            System.out.println("watch:        " + (activity.findViewById(R.id.connectedContainer).getVisibility() == View.VISIBLE
                    ? text(activity, R.id.connectedToTv) : "not connected"));
            System.out.println("version:      " + text(activity, R.id.versionTv));
            System.out.println("preview:      " + text(activity, R.id.timeTv) + " " + text(activity, R.id.dayTv));
            System.out.println("premium:      " + (activity.findViewById(R.id.unlockPremiumButton).getVisibility() == View.VISIBLE ? "locked" : "unlocked"));
            System.out.println("show date:    " + ((Switch) activity.findViewById(R.id.showDigitalDateSwitch)).isChecked());
            // Prints the selected index, not the format text itself.
            System.out.println("date format:  " + ((Spinner) activity.findViewById(R.id.dateFormatSpinner)).getSelectedItemPosition());
            System.out.println("weather every " + ((Spinner) activity.findViewById(R.id.intervalSpinner)).getSelectedItem());

            // The qualifiers give 360 x 2400 dp at xhdpi scale 2, so the bitmap is expected to be
            // 720 x 4800 pixels.
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory. The target directory must
            // already exist, or FileOutputStream throws.
            try (FileOutputStream png = new FileOutputStream("target/config-activity.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("screenshot:   target/config-activity.png");
        } finally {
            System.clearProperty("watch.name");
        }
    }

    /**
     * Casts to TextView, so an id whose view is not a TextView throws ClassCastException.
     */
    private static String text(ConfigActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
