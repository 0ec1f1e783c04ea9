/*
 * Tests BabyInfoEditActivity against the stub server with a real signed-up user. The test creates
 * a baby on the server, makes it current, and opens the edit screen. It changes gender and
 * relation through the UI, checking each change on the server's stored baby, and checks that the
 * name and other-relation rows start activities for result. It feeds back album and crop results
 * by hand to upload an avatar. Each server-side change is awaited through Screens.idleUntil, with
 * mRequestId returning to 0 marking that the request is done.
 */
package com.dw.edu.maths.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.media.CropImageActivity;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.baby.RelativeListActivity;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.user.ModifyNickNameActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BabyInfoEditActivityTest {

    /** Taps row pos of the list dialog now showing. */
    private static void tapDialogRow(int pos) {
        // Picks the first ListView found depth-first in the decor view of the dialog now showing.
        ListView list = find((ViewGroup) Screens.dialog().getWindow().getDecorView());
        // Builds the row view for pos with no recycled view and fires the list's item-click
        // handling as a tap would.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    private static ListView find(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof ListView) {
                return (ListView) v;
            }
            // Descends into nested groups and returns the first ListView below, so the search is
            // depth-first.
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) {
                return find((ViewGroup) v);
            }
        }
        return null;
    }

    @Test
    public void editsGenderRelationAndAvatarOnTheServerAndOpensTheNameAndRelationPages() throws Exception {
        // Signs up a fresh phone number and looks up the uid the stub server gave it.
        long uid = UserFlows.users().uidOfPhone(UserFlows.signUp());
        BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
        // The relationship list arrives with the client config, so the test waits for it before
        // creating a baby that refers to a relation.
        assertTrue(Screens.idleUntil(() -> BTEngine.singleton().getSpMgr().getSettingSp()
                .getRelationshipList(false) != null, 10000));
        BabyMgr babyMgr = UserEngine.singleton().getBabyMgr();
        // The birthday is 3 × 365 × 24 × 3600 × 1000 = 94,608,000,000 ms before now, about three
        // years back.
        UserFlows.reply("/baby/new", () -> babyMgr.createBaby(uid, "大宝", "m",
                System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000, 1, "妈妈", null));
        // Uses the first baby the server stores for the user, the one just created.
        long bid = UserFlows.users().babiesOf(uid).get(0);
        UserFlows.reply("/edu/course/study/baby/change", () -> babyMgr.requestChangeCurrentBaby(bid));

        BabyInfoEditActivity edit = Robolectric.buildActivity(BabyInfoEditActivity.class,
                BabyInfoEditActivity.buildIntent(RuntimeEnvironment.getApplication(), bid)).setup().get();
        TextView gender = edit.findViewById(R.id.tv_baby_info_edit_gender);
        assertEquals("大宝", ((TextView) edit.findViewById(R.id.tv_baby_info_edit_name)).getText().toString());
        // A baby stored with gender m shows 男 on the edit screen.
        assertEquals("男", gender.getText().toString());

        edit.findViewById(R.id.layout_baby_info_edit_gender).performClick();
        // Row 1 of the gender dialog stores f on the server and shows 女.
        tapDialogRow(1);
        assertTrue(Screens.idleUntil(() -> edit.mRequestId == 0, 10000));
        assertEquals("f", UserFlows.users().baby(bid, uid).get("gender").getAsString());
        assertEquals("女", gender.getText().toString());

        edit.findViewById(R.id.tv_baby_info_relative_dad).performClick();
        assertTrue(Screens.idleUntil(() -> edit.mRequestId == 0, 10000));
        // Tapping the dad option stores the id BabyMgr.getRelativeId(1) as the relationship.
        assertEquals(BabyMgr.getRelativeId(1), UserFlows.users().baby(bid, uid).get("relationship").getAsInt());

        edit.findViewById(R.id.layout_baby_info_edit_name).performClick();
        // The name row only starts ModifyNickNameActivity for result; nothing is changed here.
        assertEquals(ModifyNickNameActivity.class.getName(), shadowOf(edit).getNextStartedActivityForResult().intent.getComponent().getClassName());
        edit.findViewById(R.id.tv_baby_info_relative_other).performClick();
        assertEquals(RelativeListActivity.class.getName(), shadowOf(edit).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Avatar: picked from the album, cropped (the crop page writes the file), uploaded, saved.
        edit.findViewById(R.id.img_baby_info_edit_avatar).performClick();
        // Row 1 of the avatar dialog starts the album pick, which is read back as an
        // activity-for-result.
        tapDialogRow(1);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the written PNG's file URI as the album's result, which makes the screen start
        // the crop page.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Writes the image to the screen's own mSaveFile, where the crop result is read from.
        try (FileOutputStream out = new FileOutputStream(edit.mSaveFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Waits until the server's baby has a non-null avatar, which shows the upload and save
        // both finished.
        assertTrue(Screens.idleUntil(() -> UserFlows.users().baby(bid, uid).has("avatar")
                && !UserFlows.users().baby(bid, uid).get("avatar").isJsonNull(), 10000));
        // The avatar is stored as a JSON string whose object carries the uploaded file's fid.
        JsonObject avatar = JsonParser.parseString(
                UserFlows.users().baby(bid, uid).get("avatar").getAsString()).getAsJsonObject();
        assertTrue(avatar.has("fid"));
        // The screen stays open after saving the avatar.
        assertFalse(edit.isFinishing());
    }
}
