/*
 * Builds the dashboard through its lifecycle and makes it visible, walks its view tree to print
 * each shown text, then lays the window out at 480 by 800 and draws it into a bitmap of the same
 * size saved as PNG.
 */
package com.mivorio.dev1663.app30255;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, under Robolectric, prints what the screen shows and writes a
 * screenshot to target/dashboard.png. Run it with the command in the README; mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // visible() attaches the window, so isShown can be true for the texts that print finds.
        Activity dashboard = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().visible().get();
        View screen = dashboard.getWindow().getDecorView();
        System.out.println("Screen: " + dashboard.getTitle());
        print(screen);

        // Measured and laid out at exactly the bitmap's 480 by 800 before drawing, so the drawn
        // screen fills the image.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A shown text view prints its text; a hidden one prints nothing, and groups are searched
        // child by child.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
