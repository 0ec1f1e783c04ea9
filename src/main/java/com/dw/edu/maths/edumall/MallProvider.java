package com.dw.edu.maths.edumall;

import android.content.Context;

import com.dw.edu.maths.edubean.course.api.CourseSkus;
import com.dw.edu.maths.edubean.mall.api.AreaItem;
import com.dw.edu.maths.edumall.engine.dao.CourseSkuDao;

import java.util.List;

/**
 * The mall module's provider ("/providers/mall", named in the manifest): what other modules ask of
 * the mall managers and tables through BTUrlHelper and the router.
 */
public class MallProvider {

    public MallProvider(Context context) {
        // The managers and the mall database exist only after init; the application normally ran
        // it already.
        if (MallEngine.singleton().getMallMgr() == null) {
            MallEngine.singleton().init(context);
        }
    }

    public CourseSkus queryAllCourseSku() {
        return CourseSkuDao.getInstance().queryAllCourseSku();
    }

    public Integer requestCoursePurchasePage(Long bid) {
        return MallEngine.singleton().getMallMgr().getCoursePurchasePage(bid == null ? -1 : bid);
    }

    public Boolean needRefreshAreaItems() {
        return MallEngine.singleton().getMallMgr().needRefreshAreaItems();
    }

    public void requestMallAreaItems() {
        MallEngine.singleton().getMallMgr().requestMallAreaItems();
    }

    public void deleteAllSkus() {
        CourseSkuDao.getInstance().deleteAll();
    }

    public void insertCourseDetail(CourseSkus data) {
        CourseSkuDao.getInstance().insertCourseDetail(data);
    }

    public Integer getMallAreaItemCountInDB() {
        return MallEngine.singleton().getMallMgr().getMallAreaItemCountInDB();
    }

    public List<AreaItem> getMallAreaItems() {
        return MallEngine.singleton().getMallMgr().getMallAreaItems();
    }
}
