/*
 * Signs in with a fixed Facebook id, lets the home screen settle, then renders its whole window
 * into a PNG under target and prints the path and size; NATIVE graphics mode makes draw produce
 * real pixels.
 */
package com.teltevio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.teltevio.gui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start: signs a person in against the web API replacement and follows the app to its home screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = signIn("100000", "Ana Horvat");
        idleFor(3000); // the home screen loads its pictures in the background

        View v = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png " + v.getWidth() + "x" + v.getHeight());
    }
}
