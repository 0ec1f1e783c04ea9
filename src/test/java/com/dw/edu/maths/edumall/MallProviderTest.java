/*
 * Robolectric test of the mall provider as another module reaches it through BTUrlHelper. It signs
 * in the seeded user, fills the SKU table from baby 20001's purchase page, and fetches the area
 * items into their table, checking the refresh flag before and after.
 */
package com.dw.edu.maths.edumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edubean.course.api.CourseSkus;
import com.dw.edu.maths.edubean.mall.api.AreaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MallProviderTest {

    @Test
    public void otherModulesReachTheSkuAndAreaTablesThroughTheProvider() {
        MallFlows.seededUser();
        BTUrlHelper helper = new BTUrlHelper(RuntimeEnvironment.getApplication());

        // the course SKUs of the baby's purchase page land in the SKU table
        helper.deleteAllSkus();
        helper.requestCoursePurchasePage(20001L);
        assertTrue(Screens.idleUntil(() -> {
            CourseSkus skus = helper.queryAllCourseSku();
            return skus != null && skus.getCourseSkus() != null && skus.getCourseSkus().size() == 2;
        }, 10000));

        // never fetched: the area items are due, then come from the server into the table
        assertEquals(Boolean.TRUE, helper.needRefreshAreaItems());
        helper.requestMallAreaItems();
        // 17 area items are expected in the table once the fetch has been stored.
        assertTrue(Screens.idleUntil(() -> helper.getMallAreaItemCountInDB() == 17, 10000));
        @SuppressWarnings("unchecked")
        List<AreaItem> items = helper.getMallAreaItems();
        assertTrue(items.stream().anyMatch(i -> "浙江省".equals(i.getTitle())));
        // A successful fetch clears the refresh flag.
        assertEquals(Boolean.FALSE, helper.needRefreshAreaItems());
    }
}
