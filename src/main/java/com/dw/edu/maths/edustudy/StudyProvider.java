package com.dw.edu.maths.edustudy;

import com.dw.edu.maths.edustudy.engine.CocosMgr;
import com.dw.edu.maths.edustudy.engine.StudyEngine;

/**
 * The study module's provider ("/providers/study", named in the manifest): what other modules ask
 * of the study managers through BTUrlHelper and the router.
 */
public class StudyProvider {

    public Boolean isGameRunning() {
        return CocosMgr.isGameRunning;
    }

    public void setGameRunning(boolean isGameRunning) {
        CocosMgr.isGameRunning = isGameRunning;
    }

    public void courseMgrDeleteAll() {
        StudyEngine.singleton().getCourseMgr().deleteAll();
    }

    public void medalMgrDeleteAll() {
        StudyEngine.singleton().getMedalMgr().deleteAll();
    }

    public void cocosMgrDeleteAll() {
        StudyEngine.singleton().getCocosMgr().deleteAll();
    }

    public void onBidChanged() {
        StudyEngine.singleton().getCourseMgr().onBidChanged();
    }
}
