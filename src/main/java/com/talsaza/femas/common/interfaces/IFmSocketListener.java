/*
 * Callbacks a socket client implements. Every callback receives a byte type for the connection,
 * and a message can arrive parsed as FmTradeResp, as text, or as raw bytes.
 */
package com.talsaza.femas.common.interfaces;

import com.talsaza.femas.common.bean.trade.FmTradeResp;

import okio.ByteString;

public interface IFmSocketListener {

  //建立连接回调
  void onOpen(byte type);

  //消息事件回调
  void onMessage(byte type, FmTradeResp femasTradeResp);

  //消息事件回调,如行情
  void onMessage(byte type, String text);

  //消息事件回调
  void onMessage(byte type, ByteString bytes);

  //展示连接断开处理框
  void showDisconnectTip(byte type);

  //关闭展示连接断开处理框，并重新连接
  void onReconnectOpen(byte type);
}
