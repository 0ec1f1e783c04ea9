/*
 * Returns the mall area list, using the database copy when its row count matches the count saved
 * in persistent preferences and it is non-empty. Otherwise it parses the bundled mall_area.txt
 * asset as a JSON array of AreaItem. The result can be null when the asset cannot be read or
 * parsed.
 */
package com.dw.edu.maths.baselibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.edubean.mall.api.AreaItem;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BTLocationUtils {

    public static List<AreaItem> getMallAreaItems(Context context) {
        int sharedMallAreaItemCount = BTEngine.singleton().getSpMgr().getPersistSp()
                .getMallAreaItemCount();
        // The mall module owns the area table; it is reached through its provider.
        BTUrlHelper mallHelper = new BTUrlHelper(context);
        Integer dbCount = mallHelper.getMallAreaItemCountInDB();
        // A null database count is treated as 0. So with a saved count of 0 and no count from the
        // database, the database list is still fetched, and if it is empty the asset is used.
        int dbMallAreaItemCount = dbCount == null ? 0 : dbCount;
        List<AreaItem> mallAreaItems = null;

        if (sharedMallAreaItemCount == dbMallAreaItemCount) {
            mallAreaItems = (List<AreaItem>) mallHelper.getMallAreaItems();
            if (mallAreaItems != null && mallAreaItems.size() > 0) {
                return mallAreaItems;
            }
        }

        InputStream in = null;
        BufferedReader reader = null;
        StringBuilder sb = null;
        try {
            in = context.getResources().getAssets().open("mall_area.txt");
            reader = new BufferedReader(new InputStreamReader(in));
            sb = new StringBuilder();
            String line = null;
            // Lines are joined without separators, which keeps a JSON document intact.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // TextUtils.isEmpty also covers sb being null when opening the asset failed.
        if (!TextUtils.isEmpty(sb)) {
            Type type = new TypeToken<ArrayList<AreaItem>>() {
            }.getType();
            try {
                // A parse failure is ignored, leaving mallAreaItems as the empty or null database
                // result from above.
                mallAreaItems = GsonUtil.createGson().fromJson(sb.toString(), type);
            } catch (Exception e) {

            }
        }

        return mallAreaItems;
    }
}
