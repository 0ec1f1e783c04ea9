/*
 * Holds the current API host and login token in the preferences file "launcher" and keeps them in
 * step with the static HostConfig.HOST_NAME and Config.APP_KEY. At construction loadData reads an
 * environment type from PersistSp (1 official, 2 test, 3 dev, 4 custom host), sets the static host
 * and key from it, then forces the stored host to match. The set*Server methods switch environment
 * at runtime in a fixed order: static config, then this cache and file, then the persisted type,
 * then the native engine. Because the constructor reaches BTEngine's PersistSp, that must already
 * be usable when this class is built.
 */
package com.dw.edu.maths.baselibrary.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.config.HostConfig;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.Config;

public class LauncherSp {
    public SharedPreferences mPreferences;
    /**
     * Cached host; after loadData it equals HostConfig.HOST_NAME.
     */
    public String mHost = null;
    /**
     * Cached token; a null or empty value makes getToken fall back to the file.
     */
    public String mToken = null;

    public LauncherSp(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("launcher", Context.MODE_PRIVATE);
        loadData();
    }


    /**
     * 获取登录Token
     *
     * @return 当前登录token
     */
    public String getToken() {
        // An empty cache triggers a file read on every call, so after setToken(null) each call
        // reads the file again and still returns null.
        if (TextUtils.isEmpty(mToken)) {
            mToken = mPreferences.getString("token", null);
        }
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;

        SharedPreferences.Editor editor = mPreferences.edit();
        // A null or empty token removes the key instead of storing an empty value.
        if (!TextUtils.isEmpty(token)) {
            editor.putString("token", mToken);
        } else {
            editor.remove("token");
        }

        // Unlike the other writes here, commit is synchronous, so the token is on disk when this
        // returns.
        editor.commit();
    }

    public boolean isTestServer() {
        // Exact string comparison: a trailing slash, a different case or an added port makes these
        // checks false. mHost must be non-null, which loadData ensures at construction.
        if (mHost.equals("http://apitest.host.example")
                || mHost.equals("https://apitest.host.example")
                || mHost.equals("http://apiedutest.host.example")
                || mHost.equals("https://apiedutest.host.example")
                || mHost.equals("http://auctest.host.example")) {
            return true;
        }
        return false;
    }

    public boolean isDevServer() {
        if (mHost.equals("http://apidev.host.example")
                || mHost.equals("https://apidev.host.example")
                || mHost.equals("http://apiedudev.host.example")
                || mHost.equals("https://apiedudev.host.example")
                || mHost.equals("http://aucdev.host.example")) {
            return true;
        }
        return false;
    }

    public boolean isPrerServer() {
        if (mHost.equals("http://apiprer.host.example")
                || mHost.equals("https://apiprer.host.example")
                || mHost.equals("http://apieduprer.host.example")
                || mHost.equals("https://apieduprer.host.example")
                || mHost.equals("http://aucprer.host.example")) {
            return true;
        }
        return false;
    }

    public void setHost(String host) {
        this.mHost = host;

        // Only the cache and the file change; HostConfig.HOST_NAME and the native engine are left
        // as they are.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("host", mHost);
        editor.apply();
    }

    public final void loadData() {
        int isTestCustom = BTEngine.singleton().getSpMgr().getPersistSp().getTestCustomIpType();
        // Any type other than 1 to 4 leaves HostConfig.HOST_NAME and Config.APP_KEY at their
        // current values.
        if (isTestCustom == 1) {
            HostConfig.HOST_NAME = HostConfig.HOST_NAME_OFFICIAL;
            Config.APP_KEY = "YOUR_APP_KEY";
        } else if (isTestCustom == 2) {
            HostConfig.HOST_NAME = HostConfig.HOST_NAME_TEST;
            Config.APP_KEY = "YOUR_TEST_APP_KEY";
        } else if (isTestCustom == 3) {
            HostConfig.HOST_NAME = HostConfig.HOST_NAME_DEV;
            Config.APP_KEY = "YOUR_TEST_APP_KEY";
        } else if (isTestCustom == 4) {
            // Custom host: one server (PersistSp custom host) for every api, over plain http.
            HostConfig.HOST_NAME = BTEngine.singleton().getSpMgr().getPersistSp().getCustomHost();
            Config.APP_KEY = "YOUR_APP_KEY";
        }

        mHost = mPreferences.getString("host", null);

        // A stored host that still differs from the chosen one after trimming is overwritten, so
        // the environment type wins over the last saved host. Example: a saved test host with type
        // 1 becomes the official host and is written back.
        if (mHost != null) {
            mHost = mHost.trim();
            if (!HostConfig.HOST_NAME.equals(mHost)) {
                mHost = HostConfig.HOST_NAME;
                setHost(mHost);
            }
        } else {
            // With nothing stored, the static host is used without being written to the file.
            mHost = HostConfig.HOST_NAME;
        }
        mToken = getToken();

    }

    /**
     * 获取服务器地址
     *
     * @return 服务器地址
     */
    public String getHost(boolean force) {
        // force reads the static value, which can differ from mHost after a direct setHost call.
        if (force) {
            return HostConfig.HOST_NAME;
        } else {
            return mHost;
        }
    }

    public String getFileHost() {
        // The custom host serves the file apis too.
        if (isTestCustomIpType()) {
            return getHost(false);
        }
        return HostConfig.FILE_HOST;
    }

    public String getFileHttpsHost() {
        // The custom host is plain http only.
        if (isTestCustomIpType()) {
            return getFileHost();
        }
        return getFileHost().replace("http", "https");
    }

    public String getHttpsHost() {
        String http = "";
        if (!TextUtils.isEmpty(mHost)) {
            http = mHost;
        } else {
            http = HostConfig.HOST_NAME;
        }
        return http.replace("http", "https");
    }

    public boolean isTestCustomIpType() {
        // The type is read from PersistSp on each call, not cached, so a change takes effect at
        // once.
        int isTestCustom = BTEngine.singleton().getSpMgr().getPersistSp().getTestCustomIpType();
        if (isTestCustom == 4) {
            return true;
        }
        return false;
    }

    /**
     * 设置正式服务器
     */
    public void setOfficialServer() {
        HostConfig.HOST_NAME = HostConfig.HOST_NAME_OFFICIAL;
        Config.APP_KEY = "YOUR_APP_KEY";
        mHost = HostConfig.HOST_NAME;
        setHost(mHost);

        // The persisted type makes loadData choose the same server on the next start.
        BTEngine.singleton().getSpMgr().getPersistSp().setIsTestCustom(1);

        // The native engine keeps its own key and host, so it is told only after the Java side is
        // updated.
        BTEngine.singleton().native_setAppKey(Config.APP_KEY);
        BTEngine.singleton().native_setHost(HostConfig.HOST_NAME);
    }

    /**
     * 设置测试服务器
     */
    public void setTestServer() {
        HostConfig.HOST_NAME = HostConfig.HOST_NAME_TEST;
        Config.APP_KEY = "YOUR_TEST_APP_KEY";
        mHost = HostConfig.HOST_NAME;
        setHost(mHost);

        BTEngine.singleton().getSpMgr().getPersistSp().setIsTestCustom(2);
        BTEngine.singleton().native_setAppKey(Config.APP_KEY);
        BTEngine.singleton().native_setHost(HostConfig.HOST_NAME);
    }

    /**
     * 设置开发服务器
     */
    public void setDevServer() {
        HostConfig.HOST_NAME = HostConfig.HOST_NAME_DEV;
        Config.APP_KEY = "YOUR_TEST_APP_KEY";
        mHost = HostConfig.HOST_NAME;
        setHost(mHost);

        BTEngine.singleton().getSpMgr().getPersistSp().setIsTestCustom(3);

        BTEngine.singleton().native_setAppKey(Config.APP_KEY);
        BTEngine.singleton().native_setHost(HostConfig.HOST_NAME);

    }

    /**
     * 设置预发布服务器
     */
    public void setPreServer() {
        // The pre-release host goes through the custom path, so it is saved as type 4 and gets the
        // custom host's file-host and plain-http handling.
        setCustomServer(HostConfig.HOST_NAME_PRE);
    }

    /**
     * 设置自定义服务器: every api and file request goes to host (e.g. "http://127.0.0.1:8080"), over
     * plain http. Kept across restarts (PersistSp type 4 + custom host).
     */
    public void setCustomServer(String host) {
        // The host is saved before the type becomes 4, so a loadData that reads type 4 after this
        // call finds it.
        BTEngine.singleton().getSpMgr().getPersistSp().setCustomHost(host);
        HostConfig.HOST_NAME = host;
        Config.APP_KEY = "YOUR_APP_KEY";
        mHost = HostConfig.HOST_NAME;
        setHost(mHost);

        BTEngine.singleton().getSpMgr().getPersistSp().setIsTestCustom(4);

        BTEngine.singleton().native_setAppKey(Config.APP_KEY);
        BTEngine.singleton().native_setHost(HostConfig.HOST_NAME);
    }


    /**
     * 删除全部数据
     */
    public void deleteAll() {
        mPreferences.edit().clear().apply();
        // mHost stays in memory, so the host getters keep working until the next loadData.
        mToken = null;
    }

}
