package com.dralatec.lostfrog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start command's launcher, not a test: does the host's part (create, start, resume
 * GameActivity), saves what the window shows to target/screen.png and prints the engine's state.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // After setup the decor view has the window's size, and the bitmap matches it.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The target directory must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Game engine state: " + GameActivity.gameEngine.getState()
                + " (0 no game, 1 running, 2 paused); screen saved to target/screen.png");
    }
}
