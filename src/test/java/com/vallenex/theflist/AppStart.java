package com.vallenex.theflist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.vallenex.theflist.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start as the host does it (not part of the default test run): mvn test -Dtest=AppStart
 * [-Dstart.email=... -Dstart.password=...]. Launches the launcher with the stand-in running, waits
 * until the first screen settles, writes target/screens/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        String email = System.getProperty("start.email", "");
        if (!email.equals("")) storeAccount(email, System.getProperty("start.password", ""));

        Activity screen = follow(launch(MainActivity.class));
        // Settled: the texts stay the same for a whole second of the app's clock.
        List<String> before = null;
        for (int same = 0; same < 10; ) {
            idle();
            List<String> now = texts(decor(screen));
            same = now.equals(before) ? same + 1 : 0;
            before = now;
        }

        View decor = decor(screen);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screens.dir", "target/screens"), "start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START " + screen.getClass().getSimpleName() + " -> " + file);
        for (String text : before) System.out.println("START text: " + text);
    }
}
