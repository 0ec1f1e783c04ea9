/*
 * Builds and shows the card guide dialog. The dialog holds the tool box's title over a two-column
 * grid of its cards. Each card becomes an InteractionToolItem with its picture and quantity and
 * goes to an InteractionToolAdapter. An OK button dismisses the dialog, and a touch outside it
 * also closes it.
 */
package com.dw.edu.maths.edustudy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseToolBox;
import com.dw.edu.maths.edubean.course.api.CourseToolItem;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.interaction.adapter.InteractionToolAdapter;
import com.dw.edu.maths.edustudy.interaction.adapter.InteractionToolItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs of the study screens.
 */
public class StudyDialog {

    /**
     * Card guide of an interaction step: the tool box title and its cards with their quantities.
     */
    public static void showCardGuideDialog(Activity activity, CourseToolBox toolBox) {
        // Nothing is shown for a missing tool box, or for an activity that is missing or
        // finishing, since the dialog would be tied to a window that is going away.
        if (activity == null || activity.isFinishing() || toolBox == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(true);

        View view = LayoutInflater.from(activity).inflate(R.layout.edustudy_dialog_card_guide_layout, null);
        TextView tvTitle = view.findViewById(R.id.tv_card_guide_title);
        // With an empty title, the layout's own text stays.
        if (!TextUtils.isEmpty(toolBox.getTitle())) {
            tvTitle.setText(toolBox.getTitle());
        }
        RecyclerView cardList = view.findViewById(R.id.card_list);
        cardList.setLayoutManager(new GridLayoutManager(activity, 2));
        InteractionToolAdapter adapter = new InteractionToolAdapter(cardList);
        List<BaseItem> items = new ArrayList<>();
        List<CourseToolItem> toolItems = toolBox.getToolItems();
        // A null card list gives an empty grid. Null cards are skipped, and a null quantity counts
        // as 0.
        if (toolItems != null) {
            for (CourseToolItem toolItem : toolItems) {
                if (toolItem != null) {
                    int quantity = toolItem.getQuantity() == null ? 0 : toolItem.getQuantity();
                    items.add(new InteractionToolItem(InteractionToolAdapter.TYPE_TOOL, activity, toolItem.getPicture(), quantity));
                }
            }
        }
        adapter.setItems(items);
        cardList.setAdapter(adapter);

        view.findViewById(R.id.tv_card_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // Android only accepts a window feature request before content is set, so this call
            // must come ahead of setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Alpha 0 makes the window background fully transparent, so only the inflated layout
            // is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
            // The content spans the full width and takes its height from the layout.
            window.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
    }
}
