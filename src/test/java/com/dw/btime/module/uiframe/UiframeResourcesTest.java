/*
 * Checks that the resource ids in the committed uiframe R match the resources built: it inflates a
 * layout, finds a view in it, loads an animation and reads an attribute's name.
 */
package com.dw.btime.module.uiframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The committed uiframe R keeps fixed ids: they must name the resources aapt built.
 */
@RunWith(RobolectricTestRunner.class)
public class UiframeResourcesTest {

    @Test
    public void committedIdsResolveToBuiltResources() {
        Application app = RuntimeEnvironment.getApplication();
        View view = LayoutInflater.from(app).inflate(R.layout.list_load_more, null);
        // The id must find a ProgressBar inside the inflated layout, not just some view.
        assertTrue(view.findViewById(R.id.more_item_progress) instanceof ProgressBar);
        assertNotNull(AnimationUtils.loadAnimation(app, R.anim.bt_waitting_dialog));
        // The attribute id must resolve back to the entry name "imgType".
        assertEquals("imgType", app.getResources().getResourceEntryName(R.attr.imgType));
    }
}
