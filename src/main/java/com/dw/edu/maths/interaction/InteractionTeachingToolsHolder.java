/*
 * Binds an interaction item's teaching tools: one name and number row per tool inside a
 * LinearLayout, plus an optional tools picture sized to the screen. setInfo reuses the rows
 * already in the layout, trims surplus ones and inflates only the missing ones, so rebinding a
 * recycled holder avoids inflating again. As an ITarget it receives the picture's bitmap from the
 * image loader, and setInfo stores the intended display size on the item's thumb.
 */
package com.dw.edu.maths.interaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.course.api.CourseTool;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class InteractionTeachingToolsHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {

    public LinearLayout mLayout;
    public CustomImageView mIvTeachTool;

    public InteractionTeachingToolsHolder(View itemView) {
        super(itemView);
        mLayout = itemView.findViewById(R.id.layout_interaction_item_teaching_tools_root);
        mIvTeachTool = itemView.findViewById(R.id.iv_teach_tool);
    }

    public void setInfo(InteractTeachingToolsItem item) {
        if (item != null) {
            List<CourseTool> courseTools = item.getTools();
            int oldChildCount = mLayout.getChildCount();
            int newChildCount = 0;
            if (courseTools != null) {
                newChildCount = courseTools.size();
            }
            // Surplus rows are removed from the end; for example, 5 rows and 3 tools removes the
            // rows at indexes 3 and 4.
            if (newChildCount < oldChildCount) {
                mLayout.removeViews(newChildCount, oldChildCount - newChildCount);
            }
            int childCount = mLayout.getChildCount();
            if (courseTools != null) {
                for (int i = 0; i < newChildCount; i++) {
                    CourseTool tool = courseTools.get(i);
                    if (tool != null) {
                        View view;
                        // Existing rows are reused in place; a newly inflated row gets a 12dp
                        // bottom margin, or 24dp for the last tool. Margins are set only at
                        // inflation, so a reused row keeps the margin it was created with.
                        if (i < childCount) {
                            view = mLayout.getChildAt(i);
                        } else {
                            view = LayoutInflater.from(mLayout.getContext()).inflate(R.layout.item_interaction_teaching_toos, mLayout, false);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (i == newChildCount - 1) {
                                params.bottomMargin = ScreenUtils.dp2px(mLayout.getContext(), 24);
                            } else {
                                params.bottomMargin = ScreenUtils.dp2px(mLayout.getContext(), 12);
                            }
                            mLayout.addView(view, params);
                        }
                        TextView tvName = view.findViewById(R.id.tv_interaction_teaching_tool_good);
                        TextView tvNum = view.findViewById(R.id.tv_interaction_teaching_tool_num);
                        tvName.setText(tool.getName());
                        tvNum.setText(tool.getNum());
                    }
                }
            }
            // With no tools picture the image view is hidden and keeps its old size settings.
            if (TextUtils.isEmpty(item.getToolsPicture())) {
                ViewUtils.setViewGone(mIvTeachTool);
            } else {
                ViewUtils.setViewVisible(mIvTeachTool);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIvTeachTool.getLayoutParams();
                Context context = itemView.getContext();
                // Picture width is the screen width less 24dp on each side, and height keeps a
                // 327:214 ratio. Example: a 1080px screen at density 3 gives 1080 - 144 = 936px
                // wide and 936 * 214 / 327 = 612px high after truncation.
                int screenWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 24) * 2;
                params.width = screenWidth;
                params.height = (int) ((1.0f * screenWidth / 327) * 214);
                // The thumb's display size uses the full screen width with the same ratio, for
                // example 1080px wide gives 706px high after integer division.
                item.getThumbItem().displayWidth = ScreenUtils.getScreenWidth(context);
                item.getThumbItem().displayHeight = (item.getThumbItem().displayWidth * 214 / 327);
            }
        }
    }


    @Override
    public void loadPlaceholder(Drawable drawable, int requestId) {

    }

    @Override
    public void loadError(Drawable errorDrawable, int requestId) {
        // A failed load leaves a fixed background colour in place of the picture.
        mIvTeachTool.setBackgroundColor(0xffe0e0e0);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestId) {
        // A null bitmap is handled the same way as an error.
        if (bitmap != null) {
            mIvTeachTool.setImageBitmap(bitmap);
        } else {
            mIvTeachTool.setBackgroundColor(0xffe0e0e0);
        }
    }

}
