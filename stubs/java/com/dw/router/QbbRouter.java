/*
 * Stands in for com.dw.router.QbbRouter of the maker's router library (not available).
 * Routes: "qbb6url://<host>/<path>" resolves to the Activity whose manifest intent-filter carries
 * action VIEW, scheme "qbb6url", that host and that path; the route's extras and flags go with it.
 * Providers: the path (e.g. "/providers/main", with or without host) names a <meta-data> entry in the
 * manifest's application element whose value is the provider class; callMethod finds the provider's
 * method by name (and argument count/types) by reflection and returns what it returns.
 */
package com.dw.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.dw.router.obj.RouteUrl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QbbRouter {
    private static final String TAG = "QbbRouter";
    private static final Map<String, Object> sProviders = new HashMap<>();

    private final Context mContext;
    private final Fragment mFragment;
    private int mFlags;
    private RouteUrl mRouteUrl;

    private QbbRouter(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    public static QbbRouter with(Context context) {
        return new QbbRouter(context, null);
    }

    public static QbbRouter with(Fragment fragment) {
        return new QbbRouter(fragment.getContext(), fragment);
    }

    public QbbRouter withFlags(int flags) {
        mFlags |= flags;
        return this;
    }

    public QbbRouter setRouteUrl(RouteUrl routeUrl) {
        mRouteUrl = routeUrl;
        return this;
    }

    /** "scheme://host/path" or a bare path such as "/providers/study". */
    public QbbRouter setUrl(String url) {
        RouteUrl.Builder builder = new RouteUrl.Builder();
        int i = url.indexOf("://");
        if (i >= 0) {
            builder.setScheme(url.substring(0, i + 3));
            String rest = url.substring(i + 3);
            int slash = rest.indexOf('/');
            builder.setHost(slash >= 0 ? rest.substring(0, slash) : rest);
            builder.setPath(slash >= 0 ? rest.substring(slash) : "/");
        } else {
            builder.setPath(url);
        }
        mRouteUrl = builder.build();
        return this;
    }

    /** Starts the Activity the manifest names for this route; false when none does. */
    public boolean go() {
        if (mContext == null || mRouteUrl == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRouteUrl.getUrl()));
        intent.setPackage(mContext.getPackageName());
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null || list.isEmpty()) {
            Log.w(TAG, "no route for " + mRouteUrl.getUrl());
            return false;
        }
        ActivityInfo info = list.get(0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        intent.putExtras(mRouteUrl.getExtras());
        if (!(mContext instanceof Activity)) {
            mFlags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        intent.addFlags(mFlags);
        if (mFragment != null) {
            mFragment.startActivity(intent);
        } else {
            mContext.startActivity(intent);
        }
        return true;
    }

    public ProviderCall forProvider() {
        return new ProviderCall(mContext, mRouteUrl == null ? null : mRouteUrl.getPath());
    }

    public static class ProviderCall {
        private final Context mContext;
        private final String mPath;

        ProviderCall(Context context, String path) {
            mContext = context;
            mPath = path;
        }

        /** Calls the provider's method named {@code name} with {@code args}; null when there is none. */
        public Object callMethod(Context context, String name, Class<?> retType, Object... args) {
            Context ctx = context != null ? context : mContext;
            Object provider = getProvider(ctx, mPath);
            if (provider == null) {
                Log.w(TAG, "no provider for " + mPath);
                return null;
            }
            Method method = findMethod(provider.getClass(), name, args);
            if (method == null) {
                Log.w(TAG, "no method " + name + " in " + provider.getClass().getName());
                return null;
            }
            try {
                return method.invoke(provider, args);
            } catch (Exception e) {
                throw new RuntimeException(provider.getClass().getName() + "." + name, e);
            }
        }
    }

    private static synchronized Object getProvider(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        Object provider = sProviders.get(path);
        if (provider != null) {
            return provider;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            String className = meta == null ? null : meta.getString(path);
            if (className == null) {
                return null;
            }
            if (className.startsWith(".")) {
                className = context.getPackageName() + className;
            }
            Class<?> clazz = Class.forName(className);
            try {
                Constructor<?> c = clazz.getConstructor(Context.class);
                provider = c.newInstance(context.getApplicationContext());
            } catch (NoSuchMethodException e) {
                provider = clazz.getConstructor().newInstance();
            }
            sProviders.put(path, provider);
            return provider;
        } catch (Exception e) {
            Log.w(TAG, "provider " + path, e);
            return null;
        }
    }

    private static Method findMethod(Class<?> clazz, String name, Object[] args) {
        int n = args == null ? 0 : args.length;
        for (Method m : clazz.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != n) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < n && ok; i++) {
                ok = args[i] == null ? !types[i].isPrimitive() : box(types[i]).isInstance(args[i]);
            }
            if (ok) {
                return m;
            }
        }
        return null;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }
}
