/*
 * Shares text, links, local images or downloaded network images to other apps through ACTION_SEND
 * intents, once a permission request is granted and at least one of two specific apps is
 * installed. init registers this object for activity callbacks and stores the context, which share
 * later casts to Activity, so init must run first and with an Activity. share parses params into a
 * ShareBean and branches on its type. Network images are downloaded on a worker thread, cached
 * under a name derived from the URL, turned into a content Uri and shared through a chooser on the
 * UI thread. Results reach the caller as a serialized BaseBean built by notifyGame.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.io.File;

/**
 * Line & Ins 社交分享
 */
public class LineinsSocial extends SocialPlug implements PlugManager.IActivityActionListener {
    /**
     * Set only by init; share casts it to Activity for the permission request and for
     * shareNetImage, so it must hold an Activity.
     */
    private Context mActivity;
    //分享结果回调
    private Callable<String> mShareCallable;

    /**
     * Status strings written into BaseBean.status by notifyGame; the fallback JSON in notifyGame
     * carries "0", the same value as STATUS_SYSTEM_ERROR.
     */
    private final String STATUS_SUCCESS = "1";
    private final String STATUS_FAIL = "-1";
    private final String STATUS_SYSTEM_ERROR = "0";
    private final String STATUS_UNKNOWN = "-2";
    private final String STATUS_CLOSE = "30";

    @Override
    public void init(Context activity) {
        // The lifecycle callbacks this registers are all empty below, so registration has no
        // effect on sharing.
        PlugManager.getInstance().registerActivityActionListener(this);
        mActivity = activity;
    }

    @Override
    public void share(final String params, Callable<String> openCallable) {
        // Only the latest callback is kept. Results are delivered through this field, except a
        // network image's, which goes to the callback of its own call.
        mShareCallable = openCallable;
        // All sharing work runs inside onPermissionGranted; this class sends no result on any
        // other outcome of the request.
        PermissionUtil.requestPermission((Activity) mActivity, 256, ResUtil.getString(mActivity, "lt_request_permission_msg"), new PermissionUtil.PermissionGrant() {
            @Override
            public void onPermissionGranted(final int requestCode) {
                try {
                    // Either installed package is enough to go on; if neither is present, the else
                    // branch shows a toast and reports FAIL.
                    if (ApkUtil.hasInstallApp(mActivity, "jp.naver.line.android") || ApkUtil.hasInstallApp(mActivity, "com.instagram.android")) {
                        SocialPlug.ShareBean shareBean = parseShareBean(params);
                        if (shareBean != null) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            String contentType = shareBean.getType();
                            // Checked before the switch because switching on a null String throws
                            // NullPointerException; a blank type ends here with FAIL.
                            if (PreCheck.isAnyBlank(contentType)) {
                                notifyGame(STATUS_FAIL, "data error type is null", mShareCallable);
                                return;
                            }
                            // Matching is case-sensitive, so "Text" or "NETPHOTO" falls to default
                            // and is reported as an invalid share way.
                            switch (contentType) {
                                case "text": { //分享文本
                                    share.setType("text/plain");
                                    share.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                                    mActivity.startActivity(share);
                                    // SUCCESS means the send activity was started, not that the
                                    // user finished sharing.
                                    notifyGame(STATUS_SUCCESS, "success", mShareCallable);
                                }
                                break;
                                case "link": {  //分享链接
                                    share.setType("text/plain");
                                    share.putExtra(Intent.EXTRA_TEXT, shareBean.getLinkUrl());
                                    mActivity.startActivity(share);
                                    notifyGame(STATUS_SUCCESS, "success", mShareCallable);
                                }
                                break;
                                case "photo": { //本地图片分享
                                    share.setType("image/*");//分享图片
                                    // Null when the path does not name an existing regular file or
                                    // when building the Uri throws, which the branch below reports
                                    // as FAIL.
                                    Uri uri = getImageContentUri(mActivity, shareBean.getPhotoUri());
                                    if (uri == null) {
                                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "图片解析失败");
                                        Toast.makeText(mActivity, "photo is not exists", Toast.LENGTH_SHORT).show();
                                        notifyGame(STATUS_FAIL, "photo is not exists", mShareCallable);
                                        return;
                                    }
                                    BaseUtil.logDebugMsg("com.pritatix.sdk.oversea", "分享图片地址为：" + uri.toString());
                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                    // Only FileProvider content Uris, used from API 24, need the
                                    // read grant; the file Uri used on older devices does not.
                                    if (uri.toString().startsWith("content")) {
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                    mActivity.startActivity(share);
                                    notifyGame(STATUS_SUCCESS, "success", mShareCallable);
                                }
                                break;
                                case "netPhoto": { //分享网络图片
                                    // The callback is captured now, so a later share call that
                                    // replaces mShareCallable cannot redirect this result; the
                                    // call returns at once and the result arrives later.
                                    shareNetImage((Activity) mActivity, shareBean, mShareCallable);
                                }
                                break;
                                default:
                                    // The same localized message is shown in the toast and sent as
                                    // the failure message.
                                    Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
                                    notifyGame(STATUS_FAIL, ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), mShareCallable);
                                    return;
                            }

                        } else {
                            String msg = ResUtil.getLocalString("lt_android_data_format_msg");
                            Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                            notifyGame(STATUS_FAIL, msg, mShareCallable);
                        }
                    } else {//本地没有安装特定app，无法调用分享
                        // The localized text holds an "XXX" placeholder that is replaced with the
                        // app names before display.
                        Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_install_app_msg").replace("XXX", "Line or ins"), Toast.LENGTH_LONG).show();
                        notifyGame(STATUS_FAIL, ResUtil.getLocalString("lt_android_no_install_app_msg").replace("XXX", "Line or ins"), mShareCallable);
                    }
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "分享异常");
                    e.printStackTrace();
                    notifyGame(STATUS_FAIL, "share fail :" + e.getMessage(), mShareCallable);
                }
            }
        }, 1);

    }

    /**
     * On API 24 and up the authority is the package name plus ".lineins.fileprovider", e.g.
     * package "a.b" gives "a.b.lineins.fileprovider". It must match a declared provider, or
     * getUriForFile throws and null is returned. A null path also throws inside the try and yields
     * null.
     */
    public static Uri getImageContentUri(Context context, String path) {
        Uri uri =null;
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".lineins.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Runs the download off the main thread, where Android forbids network calls. Download and Uri
     * failures report from this worker thread; the share result and intent errors report from the
     * UI thread.
     */
    private void shareNetImage(final Activity activity, final ShareBean bean, final Callable callable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String descImgUrl = bean.getPhotoUri();
                    // Returns the cached file if one exists for this URL, otherwise downloads it;
                    // null means neither worked.
                    final File tempFile = downloadSaveBitmap(activity, descImgUrl);
                    if (tempFile == null || !tempFile.exists()) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "下载图片失败");
                        notifyGame(STATUS_FAIL, "share fail", callable);
                        return;
                    }
                    // Uses the File overload, whose authority ends in ".ltseashare.fileprovider"
                    // and which builds a content Uri on every API level.
                    final Uri descUri = getImageContentUri(activity, tempFile);

                    if (descUri == null) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "图片解析失败");
                        notifyGame(STATUS_FAIL, "share fail", callable);
                        return;
                    }
                    // The intent is built and started on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                //text
                                if (!TextUtils.isEmpty(bean.getDescription())) {
                                    // The description goes into three extras so receivers reading
                                    // different keys all get the text.
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, bean.getDescription());
                                    shareIntent.putExtra("sms_body", bean.getDescription());
                                    shareIntent.putExtra("Kdescription", bean.getDescription());
                                }
                                String title = bean.getTitle();
                                if (!TextUtils.isEmpty(title)) {
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                                }
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, descUri);
                                // An empty or null title gives a chooser without a heading; the
                                // read grant below is added to the chooser intent for content
                                // Uris.
                                shareIntent = Intent.createChooser(shareIntent, title);
                                if (descUri.toString().startsWith("content")) {
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                activity.startActivity(shareIntent);
                                notifyGame(STATUS_SUCCESS, "success", callable);
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyGame(STATUS_FAIL, "share fail", callable);
                            }
                        }
                    });

                } catch (Exception e) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片分享异常");
                    e.printStackTrace();
                    notifyGame(STATUS_FAIL, "share fail", callable);
                }
            }
        }).start();
    }

    //下载网络图片到本地缓存，已存在则直接返回
    private File downloadSaveBitmap(Activity activity, String imgURL) {
        // Cache directory inside the app's private files directory: files/pritatixSeaSdk/image.
        final String downloadPath = activity.getFileStreamPath("pritatixSeaSdk").getPath() + File.separator + "image";
        // The name is the MD5 of the URL plus ".png" whatever the real image format, so the same
        // URL always maps to the same file and repeat shares skip the network.
        final String imgName = MD5Util.getMD5(imgURL) + ".png",
                saveFilePath = downloadPath + File.separator + imgName;
        try {
            File saveFile = new File(saveFilePath);
            // An existing file is returned without contacting the server.
            if (saveFile.exists()) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片已存在于本地，无需下载：" + imgName);
                return saveFile;
            }
            // Creates any missing parent directories; its boolean result is not checked, and a
            // failed write surfaces through the download call.
            new File(downloadPath).mkdirs();
            // The download writes to saveFilePath and its returned File, possibly null, passes
            // straight back; shareNetImage treats null or a missing file as failure.
            return HttpUtils.httpGetFile(saveFilePath, imgURL, 5000);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //fileProvider path解析 to Uri
    private Uri getImageContentUri(Context context, File imageFile) {
        Uri imageContentUri = null;
        try {
            // A null, missing or non-regular file leaves the result null without calling
            // FileProvider.
            if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                imageContentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".ltseashare.fileprovider", imageFile);
            }
        } catch (Exception e) {
            BaseUtil.logDebugMsg("com.pritatix.sdk.ltshare", "获取图片uri失败：" + e.getMessage());
            e.printStackTrace();
        }
        return imageContentUri;
    }

    /**
     * Wraps status and message in a BaseBean and serializes it. A null callable silently drops the
     * result. If building or serializing throws, a fixed JSON string with status "0" is sent
     * instead.
     */
    private void notifyGame(String status, String msg, Callable<String> callable) {
        try {
            BaseBean data = new BaseBean();
            data.setStatus(status);
            data.setMessage(msg);
            String str = ObjectUtil.getObjectToJsonString(data);
            if (callable != null) {
                callable.call(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callable != null) {
                callable.call("{\"data\":\"\",\"message\":\"Share Fail: exception.\",\"status\":\"0\",\"type\":\"\"}");
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }


    /**
     * Returns false for every intent; this class does nothing with new intents.
     */
    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

}
