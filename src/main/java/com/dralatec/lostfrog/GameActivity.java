/*
 * Hosts a native game engine inside an Android activity and acts as its bridge to the platform.
 * onCreate builds the engine over an RGB_565 bitmap sized to the screen, and onStart loads a
 * startup asset. The lifecycle, touch and key callbacks are then forwarded to the engine. The
 * public methods give the engine device facts, preferences, package and intent helpers, ad control
 * and background downloads; view work is posted to a main-thread Handler, while network work runs
 * on "DoJob" threads that report back through engine callbacks.
 */
package com.dralatec.lostfrog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.PhSdQoxq.MiCkxkPq87764.Airpush;
import com.dralatec.mynative.GameEngine;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;
import java.util.UUID;

public class GameActivity extends Activity {
    /**
     * Used as the launch flags in launchApp, so an activity of the target that is already running
     * is brought to the front rather than started again.
     */
    public static final int FLAG_NEW_START = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
    /**
     * Passed with assetPath to loadAsset for the bundled startup asset, as opposed to
     * GameEngine.FLAG_FILE_ASSET for a file in the private files directory.
     */
    public static final int FLAG_DATA_ASSET = 2;
    static final String LOG_TAG = GameActivity.class.toString();
    /**
     * Placement handed to showBanner on each MSG_SHOW_BANNER; setGravity replaces it, so a change
     * affects only banners shown afterwards.
     */
    int gravity = Gravity.CENTER | Gravity.TOP;
    public final String assetPath = "|assets/raw/asset";
    /**
     * Name of a file in the private files directory, read from the "my_prefered_startup"
     * preference in onCreate and written by savePreferredStartup; null means no file is tried and
     * the bundled asset is loaded.
     */
    String preferredStartup = null;
    final int appKey = 804803977;
    final String lastOpenTimeKey = "lastopentime";
    final String firstOpenTimeKey = "firstopentime";
    final String openTimesKey = "opentimes";
    /**
     * Follows the activity lifecycle (true between onPause and onResume), unlike gamePaused, which
     * follows pauseGame and resumeGame; the exit dialog checks it so that dismissing the dialog
     * does not resume the engine while the activity is in the background.
     */
    boolean paused = false;
    GameRenderer gameRenderer;
    PowerManager.WakeLock wakeLock;
    /**
     * Static, so it outlives a single activity instance; onTouchEvent and the dialog listener
     * check it for null before use.
     */
    static GameEngine gameEngine = null;
    private FrameLayout rootLayout;

    /**
     * Created lazily on the first MSG_AIRPUSH message with the application context, then reused
     * for later messages.
     */
    Airpush airpush = null;

    /**
     * Message codes for handler; codes without a case in handleMessage fall through the switch and
     * do nothing.
     */
    final int MSG_RESERVED = 0x10001;
    final int MSG_RESUME = 0x10002;
    final int MSG_PAUSE = 0x10003;
    final int MSG_UNUSED = 0x10004;
    final int MSG_OPEN_URL = 0x10005;
    final int MSG_RESERVED_2 = 0x10006;
    final int MSG_RESERVED_3 = 0x10007;
    final int MSG_SHOW_BANNER = 0x10008;
    final int MSG_SHOW_INTERSTITIAL = 0x10009;
    final int MSG_ADS_READY = 0x1000a;
    final int MSG_AIRPUSH = 0x1000b;

    /**
     * Bits of arg1 in a MSG_AIRPUSH message; several may be set at once, and they are applied in
     * the order START, STOP, SHOW, HIDE, CLOSE.
     */
    final int FLAG_START_ADS = 0x01;
    final int FLAG_STOP_ADS = 0x02;
    final int FLAG_SHOW_ADS = 0x04;
    final int FLAG_HIDE_ADS = 0x08;
    final int FLAG_CLOSE_ADS = 0x10;

    private int screenWidth, screenHeight;

    boolean soundEnabled = true;
    boolean gamePaused = false;
    /**
     * Filled by recordOpenTime with the count read before it is incremented, so it holds the
     * number of earlier launches: 0 on the first run.
     */
    int openTimes = 0;
    boolean flagUnused = false;

    long startTime = 0L;

    private int touchX, touchY;
    /**
     * Set once by MSG_ADS_READY and not reset anywhere in this class.
     */
    boolean adsReady = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so every case below runs there whatever thread sent the message.
     * gameRenderer stays null when onCreate ends early after a failed engine init, and the catches
     * then only log.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESUME:
                    try {
                        gameRenderer.resume();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_PAUSE:
                    try {
                        gameRenderer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_OPEN_URL:
                    openWebPage((String) msg.obj);
                    break;
                case MSG_SHOW_BANNER:
                    try {
                        gameRenderer.showBanner(msg.arg1, (String) msg.obj, gravity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_SHOW_INTERSTITIAL:
                    try {
                        gameRenderer.showInterstitial(msg.arg1, (String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Repeated ready messages are harmless because the flag only ever moves from false
                // to true.
                case MSG_ADS_READY:
                    try {
                        if (!adsReady) {
                            adsReady = true;
                        }
                    } catch (Exception e) {

                    }
                    break;
                case MSG_AIRPUSH:
                    try {
                        if (airpush == null) {
                            airpush = new Airpush(getApplicationContext());
                        }
                        if (airpush != null) {
                            // Each bit is tested on its own, so an arg1 of 5 (FLAG_START_ADS plus
                            // FLAG_SHOW_ADS) calls d() and then f(), while 0 calls nothing.
                            int flags = msg.arg1;
                            if ((flags & FLAG_START_ADS) != 0)
                                airpush.d();
                            if ((flags & FLAG_STOP_ADS) != 0)
                                airpush.e();
                            if ((flags & FLAG_SHOW_ADS) != 0)
                                airpush.f();
                            if ((flags & FLAG_HIDE_ADS) != 0)
                                airpush.a(false);
                            if ((flags & FLAG_CLOSE_ADS) != 0)
                                airpush.b();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Only posts MSG_RESUME, so the renderer resumes later on the main thread; gamePaused changes
     * at once and can run ahead of the renderer briefly.
     */
    public void resumeGame() {
        handler.sendEmptyMessage(MSG_RESUME);
        gamePaused = false;
    }

    public void pauseGame() {
        handler.sendEmptyMessage(MSG_PAUSE);
        gamePaused = true;
    }

    /**
     * Called from each onResume and paired with releaseWakeLock in onPause; each call replaces the
     * field with a new lock object.
     */
    void acquireWakeLock() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // ON_AFTER_RELEASE keeps the screen lit a little longer after release instead of
            // letting it turn off at once.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "GamePlayer");
            wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void releaseWakeLock() {
        try {
            // Any failure here, including a null lock when acquire never ran, is only logged.
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts launches and stamps first and last open times in the package-named preferences; it
     * runs once per successful onCreate. The first-open stamp is written only while no value is
     * stored, so it keeps the time of the very first launch.
     */
    void recordOpenTime() {
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        try {
            openTimes = sp.getInt(openTimesKey, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(openTimesKey, openTimes + 1);
            Time time = new Time();
            time.setToNow();
            String timeStr = formatTime(time);
            if (sp.getString(firstOpenTimeKey, null) == null) {
                editor.putString(firstOpenTimeKey, timeStr);
            }
            editor.putString(lastOpenTimeKey, timeStr);
            // commit writes synchronously; any exception in the block is swallowed, leaving
            // openTimes at whatever was read.
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Takes height first and then width, and builds the bitmap as width by height; onCreate passes
     * the arguments in that order. Returns null when init with the private files directory fails,
     * which makes onCreate finish the activity.
     */
    GameEngine createGameEngine(int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        GameCanvas graphics = new GameCanvas(this, width, height, bitmap, Paint.DITHER_FLAG);
        GameEngine engine = new GameEngine(this, graphics);
        if (!engine.init(getFilesDir().getPath())) {
            return null;
        }
        return engine;
    }

    /**
     * If the engine cannot be created, the activity finishes right away and the platform goes to
     * onDestroy without onStart or onResume, leaving rootLayout and gameRenderer null. Otherwise
     * the engine view is added to the root layout before the renderer is built over that layout
     * and the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        gameEngine = createGameEngine(screenHeight, screenWidth);
        if (gameEngine == null) {
            finish();
        } else {
            try {
                // A failed preference read leaves preferredStartup null, so startup falls back to
                // the bundled asset.
                preferredStartup = getSharedPreferences(getPackageName(), MODE_PRIVATE)
                        .getString("my_prefered_startup", null);
            } catch (Exception e) {
            }
            rootLayout = findViewById(R.id.rootLayout);
            rootLayout.addView(gameEngine.getView());
            gameRenderer = new GameRenderer(this, rootLayout, handler);
            recordOpenTime();
        }
    }

    /**
     * loadStartupAsset ignores this result; onStart checks the engine state instead.
     */
    boolean isRawAssetReady() {
        return gameEngine.loadAsset(assetPath, GameActivity.FLAG_DATA_ASSET);
    }

    /**
     * Package names are joined with "+". With installedFlag true every listed package must be
     * installed: the loop stops at the first missing one, so "a+b" with only a installed gives
     * false. With installedFlag false one is enough: "a+b" with only b installed gives true. A
     * single name is checked directly, and null gives false.
     */
    boolean isAnyPackageInstalled(String packageNamesString, boolean installedFlag) {
        boolean installed = false;
        if (packageNamesString != null) {
            if (packageNamesString.contains("+")) {
                String packageNames[] = packageNamesString.split("\\+");
                for (String s : packageNames) {
                    if (s != null) {
                        if (installedFlag) {
                            installed = isPackageInstalled(s);
                            if (!installed) {
                                break;
                            }
                        } else {
                            if (isPackageInstalled(s)) {
                                installed = true;
                                break;
                            }
                        }
                    }
                }
            } else {
                installed = isPackageInstalled(packageNamesString);
            }
        }
        return installed;
    }

    /**
     * Succeeds only when the named file exists in the private files directory and the engine
     * accepts it. The open and close only test that the file exists: any exception returns false
     * before loadAsset runs. The engine receives the absolute path prefixed with "|", the same
     * marker that assetPath starts with.
     */
    boolean isAssetFileReady(String fileName) {
        boolean result = false;
        if (fileName != null) {
            try {
                FileInputStream stream = openFileInput(fileName);
                if (stream != null) {
                    stream.close();
                } else {
                    return result;
                }
            } catch (Exception e) {
                return result;
            }
            result = gameEngine.loadAsset("|" + getFilesDir() + "/" + fileName, GameEngine.FLAG_FILE_ASSET);
        }
        return result;
    }

    /**
     * Tries the saved startup file first and falls back to the bundled raw asset only if that
     * fails; a null preferredStartup goes straight to the bundled asset.
     */
    void loadStartupAsset() {
        if (!isAssetFileReady(preferredStartup)) {
            isRawAssetReady();
        }
    }

    /**
     * Loading happens only while the engine reports STATE_NONE, so a restart after onStop does not
     * reload. The state is read again afterwards: if neither asset moved the engine out of
     * STATE_NONE, the activity finishes.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (gameEngine.getState() == GameEngine.STATE_NONE) {
            loadStartupAsset();
        }
        if (gameEngine.getState() == GameEngine.STATE_NONE) {
            finish();
        }
    }

    /**
     * backPressed is cleared so that a key-down seen before the pause cannot open the exit dialog
     * on the next key-up. The wake lock and the music volume stream are set here and undone in
     * onPause, and the analytics onResume pairs with its onPause call.
     */
    @Override
    public void onResume() {
        super.onResume();
        gameEngine.resume();
        backPressed = false;
        MobclickAgent.onResume(this);
        paused = false;
        try {
            acquireWakeLock();
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors onResume: the engine pauses, the wake lock is released, and hardware volume keys
     * return to the ring stream.
     */
    @Override
    public void onPause() {
        super.onPause();
        gameEngine.pause();
        MobclickAgent.onPause(this);
        paused = true;
        try {
            releaseWakeLock();
            setVolumeControlStream(AudioManager.STREAM_RING);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * The catch covers the null renderer left by a failed onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            gameRenderer.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * getPackageInfo throws when the package is missing, which leaves the result false; any other
     * exception also counts as not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * getISO3Country gives three-letter codes, so a US locale yields "USA"; a null anywhere in the
     * chain, including a null context, gives false.
     */
    public static boolean isUSLocale(Context context) {
        return (context != null && context.getResources() != null
                && context.getResources().getConfiguration() != null
                && context.getResources().getConfiguration().locale != null && context
                .getResources().getConfiguration().locale.getISO3Country()
                .equals("USA"));
    }

    public String getAppKey() {
        return String.valueOf(appKey);
    }

    /**
     * Sends a single MOVE event at the screen centre, for example (240, 400) on a 480 by 800
     * screen, with no DOWN or UP around it.
     */
    public void tapCenter() {
        gameEngine.onTouch(screenWidth / 2, screenHeight / 2, MotionEvent.ACTION_MOVE);
    }

    /**
     * Touches reach the engine only after an asset has loaded (state not STATE_NONE); earlier
     * events, and any action other than DOWN, UP or MOVE, go to the default handler. Coordinates
     * are truncated to ints and clamped at the right and bottom edges: with a width of 480, an x
     * of 480.7 becomes 480 and then 479.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (gameEngine != null && gameEngine.getState() != GameEngine.STATE_NONE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX >= screenWidth) {
                    touchX = screenWidth - 1;
                }
                if (touchY >= screenHeight) {
                    touchY = screenHeight - 1;
                }
                gameEngine.onTouch(touchX, touchY, MotionEvent.ACTION_DOWN);
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX >= screenWidth) {
                    touchX = screenWidth - 1;
                }
                if (touchY >= screenHeight) {
                    touchY = screenHeight - 1;
                }
                gameEngine.onTouch(touchX, touchY, MotionEvent.ACTION_UP);
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX >= screenWidth) {
                    touchX = screenWidth - 1;
                }
                if (touchY >= screenHeight) {
                    touchY = screenHeight - 1;
                }
                gameEngine.onTouch(touchX, touchY, MotionEvent.ACTION_MOVE);
                handled = true;
            } else {
                handled = super.onTouchEvent(event);
            }
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Any key-down sets backPressed, which arms onKeyUp. Back does nothing on key-down, while menu
     * sends KEY_MENU with 1 here and with 0 on key-up. Repeats of either key fall through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        backPressed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // back is handled when the key is released
        } else if (keyCode == KeyEvent.KEYCODE_MENU
                && event.getRepeatCount() == 0) {
            gameEngine.onKey(GameEngine.KEY_MENU, 1);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Set by onKeyDown and cleared by onKeyUp and onResume; a key-up whose key-down was not seen
     * here goes to the default handling.
     */
    boolean backPressed = false;

    /**
     * The engine is paused right after the dialog is shown. Both buttons dismiss the dialog, and
     * the dismiss listener resumes the engine unless the activity itself is paused.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (backPressed) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                AlertDialog quitDlg = (new AlertDialog.Builder(this))
                        .setTitle("   Exit Game?  ")
                        .setNeutralButton("Exit",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // System.exit ends the whole process at once, without
                                        // going through the rest of the activity lifecycle.
                                        System.exit(0);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).create();
                quitDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (gameEngine != null && !paused) {
                            gameEngine.resume();
                        }
                    }
                });
                quitDlg.show();
                gameEngine.pause();
            } else if (keyCode == KeyEvent.KEYCODE_MENU
                    && event.getRepeatCount() == 0) {
                gameEngine.onKey(GameEngine.KEY_MENU, 0);
            }
            backPressed = false;
            handled = false;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Returning false leaves long presses to the normal key-down and key-up path.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Same lookup as getCountryCode, but for the given context; it yields a three-letter code such
     * as "USA", or null when any step of the chain is null.
     */
    public String getCountryCodeOf(Context context) {
        return (context != null && context.getResources() != null
                && context.getResources().getConfiguration() != null
                && context.getResources().getConfiguration().locale != null ? context
                .getResources().getConfiguration().locale.getISO3Country() : null);
    }

    /**
     * Reached on the main thread through MSG_OPEN_URL; the URL goes to WebPageActivity as the
     * "url" extra, and a failure to start that activity is ignored.
     */
    private void openWebPage(String url) {
        try {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.setClass(this, WebPageActivity.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Build.VERSION.SDK holds the API level as text, so "8" gives 8, and text that does not parse
     * gives 0.
     */
    public static int getSDKVersionNumber() {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }

    /**
     * Returns "" when the target is not installed, whereas getCurrentVersionCode returns null in
     * that case.
     */
    public static String getCurrentVersionName(Context context, String target) {
        PackageManager pm = context.getPackageManager();
        String name = "";
        try {
            PackageInfo info = pm.getPackageInfo(target, 0);
            name = info.versionName;
        } catch (Exception e) {

        }
        return name;
    }

    /**
     * The version code comes back as decimal text, so 12 gives "12".
     */
    public static String getCurrentVersionCode(Context context, String target) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(target, 0);
            return "" + info.versionCode;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Runs on a worker thread started by fetchRemoteTextAsync. Lines are appended without
     * separators, so line breaks in the response are dropped before the text reaches onRemoteText
     * with true. On any failure the engine gets no callback.
     */
    private void loadRemoteText(GameEngine engine, String link) {
        if (link != null && engine != null) {
            try {
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10 * 1000); // 单位：毫秒
                urlConnection.setReadTimeout(10 * 1000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("accept", "*/*");
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(
                        new InputStreamReader(
                                urlConnection.getInputStream(), "utf-8"));
                    String line = reader.readLine();
                    StringBuilder xmlBuilder = new StringBuilder();
                    while (line != null) {
                        xmlBuilder.append(line);
                        line = reader.readLine();
                    }
                    engine.onRemoteText(xmlBuilder, true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The name resolves against the private files directory, the same place openFileOutput writes
     * to, so this removes what downloadAssetInThread stores.
     */
    private void deleteDownloadedFile(String fileName) {
        File downloadedFile = new File(getFilesDir() + "/" + fileName);
        if (downloadedFile.exists()) {
            downloadedFile.delete();
        }
    }

    /**
     * The old copy is deleted on the calling thread before the worker starts, so a failed download
     * leaves no file under that name.
     */
    private void downloadAssetAsync(final GameEngine engine, final String link,
                                    final String fileName) {
        deleteDownloadedFile(fileName);
        Log.e(LOG_TAG, "downloadNewAsset");
        new Thread(null, new Runnable() {
            @Override
            public void run() {
                try {
                    downloadAssetInThread(engine, link, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "DoJob").start();
    }

    /**
     * Streams the response in 1024-byte chunks into a private file and reports to the engine: the
     * absolute path on success, or null when the transfer fails, after the partial file is
     * deleted. If new URL or openConnection throws, the outer catch only logs and the engine gets
     * no callback.
     */
    private void downloadAssetInThread(GameEngine engine, String link,
                                       String assetFileName) {
        boolean downloaded = true;
        try {
            Log.e(LOG_TAG, "downloadNewAssetInThread " + link);
            URL url = new URL(link);
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(10 * 1000); // 单位：毫秒
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("accept", "*/*");
            OutputStream output = null;
            InputStream input = null;
            try {
                output = openFileOutput(assetFileName, MODE_PRIVATE);
                byte[] buffer = new byte[1024];
                input = urlConnection.getInputStream();
                while (true) {
                    int count = input.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    output.write(buffer, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception closeError) {
                }
                deleteDownloadedFile(assetFileName);
                downloaded = false;
            }
            urlConnection.disconnect();
            Log.e(LOG_TAG, "downloadNewAssetInThread " + downloaded);
            if (downloaded) {
                // onAssetDownloaded runs on this worker thread, not on the main thread.
                engine.onAssetDownloaded(getFilesDir() + "/" + assetFileName);
            } else {
                engine.onAssetDownloaded(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a separate thread so the network read in loadRemoteText stays off the calling thread.
     */
    private void fetchRemoteTextAsync(final GameEngine engine, final String link) {
        new Thread(null, new Runnable() {
            @Override
            public void run() {
                try {
                    loadRemoteText(engine, link);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "DoJob").start();
    }

    /**
     * Fields are joined with colons and no zero padding, and month is shifted by one because Time
     * counts months from 0; a time of 9:05:07 ends in "9:5:7". Null input gives null.
     */
    String formatTime(Time time) {
        if (time == null) {
            return null;
        }
        return time.year + ":" + (time.month + 1) + ":" + time.monthDay + ":"
                + time.hour + ":" + time.minute + ":" + time.second;
    }

    /**
     * Scans every launcher activity and returns the class name of the first one in the given
     * package, or "" when there is none.
     */
    String findLauncherActivity(String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        java.util.List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : list) {
            if (info.activityInfo.packageName.equals(packageName)) {
                return info.activityInfo.name;
            }
        }
        return "";
    }

    /**
     * Throws NumberFormatException if the SDK text does not parse, whereas getSDKVersionNumber
     * returns 0 in that case.
     */
    public int getSdkInt() {
        return Integer.parseInt(android.os.Build.VERSION.SDK);
    }

    public boolean isSdkEight() {
        return getSdkInt() == android.os.Build.VERSION_CODES.FROYO;
    }

    public boolean isSdkAtLeastNine() {
        return getSdkInt() >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Picks the intent by API level. Level 9 and above use the application-details action with a
     * "package:" URI; level 8 opens the settings class directly with a "pkg" extra; lower levels
     * use the same class with the ApplicationPkgName extra. Tracing level 8: it is not at least 9,
     * so it gets the VIEW intent with the class name, and isSdkEight then adds "pkg".
     */
    public void openAppSettings(String packageName) {
        Intent intent;
        if (isSdkAtLeastNine()) {
            intent = new Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS");
        } else {
            intent = new Intent("android.intent.action.VIEW");
            intent
                    .setClassName("com.android.settings",
                            "com.android.settings.InstalledAppDetails");
        }
        if (isSdkEight()) {
            intent.putExtra("pkg", packageName);
        } else if (isSdkAtLeastNine()) {
            intent.setData(Uri.parse("package:" + packageName));
        } else {
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    packageName);
        }
        startActivity(intent);
    }

    /**
     * Delegates with installedFlag false, so "a+b" is true if either package is installed.
     */
    public boolean isInstalled(String packageName) {
        return isAnyPackageInstalled(packageName, false);
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Opens the store details page for the id in external through ACTION_VIEW; startActivity
     * throws if no app handles market URIs.
     */
    public void openMarketPage(String external, String packageNamesString) {
        Uri uri = Uri.parse("market://details?id=" + external);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    /**
     * There is no catch here, so a URL with no matching handler makes startActivity throw to the
     * caller, whereas openUrlMessage goes through WebPageActivity.
     */
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public String getCountryCode() {
        return (getResources() != null && getResources().getConfiguration() != null
                && getResources().getConfiguration().locale != null ? getResources()
                .getConfiguration().locale.getISO3Country() : null);
    }

    public String getImsi() {
        return GetIMSI(this);
    }

    public String getImei() {
        return GetIMEI(this);
    }

    public String getAndroidIdValue() {
        return getAndroidId(this);
    }

    public String getSimSerial() {
        return getSimSerialNumber(this);
    }

    public String getMacAddress2() {
        return getMACAddr(this);
    }

    /**
     * The component comes from findLauncherActivity, which gives "" when the package has no
     * launcher entry; startActivity then fails and false is returned.
     */
    public boolean launchApp(String target) {
        boolean result = false;
        Intent intent = new Intent();
        intent.setClassName(target, findLauncherActivity(target));
        intent.setFlags(FLAG_NEW_START);
        try {
            startActivity(intent);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Starts the system uninstall flow for the package; the result is false in every case, so it
     * says nothing about the outcome.
     */
    public boolean uninstallApp(String packageName) {
        try {
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            startActivity(deleteIntent);
        } catch (Exception e) {

        }
        return false;
    }

    public void openAppPage(String target) {
        openAppSettings(target);
    }

    /**
     * This method and hideGame both post to the handler, so the renderer change happens later on
     * the main thread.
     */
    public void showGame() {
        resumeGame();
    }

    public void hideGame() {
        pauseGame();
    }

    public void onGameStarted() {
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public void exitGame() {
        gameEngine.exit();
        finish();
    }

    public void openHighScores(String scoresList, String gameID) {
        try {
            Intent intent = new Intent();
            intent.setClass(this, RankingActivity.class);
            intent.putExtra("mGameID", gameID);
            intent.putExtra("mThisGameHighScoreURL", scoresList);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the raw offset, which excludes daylight saving, and integer division truncates toward
     * zero: UTC-3:30 gives -12600000 / 3600000 = -3.
     */
    public String getTimeZoneOffset() {
        TimeZone timeZone = TimeZone.getDefault();
        int rawMillisecond = timeZone.getRawOffset();
        int rawHour = (rawMillisecond / 3600000);
        return "" + rawHour;
    }

    public String getUniqueIdValue() {
        return getUniqueId(this);
    }

    public String getPlaceholder() {
        return null;
    }

    /**
     * Counts earlier launches as recorded in onCreate, not including the current one.
     */
    public String getOpenTimesText() {
        return "" + openTimes;
    }

    public String getCurrentTimeText() {
        Time time = new Time();
        time.setToNow();
        return formatTime(time);
    }

    /**
     * Uses the format that formatTime writes; null until recordOpenTime has committed once.
     */
    public String getLastOpenTime() {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(
                lastOpenTimeKey, null);
    }

    public String getFirstOpenTime() {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(
                firstOpenTimeKey, null);
    }

    public void onInterstitialClosed() {

    }

    public String getEmptyValue1() {
        return null;
    }

    public String getEmptyValue2() {
        return null;
    }

    public void playClickSound() {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    /**
     * Path of this app's own installed package file; null only when the lookup throws
     * NameNotFoundException.
     */
    public String getApkPath() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(),
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return packageInfo.applicationInfo.sourceDir;
    }

    public String getSdkVersionText() {
        return "" + getSDKVersionNumber();
    }

    /**
     * Type name of the active network, such as "WIFI" or "MOBILE"; null when no network is active
     * or it is not available.
     */
    public String getNetworkType() {
        String result = null;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            result = info.getTypeName();
        }
        return result;
    }

    public String getCountryCodeText() {
        return getCountryCodeOf(this);
    }

    /**
     * Writes the key that onCreate reads, so the file named here is tried first from the next
     * onCreate onward.
     */
    public void savePreferredStartup(String name) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
            editor.putString("my_prefered_startup", name);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void savePreference(String key, String value) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * A null key or a missing value gives null, and read exceptions are swallowed.
     */
    public String loadPreference(String key) {
        String value = null;
        if (key != null) {
            try {
                value = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(
                        key, null);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Horizontal is centre unless the text contains "left" or "right", and "left" wins when both
     * appear; vertical is top only when the text contains "top", and bottom otherwise. ("center",
     * "top") gives CENTER | TOP, and ("right", "middle") gives RIGHT | BOTTOM. A null argument
     * leaves gravity unchanged.
     */
    public void setGravity(String horizontal, String vertical) {
        if (horizontal != null && vertical != null) {
            int newGravity = Gravity.CENTER;
            if (horizontal.contains("left")) {
                newGravity = Gravity.LEFT;
            } else if (horizontal.contains("right")) {
                newGravity = Gravity.RIGHT;
            }
            if (vertical.contains("top")) {
                newGravity |= Gravity.TOP;
            } else {
                newGravity |= Gravity.BOTTOM;
            }
            gravity = newGravity;
        }
    }

    /**
     * arg1 is 1 for "admob" in any letter case and 0 otherwise, and external travels as msg.obj;
     * provider must not be null here.
     */
    public void showBanner(String provider, String external) {
        int flag = 0;
        if (provider.equalsIgnoreCase("admob")) {
            flag = 1;
        }
        Message msg = handler.obtainMessage(MSG_SHOW_BANNER, flag, 0, external);
        handler.sendMessage(msg);
    }

    /**
     * Same as showBanner, except that a null provider yields flag 0.
     */
    public void showInterstitial(String provider, String external) {
        int flag = 0;
        if (provider != null) {
            if (provider.equalsIgnoreCase("admob")) {
                flag = 1;
            }
        }
        Message msg = handler.obtainMessage(MSG_SHOW_INTERSTITIAL, flag, 0, external);
        handler.sendMessage(msg);
    }

    public void setAdsReady() {
        handler.sendEmptyMessage(MSG_ADS_READY);
    }

    /**
     * Any exception, such as a missing permission, gives null.
     */
    public static String GetIMSI(Context context) { //获得国际移动用户识别码
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getSubscriberId();
        } catch (Exception e) {
        }
        return deviceId;
    }

    public static String GetIMEI(Context context) { //获得移动设备识别码
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }
        return deviceId;
    }

    public static String getAndroidId(Context context) { //获得android系统的id号
        String deviceId = null;
        try {
            deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * True for null, for an empty string and for a string of only '0' characters, so "000" gives
     * true and "0a0" gives false.
     */
    static boolean isZeroString(String deviceId) {
        boolean result = true;
        if (deviceId != null) {
            int length = deviceId.length();
            for (int i = 0; i < length; i++) {
                if (deviceId.charAt(i) != '0') {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Rejects null, empty, all-zero and the literal text "null"; the last case covers the "" +
     * null concatenation in getUniqueId.
     */
    static boolean isValidId(String deviceId) {
        return deviceId != null && deviceId.length() != 0
                && !isZeroString(deviceId) && !"null".equals(deviceId);
    }

    static void saveUserId(Context context, String userId) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putString("save_my_user_id", userId);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null until saveUserId has run once.
     */
    static String loadUserId(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("save_my_user_id", null);
    }

    /**
     * A saved id is returned unchanged, so the value stays the same across launches. Otherwise the
     * first valid source among IMEI, MAC address and IMSI is used, with the device model plus a
     * random number from 0 to 999 as the last resort. The result is a UUID whose upper bits come
     * from the Android ID hash and whose lower bits come from the chosen id's hash; it is saved
     * before returning, and any exception gives null with nothing saved.
     */
    public static String getUniqueId(Context context) {
        String uniqueID = null;
        try {
            String userId = loadUserId(context);
            if (userId == null) {
                // Prefixing "" turns a null result into "null", which isValidId rejects, so a
                // missing id moves on to the next source.
                String deviceId = "" + GetIMEI(context);
                if (!isValidId(deviceId)) {
                    deviceId = "" + getMACAddr(context);
                    if (!isValidId(deviceId)) {
                        deviceId = "" + GetIMSI(context);
                        if (!isValidId(deviceId)) {
                            deviceId = android.os.Build.MODEL + (int) (Math.random() * 1000);
                        }
                    }
                }
                String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                // Each string's hash fills both halves of a 64-bit value; only the least
                // significant half of deviceUuid is carried into the final UUID.
                UUID deviceUuid = new UUID((long) androidId.hashCode() << 32 | androidId.hashCode(), deviceId.hashCode() | (long) deviceId.hashCode() << 32);
                uniqueID = new UUID((long) androidId.hashCode() << 32 | androidId.hashCode(), deviceUuid.getLeastSignificantBits()).toString();
                saveUserId(context, uniqueID);
            } else {
                uniqueID = userId;
            }
        } catch (Exception e) {
        }
        return uniqueID;
    }

    public static String getSimSerialNumber(Context context) { //获得sim卡的序列号
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getSimSerialNumber();
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * Any exception, including a missing Wi-Fi service, gives null.
     */
    public static String getMACAddr(Context context) { //获得无线网卡的MAC地址
        String deviceId = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            deviceId = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * flags is the bit mask as decimal text, so "17" sets START and CLOSE; text that does not
     * parse is logged, and no message is sent.
     */
    public void setAirpushFlags(String flags) {
        try {
            Message msg = handler.obtainMessage(MSG_AIRPUSH, Integer.parseInt(flags), 0);
            handler.sendMessage(msg);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; the engine's onRemoteText runs later on a worker thread, and not at all on
     * failure.
     */
    public void fetchRemoteText(GameEngine engine, String url) {
        fetchRemoteTextAsync(engine, url);
    }

    /**
     * Posts to the main thread, where openWebPage starts WebPageActivity.
     */
    public void openUrlMessage(String url) {
        Message msg = handler.obtainMessage(MSG_OPEN_URL, url);
        handler.sendMessage(msg);
    }

    public String getVersionName(String target) {
        return getCurrentVersionName(this, target);
    }

    /**
     * Returns at once; the engine hears back through onAssetDownloaded on a worker thread.
     */
    public void downloadAsset(final GameEngine engine, final String link,
                              final String fileName) {
        downloadAssetAsync(engine, link, fileName);
    }

    public String getVersionCode(String target) {
        return getCurrentVersionCode(this, target);
    }
}
