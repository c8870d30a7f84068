package com.dralatec.lostfrog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The leaderboard's Play button: brings the running game back to the front.
 */
public class PlayActivity extends Activity {
    static final String HEX_DIGITS = "0123456789abcdef";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, GameActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back the existing GameActivity and closes what is above
        // it, instead of starting a second game.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishes at once so this activity does not stay in the back stack.
        finish();
    }

    /**
     * Undoes the leaderboard server's escaping (JavaScript's escape): %XX and %uXXXX become their
     * characters; anything else, a malformed escape too, stays as it is.
     */
    public static String unescape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '%') {
                // "%u" takes the four hex digits after the u, otherwise two follow the percent:
                // "%u4E2D" and "%E9" each become one character.
                int start = s.startsWith("u", i + 1) ? i + 2 : i + 1;
                int end = start + (start == i + 2 ? 4 : 2);
                int code = parseHex(s, start, end);
                if (code >= 0) {
                    // At most four hex digits, so the value is at most 0xFFFF and fits in one
                    // char.
                    out.append((char) code);
                    i = end;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static int parseHex(String s, int start, int end) {
        // An escape cut off by the end of the string, such as a trailing "%", is kept as literal
        // text.
        if (end > s.length()) {
            return -1;
        }
        int code = 0;
        for (int i = start; i < end; i++) {
            // Lower-casing accepts both cases of hex digit; any other character, a sign included,
            // rejects the whole escape.
            int digit = HEX_DIGITS.indexOf(Character.toLowerCase(s.charAt(i)));
            if (digit < 0) {
                return -1;
            }
            code = code * 16 + digit;
        }
        return code;
    }
}
