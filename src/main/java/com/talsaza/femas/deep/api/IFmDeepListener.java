package com.talsaza.femas.deep.api;

import com.talsaza.femas.deep.bean.DeepSupervise;

/**
 * Result of FemasDeepApi.getDeepInfo: on success the collected information, otherwise a message
 * such as "noPermissions" and no information.
 */
public interface IFmDeepListener {
    void callBack(boolean success, String msg, DeepSupervise info);
}
