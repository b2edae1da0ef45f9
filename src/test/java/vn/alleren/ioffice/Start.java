/*
 * Drives the app to its home screen, prints the signed-in name and the label of each shortcut,
 * then draws the whole window into a bitmap and writes it as a PNG. The native graphics mode makes
 * the drawing produce real pixels, and the qualifiers fix the window at 411 by 891 dp.
 */
package vn.alleren.ioffice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): runs the app in its host, Robolectric, against the stand-ins in
 * stubs/, signs in from the launcher and prints the home screen; saves it to target/home.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.home();

        System.out.println("Signed in as: " + ((TextView) main.findViewById(R.id.name)).getText());
        RecyclerView shortcuts = main.findViewById(R.id.item_list);
        for (int i = 0; i < shortcuts.getAdapter().getItemCount(); i++) {
            // The list binds holders only for positions on screen, so each position is scrolled to
            // and the looper idled before its holder is looked up; otherwise the lookup can return
            // null.
            shortcuts.scrollToPosition(i);
            AppDriver.idle();
            View item = shortcuts.findViewHolderForAdapterPosition(i).itemView;
            System.out.println("  [" + i + "] " + ((TextView) item.findViewById(R.id.text)).getText());
        }

        shortcuts.scrollToPosition(0);
        // The capture waits until the profile image is set, so the saved picture includes it.
        AppDriver.waitUntil(() -> ((ImageView) main.findViewById(R.id.profile_image)).getDrawable() != null);
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/home.png");
        driver.server.stop();
    }
}
