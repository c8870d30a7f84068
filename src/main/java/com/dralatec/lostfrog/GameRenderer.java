/*
 * Places views over the game in a root FrameLayout and removes them again. Showing and hiding the
 * game works through the static engine's view. Each ad kind keeps at most one view, which place
 * swaps for a new one on every show. A tapped interstitial removes itself and tells the activity,
 * and destroy drops both ads.
 */
package com.dralatec.lostfrog;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows and hides the game's view, and lays the ads over it. No ad network is built in: a banner
 * or an interstitial is a plain placeholder in its provider's colour (index 1 AdMob, 0 the other).
 */
public class GameRenderer {
    /**
     * Indexed by provider; a provider outside 0 to 1 makes place throw
     * ArrayIndexOutOfBoundsException.
     */
    static final int[] PROVIDER_COLORS = {0xff8e24aa, 0xffff9800};
    static final int BANNER_WIDTH_DP = 320;
    static final int BANNER_HEIGHT_DP = 50;

    private final GameActivity activity;
    private final FrameLayout rootLayout;
    private View banner;
    private View interstitial;

    public GameRenderer(GameActivity activity, FrameLayout rootLayout, Handler handler) {
        this.activity = activity;
        this.rootLayout = rootLayout;
    }

    public void resume() {
        GameActivity.gameEngine.getView().setVisibility(View.VISIBLE);
    }

    public void pause() {
        GameActivity.gameEngine.getView().setVisibility(View.INVISIBLE);
    }

    public void showBanner(int provider, String unitId, int gravity) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Dips become pixels and are truncated: at density 1.5 the banner is 480 by 75 pixels.
        banner = place(banner, provider, new FrameLayout.LayoutParams((int) (BANNER_WIDTH_DP * density),
                (int) (BANNER_HEIGHT_DP * density), gravity));
    }

    public void showInterstitial(int provider, String unitId) {
        interstitial = place(interstitial, provider, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        interstitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field here stops destroy and the next show from holding a view that
                // has already left the layout.
                rootLayout.removeView(view);
                interstitial = null;
                activity.onInterstitialClosed();
            }
        });
    }

    public void destroy() {
        rootLayout.removeView(banner);
        rootLayout.removeView(interstitial);
        banner = null;
        interstitial = null;
    }

    private View place(View old, int provider, FrameLayout.LayoutParams params) {
        // The old view goes first, so repeated shows replace the ad instead of stacking; the new
        // one is added last and so sits above the game.
        rootLayout.removeView(old);
        View view = new View(activity);
        view.setBackgroundColor(PROVIDER_COLORS[provider]);
        rootLayout.addView(view, params);
        return view;
    }
}
