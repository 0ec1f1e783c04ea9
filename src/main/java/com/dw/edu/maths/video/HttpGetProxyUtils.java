/*
 * Relays bytes between an upstream server socket and a local player socket, and caches the
 * response body in a RandomAccessFile. A request string is written to a new server connection, the
 * response header is read off through HttpParser, and the body bytes that came with it are
 * forwarded to the player and written to the file at the response's start position. Data already
 * cached can be replayed to the player from any offset.
 */
package com.dw.edu.maths.video;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketAddress;

public class HttpGetProxyUtils {

    /**
     * Player-side socket. It stays null if the constructor was given null, and every send then
     * fails on it.
     */
    public Socket mSckPlayer;

    public SocketAddress mServerAddress;

    public static final String TAG = "HttpGetProxyUtils";

    public HttpGetProxyUtils(Socket socket, SocketAddress socketAddress) {
        if (socket != null) {
            mSckPlayer = socket;
        }
        mServerAddress = socketAddress;
    }

    /**
     * 发送后续的几次
     */
    public int sendPrebufferToMP(RandomAccessFile pdcFile, long position) {
        if (pdcFile == null) {
            return 0;
        }
        byte[] buffer = new byte[1024];
        int readBytes = 0;
        int sendBytes = 0;
        try {
            if (position > pdcFile.length()) {
                return 0;
            }
            pdcFile.seek(position);
            while ((readBytes = pdcFile.read(buffer)) != -1) {
                mSckPlayer.getOutputStream().write(buffer, 0, readBytes);
                sendBytes += readBytes;
            }
            mSckPlayer.getOutputStream().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendBytes;
    }

    /**
     * 读取并解析http response 的head，将head之后的数据发送到MP并写入文件
     */
    public ProxyConfig.ProxyResponse removeResponseHeader(Socket sckServer, HttpParser httpParser, RandomAccessFile pdcFile) throws IOException {
        byte[] buffer = new byte[1024];
        int byteRead = 0;
        ProxyConfig.ProxyResponse proxyResponse = null;
        // Chunks are passed to the parser until it returns a response. If the stream ends first,
        // the method returns null.
        while ((byteRead = sckServer.getInputStream().read(buffer)) != -1) {
            proxyResponse = httpParser.getProxyResponse(buffer, byteRead);
            if (proxyResponse != null) {
                break;
            }
        }
        if (proxyResponse == null) {
            return null;
        }
        //写文件
        byte[] data = proxyResponse.other;
        if (null != data) {
            if (sendToMP(data)) {
                try {
                    writeToFile(pdcFile, proxyResponse.startPosition, proxyResponse.other, proxyResponse.other.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
                // The position still advances when the file write throws, so it follows what was
                // sent to the player and not what reached the file.
                proxyResponse.startPosition += proxyResponse.other.length;
            }
        }
        return proxyResponse;
    }

    /**
     * Any write failure is reported as false and never thrown.
     */
    public boolean sendToMP(byte[] data, int length) throws IOException {
        try {
            mSckPlayer.getOutputStream().write(data, 0, length);
            mSckPlayer.getOutputStream().flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean sendToMP(byte[] data) throws IOException {
        boolean result = true;
        // Empty arrays count as sent without touching the socket.
        if (0 == data.length) {
            return result;
        }
        try {
            mSckPlayer.getOutputStream().write(data);
            mSckPlayer.getOutputStream().flush();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Connects, then writes the string's bytes in the platform default charset. A failed write or
     * flush closes the socket and rethrows.
     */
    public Socket sentToServerNoCatch(String host) throws IOException {
        Socket sckServer = new Socket();
        sckServer.connect(mServerAddress);
        try {
            sckServer.getOutputStream().write(host.getBytes());
            sckServer.getOutputStream().flush();
        } catch (IOException e) {
            closeQuietly(sckServer);
            throw e;
        }
        return sckServer;
    }

    /**
     * Unlike the version above, write errors are ignored here, and only a failed flush closes the
     * socket and rethrows.
     */
    public Socket sentToServer(String host) throws IOException {
        Socket sckServer = new Socket();
        sckServer.connect(mServerAddress);
        try {
            sckServer.getOutputStream().write(host.getBytes());
        } catch (Exception e) {
            // 写入失败时忽略
        }
        try {
            sckServer.getOutputStream().flush();
        } catch (IOException e) {
            closeQuietly(sckServer);
            throw e;
        }
        return sckServer;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 写pdcFile，startPosition不能大于pdcFile.length()，且写入后须超出原文件长度
     */
    public void writeToFile(RandomAccessFile pdcFile, long startPosition, byte[] buf, int length) throws IOException {
        if (pdcFile == null) {
            return;
        }
        if (startPosition < 0) {
            return;
        }
        long fileLength = pdcFile.length();
        if (fileLength < startPosition) {
            return;
        }
        if (startPosition + length <= fileLength) {
            return;
        }
        pdcFile.seek(startPosition);
        pdcFile.write(buf, 0, length);
    }
}
