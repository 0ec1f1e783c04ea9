/*
 * Issues the app's shared HTTPS requests through the inherited mRPCClient and caches many of the
 * results in shared-preference stores reached through BTEngine.singleton().getSpMgr(). The
 * requests cover client config, feedback, phone region codes, version checks, web and QR info,
 * share uploads, questionnaires and the privacy policy. Each request method builds a parameter map
 * or request object and attaches a CloudCommand.OnResponseListener whose onResponse or
 * afterResponse stores what it needs. It then returns the request id, or 0 when it decides not to
 * send. uploadHead is the exception: it compresses an image on BTExecutorService, uploads it with
 * FileUploadHttpUrlConnection and reports through a FileUploadListener. Several methods throttle
 * themselves against timestamps kept in CommonSp, which are updated only after a successful
 * response.
 */
package com.dw.edu.maths.baselibrary.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dw.cloudcommand.upload.FileUploadHttpUrlConnection;
import com.dw.cloudcommand.upload.HttpResponse;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.FileUtils;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.qbb_fun.farm.FarmMgr;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.baselibrary.sp.SettingSp;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;
import com.dw.edu.maths.baselibrary.utils.BTDeviceInfoUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.update.UpdateVersionItem;
import com.dw.edu.maths.edubean.auc.AucRes;
import com.dw.edu.maths.edubean.baby.RelationshipCode;
import com.dw.edu.maths.edubean.base.PageData;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.commons.AppVersionRes;
import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.commons.CommonShareReq;
import com.dw.edu.maths.edubean.commons.H5Token;
import com.dw.edu.maths.edubean.commons.H5TokenRes;
import com.dw.edu.maths.edubean.commons.IntlPhoneCode;
import com.dw.edu.maths.edubean.commons.IntlPhoneCodeListRes;
import com.dw.edu.maths.edubean.commons.MathButton;
import com.dw.edu.maths.edubean.commons.MathButtonConfig;
import com.dw.edu.maths.edubean.commons.MathButtonConfigRes;
import com.dw.edu.maths.edubean.commons.MathClientConfig;
import com.dw.edu.maths.edubean.commons.MathClientConfigRes;
import com.dw.edu.maths.edubean.commons.MathQrCodeInfoReq;
import com.dw.edu.maths.edubean.commons.MathQrCodeInfoRes;
import com.dw.edu.maths.edubean.commons.WebViewInfoRes;
import com.dw.edu.maths.edubean.course.api.CommonShareResult;
import com.dw.edu.maths.edubean.feedback.api.Feedback;
import com.dw.edu.maths.edubean.feedback.api.FeedbackContactRes;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.edubean.file.FileDataRes;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edubean.mall.api.edu.MiniProgramQbb6UrlRes;
import com.dw.edu.maths.edubean.privacy.PrivacyPolicy;
import com.dw.edu.maths.edubean.user.Questionnaire;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The constructor is package-private, so only code in this engine package can create the manager.
 * Request methods hand back the RPC client's request id so callers can match later callbacks, and
 * return 0 when they skip sending.
 */
public class CommonMgr extends BaseMgr {

    /**
     * Set by init and read only when button icons are preloaded in getEduCommonButtonConfig.
     */
    private Context mContext;
    /**
     * Null until a requestRegionCode call succeeds. Each later success replaces the whole list,
     * including with null if the response carries none.
     */
    private List<IntlPhoneCode> mIntlPhoneCodes;
    /**
     * Redirect-resolved download URL from the latest successful version check. It is cleared at
     * the start of each successful onResponse and, when non-empty, is preferred by afterResponse
     * over the raw URL.
     */
    private String mDownloadUrl;
    public static final int COMMON_YES = 1;
    public static final int COMMON_NO = 0;

    CommonMgr() {
        // The name passed up is the only thing the base class receives here.
        super("CommonMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Kept only for the icon preloading in getEduCommonButtonConfig.
        mContext = context;
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    // 加载客户端配置
    public int refreshGetClientConfig() {
        // Only afterResponse acts, and only when resultCode is 0, so failed requests leave the
        // stored configuration untouched.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {
                if (resultCode == 0) {
                    onConfigGet((MathClientConfigRes) result);
                }
            }

            @Override
            public void onResponse(int requestId, int resultCode, Object result) {

            }
        };
        // A plain GET with no parameters; the returned id comes straight from the RPC client.
        return mRPCClient.runGetHttps("/edu/common/client/config/get",
                null, MathClientConfigRes.class, listener, null);
    }

    /**
     * Each level is null-checked before anything is written. The relationship list is stored only
     * when non-null and the teacher URL only when non-empty, so earlier saved values survive
     * partial responses.
     */
    private void onConfigGet(MathClientConfigRes clientConfigRes) {
        if (clientConfigRes != null) {
            SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
            MathClientConfig mathClientConfig = clientConfigRes.getMathClientConfig();
            if (mathClientConfig != null) {
                List<RelationshipCode> relationshipCodes = mathClientConfig.getRelationShipCodes();
                if (relationshipCodes != null) {
                    settingSp.setRelationshipList(relationshipCodes);
                }
                String teacherUrl = mathClientConfig.getTeacherUrl();
                if (!TextUtils.isEmpty(teacherUrl)) {
                    settingSp.setTeacherUrl(teacherUrl);
                }
            }
        }
    }

    public int requestAddFeedBack(Context context, String title, String content) {
        Feedback feedback = new Feedback();
        // The three parts are joined with '%' into one text field, e.g. title "Bug", content
        // "Crash" and channel "web" give "Bug%Crash%web".
        String text = title + "%" + content + "%" + BTDeviceInfoUtils.getChannel(context);
        feedback.setText(text);
        feedback.setSource(3);
        // Both callbacks are empty, so nothing from the reply is stored here; the caller only gets
        // the request id.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int resultCode, Object result) {

            }
        };
        // The Feedback object is passed as the request object and the reply is typed as CommonRes.
        return mRPCClient.runPostHttps("/feedback/add/with/image", null, feedback, CommonRes.class, listener);
    }

    public int requestFeedbackContact() {
        // On success the contact list is written to SettingSp as received, even if the list itself
        // is null.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object result) {
                if (resultCode == 0) {
                    FeedbackContactRes res = (FeedbackContactRes) result;
                    if (res != null) {
                        List<String> contacts = res.getContacts();
                        BTEngine.singleton().getSpMgr().getSettingSp().setFeedbackContact(contacts);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/edu/feedback/contact/get", null, FeedbackContactRes.class, listener, null);
    }

    /**
     * Returns the cached list by reference; it is null until requestRegionCode has succeeded once.
     */
    public List<IntlPhoneCode> getIntlPhoneCodes() {
        return mIntlPhoneCodes;
    }

    public int requestRegionCode() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {
                // Nothing is cleared on failure, so a failed refresh keeps any list loaded
                // earlier.
                if (resultCode == 0) {
                    IntlPhoneCodeListRes res = (IntlPhoneCodeListRes) result;
                    if (res != null) {
                        mIntlPhoneCodes = res.getIntlPhoneCodes();
                    }
                }
            }

            @Override
            public void onResponse(int requestId, int resultCode, Object result) {

            }
        };
        return mRPCClient.runGetHttps("/commons/intlphonecode/get", null, IntlPhoneCodeListRes.class, listener, null);
    }

    public int uploadHead(final String srcPath, final FileUploadListener fileUploadListener) {
        // The value returned by FileUtils.getFileType for the source path is used as the temp
        // file's suffix.
        String type = FileUtils.getFileType(srcPath);
        File tempFile = null;
        try {
            // createTempFile makes an empty file in the default temp directory; only its path is
            // carried into the background task.
            tempFile = File.createTempFile("avatar", type);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When no temp file could be made, the listener gets code 100 with request id 0 on the
        // calling thread and no background work starts.
        if (tempFile == null) {
            if (fileUploadListener != null) {
                fileUploadListener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final String tempPath = tempFile.getAbsolutePath();
        // The id is generated before the task is queued so it can be returned at once and match
        // the id passed to the listener later.
        final int requestId = mRPCClient.generateRequestID();
        // Everything below runs on an executor thread, so every listener callback from here on
        // arrives on that thread, not the caller's.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The empty placeholder is removed first; only its path is reused as the
                // destination for the compressed copy.
                File tempFile = new File(tempPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                boolean result = false;

                try {
                    // The copy uses the avatar width, height and JPEG quality limits from Config.
                    // An OutOfMemoryException is caught and leaves result false.
                    result = BTBitmapUtils.copyPhoto(srcPath, tempPath, Config.MAX_AVATAR_WIDTH, Config.MAX_AVATAR_HEIGHT,
                            Config.AVATAR_JPG_QUALITY, 0, 0);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }

                // A failed copy reports code 106 with the real request id and removes any partial
                // output before stopping.
                if (!result) {
                    if (fileUploadListener != null) {
                        fileUploadListener.onFileUpload(106, requestId, null);
                    }
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    return;
                }
                // The farm set here becomes a query parameter of the upload URL.
                LocalFileData localFileData = new LocalFileData();
                String type = FileUtils.getFileType(srcPath);
                localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(type));
                localFileData.setUploadTempPath(tempPath);
                localFileData.setFarm("avatar");
                // Query parameters for the upload: type=file plus the farm value.
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("type","file");
                if (localFileData.getFarm() != null) {
                    hashMap.put("farm",localFileData.getFarm());
                }
                String uploadUrl = BTEngine.singleton().getCloudCommand().getFileApiUrl("/file/upload",true,hashMap,false);
                FileUploadHttpUrlConnection fileUploadHttpUrlConnection =
                        new FileUploadHttpUrlConnection(uploadUrl, tempFile) {
                            @Override
                            protected void customUrlConnection(HttpURLConnection conn) {
                                super.customUrlConnection(conn);
                                // For HTTPS connections a verifier is installed that hands every
                                // check to the platform's default hostname verifier. An exception
                                // while installing it is only printed and the upload continues.
                                if (conn instanceof HttpsURLConnection) {
                                    try {
                                        ((HttpsURLConnection) conn).setHostnameVerifier(
                                                new HostnameVerifier() {
                                                    @Override
                                                    public boolean verify(String s, SSLSession sslSession) {
                                                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                                                    }
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                // prepare must run before startUpload; startUpload returns the response directly,
                // so this thread waits for the whole transfer.
                fileUploadHttpUrlConnection.prepare();
                HttpResponse response = fileUploadHttpUrlConnection.startUpload();
                Throwable throwable = response.getThrowable();
                // A transport error reports the upload's own result code with requestId.
                if (throwable != null) {
                    throwable.printStackTrace();
                    if (fileUploadListener != null) {
                        fileUploadListener.onFileUpload(response.getResultCode(), requestId, null);
                    }
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    return;
                }
                // The body is used only if it is a String; otherwise responseEntity stays null,
                // Gson returns null for it, and the code falls through to 107.
                Object obj = response.getResponseBody();
                String responseEntity = null;
                if (obj instanceof String) {
                    responseEntity = (String) obj;
                }
                FileData fileData = null;
                Gson gson = GsonUtil.createGson();
                int rc;
                // A parse exception or a null result gives rc 107 and null file data. Otherwise
                // the server's rc and file data are passed on as they are, even when rc is not 0.
                FileDataRes fileDataRes = null;
                try {
                    fileDataRes = gson.fromJson(responseEntity, FileDataRes.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fileDataRes != null) {
                    rc = fileDataRes.getRc();
                    fileData = fileDataRes.getFileData();
                } else {
                    rc = 107;
                }
                if (fileUploadListener != null) {
                    fileUploadListener.onFileUpload(rc, requestId, fileData);
                }
                // On this path the temp file is removed after the listener has been called, and
                // any exception from delete is swallowed.
                if (tempFile.exists()) {
                    try {
                        tempFile.delete();
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The id is returned before the upload finishes; the outcome arrives only through
        // fileUploadListener.
        return requestId;
    }

    public int getMicroProgramServiceUrl() {
        final long crtTime = System.currentTimeMillis();
        // Elapsed time since the last successful request, read from CommonSp. E.g. a request 25
        // hours ago allows sending, while one 2 hours ago makes the method return 0.
        long diff = crtTime - BTEngine.singleton().getSpMgr().getCommonSp().getLastMicroRequestTime();
        // While under a day has passed, nothing is sent and 0 is returned.
        if (diff > BTDateUtils.ONE_DAY) { //每天请求一次服务器
            HashMap<String, Object> params = new HashMap<>(1);
            params.put("target", 4001);
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {
                }

                @Override
                public void onResponse(int requestId, int resultCode, Object result) {
                    if (resultCode == 0) {
                        // The timestamp is stored only on success, so a failed request is retried
                        // on the next call instead of waiting a day.
                        BTEngine.singleton().getSpMgr().getCommonSp().setLastMicroRequestTime(System.currentTimeMillis());
                        MiniProgramQbb6UrlRes miniProgramQbb6UrlRes = (MiniProgramQbb6UrlRes) result;
                        if (miniProgramQbb6UrlRes != null) {
                            String qbb6Url = miniProgramQbb6UrlRes.getQbb6Url();
                            // The URL is stored as received, so a response without one overwrites
                            // the saved value with null.
                            BTEngine.singleton().getSpMgr().getCommonSp().setMicroProgramServiceUrl(qbb6Url);
                        }
                    }
                }
            };
            return mRPCClient.runGetHttps("/miniprogram/path/qbb6url/get", params, MiniProgramQbb6UrlRes.class, listener, null);
        }
        return 0;
    }

    public int checkAppVersion(final String appNameFinal, int appVcode, final boolean updateEntry) {
        // Sends the app name, its version code, the device API level and updateEntry as 1 or 0.
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("appName", appNameFinal);
        params.put("appVCode", appVcode);
        params.put("deviceApiLevel", Build.VERSION.SDK_INT);
        params.put("updateEntry", updateEntry ? 1 : 0);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {
                // Puts "url" into the caller's bundle: mDownloadUrl when non-empty, otherwise the
                // response's raw download URL, which is null when the request failed.
                String downloadUrl = null;
                if (resultCode == 0) {
                    AppVersionRes appVersionRes = (AppVersionRes) result;
                    if (appVersionRes != null) {
                        downloadUrl = appVersionRes.getDownloadUrl();
                    }
                }
                bundle.putString("url", !TextUtils.isEmpty(mDownloadUrl) ? mDownloadUrl : downloadUrl);
            }

            @Override
            public void onResponse(int requestId, int resultCode, Object result) {
                // On success the check time is recorded and mDownloadUrl is cleared before the new
                // response is looked at. Only the app name matched below updates the stored
                // UpdateVersionItem.
                final long crtTime = System.currentTimeMillis();
                if (resultCode == 0) {
                    BTEngine.singleton().getSpMgr().getCommonSp().setLastAppCheckUpdateTime(crtTime);
                    mDownloadUrl = null;
                    AppVersionRes appVersionRes = (AppVersionRes) result;
                    if (appVersionRes != null && "qbb6.maths.android".equals(appNameFinal)) {
                        UpdateVersionItem updateVersionItem = BTEngine.singleton().getSpMgr().getSettingSp().getUpdateVersionItem();
                        if (updateVersionItem == null) {
                            updateVersionItem = new UpdateVersionItem();
                        }
                        updateVersionItem.setUpdateTime(crtTime);
                        // Missing flags default to no forced dialog (0) and cancellable (1).
                        int forceShowDialog = appVersionRes.getForceShowDialog() == null ? 0 : appVersionRes.getForceShowDialog();
                        int canCancel = appVersionRes.getCanCancel() == null ? 1 : appVersionRes.getCanCancel();
                        // New details are copied only when the server marks a new version, gives a
                        // version code and a download URL whose signature passes
                        // isDownLoadUrlValid.
                        if (appVersionRes.isNewVersion() != null && appVersionRes.isNewVersion()) {
                            if (appVersionRes.getVersionCode() != null && isDownLoadUrlValid(appVersionRes.getDownloadUrl(), appVersionRes.getDownloadUrlSign())) {
                                // New details are written only when the version code differs from
                                // the stored one. E.g. stored 120 and server 121 rewrites the item
                                // and resets shown to false. Server 120 again only resets shown,
                                // and only when a forced dialog is requested outside updateEntry.
                                if (appVersionRes.getVersionCode().intValue() != updateVersionItem.getLastVersionCode()) {
                                    updateVersionItem.setHasNewVersion(appVersionRes.isNewVersion());
                                    updateVersionItem.setDes(appVersionRes.getDes());
                                    // The redirect-resolved URL is preferred; if it comes back
                                    // empty, the raw URL from the response is stored instead.
                                    mDownloadUrl = Utils.getRedirectUrl(appVersionRes.getDownloadUrl());
                                    updateVersionItem.setDownloadUrl(!TextUtils.isEmpty(mDownloadUrl) ? mDownloadUrl : appVersionRes.getDownloadUrl());
                                    updateVersionItem.setVersion(appVersionRes.getVersion());
                                    updateVersionItem.setLastVersionCode(appVersionRes.getVersionCode());
                                    updateVersionItem.setEncryptionCode(appVersionRes.getEncryptionCode());
                                    updateVersionItem.setUpgradeTitle(appVersionRes.getUpdateTitle());
                                    updateVersionItem.setUpdateButtonText(appVersionRes.getUpdateButtonText());
                                    updateVersionItem.setForceShowDialog(forceShowDialog == 1);
                                    updateVersionItem.setCanCancel(canCancel == 1);
                                    updateVersionItem.setLogTrackInfo(appVersionRes.getLogTrackInfo());
                                    updateVersionItem.setShown(false);
                                } else if (forceShowDialog == 1 && !updateEntry) {
                                    // 已提示过旧版仍存在
                                    updateVersionItem.setShown(false);
                                }
                            }
                        }
                        // The item is saved on every successful check for this app, so the update
                        // time refreshes even when there is no new version.
                        BTEngine.singleton().getSpMgr().getSettingSp().setUpdateVersionItem(updateVersionItem);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/commons/check/app/update/v2", params, AppVersionRes.class, listener, null);
    }

    /**
     * True only when both strings are non-empty and codeSign equals the signature the native
     * engine computes for url. Any Throwable during the check yields false.
     */
    public static boolean isDownLoadUrlValid(String url, String codeSign) {
        try {
            return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(codeSign) &&
                    codeSign.equals(BTEngine.singleton().native_getSignedUrl(url));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the string ends with the exact lowercase text "true", e.g. "...auc=true"
     * matches but "...auc=TRUE" does not.
     */
    public static boolean needAuc(String encodeUrl) {
        if (!TextUtils.isEmpty(encodeUrl)
                && encodeUrl.endsWith(String.valueOf(Boolean.TRUE))) {
            return true;
        }
        return false;
    }

    /**
     * The target URL is UTF-8 percent-encoded before being put in the map; the listener is empty,
     * so nothing is cached here.
     */
    public int getAucUrl(String targetUrl) {
        HashMap<String, Object> body = new HashMap<>(1);
        String url = null;
        try {
            url = URLEncoder.encode(targetUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        body.put("url", url);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object result) {

            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/auc/geturl", body, null, AucRes.class, listener);
    }

    /**
     * The ticket number is sent as the qrCode field of a request object; both callbacks are empty.
     */
    public int getQrCodeInfo(String ticketNo) {
        MathQrCodeInfoReq req = new MathQrCodeInfoReq();
        req.setQrCode(ticketNo);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int resultCode, Object result) {

            }
        };
        return mRPCClient.runPostHttps("/edu/common/qrcode/info/get", null, req, MathQrCodeInfoRes.class, listener);

    }


    /**
     * 上报app到前台打开，精准时间
     */
    public int appResume() {
        // Sent only for an authenticated session; otherwise nothing goes out and 0 is returned.
        if (BTEngine.singleton().isAuth()) {
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {

                }

                @Override
                public void onResponse(int requestId, int resultCode, Object result) {

                }
            };
            return mRPCClient.runPostHttps("/commons/app/resume", null, null, CommonRes.class, listener);
        }
        return 0;
    }

    public int appPause() {
        // Like appResume, this is skipped with a 0 return when not authenticated.
        if (BTEngine.singleton().isAuth()) {
            HashMap<String, Object> body = new HashMap<>(1);
            final long crtTime = System.currentTimeMillis();
            // The current time at the moment of the call is sent under the key resumeTime.
            body.put("resumeTime", crtTime);
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {

                }

                @Override
                public void onResponse(int requestId, int resultCode, Object result) {

                }
            };
            return mRPCClient.runPostHttps("/commons/app/pause", body, null, CommonRes.class, listener);
        }
        return 0;
    }

    public int getEduCommonButtonConfig(boolean isManual) {
        long crtTime = System.currentTimeMillis();
        // 请求间隔1小时
        long timeOut = BTDateUtils.ONE_HOUR;
        // Sends when forced by isManual or when more than an hour has passed since the last
        // successful request, e.g. 61 minutes passes but 30 minutes returns 0.
        if (isManual || crtTime - BTEngine.singleton().getSpMgr().getCommonSp().getLastMyMenuRequestTime() > timeOut) {
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {

                }

                @Override
                public void onResponse(int requestId, int resultCode, Object result) {
                    if (resultCode == 0) {
                        // The timestamp moves only on success, so failures do not delay the next
                        // attempt by an hour.
                        BTEngine.singleton().getSpMgr().getCommonSp().setLastMyMenuRequestTime(System.currentTimeMillis());
                        MathButtonConfigRes configRes = (MathButtonConfigRes) result;
                        if (configRes != null) {
                            // The whole response is turned back into JSON and cached in CommonSp
                            // before the buttons are walked.
                            String content = GsonUtil.createGson().toJson(configRes);
                            BTEngine.singleton().getSpMgr().getCommonSp().setMyMenuContent(content);
                            MathButtonConfig config = configRes.getMathButtonConfig();
                            if (config != null) {
                                List<MathButton> buttons = config.getButtons();
                                if (buttons != null && !buttons.isEmpty()) {
                                    int size = buttons.size();
                                    // Each button with a non-empty icon URL has its image
                                    // requested through ImageLoader2Utils with no listener, so
                                    // nothing observes the load result.
                                    for (int index = 0; index < size; index++) {
                                        MathButton item = buttons.get(index);
                                        String url = item.getIcon();
                                        if (!TextUtils.isEmpty(url)) {
                                            FileModel fileModel = FileModelCreator.createFileModel(url);
                                            ImageLoader2Utils.loadImage(mContext, fileModel, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };
            return mRPCClient.runGetHttps("/edu/common/button/config/get",
                    null, MathButtonConfigRes.class, listener, null);
        }
        return 0;
    }

    public int requestWebInfo(String ticketNo) {
        HashMap<String, Object> params = new HashMap<>();
        // The ticket number is sent under the query key webinfo; callers get only the request id.
        params.put("webinfo", ticketNo);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int resultCode, Object result) {

            }
        };
        return mRPCClient.runGetHttps("/web/url/info/get", params, WebViewInfoRes.class, listener, null);
    }

    public int uploadCommonShare(CommonShareReq commonShareReq) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int resultCode, Object result) {

            }
        };
        // A TypeToken is needed because a plain Class cannot carry the generic
        // Response<CommonShareResult> type that Gson must parse into.
        Type type = new TypeToken<Response<CommonShareResult>>() {
        }.getType();
        return mRPCClient.runPostHttps("/edu/common/share/updload", null, commonShareReq, type, listener);
    }

    public int getQuestionnaireList() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int resultCode, Object result) {

            }
        };
        // As with the share upload, the nested generic type is captured so the paged questionnaire
        // data is parsed into its element type.
        Type type = new TypeToken<Response<PageData<Questionnaire>>>() {
        }.getType();
        return mRPCClient.runGetHttps("/edu/common/questionnaire/list/get", null, type, listener, null);
    }

    public int getPolicyPrivacy(String phone) {
        HashMap<String, Object> param = new HashMap<>(1);
        param.put("phone", phone);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int resultCode, Object result) {
                // The data is stored only on success and only if it parsed into a PrivacyPolicy,
                // so any other payload leaves the cached content unchanged.
                if (resultCode == 0) {
                    Response response = (Response) result;
                    if (response != null) {
                        Object obj = response.data;
                        if (obj instanceof PrivacyPolicy) {
                            PrivacyPolicy privacyPolicy = (PrivacyPolicy) obj;
                            BTEngine.singleton().getSpMgr().getCommonSp().setPrivacyContent(privacyPolicy);
                        }
                    }
                }
            }
        };
        Type type = new TypeToken<Response<PrivacyPolicy>>() {
        }.getType();
        return mRPCClient.runGetHttps("/edu/privacy/policy/get", param, type, listener, null);
    }

    public int confirmPolicyPrivacy() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {
                if (resultCode == 0) {
                    // On success the value 2 is saved to the persistent show-privacy-dialog
                    // setting; failures leave it as it was.
                    BTEngine.singleton().getSpMgr().getPersistSp().setShowPrivacyDialog(2);
                }
            }

            @Override
            public void onResponse(int requestId, int resultCode, Object result) {

            }
        };
        return mRPCClient.runPostHttps("/edu/privacy/policy/confirm", null, null, CommonRes.class, listener);
    }

    /**
     * The caller supplies the listener. The token is set on the request object only when
     * non-empty, otherwise an H5Token with no token set is sent.
     */
    public int requestH5Token(String h5Token , @NonNull CloudCommand.OnResponseListener listener){
        H5Token bean = new H5Token();
        if (!TextUtils.isEmpty(h5Token)) {
            bean.setH5Token(h5Token);
        }
         return mRPCClient.runPostHttps("/auth/h5pub/token/exchange" , null , bean , H5TokenRes.class , listener);
    }

    public void deleteAll() {


    }
}
