/*
 * Issues the app's general server calls: client config, feedback, international phone codes,
 * mini-program URL, update check, download-URL check and avatar upload. Most methods build a
 * CloudCommand listener, hand it to mRPCClient's runGetHttps or runPostHttps, and return the
 * request id. Results are written to the SettingSp or CommonSp preferences, or to public fields
 * that callers read after the request completes. uploadHead instead does its work on
 * BTExecutorService and reports through a FileUploadListener. checkAppVersion relies on
 * isDownLoadUrlValid, which checks the download URL's signature against the app secret from
 * Config.
 */
package com.dw.edu.maths.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.net.HttpResponse;
import com.dw.btime.core.net.Request;
import com.dw.btime.core.net.upload.FileUploadHttpUrlConnection;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.BaseMgr;
import com.dw.btime.engine.FileUploadListener;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.dto.auc.AucRes;
import com.dw.edu.maths.dto.commons.AppVersionRes;
import com.dw.edu.maths.dto.commons.ClientConfigRes;
import com.dw.edu.maths.dto.commons.CommonRes;
import com.dw.edu.maths.dto.commons.IntlPhoneCode;
import com.dw.edu.maths.dto.commons.IntlPhoneCodeListRes;
import com.dw.edu.maths.dto.feedback.api.Feedback;
import com.dw.edu.maths.dto.feedback.api.FeedbackContactRes;
import com.dw.edu.maths.dto.file.FileData;
import com.dw.edu.maths.dto.file.FileDataRes;
import com.dw.edu.maths.dto.mall.api.edu.MiniProgramQbb6UrlRes;
import com.dw.edu.maths.dto.mall.api.edu.Qbb6UrlTarget;
import com.dw.edu.maths.dto.medal.api.MedalsType;
import com.dw.edu.maths.sp.SettingSp;
import com.dw.edu.maths.util.BTDeviceInfoUtils;
import com.dw.edu.maths.util.GsonUtil;
import com.dw.edu.maths.util.Sha1Util;
import com.dw.edu.maths.util.Utils;
import com.dw.edu.maths.view.update.UpdateVersionItem;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CommonMgr extends BaseMgr {
    public static final int COMMON_NO                   = 0;
    public static final int COMMON_YES                  = 1;

    /**
     * Redirect-resolved download URL from the latest successful update check. Each rc 0 response
     * resets it to null. When it is non-empty it is preferred over the raw URL, both in the saved
     * update item and in the "url" Bundle entry.
     */
    public String                  mDownloadUrl;
    /**
     * Set only by requestRegionCode's afterResponse on rc 0, so it stays null until such a
     * response arrives.
     */
    public List<IntlPhoneCode>     mIntlPhoneCodes;

    public CommonMgr() {
        super("CommonMgr");
    }

    @Override
    public void init(Context context){
        super.init(context);
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    public void deleteAll() {
    }

    /**
     * On rc 0, onResponse saves the medal types through the medal manager, and afterResponse
     * passes the same result to onConfigGet. Null results or lists are skipped. Returns the
     * request id from runGetHttps.
     */
    public int refreshGetClientConfig() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener(){
            @Override
            public void onResponse(int requestID, int rc, Object result) {
                if(rc == 0){
                    ClientConfigRes res = (ClientConfigRes) result;
                    if (res != null) {
                        List<MedalsType> list = res.getMedalsTypeList();
                        if (list != null) {
                            BTEngine.singleton().getMedalMgr().saveMedals(list);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object result, Bundle param) {
                if(rc == 0){
                    onConfigGet((ClientConfigRes) result);
                }
            }
        };
        return mRPCClient.runGetHttps("/edu/common/client/config/get", null, ClientConfigRes.class, listener, null);
    }

    /**
     * Writes the relationship codes to SettingSp only when both the response and its list are
     * non-null; otherwise the previously saved list is left in place.
     */
    public final void onConfigGet(ClientConfigRes res) {
        if (res != null) {
            SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
            if (res.getRelationShipCodes() != null) {
                settingSp.setRelationshipList(res.getRelationShipCodes());
            }
        }
    }

    /**
     * Packs text, contact and install channel into one "%"-joined string. For example, text "hi",
     * contact "a@b" and channel "c1" give "hi%a@b%c1". The source is fixed at 3, and the listener
     * ignores the response.
     */
    public int requestAddFeedBack(final Context context, String text, String contact) {
        Feedback feedback = new Feedback();
        feedback.setText(text + "%" + contact + "%" + BTDeviceInfoUtils.getChannel(context));
        feedback.setSource(3);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object result) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object result, Bundle param) {
            }
        };
        // The Feedback object goes as the POST body, with no URL parameters.
        return mRPCClient.runPostHttps("/feedback/add/with/image", null, feedback, CommonRes.class, listener);
    }

    /**
     * On rc 0 with a non-null response, the contact list is cached in SettingSp exactly as
     * received, including a null list.
     */
    public int requestFeedbackContact() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object result) {
                if(rc == 0){
                    FeedbackContactRes res = (FeedbackContactRes) result;
                    if(res != null){
                        List<String> list = res.getContacts();
                        //缓存到sp中
                        BTEngine.singleton().getSpMgr().getSettingSp().setFeedbackContact(list);
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object result, Bundle param) {
            }
        };
        return mRPCClient.runGetHttps("/edu/feedback/contact/get", null, FeedbackContactRes.class, listener, null);
    }

    public List<IntlPhoneCode> getIntlPhoneCodes() {
        return mIntlPhoneCodes;
    }

    /**
     * Loads the international phone code list into mIntlPhoneCodes in afterResponse; onResponse
     * does nothing.
     */
    public int requestRegionCode() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object result) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object result, Bundle param) {
                if (rc == 0) {
                    IntlPhoneCodeListRes res = (IntlPhoneCodeListRes) result;
                    if (res != null) {
                        mIntlPhoneCodes = res.getIntlPhoneCodes();
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/commons/intlphonecode/get", null, IntlPhoneCodeListRes.class,
                listener, null);
    }

    /**
     * Returns 0 with no upload when no temp file can be made, and the listener then gets (100, 0,
     * null). Otherwise it returns a fresh request id at once while a worker thread does the work.
     * Every later outcome reaches the listener with that id: 106 when the image copy fails, the
     * response's own result code on a transport error, or else the server rc, which stays 107 when
     * the body does not parse.
     */
    public int uploadHead(final String srcPath, FileUploadListener uploadListener) {
        // The source file's type becomes the temp file's suffix; File.createTempFile falls back to
        // ".tmp" when the suffix is null.
        String ext = FileUtils.getFileType(srcPath);
        if (ext == null)
            ext = null;
        File tmpDir = null;
        try {
            // Only the path of this empty temp file is kept. The worker removes the file and
            // writes the scaled copy at the same path.
            tmpDir = File.createTempFile("avatar", ext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tmpDir == null) {
            if (uploadListener != null) {
                uploadListener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final String tempPath = tmpDir.getAbsolutePath();
        // The id is generated before the background work starts, so the caller can match the
        // asynchronous callbacks to this upload.
        final int requestID = mRPCClient.generateRequestID();
        final FileUploadListener finalUploadListener = uploadListener;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                File tempFile = new File(tempPath);
                // Clears the empty file made by createTempFile, so that copyPhoto writes a new
                // file at this path.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                try {
                    // An OutOfMemoryException leaves success false, which leads to the 106 path
                    // below.
                    success = BTBitmapUtils.copyPhoto(srcPath, tempPath, Config.MAX_AVATAR_WIDTH, Config.MAX_AVATAR_HEIGHT, Config.AVATAR_JPG_QUALITY,0,0);
                } catch (OutOfMemoryException e){
                    e.printStackTrace();
                }
                // On failure the temp file is removed before returning, so a failed copy leaves
                // nothing behind.
                if (!success) {
                    if (finalUploadListener != null) {
                        finalUploadListener.onFileUpload(106, requestID, null);
                    }
                    if (tempFile.exists())
                        tempFile.delete();
                    return;
                }
                final LocalFileData localFileData = new LocalFileData();
                String ext = FileUtils.getFileType(srcPath);
                // The file type comes from the source path's extension, not from the temp file.
                localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(ext));
                localFileData.setUploadTempPath(tempPath);
                localFileData.setFarm("avatar");
                Map<String, Object> requestParam = new HashMap<String, Object>();
                requestParam.put("type", "file");

                // The farm was set to "avatar" just above, so the farm parameter is always sent.
                if (localFileData.getFarm() != null)
                    requestParam.put("farm", localFileData.getFarm());
                // This Request is never sent itself. getFileApiUrl builds the upload URL from it,
                // and the connection hooks below then read its isUseHttpDNS and oriHost fields.
                Request request = new Request(0, null);
                request.api = "/file/upload";
                request.isGet = false;
                request.requestParam = requestParam;

                String url = BTEngine.singleton().getCloudCommand().getFileApiUrl(request,
                        "/file/upload", true, requestParam, 1000);

                final Request finalRequest=request;

                FileUploadHttpUrlConnection con = new FileUploadHttpUrlConnection(url, tempFile){
                    @Override
                    public void customUrlConnection(HttpURLConnection con){
                        super.customUrlConnection(con);
                        // When HttpDNS is in use, the original host name goes in the Host header,
                        // so the server sees the request as addressed by name.
                        if(finalRequest.isUseHttpDNS){
                            String originHost = finalRequest.oriHost;
                            if(originHost != null){
                                con.addRequestProperty("Host",originHost);
                            }
                        }

                        if(con instanceof HttpsURLConnection){
                            try {
                                ((HttpsURLConnection) con).setSSLSocketFactory(
                                        BTEngine.singleton().getCloudCommand().initBTSSLSocketFactory(finalRequest,false));

                                ((HttpsURLConnection) con).setHostnameVerifier(new HostnameVerifier() {
                                    @Override
                                    public boolean verify(String hostname, SSLSession session) {
                                        // Verifies the certificate against the original host name
                                        // rather than the connected address, using the platform's
                                        // default hostname verifier.
                                        if(finalRequest.isUseHttpDNS){
                                            String host = finalRequest.oriHost;
                                            if(host != null)
                                                hostname = host;
                                        }
                                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                                    }
                                });
                            } catch (Exception e) {
                                // A failure while setting up SSL is only logged; the connection
                                // keeps whatever SSL settings it already had.
                                e.printStackTrace();
                            }
                        }
                    }
                };

                con.prepare();
                // The upload runs synchronously on this worker thread, and its outcome is read
                // from the returned response.
                HttpResponse response = con.startUpload();

                // On a transport error the listener gets the response's own result code with
                // this upload's request id.
                if(response.getThrowable() != null){
                    response.getThrowable().printStackTrace();
                    if (finalUploadListener != null) {
                        finalUploadListener.onFileUpload(response.getResultCode(), requestID, null);
                    }
                    if (tempFile.exists())
                        tempFile.delete();
                    return;
                }
                // Only a String body is parsed. Any other body leaves str null, Gson's fromJson
                // returns null for it, and rc stays 107.
                Object body = response.getResponseBody();
                String str = null;
                if (body instanceof String) {
                    str = (String) body;
                }
                Gson gson = GsonUtil.createGson();
                FileDataRes res = null;
                int rc = 107;
                FileData fileData = null;
                try {
                    res = gson.fromJson(str, FileDataRes.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (res != null) {
                    rc = res.getRc();
                    fileData = res.getFileData();
                }
                if (finalUploadListener != null) {
                    finalUploadListener.onFileUpload(rc, requestID, fileData);
                }

                // The temp file is removed after the listener is told, and any error during the
                // delete is swallowed.
                if(tempFile.exists()){
                    try{
                        tempFile.delete();
                    }catch (Exception e){
                    }
                }
            }
        });
        return requestID;
    }

    /**
     * Throttled to once per day. If the last successful fetch was within 24*60*60*1000 =
     * 86,400,000 ms, it returns 0 and sends no request. The timestamp is written only on rc 0, so
     * a failed fetch is retried on the next call. Otherwise it asks for the math contact page URL
     * and stores it in CommonSp.
     */
    public int getMicroProgramServiceUrl() {
        long lastRequestTime = BTEngine.singleton().getSpMgr().getCommonSp().getLastMicroRequestTime();
        long timeInterval = System.currentTimeMillis() - lastRequestTime;
        if(timeInterval <= (24*60*60*1000)){
            return 0;
        }

        Map<String, Object> requestParam = new HashMap<String, Object>(1);
        requestParam.put("target", Qbb6UrlTarget.MATH_CONTACT_PAGE);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object result) {
                if(rc == 0){
                    BTEngine.singleton().getSpMgr().getCommonSp().setLastMicroRequestTime(System.currentTimeMillis());
                    MiniProgramQbb6UrlRes res = (MiniProgramQbb6UrlRes) result;
                    if (res != null) {
                        String url = res.getQbb6Url();
                        BTEngine.singleton().getSpMgr().getCommonSp().setMicroProgramServiceUrl(url);
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object result, Bundle param) {

            }
        };
        return mRPCClient.runGetHttps("/miniprogram/path/qbb6url/get", requestParam, MiniProgramQbb6UrlRes.class, listener, null);
    }

    /**
     * Sends the app name, its version code, the device API level, and updateEntry, which is 1 when
     * called from the settings page and 0 otherwise. The result is merged into SettingSp's saved
     * UpdateVersionItem, and afterResponse puts the download URL into the Bundle.
     */
    public int checkAppVersion(final String appName, final int versionCode, final boolean isSettingPage) {
        Map<String, Object> requestParam = new HashMap<String, Object>(4);
        requestParam.put("appName", appName);
        requestParam.put("appVCode", versionCode);
        requestParam.put("deviceApiLevel", Build.VERSION.SDK_INT);
        requestParam.put("updateEntry", isSettingPage ? 1 : 0);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object result) {
                if(rc == 0){
                    // The check time is recorded on every rc 0 response, even for another app name
                    // or when no new version is offered.
                    BTEngine.singleton().getSpMgr().getCommonSp().setLastAppCheckUpdateTime(System.currentTimeMillis());
                    mDownloadUrl = null;
                    AppVersionRes res = (AppVersionRes) result;
                    // Responses for any app name other than Config.APP_NAME leave the saved update
                    // item untouched.
                    if(res != null && Config.APP_NAME.equals(appName)){
                        UpdateVersionItem updateItem = BTEngine.singleton().getSpMgr().getSettingSp().getUpdateVersionItem();
                        if(updateItem == null){
                            updateItem = new UpdateVersionItem();
                        }
                        updateItem.setUpdateTime(System.currentTimeMillis());
                        // When the server omits these flags, the defaults are no forced dialog (0)
                        // and a cancellable dialog (1).
                        int flag = 0;
                        if(res.getForceShowDialog() != null){
                            flag = res.getForceShowDialog();
                        }
                        int cancelFlag = 1;
                        if(res.getCanCancel() != null){
                            cancelFlag = res.getCanCancel();
                        }
                        // The item is changed only when the server reports a new version with a
                        // version code and a download URL whose signature passes
                        // isDownLoadUrlValid.
                        if(res.isNewVersion() && res.getVersionCode() != null &&
                                isDownLoadUrlValid(res.getDownloadUrl(), res.getDownloadUrlSign())){
                            // For example, with a saved lastVersionCode of 120, a server code of
                            // 121 refills every field and marks the item unshown. A server code of
                            // 120 again changes nothing, unless a forced dialog is requested
                            // outside the settings page, which only clears the shown flag.
                            if(res.getVersionCode().intValue() != updateItem.getLastVersionCode()) {
                                updateItem.setHasNewVersion(res.isNewVersion());
                                updateItem.setDes(res.getDes());
                                // The redirect-resolved URL is stored when it is non-empty;
                                // otherwise the raw URL from the response is stored.
                                mDownloadUrl = Utils.getRedirectUrl(res.getDownloadUrl());
                                updateItem.setDownloadUrl( !TextUtils.isEmpty(mDownloadUrl) ? mDownloadUrl : res.getDownloadUrl());
                                updateItem.setVersion(res.getVersion());
                                updateItem.setLastVersionCode(res.getVersionCode());
                                updateItem.setEncryptionCode(res.getEncryptionCode());
                                updateItem.setUpgradeTitle(res.getUpdateTitle());
                                updateItem.setUpdateButtonText(res.getUpdateButtonText());
                                updateItem.setForceShowDialog(flag == 1 ? true : false);
                                updateItem.setCanCancel(cancelFlag == 1 ? true : false);
                                updateItem.setLogTrackInfo(res.getLogTrackInfo());
                                // 重新设置下是否显示过的标志位
                                updateItem.setShown(false);
                            }else if(flag == 1 && !isSettingPage){
                                updateItem.setShown(false);
                            }
                        }
                        // Saved whenever the app name matches, so updateTime is refreshed even
                        // when no version fields changed.
                        BTEngine.singleton().getSpMgr().getSettingSp().setUpdateVersionItem(updateItem);
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object result, Bundle param) {
                // The "url" Bundle entry gets mDownloadUrl when it is non-empty, otherwise the
                // response's raw download URL, or null when rc is non-zero or the result is null.
                String url = null;
                if(rc == 0){
                    AppVersionRes res = (AppVersionRes) result;
                    if(res != null){
                        url = res.getDownloadUrl();
                    }
                }
                param.putString("url", !TextUtils.isEmpty(mDownloadUrl) ? mDownloadUrl : url);
            }
        };
        return mRPCClient.runGetHttps("/commons/check/app/update/v2", requestParam, AppVersionRes.class, listener, null);
    }

    /**
     * Recomputes the HMAC of the URL, keyed with Config's app secret, and compares it with sign as
     * case-sensitive strings. An empty url or sign, or any exception during the calculation,
     * yields false.
     */
    public static boolean isDownLoadUrlValid(String url, String sign) {
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(sign)){
            return false;
        }
        Config config = BTEngine.singleton().getConfig();
        try {
            String calSign = Sha1Util.calculateRFC2104HMAC(url, config.getAppSecret());
            return sign.equals(calSign);
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares against String.valueOf(Boolean.TRUE), which is "true". For example, "a?x=true"
     * gives true, while "a?x=TRUE" gives false because the match is case-sensitive. A null or
     * empty string gives false.
     */
    public static boolean needAuc (String str){
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.endsWith(String.valueOf(Boolean.TRUE));
    }

    /**
     * Posts the url as a request parameter with no body. The listener ignores the response, and
     * the method returns only the request id.
     */
    public int getAucUrl(String url) {

        Map<String, Object> requestParam = new HashMap<String, Object>(1);
        requestParam.put("url", url);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object result) {

            }

            @Override
            public void afterResponse(int requestID, int rc, Object result, Bundle param) {

            }
        };
        return mRPCClient.runPostHttps("/auc/geturl", requestParam, null, AucRes.class,
                listener);
    }
}
