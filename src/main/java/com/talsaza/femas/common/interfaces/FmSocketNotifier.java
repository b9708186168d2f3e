/*
 * Static dispatch entry points, one for each of the six IFmSocketListener callbacks. Each takes
 * the listener, the same byte type that every callback receives, and that callback's payload where
 * it has one: a parsed FmTradeResp, a text string or raw okio bytes.
 */
package com.talsaza.femas.common.interfaces;

import com.talsaza.femas.common.bean.trade.FmTradeResp;

import okio.ByteString;

/**
 * Centralized notifier for {@link IFmSocketListener} callbacks.
 */
public final class FmSocketNotifier {

    public static void dispatchOpen(IFmSocketListener listener, byte type) {
    }

    public static void dispatchTradeMessage(IFmSocketListener listener, byte type, FmTradeResp message) {
    }

    public static void dispatchTextMessage(IFmSocketListener listener, byte type, String text) {
    }

    public static void dispatchBinaryMessage(IFmSocketListener listener, byte type, ByteString bytes) {
    }

    public static void dispatchDisconnectTip(IFmSocketListener listener, byte type) {
    }

    public static void dispatchReconnectOpen(IFmSocketListener listener, byte type) {
    }
}
