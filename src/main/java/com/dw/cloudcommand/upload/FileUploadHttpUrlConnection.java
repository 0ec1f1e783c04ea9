/*
 * Uploads one file to a URL as a multipart/form-data POST over HttpURLConnection. prepare checks
 * the file and opens and configures the connection. startUpload then writes the part header,
 * streams the file in 4096-byte chunks, closes the boundary and reads the whole response body as
 * text. The connection, the stream fields and the cancel flag are shared between these calls and
 * cancel, which can stop the chunk loop and disconnect. Subclasses hook in through
 * customUrlConnection for extra settings and onFileUploadProgress for byte counts.
 */
package com.dw.cloudcommand.upload;

import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.cloudcommand.upload.HttpResponse;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidParameterException;

public class FileUploadHttpUrlConnection {
    public String mUrl;
    public File mFile;
    public int statusCode;
    public HttpURLConnection urlConnection = null;
    public FileInputStream fileInputStream = null;
    public DataOutputStream dataOS = null;
    /**
     * Checked before each chunk is written; once set, the upload ends with an IOException that
     * startUpload returns as a -1 response.
     */
    public boolean mCancel;

    public FileUploadHttpUrlConnection(@NonNull String url, @NonNull File file) {
        mUrl = url;
        mFile = file;
    }

    /**
     * Must run before startUpload, which uses urlConnection without opening it. A missing file or
     * a directory throws InvalidParameterException, which is not caught here. URL and I/O errors
     * are only printed, leaving urlConnection null or partly set up.
     */
    public void prepare() {
        try {
            if (!mFile.exists() || mFile.isDirectory()) {
                throw new InvalidParameterException("File not exist or is a directory:" + mFile.getAbsolutePath());
            }
            urlConnection = (HttpURLConnection) new URL(mUrl).openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(90000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.addRequestProperty("Connection", "Close");
            urlConnection.addRequestProperty("Accept", "application/json");
            // Called last so a subclass can change or add to any setting made above before the
            // connection is used.
            customUrlConnection(urlConnection);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public HttpResponse startUpload() {
        return startUpload(null);
    }

    @NonNull
    public HttpResponse startUpload(@Nullable Handler handler) {
        try {
            String boundaryString = "==================================";
            // Set before getOutputStream, since request properties can no longer be added once the
            // request has started.
            urlConnection.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryString);
            String boundaryMessage = "Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\"";
            dataOS = new DataOutputStream(urlConnection.getOutputStream());
            dataOS.writeBytes("--" + boundaryString + "\r\n");
            // The part header is written as UTF-8 so non-ASCII file names keep their bytes;
            // writeBytes would keep only the low byte of each char.
            dataOS.write((boundaryMessage + "\r\n").getBytes("UTF-8"));
            dataOS.writeBytes("Content-Type: " + "application/octet-stream" + "\r\n");
            dataOS.writeBytes("\r\n");
            fileInputStream = new FileInputStream(mFile);
            byte[] buffer = new byte[4096];
            int read = fileInputStream.read(buffer, 0, buffer.length);
            long fileTotalLength = mFile.length();
            long writeLength = 0;
            // Example: a 10000-byte file is read as 4096, 4096 and 1808 bytes, reporting progress
            // 4096, 8192 and 10000 of 10000.
            while (read > 0) {
                if (mCancel) {
                    throw new IOException("FileUploadHttpUrlConnection Cancel");
                }
                dataOS.write(buffer, 0, read);
                writeLength += read;
                // A final copy is needed because the Runnable may run later on the handler's
                // thread, after writeLength has grown.
                final long writeLengthFinal = writeLength;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFileUploadProgress(fileTotalLength
                                    , writeLengthFinal);
                        }
                    });
                } else {
                    onFileUploadProgress(fileTotalLength
                            , writeLengthFinal);
                }
                read = fileInputStream.read(buffer, 0, buffer.length);
            }

            dataOS.writeBytes("\r\n");
            dataOS.writeBytes("--" + boundaryString + "--");
            dataOS.flush();
            // getResponseCode completes the request. The code is kept in the field so the failure
            // response below still carries it if reading the body fails.
            statusCode = urlConnection.getResponseCode();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder(); // Get the response
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            inputStream.close();
            String ret = sb.toString();
            return new HttpResponse(0, statusCode, ret);
        } catch (Exception e) {
            e.printStackTrace();
            return new HttpResponse(-1, statusCode, e);
        } finally {
            if (dataOS != null) {
                try {
                    dataOS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The connection is disconnected on every path, so another upload needs a new prepare.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Meant to be called while startUpload runs. The flag stops the loop at its next chunk, and
     * disconnect may make a blocked write or read fail sooner.
     */
    public void cancel() {
        mCancel = true;
        if (urlConnection != null) {
            try {
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void customUrlConnection(HttpURLConnection httpURLConnection) {
    }

    public void onFileUploadProgress(long totalLength, long uploadedLength) {

    }
}
