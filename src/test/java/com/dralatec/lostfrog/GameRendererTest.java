/*
 * Checks the renderer through the activity's public calls on a fresh activity per test, counting
 * the root layout's children: the game view is child 0 and each ad view comes after it. Calls
 * whose work runs on the main looper are followed by idle before any assertion. The controller is
 * kept so that destroy can run the full lifecycle.
 */
package com.dralatec.lostfrog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameRendererTest {
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private FrameLayout root;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        root = activity.findViewById(R.id.rootLayout);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int colorOf(View view) {
        // Placeholder ads are plain colour views, so their background is a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void hideGameAndShowGame() {
        View game = GameActivity.gameEngine.getView();
        activity.hideGame();
        idle();
        assertEquals(View.INVISIBLE, game.getVisibility());
        activity.showGame();
        idle();
        assertEquals(View.VISIBLE, game.getVisibility());
    }

    @Test
    public void bannerIsPlacedAtGravityAndReplacedByTheNext() {
        activity.setGravity("left", "top");
        activity.showBanner("admob", "unit-1");
        idle();
        // The game view plus one banner.
        assertEquals(2, root.getChildCount());
        View banner = root.getChildAt(1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
        float density = activity.getResources().getDisplayMetrics().density;
        // The banner is 320 by 50 dips in pixels, truncated: at density 2 that is 640 by 100.
        assertEquals((int) (320 * density), params.width);
        assertEquals((int) (50 * density), params.height);

        activity.setGravity("right", "bottom");
        activity.showBanner("other", "unit-2");
        idle();
        // Still two children, because the new banner replaced the old one instead of stacking on
        // it.
        assertEquals(2, root.getChildCount());
        View next = root.getChildAt(1);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) next.getLayoutParams()).gravity);
        // "admob" and "other" map to different provider colours.
        assertNotEquals(colorOf(banner), colorOf(next));
    }

    @Test
    public void interstitialCoversTheGameUntilTapped() {
        activity.showInterstitial("admob", "unit-3");
        idle();
        View interstitial = root.getChildAt(1);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, interstitial.getLayoutParams().width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, interstitial.getLayoutParams().height);
        // The click handler runs at once and removes the view, so no idle is needed before
        // counting.
        interstitial.performClick();
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void destroyRemovesTheAds() {
        activity.showBanner("admob", "unit-1");
        activity.showInterstitial("admob", "unit-3");
        idle();
        assertEquals(3, root.getChildCount());
        // Destroying the activity removes both ads and leaves only the game view.
        controller.pause().stop().destroy();
        assertEquals(1, root.getChildCount());
    }
}
