/*
 * Declares one callback taking a media id and file path, returning an int.
 */
package com.dw.btime.core.net;

public interface IApiHelper {

    int reportFileNotFind(long mediaId, String filePath);
}
