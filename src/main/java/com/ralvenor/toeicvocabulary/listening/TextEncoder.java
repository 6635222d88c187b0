/*
 * Small text helpers for the listening screens: URL-encoding, a clock-style duration string,
 * choosing a talk's video url by quality, and an HTTP text fetch backed by a cache file.
 * CachedFetcher.fetch tries a fresh cache file first, then the network, then (when allowed) any
 * cached copy, and reads both the file and the response through FileUtils.read, which closes each
 * stream. The private write helper stores a successful response so a later call can return it
 * without a request.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.content.Context;

import com.ralvenor.toeicvocabulary.listening.model.Talk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class TextEncoder {

    /**
     * Form-style encoding as URLEncoder does it, so a space becomes "+" and non-ASCII text goes
     * out as UTF-8 percent escapes.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run;
            // wrapping the exception keeps encode free of checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * The app's one duration format: 65000 ms gives "1:05", 3909000 ms gives "1:05:09".
     */
    public static String formatDuration(long ms) {
        // Integer division drops partial seconds, so 999 ms prints as "0:00".
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        // The remainder keeps minutes below 60 once whole hours are printed separately: 3909 s
        // gives 3909 / 60 = 65, and 65 % 60 = 5.
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * The talk's url for a quality index of ListeningConstants.videoResolutions (0 360p, 1 480p,
     * 2 720p, 3 1080p), or its default url when that quality has none.
     */
    public static String getVideoPath(Talk talk, int quality) {
        if (talk == null) {
            return null;
        }
        String url = null;
        // An index outside 0..3 matches no case and leaves url null, so the default url below is
        // returned.
        switch (quality) {
            case 0:
                url = talk.getLowUrl();
                break;
            case 1:
                // For 480p the SD url is preferred, then the mobile url, and only then the
                // default.
                url = talk.getSdUrl() != null ? talk.getSdUrl() : talk.getMobileUrl();
                break;
            case 2:
                url = talk.getHdUrl();
                break;
            case 3:
                url = talk.getFullHdUrl();
                break;
        }
        return url != null ? url : talk.getVideoUrl();
    }

    public static class CachedFetcher {

        /**
         * Text of url, kept in cacheDir/cacheName. maxAgeSeconds is in seconds (8640000 = 100
         * days): a cached copy younger than that is returned without a request. Returns null when
         * neither the request nor the cache gives the text.
         */
        public static String fetch(String url, File cacheDir, String cacheName, Context context, long maxAgeSeconds,
                                   boolean readCache, boolean writeCache, boolean staleOnFailure) {
            File cacheFile = new File(cacheDir, cacheName);
            try {
                // The age check turns seconds into milliseconds, so 8640000 becomes 8,640,000,000
                // ms. Each cache write resets lastModified, so the age counts from the last
                // successful fetch.
                if (readCache && cacheFile.exists()
                        && System.currentTimeMillis() - cacheFile.lastModified() < maxAgeSeconds * 1000) {
                    return FileUtils.read(new FileInputStream(cacheFile));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                String body;
                try {
                    // Any status other than 200 becomes an IOException, so it takes the same
                    // fallback path as a network error.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    body = FileUtils.read(connection.getInputStream());
                } finally {
                    // Disconnecting in finally releases the connection both when the body was read
                    // and when an exception is on its way to the catch below.
                    connection.disconnect();
                }
                // Only a full 200 body reaches the cache, so a failed request does not overwrite a
                // good copy.
                if (writeCache) {
                    write(cacheFile, body);
                }
                return body;
            } catch (IOException e) {
                e.printStackTrace();
                // This fallback ignores both maxAgeSeconds and readCache, so when staleOnFailure
                // is set, any copy on disk is returned, however old it is.
                if (staleOnFailure && cacheFile.exists()) {
                    try {
                        return FileUtils.read(new FileInputStream(cacheFile));
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                return null;
            }
        }

        // A failed write only loses the cached copy, not the fetched text.
        private static void write(File file, String text) {
            try {
                // FileOutputStream replaces the old contents, so the file holds only the latest
                // body.
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(text.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
