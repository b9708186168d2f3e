/*
 * Gives the page synchronous access to files in the app's private files directory and to string
 * values in one SharedPreferences file named "hybridx_user_prefs". handleSync maps each action to
 * a helper and turns its result into text. File lists come back as a JSON array, contents and
 * values as strings, and writes or removals as "true" or "false". All work runs on the calling
 * thread.
 */
package org.syvarel.hybridx.handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvarel.hybridx.HybridBridge;

public class StorageManager extends HandlerBase {
    public StorageManager(Activity activity,
                          WebView webView,
                          HybridBridge.BridgeCallback callback) {
        super(activity, webView, callback);
    }

    private static final String CLASS_TAG = "StorageManager";

    @Override
    public void handle(String action, @Nullable JSONObject params) {
    }

    @Override
    public String handleSync(String action, @Nullable JSONObject params) {
        String returnValue = null;
        if (action == null) return returnValue;
        switch (action) {
            case "files": {
                returnValue = listFiles();
                break;
            }
        }
        // "files" runs before this check, so it works without params. With params, the
        // second switch has no "files" case and keeps the list.
        if (params == null) return returnValue;
        switch (action) {
            case "read": {
                // optString turns a missing key into "", so a missing fileName or key is rejected
                // by the trim check in each helper.
                returnValue = readFile(params.optString("fileName"));
                break;
            }
            case "save": {
                // A missing "content" arrives as "" rather than null. Save then writes an empty
                // file, replacing any earlier contents, and append adds nothing but still returns
                // "true".
                returnValue = saveFile(params.optString("fileName"),
                        params.optString("content")) ? "true" : "false";
                break;
            }
            case "append": {
                returnValue = appendFile(params.optString("fileName"),
                        params.optString("content")) ? "true" : "false";
                break;
            }
            case "remove": {
                returnValue = removeFile(params.optString("fileName")) ? "true" : "false";
                break;
            }
            case "getItem": {
                returnValue = getPreference(params.optString("key"));
                break;
            }
            case "setItem": {
                // Values are stored only as strings, so a numeric value such as 5 is saved as "5"
                // by optString.
                returnValue = putPreference(params.optString("key"),
                        params.optString("value")) ? "true" : "false";
                break;
            }
            case "removeItem": {
                returnValue = removePreference(params.optString("key")) ? "true" : "false";
                break;
            }
        }

        return returnValue;
    }

    private boolean appendFile(String fileName, String content) {
        if (fileName == null || fileName.trim().isEmpty()) return false;
        if (content == null) return false;
        return writeFile(fileName, content, Context.MODE_APPEND);
    }

    private String listFiles() {
        // Only names are listed, for example ["a.txt","notes.json"], and an empty directory gives
        // "[]".
        String[] fileNames = activity.fileList();
        String fileListString = "[]";
        try {
            JSONArray fileList = new JSONArray(fileNames);
            fileListString = fileList.toString();
        } catch (JSONException e) {
            Log.e(CLASS_TAG, Log.getStackTraceString(e));
        }
        return fileListString;
    }

    private boolean removeFile(String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) return false;
        // deleteFile returns false when no file of that name exists.
        return activity.deleteFile(fileName);
    }

    private boolean removePreference(String key) {
        if (key == null || key.trim().isEmpty()) return false;
        // apply commits the change to memory at once and writes to disk in the background. A true
        // result means the change was made, not that it reached storage.
        SharedPreferences prefs = activity.getSharedPreferences("hybridx_user_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
        return true;
    }

    private boolean writeFile(String fileName, String content, int mode) {
        // MODE_PRIVATE replaces the file's contents and MODE_APPEND adds to the end, and both
        // create the file when it is missing. A name containing a path separator makes
        // openFileOutput throw, which is logged and gives false.
        FileOutputStream outputStream = null;
        OutputStreamWriter writer = null;
        boolean success = false;
        try {
            outputStream = activity.openFileOutput(fileName, mode);
            writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
            writer.write(content);
            writer.flush();
            // This is set only after flush, so any write or flush error leaves the result false.
            success = true;

        } catch (Exception e) {
            Log.e(CLASS_TAG, Log.getStackTraceString(e));
        } finally {
            try {
                if (writer != null) {
                    // Closing the writer also closes the stream under it, so the second close has
                    // no further effect.
                    writer.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                Log.e(CLASS_TAG, Log.getStackTraceString(e));
            }
        }

        return success;
    }


    private boolean putPreference(String key, String value) {
        if (key == null || key.trim().isEmpty()) return false;
        if (value == null) return false;
        SharedPreferences prefs = activity.getSharedPreferences("hybridx_user_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
        return true;
    }

    private String readFile(String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) return "";
        StringBuilder fileContent = new StringBuilder();
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = activity.openFileInput(fileName);
            reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(reader);
            // The file is read 4096 chars at a time, and each pass appends only the count actually
            // read.
            char[] buffer = new char[4096];
            int count;
            // Read as it is, line breaks included.
            while ((count = bufferedReader.read(buffer)) != -1) {
                fileContent.append(buffer, 0, count);
            }
        } catch (Exception e) {
            Log.e(CLASS_TAG, Log.getStackTraceString(e));
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                Log.e(CLASS_TAG, Log.getStackTraceString(e));
            }
        }

        // A missing file returns "" after the exception is logged. An error partway through the
        // read returns the part read so far.
        return fileContent.toString();
    }

    private String getPreference(String key) {
        if (key == null || key.trim().isEmpty()) return "";
        SharedPreferences prefs = activity.getSharedPreferences("hybridx_user_prefs", Context.MODE_PRIVATE);
        // An unset key and a key stored as "" both return "".
        return prefs.getString(key, "");
    }

    private boolean saveFile(String fileName, String content) {
        if (fileName == null || fileName.trim().isEmpty()) return false;
        if (content == null) return false;
        return writeFile(fileName, content, Context.MODE_PRIVATE);
    }
}
