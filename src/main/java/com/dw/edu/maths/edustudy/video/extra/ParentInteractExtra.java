/*
 * Adds interactive pause points to a video lesson. The constructor parses the section's JSON data
 * into a table that maps each pause second to a replay second, and it inflates an overlay with
 * replay and resume buttons. On each progress tick it looks up the current second; on a match it
 * pauses, shows the overlay and remembers where replay should jump back to. onVideoStart removes
 * the overlay, and completion returns the lesson, course and section ids to the caller before
 * opening InteractionFinishActivity.
 */
package com.dw.edu.maths.edustudy.video.extra;

import android.app.Activity;
import android.content.Intent;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.edubean.course.api.CourseSection;
import com.dw.edu.maths.edubean.course.api.CourseSectionInteraction;
import com.dw.edu.maths.edubean.course.api.CourseSectionVideoItem;
import com.dw.edu.maths.edubean.course.api.CourseSectionVideoSeek;
import com.dw.edu.maths.edustudy.InteractionFinishActivity;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edustudy.video.VideoActivity;

import java.util.List;

public class ParentInteractExtra extends BaseVideoExtra {

    /**
     * Keyed by a seek's end time in whole seconds, holding its start time in seconds. A later seek
     * with the same end second overwrites the earlier one.
     */
    public LongSparseArray<Long> mVideoSeekMap = new LongSparseArray<>();

    /**
     * The overlay is shown through showSpecialView. Whether it has a parent is how the other
     * methods tell if it is on screen.
     */
    public final View mSpecialView;

    public String mTitle;

    /**
     * The second at which playback was last paused by this class, or -1. It stops repeated
     * progress ticks within that same second from pausing again after the user resumes.
     */
    public long prePauseTime;
    /**
     * Replay target in seconds, taken from the map at the last pause. It is null after
     * onVideoStart.
     */
    public Long mBackSeek;

    /**
     * Each id stays 0 when the section, or that id, is missing.
     */
    public long mLessonId;
    public long mCourseId;
    public long mSectionId;

    public ParentInteractExtra(@NonNull VideoActivity videoActivity, CourseSection section) {
        super(videoActivity);

        try {
            if (section != null) {
                if (section.getLessonId() != null) {
                    mLessonId = section.getLessonId();
                }
                if (section.getCourseId() != null) {
                    mCourseId = section.getCourseId();
                }
                if (section.getSectionId() != null) {
                    mSectionId = section.getSectionId();
                }
                String data = section.getData();
                // Any exception while parsing is printed and the rest of the parsing is skipped.
                // Seeks already put in the map stay there.
                if (!TextUtils.isEmpty(data)) {
                    CourseSectionInteraction interaction = GsonUtil.createSimpleGson()
                            .fromJson(data, CourseSectionInteraction.class);
                    mTitle = interaction.getTitle();
                    CourseSectionVideoItem item = interaction.getVideoItem();
                    if (item != null) {
                        List<CourseSectionVideoSeek> seeks = item.getSeeks();
                        if (seeks != null) {
                            for(CourseSectionVideoSeek seek : seeks) {
                                if (seek.getEndTime() != null) {
                                    // Both times are divided by 1000, so they are truncated to
                                    // seconds. For example, end 65500 ms and start 30200 ms give
                                    // the entry 65 → 30.
                                    mVideoSeekMap.put(seek.getEndTime() / 1000, seek.getStartTime() / 1000);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSpecialView = LayoutInflater.from(videoActivity).inflate(R.layout.layout_interact_special_control, null);
        mSpecialView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View replayView = mSpecialView.findViewById(R.id.img_interact_replay);
        replayView.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mVideoActivity == null) {
                    return;
                }
                if (mBackSeek == null) {
                    return;
                }
                // mBackSeek is in seconds, so it is scaled back to milliseconds. For example, 30
                // seeks to 30000 ms.
                mVideoActivity.seekVideoTo(mBackSeek * 1000, true);
                mVideoActivity.play();
                // Clearing prePauseTime lets the pause point fire again when playback reaches that
                // end second after the replay.
                prePauseTime = -1;
            }
        }));
        View resumeView = mSpecialView.findViewById(R.id.img_interact_resume);
        resumeView.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mVideoActivity == null) {
                    return;
                }
                // prePauseTime still equals the paused second, so later ticks in that second do
                // not pause again.
                mVideoActivity.play();
            }
        }));
    }

    @Override
    public void onVideoStart() {
        super.onVideoStart();
        // A new start removes the overlay if it is attached. The bars are only changed when the
        // overlay was actually removed.
        mBackSeek = null;
        if (mSpecialView != null) {
            ViewParent parent = mSpecialView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(mSpecialView);
                mVideoActivity.showTopAndBottomBar(false);
            }
        }
    }

    @Override
    public void onVideoProgressUpdate(long currentPosition, long totalDuration) {
        super.onVideoProgressUpdate(currentPosition, totalDuration);
        if (mVideoActivity == null) {
            return;
        }
        if (mVideoSeekMap == null) {
            return;
        }
        // Progress is in milliseconds and is matched in whole seconds. For example, 65200 ms gives
        // second 65, which matches the entry 65 → 30 and pauses there.
        long currSec = currentPosition / 1000;
        Long backSeek = mVideoSeekMap.get(currSec);
        // Any tick in a different second clears the guard first, so only a tick with a matching
        // key sets it again.
        if (currSec != prePauseTime) {
            prePauseTime = -1;
            if (backSeek != null) {
                // need active pause
                prePauseTime = currSec;
                mVideoActivity.pause();
                if (mSpecialView != null) {
                    mVideoActivity.showSpecialView(mSpecialView);
                    mVideoActivity.hideControlBar();
                }
                mBackSeek = backSeek;
            }
        }
    }

    @Override
    public void onVideoComplete() {
        super.onVideoComplete();
        if (mVideoActivity != null) {
            // The section id goes under the key "extra_section", next to the lesson and course
            // ids.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("extra_lessonId", mLessonId);
            resultIntent.putExtra("extra_courseId", mCourseId);
            resultIntent.putExtra("extra_section", mSectionId);
            mVideoActivity.setResult(Activity.RESULT_OK, resultIntent);
            mVideoActivity.finish();
            Intent finishIntent = InteractionFinishActivity.buildIntent(mVideoActivity, mLessonId, mCourseId, mSectionId, null);
            mVideoActivity.startActivity(finishIntent);
        }
        // Resets the guard, so a restarted video can pause at the same points again.
        prePauseTime = -1;
    }

    public boolean isSpecialViewShow() {
        return mSpecialView != null && mSpecialView.getParent() != null;
    }

    @Override
    public boolean onSingleTapConfirmed() {
        // The tap is claimed while the overlay is attached, so taps do not reach the player then.
        // This is the same check as isSpecialViewShow.
        return mSpecialView != null && mSpecialView.getParent() != null;
    }

    @Override
    public boolean onDoubleTap() {
        // Same rule as the single tap: the double tap is claimed only while the overlay is
        // attached.
        return mSpecialView != null && mSpecialView.getParent() != null;
    }

    @Override
    public boolean onBackPressed() {
        // Back always asks for confirmation. Only the exit choice finishes, and
        // continue just closes the dialog. Returning true consumes the back press.
        if (mVideoActivity != null) {
            BTDialogV2.showCommonDialog(mVideoActivity,
                    mVideoActivity.getString(R.string.str_prompt),
                    mVideoActivity.getString(R.string.exit_interaction),
                    R.layout.bt_custom_hdialog, true,
                    mVideoActivity.getString(R.string.continue_play), mVideoActivity.getString(R.string.str_exit),
                    new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {
                            mVideoActivity.finish();
                        }
                    });
            return true;
        }
        return false;
    }
}
