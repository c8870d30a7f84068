/*
 * Runs a minimal game that paints into the canvas's bitmap. loadAsset decodes a picture from the
 * APK assets or from a file and centres it, touches move it, and fetched text is written at the
 * top; each change repaints the whole frame through draw. A successful load sets the running
 * state, pause, resume and the menu key switch between running and paused, and exit returns to
 * none. onRemoteText and onAssetDownloaded post their work to the main looper before they touch
 * fields or the view.
 */
package com.dralatec.mynative;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dralatec.lostfrog.GameActivity;
import com.dralatec.lostfrog.GameCanvas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game: a picture on a plain background that follows the player's finger.
 */
public class GameEngine implements NativeBridge {
    public static final int STATE_NONE = 0;
    static final int STATE_RUNNING = 1;
    static final int STATE_PAUSED = 2;
    public static final int KEY_MENU = 1;
    public static final int FLAG_FILE_ASSET = 1;
    static final int BACKGROUND_COLOR = 0xff1a2a4a;
    static final int TEXT_COLOR = 0xffffffff;
    static final String DATA_ASSET_PREFIX = "assets/";

    private final GameActivity activity;
    private final GameCanvas canvas;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_NONE;
    private Bitmap picture;
    private int pictureX, pictureY;
    private String text;

    public GameEngine(GameActivity activity, GameCanvas canvas) {
        this.activity = activity;
        this.canvas = canvas;
        paint.setColor(TEXT_COLOR);
        paint.setTextSize(24);
    }

    public boolean init(String dataDir) {
        return new File(dataDir).isDirectory();
    }

    public View getView() {
        return canvas;
    }

    public int getState() {
        return state;
    }

    public boolean loadAsset(String path, int flag) {
        // Everything after the first '|' is the location, or the whole path when there is none:
        // "a|assets/frog.png" gives "assets/frog.png".
        String location = path.substring(path.indexOf('|') + 1);
        Bitmap loaded = null;
        try {
            InputStream input = openAsset(location, flag);
            try {
                // decodeStream returns null for bytes that are not an image, so such a file fails
                // just like a missing one and leaves the old picture and state.
                loaded = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (loaded == null) {
            return false;
        }
        picture = loaded;
        Bitmap frame = canvas.getBitmap();
        pictureX = frame.getWidth() / 2;
        pictureY = frame.getHeight() / 2;
        state = STATE_RUNNING;
        draw();
        return true;
    }

    private InputStream openAsset(String location, int flag) throws IOException {
        // A data asset must carry the prefix, which is stripped before opening from the APK
        // assets: "assets/frog.png" opens "frog.png". Any other flag or location throws
        // FileNotFoundException, which loadAsset catches as an IOException.
        if (flag == GameActivity.FLAG_DATA_ASSET && location.startsWith(DATA_ASSET_PREFIX)) {
            return activity.getAssets().open(location.substring(DATA_ASSET_PREFIX.length()));
        } else if (flag == FLAG_FILE_ASSET) {
            return new FileInputStream(location);
        }
        throw new FileNotFoundException(location);
    }

    public void pause() {
        if (state == STATE_RUNNING) {
            state = STATE_PAUSED;
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            state = STATE_RUNNING;
        }
    }

    public void exit() {
        state = STATE_NONE;
    }

    public void onTouch(int x, int y, int type) {
        // Lifting the finger leaves the picture where the last down or move put it, and in any
        // state but running, touches are ignored.
        if (state == STATE_RUNNING && type != MotionEvent.ACTION_UP) {
            pictureX = x;
            pictureY = y;
            draw();
        }
    }

    public void onKey(int key, int down) {
        // Acts on release only; from the none state resume does nothing, so this key cannot start
        // a game.
        if (key == KEY_MENU && down == 0) {
            if (state == STATE_RUNNING) {
                pause();
            } else {
                resume();
            }
        }
    }

    public void onRemoteText(final StringBuilder remoteText, boolean ok) {
        if (ok) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    text = remoteText.toString();
                    draw();
                }
            });
        }
    }

    public void onAssetDownloaded(final String path) {
        if (path != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The leading '|' makes loadAsset take the path whole, even one that holds a
                    // '|'; the file's name is stored for later launches only after a successful
                    // load.
                    if (loadAsset("|" + path, FLAG_FILE_ASSET)) {
                        activity.savePreferredStartup(new File(path).getName());
                    }
                }
            });
        }
    }

    private void draw() {
        Canvas frame = new Canvas(canvas.getBitmap());
        frame.drawColor(BACKGROUND_COLOR);
        if (picture != null) {
            // Coordinates are the picture's centre: a 30-pixel picture at (100, 100) has its
            // top-left at (85, 85).
            frame.drawBitmap(picture, pictureX - picture.getWidth() / 2, pictureY - picture.getHeight() / 2, null);
        }
        if (text != null) {
            // A baseline at minus the ascent puts the tops of the glyphs at the frame's top edge.
            frame.drawText(text, 0, -paint.ascent(), paint);
        }
        canvas.invalidate();
    }
}
