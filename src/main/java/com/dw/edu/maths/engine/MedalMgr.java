/*
 * Keeps medal records in a LongSparseArray keyed by medal id, loaded from MedalDao by a background
 * task that init starts. While that task runs, initLock is non-null and getMedal reads straight
 * from the database; once it finishes, getMedal serves from the map and fills it on misses.
 * saveMedals replaces the stored medals with server data, updates the map and queues downloads of
 * the icons. deleteAll, getMedal, saveMedals and the loader synchronize on this instance, but
 * getAllMedals does not.
 */
package com.dw.edu.maths.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.edu.maths.baselibrary.engine.BTInitExecutor;
import com.dw.edu.maths.baselibrary.engine.BaseMgr;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.edubean.medal.api.Medal;
import com.dw.edu.maths.edubean.medal.api.MedalCollectListRes;
import com.dw.edu.maths.edubean.medal.api.MedalsType;
import com.dw.edu.maths.engine.dao.MedalDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程勋章
 */

public class MedalMgr extends BaseMgr {

    public Context mContext;

    /**
     * Set to null by saveMedals so that the next getAllMedals reloads from the database.
     */
    public List<Medal> allMedalList;
    /**
     * Used as a flag, not as a monitor: non-null while the background load runs.
     */
    public Object initLock;

    public LongSparseArray<Medal> medalCacheList = null;

    public MedalMgr() {
        super("MedalMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mContext = context;
        // Created before the task is queued, so a getMedal call right after init sees the load as
        // still running.
        initLock = new Object();
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (MedalMgr.this) {
                    allMedalList = MedalDao.getInstance().queryMedalList();
                    if (medalCacheList == null) {
                        medalCacheList = new LongSparseArray<>();
                    }
                    if (allMedalList != null) {
                        for (Medal medal : allMedalList) {
                            if (medal != null && medal.getMedalId() != null) {
                                medalCacheList.put(medal.getMedalId(), medal);
                            }
                        }
                    }
                }
                // Cleared outside the synchronized block once the map is filled; from then on
                // getMedal uses the map.
                initLock = null;
            }
        });
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    /**
     * Drops the map only; the next getMedal or saveMedals creates an empty one, and allMedalList
     * is kept.
     */
    public synchronized void deleteAll() {
        medalCacheList = null;
    }

    @Nullable
    public synchronized Medal getMedal(long medalId) {
        if (initLock != null) {
            Medal medalValue = MedalDao.getInstance().queryMedal(medalId);
            return medalValue;
        }
        if (medalCacheList == null) {
            medalCacheList = new LongSparseArray<>();
        }
        Medal medal = medalCacheList.get(medalId);
        if (medal == null) {
            medal = MedalDao.getInstance().queryMedal(medalId);
            medalCacheList.put(medalId, medal);
        }
        return medal;
    }

    /**
     * Reloads from the database when the list is null or empty. It is not synchronized.
     */
    public List<Medal> getAllMedals() {
        if (allMedalList == null || allMedalList.isEmpty()) {
            allMedalList = MedalDao.getInstance().queryMedalList();
        }
        return allMedalList;
    }

    /**
     * 请求客户端在bid下已收集的勋章列表
     * @param bid
     */
    public int requestCollectedMedals(long bid) {
        Map<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }

            @Override
            public void onResponse(int reqId, int code, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/edu/medal/client/list/get",
                params, MedalCollectListRes.class, listener, null);
    }

    /**
     * Empty or null input returns early, after the map is created, leaving the database and the
     * map untouched. Otherwise every stored medal is deleted, each type's medals are tagged with
     * the type name and inserted, and the map gains or overwrites entries but never loses old
     * ones.
     */
    public synchronized void saveMedals(List<MedalsType> medalsTypeList) {
        if (medalCacheList == null) {
            medalCacheList = new LongSparseArray<>();
        }
        if (medalsTypeList == null || medalsTypeList.isEmpty()) {
            return;
        }
        MedalDao.getInstance().deleteAll();
        List<FileItem> fileItems = new ArrayList<>();
        int size = medalsTypeList.size();
        for (int i = 0; i < size; i++) {
            MedalsType medalType = medalsTypeList.get(i);
            if (medalType != null) {
                List<Medal> medals = medalType.getMedals();
                if (medals != null) {
                    String category = medalType.getTypeName();
                    for (Medal m : medals) {
                        if (m != null && m.getMedalId() != null) {
                            m.setLocal_category(category);
                            String brightUrl = m.getIconBright();
                            String darkUrl = m.getIconDark();
                            if (brightUrl != null) {
                                // Bright and dark icons are queued separately, so a medal with
                                // both adds two download items.
                                fileItems.add(getMedalFileItem(brightUrl));
                            }
                            if (darkUrl != null) {
                                fileItems.add(getMedalFileItem(darkUrl));
                            }

                            medalCacheList.put(m.getMedalId(), m);
                        }
                    }
                    // The DAO gets the whole list, including entries the loop skipped for having
                    // no id.
                    MedalDao.getInstance().insertMedalList(medals);
                }
            }
        }
        allMedalList = null;
        // 下载勋章
        downLoadMedals(fileItems);
    }

    public final void downLoadMedals(@NonNull List<FileItem> downLoadItems) {
        // Loads the items with the application context, and results go to medalTarget.
        ImageLoaderUtil.loadImages(SimpleImageLoader.getApplicationContext(), downLoadItems, medalTarget);
    }

    public SimpleITarget<Bitmap> medalTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int requestId) {
        }
    };

    /**
     * Builds an item with zero sizes and fit type 0. Text starting with "http", which includes
     * "https", goes to url; any other text is put in fileData. url must not be null.
     */
    public final FileItem getMedalFileItem(String url) {
        FileItem fileItem = new FileItem(0, 0);
        fileItem.displayWidth = 0;
        fileItem.displayHeight = 0;

        fileItem.isIndependence = true;
        fileItem.fitType = 0;
        if (url.startsWith("http")) {
            fileItem.url = url;
        } else {
            fileItem.fileData = url;
        }
        return fileItem;
    }
}
