/*
 * Checks that code outside the study module can reach and reset its managers, both through
 * BTUrlHelper and through the router provider registered at /providers/study. Each part first puts
 * a known value into study state, so the assertion after the outside call shows that the call
 * really changed that state.
 */
package com.dw.edu.maths.edustudy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edubean.course.api.CourseSectionShareData;
import com.dw.edu.maths.edustudy.engine.CocosMgr;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.sp.CourseSp;
import com.dw.router.QbbRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StudyProviderTest {

    @Test
    public void otherModulesReachTheStudyManagersThroughTheProvider() {
        Application app = RuntimeEnvironment.getApplication();
        BTUrlHelper helper = new BTUrlHelper(app);
        helper.setGameRunning(true);
        // Setting the flag through the helper must show up on the static CocosMgr.isGameRunning,
        // so the helper writes the study module's own field rather than a copy.
        assertTrue(CocosMgr.isGameRunning);
        assertTrue(helper.isGameRunning());
        helper.setGameRunning(false);
        assertFalse(helper.isGameRunning());

        // Share data is stored first so that the null read after courseMgrDeleteAll proves the
        // delete reached the course manager.
        StudyEngine.singleton().getCourseMgr().setShareData(101, 1, 1011, new CourseSectionShareData());
        helper.courseMgrDeleteAll();
        assertNull(StudyEngine.singleton().getCourseMgr().getShareData(101, 1, 1011));
        // These two delete calls are only required to run without throwing; nothing here checks
        // what they clear.
        helper.medalMgrDeleteAll();
        helper.cocosMgrDeleteAll();

        CourseSp sp = StudyEngine.singleton().getStudySpMgr().getCourseSp();
        sp.setHomeBubbleRead(20001, 1, 101);
        // The bubble was marked read just before, so the false read after onBidChanged shows that
        // the provider call clears that flag.
        QbbRouter.with(app).setUrl("/providers/study").forProvider().callMethod(app, "onBidChanged", void.class);
        assertFalse(sp.isHomeBubbleRead(20001, 1, 101));
    }
}
