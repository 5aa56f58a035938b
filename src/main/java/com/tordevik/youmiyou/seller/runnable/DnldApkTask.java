/*
 * Downloads a new APK in the background, shows its progress in a dialog, and then opens the system
 * package installer. doInBackground skips all work when the server version equals the installed
 * one. It also skips the download when a file of the expected non-zero size already exists.
 * Otherwise it downloads through DownloadTask, whose size callback publishes a percentage and sets
 * the shared result field once the whole file has arrived. onPostExecute closes the dialog and
 * starts the installer only for the two success codes. For a forced update it then exits the
 * process.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.dialog.CustomProgressDialog;
import com.tordevik.youmiyou.seller.download.DownloadProgressListener;
import com.tordevik.youmiyou.seller.download.DownloadTask;
import com.tordevik.youmiyou.seller.model.CheckVersionModel;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.FileUtil;
import com.tordevik.youmiyou.seller.util.SystemUtil;

import java.io.File;
import java.io.IOException;

/**
 * 下载APK的异步任务
 */
public class DnldApkTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Bytes downloaded so far, as last reported by the download callback.
     */
    private long hasRead = 0;
    private int index = 0;
    private AppSharedPreference sharedPreference;
    CustomProgressDialog dialog;
    double allLen;
    /**
     * One percent of the expected size in bytes. It is set before the download starts and used to
     * turn bytes read into a 0–100 value.
     */
    private double persent = 0.0;
    private File file;
    private String appname;
    private CheckVersionModel versionModel;
    String files;
    private Context mContext;

    /**
     * The target path is built from the "apkname" preference. doInBackground may replace it when
     * that stored name fails CheckUtil.checkNotNull.
     */
    public DnldApkTask(CheckVersionModel app, Context context) {
        versionModel = app;
        mContext = context;
        title = versionModel.getNotes();
        sharedPreference = AppSharedPreference.getInstance();
        appname = sharedPreference.getString("apkname");
        files = FileUtil.getSdcardDir("down", false) + File.separator + appname;
        file = new File(files);
    }

    String title;

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The dialog is created lazily on the first progress update, which runs on the UI thread.
        // If nothing is ever published, no dialog appears.
        if (dialog == null) {
            dialog = new CustomProgressDialog(mContext, title);
            dialog.show();
        }
        dialog.setProgress(values[0]);
    }

    /**
     * Shared with the download callback, which overwrites it on completion. If it stays 0 because
     * the version matches or the download never reaches the full size, onPostExecute launches
     * nothing.
     */
    Integer result = 0;

    @Override
    protected Integer doInBackground(Void... params) {
        if (versionModel.getVersion().equals(SystemUtil.getVersionName())) {
            return result;
        }
        if (!CheckUtil.checkNotNull(appname)) {
            // Falls back to the last path segment of the download link, so a link ending in
            // "/seller.apk" gives "seller.apk".
            appname = versionModel.getLink().substring(versionModel.getLink().lastIndexOf("/") + 1);
            files = FileUtil.getSdcardDir("down", false) + File.separator + appname;
            file = new File(files);
        }

        try {
            // Reuses a file that is already on disk only when its size equals the expected size
            // and that size is positive. It returns the success code straight away, without
            // downloading.
            if (FileUtil.getFileSizes(file) == versionModel.getSize() && versionModel.getSize() > 0) {
                Log.i("softInfo", "已经存在的apk=" + versionModel.getVersion());
                return versionModel.getForceUpdate() ? HandlerMessage.MSG_CHECK_VERSION_FORCE_UPDATE_SUCCESS : HandlerMessage.MSG_CHECK_VERSION_SUCCESS;
            }
            try {
                allLen = versionModel.getSize();
                persent = allLen / 100;
                DownloadTask task = new DownloadTask();
                task.download(versionModel.getLink(), versionModel, YoumiyouApplication.getContext(), new DownloadProgressListener() {
                    @Override
                    public void onDownloadSize(long size) {
                        hasRead = size;
                        // Converts bytes into a percentage. For example, with a size of 2,000,000
                        // bytes, persent is 20,000, and 500,000 bytes read gives index 25.
                        index = (int) (hasRead / persent);
                        // Progress is published only for partial sizes. The callback that reports
                        // the full length sets the result code instead, picking the force-update
                        // code when the model requires it.
                        if (size == allLen) {
                            if (versionModel.getForceUpdate()) {
                                result = HandlerMessage.MSG_CHECK_VERSION_FORCE_UPDATE_SUCCESS;
                            } else {
                                result = HandlerMessage.MSG_CHECK_VERSION_SUCCESS;
                            }
                        } else {
                            publishProgress(index);

                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        if (dialog != null)
            dialog.dismiss();
        // Both success codes open the downloaded file with the APK MIME type in a new task after a
        // one-second pause. Only the force-update branch then ends the process with System.exit.
        if (HandlerMessage.MSG_CHECK_VERSION_SUCCESS == result) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(android.content.Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            mContext.startActivity(i);
        } else if (HandlerMessage.MSG_CHECK_VERSION_FORCE_UPDATE_SUCCESS == result) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(android.content.Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            mContext.startActivity(i);
            System.exit(0);
            MainActivity main = new MainActivity();
            if (!main.isFinishing()) {
                main.finish();
            }

        }
    }


}
