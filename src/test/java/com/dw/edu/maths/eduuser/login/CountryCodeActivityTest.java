/*
 * Opens CountryCodeActivity after device auth and waits for its code list to load from the server.
 * It checks the sort order of the list, lays out the RecyclerView so its rows exist, clicks the
 * +852 row, and checks that the activity returns that code.
 */
package com.dw.edu.maths.eduuser.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.login.view.IntelCodeItem;
import com.dw.edu.maths.eduuser.login.view.IntelCodeItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CountryCodeActivityTest {

    @Test
    public void listsTheServersCodesSortedAndReturnsThePickedOne() {
        UserFlows.auth();
        CountryCodeActivity activity = Robolectric.buildActivity(CountryCodeActivity.class).setup().get();
        // mCodeItemList stays null until the list arrives.
        assertTrue(Screens.idleUntil(() -> activity.mCodeItemList != null, 10000));

        // sorted by the pinyin of the country: 美国 (M) comes before the 中国 (Z) entries
        IntelCodeItem first = activity.mCodeItemList.get(0);
        // The first entry carries sort letter "M" and code "+1".
        assertEquals("M", first.sortLetters);
        assertEquals("+1", first.code);

        RecyclerView list = activity.findViewById(R.id.list_view);
        list.measure(0, 0);
        // A RecyclerView creates no child views until it is measured and laid out; the 1080×1920
        // size leaves room for the +852 row.
        list.layout(0, 0, 1080, 1920);
        IntelCodeItemView row = null;
        // Scans only the laid-out rows; if several match, the last one is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof IntelCodeItemView) {
                IntelCodeItemView v = (IntelCodeItemView) list.getChildAt(i);
                if ("+852".equals(((TextView) v.findViewById(R.id.tv_code)).getText().toString())) {
                    row = v;
                }
            }
        }
        assertNotNull(row);
        row.findViewById(R.id.rl_code).performClick();

        // The click finishes the activity with RESULT_OK, and the code comes back without its plus
        // sign.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("852", shadowOf(activity).getResultIntent().getStringExtra(CountryCodeActivity.EXTRA_CODE));
    }
}
