/*
 * Collects image and video-thumbnail child requests under one RequestManager and later starts them
 * all against a single shared target. The load methods build each child from a pooled instance
 * when the manager has one and add it through append. The scale and fit methods adjust the bitmap
 * children appended so far. The into method wraps the caller's target once per child, tagged with
 * the child's index, and runs each child. Call order matters: scaleAll, fitInAll and fitOutAll
 * affect only children added before them. The into method ends by passing this object to the
 * manager's reuse queue, and unInit empties the child list for reuse.
 */
package com.dw.btime.core.imageload.request;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.MultiTarget;
import com.dw.btime.core.imageload.request.video.VideoThumbnailRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiRequest implements IRequest {

    public RequestManager mRequestManager;
    /**
     * Synchronized wrapper; the capacity of 9 is only an initial sizing hint, not a limit.
     */
    public List<Request> childrenRequests;

    public MultiRequest(RequestManager requestManager){
        this.mRequestManager = requestManager;
        childrenRequests = Collections.synchronizedList(new ArrayList<Request>(9));
    }

    /**
     * A null url leaves the uri the request already holds, which on a pooled request can be the
     * one from its previous use, since Request.unInit does not reset it.
     */
    public BitmapRequest loadBitmap(String urlSource, int requestTag){
        BitmapRequest bitmapRequest = mRequestManager.getReUseRequest(BitmapRequest.class);
        if (null == bitmapRequest) {
            bitmapRequest = new BitmapRequest(mRequestManager);
        }
        if(null != urlSource){
            bitmapRequest.setUri(Uri.parse(urlSource));
        }
        // Passing 0 lets append replace it with a generated tag, for example 0xAAAB if this is the
        // first tag generated in the process.
        bitmapRequest.setRequestTag(requestTag);
        append(bitmapRequest);
        return bitmapRequest;
    }

    public BitmapRequest loadBitmap(File file, int requestTag){
        BitmapRequest bitmapRequest = mRequestManager.getReUseRequest(BitmapRequest.class);
        if (null == bitmapRequest) {
            bitmapRequest = new BitmapRequest(mRequestManager);
        }
        if(null != file){
            bitmapRequest.setUri(Uri.fromFile(file));
        }
        bitmapRequest.setRequestTag(requestTag);
        append(bitmapRequest);
        return bitmapRequest;
    }

    public BitmapRequest loadBitmap(@DrawableRes int resource, int requestTag){
        Context context = SimpleImageLoader.getApplicationContext();
        Resources resources = context.getResources();
        Uri uri;
        try{
            uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + resources.getResourcePackageName(resource) + '/'
                    + resources.getResourceTypeName(resource) + '/'
                    + resources.getResourceEntryName(resource));
            BitmapRequest bitmapRequest = new BitmapRequest(mRequestManager);
            bitmapRequest.setUri(uri);
            bitmapRequest.setRequestTag(requestTag);
            append(bitmapRequest);
            return bitmapRequest;
        }catch (Resources.NotFoundException e){
            Log.w("Request", "Received invalid resource id: " + resource, e);
            return null;
        }
    }

    /**
     * One request per array entry; null or empty urls still yield a request, just without a new
     * uri. Tags pair by index, and entries past the end of requestTags get generated tags: 3 urls
     * with 2 tags give the third a generated tag. A null requestTags throws NullPointerException
     * once urls is non-empty.
     */
    public MultiRequest loadBitmaps(String[] urlSources, int[] requestTags){
        if(null != urlSources && urlSources.length > 0){
            for(int i=0;i<urlSources.length;i++){
                BitmapRequest bitmapRequest = mRequestManager.getReUseRequest(BitmapRequest.class);
                if (null == bitmapRequest) {
                    bitmapRequest = new BitmapRequest(mRequestManager);
                }
                if(!TextUtils.isEmpty(urlSources[i])){
                    bitmapRequest.setUri(Uri.parse(urlSources[i]));
                }
                if(i >= requestTags.length){
                    bitmapRequest.setRequestTag(Request.generateRequestTag());
                }else{
                    bitmapRequest.setRequestTag(requestTags[i]);
                }

                append(bitmapRequest);
            }
        }
        return this;
    }

    public MultiRequest loadBitmaps(File[] files, int[] requestTags){
        if(null != files && files.length > 0){
            for(int i=0;i<files.length;i++){
                BitmapRequest bitmapRequest = mRequestManager.getReUseRequest(BitmapRequest.class);
                if (null == bitmapRequest) {
                    bitmapRequest = new BitmapRequest(mRequestManager);
                }
                if(null != files[i]){
                    bitmapRequest.setUri(Uri.fromFile(files[i]));
                }
                if(i >= requestTags.length){
                    bitmapRequest.setRequestTag(Request.generateRequestTag());
                }else{
                    bitmapRequest.setRequestTag(requestTags[i]);
                }
                append(bitmapRequest);
            }
        }
        return this;
    }

    /**
     * The id is resolved inside the try, so an unknown id is logged and skipped with nothing
     * appended. The loop index still advances, so later ids keep the tag at their own position.
     */
    public MultiRequest loadBitmaps(@DrawableRes int[] resources, int[] requestTags){
        if(null != resources && resources.length > 0){
            Context context = SimpleImageLoader.getApplicationContext();
            Resources rec = context.getResources();
            Uri uri;
            for(int i=0;i<resources.length;i++){
                try{
                    int resource = resources[i];
                    uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                            + rec.getResourcePackageName(resource) + '/'
                            + rec.getResourceTypeName(resource) + '/'
                            + rec.getResourceEntryName(resource));
                    BitmapRequest bitmapRequest = mRequestManager.getReUseRequest(BitmapRequest.class);
                    if (null == bitmapRequest) {
                        bitmapRequest = new BitmapRequest(mRequestManager);
                    }
                    bitmapRequest.setUri(uri);
                    if(i >= requestTags.length){
                        bitmapRequest.setRequestTag(Request.generateRequestTag());
                    }else{
                        bitmapRequest.setRequestTag(requestTags[i]);
                    }

                    append(bitmapRequest);
                }catch (Resources.NotFoundException e){
                    int resource = resources[i];
                    Log.w("Request", "Received invalid resource id: " + resource, e);
                }
            }
        }
        return this;
    }

    /**
     * thumbnail is called with the path as given, even when it is null.
     */
    public VideoThumbnailRequest loadVideoThumbnail(String path, int requestTag) {
        VideoThumbnailRequest videoThumbnailRequest = mRequestManager.getReUseRequest(VideoThumbnailRequest.class);
        if (null == videoThumbnailRequest) {
            videoThumbnailRequest = new VideoThumbnailRequest(mRequestManager);
        }
        videoThumbnailRequest.thumbnail(path);
        videoThumbnailRequest.setRequestTag(requestTag);
        append(videoThumbnailRequest);
        return videoThumbnailRequest;
    }

    /**
     * Same index rule for tags as loadBitmaps: entries beyond requestTags.length get generated
     * tags.
     */
    public MultiRequest loadVideoThumbnails(String[] videos, int[] requestTags) {
        if(null != videos && videos.length > 0){
            for(int i=0;i<videos.length;i++){
                VideoThumbnailRequest videoThumbnailRequest = mRequestManager.getReUseRequest(VideoThumbnailRequest.class);
                if (null == videoThumbnailRequest) {
                    videoThumbnailRequest = new VideoThumbnailRequest(mRequestManager);
                }
                videoThumbnailRequest.thumbnail(videos[i]);
                if(i >= requestTags.length){
                    videoThumbnailRequest.setRequestTag(Request.generateRequestTag());
                }else{
                    videoThumbnailRequest.setRequestTag(requestTags[i]);
                }
                append(videoThumbnailRequest);
            }
        }
        return this;
    }

    /**
     * A tag of 0 counts as unset and is replaced by a generated one. Any other tag is kept, even
     * if another child already uses it. Null requests are ignored.
     */
    public MultiRequest append(Request request){
        if(null != request){
            if(request.getRequestTag() == 0){
                request.setRequestTag(Request.generateRequestTag());
            }
            childrenRequests.add(request);
        }
        return this;
    }

    /**
     * The tag is overwritten unconditionally; an explicit 0 is kept rather than replaced.
     */
    public MultiRequest append(Request request, int requestTag){
        if(null != request){
            request.setRequestTag(requestTag);
            childrenRequests.add(request);
        }
        return this;
    }

    /**
     * Only BitmapRequest children are affected; video-thumbnail children are skipped.
     */
    public MultiRequest scaleAll(float factor) {
        if(null != childrenRequests){
            for (Request request : childrenRequests) {
                if (null != request && request instanceof BitmapRequest) {
                    ((BitmapRequest) request).scale(factor);
                }
            }
        }
        return this;
    }

    public MultiRequest fitInAll(int width, int height) {
        if(null != childrenRequests){
            for (Request request : childrenRequests) {
                if (null != request && request instanceof BitmapRequest) {
                    ((BitmapRequest) request).fitIn(width, height);
                }
            }
        }
        return this;
    }

    public MultiRequest fitOutAll(int width, int height) {
        if(null != childrenRequests){
            for (Request request : childrenRequests) {
                if (null != request && request instanceof BitmapRequest) {
                    ((BitmapRequest) request).fitOut(width, height);
                }
            }
        }
        return this;
    }

    /**
     * For each child, takes a pooled MultiTarget or creates one, bound to the caller's target and
     * the child's index i, so results for the shared target are told apart by position in
     * childrenRequests. The size is read once, so children added while this loop runs are not
     * started.
     */
    public void into(ITarget multiTarget){
        if(null != childrenRequests && childrenRequests.size() > 0){
            int size = childrenRequests.size();
            for(int i=0;i<size;i++){
                Request request = childrenRequests.get(i);
                if(null != request){
                    MultiTarget multiTarget1 = mRequestManager.getReUseTarget(MultiTarget.class);
                    if(null == multiTarget1){
                        multiTarget1 = new MultiTarget(mRequestManager, multiTarget, i);
                    }else{
                        multiTarget1.setTarget(multiTarget, i);
                    }
                    request.setTarget(multiTarget1);
                    mRequestManager.run(request);
                }
            }
        }
        // Reached even when there are no children, so an empty MultiRequest also goes back to the
        // pool.
        mRequestManager.addToReUseQueue(this);
    }

    @Override
    public void unInit(){
        if(null != childrenRequests){
            childrenRequests.clear();
        }
    }
}
