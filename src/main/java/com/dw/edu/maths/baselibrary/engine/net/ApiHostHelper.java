/*
 * Maps an api path to the host it is sent to. getHost first picks the environment from LauncherSp
 * (a single custom host, production, prerelease, or test/dev) and then the path's group through
 * the is... predicates, each a plain prefix or equality test on the path. A path in no group goes
 * to LauncherSp's general api host. The https flag picks between the secure and the plain host of
 * most groups.
 */
package com.dw.edu.maths.baselibrary.engine.net;

import com.dw.edu.maths.baselibrary.config.HostConfig;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.sp.LauncherSp;

/**
 * Picks the host (scheme://host[:port], no trailing slash) an api path is sent to, by the path's
 * group (UC, file, BABY/qbb, AUC, the edu api for the rest) and the environment in LauncherSp.
 * In custom-host mode (LauncherSp.setCustomServer) every path goes to that one host.
 * isIM does not change the api host; IM only has its own file hosts.
 */
public class ApiHostHelper {

    /**
     * For example, in production getHost("/user/info", true, false) matches isUCApi and returns
     * HOST_NAME_UC, while "/auth/x" fails the exact "/auth" test and falls through to
     * getHttpsHost.
     */
    public static String getHost(String api, boolean https, boolean isIM) {
        LauncherSp launcherSp = BTEngine.singleton().getSpMgr().getLauncherSp();
        String host;
        if (launcherSp.isTestCustomIpType()) {
            // One server for everything, plain http only.
            host = launcherSp.getHost(false);
        } else if (!(launcherSp.isTestServer() || launcherSp.isPrerServer() || launcherSp.isDevServer())) {
            if (https) {
                if (isUCApi(api)) {
                    host = HostConfig.HOST_NAME_UC;
                } else if (isFileApi(api)) {
                    host = launcherSp.getFileHttpsHost();
                } else if (isQbbApi(api)) {
                    host = HostConfig.HOST_NAME_BABY;
                } else if (isAUC(api)) {
                    host = HostConfig.HOST_NAME_AUC;
                } else {
                    host = launcherSp.getHttpsHost();
                }
            } else {
                if (isUCApi(api)) {
                    host = HostConfig.HOST_NAME_UC1;
                } else if (isFileApi(api)) {
                    host = launcherSp.getFileHost();
                } else if (isQbbApi(api)) {
                    host = HostConfig.HOST_NAME_BABY1;
                } else if (isAUC(api)) {
                    host = HostConfig.HOST_NAME_AUC;
                } else {
                    host = launcherSp.getHost(false);
                }
            }
        } else if (launcherSp.isPrerServer()) {
            if (isFileApi(api)) {
                host = https ? launcherSp.getFileHttpsHost() : launcherSp.getFileHost();
            } else if (isUCApi(api)) {
                host = https ? HostConfig.HOST_NAME_UC_PRER : HostConfig.HOST_NAME_UC_PRER1;
            } else if (isQbbApi(api)) {
                host = https ? HostConfig.HOST_NAME_BABY_PRER : HostConfig.HOST_NAME_BABY_PRER1;
            } else if (isAUC(api)) {
                // As in production, the AUC host is the same whatever https is; test and dev below
                // do the same.
                host = HostConfig.HOST_NAME_AUC_PRER;
            } else {
                host = https ? launcherSp.getHttpsHost() : launcherSp.getHost(false);
            }
        } else {
            // test or dev
            if (isUCApi(api)) {
                // Only UC and AUC have separate dev hosts; the baby group uses its test hosts in
                // dev too.
                host = https ?
                        (launcherSp.isDevServer() ? HostConfig.HOST_NAME_UC_DEV : HostConfig.HOST_NAME_UC_TEST)
                        : (launcherSp.isDevServer() ? HostConfig.HOST_NAME_UC_DEV1 : HostConfig.HOST_NAME_UC_TEST1);
            } else if (isFileApi(api)) {
                host = https ? launcherSp.getFileHttpsHost() : launcherSp.getFileHost();
            } else if (isQbbApi(api)) {
                host = https ? HostConfig.HOST_NAME_BABY_TEST : HostConfig.HOST_NAME_BABY_TEST1;
            } else if (isAUC(api)) {
                host = launcherSp.isDevServer() ? HostConfig.HOST_NAME_AUC_DEV : HostConfig.HOST_NAME_AUC_TEST;
            } else {
                host = https ? launcherSp.getHttpsHost() : launcherSp.getHost(false);
            }
        }
        return host;
    }

    public static boolean isFileApi(String api) {
        // The trailing slash keeps "/file" itself and paths like "/files/a" out of this group.
        return api.startsWith("/file/");
    }

    public static boolean isQbbApi(String api) {
        // The path must not be null, as every predicate calls a method on it. The feedback entry
        // is a prefix too, so any longer path beginning with it also counts.
        return api.startsWith("/baby/") || api.startsWith("/commons/") || api.startsWith("/mall/")
                || api.startsWith("/miniprogram/") || api.startsWith("/feedback/add/with/image");
    }

    public static boolean isUCApi(String api) {
        // "/auth" must match exactly; the other three are prefixes.
        return (api.startsWith("/user/") || api.equals("/auth") || api.startsWith("/identification/")
                || api.startsWith("/device/"));
    }

    public static boolean isAUC(String api) {
        return api.startsWith("/auc/");
    }
}
