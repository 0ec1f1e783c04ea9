/*
 * Gives one lazily created shared instance that forwards file-not-found reports for an id and path
 * to apiHelper, which must be assigned before reportFileNotFind runs.
 */
package com.dw.btime.core.net;

public class ApiRequestHelper {

    public static ApiRequestHelper mInstance;

    public static ApiRequestHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ApiRequestHelper();
        }
        return mInstance;
    }

    public IApiHelper apiHelper;

    public int reportFileNotFind(long aid,String path) {
        return apiHelper.reportFileNotFind(aid,path);
    }
}
