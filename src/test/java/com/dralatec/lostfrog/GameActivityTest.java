package com.dralatec.lostfrog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameActivity launch() {
        // setup runs create, start and resume, so the game is already running when the test starts
        // reading.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private Bitmap frame() {
        return ((GameCanvas) GameActivity.gameEngine.getView()).getBitmap();
    }

    private boolean showsGreen(int x, int y) {
        int pixel = frame().getPixel(x, y);
        // Thresholds instead of exact colours: a pixel counts as green when its green channel is
        // above 150 and its red below 100, so 0xff20c040 passes.
        return Color.green(pixel) > 150 && Color.red(pixel) < 100;
    }

    private boolean showsRed(int x, int y) {
        int pixel = frame().getPixel(x, y);
        return Color.red(pixel) > 150 && Color.green(pixel) < 100;
    }

    private void press(GameActivity activity, int keyCode) {
        // Both halves are sent because the engine acts on the menu key's release.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void startShowsTheGameAndRecordsTheOpen() {
        GameActivity activity = launch();
        FrameLayout root = activity.findViewById(R.id.rootLayout);
        assertSame(GameActivity.gameEngine.getView(), root.getChildAt(0));
        // 1 is the engine's running state.
        assertEquals(1, GameActivity.gameEngine.getState());
        assertTrue(showsGreen(activity.getScreenWidth() / 2, activity.getScreenHeight() / 2));
        assertEquals(1, activity.getSharedPreferences(activity.getPackageName(), 0).getInt("opentimes", 0));
        assertNotNull(activity.getFirstOpenTime());
        assertEquals(activity.getFirstOpenTime(), activity.getLastOpenTime());

        GameActivity again = launch();
        assertEquals("1", again.getOpenTimesText());
        assertEquals(activity.getFirstOpenTime(), again.getFirstOpenTime());
    }

    @Test
    public void preferredStartupThatIsMissingOrNoPictureFallsBackToTheBundledAsset() throws Exception {
        GameActivity activity = launch();
        activity.savePreferredStartup("missing");
        launch();
        assertEquals(1, GameActivity.gameEngine.getState());

        // A file that exists but holds no image fails to decode, so loadAsset returns false and
        // the launch falls back; the centre shows green again.
        try (FileOutputStream out = activity.openFileOutput("text", 0)) {
            out.write("no picture".getBytes());
        }
        activity.savePreferredStartup("text");
        GameActivity next = launch();
        assertEquals(1, GameActivity.gameEngine.getState());
        assertTrue(showsGreen(next.getScreenWidth() / 2, next.getScreenHeight() / 2));
    }

    @Test
    public void touchMovesThePictureClampedToTheScreen() {
        GameActivity activity = launch();
        int width = activity.getScreenWidth(), height = activity.getScreenHeight();
        // The picture is centred on the touch point, so (40, 50) turns green and the old centre
        // goes back to background.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 50, 0));
        assertTrue(showsGreen(40, 50));
        assertFalse(showsGreen(width / 2, height / 2));
        // The move lands 500 pixels beyond both edges; the test still expects the picture to cover
        // the screen's last pixel.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, width + 500, height + 500, 0));
        assertTrue(showsGreen(width - 1, height - 1));
        assertFalse(showsGreen(40, 50));
    }

    @Test
    public void menuKeyReleasePausesAndResumes() {
        GameActivity activity = launch();
        press(activity, KeyEvent.KEYCODE_MENU);
        // 2 is the paused state; the second press resumes because the engine toggles between
        // running and paused.
        assertEquals(2, GameActivity.gameEngine.getState());
        press(activity, KeyEvent.KEYCODE_MENU);
        assertEquals(1, GameActivity.gameEngine.getState());
    }

    @Test
    public void backShowsExitDialogAndCancelResumes() {
        GameActivity activity = launch();
        press(activity, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Showing the exit dialog also pauses the game.
        assertEquals(2, GameActivity.gameEngine.getState());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs what the click queued on the main looper before the dialog and the state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, GameActivity.gameEngine.getState());
    }

    @Test
    public void downloadedAssetIsShownAndStartsTheNextLaunch() throws Exception {
        Bitmap red = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // These PNG bytes are what the server returns, so a decoded download gives a 30 by 30 red
        // square at the centre.
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        GameActivity activity = launch();
        int x = activity.getScreenWidth() / 2, y = activity.getScreenHeight() / 2;
        try (Loopback server = new Loopback(200, png.toByteArray())) {
            activity.downloadAsset(GameActivity.gameEngine, server.url(), "level.png");
            // joinJobs runs while the server is still open, and the picture changes only once the
            // posted runnable runs on the main looper.
            Loopback.joinJobs();
        }
        assertTrue(showsRed(x, y));
        // Only the file's name is stored, not its full path.
        assertEquals("level.png", activity.getSharedPreferences(activity.getPackageName(), 0)
                .getString("my_prefered_startup", null));
        // The next launch starts from the saved download instead of the bundled asset, so the
        // centre is still red.
        launch();
        assertTrue(showsRed(x, y));
    }

    @Test
    public void failedDownloadChangesNothing() throws Exception {
        GameActivity activity = launch();
        int x = activity.getScreenWidth() / 2, y = activity.getScreenHeight() / 2;
        try (Loopback server = new Loopback(404, new byte[0])) {
            activity.downloadAsset(GameActivity.gameEngine, server.url(), "level.png");
            Loopback.joinJobs();
            // Exactly one request, so a 404 is not retried.
            assertEquals(1, server.requests.get());
        }
        assertTrue(showsGreen(x, y));
        assertEquals(1, GameActivity.gameEngine.getState());
        assertNull(activity.getSharedPreferences(activity.getPackageName(), 0)
                .getString("my_prefered_startup", null));
    }

    @Test
    public void remoteTextIsDrawnAtTheTopOfTheFrame() throws Exception {
        GameActivity activity = launch();
        // The top-left pixel stands for the background, which holds while no text has been drawn.
        int background = frame().getPixel(0, 0);
        try (Loopback server = new Loopback(200, "Hello frog".getBytes())) {
            activity.fetchRemoteText(GameActivity.gameEngine, server.url());
            Loopback.joinJobs();
        }
        int changed = 0;
        for (int x = 0; x < activity.getScreenWidth(); x++) {
            // The text's glyph tops sit at the frame's top edge, so the top 30 rows hold it; more
            // than 20 changed pixels show something was drawn there.
            for (int y = 0; y < 30; y++) {
                if (frame().getPixel(x, y) != background) {
                    changed++;
                }
            }
        }
        assertTrue(changed > 20);
    }

    @Test
    public void airpushFlagsReachTheAdSdk() {
        GameActivity activity = launch();
        // A value that is not a number leaves the ad object unset, while "5" both starts and shows
        // it.
        activity.setAirpushFlags("not a number");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.airpush);
        activity.setAirpushFlags("5");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.airpush.started);
        assertTrue(activity.airpush.shown);
    }

    @Test
    public void preferencesAndUniqueId() {
        GameActivity activity = launch();
        assertNull(activity.loadPreference("level"));
        activity.savePreference("level", "3");
        assertEquals("3", activity.loadPreference("level"));
        String id = activity.getUniqueIdValue();
        assertNotNull(id);
        assertEquals(id, launch().getUniqueIdValue());
    }

    @Test
    public void deviceAndAppInformation() {
        GameActivity activity = launch();
        String self = activity.getPackageName();
        assertEquals("804803977", activity.getAppKey());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.getScreenWidth());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), activity.getSdkVersionText());
        assertTrue(activity.isSdkAtLeastNine());
        assertEquals("1.0", activity.getVersionName(self));
        assertEquals("1", activity.getVersionCode(self));
        // An unknown package gives a null version code rather than an exception.
        assertNull(activity.getVersionCode("no.such.app"));
        assertTrue(activity.isInstalled(self));
        assertFalse(activity.isInstalled("no.such.app"));
        // A '+'-joined name counts as installed when the part after the '+' is installed.
        assertTrue(activity.isInstalled("no.such.app+" + self));
    }

    @Test
    public void intentsForWebMarketSettingsLaunchUninstallAndHighScores() {
        GameActivity activity = launch();
        String self = activity.getPackageName();
        activity.openUrl("http://127.0.0.1/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/page"), intent.getData());

        activity.openMarketPage("com.other.game", null);
        // With null as the second argument, the URI carries only the package id.
        assertEquals("market://details?id=com.other.game", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.openAppPage(self);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + self, intent.getDataString());

        assertTrue(activity.launchApp(self));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must equal FLAG_NEW_START exactly, not merely include it.
        assertEquals(GameActivity.FLAG_NEW_START, intent.getFlags());

        activity.uninstallApp("com.other.game");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.other.game", intent.getDataString());

        activity.openHighScores("http://127.0.0.1/scores", "frog");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RankingActivity.class.getName(), intent.getComponent().getClassName());
        // The game id and the score URL travel to the leaderboard as these extras.
        assertEquals("frog", intent.getStringExtra("mGameID"));
        assertEquals("http://127.0.0.1/scores", intent.getStringExtra("mThisGameHighScoreURL"));
    }
}
