/*
 * Turns the update server's JSON answer into UpdateData. parse rejects any answer whose code is
 * not 0, then reads the optional "main" and "patch" objects, and each one that is missing is kept
 * as null. UpdateInfo reads every field with opt methods, so a missing field becomes "" or 0
 * instead of throwing. isForceUpdate looks only at the main info, never at the patch.
 */
package org.syvarel.hybridx.update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update server's answer: the newest main (app) version and the newest patch for this main
 * version, each absent when the app already has it.
 */
public class UpdateData {
    /**
     * Null when the answer has no main object; callers must check before use.
     */
    private final UpdateInfo mainInfo;
    private final UpdateInfo patchInfo;

    public static class UpdateInfo {
        private final String name;
        private final int mode;
        private final int mainCode;
        private final int subCode;
        private final String desc;
        private final String url;

        UpdateInfo(JSONObject json) {
            // A missing string field becomes "" and a missing number becomes 0; optInt also turns
            // numeric strings such as "3" into numbers.
            name = json.optString("name");
            // A missing mode reads as 0, so the update is not forced.
            mode = json.optInt("mode");
            mainCode = json.optInt("mainCode");
            subCode = json.optInt("subCode");
            desc = json.optString("desc");
            url = json.optString("url");
        }

        public String getName() {
            return name;
        }

        /** 1: the update is forced; 0: the user may put it off. */
        public int getMode() {
            return mode;
        }

        public int getMainCode() {
            return mainCode;
        }

        public int getSubCode() {
            return subCode;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Only parse builds instances.
     */
    private UpdateData(UpdateInfo mainInfo, UpdateInfo patchInfo) {
        this.mainInfo = mainInfo;
        this.patchInfo = patchInfo;
    }

    /**
     * Parses {"code":0,"main":{...},"patch":{...}}; throws when code is not 0.
     */
    static UpdateData parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // The default of -1 makes a missing code a refusal; {"code":"0"} passes, because optInt
        // converts the string.
        if (json.optInt("code", -1) != 0) {
            // The server's message goes into the exception, or "" when it has none.
            throw new JSONException("update server refused: " + json.optString("message"));
        }
        // optJSONObject gives null when the key is missing or does not hold an object.
        JSONObject main = json.optJSONObject("main");
        JSONObject patch = json.optJSONObject("patch");
        return new UpdateData(main == null ? null : new UpdateInfo(main), patch == null ? null : new UpdateInfo(patch));
    }

    public UpdateInfo getMainInfo() {
        return mainInfo;
    }

    public UpdateInfo getPatchInfo() {
        return patchInfo;
    }

    public boolean isForceUpdate() {
        // A null main or a patch marked mode 1 never counts as forced.
        return mainInfo != null && mainInfo.getMode() == 1;
    }
}
