/*
 * Renders one CourseSkuItem. setInfo writes its price, course name and study time into three
 * TextViews, then picks a selected or unselected background for the row. The name and time come
 * from a JSON string held in the SKU's prop value.
 */
package com.dw.edu.maths.main.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.course.api.CourseSku;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseSkuHolder extends BaseRecyclerHolder {

    public TextView mTvCourseName;
    public TextView mTvPrice;
    public TextView mTvCourseTime;
    public View mSkuItem;

    public Context mContext;

    public CourseSkuHolder(View itemView) {
        super(itemView);
        mTvCourseName = (TextView)itemView.findViewById(R.id.tv_course_name);
        mTvPrice = (TextView)itemView.findViewById(R.id.tv_sku_price);
        mTvCourseTime = (TextView)itemView.findViewById(R.id.tv_course_time);
        mSkuItem = itemView.findViewById(R.id.sku_item_layout);
        mContext = itemView.getContext();
    }

    public void setInfo(CourseSkuItem skuItem) {
        CourseSku courseSku = skuItem.getCourseSku();
        Long price = courseSku.getPrice();
        // Text fields are written only when the holder has a Context, while the background below
        // is set either way.
        if (mContext != null) {
            if (price != null) {
                // The price is stored in hundredths, so 1999 becomes 19.99 and is shown with two
                // decimals, using the device locale's decimal separator.
                float priceFloat = price * 1.0f / 100;
                mTvPrice.setText(mContext.getResources().getString(R.string.str_mall_price, String.format(Locale.getDefault(),"%.2f", priceFloat)));
            } else {
                // Blank text is set in each empty case so that a recycled holder does not keep the
                // previous SKU's values.
                mTvPrice.setText("");
            }
            String propValue = courseSku.getPropValue();
            if (!TextUtils.isEmpty(propValue)) {
                try {
                    // The prop value must be a JSON object with "name" and "value" keys. A missing
                    // key or malformed JSON throws, and both fields are blanked.
                    JSONObject jsonObject = new JSONObject(propValue);
                    String name = jsonObject.getString("name");
                    String time = jsonObject.getString("value");
                    mTvCourseName.setText(name);
                    mTvCourseTime.setText(mContext.getString(R.string.study_time, time));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mTvCourseName.setText("");
                    mTvCourseTime.setText("");
                }
            } else {
                mTvCourseName.setText("");
                mTvCourseTime.setText("");
            }
        }
        if (skuItem.isSelect()) {
            mSkuItem.setBackgroundResource(R.drawable.bg_sku_select_item);
        } else {
            mSkuItem.setBackgroundResource(R.drawable.bg_sku_item_unselect);
        }
    }
}
