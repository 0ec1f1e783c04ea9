/*
 * Checks the medal list screen. Medal types parsed from the study config are saved through
 * MedalMgr and a baby finishes one lesson. The built list must then hold a baby header with the
 * medal count, and for each type a header with collected and total counts followed by that type's
 * medals, lit ones carrying a collect time. A second test checks that saving keeps a medal with no
 * dark icon, and a third that with no current baby the screen shows its empty view.
 */
package com.dw.edu.maths.setting.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edubean.medal.api.MedalsType;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.setting.item.MedalBabyItem;
import com.dw.edu.maths.setting.item.MedalItem;
import com.dw.edu.maths.setting.item.MedalTypeItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MedalListActivityTest {

    @Test
    public void showsEveryMedalByTypeWithTheCollectedOnesLit() {
        // the medal types as the client config hands them to MedalMgr
        List<MedalsType> types = new Gson().fromJson(StudyFlows.study().medalTypes(),
                new TypeToken<List<MedalsType>>() { }.getType());
        StudyEngine.singleton().getMedalMgr().saveMedals(types);
        long bid = StudyFlows.studyingBaby();
        // Finishing this lesson is what the later checks expect to light exactly one medal, 303.
        StudyFlows.done(bid, 201, 2011);

        MedalListActivity list = Robolectric.buildActivity(MedalListActivity.class,
                MedalListActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        // mRequestId back at 0 marks the list request as settled; the wait gives up after 10 s.
        assertTrue(Screens.idleUntil(() -> list.mRequestId == 0, 10000));

        // Six rows: the baby header at 0, the counting header at 1 with its two medals at 2 and 3,
        // the shapes header at 4 and medal 303 at 5.
        assertEquals(6, list.mItems.size());
        assertEquals(1, ((MedalBabyItem) list.mItems.get(0)).mMedalCount);
        MedalTypeItem counting = (MedalTypeItem) list.mItems.get(1);
        assertEquals("数与计数", counting.title);
        assertEquals(0, counting.collectedMedalCount);
        assertEquals(2, counting.allMedalTypeCount);
        assertEquals(0, ((MedalItem) list.mItems.get(2)).status);
        MedalTypeItem shapes = (MedalTypeItem) list.mItems.get(4);
        assertEquals(1, shapes.collectedMedalCount);
        MedalItem lit = (MedalItem) list.mItems.get(5);
        assertEquals(303, lit.mId);
        assertEquals(1, lit.status);
        assertTrue(lit.collectTime != null);
        assertTrue(Screens.texts(list.getWindow().getDecorView()).contains("已获得1枚勋章"));
    }

    @Test
    public void aMedalWithoutADarkIconIsSavedWithTheOthers() {
        List<MedalsType> types = new Gson().fromJson(StudyFlows.study().medalTypes(),
                new TypeToken<List<MedalsType>>() { }.getType());
        // Clears the dark icon of the first medal of the first type before saving.
        types.get(0).getMedals().get(0).setIconDark(null);
        StudyEngine.singleton().getMedalMgr().saveMedals(types);
        int count = 0;
        for (MedalsType type : types) {
            count += type.getMedals().size();
        }
        // Every medal of every type must come back from getAllMedals, the one without a dark icon
        // included.
        assertEquals(count, StudyEngine.singleton().getMedalMgr().getAllMedals().size());
    }

    @Test
    public void withoutACurrentBabyTheRefusalShowsTheEmptyView() {
        MedalListActivity list = Robolectric.buildActivity(MedalListActivity.class,
                MedalListActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(Screens.idleUntil(() -> list.mRequestId == 0, 10000));
        // No baby has studied here, so mBid stays -1 and the list stays empty.
        assertEquals(-1, list.mBid);
        assertEquals(android.view.View.VISIBLE, list.mEmptyView.getVisibility());
        assertEquals(0, list.mItems.size());
    }
}
