/*
 * Uploads one or more local files as a multipart form POST for the web layer. params is JSON with
 * uploadUrl and a fileList whose entries give filePath and optional fileName and fileType. Each
 * entry whose path resolves to a file becomes a part named "file". The body is wrapped in
 * FmFileRequestBody, whose progress callback feeds reportProgress, so the caller receives success
 * callbacks carrying curSize and totalSize before one final callback with the server's reply or an
 * error message.
 */
package com.talsaza.femas.common.plugin;

import android.app.Activity;

import com.talsaza.femas.common.bean.FmFileRequestBody;
import com.talsaza.femas.common.util.DebugLog;
import com.talsaza.femas.common.util.FmFileUtil;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.FmStringUtil;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvarel.hybridx.plugin.Plugin;
import org.syvarel.hybridx.plugin.PluginCallContext;

public class UploadPlugin implements Plugin {
    private static final String TAG = "UploadPlugin";

    /**
     * One map is reused and both keys overwritten, so each callback carries the latest pair, such
     * as curSize 1024 and totalSize 4096.
     */
    private static void reportProgress(Map progressMap, PluginCallContext callContext, long curSize, long totalSize) {
        progressMap.put("curSize", curSize);
        progressMap.put("totalSize", totalSize);
        String json = FmGsonUtil.toJson(progressMap);
        callContext.callback(true, json);
    }

    @Override
    public void execute(PluginCallContext callContext, String funcId, String param) {
        try {
            JSONObject paramsJson = FmGsonUtil.fromJson(param);
            String targetUrl = paramsJson.optString("uploadUrl");
            JSONArray fileList = paramsJson.optJSONArray("fileList");
            // A missing or empty uploadUrl or fileList fails at once with a parameter error and
            // sends no request.
            if (FmStringUtil.isNullOrEmpty(targetUrl) || fileList == null || fileList.length() == 0) {
                callContext.callback(false, "参数错误或不完整");//参数错误或不完整
                return;
            }
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            Activity activity = callContext.getActivity();
            for (int i = 0; i < fileList.length(); i++) {
                // An entry that is not a JSON object makes this cast throw, which the outer catch
                // reports as an upload failure.
                JSONObject obj = (JSONObject) fileList.get(i);
                String filePath = obj.optString("filePath");
                File file = FmFileUtil.getFileFromUrl(activity, filePath);
                // Entries that don't resolve to a file are skipped silently; if none resolve,
                // MultipartBody.Builder.build throws for having no parts and the outer catch
                // reports failure.
                if (file != null) {
                    String fileName = obj.optString("fileName");
                    // fileName defaults to the file's own name.
                    if (FmStringUtil.isNullOrEmpty(fileName))
                        fileName = file.getName();
                    if (!FmStringUtil.isNullOrEmpty(fileName)) {
                        String mimeType = FmFileUtil.getMimeType(file.getPath());
                        if (FmStringUtil.isNullOrEmpty(mimeType)) {
                            String fileType = obj.optString("fileType");
                            if ("image".equalsIgnoreCase(fileType))
                                mimeType = "image/*";
                            else if ("video".equalsIgnoreCase(fileType))
                                mimeType = "video/*";
                            else
                                mimeType = "file/*";
                        }
                        MediaType mediaType = MediaType.parse(mimeType);
                        builder.addFormDataPart("file", fileName, RequestBody.create(file, mediaType));
                    }
                }
            }

            Map progressMap = new HashMap();
            RequestBody body = new FmFileRequestBody(builder.build(), (curSize, totalSize) -> reportProgress(progressMap, callContext, curSize, totalSize));
            Request request = new Request.Builder()
                    .url(targetUrl)
                    .post(body)
                    .build();
            // A new client with 300-second timeouts is built for each call, leaving room for slow,
            // large uploads.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(300, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(300, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(300, TimeUnit.SECONDS)//设置写入超时时间
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    callContext.callback(false, e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    String body = "";
                    // An IOException reading the reply reports failure with its message and
                    // returns before the status check.
                    try {
                        if (response.body() != null)
                            body = Objects.requireNonNull(response.body()).string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        callContext.callback(false, e.getMessage());
                        return;
                    }
                    // A non-2xx status reports a fixed failure message and drops any body that was
                    // read.
                    if (response.isSuccessful())
                        callContext.callback(true, body);
                    else
                        callContext.callback(false, "上传失败，请稍后再试");
                }
            });
        } catch (Exception e) {
            //传递体参数解析错误
            e.printStackTrace();
            callContext.callback(false, "上传失败，请稍后再试");
        }
    }

    @Override
    public void destroy() {
        DebugLog.debug(TAG, "destory.");
    }
}
