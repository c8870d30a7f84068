package com.PhSdQoxq.MiCkxkPq87764;

import android.content.Context;

/**
 * Stand-in for the Airpush ad SDK, which no registry serves: the calls GameActivity's MSG_AIRPUSH
 * case makes. It keeps whether its ads are started and shown, and shows nothing.
 */
public class Airpush {
    public boolean started;
    public boolean shown;

    public Airpush(Context context) {
    }

    /** Starts the ads. */
    public void d() {
        started = true;
    }

    /** Stops the ads. */
    public void e() {
        started = false;
    }

    /** Shows the ads. */
    public void f() {
        shown = true;
    }

    /** Shows or hides the ads. */
    public void a(boolean show) {
        shown = show;
    }

    /** Closes the ads. */
    public void b() {
        shown = false;
    }
}
