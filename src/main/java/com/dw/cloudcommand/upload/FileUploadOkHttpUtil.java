/*
 * Uploads a whole file, or one byte range of it, as a multipart form part named file using OkHttp.
 * All instances share one static OkHttpClient built once with fixed timeouts. Each upload call
 * derives a client from it and adds whatever SSL, host name, DNS and header overrides a subclass
 * returns. The file part is streamed by a nested request body that seeks to mPosition, sends at
 * most the block length in reads of up to 2048 bytes and reports progress through
 * onFileUploadProgress. The result is wrapped in HttpResponse: 0 with the status code and body
 * text, or -1 with the IOException.
 */
package com.dw.cloudcommand.upload;

import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.dw.cloudcommand.upload.HttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileUploadOkHttpUtil {
    public String mUrl;
    public File mFile;
    /**
     * volatile so the double-checked locking in the constructor publishes a fully built client to
     * other threads.
     */
    public static volatile OkHttpClient mOkHttpClient;
    /**
     * Block upload: only mBlockSize bytes from mPosition are sent. A size < 0 sends the rest of
     * the file from mPosition.
     */
    public long mPosition = 0;
    public long mBlockSize = -1;

    public FileUploadOkHttpUtil(String url, File file, long position, long blockSize) {
        this(url, file);
        mPosition = position;
        mBlockSize = blockSize;
    }

    public FileUploadOkHttpUtil(String url, File file) {
        mUrl = url;
        mFile = file;
        // Only the first constructor to take the lock builds the client; later instances reuse it.
        if (mOkHttpClient == null) {
            synchronized (FileUploadOkHttpUtil.class) {
                if (mOkHttpClient == null) {
                    initOkHttpClient();
                }
            }
        }
    }

    public final void initOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The timeouts are connect 30 s, whole call 90 s, write 90 s and read 40 s. The call
        // timeout bounds the full upload, so a large file on a slow link can fail while bytes are
        // still moving.
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS)
                .callTimeout(90000,TimeUnit.MILLISECONDS)
                .writeTimeout(90000, TimeUnit.MILLISECONDS)
                .readTimeout(40000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true);
        mOkHttpClient = builder.build();
    }


    public HttpResponse upload() {
        // newBuilder shares the base client's connection pool and settings, so per-call overrides
        // leave the static client unchanged.
        OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
        SSLSocketFactory sslSocketFactory = customSslSocketFactory();
        X509TrustManager x509TrustManager = customTrustManager();
        // OkHttp takes the socket factory and trust manager together, so a custom factory is used
        // only when both hooks return one.
        if (sslSocketFactory != null && x509TrustManager != null) {
            builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
        }
        HostnameVerifier hostnameVerifier = customHostnameVerifier();
        if (hostnameVerifier != null) {
            builder.hostnameVerifier(hostnameVerifier);
        }
        Dns dns = customDNS();
        if (dns != null) {
            builder.dns(dns);
        }
        OkHttpClient client = builder.build();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", mFile.getName(), new FileRequestBody(this)
                        .create(MediaType.parse("multipart/form-data"), mFile, mPosition, mBlockSize))
                .build();
        Request.Builder requestBuilder = new Request.Builder()
                .url(mUrl)
                .post(body)
                .header("Accept","application/json");
        // header replaces any earlier value, so a custom Accept entry overrides the default. Null
        // keys and null or empty values are skipped.
        HashMap<String, String> headers = customHeaders();
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                if (key != null) {
                    String value = headers.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        requestBuilder.header(key, value);
                    }
                }
            }
        }
        Request request = requestBuilder.build();
        IOException e = null;
        Response response = null;
        String responseBody = null;
        try {
            // execute blocks the calling thread for the whole upload. Progress callbacks run on
            // that thread as the body is written.
            response = client.newCall(request).execute();
            ResponseBody body1 = response.body();
            // string reads the whole body as text before the response is closed.
            if (body1 != null) {
                responseBody = body1.string();
                response.close();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            e = ioException;
        }
        // Any HTTP status, error codes included, gives 0 here; -1 means no response arrived.
        if (response != null) {
            return new HttpResponse(0, response.code(), responseBody);
        } else {
            return new HttpResponse(-1, -1, e);
        }
    }

    /**
     * Receives the block length, not the file length, as the total.
     */
    public void onFileUploadProgress(long totalLength, long uploadedLength) {

    }

    @Nullable
    public SSLSocketFactory customSslSocketFactory() {
        return null;
    }
    @Nullable
    public X509TrustManager customTrustManager() {
        return null;
    }

    @Nullable
    protected HostnameVerifier customHostnameVerifier() {
        return null;
    }

    @Nullable
    protected Dns customDNS() {
        return null;
    }

    /**
     * Entries returned here are applied after the Accept header in upload.
     */
    protected HashMap<String, String> customHeaders() {
        return null;
    }

    /**
     * Holds the uploader only to forward progress to it.
     */
    private static class FileRequestBody {

        public FileUploadOkHttpUtil mUploadOkhttpUtil;

        public FileRequestBody(FileUploadOkHttpUtil uploadOkhttpUtil) {
            mUploadOkhttpUtil = uploadOkhttpUtil;
        }

        public RequestBody create(@Nullable final MediaType contentType, final File file, final long position, final long blockSize) {
            if (file == null) throw new NullPointerException("file == null");
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return contentType;
                }
                @Override
                public long contentLength() {
                    // Example: a 10000-byte file at position 8000 gives 2000 for blockSize -1, and
                    // min(4096, 2000) = 2000 for blockSize 4096. A position past the end gives 0.
                    return blockSize >= 0 ? Math.min(blockSize, Math.max(0, file.length() - position)) : Math.max(0, file.length() - position);
                }
                @Override
                public void writeTo(BufferedSink s) throws IOException {
                    Source source;
                    // a block starts at position
                    FileInputStream in = new FileInputStream(file);
                    // Seeks the channel so the Okio source starts reading at the block's first
                    // byte.
                    in.getChannel().position(position);
                    source = Okio.source(in);
                    try {
                        long total = 0;
                        long read;
                        Buffer buf = new Buffer();
                        long length = contentLength();
                        // Each read asks for at most the bytes still owed, so the loop never sends
                        // past the block end. It also stops early if the file ends first.
                        while (total < length && (read = source.read(buf, Math.min(2048, length - total))) != -1) {
                            s.write(buf, read);
                            total += read;
                            //这里上报进度
                            if (mUploadOkhttpUtil != null) {
                                mUploadOkhttpUtil.onFileUploadProgress(contentLength(), total);
                            }
                        }
                    } finally {
                        // Closing the Okio source also closes the FileInputStream.
                        source.close();
                    }
                }
            };
        }
    }
}
