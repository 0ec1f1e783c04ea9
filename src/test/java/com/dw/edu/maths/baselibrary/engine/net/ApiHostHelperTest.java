/*
 * Checks how ApiHostHelper.getHost maps api paths to hosts. On the official server each api group
 * goes to its own host, with https or http hosts chosen by the second argument. On a custom server
 * every api, and the file host too, goes to the one custom address, and a freshly built LauncherSp
 * reads that setting back from storage.
 */
package com.dw.edu.maths.baselibrary.engine.net;

import static org.junit.Assert.assertEquals;

import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.config.HostConfig;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.sp.LauncherSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ApiHostHelperTest {

    @Test
    public void officialServerRoutesEachApiGroupToItsHost() {
        LauncherSp sp = BTEngine.singleton().getSpMgr().getLauncherSp();
        // Switching to the official server first clears any custom host that an earlier test may
        // have left.
        sp.setOfficialServer();

        // With the second argument true, auth and identification resolve to the UC host, baby and
        // feedback to the BABY host, auc to the AUC host, and file and edu to their own fixed
        // https hosts.
        assertEquals(HostConfig.HOST_NAME_UC, ApiHostHelper.getHost("/auth", true, false));
        assertEquals(HostConfig.HOST_NAME_UC, ApiHostHelper.getHost("/identification/phone/validate", true, false));
        assertEquals(HostConfig.HOST_NAME_BABY, ApiHostHelper.getHost("/baby/list/get", true, false));
        assertEquals(HostConfig.HOST_NAME_BABY, ApiHostHelper.getHost("/feedback/add/with/image", true, false));
        assertEquals(HostConfig.HOST_NAME_AUC, ApiHostHelper.getHost("/auc/geturl", true, false));
        assertEquals("https://file.host.example", ApiHostHelper.getHost("/file/upload", true, false));
        assertEquals("https://apiedu.host.example", ApiHostHelper.getHost("/edu/course/study/baby/get", true, false));
        // plain http picks the http twins
        assertEquals(HostConfig.HOST_NAME_UC1, ApiHostHelper.getHost("/user/login", false, false));
        assertEquals(HostConfig.HOST_NAME_OFFICIAL, ApiHostHelper.getHost("/web/url/info/get", false, false));
    }

    @Test
    public void customServerTakesEveryApiAndSurvivesARestart() {
        LauncherSp sp = BTEngine.singleton().getSpMgr().getLauncherSp();
        sp.setCustomServer("http://127.0.0.1:4321");

        for (String api : new String[]{"/auth", "/baby/list/get", "/auc/geturl", "/file/upload", "/edu/sell/home/page/get"}) {
            // The api path is the assertion message, so a failure names the path that escaped the
            // custom host.
            assertEquals(api, "http://127.0.0.1:4321", ApiHostHelper.getHost(api, false, false));
        }
        assertEquals("http://127.0.0.1:4321", sp.getFileHttpsHost());

        // a new start reads the stored setting back
        HostConfig.HOST_NAME = HostConfig.HOST_NAME_OFFICIAL;
        LauncherSp reloaded = new LauncherSp(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:4321", reloaded.getHost(false));
        assertEquals(true, reloaded.isTestCustomIpType());
    }
}
