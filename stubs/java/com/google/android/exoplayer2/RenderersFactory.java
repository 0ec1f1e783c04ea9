/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.RenderersFactory (not served). The
 * stand-in player has one built-in renderer, so a factory only names the player's context.
 */
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
