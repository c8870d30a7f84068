/*
 * Checks under Robolectric that GameActivity's openUrlMessage starts WebPageActivity, then builds
 * that activity from the captured Intent and checks its WebView loaded the same URL.
 */
package com.dralatec.lostfrog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {
    @Test
    public void openUrlMessageLoadsTheUrlInTheWebPage() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.openUrlMessage("http://127.0.0.1:8080/news");
        // Runs pending main-looper tasks so that any work openUrlMessage posted has finished
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // Expects the WebView as the content view's first child; otherwise this cast fails.
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("http://127.0.0.1:8080/news", shadowOf(webView).getLastLoadedUrl());
    }
}
