package com.ralvenor.toeicvocabulary.listening.helper;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one audio URL into dirPath/fileName. The result is the file's absolute path, or null
 * when the download failed.
 */
public class AudioDownloadTask extends AsyncTask<String, Integer, String> {
    private String fileName;
    private String dirPath;
    private AudioDownloadListener listener;

    public AudioDownloadTask(Context context, String fileName, String dirPath, AudioDownloadListener listener) {
        this.fileName = fileName;
        this.dirPath = dirPath;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        String name = fileName != null ? fileName : Uri.parse(urls[0]).getLastPathSegment();
        File file = new File(dirPath, name);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        publishProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (isCancelled()) {
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(String path) {
        listener.onDownloadComplete(path);
    }

    @Override
    protected void onCancelled() {
        listener.onDownloadCancelled();
    }

    public interface AudioDownloadListener {
        void onProgressUpdate(int progress);

        void onDownloadComplete(String downloadedUrl);

        void onDownloadCancelled();
    }
}
