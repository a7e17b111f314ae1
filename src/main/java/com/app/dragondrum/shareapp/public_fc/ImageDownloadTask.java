/*
 * Downloads each URL over HttpURLConnection on the AsyncTask background thread and decodes it into
 * a Bitmap. Each bitmap is re-encoded as a quality-100 JPEG in a "filter" folder under the app's
 * files directory. The list of saved absolute paths is passed to callback on the UI thread.
 * callback is read only in onPostExecute, so it can be assigned any time before the task finishes.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

public final class ImageDownloadTask extends AsyncTask {

    private Context context;
    public ImageDownloadTask.Callback callback;
    private ArrayList<String> urls;

    /**
     * Wraps the single URL in a one-element list so both constructors share the same loop.
     */
    public ImageDownloadTask(Context context, String urls) {
        ArrayList<String> urlList = new ArrayList<>();
        urlList.add(urls);
        this.context = context;
        this.urls = urlList;
    }

    public ImageDownloadTask(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    //背景執行續做的事

    private ArrayList<String> downloadImages() {
        ArrayList<String> imgPathList = new ArrayList<>();
        try {
            // A null or empty URL list returns null rather than an empty list, so the callback can
            // receive null.
            if (urls == null || urls.size() == 0) return null;
            for (int i = 0; i < urls.size(); i++) {
                //由網址取得網址物件
                URL mURL_1 = new URL((new URI(urls.get(i))).toString());
                //由網址物件開啟聯機器
                HttpURLConnection mHttpURLConnection_1 = (HttpURLConnection) mURL_1.openConnection();
                //允許讀取伺服器資料
                mHttpURLConnection_1.setDoInput(true);
                //送出連線要求
                mHttpURLConnection_1.connect();
                //讀取伺服器的資料
                InputStream mInputStream_1 = mHttpURLConnection_1.getInputStream();
                //利用圖形處理將其轉換成Bitmap
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeStream(mInputStream_1);
                } finally {
                    mInputStream_1.close();
                    mHttpURLConnection_1.disconnect();
                }
                // A response that cannot be decoded as an image is skipped with no path entry, so
                // the result can be shorter than urls.
                if (bmp == null) continue;

                File path = new File(context.getFilesDir().getAbsolutePath() + "/" + "filter");
                if (!path.exists()) {
                    path.mkdir();
                }

                Long tsLong = System.currentTimeMillis();
                String ts = String.valueOf(tsLong.toString());

                File f = new File(path, ts + ".jpg");
                // The file name is the current millisecond time; an existing file with that name
                // is deleted first, so the latest write wins.
                if (f.exists()) f.delete();
                FileOutputStream fos = new FileOutputStream(f);

                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } finally {
                    fos.close();
                }
                // recycle releases the pixel memory before the next download instead of waiting
                // for collection.
                bmp.recycle();
                Runtime.getRuntime().gc();

                imgPathList.add(f.getAbsolutePath());
            }
            return imgPathList;
        } catch (Exception e) {
            Log.e("ImageDownloadTask", Log.getStackTraceString(e));
        }
        return imgPathList;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadImages();
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast is unchecked; the value is the ArrayList from downloadImages or null.
        ArrayList<String> returnFilePaths = (ArrayList<String>) o;
        if (callback != null) callback.onImagesDownloaded(returnFilePaths);
    }

    public interface Callback {
        void onImagesDownloaded(ArrayList<String> filePaths);
    }
}
