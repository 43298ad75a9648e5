package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start in its host (README: mvn -B -q test -Dstart): the launcher activity with the
 * stand-in server behind it, run until the screen settles; prints the resumed activity and the
 * texts it shows, and on x86_64 draws the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws IOException {
        System.out.println("stand-in server: " + Host.server().baseUrl());
        Host.launch();
        Activity activity = Host.settle();
        System.out.println("resumed activity: " + activity.getClass().getName());
        for (String text : Host.texts()) {
            System.out.println("  " + text);
        }
        String png = System.getProperty("start.png");
        if (png != null) {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);
        }
    }
}
