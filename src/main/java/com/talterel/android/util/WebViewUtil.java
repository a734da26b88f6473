/*
 * Configures a WebView for its host page and holds the state of one image-upload request.
 * setWebviewProperty installs the settings, a client that keeps http and https links in the view
 * and hands other schemes to the system, and a chrome client that moves an optional progress view,
 * passes page titles on and answers file-chooser requests. A chooser request stores the WebView's
 * callback in one of two fields and starts an image chooser with a camera choice. The host then
 * reads that callback and getmImageUri through the getters, and empties it with the matching
 * no-argument setter. getPath turns a returned Uri into a file path.
 */
package com.talterel.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;
import com.talterel.android.widget.AccelerateProgressView;

import java.io.File;

/**
 * 普通 WebView 的设置：页面属性、加载进度条、网页标题和网页选择图片上传。
 * 选择图片的结果回到页面的 onActivityResult(requestCode 为 1)，由页面交给 getmUploadMessage()
 * 或 getmUploadCallbackAboveL()。
 */
public class WebViewUtil {

    /**
     * The host's onActivityResult must compare against this same value.
     */
    private static final int FILE_CHOOSER_REQUEST = 1;

    /**
     * Must be an Activity whenever a file chooser can open, because openImageChooser casts it; it
     * also starts the intents for non-web links.
     */
    private Context mContext;
    private ITitle iTitle;
    private JavaScriptBridge javaScriptBridge;
    /**
     * Callback of the older openFileChooser path, taking a single Uri; it stays set until
     * setmUploadMessage clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Callback from onShowFileChooser, taking an array of Uris; it is stored before the chooser
     * starts and stays until setmUploadCallbackAboveL clears it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Camera output target, replaced on every chooser request, so getmImageUri only gives the
     * latest one.
     */
    private Uri mImageUri;

    public WebViewUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 设置 webview 属性；progressView 可为 null
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebviewProperty(WebView webView, final AccelerateProgressView progressView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        // Fixed at 100 so the system font size setting does not rescale page text.
        settings.setTextZoom(100);
        // Lets an https page still load some http content, such as images.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 网页链接在本页打开；tel:、weixin: 等交给系统
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // false lets the WebView load the page itself.
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the start work even when mContext is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Every non-web URL returns true, even when no app handles it, so the WebView
                // never tries to load it.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressView != null) {
                    // The bar hides at 100 and shows again for any lower value, for example when
                    // the next page starts.
                    progressView.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                    progressView.getMove(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 页面没有标题时 WebView 给的是网址，不显示
                if (Utils.isEmpty(title) || (view.getUrl() != null && view.getUrl().contains(title))) {
                    return;
                }
                // An ITitle is served first; the bridge gets the title only when no ITitle is set,
                // with two empty extra arguments.
                if (iTitle != null) {
                    iTitle.setPTitle(title);
                } else if (javaScriptBridge != null) {
                    javaScriptBridge.setTitle(title, "", "");
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true means the request is handled here, so the stored callback must be
                // answered later from the activity result.
                mUploadCallbackAboveL = filePathCallback;
                openImageChooser();
                return true;
            }

            // 5.0 以下系统的 WebView 调用
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Same flow as onShowFileChooser, but the callback takes one Uri.
                mUploadMessage = uploadMsg;
                openImageChooser();
            }
        });
    }

    /**
     * 拍照或从相册选择图片
     */
    private void openImageChooser() {
        // A time-based name, so each request gets a new file in the app's external cache
        // directory.
        File file = new File(mContext.getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        mImageUri = Uri.fromFile(file);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        // The chooser lists apps that can pick an image, and EXTRA_INITIAL_INTENTS adds the camera
        // capture as another choice.
        Intent chooser = Intent.createChooser(pickIntent, "选择图片");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        ((Activity) mContext).startActivityForResult(chooser, FILE_CHOOSER_REQUEST);
    }

    public void setiTitle(ITitle iTitle) {
        this.iTitle = iTitle;
    }

    public void setJavaScriptBridge(JavaScriptBridge javaScriptBridge) {
        this.javaScriptBridge = javaScriptBridge;
    }

    public ValueCallback<Uri> getmUploadMessage() {
        return mUploadMessage;
    }

    /**
     * 已回传结果，清空
     */
    public void setmUploadMessage() {
        this.mUploadMessage = null;
    }

    public ValueCallback<Uri[]> getmUploadCallbackAboveL() {
        return mUploadCallbackAboveL;
    }

    /**
     * 已回传结果，清空
     */
    public void setmUploadCallbackAboveL() {
        this.mUploadCallbackAboveL = null;
    }

    /**
     * 拍照图片的 Uri
     */
    public Uri getmImageUri() {
        return mImageUri;
    }

    /**
     * 由 Uri 得到图片的文件路径，取不到时为 null
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already holds the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:id, e.g. "primary:DCIM/a.jpg" gives "DCIM/a.jpg" and
            // "image:42" gives "42" in split[1].
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // "primary:DCIM/a.jpg" becomes the external storage root followed by
                // "/DCIM/a.jpg".
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The id is looked up by _ID in the images table, so this branch only finds
                // images.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        }
        // Any other Uri, including document Uris of other authorities, is queried directly for its
        // DATA column.
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; an empty result gives null, and getColumnIndexOrThrow
            // throws if the result has no DATA column.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
        } finally {
            // Runs on every path, including when reading throws.
            cursor.close();
        }
    }
}
