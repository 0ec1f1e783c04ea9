/*
 * Gathers the mall module's shared constants: request path strings under /mall (a few under
 * /v5/mall), integer codes for comments, coupons, departments, order logs, notifications,
 * tracking, visibility and addresses, and two enums for spreadsheet columns and record status. The
 * only logic is in the enum accessors and the index lookup in SKUReferenceExcelNodeEnum, so there
 * is no call order to follow and no mutable shared state. Every String and primitive field is a
 * compile-time constant, so the Java compiler copies its value into each class that uses it, and a
 * changed value reaches those callers only once they are recompiled. Several groups reuse the same
 * small integers, so a bare int only has meaning together with the group it came from.
 */
package com.dw.edu.maths.edubean.mall;

/**
 * Public and non-final with the implicit constructor; every member is a static constant or a
 * nested type, so callers read them as IMall.NAME, and an instance is only needed to create the
 * inner SKUReferenceExcel class.
 */
public class IMall {
    /**
     * Each APIPATH_ value is a fixed path string, and the value, not the constant name, is the
     * path; the two do not always line up, for example ITEM_TARGET_ADD ends in /save, and
     * SEARCH_ORDER_LIST, EXPRESS_INFO_GET and ORDER_ITEM_INFO_GET sit under /mall/opt although
     * their names carry no OPT.
     */
    public static final String APIPATH_MALL_OPT_ITEMS_EXPORT = "/mall/opt/items/export";
    public static final String APIPATH_OPT_MALL_COMMENT_UPDATE = "/mall/opt/comment/update";
    public static final String APIPATH_OPT_MALL_COMMENT_EXPORT = "/mall/opt/comment/export";
    /**
     * The seller fee paths spell the segment postFee, while the postfee get and template paths use
     * lowercase; string comparison is case-sensitive, so the two spellings are different paths.
     */
    public static final String APIPATH_OPT_SELLER_POSTFEE_ADD = "/mall/opt/seller/postFee/add";
    public static final String APIPATH_OPT_MALL_POSTFEE_GET = "/mall/opt/postfee/get";
    public static final String APIPATH_OPT_SELLER_POSTFEE_DELETE = "/mall/opt/seller/postFee/delete";
    public static final String APIPATH_OPT_SELLER_ADDRESS_GET = "/mall/opt/seller/address/get";
    public static final String APIPATH_OPT_SELLER_ADDRESS_ADD = "/mall/opt/seller/address/add";
    public static final String APIPATH_MALL_TRADE_INFO_GET = "/mall/trade/info/get";
    public static final String APIPATH_MALL_TRADE_ADD = "/mall/trade/add";
    /**
     * Both cancel paths use the /mall/opt/trade segment, while the other order operations that
     * follow use /mall/opt/order.
     */
    public static final String APIPATH_MALL_OPT_ORDER_DISTRIBUTION_CANCEL = "/mall/opt/trade/distribution/cancel";
    public static final String APIPATH_MALL_OPT_ORDER_CANCEL = "/mall/opt/trade/cancel";
    public static final String APIPATH_MALL_OPT_TRACK_INFO_GET = "/mall/opt/track/get";
    public static final String APIPATH_MALL_OPT_ITEM_TARGET_ADD = "/mall/opt/item/target/save";
    public static final String APIPATH_MALL_OPT_ITEM_TARGET_GET = "/mall/opt/item/target/get";
    public static final String APIPATH_MALL_OPT_MALL_SET_PROMOTION_LIST = "/mall/opt/mall/set/promotion/list";
    public static final String APIPATH_MALL_OPT_MALL_SET_PROMOTION_ADD = "/mall/opt/mall/set/promotion/add";
    public static final String APIPATH_MALL_OPT_BRAND_DELETE = "/mall/opt/brand/delete";
    public static final String APIPATH_MALL_OPT_ORDER_CONFIRM = "/mall/opt/order/confirm";
    public static final String APIPATH_MALL_OPT_ORDER_FINISH = "/mall/opt/order/finish";
    public static final String APIPATH_MALL_ORDERS_UPDATE = "/mall/orders/update";
    public static final String APIPATH_MALL_ORDERS_DETAIL_GET = "/mall/orders/detail/get";
    public static final String APIPATH_MALL_OPT_ORDER_DETAIL_GET = "/mall/opt/order/detail/get";
    public static final String APIPATH_MALL_OPT_ORDER_UPDATE_LOGISTICS = "/mall/opt/order/update/logistics";
    /**
     * The name is spelled COMFIRM but the value is spelled confirm, so a search for this path
     * should use the value.
     */
    public static final String APIPATH_MALL_OPT_ORDER_COMFIRM_LOGISTICS = "/mall/opt/order/confirm/logistics";
    public static final String APIPATH_MALL_OPT_ORDER_OPTLOGS_GET = "/mall/opt/order/optlogs/get";
    public static final String APIPATH_MALL_OPT_ORDER_CLOSE_APPLY = "/mall/opt/order/close/apply";
    public static final String APIPATH_MALL_OPT_ORDER_LOG_ADD = "/mall/opt/order/log/add";
    public static final String APIPATH_MALL_OPT_ORDER_REFUND_LIST = "/mall/opt/order/refund/list";
    public static final String APIPATH_MALL_OPT_ORDER_REFUND_CHECK = "/mall/opt/order/refund/check";
    public static final String APIPATH_MALL_OPT_ORDER_REFUND_ADD = "/mall/opt/order/refund/add";
    public static final String APIPATH_MALL_OPT_ORDER_UPDATE = "/mall/opt/order/update";
    public static final String APIPATH_MALL_OPT_REFUND_GET = "/mall/opt/refund/get";
    public static final String APIPATH_MALL_OPT_REFUND_UPDATE = "/mall/opt/refund/update";
    public static final String APIPATH_MALL_OPT_WXPAY_REFUND_BATCH = "/mall/opt/wxpay/refund/batch";
    public static final String APIPATH_MALL_OPT_ALIPAY_REFUND_BATCH = "/mall/opt/alipay/refund/batch";
    public static final String APIPATH_MALL_OPT_NOPWD_ALIPAY_REFUND_BATCH = "/mall/opt/nopwd/alipay/refund/batch";
    public static final String APIPATH_MALL_OPT_IMGS_COMPRESS = "/mall/opt/imgs/compress";
    public static final String APIPATH_MALL_OPT_ORDER_TRACK = "/mall/opt/order/track";
    public static final String APIPATH_MALL_SEARCH_ORDER_LIST = "/mall/opt/search/order/list";
    /**
     * The order, reject, like and logistics paths from here down omit the /opt segment that most
     * paths in this class carry.
     */
    public static final String APIPATH_MALL_ORDER_CONFIRM = "/mall/order/confirm";
    public static final String APIPATH_MALL_ORDER_LIST_GET = "/mall/order/list/get";
    public static final String APIPATH_MALL_ORDER_REJECT_GET = "/mall/order/reject/get";
    public static final String APIPATH_MALL_ORDER_REJECT_ADD = "/mall/order/reject/add";
    public static final String APIPATH_MALL_USER_LIKE_ITEM_ADD = "/mall/user/like/item/add";
    public static final String APIPATH_MALL_USER_LIKE_ITEM_DELETE = "/mall/user/like/item/delete";
    public static final String APIPATH_MALL_LOGISTICS_GET = "/mall/logistics/get";
    public static final String APIPATH_MALL_OPT_PROPS_GET = "/mall/opt/props/get";
    public static final String APIPATH_MALL_OPT_ITEM_SKU_GET = "/mall/opt/item/sku/get";
    public static final String APIPATH_MALL_OPT_SELLERS_GET = "/mall/opt/sellers/get";
    public static final String APIPATH_MALL_OPT_ITEMS_GET = "/mall/opt/items/get";
    public static final String APIPATH_MALL_OPT_ITEM_SET_GET = "/mall/opt/item/set/get";
    public static final String APIPATH_MALL_OPT_ITEM_DETAIL_GET = "/mall/opt/item/detail/get";
    public static final String APIPATH_MALL_OPT_ITEMS_RECOMMEND_LIST = "/mall/opt/items/recommend/list";
    public static final String APIPATH_MALL_OPT_RECOMMEND_RESET = "/mall/opt/recommend/reset";
    public static final String APIPATH_MALL_OPT_ITEM_CARD_LIST = "/mall/opt/item/card/list";
    public static final String APIPATH_MALL_OPT_ITEM_CARD_SAVE = "/mall/opt/item/card/save";
    public static final String APIPATH_MALL_OPT_ITEM_PROPS_GET = "/mall/opt/item/props/get";
    public static final String APIPATH_MALL_OPT_ITEM_PROPS_SAVE = "/mall/opt/item/props/save";
    public static final String APIPATH_MALL_OPT_ITEM_STATUS_UPDATE = "/mall/opt/item/status/update";
    public static final String APIPATH_MALL_OPT_ITEM_DETAIL_ADD = "/mall/opt/item/detail/add";
    /**
     * Unlike the RECOMMEND_LIST path above, this value spells recommand; that spelling is part of
     * the path string itself.
     */
    public static final String APIPATH_MALL_OPT_ITEM_RECOMMAND_ORDER_UPDATE = "/mall/opt/item/recommand/order/update";
    public static final String APIPATH_MALL_OPT_PROPS_QUERY = "/mall/opt/props/byname/query";
    public static final String APIPATH_MALL_OPT_PROP_SAVE = "/mall/opt/prop/save";
    public static final String APIPATH_MALL_OPT_ITEM_SKU_POST = "/mall/opt/item/sku/post";
    public static final String APIPATH_MALL_OPT_SPU_ADD = "/mall/opt/spu/add";
    public static final String APIPATH_MALL_OPT_SPU_DEL = "/mall/opt/spu/del";
    public static final String APIPATH_MALL_OPT_SPU_GET = "/mall/opt/spu/get";
    public static final String APIPATH_MALL_OPT_SPU_LIST_GET = "/mall/opt/spu/list/get";
    public static final String APIPATH_MALL_OPT_COUPON_MODEL_LIST = "/mall/opt/coupon/model/list";
    public static final String APIPATH_MALL_COUPON_USED_ORDERS_GET = "/mall/coupon/used/orders/get";
    /**
     * The version appears here as a trailing /v3.1 segment, whereas the V5 paths further down put
     * /v5 in front of /mall.
     */
    public static final String APIPATH_MALL_COUPON_USED_ORDERS_GET_V3_1 = "/mall/coupon/used/orders/get/v3.1";
    public static final String APIPATH_MALL_COUPON_ITEMS_GET = "/mall/coupon/items/get";
    public static final String APIPATH_MALL_COUPON_ITEM_ADD = "/mall/coupon/item/add";
    public static final String APIPATH_MALL_EDU_ADDRESS_ADD = "/mall/edu/address/add";
    public static final String APIPATH_MALL_EDU_ADDRESS_UPDATE = "/mall/edu/address/update";
    public static final String APIPATH_MALL_EDU_ADDRESS_REMOVE = "/mall/edu/address/remove";
    public static final String APIPATH_MALL_EDU_ADDRESS_LIST_GET = "/mall/edu/address/list/get";
    public static final String APIPATH_MALL_OPT_COUPON_MODEL_ADD = "/mall/opt/coupon/model/add";
    public static final String APIPATH_MALL_OPT_COUPON_MODEL_DELETE = "/mall/opt/coupon/model/delete";
    public static final String APIPATH_MALL_OPT_DEFAULT_COUPON_SEND_LIST = "/mall/opt/default/coupon/send/list";
    /**
     * This value has no coupon segment, and the MODEL_ADD path further down, /mall/opt/model/add,
     * is a prefix of it, so a startsWith test against MODEL_ADD also accepts this addlist path.
     */
    public static final String APIPATH_MALL_OPT_COUPON_MODEL_ADD_LIST = "/mall/opt/model/addlist";
    public static final String APIPATH_MALL_OPT_COUPON_USER_LIST = "/mall/opt/coupon/user/list";
    public static final String APIPATH_MALL_OPT_COUPON_ITEM_ADD = "/mall/opt/coupon/item/add";
    /**
     * The single ADD path just above is a prefix of this batch path, so only a whole-string
     * comparison tells the two apart.
     */
    public static final String APIPATH_MALL_OPT_COUPON_ITEM_ADD_BATCH = "/mall/opt/coupon/item/add/batch";
    public static final String APIPATH_MALL_OPT_COUPON_MODELS_EXPORT = "/mall/opt/coupon/models/export";
    public static final String APIPATH_MALL_OPT_COUPON_MODEL_DETAIL = "/mall/opt/coupon/model/detail";
    public static final String APIPATH_MALL_OPT_SETS_GET = "/mall/opt/sets/get";
    public static final String APIPATH_MALL_OPT_SET_ADD = "/mall/opt/set/add";
    public static final String APIPATH_MALL_OPT_SET_ITEMS_GET = "/mall/opt/set/items/get";
    public static final String APIPATH_MALL_OPT_SET_ITEM_ADD = "/mall/opt/set/item/add";
    public static final String APIPATH_MALL_OPT_SET_ITEM_DELETE = "/mall/opt/set/item/delete";
    public static final String APIPATH_MALL_OPT_SPECIAL_DISCOUNT_DELETE = "/mall/opt/special/discount/delete";
    public static final String APIPATH_MALL_OPT_SPECIAL_DISCOUNT_UPDATE = "/mall/opt/special/discount/update";
    public static final String APIPATH_MALL_ITEM_DETAIL_COMMENTS_GET = "/mall/item/detail/comments/get";
    /**
     * Each V5 path is the unversioned path just above with /v5 placed in front, for example
     * /mall/comment/add becomes /v5/mall/comment/add.
     */
    public static final String APIPATH_MALL_ITEM_DETAIL_COMMENTS_GET_V5 = "/v5/mall/item/detail/comments/get";
    public static final String APIPATH_MALL_ITEM_BUYER_RECORD_GET = "/mall/item/buyer/record/get";
    public static final String APIPATH_MALL_COMMENT_ADD = "/mall/comment/add";
    public static final String APIPATH_MALL_COMMENT_ADD_V5 = "/v5/mall/comment/add";
    public static final String APIPATH_MALL_COMMENT_LIKE_ADD = "/mall/items/comment/like/add";
    public static final String APIPATH_MALL_OPT_SELLER_UPDATE = "/mall/opt/seller/update";
    public static final String APIPATH_MALL_OPT_SELLER_JUDGE = "/mall/opt/seller/judge";
    public static final String APIPATH_MALL_OPT_SELLER_ADD = "/mall/opt/seller/add";
    public static final String APIPATH_MALL_OPT_ORDER_EXPORT = "/mall/opt/order/export";
    public static final String APIPATH_MALL_OPT_TAGS_GET = "/mall/opt/tags/get";
    public static final String APIPATH_MALL_OPT_TAGS_ADD = "/mall/opt/tags/add";
    public static final String APIPATH_MALL_OPT_ITEM_SKU_UPLOAD = "/mall/opt/item/sku/upload";
    public static final String APIPATH_MALL_OPT_ITEM_SKU_CHECK = "/mall/opt/item/sku/check";
    public static final String APIPATH_MALL_OPT_LOGISTICS_EXCEPTION_ORDER_EXPORT = "/mall/opt/logistics/exception/order/export";
    public static final String APIPATH_MALL_SEARCH_LOGISTICS_EXCEPTION_ORDER_LIST = "/mall/opt/search/logistics/exception/order/list";
    public static final String APIPATH_MALL_SEARCH_LOGISTICS_EXCEPTION_ORDER_MULTI_CONTACT_SELLER = "/mall/opt/search/logistics/exception/order/multi/contact/seller";
    public static final String APIPATH_MALL_SEARCH_LOGISTICS_EXCEPTION_ORDER_CONTACT_SELLER = "/mall/opt/search/logistics/exception/order/contact/seller";
    public static final String APIPATH_MALL_SEARCH_TOP_LOGISTICS_EXCEPTION_ORDER_COUNT_LIST = "/mall/opt/search/top/logistics/exception/order/count/list";
    public static final String APIPATH_MALL_OPT_CANCEL_ORDER_REFUND_CHECK = "/mall/opt/cancel/order/refund/check";
    public static final String APIPATH_OPT_ITEM_COMMENTS_LIST = "/mall/opt/item/comment/list";
    public static final String APIPATH_OPT_ITEM_COMMENTS_SEE = "/mall/opt/item/comments/see";
    public static final String APIPATH_OPT_ITEM_COMMENTS_RECOMMEND = "/mall/opt/item/comments/recommend";
    public static final String APIPATH_OPT_ITEM_COMMENTS_TOP = "/mall/opt/item/comments/top";
    /**
     * Same tail as ITEM_DETAIL_COMMENTS_GET, but under /mall/opt, so the two values differ only in
     * that segment.
     */
    public static final String APIPATH_OPT_MALL_ITEM_DETAIL_COMMENTS_GET = "/mall/opt/item/detail/comments/get";
    public static final String APIPATH_OPT_MALL_REVISE_PAY_LIST = "/mall/opt/mall/orderRevise/pay/list";
    public static final String APIPATH_OPT_MALL_REVISE_EXPORT_LIST = "/mall/opt/mall/orderRevise/export/list";
    public static final String APIPATH_OPT_MALL_REVISE_PAY_CONFIRM = "/mall/opt/mall/orderRevise/pay/confirm";
    public static final String APIPATH_MALL_GOODS_COMMENT_GET = "/mall/goods/comment/get";
    public static final String APIPATH_MALL_OPT_DIRECTORYS_GET = "/mall/opt/directorys/get";
    public static final String APIPATH_MALL_OPT_DIRECTORY_ADD = "/mall/opt/directory/add";
    public static final String APIPATH_MALL_OPT_DIRECTORY_DELETE = "/mall/opt/directory/delete";
    public static final String APIPATH_MALL_OPT_BUYER_FILE_UPLOAD = "/mall/opt/buyer/file/upload";
    public static final String APIPATH_MALL_OPT_BUYER_TRAIL_GET = "/mall/opt/buyer/trail/get";
    public static final String APIPATH_MALL_OPT_ITEMDETAIL_ID_GET = "/mall/opt/itemid/detail/id/get";
    public static final String APIPATH_MALL_OPT_IMGS_DELETE = "/mall/opt/imgs/delete";
    public static final String APIPATH_MALL_OPT_IMGS_UPDATE = "/mall/opt/imgs/update";
    /**
     * Named GET, yet the value ends in /list.
     */
    public static final String APIPATH_MALL_OPT_SPECIAL_DISCOUNT_GET = "/mall/opt/special/discount/list";
    public static final String APIPATH_MALL_OPT_CART_ITEMS_GET = "/mall/opt/cart/items/get";
    public static final String APIPATH_MALL_OPT_BULK_DISCOUNT_ITEMS_GET = "/mall/opt/bulkDiscounts/items/get";
    public static final String APIPATH_MALL_NOTIFICATION_GET = "/mall/notification/get";
    public static final String APIPATH_MALL_ITEM_DETAIL_GET = "/mall/item/detail/get";
    public static final String APIPATH_MALL_OPT_TOPIC_CHAR = "/mall/opt/topic/char";
    public static final String APIPATH_MALL_OPT_TOPIC_DETAIL = "/mall/opt/topic/detail";
    public static final String APIPATH_MALL_OPT_TOPIC_ASSIGNLIST = "/mall/opt/topic/assignlist";
    public static final String APIPATH_MALL_OPT_TOPIC_ITEMLIST = "/mall/opt/topic/itemlist";
    public static final String APIPATH_MALL_OPT_TOPIC_REMARK_ADDTION = "/mall/opt/topic/remarkaddtion";
    public static final String APIPATH_MALL_OPT_TOPIC_REMARKLIST = "/mall/opt/topic/remarklist";
    public static final String APIPATH_MALL_OPT_TOPIC_ADDTION = "/mall/opt/topic/addtion";
    public static final String APIPATH_MALL_OPT_TOPIC_LIST = "/mall/opt/topic/list";
    public static final String APIPATH_MALL_OPT_TOPIC_OPERATION = "/mall/opt/topic/operation";
    public static final String APIPATH_MALL_OPT_TOPIC_TYPECHANGE = "/mall/opt/topic/typechange";
    public static final String APIPATH_MALL_OPT_TOPIC_SCENE = "/mall/opt/topic/scene";
    public static final String APIPATH_MALL_OPT_TOPIC_GUIDE = "/mall/opt/topic/itemguide";
    public static final String APIPATH_MALL_OPT_FULLBACK_ADD = "/mall/opt/fullback/add";
    public static final String APIPATH_MALL_OPT_FULLBACK_DEL = "/mall/opt/fullback/del";
    public static final String APIPATH_MALL_OPT_FULLBACK_DETAIL = "/mall/opt/fullback/detail";
    public static final String APIPATH_MALL_OPT_FULLBACK_LIST = "/mall/opt/fullback/list";
    public static final String APIPATH_MALL_OPT_FULLREBATE_MODELS_GET = "/mall/opt/fullrebate/models/get";
    public static final String APIPATH_MALL_OPT_FULLREBATE_MODEL_ADD = "/mall/opt/fullrebate/model/add";
    public static final String APIPATH_MALL_OPT_FULLREBATE_MODEL_UPDATE = "/mall/opt/fullrebate/model/update";
    public static final String APIPATH_MALL_OPT_MODELS_ADD = "/mall/opt/models/add";
    /**
     * MODELS_ADD just above differs from this value only by the s in models.
     */
    public static final String APIPATH_MALL_OPT_MODEL_ADD = "/mall/opt/model/add";
    public static final String APIPATH_MALL_OPT_MODEL_UPDATE = "/mall/opt/model/update";
    public static final String APIPATH_MALL_OPT_MODEL_LINKMODELTITLE_GET = "/mall/opt/model/linkModelTitle/get";
    public static final String APIPATH_MALL_OPT_TEMPLATE_GET = "/mall/opt/template/get";
    public static final String APIPATH_MALL_OPT_TEMPLATE_ADD = "/mall/opt/template/add";
    public static final String APIPATH_MALL_OPT_TEMPLATE_LIST = "/mall/opt/template/list";
    public static final String APIPATH_MALL_OPT_TEMPLATE_UPDATE = "/mall/opt/template/update";
    public static final String APIPATH_MALL_OPT_IMG_UPDATE = "/mall/opt/img/update";
    public static final String APIPATH_MALL_OPT_SETDATA_ADD = "/mall/opt/set/data/add";
    public static final String APIPATH_MALL_OPT_SETDATA_GET = "/mall/opt/set/data/get";
    public static final String APIPATH_MALL_OPT_SECKILLS_GET = "/mall/opt/seckills/get";
    public static final String APIPATH_MALL_OPT_SECKILL_ITEM_DELETE = "/mall/opt/seckill/item/delete";
    public static final String APIPATH_MALL_OPT_SECKILL_ITEM_ADD = "/mall/opt/seckill/item/add";
    public static final String APIPATH_MALL_OPT_SECKILL_ITEMS_GET = "/mall/opt/seckill/items/get";
    public static final String APIPATH_MALL_OPT_SECKILL_ADD = "/mall/opt/seckill/add";
    public static final String APIPATH_MALL_OPT_BRANDS_GET = "/mall/opt/brands/get";
    public static final String APIPATH_MALL_OPT_BRAND_ADD = "/mall/opt/brand/add";
    public static final String APIPATH_MALL_EXPRESS_INFO_GET = "/mall/opt/express/info/get";
    public static final String APIPATH_MALL_ORDER_ITEM_INFO_GET = "/mall/opt/order/express/item/info/get";
    public static final String APIPATH_MALL_OPT_SPECIAL_DISCOUNT_GOODS_GET = "/mall/opt/special/discount/goods/get";
    public static final String APIPATH_MALL_OPT_SPECIAL_DISCOUNT_SET_GOODS_GET = "/mall/opt/special/discount/set/goods/get";
    public static final String APIPATH_MALL_OPT_MEM_REFRESH_HOMEDATA = "/mall/opt/mem/refresh/homedata";
    public static final String APIPATH_MALL_OPT_MEM_REFRESH_ALLITEM = "/mall/opt/mem/refresh/allitem";
    public static final String APIPATH_MALL_OPT_SELLPOINTS_ADD = "/mall/opt/sellpoints/add";
    public static final String APIPATH_MALL_OPT_AREA_LIST = "/mall/opt/area/list";
    public static final String APIPATH_MALL_OPT_AREA_ITEM_IMPORT = "/mall/opt/area/item/import";
    public static final String APIPATH_MALL_AREA_ITEM_GET = "/mall/area/item/get";
    public static final String APIPATH_MALL_OPT_COUPON_DEPARTMENT_LIST = "/mall/opt/coupon/department/list";
    public static final String APIPATH_MALL_OPT_COUPON_SEND_LOG_GET = "/mall/opt/coupon/send/log/get";
    public static final String APIPATH_MALL_OPT_FINANCE_SETTLEMENT_CHECK = "/mall/opt/finance/settlement/check";
    public static final String APIPATH_MALL_OPT_MALLSET_ITEM_LIST = "/mall/opt/mallset/item/list";
    public static final String APIPATH_MALL_OPT_BANNER_ADD = "/mall/opt/banner/add";
    public static final String APIPATH_MALL_OPT_BANNERS_GET = "/mall/opt/banners/get";
    public static final String APIPATH_MALL_OPT_IMG_ADD = "/mall/opt/img/add";
    public static final String APIPATH_MALL_OPT_SPECIAL_DISCOUNT_DETAILS_GET = "/mall/opt/special/discount/details/get";
    public static final String APIPATH_MALL_OPT_OPERATOR_GET = "/mall/opt/operator/get";
    public static final String APIPATH_MALL_OPT_OPERATOR_ADD = "/mall/opt/operator/add";
    public static final String APIPATH_MALL_OPT_OPERATOR_DELETE = "/mall/opt/operator/delete";
    public static final String APIPATH_MALL_OPT_REFUND_BATCH_STATUS_CHANGE = "/mall/opt/refund/batch/status/change";
    public static final String APIPATH_MALL_OPT_GET_POSTFEE_TEMPLATE = "/mall/opt/postfee/template/get";
    public static final String APIPATH_MALL_OPT_MALL_SET_PROMOTION_UPDATE = "/mall/opt/mall/set/promotion/update";
    public static final String APIPATH_MALL_OPT_ITEM_RECOMMENDSETS_RELATED = "/mall/opt/item/recommends/related";
    /**
     * The OPERATOR_CATEGORY paths live under /mall/opt/category and keep the camelCase segments
     * addOrUpdate and getDes exactly as written.
     */
    public static final String APIPATH_MALL_OPERATOR_CATEGORY_GET_ALL = "/mall/opt/category/getall";
    public static final String APIPATH_MALL_OPERATOR_CATEGORY_ADD_OR_UPDATE = "/mall/opt/category/addOrUpdate";
    public static final String APIPATH_MALL_OPERATOR_CATEGORY_DEL = "/mall/opt/category/del";
    public static final String APIPATH_MALL_OPERATOR_CATEGORY_GET_DES = "/mall/opt/category/getDes";

    /**
     * The idcard paths sit directly under /mall, with no /opt segment.
     */
    public static final String APIPATH_MALL_IDCARD_ADD = "/mall/idcard/add";
    public static final String APIPATH_MALL_IDCARD_UPDATE = "/mall/idcard/update";
    public static final String APIPATH_MALL_IDCARD_GET = "/mall/idcard/get";


    /**
     * The underscores are digit separators in the Java literal, so the value is exactly 1000000;
     * the home directory id below is 0, so the two ids cannot collide.
     */
    public static final long SPEC_DIRECTORY_TEST_DID = 1_000_000L; //测试分类固定id
    public static final long SPEC_DIRECTORY_HOME_DID = 0L;

    /**
     * The picture flag and the tag constants below reuse 1 and 2 with different meanings: flag 2
     * and tag 2 both concern pictures, but flag 1 excludes pictures while tag 1 selects all
     * comments, so a value from one family must not be tested against the other.
     */
    public static final int MALL_ITEM_COMMENT_WITH_NOT_PICTURE = 1;// 1表示不含图片，2表示含有图片
    public static final int MALL_ITEM_COMMENT_WITH_PICTURE = 2;
    public static final int MALL_ITEM_COMMENT_TAG_ALL = 1;//1表示全部评论，2表示有图评论，3表示最新评论
    public static final int MALL_ITEM_COMMENT_TAG_WITH_PICTURE = 2;
    /**
     * TAG_NEW is 3, the only tag value that has no counterpart in the picture flag family.
     */
    public static final int MALL_ITEM_COMMENT_TAG_NEW = 3;

    /**
     * NOT_DEFAULT is the non-zero value of this pair, so this flag must be checked against the
     * constants rather than read as a boolean where non-zero means true.
     */
    public static final int MALL_ITEM_COMMENT_NOT_DEFAULT = 1;
    public static final int MALL_ITEM_COMMENT_DEFAULT = 0;//是否默认好评0表示是，1表示否

    /**
     * Comment status values start at 1, so a status of 0 matches neither NORMAL nor HIDDEN.
     */
    public static final int MALL_ITEM_COMMENT_STATUS_NORMAL = 1;
    public static final int MALL_ITEM_COMMENT_STATUS_HIDDEN = 2;

    /**
     * Declared as a boxed Long, not long, so it is not a compile-time constant; compare it with
     * equals or after unboxing, because == between two Long objects compares references, and
     * unboxing a null Long throws NullPointerException.
     */
    public static final Long MALL_VIRTUAL_SELLER_ID = 0L; //虚拟商铺SellerID，平台自营商品使用
    /**
     * Both prefixes include their trailing underscore and differ in their first character, so a
     * startsWith check can match at most one of them; a value starting CHR_ never passes the
     * HUCAI_ test.
     */
    public static final String CHR_OUT_TRADE_NO_PREFIX = "CHR_"; //团购虚拟商品订单outTradeNo前缀
    public static final String HUCAI_OUT_TRADE_NO_PREFIX = "HUCAI_"; //互采虚拟商品订单outTradeNo前缀

    public static final int ITEM_MEMBER_PRICETYPE = 0;//0不是会员价格，1是会员价格

    /**
     * Zero is the unlinked state, so an int field that Java leaves at its default of 0 reads as
     * not related.
     */
    public static final int ITEM_SET_NOTRELATED = 0;//套装未关联推荐项
    public static final int ITEM_SET_RELATED = 1;//套装关联推荐项

    /**
     * The department codes are 1 and 3; no constant here has the value 2, so 2 matches neither
     * department.
     */
    public static final int DEPARTMENT_OPERATION = 1;//运营部门
    public static final int DEPARTMENT_AFTERSALE = 3;//售后部门

    /**
     * In both coupon pairs below, 0 is the plain case, so an int field left at its default reads
     * as the normal limit and as no free delivery.
     */
    public static final int COUPON_USE_LIMIT_NORMAL = 0;//正常限制方式
    public static final int COUPON_USE_LIMIT_ONCE = 1;//单次限制方式

    public static final int COUPON_USE_FREEDELIVERY_NO = 0;//不包含免运费
    public static final int COUPON_USE_FREEDELIVERY_YES = 1;//包含免运费

    /**
     * QBB_MEMBER is the only non-zero member type defined here.
     */
    public static final int GENERAL_MEMBER = 0;//普通会员
    public static final int QBB_MEMBER = 1;

    public static final int CUSTOM_TEXT_NORMAL = 0;//正常显示
    public static final int CUSTOM_TEXT_HIGHLIGHT = 1;//高亮显示

    //钱包流水交易类型
    public static final class BtimeWalletSerial {
        /**
         * Wallet serial types jump from 1 to 4; the values 2 and 3 have no constant in this class.
         */
        public static final int TYPE_RECHARGE = 1; //充值
        public static final int TYPE_CONSUME = 4; //消费
    }

    //订单操作消息类型
    public static final class MallOrderOptLogType {
        /**
         * The log type codes run from 0 to 7 and then from 10 to 12, 11 constants in all, so an
         * array indexed by code needs length 13, and a switch must not assume a contiguous range;
         * the fields are int constants even though their names are capitalized like types.
         */
        public static final int Order = 0; //订单创建
        public static final int AfterSale= 1; //售后基础信息
        public static final int Comment = 2; //评论
        public static final int Puzzle = 3; //待成团
        public static final int UnnormalRefund = 4; //非正常退款
        public static final int Express = 5; //物流信息
        public static final int Coupon = 6; //优惠券优惠
        public static final int Revise = 7; //订单修改（运费订单）
        public static final int Auto = 10; //系统定时任务
        public static final int Seller = 11; //商家操作
        public static final int User = 12; //用户操作
    }

    /**
     * The notification group codes run without gaps from 0 to 8, so they can index an array of
     * length 9, and an int left at its default matches Other.
     */
    public static final class NotiGroupType {
        public static final int Other = 0;
        public static final int AfterSaleClosed = 1;
        public static final int AfterSaleClosing = 2;
        public static final int AfterSaleApplyProgress = 3;
        public static final int AfterSaleProgress = 4; // 售后进度
        public static final int RefundProgress = 5;
        public static final int OrderCancel = 6;
        public static final int OrderUpdate = 7;
        public static final int Coupon = 8;
    }

    /**
     * Track types run from 1 to 4, so 0 is not a track type defined here.
     */
    public static final class OrderTrackType {
        public static final int ORDER_STATUS = 1;
        public static final int LOGISTICS_STATUS = 2;
        public static final int REFUND_STATUS = 3;
        public static final int CUSTOM_STATUS = 4;
    }

    /**
     * Each constant pairs a key equal to its own name with header text in val and a zero-based
     * column index; OUT_ID's header text is SKU. Because the constants are declared in index
     * order, each index equals ordinal(), but getEnumByIndex reads index, so reordering the
     * constants does not change its lookups.
     */
    public static enum SKUReferenceExcelNodeEnum{

        OUT_ID("OUT_ID","SKU",0),
        SPU("SPU","SPU",1),
        TITLE("TITLE","品名",2),
        UNIT("UNIT","单位",3),
        PRICE("PRICE","原价",4),
        COST_PRICE("COST_PRICE","成本价",5),
        PRICE_PRO("PRICE_PRO","一口价",6),
        MEMBER_PRICE("MEMBER_PRICE","会员价",7),
        QUANTITY("QUANTITY","库存",8),
        /**
         * UNKNOWN is both the fallback of getEnumByIndex and a real entry with index 9, so a
         * lookup of 9 and a lookup of an absent index such as 42 return the same constant.
         */
        UNKNOWN("UNKNOWN","未知列",9);

        /**
         * These fields are private but not final; in this file only the constructor assigns them,
         * so each constant keeps its declared values.
         */
        private String key;
        private String val;
        /**
         * Boxed Integer; every constant passes a literal, so it is never null, and getEnumByIndex
         * can unbox it with intValue.
         */
        private Integer index;

        /**
         * Enum constructors are private whether or not the modifier is written, so no code outside
         * the enum can create new columns.
         */
        private SKUReferenceExcelNodeEnum(String key,String val,Integer index){
            this.key = key;
            this.val = val;
            this.index = index;
        }

        public Integer getIndex() {
            return index;
        }
        public String getKey(){
            return this.key;
        }
        public String getVal() {
            return val;
        }

        /**
         * Scans values(), which returns a new copy of the constants array on each call, and
         * returns the first constant whose index equals i. For example, 5 returns COST_PRICE,
         * while -1 or 10 fall through to UNKNOWN, so the method never returns null.
         */
        public static SKUReferenceExcelNodeEnum getEnumByIndex(int i){
            for(SKUReferenceExcelNodeEnum _enum:SKUReferenceExcelNodeEnum.values()){
                // getIndex returns an Integer, which is unboxed here so that the comparison is by
                // value; == between two Integer objects would compare references.
                if(_enum.getIndex().intValue() == i){
                    return _enum;
                }
            }
            // Reached only when no constant's index equals i, which with the current constants
            // means i lies outside 0 to 9.
            return UNKNOWN;
        }
    }

    //sku推荐规则模版
    public class SKUReferenceExcel{

        /**
         * Nested in the non-static inner class SKUReferenceExcel; before Java 16 such classes may
         * declare static fields only if they are compile-time constants, so these initializers
         * must stay literal. The suffixes carry no leading dot.
         */
        public class FileSuffix{
            public static final String OLD_FORM = "xls";
            public static final String NEW_FORM = "xlsx";
        }
    }

    /**
     * The status codes are 1 for NORMAL and -1 for DELETED, so 0 matches neither, and the enum
     * offers no method that maps an int back to a constant.
     */
    public static enum SKUReferenceStatus{

        NORMAL(1,"正常"),
        DELETED(-1,"已删除");

        private int status;
        private String description;

        SKUReferenceStatus(int status,String description){
            this.status = status;
            this.description = description;
        }

        public int getStatus() {
            return status;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * The visibility codes are 0, 1 and 3; no constant has the value 2, and 0, the visible state,
     * is also the default of an unset int field.
     */
    public static final class userVisableStatus {
        public static final int USER_VISABLE = 0;
        public static final int USER_INVISABLE = 1;
        public static final int DELETE = 3;
    }

    /**
     * DELIVERY_TYPE is 0, so an unset int field reads as that type.
     */
    public static final class CUSTOMER_SERVICE_USER_TYPE {
        public static final int DELIVERY_TYPE = 0;
        public static final int SECTION_TYPE = 1;
    }

    /**
     * Address state 0 is the available one, so a zero default reads as available; 1 is the only
     * other state defined here.
     */
    public static final int ADDRESS_AVIABLE = 0;
    public static final int ADDRESS_USER_DELETE=1;
}
