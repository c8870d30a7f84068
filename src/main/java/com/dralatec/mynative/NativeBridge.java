package com.dralatec.mynative;

/**
 * The game engine as the leaderboard holds it.
 */
public interface NativeBridge {
}
