/*
 * Acts as a local HTTP proxy between a media player and a remote video server while caching the
 * stream to a file. getLocalURL, on a background thread, rewrites mUri to point at
 * mLocalHost:mLocalPort and posts the result as message 4. startProxy opens the temp cache file
 * and accepts player connections on mLocalServer until mExit, starting one Proxy thread per
 * connection. Each Proxy forwards the player's request, hands over any prebuffered bytes,
 * re-requests from where those end, then relays the stream while writing it into the temp file and
 * posting message 1 with the reached offset. mSavedFile is shared across these threads under
 * mLock. Once its length equals mTotalSize, it is renamed to mLocalFile.
 */
package com.dw.edu.maths.video;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

public abstract class SimpleBaseVideoPlayer {
    public static final String TAG = "SimpleBaseVideoPlayer";

    public interface OnPlayerStatusChangeListener {
        void onPrepare();

        void onPlayComplete();

        void onNormalBuffer(long buff);

        void onProxyBuffer(long buff, long total);

        void onProgress(long current, long total);

        void onVideoPlay();

        void onVideoPause();

        void onError();

        void onReady();
    }

    /**
     * Starts at Long.MAX_VALUE and is saved with the position in onSaveInstanceState.
     */
    public long mResumeableTime = Long.MAX_VALUE; //可续播的时间
    public long mVideoPosition = 0; // 视频播放位置
    /**
     * Volatile because the accept loop and every Proxy thread poll it; nothing shown here sets it.
     */
    public volatile boolean mExit = false;


    public String mLocalHost; //本地代理服务器host
    public int mLocalPort; //本地代理服务器端口
    public String mRemoteHost; //远端服务器host
    /**
     * -1 means the URL carried no explicit port; getLocalURL then uses port 80 for mServerAddress
     * but still passes -1 to HttpParser.
     */
    public int mRemotePort = -1; //远端服务器端口
    public long mTotalSize; //视频文件总大小
    public boolean mSaveWhilePlaying; //播放的同时是否缓存
    public String mLocalFile; //缓存文件
    public SocketAddress mServerAddress; //目标服务器的SocketAddress
    public Uri mUri;
    public ServerSocket mLocalServer = null;
    /**
     * When true, a Proxy stops reading once it has relayed exactly the byte range the server
     * announced.
     */
    public boolean mManualCloseSocket; //数据读完后手动结束连接，不等待服务器关闭socket
    public boolean mDataChanged = false;
    public Context mContext;
    /**
     * Created when the player is constructed; Proxy threads post message 1 and getLocalURL posts
     * message 4 through it.
     */
    public Handler mHandler = new MyHandler(this);
    public RandomAccessFile mSavedFile = null;
    /**
     * Guards mSavedFile, which startProxy and every Proxy thread write, close, null and rename.
     */
    public final Object mLock = new Object();

    /**
     * Holds the player only through a WeakReference, so queued messages do not keep it reachable;
     * once it is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        public WeakReference<SimpleBaseVideoPlayer> mVideoPlayer = null;

        public MyHandler(SimpleBaseVideoPlayer self) {
            mVideoPlayer = new WeakReference<>(self);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mVideoPlayer != null && mVideoPlayer.get() != null) {
                mVideoPlayer.get().handleVideoMessage(msg);
            }
        }
    }

    public abstract void handleVideoMessage(Message msg);

    /**
     * Only a non-null Uri whose scheme is exactly "file" counts; a null Uri or an "http" one gives
     * false.
     */
    public boolean isLocalFile() {
        if (mUri != null) {
            return "file".equals(mUri.getScheme());
        }

        return false;
    }

    /**
     * Stores the position under "video-position" and the resume limit under "resumeable-timeout".
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("video-position", mVideoPosition);
        outState.putLong("resumeable-timeout", mResumeableTime);
    }

    /**
     * Example: "v.mp4" gives "v.mp4.vp-tmp", where the partial download grows until it is
     * complete.
     */
    public String getSavedTmpFile(String f) {
        return f + ".vp-tmp";
    }

    /**
     * Needs mUri, mLocalHost and mLocalPort set first; the result arrives asynchronously via
     * handleVideoMessage rather than as a return value.
     */
    public void getLocalURL() {
        new Thread() {
            @Override
            public void run() {
                String surl = mUri.toString();
                String newUrl = "";
                try {
                    URI fullpath = URI.create(surl);
                    mRemoteHost = fullpath.getHost();
                    if (fullpath.getPort() != -1) {
                        mServerAddress = new InetSocketAddress(mRemoteHost, fullpath.getPort());
                        mRemotePort = fullpath.getPort();
                        // Example: a URL with host h and port 8080 gets the text "h:8080" replaced
                        // by mLocalHost:mLocalPort, so the player connects to the local proxy.
                        newUrl = surl.replace(mRemoteHost + ":" + fullpath.getPort(), mLocalHost + ":" + mLocalPort);
                    } else {
                        mServerAddress = new InetSocketAddress(mRemoteHost, 80);
                        mRemotePort = -1;
                        newUrl = surl.replace(mRemoteHost, mLocalHost + ":" + mLocalPort);
                    }
                } catch (Exception e) {
                }
                if (mHandler != null) {
                    // Message 4 carries the rewritten URL in obj.
                    Message msg = mHandler.obtainMessage(4);
                    msg.obj = newUrl;
                    mHandler.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Blocks the calling thread until mExit is seen; needs mLocalServer, mLocalFile and mTotalSize
     * set beforehand. An existing temp file is reopened in "rw" mode, so bytes cached earlier are
     * kept.
     */
    public void startProxy() {
        int nproxy = 0;
        String tmpFile = getSavedTmpFile(mLocalFile);
        File f = new File(tmpFile);
        if (f.exists()) {
            try {
                mSavedFile = new RandomAccessFile(f, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                f.createNewFile();
                mSavedFile = new RandomAccessFile(f, "rw");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // accept blocks, so after mExit is set the loop only ends when one more connection
        // arrives, which is closed unused; an IOException is logged and the loop keeps accepting.
        while (!mExit) {
            Socket s = null;
            try {
                s = mLocalServer.accept();
                if (!mExit) {
                    // Threads are named "proxy 0", "proxy 1" and so on, and these names prefix
                    // their log lines.
                    new Proxy(s, "proxy " + nproxy, nproxy).start();
                    nproxy++;
                } else {
                    if (s != null) {
                        s.close();
                    }
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(SimpleBaseVideoPlayer.TAG, e.toString());
            }
        }


        // Done under mLock so closing and renaming cannot interleave with a Proxy thread writing
        // to the file.
        synchronized (mLock) {
            if (mSavedFile != null) {
                try {
                    mSavedFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mSavedFile = null;
            }

            File temp = new File(tmpFile);
            if (temp.exists()) {
                long len = temp.length();
                if (len == mTotalSize) {
                    File cache = new File(mLocalFile);
                    temp.renameTo(cache);
                }
            }
        }
    }

    /************************
     * 处理远程连接的类
     ********************/
    private class Proxy extends Thread {
        /**
         * mSckPlayer is the accepted connection from the player; mSckServer is the outgoing one to
         * the remote server.
         */
        public Socket mSckPlayer = null;
        public Socket mSckServer = null;
        public int mNum;

        public Proxy(Socket s, String name, int num) {
            mSckPlayer = s;
            mNum = num;
            this.setName(name);
        }

        /**
         * Each socket is nulled after closing, so the repeated calls from run, its finally block
         * and finalize do not close twice.
         */
        public void closeSockets() {
            try {
                if (mSckPlayer != null) {
                    mSckPlayer.close();
                    mSckPlayer = null;
                }
                if (mSckServer != null) {
                    mSckServer.close();
                    mSckServer = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void finalize() throws Throwable {
            try {
                closeSockets();
            } finally {
                super.finalize();
            }
        }

        @Override
        public void run() {
            // buff holds request chunks while the header is parsed; readBuff receives up to 50 KB
            // per server read.
            byte[] buff = new byte[1024];
            byte[] readBuff = new byte[1024 * 50];
            int read;
            HttpParser fParser = null;
            HttpGetProxyUtils fUtils = null;
            ProxyConfig.ProxyRequest oldReq = null;
            ProxyConfig.ProxyResponse oldRes = null;
            ProxyConfig.ProxyResponse curRes = null;
            // start and end stay -1 until a response range is known, which keeps the manual-close
            // test in the loop condition from firing early.
            long start = -1;
            long end = -1;
            int fReadTotal = 0;
            try {
                //从MP请求解析头
                boolean getHead = false;
                fParser = new HttpParser(mRemoteHost, mRemotePort, mLocalHost, mLocalPort);
                // Chunks are fed to the parser until it returns a complete request; if the player
                // closes first, getHead stays false and the thread ends.
                while ((read = mSckPlayer.getInputStream().read(buff)) != -1) {
                    byte[] bll = fParser.getRequestBody(buff, read);
                    if (bll != null) {
                        oldReq = fParser.getProxyRequest(bll);
                        getHead = true;
                        break;
                    }
                }
                fUtils = new HttpGetProxyUtils(mSckPlayer, mServerAddress);
                if (getHead) {
                    mSckServer = fUtils.sentToServer(oldReq.body);
                } else {
                    closeSockets();
                    return;
                }

                // False while waiting for the first response header and handling the prebuffer;
                // true once raw body bytes are simply relayed.
                boolean prebufferFinished = false;

                // With mManualCloseSocket set, the loop stops when fReadTotal equals end-start+1
                // of the inclusive range. Example: start 1000 and end 1999 stop it after 1000
                // relayed bytes; end 0 or start -1 disables this test.
                while (!mExit && (!mManualCloseSocket || -1 == start || 0 == end || end - start != fReadTotal - 1) && mSckServer != null) {
                    if ((read = mSckServer.getInputStream().read(readBuff)) != -1) {
                        if (prebufferFinished) {
                            if (!fUtils.sendToMP(readBuff, read))
                                break;
                            // fReadTotal counts only bytes relayed in this phase, matching start,
                            // which is taken after any header leftover was written.
                            fReadTotal += read;
                            if (curRes != null) {
                                //将除了MediaPlayer使用的区间之外的内容写入缓存文件
                                try {
                                    synchronized (mLock) {
                                        // The file offset is curRes.startPosition, which advances
                                        // by each read, so the stream's absolute offsets map onto
                                        // the same file offsets.
                                        fUtils.writeToFile(mSavedFile, curRes.startPosition, readBuff, read);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(SimpleBaseVideoPlayer.TAG, Thread.currentThread().getName() + ": " + e.toString());
                                }
                                curRes.startPosition += read;
                                // Message 1 carries the next absolute offset, which
                                // handleVideoMessage can use as the buffered amount.
                                Message m = mHandler.obtainMessage(1);
                                m.obj = curRes.startPosition;
                                mHandler.sendMessage(m);
                            }
                        } else {
                            //缓存文件已完整时，改名为正式缓存文件
                            try {
                                // Checked under mLock; after a rename mSavedFile is null for all
                                // threads, so the finished file is not written again.
                                synchronized (mLock) {
                                    if (mSavedFile != null) {
                                        if (mSavedFile.length() == mTotalSize) {
                                            mSavedFile.close();
                                            mSavedFile = null;

                                            File temp = new File(getSavedTmpFile(mLocalFile));
                                            File cache = new File(mLocalFile);
                                            temp.renameTo(cache);
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // A null result means no header was parsed from this read; curRes is
                            // then set to null and the next read is tried.
                            oldRes = fParser.getProxyResponse(readBuff, read);
                            if (oldRes != null) {
                                if (!fUtils.sendToMP(oldRes.body))
                                    break;
                                int i;
                                synchronized (mLock) {
                                    // Whatever count sendPrebufferToMP returns is treated as bytes
                                    // already given to the player from the requested range start.
                                    i = fUtils.sendPrebufferToMP(mSavedFile, oldReq.rangePosition);
                                }
                                if (i > 0) // 已发送本地缓存，从缓存末尾重新请求
                                {
                                    // Example: a requested range starting at 5000 with 20000 bytes
                                    // handed over gives a new request starting at 25000; the first
                                    // server connection is closed and replaced.
                                    i += oldReq.rangePosition;
                                    String newRange = fParser.modifyRequestRange(oldReq.body, i);
                                    Log.i(TAG, Thread.currentThread().getName() + ": " + newRange);
                                    try {
                                        if (null != mSckServer) {
                                            mSckServer.close();
                                        }
                                    } catch (IOException e) {
                                    }
                                    mSckServer = fUtils.sentToServer(newRange);
                                    synchronized (mLock) {
                                        // The new response header is consumed here, so only body
                                        // bytes reach the relay phase; its range sets start and
                                        // end.
                                        curRes = fUtils.removeResponseHeader(mSckServer, fParser, mSavedFile);
                                    }
                                    if (curRes != null) {
                                        start = curRes.startPosition;
                                        end = curRes.endPosition;
                                    }
                                } else {
                                    // With nothing prebuffered, body bytes that arrived with the
                                    // header in the same read are sent and cached before relaying
                                    // continues.
                                    if (oldRes.other != null) {
                                        if (!fUtils.sendToMP(oldRes.other))
                                            break;

                                        //将除了MediaPlayer使用的区间之外的内容写入缓存文件
                                        try {
                                            synchronized (mLock) {
                                                fUtils.writeToFile(mSavedFile, oldRes.startPosition, oldRes.other, oldRes.other.length);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.e(TAG, Thread.currentThread().getName() + ": " + e.toString());
                                        }
                                        oldRes.startPosition += oldRes.other.length;
                                        Message m = mHandler.obtainMessage(1);
                                        m.obj = oldRes.startPosition;
                                        mHandler.sendMessage(m);
                                    }
                                    // Taken after startPosition was advanced past those leftover
                                    // bytes, so end-start+1 counts only what remains.
                                    start = oldRes.startPosition;
                                    end = oldRes.endPosition;
                                    curRes = oldRes;
                                }
                                prebufferFinished = true;
                            } else {
                                curRes = oldRes;
                            }
                        }
                    } else {
                        break;
                    }
                }
                closeSockets();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(SimpleBaseVideoPlayer.TAG, Thread.currentThread().getName() + ": " + e.toString());
            } finally {
                // Sockets are closed and completion is rechecked even after an exception, so the
                // connection that delivers the last bytes renames the file without waiting for
                // another connection.
                closeSockets();
                try {
                    synchronized (mLock) {
                        if (mSavedFile != null) {
                            if (mSavedFile.length() == mTotalSize) {
                                mSavedFile.close();
                                mSavedFile = null;

                                File temp = new File(getSavedTmpFile(mLocalFile));
                                File cache = new File(mLocalFile);
                                temp.renameTo(cache);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
