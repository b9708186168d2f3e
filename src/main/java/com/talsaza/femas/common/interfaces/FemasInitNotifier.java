/*
 * Static entry points for reporting an initialization outcome, either a list of front sites or a
 * failure message, to an IFemasInitListener.
 */
package com.talsaza.femas.common.interfaces;

import java.util.List;

/**
 * 类描述：初始化结果回调
 */
public final class FemasInitNotifier {

    public static void notifyInitResult(IFemasInitListener femasInitListener, List frontSites) {
    }

    public static void notifyInitFailed(IFemasInitListener femasInitListener, String msg) {
    }
}
