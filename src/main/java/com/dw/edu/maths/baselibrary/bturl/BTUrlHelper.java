/*
 * Turns navigation requests and calls between modules into router operations, bound to whichever
 * Android holder the helper was built with. loadBTUrl parses a URL string into a BTUrl, sends
 * share links to the result listener, falls back to a web page for strings starting with http, and
 * otherwise starts the parsed target. The go* methods build a route from DEFAULT_SCHEME, a module
 * host, a page path and extras, then hand it to QbbRouter. The provider methods call a method by
 * name on a module's provider path and cast the result. Each constructor sets one of mContext,
 * mActivity or mFragment, and unInitHelper clears the activity, fragment and listener but keeps
 * mContext.
 */
package com.dw.edu.maths.baselibrary.bturl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dw.edu.maths.baselibrary.engine.SNSUserDetail;
import com.dw.edu.maths.baselibrary.engine.WeiXinAccount;
import com.dw.edu.maths.baselibrary.web.Help;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.course.api.CourseSku;
import com.dw.edu.maths.edubean.course.api.CourseSkus;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.push.PushType;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有BTUrl类的协助工具类
 */
public class BTUrlHelper {
    public static final String DEFAULT_SCHEME = "qbb6url://";
    /*base (base目录下的功能)*/
    public static final String MODULE_BASE = "base";
    /*eduim (im目录下的功能)*/
    public static final String MODULE_IM = "eduim";
    /*main (main目录下的功能)*/
    public static final String MODULE_MAIN = "main";
    /*edumall (mall目录下的功能)*/
    public static final String MODULE_MALL = "edumall";
    /*edustudy (study目录下的功能)*/
    public static final String MODULE_STUDY = "edustudy";
    /*eduuser (user目录下的功能)*/
    public static final String MODULE_USER = "eduuser";

    /**
     * Used only for share URLs in the two loadBTUrl overloads. It is null unless one of the two
     * listener constructors set it, and unInitHelper resets it to null. While it is null, share
     * URLs are recognised but go nowhere.
     */
    private BTUrl.OnHelperUrlResultListener onHelperUrlResultListener;

    /**
     * Set only by the Context constructor. Route and provider methods test it first, while
     * loadBTUrl and handleH5Url test it last. unInitHelper never clears it, so a helper built from
     * a Context keeps routing after unInitHelper.
     */
    private Context mContext;
    /**
     * Set only by the two Activity constructors. It comes second in the route and provider chains,
     * after mContext, and unInitHelper clears it.
     */
    private Activity mActivity;
    /**
     * Set only by the two Fragment constructors. Where a Context is needed it is read through
     * getContext(), which Android returns as null while the fragment is not attached to a host, so
     * calls made then pass null on.
     */
    private Fragment mFragment;

    /**
     * Leaves the activity, fragment and listener null. For this helper every route and provider
     * call goes through mContext, and share URLs passed to loadBTUrl reach no listener.
     */
    public BTUrlHelper(@NonNull Context context) {
        this.mContext = context;
    }

    /**
     * Activity-only helper with no listener, so loadBTUrl drops share URLs. Every route and
     * provider call passes this activity to the router.
     */
    public BTUrlHelper(@NonNull Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Fragment-only helper with no listener. Route calls give the fragment itself to
     * QbbRouter.with, while provider calls and startIntent use the fragment's context.
     */
    public BTUrlHelper(@NonNull Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * Activity helper that also reports share URLs found by loadBTUrl to the given listener.
     */
    public BTUrlHelper(@NonNull Activity activity, BTUrl.OnHelperUrlResultListener listener) {
        this.mActivity = activity;
        this.onHelperUrlResultListener = listener;
    }

    /**
     * Fragment helper that also reports share URLs found by loadBTUrl to the given listener.
     */
    public BTUrlHelper(@NonNull Fragment fragment, BTUrl.OnHelperUrlResultListener listener) {
        this.mFragment = fragment;
        this.onHelperUrlResultListener = listener;
    }

    /**
     * Drops the activity, fragment and listener references so the helper no longer holds a screen
     * object. Afterwards, on a helper built from an activity or fragment, every go* method does
     * nothing, every getter returns its fallback value (for example -1L from getUserId or true
     * from needRefreshAreaItems), and handleH5Url returns false. A helper built from a Context is
     * unaffected because mContext stays set.
     */
    public void unInitHelper() {
        this.mActivity = null;
        this.mFragment = null;
        this.onHelperUrlResultListener = null;
    }

    /**
     * Returns whether something was started. A null or empty string gives false. A string that
     * BTUrl.parser cannot read goes to handleH5Url, so a web address opens a web page and anything
     * else gives false. A share URL goes to the listener and gives false. Any other URL is started
     * by BTUrl.startIntent with the fragment's context, the activity or mContext, in that order of
     * preference, and its result is returned.
     */
    public boolean loadBTUrl(String fullPathStr) {
        // TextUtils.isEmpty treats both null and a zero-length string as empty, so neither reaches
        // BTUrl.parser.
        if (TextUtils.isEmpty(fullPathStr)) {
            return false;
        }
        BTUrl btUrl = BTUrl.parser(fullPathStr);
        // A null result from the parser is the only sign here that the string is not a BTUrl. Only
        // then is the web fallback tried, so a parsable URL that starts with http is never opened
        // as a web page by this method.
        if (btUrl == null) {
            return handleH5Url(fullPathStr);
        }

        // Share URLs are not started as an intent. Their parameter map and the flag true go to the
        // listener instead, and with no listener the share is dropped.
        if (btUrl.isShare()) {
            if (null != onHelperUrlResultListener) {
                onHelperUrlResultListener.share(btUrl.mParams, true);
            }
            // Returns false after a share whether or not a listener was present, so callers of the
            // string form cannot tell a handed-off share from a failure by the result.
            return false;
        }

        // The fragment is tried before the activity and the context here, which is the reverse of
        // the route methods below. Each constructor sets only one holder, so in practice the chain
        // just picks whichever one is set. When none is set, startIntent receives mContext, which
        // is then null as well.
        if (mFragment != null) {
            return btUrl.startIntent(mFragment.getContext());
        } else if (mActivity != null) {
            return btUrl.startIntent(mActivity);
        } else {
            return btUrl.startIntent(mContext);
        }
    }

    /**
     * Same flow for a URL that is already parsed, without the parsing and the web fallback. A null
     * BTUrl gives false, a share returns true after offering its parameters to the listener, and
     * anything else is started with the first holder that is set.
     */
    public boolean loadBTUrl(BTUrl btUrl) {
        if (btUrl == null) {
            return false;
        }

        if (btUrl.isShare()) {
            if (null != onHelperUrlResultListener) {
                onHelperUrlResultListener.share(btUrl.mParams, true);
            }
            // Returns true even when no listener is registered, so true here means the share was
            // recognised, not that it was delivered.
            return true;
        }

        // Same holder order as the string overload: the fragment's context first, then the
        // activity, then mContext.
        if (mFragment != null) {
            return btUrl.startIntent(mFragment.getContext());
        } else if (mActivity != null) {
            return btUrl.startIntent(mActivity);
        } else {
            return btUrl.startIntent(mContext);
        }
    }


    /**
     * Main 组件内所有Action
     */
    public void goToMainTabPage(Long targetBabyId, boolean needCheckBaby, int tabId) {
        // Opens page mainTab on host main with three extras: extra_uid from targetBabyId,
        // extra_need_check_baby and extra_default_tab_id. The three branches build the same route
        // and differ only in the holder given to QbbRouter.with. When no holder is set, nothing
        // happens and no error is raised.
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("mainTab")
                            .withLong("extra_uid", targetBabyId)
                            .withBoolean("extra_need_check_baby", needCheckBaby)
                            .withInt("extra_default_tab_id", tabId)
                            .build())
                    .go();
        } else if (mActivity != null) {
            // Reached only when mContext is null, which means the helper came from an Activity
            // constructor. The route is identical to the branch above.
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("mainTab")
                            .withLong("extra_uid", targetBabyId)
                            .withBoolean("extra_need_check_baby", needCheckBaby)
                            .withInt("extra_default_tab_id", tabId)
                            .build())
                    .go();
        } else if (mFragment != null) {
            // Here the fragment object itself is given to QbbRouter.with. The provider methods
            // further down pass fragment.getContext() instead.
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("mainTab")
                            .withLong("extra_uid", targetBabyId)
                            .withBoolean("extra_need_check_baby", needCheckBaby)
                            .withInt("extra_default_tab_id", tabId)
                            .build())
                    .go();
        }
    }

    /**
     * User 组件内所有Action
     */
    public void goLoginPage() {
        // Opens page login on host eduuser with no extras. Unlike the other page routes, it sets
        // intent flags, which the note below explains.
        if (mContext != null) {
            // Login opens with SINGLE_TOP, NEW_TASK and CLEAR_TASK. The other page routes go with
            // default flags. The clear-task flag asks Android to drop the activities already in
            // the task, so back does not return to pages from before login.
            QbbRouter.with(mContext).withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("login")
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity).withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("login")
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment).withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("login")
                            .build())
                    .go();
        }
    }

    /**
     * Opens page qrscan on host eduuser with SINGLE_TOP and CLEAR_TASK, and, unlike goLoginPage,
     * without NEW_TASK. With SINGLE_TOP, Android reuses the page instead of stacking a second copy
     * when it is already at the top of its task.
     */
    public void goQrScanPage() {
        if (mContext != null) {
            QbbRouter.with(mContext).withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("qrscan")
                            .build())
                    .go();
        } else if (mActivity != null) {
            // Same flags and route as the context branch; only the holder given to the router
            // changes.
            QbbRouter.with(mActivity).withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("qrscan")
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment).withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("qrscan")
                            .build())
                    .go();
        }
    }

    /**
     * Opens page bindBaby on host eduuser. The baby list travels as a Serializable extra under
     * extra_baby_list, and isNewToMain as extra_new_to_main. The parameter is declared as
     * ArrayList because ArrayList implements Serializable and the List interface does not.
     */
    public void goBindBabyPage(ArrayList<BabyData> babyDataArrayList, boolean isNewToMain) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("bindBaby")
                            .withSerializable("extra_baby_list", babyDataArrayList)
                            .withBoolean("extra_new_to_main", isNewToMain)
                            .build())
                    .go();
        } else if (mActivity != null) {
            // Activity branch, identical extras; reached only when mContext is null.
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("bindBaby")
                            .withSerializable("extra_baby_list", babyDataArrayList)
                            .withBoolean("extra_new_to_main", isNewToMain)
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("bindBaby")
                            .withSerializable("extra_baby_list", babyDataArrayList)
                            .withBoolean("extra_new_to_main", isNewToMain)
                            .build())
                    .go();
        }
    }

    /**
     * Cocos 游戏组件内所有Action
     */
    public void goCocosGames(String gameSubTag) {
        // Opens page game on host main with only sub_game_dir set. The boolean overload below
        // opens the same page with only is_app_resume set, so one route never carries both extras.
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MAIN)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("game")
                            .withString("sub_game_dir", gameSubTag)
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MAIN)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("game")
                            .withString("sub_game_dir", gameSubTag)
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MAIN)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("game")
                            .withString("sub_game_dir", gameSubTag)
                            .build())
                    .go();
        }
    }


    /**
     * Same game route as the String overload, but the only extra is is_app_resume. This lets the
     * game page be opened without naming a sub-directory.
     */
    public void goCocosGames(boolean isAppResume) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MAIN)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("game")
                            .withBoolean("is_app_resume", isAppResume)
                            .build())
                    .go();
        } else if (mActivity != null) {
            // Activity branch of the resume route; the extra and path are the same as the context
            // branch.
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MAIN)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("game")
                            .withBoolean("is_app_resume", isAppResume)
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MAIN)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("game")
                            .withBoolean("is_app_resume", isAppResume)
                            .build())
                    .go();
        }
    }


    /**
     * Mall 组件内所有Action
     */
    public void goOrderConfirmPage(CourseSku courseSku) {
        // Opens page orderConfirm on host edumall, passing the chosen CourseSku as the
        // Serializable extra extra_sku_info. This is the only mall route that carries an object
        // rather than a plain value.
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("orderConfirm")
                            .withSerializable("extra_sku_info", courseSku)
                            .build())
                    .go();
        } else if (mActivity != null) {
            // Reached only when mContext is null; the same SKU object goes into the extra.
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("orderConfirm")
                            .withSerializable("extra_sku_info", courseSku)
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("orderConfirm")
                            .withSerializable("extra_sku_info", courseSku)
                            .build())
                    .go();
        }
    }

    /**
     * Opens page orderList on host edumall with no extras. The holder order is context, then
     * activity, then fragment, as in every route method.
     */
    public void goOrderListPage() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("orderList")
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("orderList")
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("orderList")
                            .build())
                    .go();
        }
    }

    /**
     * Opens page couponList on host edumall with no extras.
     */
    public void goCouponListPage() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("couponList")
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("couponList")
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("couponList")
                            .build())
                    .go();
        }

    }

    /**
     * Opens page couponExchange on host edumall with no extras; it differs from goCouponListPage
     * only in the path.
     */
    public void goCouponExchangePage() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("couponExchange")
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("couponExchange")
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("couponExchange")
                            .build())
                    .go();
        }
    }

    /**
     * Opens the mall page whose path is logisticsPage, which differs from the method name, so
     * search for that string when tracing the target. orderId goes in as the long extra
     * extra_order_id.
     */
    public void goLogisticPage(long orderId) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("logisticsPage")
                            .withLong("extra_order_id", orderId).build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("logisticsPage")
                            .withLong("extra_order_id", orderId).build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("logisticsPage")
                            .withLong("extra_order_id", orderId).build())
                    .go();
        }

    }

    /**
     * Opens page shoppingCenter on host edumall with no extras.
     */
    public void goShoppingCenterPage() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("shoppingCenter")
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("shoppingCenter")
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_MALL)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("shoppingCenter")
                            .build())
                    .go();
        }
    }

    /**
     * Study 组件内所有Action
     */
    public void goCourseDetailPage(String comeFrom) {
        // Opens page courseDetail on host edustudy, passing comeFrom as the string extra
        // extra_come_from.
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_STUDY)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("courseDetail")
                            .withString("extra_come_from", comeFrom)
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_STUDY)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("courseDetail")
                            .withString("extra_come_from", comeFrom)
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_STUDY)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("courseDetail")
                            .withString("extra_come_from", comeFrom)
                            .build())
                    .go();
        }
    }


    /**
     * IM 组件内所有Action
     */
    public void goServicePage(String extInfo, String qContent, int imServiceType) {
        // Opens page chat on host eduim. The extra type is fixed at 2 on every call, and
        // im_service_type, qContent and extInfo come from the arguments. The parameters list
        // extInfo first and the builder adds it last; this does not matter because the extras are
        // keyed by name.
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_IM)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("chat")
                            .withInt("type", 2)
                            .withInt("im_service_type", imServiceType)
                            .withString("qContent", qContent)
                            .withString("extInfo", extInfo)
                            .build())
                    .go();
        } else if (mActivity != null) {
            // Activity branch with the same four extras, including the fixed type of 2.
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_IM)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("chat")
                            .withInt("type", 2)
                            .withInt("im_service_type", imServiceType)
                            .withString("qContent", qContent)
                            .withString("extInfo", extInfo)
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_IM)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("chat")
                            .withInt("type", 2)
                            .withInt("im_service_type", imServiceType)
                            .withString("qContent", qContent)
                            .withString("extInfo", extInfo)
                            .build())
                    .go();
        }
    }

    /**
     * Opens page msgGroup on host eduim with no extras.
     */
    public void goMsgGroupPage() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_IM)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("msgGroup")
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_IM)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("msgGroup")
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_IM)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("msgGroup")
                            .build())
                    .go();
        }
    }

    /**
     * Opens page starCollect on host edustudy with no extras.
     */
    public void goStarAwardCollectPage() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_STUDY)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("starCollect")
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_STUDY)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("starCollect")
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_STUDY)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("starCollect")
                            .build())
                    .go();
        }
    }

    /**
     * Opens page questionnaireList on host eduuser, not on a study or mall host.
     */
    public void goQuestionnairePage() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_USER)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("questionnaireList")
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_USER)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("questionnaireList")
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_USER)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("questionnaireList")
                            .build())
                    .go();
        }
    }

    /**
     * Opens page videoPlay with the URL in extra_video_url. This is the only route in the class
     * that uses MODULE_BASE as its host.
     */
    public void goVideoPlayPage(String url) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_BASE)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("videoPlay")
                            .withString("extra_video_url", url)
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_BASE)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("videoPlay")
                            .withString("extra_video_url", url)
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_BASE)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("videoPlay")
                            .withString("extra_video_url", url)
                            .build())
                    .go();
        }
    }

    /**
     * Opens page timetable on host edustudy with no extras.
     */
    public void goTimeTablePage() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_STUDY)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("timetable")
                            .build())
                    .go();
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_STUDY)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("timetable")
                            .build())
                    .go();
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setHost(MODULE_STUDY)
                            .setScheme(DEFAULT_SCHEME)
                            .setPath("timetable")
                            .build())
                    .go();
        }
    }

    /**
     * User 组件内所有Provider
     */
    public Long getCurrentBabyId() {
        // Every provider call has the same shape. It builds a URL with path /providers/<module>,
        // switches the router to provider mode with forProvider, and calls a method by name
        // through callMethod. callMethod receives the holder's Context, the expected return class
        // and any arguments. The result comes back as Object and is cast to the declared type.
        // This one asks the user provider for getCurrentBabyId.
        if (mContext != null) {
            return (Long) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "getCurrentBabyId", Long.class);
        } else if (mActivity != null) {
            return (Long) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "getCurrentBabyId", Long.class);
        } else if (mFragment != null) {
            // For a fragment helper, the Context given to callMethod is fragment.getContext().
            // This is null while the fragment is detached.
            return (Long) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "getCurrentBabyId", Long.class);
        }
        // Fallback used only when no holder is set, such as after unInitHelper on an activity or
        // fragment helper. getUserId uses the same -1L.
        return -1L;
    }

    /**
     * Asks the user provider for getUserId. This path is written providers/user, without the
     * leading slash that every other user-provider call here uses; RouteUrl receives each string
     * as written.
     */
    public Long getUserId() {
        if (mContext != null) {
            return (Long) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "getUserId", Long.class);
        } else if (mActivity != null) {
            return (Long) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "getUserId", Long.class);
        } else if (mFragment != null) {
            return (Long) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "getUserId", Long.class);
        }
        return -1L;
    }

    /**
     * Calls requestCurrentBaby on the user provider and casts the result to Integer. What the
     * number means is up to the provider. Returns 0 when no holder is set.
     */
    public Integer requestCurrentBaby() {
        if (mContext != null) {
            return (Integer) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "requestCurrentBaby", Integer.class);
        } else if (mActivity != null) {
            return (Integer) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "requestCurrentBaby", Integer.class);
        } else if (mFragment != null) {
            return (Integer) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "requestCurrentBaby", Integer.class);
        }
        return 0;
    }

    /**
     * Fetches the current UserData from the user provider. When no holder is set it returns a new,
     * empty UserData rather than null, so a null check cannot detect that case.
     */
    public UserData getUserData() {
        if (mContext != null) {
            return (UserData) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "getUserData", UserData.class);
        } else if (mActivity != null) {
            return (UserData) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "getUserData", UserData.class);
        } else if (mFragment != null) {
            return (UserData) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "getUserData", UserData.class);
        }
        return new UserData();
    }

    /**
     * Fetches the current BabyData from the user provider. When no holder is set it returns a new
     * BabyData instead of null.
     */
    public BabyData getCurrentBaby() {
        if (mContext != null) {
            return (BabyData) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "getCurrentBaby", BabyData.class);
        } else if (mActivity != null) {
            return (BabyData) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "getCurrentBaby", BabyData.class);
        } else if (mFragment != null) {
            return (BabyData) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "getCurrentBaby", BabyData.class);
        }
        return new BabyData();
    }

    /**
     * Hands the WeiXinAccount to the user provider's setWechatAccount. void.class is passed as the
     * return type for calls whose result is ignored, and data is the only extra argument.
     */
    public void setWechatAccount(WeiXinAccount data) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "setWechatAccount", void.class, data);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "setWechatAccount", void.class, data);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "setWechatAccount", void.class, data);
        }
    }

    /**
     * Reads the stored account back through getWechatAccount. When no holder is set it returns a
     * new WeiXinAccount.
     */
    public WeiXinAccount getWechatAccount() {
        if (mContext != null) {
            return (WeiXinAccount) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "getWechatAccount", WeiXinAccount.class);
        } else if (mActivity != null) {
            return (WeiXinAccount) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "getWechatAccount", WeiXinAccount.class);
        } else if (mFragment != null) {
            return (WeiXinAccount) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "getWechatAccount", WeiXinAccount.class);
        }
        return new WeiXinAccount();
    }

    /**
     * Passes the SNSUserDetail to the user provider's setSNSUserInfo. Nothing is returned, and
     * nothing happens when no holder is set.
     */
    public void setSNSUserInfo(SNSUserDetail data) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "setSNSUserInfo", void.class, data);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "setSNSUserInfo", void.class, data);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "setSNSUserInfo", void.class, data);
        }
    }

    /**
     * Asks the user provider for getTrackInfo as a String. When no holder is set it returns the
     * empty string rather than null.
     */
    public String getTrackInfo() {
        if (mContext != null) {
            return (String) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "getTrackInfo", String.class);
        } else if (mActivity != null) {
            return (String) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "getTrackInfo", String.class);
        } else if (mFragment != null) {
            return (String) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "getTrackInfo", String.class);
        }
        return "";
    }

    /**
     * Asks the user provider for isLogin. When no holder is set it returns false, so such a helper
     * reads as logged out.
     */
    public Boolean isLogin() {
        if (mContext != null) {
            return (Boolean) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "isLogin", Boolean.class);
        } else if (mActivity != null) {
            return (Boolean) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "isLogin", Boolean.class);
        } else if (mFragment != null) {
            return (Boolean) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "isLogin", Boolean.class);
        }
        return false;
    }

    /**
     * Stores the given UserData through the user provider's setUser.
     */
    public void setUser(UserData data) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "setUser", void.class, data);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "setUser", void.class, data);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "setUser", void.class, data);
        }
    }

    /**
     * Calls clearDataAfterLogout on the user provider with no arguments.
     */
    public void clearDataAfterLogout() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "clearDataAfterLogout", void.class);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "clearDataAfterLogout", void.class);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "clearDataAfterLogout", void.class);
        }
    }

    /**
     * Calls requestBabyList on the user provider and returns its Integer result, or 0 when no
     * holder is set.
     */
    public Integer requestBabyList() {
        if (mContext != null) {
            return (Integer) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "requestBabyList", Integer.class);
        } else if (mActivity != null) {
            return (Integer) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "requestBabyList", Integer.class);
        } else if (mFragment != null) {
            return (Integer) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_USER)
                            .setPath("/providers/user")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "requestBabyList", Integer.class);
        }
        return 0;
    }

    /**
     * Mall 组件内所有Provider
     */
    public CourseSkus queryAllCourseSku() {
        // Mall provider calls use host edumall and path /providers/mall. This one returns all SKUs
        // through queryAllCourseSku, or a new empty CourseSkus when no holder is set.
        if (mContext != null) {
            return (CourseSkus) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "queryAllCourseSku", CourseSkus.class);
        } else if (mActivity != null) {
            return (CourseSkus) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "queryAllCourseSku", CourseSkus.class);
        } else if (mFragment != null) {
            return (CourseSkus) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "queryAllCourseSku", CourseSkus.class);
        }
        return new CourseSkus();
    }

    /**
     * Sends courseId as the single argument to the mall provider's requestCoursePurchasePage and
     * returns the Integer result, or 0 when no holder is set.
     */
    public Integer requestCoursePurchasePage(Long courseId) {
        if (mContext != null) {
            return (Integer) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "requestCoursePurchasePage", Integer.class, courseId);
        } else if (mActivity != null) {
            return (Integer) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "requestCoursePurchasePage", Integer.class, courseId);
        } else if (mFragment != null) {
            return (Integer) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "requestCoursePurchasePage", Integer.class, courseId);
        }
        return 0;
    }

    /**
     * Asks the mall provider whether its area items need refreshing. This is the only getter here
     * whose fallback is true, so a helper with no holder always reports that a refresh is needed.
     */
    public Boolean needRefreshAreaItems() {
        if (mContext != null) {
            return (Boolean) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "needRefreshAreaItems", Boolean.class);
        } else if (mActivity != null) {
            return (Boolean) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "needRefreshAreaItems", Boolean.class);
        } else if (mFragment != null) {
            return (Boolean) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "needRefreshAreaItems", Boolean.class);
        }
        return true;
    }

    /**
     * Triggers requestMallAreaItems on the mall provider. The call returns nothing, so completion
     * is not visible here.
     */
    public void requestMallAreaItems() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "requestMallAreaItems", void.class);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "requestMallAreaItems", void.class);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "requestMallAreaItems", void.class);
        }
    }

    /**
     * Calls deleteAllSkus on the mall provider with no arguments.
     */
    public void deleteAllSkus() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "deleteAllSkus", void.class);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "deleteAllSkus", void.class);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "deleteAllSkus", void.class);
        }
    }

    /**
     * Passes a CourseSkus batch to the mall provider's insertCourseDetail.
     */
    public void insertCourseDetail(CourseSkus data) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "insertCourseDetail", void.class, data);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "insertCourseDetail", void.class, data);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "insertCourseDetail", void.class, data);
        }
    }

    /**
     * Returns the mall provider's getMallAreaItemCountInDB as an Integer, or 0 when no holder is
     * set.
     */
    public Integer getMallAreaItemCountInDB() {
        if (mContext != null) {
            return (Integer) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "getMallAreaItemCountInDB", Integer.class);
        } else if (mActivity != null) {
            return (Integer) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "getMallAreaItemCountInDB", Integer.class);
        } else if (mFragment != null) {
            return (Integer) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "getMallAreaItemCountInDB", Integer.class);
        }
        return 0;
    }

    /**
     * Returns the mall provider's item list as a raw List, so the element type is not checked here
     * and callers cast each item themselves. When no holder is set it returns a new empty
     * ArrayList.
     */
    public List getMallAreaItems() {
        if (mContext != null) {
            return (List) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "getMallAreaItems", List.class);
        } else if (mActivity != null) {
            return (List) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "getMallAreaItems", List.class);
        } else if (mFragment != null) {
            return (List) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MALL)
                            .setPath("/providers/mall")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "getMallAreaItems", List.class);
        }
        return new ArrayList<>();
    }


    /**
     * Study 组件内所有Provider
     */
    public Boolean isGameRunning() {
        // Study provider calls use host edustudy and path /providers/study. This one reads
        // isGameRunning, or returns false when no holder is set.
        if (mContext != null) {
            return (Boolean) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "isGameRunning", Boolean.class);
        } else if (mActivity != null) {
            return (Boolean) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "isGameRunning", Boolean.class);
        } else if (mFragment != null) {
            return (Boolean) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "isGameRunning", Boolean.class);
        }
        return false;
    }

    /**
     * Sends the flag to the study provider's setGameRunning. The primitive boolean is autoboxed to
     * Boolean to fit callMethod's argument list.
     */
    public void setGameRunning(boolean isGameRunning) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "setGameRunning", void.class, isGameRunning);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "setGameRunning", void.class, isGameRunning);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "setGameRunning", void.class, isGameRunning);
        }
    }

    /**
     * Calls courseMgrDeleteAll on the study provider with no arguments.
     */
    public void courseMgrDeleteAll() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "courseMgrDeleteAll", void.class);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "courseMgrDeleteAll", void.class);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "courseMgrDeleteAll", void.class);
        }
    }

    /**
     * Calls medalMgrDeleteAll on the study provider with no arguments.
     */
    public void medalMgrDeleteAll() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "medalMgrDeleteAll", void.class);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "medalMgrDeleteAll", void.class);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "medalMgrDeleteAll", void.class);
        }
    }

    /**
     * Calls cocosMgrDeleteAll on the study provider with no arguments.
     */
    public void cocosMgrDeleteAll() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "cocosMgrDeleteAll", void.class);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "cocosMgrDeleteAll", void.class);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_STUDY)
                            .setPath("/providers/study")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "cocosMgrDeleteAll", void.class);
        }
    }


    /**
     * IM 组件内所有Provider
     */
    public void imConnect() {
        // IM provider calls use host eduim and path /providers/im. The provider method called here
        // is imRecoverConnect, not a method named like this wrapper, so search for that string
        // when tracing it.
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "imRecoverConnect", void.class);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "imRecoverConnect", void.class);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "imRecoverConnect", void.class);
        }
    }

    /**
     * Passes content and then extInfo, in that order, to the IM provider's aiService.
     */
    public void aiService(String content, String extInfo) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "aiService", void.class, content, extInfo);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "aiService", void.class, content, extInfo);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "aiService", void.class, content, extInfo);
        }
    }

    /**
     * Passes extInfo as the single argument to the IM provider's humanService.
     */
    public void humanService(String extInfo) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "humanService", void.class, extInfo);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "humanService", void.class, extInfo);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "humanService", void.class, extInfo);
        }
    }

    /**
     * Returns the IM provider's unread count as an Integer, or 0 when no holder is set.
     */
    public Integer getUnReadMsgCount() {
        if (mContext != null) {
            return (Integer) QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "getUnReadMsgCount", Integer.class);
        } else if (mActivity != null) {
            return (Integer) QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "getUnReadMsgCount", Integer.class);
        } else if (mFragment != null) {
            return (Integer) QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "getUnReadMsgCount", Integer.class);
        }
        return 0;
    }

    /**
     * Calls sendShutDownImmediatelyAction on the IM provider with no arguments.
     */
    public void sendShutDownImmediatelyAction() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "sendShutDownImmediatelyAction", void.class);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "sendShutDownImmediatelyAction", void.class);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "sendShutDownImmediatelyAction", void.class);
        }
    }

    /**
     * Calls deleteImCache on the IM provider with no arguments.
     */
    public void deleteImCache() {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "deleteImCache", void.class);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "deleteImCache", void.class);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_IM)
                            .setPath("/providers/im")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "deleteImCache", void.class);
        }
    }


    /**
     * Main 组件内所有Provider
     */
    public void showNotification(String packageName, String type, String title, String content) {
        // Main provider calls use host main and path /providers/main. The holder's Context goes in
        // twice: once as the call context and once as the first argument. The arguments then
        // follow in the order packageName, title, type, content, which puts title before type
        // although this method's parameters list type first. Anyone changing either side has to
        // keep the positions paired.
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("/providers/main")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "showNotification", void.class, mContext, packageName, title, type, content);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("/providers/main")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "showNotification", void.class, mActivity, packageName, title, type, content);
        } else if (mFragment != null) {
            // For a fragment helper, getContext() is read twice: once as the call context and once
            // as the first argument.
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("/providers/main")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "showNotification", void.class, mFragment.getContext(), packageName, title, type, content);
        }
    }

    /**
     * The holder only supplies the call context. The activity passed in by the caller, together
     * with tab, is what reaches the main provider's selectTab, so the target activity can differ
     * from the holder.
     */
    public void selectTab(Activity context, int tab) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("/providers/main")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "selectTab", void.class, context, tab);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("/providers/main")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "selectTab", void.class, context, tab);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("/providers/main")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "selectTab", void.class, context, tab);
        }
    }

    /**
     * Forwards a push click to the main provider. The arguments are the holder's Context, then
     * data, then pushType.
     */
    public void pushClick(String data, PushType pushType) {
        if (mContext != null) {
            QbbRouter.with(mContext)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("/providers/main")
                            .build())
                    .forProvider()
                    .callMethod(mContext, "pushClick", void.class, mContext, data, pushType);
        } else if (mActivity != null) {
            QbbRouter.with(mActivity)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("/providers/main")
                            .build())
                    .forProvider()
                    .callMethod(mActivity, "pushClick", void.class, mActivity, data, pushType);
        } else if (mFragment != null) {
            QbbRouter.with(mFragment)
                    .setRouteUrl(new RouteUrl.Builder()
                            .setScheme(DEFAULT_SCHEME)
                            .setHost(MODULE_MAIN)
                            .setPath("/providers/main")
                            .build())
                    .forProvider()
                    .callMethod(mFragment.getContext(), "pushClick", void.class, mFragment.getContext(), data, pushType);
        }
    }

    /**
     * Does nothing and returns at once.
     */
    public void empty() {
    }

    /**
     * Opens the string in a web page when it starts with http; https and any other string with
     * that prefix pass the first test. Help.buildIntent builds the intent from the chosen context,
     * an empty string and the URL. Returns true once startActivity has been called, and false for
     * other prefixes or when no holder is set. The holder order is fragment, then activity, then
     * context, as in loadBTUrl.
     */
    private boolean handleH5Url(String url) {
        if (url.startsWith("http") || url.startsWith("https")) {
            if (mFragment != null) {
                // Fragment.startActivity throws IllegalStateException when the fragment is not
                // attached to a host, so this line is only reached with an attached fragment.
                mFragment.startActivity(Help.buildIntent(mFragment.getContext(), "", url));
            } else if (mActivity != null) {
                mActivity.startActivity(Help.buildIntent(mActivity, "", url));
            } else if (mContext != null) {
                mContext.startActivity(Help.buildIntent(mContext, "", url));
            } else {
                // No holder is set, so nothing is started and false tells loadBTUrl the string was
                // not handled.
                return false;
            }
            return true;
        }
        return false;
    }
}
