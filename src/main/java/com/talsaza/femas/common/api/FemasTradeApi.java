/*
 * Client for a trading service over three WebSockets (trade, query and condition), each opened
 * with a token and a user key and reporting back through the shared socketHandler. Public request
 * methods wrap a bean in an FmTradeRequest tagged with a function id and request id, register a
 * TradeRequestState in pendingRequests, then send it on one socket. Incoming text goes through
 * parseResponse, which matches the reply to its pending state by request id, gathers multi-part
 * results until a last-part flag, and calls the caller's IFmTradeListener once. init must run
 * before any other call, since replies and error paths read the stored context and the connect
 * methods read the URLs.
 */
package com.talsaza.femas.common.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.talsaza.femas.common.R;
import com.talsaza.femas.common.bean.IFmBeanData;
import com.talsaza.femas.common.bean.trade.FmCounter;
import com.talsaza.femas.common.bean.trade.FmFullStop;
import com.talsaza.femas.common.bean.trade.FmFullStopQuery;
import com.talsaza.femas.common.bean.trade.FmMaxOrderNumQuery;
import com.talsaza.femas.common.bean.trade.FmOffSet;
import com.talsaza.femas.common.bean.trade.FmPosition;
import com.talsaza.femas.common.bean.trade.FmSuperPriceQuery;
import com.talsaza.femas.common.bean.trade.FmSuperPriceResp;
import com.talsaza.femas.common.bean.trade.FmTradeLogin;
import com.talsaza.femas.common.bean.trade.FmTradeLogout;
import com.talsaza.femas.common.bean.trade.FmTradeOrder;
import com.talsaza.femas.common.bean.trade.FmTradeQuery;
import com.talsaza.femas.common.bean.trade.FmTradeRequest;
import com.talsaza.femas.common.bean.trade.FmTradeResp;
import com.talsaza.femas.common.bean.trade.FmTradeUser;
import com.talsaza.femas.common.bean.trade.TradeRequestState;
import com.talsaza.femas.common.constant.FmConstant;
import com.talsaza.femas.common.interfaces.IFmSocketListener;
import com.talsaza.femas.common.interfaces.IFmTradeListener;
import com.talsaza.femas.common.interfaces.FmSocketNotifier;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.common.net.FmWebSocket;
import com.talsaza.femas.common.util.CryptoUtil;
import com.talsaza.femas.common.util.DebugLog;
import com.talsaza.femas.common.util.FmFastJsonUtil;
import com.talsaza.femas.common.util.FmFileUtil;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.FmStringUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;
import com.talsaza.femas.deep.api.FemasDeepApi;
import com.talsaza.femas.deep.bean.DeepSupervise;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okio.ByteString;

import org.json.JSONObject;

/**************************************************************************************************
 * 类描述：交易API
 **************************************************************************************************/
@SuppressLint("StaticFieldLeak")
public class FemasTradeApi {

    private final static String TAG = "FemasTradeApi";

    /**
     * Shared instance built lazily by getInstance; the public constructor still allows separate
     * instances, each with its own sockets and pending map.
     */
    private static FemasTradeApi instance;
    /**
     * Application context stored by applyConfig; it stays null until init runs, so error callbacks
     * and parseResponse need init first.
     */
    private Context context;
    /**
     * Outside listener that gets socket events and every parsed reply; each connect method
     * overwrites it, so the last connect call decides who is told, and a null there silences it.
     */
    private IFmSocketListener socketListener;

    /**
     * Each socket object is created on first connect and reused after close, so a socket is null
     * only until its connect method first runs.
     */
    private FmWebSocket tradeSocket;
    private FmWebSocket querySocket;
    private FmWebSocket conditionSocket;
    /**
     * Tags passed to FmWebSocket.init and handed back in every socketHandler callback, so one
     * handler can tell the three sockets apart.
     */
    public final byte SOCKET_TYPE_TRADE = 1;
    public final byte SOCKET_TYPE_QUERY = 2;
    public final byte SOCKET_TYPE_CONDITION = 3;

    /**
     * Base URLs set by applyConfig; connect methods add the wsToken query parameter to them.
     */
    private String tradeUrl;
    private String queryUrl;
    private String conditionUrl;

    // 登录请求 ID
    private final int loginRequestId = -999;
    // 最大报单数查询请求 ID
    private final int maxOrderRequestId = -998;
    // 等待回报请求集合
    private final ConcurrentHashMap<Integer, TradeRequestState> pendingRequests = new ConcurrentHashMap<>();

    public FemasTradeApi() {

    }

    /**
     * 初始化
     *
     * @param context      上下文
     * @param tradeUrl     交易地址
     * @param queryUrl     查询地址
     * @param conditionUrl 止损地址
     */
    public void init(Context context, String tradeUrl, String queryUrl, String conditionUrl) {
        // Can be called again: a null or empty URL keeps the earlier value, and the context is
        // replaced each time.
        applyConfig(context, tradeUrl, queryUrl, conditionUrl);
    }

    /**
     * 关闭所有交易连接
     */
    public void closeAllConnect() {
        // Clearing the map after closing means listeners of unanswered requests are never called,
        // and a late reply finds no state and is dropped.
        closeTradeSocket();
        closeQuerySocket();
        closeConditionSocket();
        pendingRequests.clear();
    }

    /**
     * 初始所有交易连接
     *
     * @param userId 用户ID
     * @param listener  交易回调
     */
    public void initAllConnect(String userId, IFmSocketListener listener) {
        // The token is read once and shared by all three sockets; the user key is still resolved
        // per socket from stored login data, since userId is passed through as given.
        String accessToken = getDefaultToken();
        connectTradeSocket(accessToken, userId, listener);
        connectQuerySocket(accessToken, userId, listener);
        connectConditionSocket(accessToken, userId, listener);
    }

    /**
     * 初始交易连接
     */
    public void initTradeConnect() {
        // Passing nulls makes the socket use the default token and stored user key, and also
        // resets socketListener to null.
        connectTradeSocket(null, null, null);
    }

    /**
     * 初始化查询连接
     */
    public void initQueryConnect() {
        connectQuerySocket(null, null, null);
    }

    /**
     * 初始止损连接
     */
    public void initConditionConnect() {
        connectConditionSocket(null, null, null);
    }

    /**
     * 交易登录
     *
     * @param activity 页面
     * @param userId       客户号
     * @param password     登录密码
     * @param counter      柜台
     * @param listener     结果回调
     */
    public void tradeLogin(Activity activity, String userId, String password, FmCounter counter, IFmTradeListener listener) {
        // Bad input is reported at once through the listener; this path uses context, so init must
        // have run.
        if (FmStringUtil.isNullOrEmpty(userId)
                || FmStringUtil.isNullOrEmpty(password)
                || counter == null) {
            if (listener != null) {
                listener.callBack(false, context.getString(R.string.fm_params_err));
            }
            return;
        }
        // Login is two-stage: device and supervision info is fetched for the counter's platform
        // type, and only its callback sends the actual login request.
        new FemasDeepApi(context).getDeepInfo(activity, counter.getPlatformType(), (success, msg, info) ->
                loginWithDeepInfo(password, userId, counter, listener, success, msg, info));
    }

    /**
     * 期权查询
     *
     * @param bean     查询条件
     * @param listener 查询异步回调
     */
    public void queryOption(FmTradeQuery bean, IFmTradeListener listener) {
        // Replies may come in several parts; each successful part adds one FmPosition, and the
        // listener gets the whole list once a part is marked last.
        TradeRequestState respState = new TradeRequestState(FmStringUtil.getAtomicId(), FmConstant.FEMAS_TRADE_FUNC_ID_OPTION_QUERY, listener);
        FmTradeRequest request = new FmTradeRequest(respState.getFuncId(), respState.getRequestId(), bean);
        sendQueryRequest(request, respState);
    }

    /**
     * TaoLi 期权查询
     *
     * @param bean     查询条件
     * @param listener 查询异步回调
     */
    public void queryTaoLiOption(FmTradeQuery bean, IFmTradeListener listener) {
        // Same path as queryOption with a different function id; what the listener receives
        // depends on which reply function id parseResponse matches.
        TradeRequestState respState = new TradeRequestState(FmStringUtil.getAtomicId(), FmConstant.FEMAS_TRADE_FUNC_ID_TAOLI_OPTION_QUERY, listener);
        FmTradeRequest request = new FmTradeRequest(respState.getFuncId(), respState.getRequestId(), bean);
        sendQueryRequest(request, respState);
    }

    /**
     * 止损查询
     *
     * @param bean     查询条件
     * @param listener 查询异步回调
     */
    public void queryStopLoss(FmTradeQuery bean, IFmTradeListener listener) {
        // Goes on the condition socket, unlike the other queries, which use the query socket.
        TradeRequestState respState = new TradeRequestState(FmStringUtil.getAtomicId(), FmConstant.FEMAS_TRADE_FUNC_ID_FULL_STOP_QUERY, listener);
        // parseResponse reads this bean to filter stop orders by query type; if it is not an
        // FmFullStopQuery, no item is kept and the listener gets the error message.
        respState.setCurrentBean(bean);
        FmTradeRequest request = new FmTradeRequest(respState.getFuncId(), respState.getRequestId(), bean);
        sendConditionRequest(request, respState);
    }

    /**
     * 平昨优先查询
     *
     * @param bean     查询条件
     * @param listener 查询异步回调
     */
    public void queryCloseYesterdayFirst(FmTradeQuery bean, IFmTradeListener listener) {
        // The listener receives the decoded FmOffSet list on success.
        TradeRequestState respState = new TradeRequestState(FmStringUtil.getAtomicId(), FmConstant.FEMAS_TRADE_FUNC_ID_CLOSE_YESTERDAY_FIRST_QUERY, listener);
        FmTradeRequest request = new FmTradeRequest(respState.getFuncId(), respState.getRequestId(), bean);
        sendQueryRequest(request, respState);
    }

    /**
     * 查询柜台参数
     *
     * @param listener 查询异步回调
     */
    public void queryCounter(IFmTradeListener listener) {
        // Sent on the trade socket with no body; replies may list several counters, gathered into
        // one list.
        TradeRequestState respState = new TradeRequestState(FmStringUtil.getAtomicId(), FmConstant.FEMAS_TRADE_FUNC_ID_COUNTER_QUERY, listener);
        FmTradeRequest request = new FmTradeRequest(respState.getFuncId(), respState.getRequestId());
        sendTradeRequest(request, respState);
    }

    /**
     * 超价档位查询
     *
     * @param bean     查询条件
     * @param listener 查询异步回调
     */
    public void querySuperPriceTick(FmSuperPriceQuery bean, IFmTradeListener listener) {
        // Success needs a decoded FmSuperPriceResp with a non-null super list.
        TradeRequestState respState = new TradeRequestState(FmStringUtil.getAtomicId(), FmConstant.FEMAS_TRADE_FUNC_ID_SUPER_PRICE_TICK_QUERY, listener);
        FmTradeRequest request = new FmTradeRequest(respState.getFuncId(), respState.getRequestId(), bean);
        sendQueryRequest(request, respState);
    }

    /**
     * 交易报单
     *
     * @param bean     报单信息
     * @param listener 报单异步回调
     */
    public void tradeOrder(FmTradeOrder bean, IFmTradeListener listener) {
        // No case in parseResponse matches this function id, so the reply removes the pending
        // entry without calling the listener unless the server returns a handled id.
        TradeRequestState respState = new TradeRequestState(FmStringUtil.getAtomicId(), FmConstant.FEMAS_TRADE_FUNC_ID_ORDER_REQUEST, listener);
        FmTradeRequest request = new FmTradeRequest(respState.getFuncId(), respState.getRequestId(), bean);
        sendTradeRequest(request, respState);
    }

    /**
     * 查询最大报单数
     *
     * @param bean     查询条件
     * @param listener 查询异步回调
     */
    public void queryMaxOrderNum(FmMaxOrderNumQuery bean, IFmTradeListener listener) {
        // Uses the fixed id -998 instead of a fresh one, so a second call before the reply
        // replaces the first call's state and only the newest listener is called.
        TradeRequestState respState = new TradeRequestState(maxOrderRequestId, FmConstant.FEMAS_TRADE_FUNC_ID_MAX_ORDER_NUM_QUERY, listener);
        FmTradeRequest request = new FmTradeRequest(respState.getFuncId(), respState.getRequestId(), bean);
        sendQueryRequest(request, respState);
    }

    /**
     * 交易登出
     *
     * @param userId   客户号
     * @param counter  柜台
     * @param listener 异步回调
     */
    public void tradeLogout(String userId, FmCounter counter, IFmTradeListener listener) {
        // On a successful reply parseResponse deletes the stored TRADE_USER data that later
        // connects use to build the user key.
        if (FmStringUtil.isNullOrEmpty(userId)
                || counter == null) {
            if (listener != null) {
                listener.callBack(false, context.getString(R.string.fm_params_err));
            }
            return;
        }
        FmTradeLogout logoutReq = new FmTradeLogout(userId, counter.getCounterID(),
                FmSystemInfoUtil.getDeviceId(context), counter.getBrokerID());
        TradeRequestState respState = new TradeRequestState(FmStringUtil.getAtomicId(), FmConstant.FEMAS_TRADE_FUNC_ID_TRADE_LOGOUT, listener);
        FmTradeRequest request = new FmTradeRequest(respState.getFuncId(), respState.getRequestId(), logoutReq);
        sendTradeRequest(request, respState);
    }

    // ------------------------------------------------------------------------------------

    /**
     * 解析响应数据
     */
    private void parseResponse(byte socketType, String text) {
        // A parse result of null drops the message; exceptions thrown here are caught and logged
        // by socketHandler.onMessage.
        FmTradeResp tradeResp = FmFastJsonUtil.parseObject(text, FmTradeResp.class);
        if (tradeResp == null) {
            return;
        }
        int funcId = tradeResp.getFunc_id();
        // 999 的回报不做处理
        if (FmConstant.FEMAS_SOCKET_PING_FUNC_ID == funcId) {
            return;
        }
        // Every reply except pings reaches the outside listener, whether or not a pending request
        // matches it.
        if (socketListener != null) {
            socketListener.onMessage(socketType, tradeResp);
        }

        // The server's request id for login and max-order replies is ignored and swapped for the
        // fixed ids those requests were stored under.
        int requestId = tradeResp.getRequest_id();

        // 登录与最大报单数回报使用固定的请求 ID
        if (FmConstant.FEMAS_TRADE_FUNC_ID_TRADE_LOGIN == funcId) {
            requestId = loginRequestId;
        }
        if (FmConstant.FEMAS_TRADE_FUNC_ID_MAX_ORDER_NUM_QUERY_RESP == funcId) {
            requestId = maxOrderRequestId;
        }

        // 结果异步处理
        if (pendingRequests.containsKey(requestId)) {
            // The map can change between containsKey and get on another thread, hence the null
            // check.
            TradeRequestState respState = pendingRequests.get(requestId);
            if (respState != null && respState.getListener() != null) {
                IFmTradeListener listener = respState.getListener();
                // errorCode takes precedence; error_msg is used only when errorCode is null or
                // empty.
                String msg = tradeResp.getErrorCode();
                if (FmStringUtil.isNullOrEmpty(msg)) {
                    msg = tradeResp.getError_msg();
                }
                // A message of "-1" ends any request type at once with a session-timeout text,
                // skipping the per-function handling.
                if ("-1".equals(msg)) {
                    listener.callBack(false, context.getString(R.string.fm_trade_session_out));
                    pendingRequests.remove(requestId);
                    return;
                }
                DebugLog.debug(TAG, "parseRespData: 111111111111111111111111 / " + requestId + " / " + funcId);
                String data = tradeResp.getData();
                // An error_id of 0 is success; failures pass msg to the listener in place of data.
                boolean success = tradeResp.getError_id() == 0;
                switch (funcId) {
                    case FmConstant.FEMAS_TRADE_FUNC_ID_MAX_ORDER_NUM_QUERY_RESP: //查询最大报单数
                        // optInt gives 0 when MaxVolume is absent, so data without it reports
                        // success with 0.
                        int maxNum = 0;
                        if (success) {
                            maxNum = FmGsonUtil.fromJson(data).optInt("MaxVolume");
                        }
                        listener.callBack(success, success ? maxNum : msg);
                        break;
                    case FmConstant.FEMAS_TRADE_FUNC_ID_COUNTER_QUERY: //柜台参数
                        if (success) {
                            // Each part carries one counter; a part that fails or decodes to null
                            // adds nothing but still counts toward the last-part check.
                            FmCounter counter = FmGsonUtil.fromJson(data, FmCounter.class);
                            if (counter != null) {
                                respState.getBeans().add(counter);
                            }
                        }
                        // Either last-part field equal to 1 ends the reply; otherwise returning
                        // early keeps the state pending for later parts. For example, three parts
                        // with is_last 0, 0, 1 give one callback with up to three items.
                        if (tradeResp.getIsLast() != 1 && tradeResp.getIs_last() != 1) {
                            return;
                        }
                        boolean hasData = !respState.getBeans().isEmpty();
                        listener.callBack(hasData, hasData ? respState.getBeans() : msg);
                        break;
                    case FmConstant.FEMAS_TRADE_FUNC_ID_CLOSE_YESTERDAY_FIRST_QUERY_RESP: //平昨优先
                        List<FmOffSet> offsetList = null;
                        if (success) {
                            // OffsetList is a JSON string inside data, decoded in a second step;
                            // an empty list is non-null, so it still reports success.
                            JSONObject jsonObject = FmGsonUtil.fromJson(data);
                            String offsetStr = jsonObject.optString("OffsetList");
                            offsetList = FmGsonUtil.fromJson(offsetStr, new TypeToken<List<FmOffSet>>() {
                            }.getType());
                        }
                        hasData = offsetList != null;
                        listener.callBack(hasData, hasData ? offsetList : msg);
                        break;
                    case FmConstant.FEMAS_TRADE_FUNC_ID_SUPER_PRICE_TICK_QUERY_RESP: //超价档位查询
                        FmSuperPriceResp superPriceResp = null;
                        if (success) {
                            superPriceResp = FmGsonUtil.fromJson(data, FmSuperPriceResp.class);
                        }
                        // A response object without a super list counts as failure, so the
                        // listener gets msg.
                        hasData = superPriceResp != null && superPriceResp.getSuperList() != null;
                        listener.callBack(hasData, hasData ? superPriceResp : msg);
                        break;
                    case FmConstant.FEMAS_TRADE_FUNC_ID_FULL_STOP_QUERY_RESP: //止损查询
                        if (success) {
                            FmFullStop fullStop = FmGsonUtil.fromJson(data, FmFullStop.class);
                            if (fullStop != null) {
                                // Filter by query type: TYPE_ALL keeps every item, TYPE_NO keeps
                                // only orderStatus 0, TYPE_DONE keeps only orderStatus 1. For
                                // example, a TYPE_DONE query whose parts have statuses 0, 1, 1
                                // yields two items.
                                IFmBeanData requestBean = respState.getCurrentBean();
                                if (requestBean instanceof FmFullStopQuery) {
                                    int orderStatus = fullStop.getOrderStatus();
                                    int queryType = ((FmFullStopQuery) requestBean).getType();
                                    if (queryType == FmFullStopQuery.FEMAS_FULL_STOP_TYPE_ALL) {
                                        respState.getBeans().add(fullStop);
                                    } else if (orderStatus == 0 && queryType == FmFullStopQuery.FEMAS_FULL_STOP_TYPE_NO
                                            || orderStatus == 1 && queryType == FmFullStopQuery.FEMAS_FULL_STOP_TYPE_DONE) {
                                        respState.getBeans().add(fullStop);
                                    }
                                }
                            }
                        }
                        if (tradeResp.getIsLast() != 1 && tradeResp.getIs_last() != 1) {
                            return;
                        }
                        hasData = !respState.getBeans().isEmpty();
                        listener.callBack(hasData, hasData ? respState.getBeans() : msg);
                        break;
                    case FmConstant.FEMAS_TRADE_FUNC_ID_OPTION_QUERY_RESP: //持仓查询
                        if (success) {
                            FmPosition position = FmGsonUtil.fromJson(data, FmPosition.class);
                            if (position != null) {
                                respState.getBeans().add(position);
                            }
                        }
                        if (tradeResp.getIsLast() != 1 && tradeResp.getIs_last() != 1) {
                            return;
                        }
                        hasData = !respState.getBeans().isEmpty();
                        listener.callBack(hasData, hasData ? respState.getBeans() : msg);
                        break;
                    case FmConstant.FEMAS_TRADE_FUNC_ID_TRADE_LOGIN: { //登录回报操作
                        // The FmTradeUser set in sendLoginRequest is updated with the server's
                        // values and saved, so getDefaultUserKey can build the socket user key on
                        // later connects.
                        if (success) {
                            IFmBeanData requestBean = respState.getCurrentBean();
                            if (requestBean instanceof FmTradeUser) {
                                FmTradeUser currentUser = (FmTradeUser) requestBean;
                                JSONObject jsonObject = FmGsonUtil.fromJson(data);
                                // Each field falls back to the value sent at login when the reply
                                // leaves it out.
                                currentUser.setUserID(jsonObject.optString("UserID", currentUser.getUserID()));
                                currentUser.setBrokerID(jsonObject.optString("BrokerID", currentUser.getBrokerID()));
                                currentUser.setCounterID(jsonObject.optInt("CounterID", currentUser.getCounterID()));
                                String userStr = FmGsonUtil.toJson(currentUser);
                                FmStorageManager.save(context, "TRADE_USER", userStr);
                            }
                        }
                        // On success the listener gets the raw data string rather than a bean.
                        listener.callBack(success, success ? data : msg);
                        // The login state is stored under loginRequestId, which here is also
                        // requestId, so this and the removal after the switch remove the same
                        // entry.
                        pendingRequests.remove(loginRequestId);
                        break;
                    }
                    case FmConstant.FEMAS_TRADE_FUNC_ID_TRADE_LOGOUT: //登出回报操作
                        if (success) {
                            // Removes the file named TRADE_USER so getDefaultUserKey returns an
                            // empty key on later connects.
                            context.deleteFile("TRADE_USER");
                        }
                        int resTip = success ? R.string.fm_logout_success : R.string.fm_logout_fail;
                        listener.callBack(success, context.getString(resTip));
                        pendingRequests.remove(requestId);
                        break;
                }
                // Also reached by function ids with no case: their entry is dropped without any
                // callback.
                pendingRequests.remove(requestId);
                DebugLog.debug(TAG, "parseRespData: 22222222222222222222 / " + requestId + " / " + funcId);
                return;
            }
        }
        // Reached when no state matches or when the matched state has no listener; removal is a
        // no-op for a missing key.
        pendingRequests.remove(requestId);
    }

    /**
     * 发起请求
     */
    private void sendConditionRequest(FmTradeRequest request, TradeRequestState state) {
        if (conditionSocket == null) {
            return;
        }
        // A request is tracked, before it is sent, only when it has a listener, because the reply can
        // arrive before send returns. If the socket is null or sending fails, the listener is never called.
        if (state.getListener() != null) {
            pendingRequests.put(state.getRequestId(), state);
        }
        // On a failed send the entry is removed again so it does not stay in the map with no reply
        // to clear it.
        if (!conditionSocket.sendRequest(request)) {
            pendingRequests.remove(state.getRequestId());
        }
    }

    /**
     * 登录
     */
    private void loginWithDeepInfo(String password, String userId, FmCounter counter, IFmTradeListener listener, boolean success, String msg, DeepSupervise info) {
        // The deep-info callback decides the path: on failure its message goes straight to the
        // listener and no login is sent.
        if (success) {
            // The password is RSA-encrypted with a public key read from the app assets before it
            // leaves the device.
            String publicKey = FmFileUtil.getAssetFileContent(context, "pub_trade_login.pem");
            String encryptStr = CryptoUtil.rsaEncrypt(password, publicKey);
            sendLoginRequest(userId, encryptStr, counter, info, listener);
        } else {
            if (listener != null) {
                listener.callBack(false, msg);
            }
        }
    }

    /**
     * 登录
     */
    private void sendLoginRequest(String userId, String password, FmCounter counter, DeepSupervise info, IFmTradeListener listener) {
        // Combines the user input, counter fields, device id, deep-info network and collection
        // data, the platform name and the app version.
        FmTradeLogin loginReq = new FmTradeLogin(userId, password, counter.getCounterID(),
                FmSystemInfoUtil.getDeviceId(context), counter.getBrokerID(),
                info.getIp(), info.getMac(), counter.getAppID(),
                info.getCollectInfo(), "android", FmSystemInfoUtil.getVersionName(context), 0x93);
        // The fixed loginRequestId lets parseResponse find this state whatever request id the
        // server echoes; a new login before the reply replaces the earlier listener.
        TradeRequestState respState = new TradeRequestState(loginRequestId, FmConstant.FEMAS_TRADE_FUNC_ID_TRADE_LOGIN, listener);
        // Kept on the state, not sent, so the login reply can fill in and save the user.
        FmTradeUser fmTradeUser = new FmTradeUser(userId, counter.getCounterID(), counter.getBrokerID(),
                counter.getBrokerName(), counter.getRemark(), counter.getPlatformType());
        respState.setCurrentBean(fmTradeUser);
        FmTradeRequest request = new FmTradeRequest(respState.getFuncId(), respState.getRequestId(), loginReq);
        sendTradeRequest(request, respState);
    }

    /**
     * 连接Condition Socket
     */
    private void connectConditionSocket(String accessToken, String userId, IFmSocketListener listener) {
        // Empty arguments fall back to the stored business token and the key built from saved
        // login data.
        if (FmStringUtil.isNullOrEmpty(accessToken)) {
            accessToken = getDefaultToken();
        }
        if (FmStringUtil.isNullOrEmpty(userId)) {
            userId = getDefaultUserKey();
        }

        // The old connection is closed first and the same FmWebSocket object is then
        // re-initialised.
        closeConditionSocket();
        if (conditionSocket == null) {
            conditionSocket = new FmWebSocket();
        }
        // Shared with the other two sockets, so connecting this one also changes where trade and
        // query events go.
        this.socketListener = listener;
        // The token is sent twice: as the wsToken query parameter and at the start of the protocol
        // string.
        String url = String.format("%s?wsToken=%s", conditionUrl, accessToken);
        // Joined as token,userKey; with no saved user the key is empty and the string ends with a
        // comma.
        String protocol = accessToken + "," + userId;
        conditionSocket.init(SOCKET_TYPE_CONDITION, url, protocol, socketHandler);
    }

    /**
     * 只关闭Condition Socket
     */
    private void closeConditionSocket() {
        // Only closes; the object is kept for reuse by the next connect.
        if (conditionSocket != null) {
            conditionSocket.close();
        }
    }

    // ------------------------------------------------------------------------------------

    /**
     * 发起请求
     */
    private void sendQueryRequest(FmTradeRequest request, TradeRequestState state) {
        // Same rules as sendConditionRequest: nothing is sent or tracked while the socket is null,
        // and listener-less requests are sent without tracking.
        if (querySocket == null) {
            return;
        }
        if (state.getListener() != null) {
            pendingRequests.put(state.getRequestId(), state);
        }
        if (!querySocket.sendRequest(request)) {
            pendingRequests.remove(state.getRequestId());
        }
    }

    /**
     * 连接Query Socket
     */
    private void connectQuerySocket(String accessToken, String userId, IFmSocketListener listener) {
        // Same steps as connectConditionSocket, against queryUrl and tagged SOCKET_TYPE_QUERY.
        if (FmStringUtil.isNullOrEmpty(accessToken)) {
            accessToken = getDefaultToken();
        }
        if (FmStringUtil.isNullOrEmpty(userId)) {
            userId = getDefaultUserKey();
        }

        closeQuerySocket();
        if (querySocket == null) {
            querySocket = new FmWebSocket();
        }
        this.socketListener = listener;
        String url = String.format("%s?wsToken=%s", queryUrl, accessToken);
        String protocol = accessToken + "," + userId;
        querySocket.init(SOCKET_TYPE_QUERY, url, protocol, socketHandler);
    }

    /**
     * 只关闭Query Socket
     */
    private void closeQuerySocket() {
        if (querySocket != null) {
            querySocket.close();
        }
    }

    /**
     * 发起请求
     */
    private void sendTradeRequest(FmTradeRequest request, TradeRequestState state) {
        // Same rules as the other send methods; login, logout, orders and counter queries go this
        // way.
        if (tradeSocket == null) {
            return;
        }
        if (state.getListener() != null) {
            pendingRequests.put(state.getRequestId(), state);
        }
        if (!tradeSocket.sendRequest(request)) {
            pendingRequests.remove(state.getRequestId());
        }
    }

    /**
     * 连接Trade Socket
     */
    private void connectTradeSocket(String accessToken, String userId, IFmSocketListener listener) {
        // Same steps as connectConditionSocket, against tradeUrl and tagged SOCKET_TYPE_TRADE.
        if (FmStringUtil.isNullOrEmpty(accessToken)) {
            accessToken = getDefaultToken();
        }
        if (FmStringUtil.isNullOrEmpty(userId)) {
            userId = getDefaultUserKey();
        }

        closeTradeSocket();
        if (tradeSocket == null) {
            tradeSocket = new FmWebSocket();
        }
        this.socketListener = listener;
        String url = String.format("%s?wsToken=%s", tradeUrl, accessToken);
        String protocol = accessToken + "," + userId;
        tradeSocket.init(SOCKET_TYPE_TRADE, url, protocol, socketHandler);
    }

    /**
     * 只关闭Trade Socket
     */
    private void closeTradeSocket() {
        if (tradeSocket != null) {
            tradeSocket.close();
        }
    }

    // ------------------------------------------------------------------------------------

    private final IFmSocketListener socketHandler = new IFmSocketListener() {
        // Internal listener given to all three sockets; open and reconnect events are logged and
        // passed on to socketListener when one is set.
        @Override
        public void onOpen(byte socketType) {
            DebugLog.debug(TAG, "onOpen: " + socketType);
            if (socketListener != null) {
                socketListener.onOpen(socketType);
            }
        }

        @Override
        public void onReconnectOpen(byte socketType) {
            DebugLog.debug(TAG, "onReconnectOpen: " + socketType);
            if (socketListener != null) {
                socketListener.onReconnectOpen(socketType);
            }
        }

        @Override
        public void showDisconnectTip(byte socketType) {
            // Disconnect tips and already-parsed or binary messages are handed to FmSocketNotifier
            // with this handler and the socket type.
            FmSocketNotifier.dispatchDisconnectTip(this, socketType);
        }

        @Override
        public void onMessage(byte socketType, String text) {
            // Catching here keeps one bad message from breaking the socket's callback; the error
            // is only logged and no listener is told.
            try {
                parseResponse(socketType, text);
            } catch (Exception e) {
                DebugLog.debug(TAG, "onMessage: " + socketType + " / " + e.getMessage());
            }
        }

        @Override
        public void onMessage(byte socketType, FmTradeResp tradeResp) {
            FmSocketNotifier.dispatchTradeMessage(this, socketType, tradeResp);
        }

        @Override
        public void onMessage(byte socketType, ByteString bytes) {
            FmSocketNotifier.dispatchBinaryMessage(this, socketType, bytes);
        }
    };

    /**
     * Prefers the business token held by FemasBaseApi and uses the fixed string below only when
     * that is null or empty.
     */
    private String getDefaultToken() {
        String accessToken = FemasBaseApi.getInstance().getBusinessToken();
        if (FmStringUtil.isNotEmpty(accessToken)) {
            return accessToken;
        }
        return "YOUR_DEFAULT_WS_TOKEN";
    }

    private String getDefaultUserKey() {
        // Built from the saved login user as UserID_BrokerID_CounterID_deviceId, for example user
        // 1001, broker 0001 and counter 2 give "1001_0001_2_" followed by the device id; empty
        // when nothing is saved.
        String userStr = FmStorageManager.read(context, "TRADE_USER");
        String userId = "";
        if (FmStringUtil.isNotEmpty(userStr)) {
            JSONObject json = FmGsonUtil.fromJson(userStr);
            userId = json.optString("UserID") + "_" + json.optString("BrokerID") + "_" + json.optInt("CounterID") + "_" + FmSystemInfoUtil.getDeviceId(context);
        }
        return userId;
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists.
     */
    public static FemasTradeApi getInstance() {
        if (instance == null) {
            synchronized (FemasTradeApi.class) {
                if (instance == null) {
                    instance = new FemasTradeApi();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent init calls do not mix fields from different calls.
     */
    private synchronized void applyConfig(Context context, String tradeUrl, String queryUrl, String conditionUrl) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        // Keeping the application context, not the passed one, lets this long-lived instance
        // outlive an Activity.
        this.context = context.getApplicationContext();
        // Empty URLs are ignored, so a later init can change one endpoint and leave the other two
        // as they were.
        if (FmStringUtil.isNotEmpty(tradeUrl)) {
            this.tradeUrl = tradeUrl;
        }
        if (FmStringUtil.isNotEmpty(queryUrl)) {
            this.queryUrl = queryUrl;
        }
        if (FmStringUtil.isNotEmpty(conditionUrl)) {
            this.conditionUrl = conditionUrl;
        }
    }
}
