/*
 * Holds the data for one mall item as the API sends it. That covers identity, text, prices, stock,
 * images, seller, tags, sale and flash-sale state, recommendations, links and display tips. There
 * is no logic here: each field is public and also has a getter/setter pair that only reads or
 * assigns it, so direct field access and the accessors always see the same value. Three fields
 * start with defaults (saleState 0, isLiked false, showQuantity false). Every other field starts
 * null until a caller fills it, so readers must expect null, and no order of calls is required.
 */
package com.dw.edu.maths.edubean.mall.api;

import com.dw.edu.maths.edubean.base.BaseObject;
import com.dw.edu.maths.edubean.mall.api.sale.SaleCartRebateTip;
import com.dw.edu.maths.edubean.mall.api.sale.SaleCartTip;
import com.dw.edu.maths.edubean.mall.api.sale.SaleShipInfo;
import com.dw.edu.maths.edubean.mall.opt.CategoryOpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * No constructor is declared, so only the implicit no-argument one exists, and instances are
 * filled field by field after creation.
 */
public class MallItemData extends BaseObject {
    /**
     * 商品在这里额外处理的实体属性有 （因为这个实体用于接口中定义）
     * [ ]如果商品是保密商品，数量返回是0
     *
     * 商品数量显隐根据上下两个属性
     * showQuantity 表示是否显示，true为显示，false则不显示
     * quantityTip，如果有这个字段值,则显示时使用这个值，否则显示 当前商品数量，quantity是当前商品的数量
     */

    public Long numIId;
    /**
     * 商品标题
     */
    public String title;
    /**
     * 创建时间
     */
    public Date createTime;
    /**
     * 描述
     */
    public String desc;
    /**
     * 商品
     */
    public List<MallItemModel> models;
    /**
     * 总库存(出售)
     */
    public Integer quantity;
    /**
     * 上线时间
     */
    public Date listTime;
    /**
     * 下线时间
     */
    public Date delistTime;
    /**
     * 第一个为主图，第二个为横图
     */
    public List<MallItemImg> itemImgs;
    /**
     * 商品价格
     */
    public Long price;
    /**
     * 商家
     */
    public MallSeller seller;
    /**
     * 销量
     */
    public Integer saleVolume;
    /**
     * 标签
     */
    public String tags;
    /**
     * 上下线状态 1是上线 0 是下线
     */
    public Integer status;
    /**
     * 邮费
     */
    public Long postFee;
    /**
     * 特价
     */
    public Long pricePro;
    /**
     * 占用库存（秒杀、活动）
     */
    public Integer holdQuantity;

    /**
     * This link is stored apart from detailUrl, shareUrl, innerUrl, miniProUrl and imUrl, and
     * nothing here derives one from another, so each must be set on its own.
     */
    public String url;

    public MallTagList tagList;

    public List<MallItemPropData> props;

    /**
     * This field is declared as the concrete ArrayList, unlike seedingRecommends, which is a List.
     * Its setter therefore rejects a value typed only as List, such as the result of
     * Arrays.asList, at compile time.
     */
    public ArrayList<MallItemRecommend> recommends;

    public String intro;

    public MallItemComment comment;

    // 当前售卖状态
    public Integer saleState = 0;

    public MallSeckillData secData;

    /**
     * 是否收藏，前台自动赋值
     */
    public Boolean isLiked = false;

    /**
     * 1 默认 全局
     * 2 默认 局部
     * 3 非默认 局部
     */
    @Deprecated
    public Integer global;

    /*
     用户限购数量
     */
    public Integer limitCount;

    /**
     * 商品的类目(一二级类目)
     */
    public CategoryOpt category;

    /*
    0 非自定义
    1 自定义
     */
    public Integer custom;

    /**
     * 后台中备注
     */
    public String remark;

    /**
     * 商品排序
     */
    public Integer order;

    /**
     * 前台展示销量
     */
    public Integer showCount;

    /**
     * 下架活动ID,编辑活动价格的时候有
     */
    public Long inactiveId;
    /**
     * 满减折扣比例
     */
    public Double rate;


    /*
    品牌
     */
    public MallBrand brand;

    /**
     * 物流信息
     */
    public SaleShipInfo shipInfo;
    /**
     * 商品满减
     */
    public SaleCartRebateTip cartRebateTip;

    /*
    密文
     */
    public String secret;

    /**
     * 前台提示
     */
    public String saleTip;

    /**
     * 推荐商品标题
     */
    public String recommendTitle;
    /**
     * 前台是否显示库存
     */
    public Boolean showQuantity = false;

    /**
     * 该字段返回的是商品详情的dw://地址。
     * 1 如果是直播添加的导购商品列表地址,则该字段返回为空或空串
     * 2 如果是数位播播加的导购商品,则该字段返回格式如:dw://native/product?--
     */
    public String detailUrl;
    /*
    直播间导购中的立即购买按钮的跳转地址
     */
    public MallItemBuyerTrail buyerTrail;
    /**
     * 预览链接(无法打开)
     */
    public String shareUrl;
    /**
     * 数量提示用语
     */
    public String quantityTip;

    /**
     * 商品展示模板地址
     */
    public String innerUrl;
    /**
     * 最小售价
     */
    public Long minPrice;
    /**
     * 商品卖点列表（商品详情页中sku上方位置展示）
     */
    public List<ItemSellPointData> sellPointList;

    /**
     * 特价标题
     */
    public String priceProTitle;

    public String titleSideDes;

    public MallItemMemberData itemMemberData;

    @Deprecated
    public List<SaleCartTip> saleCartTips;

    /**
     * 商品贴标题
     */
    public String tagListTitle;

    /**
     * 优惠前缀
     */
    @Deprecated
    public String rebateInfoPrefix;
    /**
     * 种草推荐
     */
    public List<MallItemRecommend> seedingRecommends;
    /**
     * 种草标题(内容)
     */
    public String seedingTitle;
    /**
     * 活动信息
     */
    @Deprecated
    public List<SaleCartTip> activityTips;

    /**
     * 活动 前缀
     */
    @Deprecated
    public String activityInfoPrefix;

    /**
     * 商品详情指令解释 标题
     */
    public String detailAppendInstructionTitle;

    /**
     * 商品详情指令解释 内容
     */
    public String detailAppendInstructionContent;

    /**
     * * 小程序链接(view可打开才返回)
     */
    public String miniProUrl;

    /**
     * 卡片分段  status 2普通、5限购、8赠送、9赔偿
     */
    public List<SaleCartTipCell> cells;

    /**
     * This pair and getIsLiked/setIsLiked read and write the same isLiked field, so a value set
     * through either pair is seen by both. The value is a Boolean, so after setLiked(null) a check
     * like if (getLiked()) throws NullPointerException during unboxing, even though the field
     * starts as false.
     */
    public Boolean getLiked() {
        return isLiked;
    }

    public void setLiked(Boolean liked) {
        isLiked = liked;
    }


    /**
     * The imUrl field is declared below these accessors, which Java allows because method bodies
     * may refer to fields declared later in the class.
     */
    public String getImUrl() {
        return imUrl;
    }

    public void setImUrl(String imUrl) {
        this.imUrl = imUrl;
    }

    /**
     *  im地址
     */
    public String imUrl;

    public CategoryOpt getCategory() {
        return category;
    }

    public void setCategory(CategoryOpt category) {
        this.category = category;
    }

    /**
     * Returns the boxed sort value as stored. When it has not been set it is null, so callers that
     * sort by it must handle null before comparing.
     */
    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Stores the id without any check, so null or a duplicate id is accepted and kept as given.
     */
    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getNumIId() {
        return this.numIId;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }


    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return this.createTime;
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }


    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getModels, and the reverse holds too.
     */
    public void setModels(List<MallItemModel> models) {
        this.models = models;
    }

    public List<MallItemModel> getModels() {
        return this.models;
    }


    /**
     * Stores the total stock as given, with no check against holdQuantity or the models' own
     * stock. Any link between those numbers has to be kept by the caller.
     */
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getQuantity() {
        return this.quantity;
    }


    public void setListTime(Date listTime) {
        this.listTime = listTime;
    }

    public Date getListTime() {
        return this.listTime;
    }


    public void setDelistTime(Date delistTime) {
        this.delistTime = delistTime;
    }

    public Date getDelistTime() {
        return this.delistTime;
    }


    /**
     * The existing field comment gives meaning to positions 0 and 1, but nothing here checks the
     * list's length or order. A list with fewer than two images is stored unchanged.
     */
    public void setItemImgs(List<MallItemImg> itemImgs) {
        this.itemImgs = itemImgs;
    }

    public List<MallItemImg> getItemImgs() {
        return this.itemImgs;
    }


    /**
     * price, pricePro, minPrice and postFee are independent Long values. Setting one never updates
     * another; for example, minPrice is not recomputed from models when price changes.
     */
    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getPrice() {
        return this.price;
    }


    public void setSeller(MallSeller seller) {
        this.seller = seller;
    }

    public MallSeller getSeller() {
        return this.seller;
    }


    public void setSaleVolume(Integer saleVolume) {
        this.saleVolume = saleVolume;
    }

    public Integer getSaleVolume() {
        return this.saleVolume;
    }


    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTags() {
        return this.tags;
    }


    /**
     * Any Integer is accepted, including null and values other than the 1 and 0 named on the
     * field, so readers must not assume only those two arrive.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return this.status;
    }


    public void setPostFee(Long postFee) {
        this.postFee = postFee;
    }

    public Long getPostFee() {
        return this.postFee;
    }


    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }

    public Long getPricePro() {
        return this.pricePro;
    }


    /**
     * Stores the held stock as given. Nothing here subtracts it from quantity, so an available
     * count has to be worked out elsewhere.
     */
    public void setHoldQuantity(Integer holdQuantity) {
        this.holdQuantity = holdQuantity;
    }

    public Integer getHoldQuantity() {
        return this.holdQuantity;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public MallTagList getTagList() {
        return tagList;
    }

    public void setTagList(MallTagList tagList) {
        this.tagList = tagList;
    }

    public List<MallItemPropData> getProps() {
        return props;
    }

    public void setProps(List<MallItemPropData> props) {
        this.props = props;
    }

    public ArrayList<MallItemRecommend> getRecommends() {
        return recommends;
    }

    public void setRecommends(ArrayList<MallItemRecommend> recommends) {
        this.recommends = recommends;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public MallItemComment getComment() {
        return comment;
    }

    public void setComment(MallItemComment comment) {
        this.comment = comment;
    }

    /**
     * Returns 0 on a fresh object because of the field initializer. It returns null if
     * setSaleState(null) was called, so unboxing into an int can then throw.
     */
    public Integer getSaleState() {
        return saleState;
    }

    public void setSaleState(Integer saleState) {
        this.saleState = saleState;
    }

    public MallSeckillData getSecData() {
        return secData;
    }

    public void setSecData(MallSeckillData secData) {
        this.secData = secData;
    }

    /**
     * Returns the same field as getLiked, so both getters always give the same result.
     */
    public Boolean getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(Boolean isLiked) {
        this.isLiked = isLiked;
    }


    /**
     * The field is deprecated, yet these accessors still read and write it unmarked, and its three
     * documented codes (1, 2, 3) are not enforced.
     */
    public Integer getGlobal() {
        return global;
    }

    public void setGlobal(Integer global) {
        this.global = global;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    public Integer getLimitCount() {
        return limitCount;
    }

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getShowCount() {
        return showCount;
    }

    public void setShowCount(Integer showCount) {
        this.showCount = showCount;
    }

    public Long getInactiveId() {
        return inactiveId;
    }

    public void setInactiveId(Long inactiveId) {
        this.inactiveId = inactiveId;
    }

    /**
     * Holds the rebate rate as a Double with no range check. Any value, including null, negative
     * or above 1, is stored unchanged.
     */
    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public MallBrand getBrand() {
        return brand;
    }

    public void setBrand(MallBrand brand) {
        this.brand = brand;
    }

    public SaleShipInfo getShipInfo() {
        return shipInfo;
    }

    public void setShipInfo(SaleShipInfo shipInfo) {
        this.shipInfo = shipInfo;
    }

    public SaleCartRebateTip getCartRebateTip() {
        return cartRebateTip;
    }

    public void setCartRebateTip(SaleCartRebateTip cartRebateTip) {
        this.cartRebateTip = cartRebateTip;
    }

    /**
     * Returns the stored string exactly as set. No encoding or decoding happens in this class.
     */
    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSaleTip() {
        return saleTip;
    }

    public void setSaleTip(String saleTip) {
        this.saleTip = saleTip;
    }

    public String getRecommendTitle() {
        return recommendTitle;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    /**
     * Returns false on a fresh object because of its initializer. The class comment pairs this
     * flag with quantityTip and quantity when deciding what stock to show, but that decision is
     * made by callers, not here.
     */
    public Boolean getShowQuantity() {
        return showQuantity;
    }

    public void setShowQuantity(Boolean showQuantity) {
        this.showQuantity = showQuantity;
    }

    /**
     * The field comment allows both null and an empty string for some items, so callers must test
     * both before using the value.
     */
    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public MallItemBuyerTrail getBuyerTrail() {
        return buyerTrail;
    }

    public void setBuyerTrail(MallItemBuyerTrail buyerTrail) {
        this.buyerTrail = buyerTrail;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Only stores the text. Nothing here checks it against showQuantity or quantity, so the three
     * can disagree unless the caller keeps them consistent.
     */
    public String getQuantityTip() {
        return quantityTip;
    }

    public void setQuantityTip(String quantityTip) {
        this.quantityTip = quantityTip;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    /**
     * Stored independently of price and models, so it stays whatever was last set even if the
     * models' prices change.
     */
    public Long getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Long minPrice) {
        this.minPrice = minPrice;
    }

    public List<SaleCartTip> getSaleCartTips() {
        return saleCartTips;
    }

    public void setSaleCartTips(List<SaleCartTip> saleCartTips) {
        this.saleCartTips = saleCartTips;
    }

    /**
     * Keeps the caller's list reference, so edits made through either holder are visible to both.
     */
    public List<ItemSellPointData> getSellPointList() {
        return sellPointList;
    }

    public void setSellPointList(List<ItemSellPointData> sellPointList) {
        this.sellPointList = sellPointList;
    }

    public String getPriceProTitle() {
        return priceProTitle;
    }

    public void setPriceProTitle(String priceProTitle) {
        this.priceProTitle = priceProTitle;
    }

    public String getTitleSideDes() {
        return titleSideDes;
    }

    public void setTitleSideDes(String titleSideDes) {
        this.titleSideDes = titleSideDes;
    }

    public MallItemMemberData getItemMemberData() {
        return itemMemberData;
    }

    public void setItemMemberData(MallItemMemberData itemMemberData) {
        this.itemMemberData = itemMemberData;
    }

    /**
     * 商品贴标题
     */
    public String getTagListTitle() {
        return tagListTitle;
    }

    public void setTagListTitle(String tagListTitle) {
        this.tagListTitle = tagListTitle;
    }

    /**
     * 优惠前缀
     */
    public String getRebateInfoPrefix() {
        return rebateInfoPrefix;
    }

    public void setRebateInfoPrefix(String rebateInfoPrefix) {
        this.rebateInfoPrefix = rebateInfoPrefix;
    }

    /**
     * 种草标题
     */
    public String getSeedingTitle() {
        return seedingTitle;
    }

    public void setSeedingTitle(String seedingTitle) {
        this.seedingTitle = seedingTitle;
    }

    /**
     * 种草推荐
     */
    public List<MallItemRecommend> getSeedingRecommends() {
        return seedingRecommends;
    }

    public void setSeedingRecommends(List<MallItemRecommend> seedingRecommends) {
        this.seedingRecommends = seedingRecommends;
    }

    /**
     * 活动信息提示语
     */
    public List<SaleCartTip> getActivityTips() {
        return activityTips;
    }

    public void setActivityTips(List<SaleCartTip> activityTips) {
        this.activityTips = activityTips;
    }

    /**
     * 活动 前缀 字段
     */
    public String getActivityInfoPrefix() {
        return activityInfoPrefix;
    }

    public void setActivityInfoPrefix(String activityInfoPrefix) {
        this.activityInfoPrefix = activityInfoPrefix;
    }

    /**
     * 商品详情指令解释 标题
     */
    public String getDetailAppendInstructionTitle() {
        return detailAppendInstructionTitle;
    }

    public void setDetailAppendInstructionTitle(String detailAppendInstructionTitle) {
        this.detailAppendInstructionTitle = detailAppendInstructionTitle;
    }

    /**
     * 商品详情指令解释 内容
     */
    public String getDetailAppendInstructionContent() {
        return detailAppendInstructionContent;
    }

    public void setDetailAppendInstructionContent(String detailAppendInstructionContent) {
        this.detailAppendInstructionContent = detailAppendInstructionContent;
    }

    /**
     * * 小程序链接(view可打开才返回)
     */
    public String getMiniProUrl() {
        return miniProUrl;
    }

    public void setMiniProUrl(String miniProUrl) {
        this.miniProUrl = miniProUrl;
    }


    /**
     * The field comment lists the allowed status codes for the cells, but nothing here validates
     * them. The list reference is returned as stored and may be null.
     */
    public List<SaleCartTipCell> getCells() {
        return cells;
    }

    public void setCells(List<SaleCartTipCell> cells) {
        this.cells = cells;
    }

}
