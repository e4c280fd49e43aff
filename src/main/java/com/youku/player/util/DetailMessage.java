package com.youku.player.util;

/**
 * Marker of the player plugins that take part in the detail (small-screen) message flow; it
 * declares nothing of its own.
 */
public interface DetailMessage {
}
