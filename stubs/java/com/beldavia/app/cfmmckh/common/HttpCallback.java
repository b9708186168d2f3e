// Stand-in for the account-opening SDK's HttpCallback (com.beldavia.app.cfmmckh): the answer of
// ManagerUtil.getBeldaviaUrl, called on the request's own thread.
package com.beldavia.app.cfmmckh.common;

import java.util.Map;

public interface HttpCallback {
    void fail(String message);

    void success(Map<String, Object> map);
}
