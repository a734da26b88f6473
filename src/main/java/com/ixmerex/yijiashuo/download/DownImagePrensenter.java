/*
 * Fetches the launch-ad list and downloads images to the files ApkUtils.getFileByUrl maps each URL
 * to, optionally adding them to the gallery. Each public method starts a fresh AsyncTask and
 * reports on the main thread through the callback the constructor received. All download paths
 * share downloadAll, which skips files already present and deletes a file whose download failed,
 * so an existing file means a finished download. The cover-list constructor suits only
 * getCoverList and the IDownFinish constructor only the download methods, as the other callback
 * stays null.
 */
package com.ixmerex.yijiashuo.download;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.talterel.android.util.HttpUtils;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.ToastUitls;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.commonInterface.ICoverList;
import com.ixmerex.yijiashuo.model.AdLoadModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 开机广告列表，以及图片的下载（保存到ApkUtils.getFileByUrl对应的文件）和保存到相册
 */
public class DownImagePrensenter {
    /**
     * Exactly one of the two callbacks is set, depending on which constructor was used.
     */
    private Context context;
    private ICoverList iCoverList;
    private IDownFinish iDownFinish;

    public DownImagePrensenter(Context context, ICoverList iCoverList) {
        this.context = context;
        this.iCoverList = iCoverList;
    }

    public DownImagePrensenter(Context context, IDownFinish iDownFinish) {
        this.context = context;
        this.iDownFinish = iDownFinish;
    }

    /**
     * 获取开机广告列表，失败时回调null
     */
    public void getCoverList() {
        new GetCoverListAsync().execute();
    }

    /**
     * 后台下载图片，完成后回调overFinish
     */
    public void appImageDown(ArrayList<String> urls) {
        new AppImageDownAsync(urls).execute();
    }

    /**
     * 下载图片（显示加载框），完成后回调overFinish
     */
    public void imageDown(ArrayList<String> urls) {
        new ImageDownAsync(urls).execute();
    }

    /**
     * 下载图片并保存到相册
     */
    public void imageSave(ArrayList<String> urls) {
        new ImageSaveAsync(urls).execute();
    }

    private class GetCoverListAsync extends AsyncTask<Void, Void, Exception> {
        private List<AdLoadModel> list;

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // Any failure is returned and turns into a null list for the callback.
                list = DownImageManager.getCoverList();
            } catch (Exception e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // list is read only when no exception was returned, so the callback gets either the
            // fetched list or null.
            iCoverList.coverList(result == null ? list : null);
        }
    }

    private class AppImageDownAsync extends AsyncTask<Void, Void, Exception> {
        private ArrayList<String> urls;

        public AppImageDownAsync(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // Always returns null, so overFinish runs even when every download failed; callers
            // must check the files.
            downloadAll(urls);
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            iDownFinish.overFinish();
        }
    }

    private class ImageDownAsync extends BaseAsync {
        private ArrayList<String> urls;

        public ImageDownAsync(ArrayList<String> urls) {
            super(context, "正在下载图片，请稍等~~~");
            this.urls = urls;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            downloadAll(urls);
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            iDownFinish.overFinish();
        }
    }

    private class ImageSaveAsync extends BaseAsync {
        private ArrayList<String> urls;
        /**
         * Counts images added to the gallery; read on the main thread after doInBackground has
         * finished.
         */
        private int saved;

        public ImageSaveAsync(ArrayList<String> urls) {
            super(context, "正在保存图片，请稍等~~~");
            this.urls = urls;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            downloadAll(urls);
            for (String url : urls) {
                File file = ApkUtils.getFileByUrl(context, url);
                // Only files that downloadAll left on disk are inserted; a failed insert is logged
                // and not counted.
                if (file.exists()) {
                    try {
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(), file.getName(), null);
                        saved++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // Reports success when at least one image reached the gallery, even if others did not.
            ToastUitls.toastMessage(saved > 0 ? "图片已保存到相册" : "图片保存失败", context);
        }
    }

    /**
     * 逐个下载，已下载过的跳过；某张失败不影响其它的（调用方按文件是否存在判断）
     */
    private void downloadAll(List<String> urls) {
        for (String url : urls) {
            File file = ApkUtils.getFileByUrl(context, url);
            // A file already on disk is taken as complete, since a failed download removes its
            // file.
            if (file.exists()) {
                continue;
            }
            try {
                download(url, file);
            } catch (Exception e) {
                e.printStackTrace();
                // Removes a partial file so the exists check does not treat it as downloaded next
                // time.
                file.delete();
            }
        }
    }

    private void download(String url, File file) throws Exception {
        // Creates the target folder first, as FileOutputStream fails when it is missing.
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtils.backendUrl(url)).openConnection();
        // Waits up to 15 seconds to connect and 30 seconds between reads before throwing.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Closes the output, the input and the connection whether or not the copy threw.
            out.close();
            in.close();
            conn.disconnect();
        }
    }
}
