/*
 * Stands in for the Cocos2d-x evaluation game page (route qbb6url://main/game), a native game
 * engine that is not available. It shows the unzipped game folder and the number of missions of
 * the current examination, and its one button ends the game: every mission is answered right
 * (ExaminationMission result 1) and the time spent on the page is shared out evenly. The results go
 * to CocosMgr with gameFinish set, as the real game page hands them over, and the page closes.
 */
package com.dw.edu.maths.cocos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.edu.maths.edubean.examination.api.ExaminationSubmit;
import com.dw.edu.maths.edustudy.engine.CocosMgr;
import com.dw.edu.maths.edustudy.engine.StudyEngine;

public class GameActivity extends Activity {
    public static final String EXTRA_SUB_GAME_DIR = "sub_game_dir";
    public static final String EXTRA_IS_APP_RESUME = "is_app_resume";

    private long mStartTime;

    public static Intent buildIntent(Context context, String gameDir) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra(EXTRA_SUB_GAME_DIR, gameDir);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosMgr.isGameRunning = true;
        mStartTime = SystemClock.elapsedRealtime();
        String gameDir = getIntent().getStringExtra(EXTRA_SUB_GAME_DIR);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText("游戏：" + gameDir + "\n题目数：" + getMissionCount());
        root.addView(info);
        Button end = new Button(this);
        end.setText("结束游戏");
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endGame();
            }
        });
        root.addView(end);
        setContentView(root);
    }

    private int getMissionCount() {
        ExaminationSubmit submit = StudyEngine.singleton().getCourseMgr().getExaminationSubmit();
        return (submit == null || submit.getMissios() == null) ? 0 : submit.getMissios().size();
    }

    private void endGame() {
        int count = getMissionCount();
        int[] results = new int[count];
        int[] times = new int[count];
        int spent = (int) (SystemClock.elapsedRealtime() - mStartTime);
        for (int i = 0; i < count; i++) {
            results[i] = 1;
            times[i] = spent / count;
        }
        StudyEngine.singleton().getCocosMgr().setGameResults(results, times);
        CocosMgr.gameFinish = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CocosMgr.isGameRunning = false;
    }
}
