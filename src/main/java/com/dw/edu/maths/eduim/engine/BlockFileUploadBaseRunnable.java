/*
 * Uploads a file to the server in blocks, splitting the work into three kinds of request. A
 * session is opened with start, which posts once per attempt for up to MAX_TRY_COUNT attempts.
 * uploadBlock then sends each FileBlock as a multipart request, and end either commits the upload
 * or cancels it. All three reach the host in mHost, which getServerHost fills from a host cached
 * in IMCommonSp for 24 hours or fetched again; changeHost clears the stored fetch time after a
 * failed start, so the next lookup asks the server again. Each request goes out over OkHttp or
 * Apache HttpClient, depending on a global switch, and is logged to analytics. run() does nothing
 * here, and this class never assigns mFileId and mSecret, so a caller must set them before
 * uploadBlock or end. Helpers clean up the per-file temp folder and its database rows, rebuild a
 * file from its block files, and keep per-id block counters for IM progress.
 */
package com.dw.edu.maths.eduim.engine;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.btime.module.tracklog.QbbApiHitBuilder;
import com.dw.cloudcommand.HttpGlobalConfig;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.upload.FileUploadOkHttpUtil;
import com.dw.core.utils.MD5Digest;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BtimeSwitcher;
import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.baselibrary.engine.OkHttpDns;
import com.dw.edu.maths.baselibrary.engine.net.AddHeadersRequestInterceptor;
import com.dw.edu.maths.baselibrary.engine.net.AddParamsRequestInterceptor;
import com.dw.edu.maths.baselibrary.engine.net.ApiNetLogListener;
import com.dw.edu.maths.baselibrary.engine.net.CloudCommandUtils;
import com.dw.edu.maths.baselibrary.engine.net.SignRequestInterceptor;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTFileUtils;
import com.dw.edu.maths.baselibrary.utils.BTLog;
import com.dw.edu.maths.baselibrary.utils.BTNetWorkUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.file.FileDataRes;
import com.dw.edu.maths.edubean.file.UploadServerRes;
import com.dw.edu.maths.eduim.engine.dao.BlockUploadDBAdapter;
import com.dw.edu.maths.eduim.engine.dao.TableBlockUpload;
import com.dw.edu.maths.eduim.engine.dao.TableBlockUpload.FileBlock;
import com.dw.edu.maths.eduim.sp.IMCommonSp;
import com.dw.loghub.builder.QbbNetHitBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Dns;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * Holds the per-upload state that the block requests share: the session's file id and secret, the
 * chosen host, and the last progress values that were reported.
 */
public class BlockFileUploadBaseRunnable extends FileUploadBaseRunnable {
    private static final String TAG = "BlockFileUploadBaseRunnable";
    /**
     * 128 * 1024 = 131072 bytes.
     */
    static int BLOCK_SIZE = 128 * 1024;
    /**
     * Caps the attempts in start's retry loop; uploadBlock takes a tryCount from its caller but
     * does not retry on its own.
     */
    public static final int MAX_TRY_COUNT = 3;
    /**
     * Sent as "fid" with every block and with end, and used by cancelUpload to find the temp
     * folder.
     */
    protected long mFileId;
    /**
     * Sent as "secret" next to mFileId in uploadBlock and end.
     */
    protected String mSecret;
    /**
     * Written by getServerHost and passed to getFileConnectUrl by start, end and uploadBlock.
     */
    protected String mHost;
    protected int mCurVideoBlockIndex;


    /**
     * When it equals "file", isFileFarm passes true to every connect URL, and canUseRegionFile
     * lets start switch host after an error.
     */
    protected String farm;
    /**
     * Last reported progress values. All are zeroed by resetLastProgressState, and only
     * mLastIMProgress is read in this class.
     */
    protected int mLastProgressPreAct = 0;
    protected int mLastProgress = 0;
    protected int mLastEventProgress = 0;
    protected int mLastIMProgress = 0;
    protected int mLastLitActProgress = 0;
    protected int mLastProgressPreLitAct = 0;
    protected int mLastLitWorkProgress = 0;
    protected int mLastProgressPreLitWork = 0;

    public BlockFileUploadBaseRunnable(LocalFileData localFile, long id, FileUploadListener listener, long parentId, long nodeId, int progressType) {
        super(localFile, id, listener, parentId, nodeId, progressType);
    }

    /**
     * Finds the block rows recorded for the file's upload temp path and takes the file id from the
     * first row to locate the temp folder. It deletes that folder and then the rows. A null
     * argument, or a path with no rows, does nothing.
     */
    public static void deleteTempFile(LocalFileData localFileData) {
        if (localFileData == null) {
            return;
        }
        final String uploadTempPath = localFileData.getUploadTempPath();
        TableBlockUpload adapter = TableBlockUpload.Instance();
        BlockUploadDBAdapter uploadDBAdapter = BlockUploadDBAdapter.Instance();
        ArrayList<FileBlock> fileBlocks = adapter.getFileBlocks(uploadDBAdapter, uploadTempPath);
        // The folder's name comes from a fileId stored in the rows, so without rows there is no
        // folder to find.
        if (fileBlocks.size() > 0) {
            // Every row for one temp path is read as belonging to the same upload, so the first
            // row's fileId names the folder.
            final long fileId = fileBlocks.get(0).fileId;
            String tempPath = getTempPath(fileId);
            File file = new File(tempPath);
            BTFileUtils.deleteFolder(file);
            //删除数据库中临时文件信息
            adapter.delete(uploadDBAdapter, uploadTempPath);
        }
    }

    /**
     * Builds <upload tmp dir>/block_upload/<id>, so id 42 maps to .../block_upload/42;
     * deleteTempFile, cancelUpload and the assembly output names all rely on this layout.
     */
    public static String getTempPath(long id) {
        return new File(new File(FileConfig.getUploadTmpFileDir(), "block_upload"), Long.toString(id)).getAbsolutePath();
    }

    /**
     * Empty here: no upload flow runs from this method, and the block steps are reached only
     * through the protected methods.
     */
    @Override
    public void run() {

    }

    /**
     * True only when farm is "file"; start reads it to decide whether an error should clear the
     * cached host.
     */
    protected boolean canUseRegionFile() {
        return TextUtils.equals("file", farm);
    }

    /**
     * Same test as canUseRegionFile; its result is passed to getFileConnectUrl by start, end and
     * uploadBlock.
     */
    protected boolean isFileFarm() {
        return TextUtils.equals("file", farm);
    }


    /**
     * Sets mHost and returns true when mHost ends up equal to the host that was cached before. A
     * cached, non-empty host younger than 24 hours is used without any request. Otherwise it asks
     * the server, and on rc 0 stores the new host, the area and the fetch time. On a non-zero rc,
     * an unparsable reply or an exception it keeps the old host.
     */
    protected boolean getServerHost() {
        IMCommonSp spRef = IMEngine.singleton().getImSpMgr().getmImCommonSp();
        final String oldHost = spRef.getUploadServerHost();
        // 86400000 ms is 24 hours. A fresh fetch time with an empty cached host still falls
        // through to a network request.
        if ((System.currentTimeMillis() - spRef.getUploadServerGetTime()) < 86400000L) {
            BTLog.d("qbb6", "getServerHost: in one hour, + oldHost = " + oldHost);
            if (!TextUtils.isEmpty(oldHost)) {
                mHost = oldHost;
                return true;
            }
        }
        String host = null;
        long start = SystemClock.elapsedRealtime();
        try {
            CloudCommandUtils.UrlRet urlRet = CloudCommandUtils.getFileConnectUrl(true,
                    "/file/upload/server/get", true, false);
            String url = urlRet.url;

            Request2 request = new Request2(url);
            // Records on the request whether HttpDNS was used and the original host name, for the
            // request layer to read.
            ArrayMap<String, Object> others = new ArrayMap<>(5);
            others.put("key_usedns", urlRet.useHttpDns);
            if (!TextUtils.isEmpty(urlRet.oriHost)) {
                others.put("key_ori_host", urlRet.oriHost);
            }
            request.setOthers(others);

            ArrayMap<String, Object> params = new ArrayMap<>();
            request.setParams(params);

            request.setNewHttp(BtimeSwitcher.isHttpUrlConnection());

            // Headers, then params, then signing: the signer runs on whatever the request holds at
            // that point, so it sees the additions of the first two.
            AddHeadersRequestInterceptor addHeadersRequestInterceptor = new AddHeadersRequestInterceptor();
            addHeadersRequestInterceptor.intercept(request);

            AddParamsRequestInterceptor addParamsRequestInterceptor = new AddParamsRequestInterceptor();
            addParamsRequestInterceptor.intercept(request);

            SignRequestInterceptor signRequestInterceptor = new SignRequestInterceptor();
            signRequestInterceptor.intercept(request);

            String response = null;
            // The transport is chosen per request by the flag set from BtimeSwitcher just above;
            // both branches leave the body in response, or null.
            if (request.isNewHttp()) {
                createOkHttpClient();
                Response2 response2 = mOkHttpClient.doingRequest(request);
                if (response2 != null) {
                    if (response2.isSuccess()) {
                        response = response2.getBodyString();
                    } else {
                        Throwable throwable = response2.getThrowable();
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                    }
                }
            } else {
                createHttpClient();
                HttpGet get = new HttpGet(request.getCompleteUrl());
                get.setHeader("Accept", "application/json");
                // With HttpDNS in use, the Host header carries the original host name.
                if (urlRet.useHttpDns && urlRet.oriHost != null) {
                    get.setHeader("Host", urlRet.oriHost);
                }
                ResponseHandler<String> obj = new BasicResponseHandler();
                // BasicResponseHandler throws for status codes of 300 and above, which lands in
                // the catch and keeps the old host.
                response = getHttpClient().execute(get, obj);
            }

            // Gson returns null for a null or empty body, which takes the else branch, so the old
            // host is kept.
            UploadServerRes res = GsonUtil.createGson().fromJson(response, UploadServerRes.class);
            if (res != null && res.getRc() == 0) {
                // The fetch time is refreshed on any rc 0, even one without server data, which
                // starts a new 24-hour window.
                spRef.updateUploadServerGetTime();
                if (res.getServer() != null) {
                    if (!TextUtils.isEmpty(res.getServer().getServer())) {
                        host = res.getServer().getServer();
                        spRef.updateUploadServerHost(host);
                    }
                    if (!TextUtils.isEmpty(res.getServer().getArea())) {
                        spRef.updateUploadServerArea(res.getServer().getArea());
                    }
                    BTLog.d("qbb6", "getServerHost: rc = ok, host = " + host + ", area : " + res.getServer().getArea());
                }
            } else {
                // The fetch time is not updated here, so the next call asks the server again
                // instead of trusting the cache.
                host = oldHost;
            }
        } catch (Exception e) {
            e.printStackTrace();
            BTLog.d("qbb6", "getServerHost: Exception host = " + oldHost);
            host = oldHost;
        }
        mHost = host;
        // Example: cached "a", fetched "b" gives mHost "b" and false; a failed fetch gives mHost
        // "a" and true.
        return TextUtils.equals(oldHost, host);
    }


    /**
     * Opens an upload session with type "file" and optional duration, farm, orgFid and orgSecret.
     * It returns the parsed FileDataRes, or null. After an error the result is null when farm is
     * "file", and the cached host is then cleared so the next getServerHost call fetches a new
     * one.
     */
    protected FileDataRes start() {
        LocalFileData localFile = mLocalFile;
        long begin = SystemClock.elapsedRealtime();
        boolean isNotFound = false;
        boolean isError = false;
        QbbNetHitBuilder builder = null;
        String url = null;
        int responseCode = -1;
        String response = null;
        FileDataRes dataRes = null;
        Request2 request = null;
        Throwable exception = null;
        try {
            CloudCommandUtils.UrlRet urlRet = CloudCommandUtils.getFileConnectUrl(mHost,
                    "/file/block/upload/start", true, mIMUpload, isFileFarm());
            url = urlRet.url;
            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("type", "file");
            if (mLocalFile.getDuration() != null) {
                params.put("duration", mLocalFile.getDuration().toString());
            }
            if (mLocalFile.getFarm() != null) {
                params.put("farm", mLocalFile.getFarm());
            }
            if (mLocalFile.getOriFid() != null) {
                params.put("orgFid", mLocalFile.getOriFid());
            }
            if (!TextUtils.isEmpty(mLocalFile.getOriSecret())) {
                params.put("orgSecret", mLocalFile.getOriSecret());
            }

            request = new Request2(url);
            ArrayMap<String, Object> others = new ArrayMap<>(5);
            others.put("key_usedns", urlRet.useHttpDns);
            if (!TextUtils.isEmpty(urlRet.oriHost)) {
                others.put("key_ori_host", urlRet.oriHost);
            }
            request.setOthers(others);
            request.setMode(Request2.MODE_POST);
            request.setParams(params);

            request.setNewHttp(BtimeSwitcher.isHttpUrlConnection());

            // Built with true here and for block uploads, while getServerHost and end use the
            // no-argument form.
            AddHeadersRequestInterceptor addHeadersRequestInterceptor = new AddHeadersRequestInterceptor(true);
            addHeadersRequestInterceptor.intercept(request);

            AddParamsRequestInterceptor addParamsRequestInterceptor = new AddParamsRequestInterceptor();
            addParamsRequestInterceptor.intercept(request);

            SignRequestInterceptor signRequestInterceptor = new SignRequestInterceptor();
            signRequestInterceptor.intercept(request);

            builder = new QbbNetHitBuilder(url, "POST");
            builder.requestStart();

            // Up to three attempts. A missing or unparsable body triggers retry++ and a 500 ms
            // sleep, so three empty replies take 1500 ms of sleep. Exceptions in the first two
            // attempts are swallowed, and one in the third is rethrown to the outer catch.
            int retry = 0;
            while (retry < MAX_TRY_COUNT) {
                try {
                    if (request.isNewHttp()) {
                        createOkHttpClient();
                        Response2 response2 = mOkHttpClient.doingRequest(request);
                        if (response2 != null) {
                            responseCode = response2.getHttpCode();
                            if (response2.isSuccess()) {
                                response = response2.getBodyString();
                                exception = null;
                            } else {
                                // The error is kept for the analytics record built in finally; the
                                // body is not set on this path.
                                exception = response2.getThrowable();
                                if (exception != null) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                    } else {
                        createHttpClient();
                        HttpPost post = new HttpPost(request.getCompleteUrl());
                        // On the HttpClient path, global headers are copied onto the post by hand,
                        // skipping empty keys or values.
                        ArrayMap<String, String> globalHeaders = HttpGlobalConfig.getInstance().getGlobalHeaders();
                        if (globalHeaders != null && !globalHeaders.isEmpty()) {
                            for (int i = 0, size = globalHeaders.size(); i < size; i++) {
                                try {
                                    final String key = globalHeaders.keyAt(i);
                                    final String value = globalHeaders.valueAt(i);
                                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                        post.setHeader(key, value);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        post.setHeader("Accept", "application/json");
                        if (urlRet.useHttpDns && urlRet.oriHost != null) {
                            post.setHeader("Host", urlRet.oriHost);
                        }

                        HttpClient httpClient = getHttpClient();

                        ResponseHandler<String> obj = new BasicResponseHandler();
                        HttpResponse response1 = httpClient.execute(post);
                        // The status is recorded before handleResponse, which throws for codes of
                        // 300 and above, so the log still shows the real code.
                        if (response1 != null && response1.getStatusLine() != null) {

                            responseCode = response1.getStatusLine().getStatusCode();
                        }
                        response = obj.handleResponse(response1);
                    }

                    // Any parsed object ends the loop, whatever its rc; a null from Gson counts as
                    // a failed attempt.
                    dataRes = GsonUtil.createGson().fromJson(response, FileDataRes.class);
                } catch (Exception e) {
                    // the error of the last attempt goes to the outer handler
                    if (retry == MAX_TRY_COUNT - 1) {
                        throw e;
                    }
                }
                if (dataRes != null) {
                    break;
                }
                retry++;
                SystemClock.sleep(500L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
            if (!isHD1Area()) {
                BTLog.d("qbb6", "start: exception not in hd1 and need change host");
                isError = true;
            }
        } finally {
            // One analytics event covers the whole call, using the last attempt's status, rc and
            // error. The body is attached only when a 2xx reply carried a non-zero rc.
            int rcCode = -1;
            if (dataRes != null) {
                rcCode = dataRes.getRc();
            }
            if (builder != null) {
                builder.property("Network_Request_Type", "Upload");
                builder.ok(responseCode == HttpURLConnection.HTTP_OK)
                        .statusCode(responseCode)
                        .property("Url", url).property("Rc", String.valueOf(rcCode));
                boolean isNewHttp = false;
                if (request != null) {
                    isNewHttp = request.isNewHttp();
                    if (rcCode != 0 && responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        builder.property("response", response);
                    }
                }
                builder.property("okhttp", isNewHttp ? "true" : "false");
                if (exception != null) {
                    builder.property("other_info", exception.getMessage());
                }
                ApiNetLogListener.addHttpDNSLog(builder, request);
                AliAnalytics.logNetworkEvent(
                        builder, "Upload",
                        responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE);
            }
            // rc 6022 asks for a host change in any area, not only outside HD1.
            if (dataRes != null && dataRes.getRc() == 6022) {
                isError = true;
                BTLog.d("qbb6", "start: rc = 6022, need change host");
            }
            if (BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext())) {
                if (dataRes == null) {
                    isNotFound = true;
                }
            }
        }
        // Example: rc 6022 with farm "file" clears the fetch time and returns null; with another
        // farm the 6022 result is returned to the caller.
        if (isError) {
            if (canUseRegionFile()) {
                changeHost();
                dataRes = null;
            }
        }
        return dataRes;
    }

    /**
     * Sends fid, secret, the cancel flag, count and the extension to the end endpoint, using the
     * synchronous path for IM uploads. It makes one attempt with no retry. The result is the
     * parsed FileDataRes, or null on an empty body or an exception.
     */
    protected FileDataRes end(boolean cancel, int count, String fileType, String fileMd5) {
        long begin = SystemClock.elapsedRealtime();
        QbbNetHitBuilder builder = null;
        Throwable exception = null;
        String url = null;
        int responseCode = -1;
        Request2 request = null;
        String response = null;
        try {
            CloudCommandUtils.UrlRet urlRet = CloudCommandUtils.getFileConnectUrl(mHost,
                    mIMUpload ? "/file/block/upload/syn/end" : "/file/block/upload/end", true, mIMUpload, isFileFarm());
            url = urlRet.url;

            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("fid", mFileId);
            params.put("secret", mSecret);
            params.put("cancel", cancel);
            params.put("count", count);
            params.put("ext", fileType);

            // A non-empty fileMd5 argument wins; otherwise the inherited md5String is sent if set,
            // and if both are empty no md5 goes out.
            if (!TextUtils.isEmpty(fileMd5)) {
                params.put("md5", fileMd5);
            } else if (!TextUtils.isEmpty(md5String)) {
                params.put("md5", md5String);
            }

            request = new Request2(url);
            ArrayMap<String, Object> others = new ArrayMap<>(5);
            others.put("key_usedns", urlRet.useHttpDns);
            if (!TextUtils.isEmpty(urlRet.oriHost)) {
                others.put("key_ori_host", urlRet.oriHost);
            }
            request.setOthers(others);
            request.setMode(Request2.MODE_POST);
            request.setParams(params);

            request.setNewHttp(BtimeSwitcher.isHttpUrlConnection());

            AddHeadersRequestInterceptor addHeadersRequestInterceptor = new AddHeadersRequestInterceptor();
            addHeadersRequestInterceptor.intercept(request);

            AddParamsRequestInterceptor addParamsRequestInterceptor = new AddParamsRequestInterceptor();
            addParamsRequestInterceptor.intercept(request);

            SignRequestInterceptor signRequestInterceptor = new SignRequestInterceptor();
            signRequestInterceptor.intercept(request);

            builder = new QbbNetHitBuilder(url, "POST");
            builder.requestStart();

            if (request.isNewHttp()) {
                createOkHttpClient();
                Response2 response2 = mOkHttpClient.doingRequest(request);
                if (response2 != null) {
                    responseCode = response2.getHttpCode();
                    if (response2.isSuccess()) {
                        response = response2.getBodyString();
                    } else {
                        exception = response2.getThrowable();
                        if (exception != null) {
                            exception.printStackTrace();
                        }
                    }
                }
            } else {
                createHttpClient();
                HttpPost post = new HttpPost(request.getCompleteUrl());
                ArrayMap<String, String> globalHeaders = HttpGlobalConfig.getInstance().getGlobalHeaders();
                if (globalHeaders != null && !globalHeaders.isEmpty()) {
                    for (int i = 0, size = globalHeaders.size(); i < size; i++) {
                        try {
                            final String key = globalHeaders.keyAt(i);
                            final String value = globalHeaders.valueAt(i);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                post.setHeader(key, value);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                post.setHeader("Accept", "application/json");
                if (urlRet.useHttpDns && urlRet.oriHost != null) {
                    post.setHeader("Host", urlRet.oriHost);
                }

                HttpClient httpClient = getHttpClient();

                ResponseHandler<String> obj = new BasicResponseHandler();
                HttpResponse response1 = httpClient.execute(post);
                // Reset so that a reply without a status line is logged as -1.
                responseCode = -1;
                if (response1 != null && response1.getStatusLine() != null) {

                    responseCode = response1.getStatusLine().getStatusCode();
                }
                response = obj.handleResponse(response1);
            }
            // No finally block here, so the analytics record is written separately on the success
            // path below and in the catch.
            FileDataRes dataRes = GsonUtil.createGson().fromJson(response, FileDataRes.class);
            int rcCode = -1;
            if (dataRes != null) {
                rcCode = dataRes.getRc();
            }
            if (builder != null) {
                builder.property("Network_Request_Type", "Upload");
                builder.ok(responseCode == HttpURLConnection.HTTP_OK)
                        .statusCode(responseCode)
                        .property("Url", url)
                        .property("Rc", String.valueOf(rcCode));
                boolean isNewHttp = false;
                if (request != null) {
                    isNewHttp = request.isNewHttp();
                    if (rcCode != 0 && responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        builder.property("response", response);
                    }
                }
                builder.property("okhttp", isNewHttp ? "true" : "false");
                if (exception != null) {
                    builder.property("other_info", exception.getMessage());
                }
                ApiNetLogListener.addHttpDNSLog(builder, request);
                AliAnalytics.logNetworkEvent(
                        builder, "Upload",
                        responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE);
            }
            // Returned whatever its rc; the caller must check rc itself.
            return dataRes;
        } catch (Exception e) {
            e.printStackTrace();
            if (builder != null) {
                builder.property("Network_Request_Type", "Upload");
                builder.ok(responseCode == HttpURLConnection.HTTP_OK)
                        .statusCode(responseCode)
                        .property("Url", url)
                        .property("Rc", String.valueOf(-1));
                boolean isNewHttp = false;
                if (request != null) {
                    isNewHttp = request.isNewHttp();
                    if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        builder.property("response", response);
                    }
                }
                builder.property("okhttp", isNewHttp ? "true" : "false");
                builder.property("other_info", e.getMessage());
                ApiNetLogListener.addHttpDNSLog(builder, request);
                AliAnalytics.logNetworkEvent(
                        builder, "Upload",
                        responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE);
            }
        }
        return null;
    }

    /**
     * Compares the stored upload area to "HD1" with both sides lower-cased, so "hd1" and "Hd1"
     * also match. An empty or missing area gives false.
     */
    protected boolean isHD1Area() {
        IMCommonSp imCommonSp = IMEngine.singleton().getImSpMgr().getmImCommonSp();
        final String uploadServerArea = imCommonSp.getUploadServerArea();
        return !TextUtils.isEmpty(uploadServerArea) && uploadServerArea.toLowerCase().equals("HD1".toLowerCase());
    }

    /**
     * Only removes the stored fetch time that getServerHost's 24-hour check reads; the cached host
     * string stays stored.
     */
    protected void changeHost() {
        IMCommonSp imCommonSp = IMEngine.singleton().getImSpMgr().getmImCommonSp();
        imCommonSp.removeUploadServerGetTime();
    }


    /**
     * Deletes the local block folder, tells the server to cancel, then drops the block rows for
     * uploadTempPath. The end result is ignored, so a failed cancel request still clears local
     * state.
     */
    protected void cancelUpload(int count, String uploadTempPath) {
        // 将断点续传临时文件全部删除
        File file = new File(getTempPath(mFileId));
        BTFileUtils.deleteFolder(file);
        //通知服务器删除文件或放弃写入
        end(true, count, BTFileUtils.getFileType(uploadTempPath), null);
        //删除数据库中临时文件信息
        TableBlockUpload.Instance().delete(BlockUploadDBAdapter.Instance(), uploadTempPath);
    }

    /**
     * Uploads one block and returns the server's rc. It returns 404 when the block's source file
     * is missing and 100 when no reply could be parsed, which includes every exception. A
     * useMemory block sends srcPath with startPos and size; any other block sends its own
     * indexPath file plus an md5 of it.
     */
    protected int uploadBlock(FileBlock fileBlock, int tryCount) {
        int fileIndex = fileBlock.index;
        String assemblyFilePath = fileBlock.srcPath;
        String uploadFilePath = fileBlock.indexPath;
        long blockSize = fileBlock.size;
        boolean useMemory = fileBlock.useMemory == 1;
        int position = fileBlock.startPos;
        long begin = SystemClock.elapsedRealtime();
        long fileLength = 0;
        boolean fileNotExists = false;
        QbbNetHitBuilder builder = null;
        CommonRes commonRes = null;
        String response = null;
        String otherInfo = null;
        int responseCode = -1;
        String url = null;
        try {
            File curFile = new File(uploadFilePath);
            // Memory blocks have no file of their own, so their range is read from the source file
            // instead.
            if (useMemory) {
                curFile = new File(assemblyFilePath);
            }
            if (curFile.exists()) {
                CloudCommandUtils.UrlRet urlRet = CloudCommandUtils.getFileConnectUrl(mHost,
                        "/file/block/upload", true, mIMUpload, isFileFarm());
                url = urlRet.url;

                ArrayMap<String, Object> params = new ArrayMap<>();
                params.put("fid", mFileId);
                params.put("secret", mSecret);
                params.put("index", fileIndex);
                // md5 is sent only for separate block files with data; if the digest fails, the
                // block goes out without it.
                if (!useMemory) {
                    long length = curFile.length();
                    if (length > 0) {
                        try {
                            params.put("md5", MD5Digest.getFileMD5(uploadFilePath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Request2 request = new Request2(url);
                ArrayMap<String, Object> others = new ArrayMap<>(2);
                others.put("key_usedns", urlRet.useHttpDns);
                if (!TextUtils.isEmpty(urlRet.oriHost)) {
                    others.put("key_ori_host", urlRet.oriHost);
                }
                request.setOthers(others);
                request.setMode(Request2.MODE_POST);
                request.setParams(params);

                request.setNewHttp(BtimeSwitcher.isHttpUrlConnection());

                AddHeadersRequestInterceptor addHeadersRequestInterceptor = new AddHeadersRequestInterceptor(true);
                addHeadersRequestInterceptor.intercept(request);

                AddParamsRequestInterceptor addParamsRequestInterceptor = new AddParamsRequestInterceptor();
                addParamsRequestInterceptor.intercept(request);

                SignRequestInterceptor signRequestInterceptor = new SignRequestInterceptor();
                signRequestInterceptor.intercept(request);

                builder = new QbbNetHitBuilder(url, "POST");
                builder.property("Network_Request_Type", "Upload");
                builder.requestStart();
                // Unlike start and end, the HttpDNS details are added to the log record before the
                // request is sent.
                ApiNetLogListener.addHttpDNSLog(builder, request);

                FileBodyEx fileBody = null;
                HttpPost post = null;
                try {
                    // The length that addLog reports: the block size for memory blocks, the file
                    // length otherwise.
                    fileLength = useMemory ? blockSize : curFile.length();

                    if (request.isNewHttp()) {
                        builder.property("okhttp", "true");
                        final boolean useDns = urlRet.useHttpDns;
                        final String oriHost = urlRet.oriHost;
                        FileUploadOkHttpUtil util;
                        if (useMemory) {
                            // The range constructor is used for memory blocks and the whole-file
                            // constructor below for the rest; both override the same three hooks.
                            util = new FileUploadOkHttpUtil(request.getCompleteUrl(), curFile, position, blockSize) {
                                @Override
                                protected HashMap<String, String> customHeaders() {
                                    if (useDns && oriHost != null) {
                                        HashMap<String, String> headers = new HashMap<>();
                                        headers.put("Host", oriHost);
                                        return headers;
                                    }
                                    return null;
                                }

                                @Override
                                protected Dns customDNS() {
                                    // The OkHttpDns resolver is supplied whether or not HttpDNS
                                    // was chosen for this URL.
                                    return OkHttpDns.getInstance();
                                }

                                @Override
                                protected HostnameVerifier customHostnameVerifier() {
                                    return new HostnameVerifier() {
                                        @Override
                                        public boolean verify(String hostname, SSLSession session) {
                                            // with HttpDNS the certificate belongs to the original host
                                            String expectedHost = useDns && oriHost != null ? oriHost : hostname;
                                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(expectedHost, session);
                                        }
                                    };
                                }
                            };
                        } else {
                            util = new FileUploadOkHttpUtil(request.getCompleteUrl(), curFile) {
                                @Override
                                protected HashMap<String, String> customHeaders() {
                                    if (useDns && oriHost != null) {
                                        HashMap<String, String> headers = new HashMap<>();
                                        headers.put("Host", oriHost);
                                        return headers;
                                    }
                                    return null;
                                }

                                @Override
                                protected Dns customDNS() {
                                    return OkHttpDns.getInstance();
                                }

                                @Override
                                protected HostnameVerifier customHostnameVerifier() {
                                    return new HostnameVerifier() {
                                        @Override
                                        public boolean verify(String hostname, SSLSession session) {
                                            // with HttpDNS the certificate belongs to the original host
                                            String expectedHost = useDns && oriHost != null ? oriHost : hostname;
                                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(expectedHost, session);
                                        }
                                    };
                                }
                            };
                        }
                        com.dw.cloudcommand.upload.HttpResponse response2 = null;
                        try {
                            // Progress is reported in finally, so a failed or throwing upload
                            // still reports the current counters.
                            response2 = util.upload();
                        } finally {
                            notifyProgress();
                        }
                        if (response2 != null) {
                            Throwable throwable = response2.getThrowable();
                            if (throwable != null) {
                                // Rethrown to the outer catch(Throwable), which makes the method
                                // return 100.
                                throw throwable;
                            }
                            responseCode = response2.getStatusCode();
                            Object responseObj = response2.getResponseBody();
                            // A non-string body leaves response null, so commonRes stays null and
                            // the result is 100.
                            if (responseObj instanceof String) {
                                response = (String) responseObj;
                            }
                        }
                    } else {
                        builder.property("okhttp", "false");
                        createHttpClient();
                        post = new HttpPost(request.getCompleteUrl());
                        MultipartEntity entity = null;
                        entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                        if (useMemory) {
                            fileBody = new FileBodyEx(curFile, position, blockSize);
                        } else {
                            fileBody = new FileBodyEx(curFile);
                        }
                        // Registered before sending and removed in the outer finally, even on
                        // failure; that finally also runs with null on the OkHttp path.
                        addFileBody(fileBody);
                        entity.addPart("file", fileBody);
                        post.setEntity(entity);
                        ArrayMap<String, String> globalHeaders = HttpGlobalConfig.getInstance().getGlobalHeaders();
                        if (globalHeaders != null && !globalHeaders.isEmpty()) {
                            for (int i = 0, size = globalHeaders.size(); i < size; i++) {
                                try {
                                    final String key = globalHeaders.keyAt(i);
                                    final String value = globalHeaders.valueAt(i);
                                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                        post.setHeader(key, value);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        post.setHeader("Accept", "application/json");
                        if (urlRet.useHttpDns && urlRet.oriHost != null) {
                            post.setHeader("Host", urlRet.oriHost);
                        }

                        HttpClient httpClient = getHttpClient();

                        ResponseHandler<String> obj = new BasicResponseHandler();
                        HttpResponse response1 = null;
                        try {
                            response1 = httpClient.execute(post);
                        } finally {
                            notifyProgress();
                        }
                        if (response1 != null && response1.getStatusLine() != null) {
                            responseCode = response1.getStatusLine().getStatusCode();
                        }
                        // Throws for status 300 and above, so the result is 100 while the recorded
                        // status still reaches the log.
                        response = obj.handleResponse(response1);
                    }
                } finally {
                    removeFileBody(fileBody);
                }

                commonRes = GsonUtil.createGson().fromJson(response, CommonRes.class);
            } else {
                otherInfo = "useMemory: " + useMemory + " fileNotExist";
                fileNotExists = true;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Nothing is logged for a canceled upload.
            if (!isCanceled()) {
                addLog(builder, url, responseCode, commonRes, response, fileLength, otherInfo, tryCount);
            }
        }

        // A missing file is checked before a missing reply, so it gives 404 even though commonRes
        // is also null.
        if (fileNotExists) {
            return 404;
        }
        if (commonRes == null) {
            return 100;
        }
        return commonRes.getRc();
    }

    /**
     * Marks the event ok only for HTTP 2xx and always sets error code 1007. It adds Rc only when a
     * reply was parsed. A second API-level event is sent only when the parsed rc is non-zero. A
     * null builder, which happens when the file was missing or setup threw, sends nothing.
     */
    private void addLog(QbbNetHitBuilder builder, String url, int responseCode, CommonRes commonRes, String response, long fileLength, String otherInfo, int tryCount) {
        if (builder != null) {
            builder.ok(responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE)
                    .loadBytes(fileLength)
                    .statusCode(responseCode)
                    .errorCode(1007)
                    .property("Network_Request_Type", "Upload")
                    .property("Url", url)
                    .property("error_url", url)
                    .property("other_info", otherInfo)
                    .property("tryCount", "" + tryCount);
            if (commonRes != null) {
                builder.property("Rc", String.valueOf(commonRes.getRc()));
            }
            AliAnalytics.logNetworkEvent(
                    builder, "Upload",
                    responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE);
            if (commonRes != null && commonRes.getRc() != 0) {
                QbbApiHitBuilder apiHitBuilder = new QbbApiHitBuilder();
                apiHitBuilder.url(url)
                        .statusCode(responseCode)
                        .bodySize(fileLength)
                        .errorInfo(response)
                        .otherInfo(otherInfo);
                apiHitBuilder.rcCode(commonRes.getRc());
                AliAnalytics.logNetworkEvent(apiHitBuilder);
            }
        }
    }

    protected String getAssemblyOutputFile(long fileId) {
        // Gives <temp folder>/<current millis>.mp4; two calls in the same millisecond for one id
        // return the same path.
        return getTempPath(fileId) + File.separator + System.currentTimeMillis() + ".mp4";
    }

    protected String getImageAssemblyOutput(long fileId) {
        // Same layout as getAssemblyOutputFile but with .jpg.
        return getTempPath(fileId) + File.separator + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Opens dstFileName in append mode, so any existing content stays in front, and copies each
     * block's indexPath file in list order. It stops at the first block that fails. It returns
     * false for a null or empty list, a failed block or any exception, and on failure the partly
     * written file is left in place.
     */
    protected boolean assemblyFileFromBlocks(ArrayList<FileBlock> blocks, String dstFileName) {
        boolean ret = false;
        if (blocks == null || blocks.isEmpty()) {
            return ret;
        }
        byte[] buffer = new byte[1024 * 100];
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dstFileName, true);
            boolean written = true;
            for (int i = 0; i < blocks.size(); i++) {
                FileBlock fileBlock = blocks.get(i);
                // A null entry is skipped and keeps the previous block's result, so it neither
                // adds data nor stops the copy.
                if (fileBlock != null) {
                    written = writeBlock(fos, fileBlock.indexPath, buffer);
                }
                if (!written) {
                    break;
                }
            }
            ret = written;
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Copies one block file into fos using the shared 100 KB buffer. It returns true only if
     * available() reported data and the copy finished without an exception, so a missing or empty
     * block file gives false.
     */
    private boolean writeBlock(FileOutputStream fos, String filePath, byte[] buffer) {
        boolean ret = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            int size = fis.available();
            if (size > 0) {
                int len = -1;
                // read returns -1 at end of file, which ends the loop; with a non-empty buffer it
                // never returns 0.
                do {
                    len = fis.read(buffer);
                    if (len > 0) {
                        fos.write(buffer, 0, len);
                    }
                } while (len > 0);
                ret = true;
            }
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Clears mRunning before calling back, so the listener already sees the runnable as stopped.
     */
    protected void notifyFileUploadDone(LocalFileData localFile, FileDataRes dataRes, String absoluteFile) {
        mRunning = false;
        if (mListener != null) {
            mListener.onFileUploadDone(localFile, dataRes, absoluteFile);
        }
    }


    /**
     * Only for progress type 3. It derives a percentage from the per-id counters in
     * mImUploadedBlocks and mImTotalBlocks; for example 5 of 12 blocks gives 500 / 12 = 41. A
     * value is sent only when it is above mLastIMProgress and below 100, so a repeated value is
     * suppressed and 100 is never sent from here.
     */
    private void notifyProgress() {
        if (mProgressType == 3) {

            int uploadedBlockNums = 0;
            int totalBlockNums = 0;
            if (mImUploadedBlocks != null && mImUploadedBlocks.containsKey(mId)) {
                uploadedBlockNums = mImUploadedBlocks.get(mId);
            }
            if (mImTotalBlocks != null && mImTotalBlocks.containsKey(mId)) {
                totalBlockNums = mImTotalBlocks.get(mId);
            }
            int progress = 0;

            if (totalBlockNums > 0) {
                progress = uploadedBlockNums * 100 / totalBlockNums;
            }
            if (mListener != null && progress < 100 && progress > mLastIMProgress) {
                mLastIMProgress = progress;
                mListener.onNewProgress(mLocalFile, progress, mId);
            }
        }
    }

    /**
     * Adds one to this id's uploaded-block counter for progress type 3, creating the map on first
     * use. Example: a count of 4 becomes 5; with no entry the count starts at 1.
     */
    protected void updateUploadedBlock() {
        if (mProgressType == 3) {
            if (mImUploadedBlocks == null) {
                mImUploadedBlocks = new ConcurrentHashMap<>();
            }
            int uploadedBlockNums = 0;
            if (mImUploadedBlocks.containsKey(mId)) {
                Integer value = mImUploadedBlocks.get(mId);
                if (value != null) {
                    uploadedBlockNums = value.intValue();
                }
                mImUploadedBlocks.remove(mId);
            }
            mImUploadedBlocks.put(mId, ++uploadedBlockNums);
        }
    }

    /**
     * notifyProgress only sends values above the last one, so these must be zeroed before an
     * upload restarts, or its early progress would be suppressed.
     */
    protected void resetLastProgressState() {
        mLastEventProgress = 0;
        mLastProgress = 0;
        mLastProgressPreAct = 0;
        mLastIMProgress = 0;
        mLastLitActProgress = 0;
        mLastProgressPreLitAct = 0;
        mLastLitWorkProgress = 0;
        mLastProgressPreLitWork = 0;
    }
}
