package com.talsaza.femas.common.constant;

/**
 * 交易消息常量
 * 
 */
public class FmConstant {

    /**
     * femas socket 心跳
     */
    public final static int FEMAS_SOCKET_PING_FUNC_ID = 999;

    /**
     * femas trade 登录
     */
    public final static int FEMAS_TRADE_FUNC_ID_TRADE_LOGIN = 1001;

    /**
     * femas trade 注销
     */
    public final static int FEMAS_TRADE_FUNC_ID_TRADE_LOGOUT = 1002;

    /**
     * 提交报撤单
     */
    public final static int FEMAS_TRADE_FUNC_ID_ORDER_REQUEST = 1003;

    /**
     * 查询期权信息(行情不查此)
     */
    public final static int FEMAS_TRADE_FUNC_ID_OPTION_QUERY = 1007;


    /**
     * 查询客户最大报单数
     */
    public final static int FEMAS_TRADE_FUNC_ID_MAX_ORDER_NUM_QUERY = 1016;

    /**
     * 查询客户最大报单数请求回包
     */
    public final static int FEMAS_TRADE_FUNC_ID_MAX_ORDER_NUM_QUERY_RESP = 1018;

    /**
     * 查询柜台时间
     */
    public final static int FEMAS_TRADE_FUNC_ID_COUNTER_QUERY = 1020;

    /**
     * 查询期权套利信息
     */
    public final static int FEMAS_TRADE_FUNC_ID_TAOLI_OPTION_QUERY = 1027;

    /**
     * 查询期权信息(行情不查此)
     */
    public final static int FEMAS_TRADE_FUNC_ID_OPTION_QUERY_RESP = 2007;

    /**
     * 查询期权套利信息
     */
    public final static int FEMAS_TRADE_FUNC_ID_TAOLI_OPTION_QUERY_RESP = 2027;

    /**
     * 交易登录状态
     */
    public final static int FEMAS_TRADE_FUNC_ID_LOGIN_STATE = 2030;


    /**
     * 交易登出回包
     */
    public final static int FEMAS_TRADE_FUNC_ID_LOGIN_OUT = 2020;

    /**
     * 提交报单回报
     */
    public final static int FEMAS_TRADE_FUNC_ID_INDENT_PUSH = 2004;

    /**
     * 提交委托单成交回报推送
     */
    public final static int FEMAS_TRADE_FUNC_ID_DEAL_PUSH = 2005;

    /**
     * 查询期货是否停牌
     */
    public final static int FEMAS_TRADE_FUNC_ID_FULL_STOP_QUERY = 1080;

    /**
     * full_stop_query response
     */
    public final static int FEMAS_TRADE_FUNC_ID_FULL_STOP_QUERY_RESP = 2080;

    /**
     * 客户向交易系统查询持仓中昨仓是否有平仓优先查询
     */
    public final static int FEMAS_TRADE_FUNC_ID_CLOSE_YESTERDAY_FIRST_QUERY = 1170;


    /**
     * 客户向交易系统查询持仓中昨仓是否有平仓优先查询响应
     */
    public final static int FEMAS_TRADE_FUNC_ID_CLOSE_YESTERDAY_FIRST_QUERY_RESP = 1170;


    /**
     * 客户向交易系统查询产品最大报单手数和上次平今/昨标识
     */
    public final static int FEMAS_TRADE_FUNC_ID_SUPER_PRICE_TICK_QUERY = 1174;


    /**
     * 客户向交易系统查询产品最大报单手数和上次平今/昨标识
     */
    public final static int FEMAS_TRADE_FUNC_ID_SUPER_PRICE_TICK_QUERY_RESP = 1174;
}
