package com.talsaza.femas.common.interfaces;

/**
 * Hears the result of the SDK's initialisation (FemasInitNotifier).
 */
public interface IFemasInitListener {
}
