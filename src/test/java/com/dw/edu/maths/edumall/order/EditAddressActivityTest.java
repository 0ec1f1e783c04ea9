/*
 * Runs the address editor through a full add, edit and delete cycle under Robolectric, checking
 * both the screens and the records kept by the in-memory mall backend from MallFlows.mall(). The
 * backend keeps each address as a JSON string under "jsonData", so the name helper parses that
 * string before reading the receiver. The list activity is built only after the added address has
 * been saved, so its first load already contains that address. The editor's result reaches the
 * list through receiveResult, because each activity here is built on its own and no result is
 * passed between them otherwise.
 */
package com.dw.edu.maths.edumall.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edumall.MallFlows;
import com.dw.edu.maths.edumall.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EditAddressActivityTest {

    /**
     * Reads the receiver of the i-th stored address of uid by parsing the "jsonData" string a
     * second time to reach "name"; an index past the end of the list throws instead of returning
     * null.
     */
    private static String name(long uid, int i) {
        String json = MallFlows.mall().addressesOf(uid).get(i).get("jsonData").getAsString();
        return JsonParser.parseString(json).getAsJsonObject().get("name").getAsString();
    }

    @Test
    public void anAddressIsAddedWithTheAreaPickerThenEditedAndDeletedFromTheList() {
        long uid = MallFlows.newUser();
        // setup() runs create, start and resume, so the form views exist before any text is typed
        // into them.
        EditAddressActivity add = Robolectric.buildActivity(EditAddressActivity.class,
                EditAddressActivity.buildIntent(RuntimeEnvironment.getApplication(), null, 1)).setup().get();
        ((EditText) add.findViewById(R.id.et_receiver)).setText("赵六");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13712345678");
        ((EditText) add.findViewById(R.id.et_address_detail)).setText("望京街 8 号");
        // the picker opens on the first province, city and district
        assertTrue(Screens.idleUntil(() -> {
            // The click is repeated on each poll until a dialog exists, so the test does not
            // depend on when the area picker becomes ready to open.
            add.findViewById(R.id.area_choose_container).performClick();
            return Screens.dialog() != null;
        }, 10000));
        // Confirming without moving the wheels keeps the first province, city and district, which
        // is why the next check expects "北京市 北京市 东城区".
        Screens.dialog().findViewById(R.id.confirm_tv).performClick();
        MallFlows.shows(add, R.id.tv_area, "北京市 北京市 东城区");
        add.findViewById(R.id.tv_address_save).performClick();
        // The backend is read only after the editor finishes, so the check sees the record written
        // by the save.
        assertTrue(Screens.idleUntil(add::isFinishing, 10000));
        assertEquals("赵六", name(uid, 0));

        // Built after the save so the list's load returns the one address, which becomes row 0.
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                AddressListActivity.buildIntent(RuntimeEnvironment.getApplication(), null, 0)).setup().get();
        RecyclerListView rows = list.findViewById(R.id.address_list);
        MallFlows.listShows(rows, "赵六");
        // Row 0 is the only address, so its edit icon opens the record that was just saved.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_address_edit).performClick();
        // The edit icon starts a new editor from the list, and MallFlows.opened returns that
        // editor as a built activity.
        EditAddressActivity edit = MallFlows.opened(list, EditAddressActivity.class);
        ((EditText) edit.findViewById(R.id.et_receiver)).setText("赵小六");
        edit.findViewById(R.id.tv_address_save).performClick();
        assertTrue(Screens.idleUntil(edit::isFinishing, 10000));
        // The name is checked in the backend first; the list itself is not refreshed until the
        // result is delivered below.
        assertEquals("赵小六", name(uid, 0));
        // Hands the editor's own intent back to the list as RESULT_OK with no data; the check that
        // follows shows the list reloads and shows the new name.
        shadowOf(list).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        MallFlows.listShows(rows, "赵小六");

        // Advances the main looper by one second so that tasks posted by the reload have run
        // before row 0 is looked up again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_address_edit).performClick();
        EditAddressActivity delete = MallFlows.opened(list, EditAddressActivity.class);
        ((TitleBarV1) delete.findViewById(R.id.title_bar)).rightGroup.performClick();
        Screens.dialog().findViewById(R.id.confirm_tv).performClick();
        assertTrue(Screens.idleUntil(delete::isFinishing, 10000));
        // After the confirmed delete, no address is left for the user.
        assertTrue(MallFlows.mall().addressesOf(uid).isEmpty());
    }
}
