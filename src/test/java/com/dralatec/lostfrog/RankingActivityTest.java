/*
 * Runs the leaderboard end to end. The game opens it with a Loopback URL, the intent it starts
 * builds a RankingActivity, and the test waits until the title reads "Leaderboard" before checking
 * the screen. The body gives the player's name, best score, a ranked flag and the minimum score on
 * separate lines, then "start" and one tab-separated row per rank, with names in JavaScript
 * escaping. The server is closed after each test.
 */
package com.dralatec.lostfrog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {
    /**
     * The third row has too few fields and is left out, so the table holds a header plus three
     * rows.
     */
    private static final String RANKED = "Frog%20King\n120.5\n1\n100\nstart\n"
            + "1\tFrog%20King\t120.5\t2026-12-01\n"
            + "2\tAnna\t110\t2026-12-02\n"
            + "3\tskipped row\n"
            + "4\tFrog%u00e9\t90\t2026-12-03\n";

    private GameActivity game;
    private Loopback server;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.close();
        }
    }

    private RankingActivity open(String body) throws Exception {
        server = new Loopback(200, body.getBytes("UTF-8"));
        game.openHighScores(server.url(), "frog");
        Intent intent = shadowOf(game).getNextStartedActivity();
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
        waitForTitle(ranking);
        return ranking;
    }

    private void waitForTitle(RankingActivity ranking) throws Exception {
        TextView title = ranking.findViewById(R.id.TextViewTitle);
        // waitFor idles the main looper every 10 ms until the title shows, and fails after 10
        // seconds.
        Loopback.waitFor(() -> "Leaderboard".contentEquals(title.getText()));
    }

    private TableLayout table(RankingActivity ranking) {
        return ranking.findViewById(R.id.TableLayoutRankList);
    }

    private TextView cell(RankingActivity ranking, int row, int column) {
        return (TextView) ((TableRow) table(ranking).getChildAt(row)).getChildAt(column);
    }

    @Test
    public void fullBodyFillsTheTable() throws Exception {
        RankingActivity ranking = open(RANKED);
        // The best-record line uses the decoded name and the score as given, after five leading
        // spaces.
        assertEquals("     Frog King,your best record is 120.5",
                ((TextView) ranking.findViewById(R.id.bestRecord)).getText().toString());
        assertEquals(4, table(ranking).getChildCount());
        assertEquals("Nick", cell(ranking, 0, 1).getText().toString());
        assertEquals("Frog King", cell(ranking, 1, 1).getText().toString());
        // Only the row whose name matches the player's gets the coloured score; other rows keep
        // black text.
        assertEquals(0xffcc0000, cell(ranking, 1, 2).getCurrentTextColor());
        assertEquals("Anna", cell(ranking, 2, 1).getText().toString());
        assertEquals(0xff000000, cell(ranking, 2, 2).getCurrentTextColor());
        assertEquals("Frog\u00e9", cell(ranking, 3, 1).getText().toString());
        // The rank comes from the row's own first field, not its position: this third data row
        // reads 4 because row 3 was skipped, and it is padded with five spaces.
        assertEquals("     4", cell(ranking, 3, 0).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unrankedPlayerIsToldTheMinimumScore() throws Exception {
        // With the ranked flag set to 0, a toast names the minimum printed as a float, so "100"
        // becomes "100.0".
        open(RANKED.replace("\n1\n100\n", "\n0\n100\n"));
        assertEquals("you need at least 100.0 to show your score on the leaderboard!",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bodyEndingBeforeStartLeavesTheTableEmpty() throws Exception {
        // Without a "start" line no header or rows are added, and no toast appears even though the
        // flag is 0.
        RankingActivity ranking = open("Frog\n120.5\n0\n100\n");
        assertEquals(0, table(ranking).getChildCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsFetchedWithoutTheEngine() throws Exception {
        // With no engine the activity makes no request, yet the title still shows, since open
        // waits for it.
        GameActivity.gameEngine = null;
        RankingActivity ranking = open(RANKED);
        assertEquals(0, server.requests.get());
        assertEquals(0, table(ranking).getChildCount());
    }

    @Test
    public void rankFetchesAgain() throws Exception {
        RankingActivity ranking = open(RANKED);
        ranking.findViewById(R.id.Button02).performClick();
        // The rank button fetches again: a second request reaches the server, and then the title
        // shows again.
        Loopback.waitFor(() -> server.requests.get() == 2);
        waitForTitle(ranking);
    }

    @Test
    public void playReturnsToTheGame() throws Exception {
        RankingActivity ranking = open(RANKED);
        ranking.findViewById(R.id.Button01).performClick();
        Intent play = shadowOf(ranking).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());
        // Play goes through PlayActivity, which brings back the existing game with exactly these
        // flags and finishes itself.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unescapeFollowsJavaScriptEscaping() {
        assertEquals("a b\u00e9\u4e2d", PlayActivity.unescape("a%20b%E9%u4E2D"));
        // Malformed escapes pass through unchanged: a non-hex digit, a short %u, a sign and a
        // trailing %.
        assertEquals("%zz %u12 %+1 100%", PlayActivity.unescape("%zz %u12 %+1 100%"));
    }
}
