package com.talsaza.femas.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class FmStorageManager {
    /**
     * The preferences that the page's storage.setItem writes.
     */
    public static SharedPreferences getFmSharedPreferences(Context context) {
        return context.getSharedPreferences("hybridx_user_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the text in the app's private file of that name.
     */
    public static void save(Context context, String fileName, String content) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text of the app's private file of that name, or null when there is none.
     */
    public static String read(Context context, String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
