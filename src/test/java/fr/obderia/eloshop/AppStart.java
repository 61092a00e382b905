package fr.obderia.eloshop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (mvn -q -Pstart test): the shop API stand-in, then MainActivity through its real
 * lifecycle; prints the toolbar title and the screen's texts and saves target/screen.png. With
 * -Dstart.firstTime=false the first-start flag is already set, so the shop list shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        launch(!"false".equals(System.getProperty("start.firstTime")));
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Toolbar: " + ((TextView) activity.findViewById(R.id.toolBarTitle)).getText());
        for (String text : texts(activity.findViewById(R.id.placeholder_content))) System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
