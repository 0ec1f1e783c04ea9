/*
 * Collects several image or video-thumbnail requests so they can be configured and started as one
 * batch. The load methods take a pooled request from the RequestManager or build a new one, set
 * its source and tag, and append it to a synchronized child list; the scaleAll, fitInAll and
 * fitOutAll methods then apply the same sizing to each BitmapRequest child. into() comes last: it
 * wraps the caller's target in a per-index MultiTarget for each child, hands each child to the
 * manager to run, then puts this batch on the manager's reuse queue. unInit() empties the child
 * list.
 */
package com.dw.core.imageloader.request;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.DrawableRes;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.MultiTarget;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiRequest implements IRequest {

    private RequestManager mRequestManager;

    /**
     * Children in insertion order; a child's position here becomes the index given to its
     * MultiTarget in into(). Wrapped with Collections.synchronizedList so single add, get and
     * clear calls are serialized across threads.
     */
    private List<Request> childrenRequests;

    /**
     * Package-private, so only code in the request package can create a batch.
     */
    MultiRequest(RequestManager requestManager) {
        mRequestManager = requestManager;
        childrenRequests = Collections.synchronizedList(new ArrayList<Request>(9));
    }


    public BitmapRequest loadBitmap(String url, int requestTag) {
        // Takes a pooled BitmapRequest if the manager has one, otherwise allocates; the returned
        // child can still be configured on its own before into().
        BitmapRequest request = mRequestManager.getReUseRequest(BitmapRequest.class);

        if (request == null) {
            request = new BitmapRequest(mRequestManager);
        }


        // A null url skips setUri, so the request keeps whatever uri it already held.
        if (url != null) {
            request.setUri(Uri.parse(url));
        }

        request.setRequestTag(requestTag);

        // A requestTag of 0 is replaced by a generated tag inside append().
        append(request);
        return request;
    }

    public BitmapRequest loadBitmap(Uri uri, int requestTag) {
        BitmapRequest request = mRequestManager.getReUseRequest(BitmapRequest.class);

        if (request == null) {
            request = new BitmapRequest(mRequestManager);
        }


        // Unlike the String and File overloads, this sets the uri even when it is null.
        request.setUri(uri);
        request.setRequestTag(requestTag);

        append(request);
        return request;
    }

    public BitmapRequest loadBitmap(File file, int requestTag) {
        BitmapRequest request = mRequestManager.getReUseRequest(BitmapRequest.class);

        if (request == null) {
            request = new BitmapRequest(mRequestManager);
        }


        if (file != null) {
            // Uri.fromFile yields a file scheme uri for the path.
            request.setUri(Uri.fromFile(file));
        }

        request.setRequestTag(requestTag);

        append(request);
        return request;
    }

    /**
     * 加载本地图片资源
     *
     * @param id local image resource id
     * @return
     */
    @SuppressWarnings("deprecation")
    public BitmapRequest loadBitmap(@DrawableRes int id, int requestTag) {
        Context context = SimpleImageLoader.getApplicationContext();
        Resources res = context.getResources();
        String uriPath = null;
        try {
            // Builds a uri with the android.resource scheme followed by the resource's package,
            // type and entry names separated by slashes, resolved from the application context's
            // resources.
            uriPath = ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + res.getResourcePackageName(id) + '/'
                    + res.getResourceTypeName(id) + '/'
                    + res.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            Log.w(Request.class.getSimpleName(), "Received invalid resource id: " + id, e);
            // An unknown id is logged and null is returned without appending anything, so this
            // overload cannot be chained blindly.
            return null;
        }

        Uri uri = Uri.parse(uriPath);
        // This overload always allocates instead of asking the manager's pool.
        BitmapRequest request = new BitmapRequest(mRequestManager);
        request.setUri(uri);
        request.setRequestTag(requestTag);
        append(request);
        return request;
    }


    /**
     * Appends one child per url, in array order. requestTags may be shorter than urls: positions
     * past its end get generated tags, so three urls with tags {7} end up tagged 7, generated,
     * generated. requestTags must be non-null whenever urls is non-empty, since its length is read
     * in the loop.
     */
    public MultiRequest loadBitmaps(String[] urls, int[] requestTags) {
        if (urls != null && urls.length > 0) {
            int urlSize = urls.length;
            for (int i = 0; i < urlSize; i++) {
                BitmapRequest request = mRequestManager.getReUseRequest(BitmapRequest.class);
                if (request == null) {
                    request = new BitmapRequest(mRequestManager);
                }
                // An empty or null url still adds a child, only without a uri.
                if (!TextUtils.isEmpty(urls[i])) {
                    request.setUri(Uri.parse(urls[i]));
                }

                if (i >= requestTags.length) {
                    request.setRequestTag(Request.generateRequestTag());
                } else {
                    request.setRequestTag(requestTags[i]);
                }

                append(request);
            }
        }
        return this;
    }

    /**
     * Same tag pairing as the String array overload; a null entry still adds a child without a
     * uri.
     */
    public MultiRequest loadBitmaps(Uri[] uris, int[] requestTags) {
        if (uris != null && uris.length > 0) {
            int urlSize = uris.length;
            for (int i = 0; i < urlSize; i++) {
                BitmapRequest request = mRequestManager.getReUseRequest(BitmapRequest.class);
                if (request == null) {
                    request = new BitmapRequest(mRequestManager);
                }
                if (uris[i] != null) {
                    request.setUri(uris[i]);
                }

                if (i >= requestTags.length) {
                    request.setRequestTag(Request.generateRequestTag());
                } else {
                    request.setRequestTag(requestTags[i]);
                }
                append(request);
            }
        }
        return this;
    }

    public MultiRequest loadBitmaps(File[] files, int[] requestTags) {
        if (files != null && files.length > 0) {
            int urlSize = files.length;
            for (int i = 0; i < urlSize; i++) {
                BitmapRequest request = mRequestManager.getReUseRequest(BitmapRequest.class);
                if (request == null) {
                    request = new BitmapRequest(mRequestManager);
                }

                if (files[i] != null) {
                    request.setUri(Uri.fromFile(files[i]));
                }
                if (i >= requestTags.length) {
                    request.setRequestTag(Request.generateRequestTag());
                } else {
                    request.setRequestTag(requestTags[i]);
                }
                append(request);
            }
        }
        return this;
    }

    /**
     * 加载本地图片资源
     *
     * @param ids        local image resource id
     * @param requestTag request Tag
     * @return
     */
    @SuppressWarnings("deprecation")
    public MultiRequest loadBitmaps(@DrawableRes int[] ids, int[] requestTag) {
        // Each id is resolved separately: an unknown id is logged and skipped while the index
        // keeps advancing, so tags stay paired by position. For ids {a, bad, c} with tags {1, 2,
        // 3}, a is appended with 1 and c with 3, and tag 2 goes unused.
        if (ids != null && ids.length > 0) {
            Context context = SimpleImageLoader.getApplicationContext();
            int idSize = ids.length;
            Resources res = context.getResources();

            for (int i = 0; i < idSize; i++) {
                int id = ids[i];
                try {

                    String uriPath = ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + res.getResourcePackageName(id) + '/'
                            + res.getResourceTypeName(id) + '/'
                            + res.getResourceEntryName(id);

                    Uri uri = Uri.parse(uriPath);

                    // The pooled request is fetched only after the uri resolves, so a bad id does
                    // not take one from the pool.
                    BitmapRequest request = mRequestManager.getReUseRequest(BitmapRequest.class);
                    if (request == null) {
                        request = new BitmapRequest(mRequestManager);
                    }
                    request.setUri(uri);

                    if (i >= requestTag.length) {
                        request.setRequestTag(Request.generateRequestTag());
                    } else {
                        request.setRequestTag(requestTag[i]);
                    }
                    append(request);
                } catch (Resources.NotFoundException e) {
                    Log.w(Request.class.getSimpleName(), "Received invalid resource id: " + id, e);
                }
            }
        }
        return this;
    }


    /**
     * The source is handed to thumbnail() rather than setUri, null included.
     */
    public VideoThumbnailRequest loadVideoThumbnail(String url, int requestTag) {
        VideoThumbnailRequest request = mRequestManager.getReUseRequest(VideoThumbnailRequest.class);
        if (request == null) {
            request = new VideoThumbnailRequest(mRequestManager);
        }
        request.thumbnail(url);
        request.setRequestTag(requestTag);

        append(request);
        return request;
    }


    public VideoThumbnailRequest loadVideoThumbnail(Uri uri, int requestTag) {
        VideoThumbnailRequest request = mRequestManager.getReUseRequest(VideoThumbnailRequest.class);
        if (request == null) {
            request = new VideoThumbnailRequest(mRequestManager);
        }
        request.thumbnail(uri);

        request.setRequestTag(requestTag);

        append(request);
        return request;
    }


    /**
     * Same tag pairing as loadBitmaps; every entry, null or not, goes to thumbnail() and is
     * appended.
     */
    public MultiRequest loadVideoThumbnails(String[] uris, int[] requestTags) {
        if (uris != null && uris.length > 0) {
            int urlSize = uris.length;
            for (int i = 0; i < urlSize; i++) {
                VideoThumbnailRequest request = mRequestManager.getReUseRequest(VideoThumbnailRequest.class);
                if (request == null) {
                    request = new VideoThumbnailRequest(mRequestManager);
                }

                request.thumbnail(uris[i]);

                if (i >= requestTags.length) {
                    request.setRequestTag(Request.generateRequestTag());
                } else {
                    request.setRequestTag(requestTags[i]);
                }

                append(request);
            }
        }
        return this;
    }

    public MultiRequest loadVideoThumbnails(Uri[] uris, int[] requestTags) {
        if (uris != null && uris.length > 0) {
            int urlSize = uris.length;
            for (int i = 0; i < urlSize; i++) {
                VideoThumbnailRequest request = mRequestManager.getReUseRequest(VideoThumbnailRequest.class);
                if (request == null) {
                    request = new VideoThumbnailRequest(mRequestManager);
                }

                request.thumbnail(uris[i]);

                if (i >= requestTags.length) {
                    request.setRequestTag(Request.generateRequestTag());
                } else {
                    request.setRequestTag(requestTags[i]);
                }

                append(request);
            }
        }
        return this;
    }


    /**
     * A null request is ignored. A tag still at 0, the value Request.unInit restores, is replaced
     * by generateRequestTag(), which never returns 0, so children added here always carry a
     * nonzero tag.
     */
    public MultiRequest append(Request request) {
        if (request != null) {
            if (request.getRequestTag() == 0) {
                request.setRequestTag(Request.generateRequestTag());
            }
            childrenRequests.add(request);
        }
        return this;
    }


    /**
     * The given tag is set unconditionally, 0 included; no tag is generated on this path.
     */
    public MultiRequest append(Request request, int requestTag) {
        if (request != null) {
            request.setRequestTag(requestTag);
            childrenRequests.add(request);
        }
        return this;
    }

    /**
     * 所有缩放操作
     * @param scale
     * @return
     */
    public MultiRequest scaleAll(float scale) {
        // Affects only children present at call time; later appends are not scaled, and children
        // that are not BitmapRequest instances are skipped. The same holds for fitInAll and
        // fitOutAll.
        if (childrenRequests != null) {
            for (Request request : childrenRequests) {
                if (request != null && request instanceof BitmapRequest) {
                    BitmapRequest requestBitmap = (BitmapRequest) request;
                    requestBitmap.scale(scale);
                }
            }
        }
        return this;
    }

    /**
     * 所有缩略操作
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public MultiRequest fitInAll(int maxWidth, int maxHeight) {
        if (childrenRequests != null) {
            for (Request request : childrenRequests) {
                if (request != null && request instanceof BitmapRequest) {
                    BitmapRequest requestBitmap = (BitmapRequest) request;
                    requestBitmap.fitIn(maxWidth, maxHeight);
                }
            }
        }
        return this;
    }

    /**
     * 所有fit out操作
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public MultiRequest fitOutAll(int maxWidth, int maxHeight) {
        if (childrenRequests != null) {
            for (Request request : childrenRequests) {
                if (request != null && request instanceof BitmapRequest) {
                    BitmapRequest requestBitmap = (BitmapRequest) request;
                    requestBitmap.fitOut(maxWidth, maxHeight);
                }
            }
        }
        return this;
    }

    /**
     * Each child gets its own MultiTarget wrapping the caller's target plus the child's index i,
     * so results can be matched to positions; a pooled MultiTarget is re-pointed through setTarget
     * rather than constructed.
     */
    public void into(ITarget target) {
        if (childrenRequests != null && childrenRequests.size() > 0) {
            // The size is read once, so children appended while the loop runs are not started.
            int requestSize = childrenRequests.size();
            for (int i = 0; i < requestSize; i++) {
                Request request = childrenRequests.get(i);
                if (request == null) continue;
                MultiTarget multiTarget = mRequestManager.getReUseTarget(MultiTarget.class);
                if (multiTarget == null) {
                    multiTarget = new MultiTarget(mRequestManager, target, i);
                } else {
                    multiTarget.setTarget(target, i);
                }
                request.setTarget(multiTarget);
                // Each child is handed to the manager as soon as its target is set.
                mRequestManager.run(request);
            }
        }
        // The batch goes to the manager's reuse queue even when it held no children.
        mRequestManager.addToReUseQueue(this);
    }

    @Override
    public void unInit() {
        // Clears only the child list; the children are not reset here and the manager reference is
        // kept.
        if (childrenRequests != null) {
            childrenRequests.clear();
        }
    }

}
