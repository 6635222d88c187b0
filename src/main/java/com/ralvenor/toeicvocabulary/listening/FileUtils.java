package com.ralvenor.toeicvocabulary.listening;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The text of an asset file; throws IOException when it is missing.
     */
    public static String readFile(String assetPath, Context context) throws IOException {
        return read(context.getAssets().open(assetPath));
    }

    /**
     * The UTF-8 text of a stream, which is closed afterwards.
     */
    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
