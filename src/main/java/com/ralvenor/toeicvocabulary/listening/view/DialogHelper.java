/*
 * Provides three pieces of UI for an activity: a no-network alert with only an OK button, a
 * loading ProgressDialog kept in a field so that dismiss can close it later, and a video download
 * through the system DownloadManager. Each call to show replaces the stored dialog, so dismiss
 * reaches only the most recent one. startDownload reads the talk and the chosen quality straight
 * from TedMainActivity's fields; without the storage permission it only requests it and returns.
 */
package com.ralvenor.toeicvocabulary.listening.view;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.ralvenor.toeicvocabulary.listening.TextEncoder;
import com.ralvenor.toeicvocabulary.listening.activity.TedMainActivity;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;

import english.mimosa.toeicvocabulary.R;

/**
 * The no-network dialog, the loading dialog and the talk download.
 */
public class DialogHelper {
    /**
     * Null until show first runs; dismiss checks for null and for isShowing, so it can be called
     * at any time.
     */
    private ProgressDialog loadingDialog;

    public void showNoNetworkDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_no_network_title)
                .setMessage(R.string.dialog_no_network_message)
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    public void show(Activity activity) {
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(activity.getString(R.string.dialog_loading));
        loadingDialog.show();
    }

    public void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Asks for the storage permission first (request code 113, answered in
     * TedMainActivity.onRequestPermissionsResult); once granted, downloads the talk's video in
     * the selected quality into the public Downloads folder.
     */
    public void startDownload(TedMainActivity activity) {
        // Without the permission nothing is queued, so the download happens only on a later call
        // to startDownload after the grant.
        if (!PrefUtils.isDownloadPermissionGranted(activity)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 113);
            return;
        }
        Uri uri = Uri.parse(TextEncoder.getVideoPath(activity.talk, activity.videoQualityIndex));
        String title = activity.talk.getTitle();
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The saved file takes its name from the last path segment of the video URI.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the system service performs the download, and its notification
        // stays visible after completion.
        manager.enqueue(request);
        Toast.makeText(activity, activity.getString(R.string.dialog_download_started, title), Toast.LENGTH_SHORT).show();
    }
}
