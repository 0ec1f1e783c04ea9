/*
 * Static helpers for the base library, with no mutable state of their own. The helpers cover a
 * microphone probe, emoticon and emoji length checks at a text position, cutting text around a
 * length limit, image size arithmetic, intent extras for a list of images, and manual redirect
 * resolution. addTrackIdToURL is the entry point for URL decoration: it appends trackid and
 * trackinfo, then passes the result through addSource2Url, addVersionCode2Url and addEnv2Url. Each
 * appender cuts off any "#" fragment, adds its parameter with "?" or "&", and puts the fragment
 * back. Environment and version values are read through the BTEngine singleton's settings.
 */
package com.dw.edu.maths.baselibrary.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.R;
import com.dw.edu.maths.baselibrary.bturl.BTUrl;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTUriUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileDataUtils;
import com.dw.edu.maths.baselibrary.sp.LauncherSp;
import com.dw.edu.maths.baselibrary.widget.emoji.SmileyParser;
import com.dw.ffwrapper.TMediaInfo;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
    public static final boolean OPEN_LOG_UTILS = false;
    public static final boolean DEBUG = false;
    public static final String TAG = "btmath";
    public static final String KEY_IM_USER_AVATAR = "im_user_avatar";
    public static final String IM_MSG_ARRIVED = "im_message_arrived";
    public static final String IM_MSG_REVOKE = "im_message_revoke";
    public static final String IM_RECORD_UPDATE = "im_record_update";
    public static final String IM_RED_COUNT_UPDATE = "im_red_count_update";
    public static final String IM_CHAT_RED_COUNT_CLEAR = "im_chat_red_count_clear";
    public static final String IM_MSG_CLEAR = "im_msg_clear";
    public static final String IM_CONNECT_STATUS_CHANGED = "im_connect_status_changed";
    public static final String IM_ROOM_INFO_UPDATE = "im_room_info_update";
    public static final String IM_LEAVE_ROOM = "im_leave_room";
    public static final String KEY_UPLOAD_PROGRESS = "upload_progress";
    public static final String IM_NETWORK_STATUS_CHANGED = "im_network_status_changed";
    public static final String IM_ROOM_USER_UPDATE = "im_room_user_update";
    public static final String IM_OWN_UPDATE = "im_own_user_update";
    public static final int INVALID_REQUEST_ID = 0;
    public static final long INVALID_ID = 0L;

    public static final String SAVED_FILE_PREFIX = "qbb6_";
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final String EXTRA_ID = "extra_id";
    public static final int ACTIVYTY_JPG_QUALITY = 85;
    public static final String EXTRA_RESULT = "extra_result";
    public static final int LOG_LEVEL = 1;
    /**
     * 60 * 60 * 24 * 1000 evaluates to 86,400,000, the number of milliseconds in one day.
     */
    public static final long UPDATE_VERSION = 60  * 60 * 24 * 1000;
    /**
     * isMan compares against this value with a case-sensitive equals, so "M" does not match.
     */
    public static final String BABYINFO_GENDER_MALE = "m";
    public static final String DEFAULT_PWD = "12345";



    public static final String IM_UNREAD_MSG_LIST_ARRIVED = "im_unread_msg_list_arrived";
    public static final String IM_JOIN_ROOM_ID_LIST = "im_join_room_id_list";
    public static final int MAX_FORUM_IMG_WIDTH = 1280;
    public static final int MAX_IM_EXIF_THUMB_WIDTH = 320;
    public static final int MAX_IM_EXIF_THUMB_HEIGHT = 320;
    public static final String KEY_STATUS = "status";
    public static final String KEY_TYPE = "type";
    public static final String KEY_IM_MESSAGE_STATUS = "im_message_status";
    public static final String KEY_SLIDE_OUT_FROM_VIDEO = "key_slide_out_from_video";
    public static final String KEY_IM_CHECK_CHATING_MSG = "im_check_chating_msg";

    public static final String KEY_REFRESH_MSG_GROUP_LIST = "refresh_msg_group_list";
    /*消息搜索 start*/
    /*http服务端消息搜索 key*/
    public static final String KEY_IM_SERVICE_MSG_SEARCH = "im_service_msg_search";
    public static final String KEY_IM_SERVICE_MSG_GET = "im_service_msg_get";
    public static final String KEY_IM_SERVICE_MSG_GET_ASC = "im_service_msg_get_asc";
    /*用户消息搜索 key*/
    public static final String KEY_IM_USER_MSG_SEARCH = "im_user_msg_search";
    public static final String KEY_IM_UPDATE_USER_MSG = "im_update_user_msg";
    public static final String KEY_IM_ROOM_MSG_SEARCH = "im_room_msg_search";
    public static final String KEY_IM_REMOTE_ID = "im_remote_id";
    public static final String KEY_IM_LOCAL_ID = "im_local_id";
    /*消息搜索 end*/
    public static final String KEY_IM_MESSAGE_NOT_IN_CONTACT = "im_message_not_in_contact";
    public static final String KEY_IM_USER_P2P = "im_user_p2p";
    public static final String KEY_USE_REMOTE_ID = "im_use_remote_id";
    public static final String KEY_IM_SHOW_FILED_ICON = "im_show_field_icon";


    /**
     * can use env
     */
    public static final String QBB_ENV_TEST = "test";
    /**
     * Together with the test value, these are the only three strings getEnvStr can return.
     */
    public static final String QBB_ENV_PROD = "prod";
    public static final String QBB_ENV_PRER = "prer";
    /**
     * addEnv2Url uses this both as the substring it searches for and as the prefix it appends. A
     * URL that already contains "env=" anywhere, in any case, is left unchanged.
     */
    public static final String QBB_ENV = "env=";
    /**
     * addSource2Url searches for this whole name=value pair, so a URL that carries a source
     * parameter with a different value still gets this pair appended.
     */
    public static final String QBB_URL_SOURCE = "source=qbbmaths";
    public static final String QBB_URL_VERSION = "versioncode=";



    public static final String MEIZU_M9 = "M9";

    public static class ErrorTpye {
        public static final int ERROR_LOG = 301;
        public static final int ERROR_VIDEO_LOG = 302;
        public static final int ERROR_UPLOAD_LOG = 20002;
        public static final int ERROR_CRASH = 20010;
        public static final int ERROR_MD5 = 20098;
        public static final int ERROR_NETWORK_PING_LOG = 20099;
        public static final int ERROR_NETWORK_TRACERT_LOG = 20100;
    }




    /**
     * Probes microphone access by actually recording. It recreates an empty test file, opens an
     * AudioRecord and reads one buffer. It returns true only if no throwable occurs and the read
     * does not report ERROR_INVALID_OPERATION. Any failure, including failing to create the file,
     * yields false instead of an exception.
     */
    public static boolean hasAudioPermission() {
        File testFile = new File(FileConfig.getImAudiDir() + "/test.pcm");
        if (testFile.exists()) {
            testFile.delete();
        }

        try {
            testFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        AudioRecord audioRecord = null;
        DataOutputStream dos = null;
        BufferedOutputStream bos = null;
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(testFile);
            bos = new BufferedOutputStream(fileOutputStream);
            dos = new DataOutputStream(bos);

            // 8000 Hz mono 16-bit PCM is the configuration passed to getMinBufferSize. The
            // constructor then receives that same size, so the record and the buffer agree.
            int samplingRateInHz = 8000;
            int channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int format = AudioFormat.ENCODING_PCM_16BIT;

            int bufferSize = AudioRecord.getMinBufferSize(samplingRateInHz,
                    channel, format);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    samplingRateInHz, channel, format, bufferSize);

            // The short array gets as many elements as getMinBufferSize returned, and the read
            // below asks for that many shorts.
            short[] buffer = new short[bufferSize];

            audioRecord.startRecording();
            int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
            if (AudioRecord.ERROR_INVALID_OPERATION == bufferReadResult) {
                audioRecord.release();
                // already released, keep the cleanup below from releasing it again
                audioRecord = null;
                return false;
            }

            // On success the recorder is stopped and released, and the reference is nulled so the
            // finally block does not release it again.
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            dos.close();
            return true;
        } catch (Throwable throwable) {
            BTLog.e("AudioRecord", "Recording Failed");
            if (null != audioRecord) {
                audioRecord.release();
            }
            return false;
        } finally {
            if (null != audioRecord) {
                audioRecord.release();
            }

            if (testFile.exists()) {
                testFile.delete();
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static String paramURIEncode(String params) {
        // Delegates directly to BTUriUtils.paramURIEncode.
        return BTUriUtils.paramURIEncode(params);
    }


    public static boolean isQbbExp(String expStr) {
        return SmileyParser.getInstance().isQbbExp(expStr);
    }

    /**
     * Returns the length of the expression that ends exactly at start, trying 6, 5, 4, 3 and 2
     * characters in that order, so the longest match wins. It returns 0 for empty text or when
     * nothing matches.
     */
    public static int checkExpression(int start, String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // When start is smaller than the window, substring throws and the catch moves on to
            // the next shorter window. For example, with start = 3, the 6-, 5- and 4-character
            // tries fail, and the first real check is text[0, 3).
            String exp = text.substring(start - 6, start);
            if (isQbbExp(exp)) {
                return 6;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String exp = text.substring(start - 5, start);
            if (isQbbExp(exp)) {
                return 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String exp = text.substring(start - 4, start);
            if (isQbbExp(exp)) {
                return 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String exp = text.substring(start - 3, start);
            if (isQbbExp(exp)) {
                return 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only the 2-character window also accepts isEmoji, which covers a single
            // surrogate-pair character.
            String exp = text.substring(start - 2, start);
            if (isQbbExp(exp) || isEmoji(exp)) {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return 0;
    }

    /**
     * Reports true when the string is longer than one char and has fewer code points than chars,
     * meaning it holds at least one surrogate pair. For example, one supplementary character has
     * length 2 and 1 code point, so it is true. Null, empty or single-char input gives false.
     */
    public static boolean isEmoji(String source) {

        boolean isEmoji = false;

        if (source != null && source.length() > 0) {

            int len = source.length();
            int codePointCount = source.codePointCount(0, len);
            if (len > 1 && len != codePointCount) {
                isEmoji = true;
            }

        }

        return isEmoji;
    }

    /**
     * Rebuilds text from a kept head cs[0, selectStart) and a tail starting at maxLength. Both
     * bounds come from beyongLength. For example, maxLength 10, overLength 3 and length 15 give
     * -2, an empty head and the tail cs[10, 13). Length 12 gives 1, so the head is cs[0, 1) and
     * the tail is cs[10, 12).
     */
    public static CharSequence afterBeyondMaxCharSequence(int maxLength, int overLength, CharSequence cs) {
        if (TextUtils.isEmpty(cs)) {
            return "";
        }
        int selectStart = 0;
        int selectEnd = 0;

        int beyongLength = maxLength - cs.length() + overLength;
        if (beyongLength < 0) {
            selectStart = 0;
            selectEnd = beyongLength;
        } else {
            selectStart = beyongLength;
            selectEnd = 0;
        }

        CharSequence verified = "";
        try {
            // An out-of-range bound makes subSequence throw. The catch leaves that piece as an
            // empty string instead of failing the whole call.
            verified = cs.subSequence(0, selectStart);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CharSequence unVerified = "";
        try {
            unVerified = cs.subSequence(maxLength, cs.length() + selectEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SpannableStringBuilder sps = new SpannableStringBuilder(verified);
        sps.append(unVerified);  //拼接保存区和未保存区

        // If both pieces came out empty, the result falls back to the first overLength characters,
        // which can itself throw when overLength exceeds the length.
        if (sps.length() == 0) {
            return cs.subSequence(0, overLength).toString();
        }
        return sps;
    }

    /**
     * 截取不可编辑部分
     */
    public static String afterBeyondMaxText(int maxLength, int overLenngth, String cs) {
        // Applies the same bound arithmetic and empty fallback as afterBeyondMaxCharSequence, but
        // joins the pieces by string concatenation. The result therefore carries no spans.
        if (TextUtils.isEmpty(cs)) {
            return "";
        }
        int selectStart = 0;
        int selectEnd = 0;

        int beyongLength = maxLength - cs.length() + overLenngth;
        if (beyongLength < 0) {
            selectStart = 0;
            selectEnd = beyongLength;
        } else {
            selectStart = beyongLength;
            selectEnd = 0;
        }

        String verified = "";
        try {
            verified = cs.substring(0, selectStart);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CharSequence unVerified = "";
        try {
            unVerified = cs.subSequence(maxLength, cs.length() + selectEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(verified + unVerified)) {
            return cs.subSequence(0, overLenngth).toString();
        } else {
            return verified + unVerified;
        }
    }

    /**
     * Finds the running-process entry whose pid equals this process's pid and returns its name. It
     * returns null when the list is null, when no entry matches, or when any exception occurs.
     */
    public static String getProcessName(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
            if (runningAppProcessInfoList == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Treats ints as [width, height]. Null gives 0. A side under 10 or a long/short ratio under
     * 2.5 gives 1280. Otherwise it returns the long edge of a box with the same ratio and an area
     * of 3*1024*1024, capped at 16000 and at the image's own long edge.
     */
    public static float calculateMinWidth(int[] ints) {
        if (ints == null) {
            return 0;
        }
        if (ints[0] < 10 || ints[1] < 10) {
            return 1280;
        }
        float mLongDivideShort = (float) Math.max(ints[0], ints[1]) /  Math.min(ints[0], ints[1]);
        if (mLongDivideShort < 2.5f) {
            return 1280;
        } else {
            // The short edge is sqrt(area / ratio), so short times long equals the area. For
            // example, 1000x5000 has ratio 5, giving a short edge of about 793.2 and a long edge
            // of about 3966. That is below both 16000 and 5000, so about 3966 is returned.
            double mShortWidth = Math.sqrt(3.0f * 1024 * 1024 / mLongDivideShort);
            double mLongWidth = mShortWidth * mLongDivideShort;
            double mMaxEdge =  Math.min(mLongWidth, 16000.0);
            return (float) Math.min(Math.max(ints[0], ints[1]), mMaxEdge);
        }
    }

    /**
     * Scales fitWidth by ints[0] / ints[1] and returns 0 for null input.
     */
    public static float getWidth(int[] ints, float fitWidth) {
        if (ints == null) {
            return 0;
        }
        float result = 0.0f;
        try {
            // fitWidth * ints[0] is already a float, so dividing by a zero ints[1] yields infinity
            // or NaN rather than throwing. The catch only matters for failures such as a too-short
            // array.
            result = fitWidth * ints[0] / ints[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Mirrors getWidth with the ratio inverted, fitWidth * ints[1] / ints[0], including the same
     * float division behavior when ints[0] is zero.
     */
    public static float getHeight(int[] ints, float fitWidth) {
        if (ints == null) {
            return 0;
        }
        float result = 0.0f;
        try {
            result = fitWidth * ints[1] / ints[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null or empty gender is false; otherwise only the exact male code is true.
     */
    public static boolean isMan(String gender) {
        if (TextUtils.isEmpty(gender)) {
            return false;
        }
        return gender.equals(BABYINFO_GENDER_MALE);
    }

    /**
     * Stores each list under a fixed key. The "radio" extra is computed from mFullPathList through
     * getMaxRadio rather than passed in. It does nothing when intent is null.
     */
    public static void putIntentExtra(Intent intent, ArrayList<String> mlitPathList,
                                      int position, ArrayList<String> mUrlMd5List,
                                      ArrayList<String> mFullPathList,
                                      ArrayList<Integer> widthList,
                                      ArrayList<Integer> heightList,
                                      ArrayList<Integer> fitTypeList){
        if(intent == null){
            return;
        }
        intent.putExtra("can_save", true);
        intent.putExtra("filename", mlitPathList);
        intent.putExtra("position", position);
        intent.putExtra("gson_list", mUrlMd5List);
        intent.putExtra("radio", getMaxRadio(mFullPathList));
        intent.putExtra("width", widthList);
        intent.putExtra("height", heightList);
        intent.putExtra("fit_type", fitTypeList);
    }

    /**
     * Takes the largest BTBitmapUtils.getRadio value over the file sizes of all non-empty paths.
     * It returns 0 for a null or empty list, or when every value is 0 or below.
     */
    public static float getMaxRadio(ArrayList<String> filepaths) {
        float maxRadio = 0;
        if (filepaths == null || filepaths.isEmpty()) {
            return maxRadio;
        }
        for (String filepath: filepaths) {
            if (TextUtils.isEmpty(filepath)) {
                continue;
            }
            long size = FileDataUtils.getFileSize(filepath);
            float radio = BTBitmapUtils.getRadio(size);
            if (radio > maxRadio) {
                maxRadio = radio;
            }
        }

        return maxRadio;
    }

    public static void showLowSDStorePrompt(Context context) {
        // Shows the shared dialog with the prompt title and no-space message string resources,
        // using the custom dialog layout and an acknowledge button label.
        BTDialogV2.showCommonDialog(context, R.string.base_str_prompt,
                R.string.base_str_sdcard_no_space, R.layout.bt_custom_hdialog, true,
                R.string.base_i_know, 0, null);
    }

    /**
     * The quoted literal in the pattern is copied as is. The name is that prefix, an underscore,
     * yyyyMMdd, another underscore and HHmmss, formatted in the default locale and the default
     * time zone.
     */
    public static String createCaptureVideoName(long modified) {
        Date date = new Date(modified);
        SimpleDateFormat dateFormat = new SimpleDateFormat("'qbb6'_yyyyMMdd_HHmmss", Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Returns the test value when the launcher settings flag a test or dev server, the prer value
     * for a pre-release server, and prod otherwise.
     */
    public static String getEnvStr() {
        LauncherSp spLauncher = BTEngine.singleton().getSpMgr().getLauncherSp();
        if (spLauncher.isTestServer() || spLauncher.isDevServer() || spLauncher.isTestServer()) {
            return QBB_ENV_TEST;
        } else if (spLauncher.isPrerServer()) {
            return QBB_ENV_PRER;
        } else {
            return QBB_ENV_PROD;
        }
    }

    /**
     * Null or empty input becomes an empty string. URLs without the service host string come back
     * unchanged. Otherwise "env=" plus getEnvStr() is appended unless "env=" is already present.
     */
    public static String addEnv2Url(String url) {
        String tag = "";
        if (!TextUtils.isEmpty(url)) {
            if (!url.toLowerCase().contains("qbb6.com")) {
                return url;
            }
            if (!url.toLowerCase().contains(QBB_ENV)) {
                // The fragment is split off at the first "#" and re-appended last, so the
                // parameter lands in the query. For example, "p?a=1#top" becomes
                // "p?a=1&env=test#top".
                int index = url.indexOf("#");
                if (index >= 0) {
                    String tmp = url;
                    url = url.substring(0, index);
                    tag = tmp.substring(index, tmp.length());
                }


                // Checking for "?" after removing the fragment means a "?" that appears only
                // inside the fragment does not count as an existing query.
                if(URLContainParameter(url)) {
                    url = url + "&" + QBB_ENV + getEnvStr() + tag;
                } else {
                    url = url + "?" + QBB_ENV + getEnvStr() + tag;
                }
            }
        } else {
            url = "";
        }
        return url;
    }
    /**
     * @return url中是否已带有参数（包含?）， true为是， false为否
     */
    private static boolean URLContainParameter(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("?")) {
            return true;
        }
        return false;
    }
    /**
     * Appends trackinfo from BTUrlHelper unless the lowercased URL already has "trackinfo=". An
     * empty trackinfo value leaves the URL untouched. Unlike the other appenders it does not check
     * the host, since it is only reached from addTrackIdToURL after the host test.
     */
    private static String addTrackInfoToURL(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.toLowerCase().contains("trackinfo=")) {
                String trackInfo = new BTUrlHelper(context).getTrackInfo();
                if (!TextUtils.isEmpty(trackInfo)) {
                    String tag = "";
                    int index = url.indexOf("#");
                    if (index >= 0) {
                        String tmp = url;
                        url = url.substring(0, index);
                        tag = tmp.substring(index, tmp.length());
                    }

                    if (URLContainParameter(url)) {
                        url = url + "&trackinfo=" + trackInfo + tag;
                    } else {
                        url = url + "?trackinfo=" + trackInfo + tag;
                    }
                }
            }
        }
        return url;
    }

    /**
     * For service-host URLs lacking "trackid=", it appends the user id from BTUrlHelper, or -1
     * when that id is null, and then trackinfo. Every URL, including those it skipped, then goes
     * through the source, version code and env appenders.
     */
    public static String addTrackIdToURL(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.toLowerCase().contains("qbb6.com")) {
                if (!url.toLowerCase().contains("trackid=")) {
                    long userId = -1;
                    if (new BTUrlHelper(context).getUserId() == null) {
                        userId = -1;
                    } else {
                        userId = new BTUrlHelper(context).getUserId();
                    }
                    String tag = "";
                    int index = url.indexOf("#");
                    if (index >= 0) {
                        String tmp = url;
                        url = url.substring(0, index);
                        tag = tmp.substring(index, tmp.length());
                    }
                    // URL中有?的直接在最后加参数，无则自动加?
                    if (URLContainParameter(url)) {
                        url = url + "&trackid=" + userId + tag;
                    } else {
                        url = url + "?trackid=" + userId + tag;
                    }
                    // trackinfo is appended only when trackid was just added here, so a URL that
                    // already had trackid does not get trackinfo from this method.
                    url = addTrackInfoToURL(context, url);
                }
            }
        }
        // The order is source, then version code, then env. Each step re-splits the fragment, so
        // all three parameters end up before the "#". Null or empty input comes out as an empty
        // string.
        return Utils.addEnv2Url(Utils.addVersionCode2Url(Utils.addSource2Url(url)));
    }

    /**
     * 自动加src 标志
     *
     */
    public static String addSource2QbbUrl(String url, String src) {
        // Appends "&src=" plus src only when src is non-empty and BTUrl.parser returns non-null
        // for the URL; otherwise the URL is returned as is.
        if (TextUtils.isEmpty(src)) {
            return url;
        }
        if (BTUrl.parser(url) == null) {
            return url;
        }
        url += "&src=" + src;
        return url;
    }

    /**
     * 自动加source=qbbmaths 标志
     *
     */
    public static String addSource2Url(String url) {
        // Null or empty input becomes an empty string. For service-host URLs lacking the source
        // pair, the pair is appended before any fragment, using "?" or "&" by the same rule as the
        // other appenders.
        if (!TextUtils.isEmpty(url)) {
            if (url.toLowerCase().contains("qbb6.com")) {
                if (!url.toLowerCase().contains(QBB_URL_SOURCE)) {
                    String tag = "";
                    int index = url.indexOf("#");
                    if (index >= 0) {
                        String tmp = url;
                        url = url.substring(0, index);
                        tag = tmp.substring(index, tmp.length());
                    }


                    if(URLContainParameter(url)) {
                        url = url + "&" + QBB_URL_SOURCE + tag;
                    } else {
                        url = url + "?" + QBB_URL_SOURCE + tag;
                    }
                }
            }
        } else {
            url = "";
        }
        return url;
    }

    /**
     * Works like addEnv2Url, but the value is the persisted version code, read at the moment of
     * appending.
     */
    public static String addVersionCode2Url(String url) {
        String tag = "";
        if (!TextUtils.isEmpty(url)) {
            if (!url.toLowerCase().contains("qbb6.com")) {
                return url;
            }
            if (!url.toLowerCase().contains(QBB_URL_VERSION)) {
                int index = url.indexOf("#");
                if (index >= 0) {
                    String tmp = url;
                    url = url.substring(0, index);
                    tag = tmp.substring(index, tmp.length());
                }


                if(URLContainParameter(url)) {
                    url = url + "&" + QBB_URL_VERSION + BTEngine.singleton().getSpMgr().getPersistSp().getVersionCode() + tag;
                } else {
                    url = url + "?" + QBB_URL_VERSION + BTEngine.singleton().getSpMgr().getPersistSp().getVersionCode() + tag;
                }
            }
        } else {
            url = "";
        }
        return url;
    }

    public static TMediaInfo getMediaInfo(String path) {
        return ImageLoaderUtil.getMediaInfo(path);
    }

    /**
     * Forward mode asks TMediaInfo for a key frame starting at pos + 1, capped at duration, and
     * returns pos whenever the answer lies after pos. Backward mode starts at max(0, pos - 1) and
     * returns pos whenever the answer lies before pos. For example, with forward and pos 10, an
     * answer of 8 gives 8 and an answer of 12 gives 10.
     */
    public static int getKeyFrame(String url, int pos, int duration, boolean forward) {
        int keyPos = 0;
        if (forward) {
            int start = pos + 1;
            if (start > duration) {
                start = duration;
            }
            keyPos = TMediaInfo.getKeyFramePos(url, start, forward);
            if (keyPos > pos) {
                return pos;
            }
            return keyPos;
        } else {
            keyPos = TMediaInfo.getKeyFramePos(url, Math.max(0, pos - 1), forward);
            if (keyPos < pos) {
                return pos;
            }
            return keyPos;
        }


    }

    /**
     * Follows Location headers by hand for at most five requests. It stops when a hop returns no
     * location or returns the same URL again. If the very first request has no location, the input
     * URL is returned. Empty input gives null.
     */
    public static String getRedirectUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        String lastSuccessUrl = null;
        // Example: A redirects to B, and B has no location, so B is returned. If every one of the
        // five hops yields a new URL, the fifth result is returned without being checked.
        for (int i = 0; i < 5; i++) {
            String result = getRedirect(TextUtils.isEmpty(lastSuccessUrl) ? url : lastSuccessUrl);
            if (TextUtils.isEmpty(lastSuccessUrl)) {
                if (TextUtils.isEmpty(result)){
                    return url;
                }
                lastSuccessUrl = result;
            } else {
                if (TextUtils.isEmpty(result)) {
                    return lastSuccessUrl;
                } else if (lastSuccessUrl.equals(result)) {
                    return lastSuccessUrl;
                }
                lastSuccessUrl = result;
            }
        }
        return lastSuccessUrl;
    }

    /**
     * Performs one GET without following redirects and returns the raw "location" header, which
     * may be null. Any exception is printed and gives null, and the connection is disconnected in
     * every case.
     */
    private static String getRedirect(String url) {
        String result = null;
        HttpURLConnection connection = null;
        try {
            URL subUrl = new URL(url);
            connection = (HttpURLConnection) subUrl.openConnection();
            // Turning off automatic following is what exposes the redirect target in the header
            // instead of the final response.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET");
            // Only the connect phase is bounded to 3000 ms.
            connection.setConnectTimeout(3000);
            connection.connect();
            result = connection.getHeaderField("location");
            return result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Null is ignored, and anything thrown by close, including errors, is swallowed.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public static void sendTcpLogToServer(String host, String path, String data) {
    }
}
