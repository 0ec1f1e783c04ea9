/*
 * Holds the display data of one recommended item as a passive bean: a caller fills it through the
 * setters or by writing the public fields, and readers get back exactly what was stored. Nothing
 * here checks, converts or derives a value.
 */
package com.dw.edu.maths.edubean.mall.api;

import com.dw.edu.maths.edubean.base.BaseObject;

import java.util.List;

/**
 * One entry in MallItemData.recommends or seedingRecommends. It repeats a subset of the item
 * fields and adds cusText, specTagList, recommondTags and rank. Fields are public and have
 * accessors, and unset fields stay null apart from saleState.
 */
public class MallItemRecommend extends BaseObject {

    public Long numIId;

    public String title;

    /**
     * price and pricePro are stored side by side, and nothing here compares them or picks the
     * lower one. Whoever builds the entry decides which price to show.
     */
    public Long price;

    public Long pricePro;

    public String tags;

    public Integer saleVolume;

    public String url;

    /**
     * holdQuantity and quantity are separate counters, and no available amount is computed from
     * them here. For example, quantity 10 and holdQuantity 3 are read back as 10 and 3, not as 7.
     */
    public Integer holdQuantity;

    public Integer quantity;

    // 当前售卖状态
    public Integer saleState = 0;

    @Deprecated
    public MallTagList tagList;

    public MallSeckillData secData;

    public Integer custom;

    public MallCustomText cusText;

    public MallSpecTagList specTagList;

    /**
     * 特价原因
     */
    public String priceProTitle;

    // 推荐标签
    public List<String> recommondTags;

    /**
     * 推荐类型
     */
    public Integer rank;

    public String desc;

    /**
     * Returns the stored list itself, or null. Changes through it alter this object.
     */
    public List<String> getRecommondTags() {
        return recommondTags;
    }

    /**
     * Keeps the caller's list reference as it is. Later changes the caller makes to that list show
     * through getRecommondTags, and passing null clears the tags.
     */
    public void setRecommondTags(List<String> recommondTags) {
        this.recommondTags = recommondTags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }


    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getPrice() {
        return this.price;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTags() {
        return this.tags;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }


    public void setSaleVolume(Integer saleVolume) {
        this.saleVolume = saleVolume;
    }

    public Integer getSaleVolume() {
        return this.saleVolume;
    }


    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }

    public Long getPricePro() {
        return this.pricePro;
    }

    public Integer getHoldQuantity() {
        return holdQuantity;
    }

    public void setHoldQuantity(Integer holdQuantity) {
        this.holdQuantity = holdQuantity;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getNumIId() {
        return this.numIId;
    }

    /**
     * Starts at 0 and becomes null only if set to null.
     */
    public Integer getSaleState() {
        return saleState;
    }

    /**
     * Accepts null, which replaces the starting 0. After that, any caller that unboxes
     * getSaleState gets a NullPointerException.
     */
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
     * The field is deprecated but this accessor is not, so callers that read tagList through it
     * get no deprecation warning.
     */
    public MallTagList getTagList() {
        return tagList;
    }

    public void setTagList(MallTagList tagList) {
        this.tagList = tagList;
    }

    public MallSpecTagList getSpecTagList() {
        return specTagList;
    }

    public void setSpecTagList(MallSpecTagList specTagList) {
        this.specTagList = specTagList;
    }

    /**
     * custom takes any Integer, since no set of allowed values is enforced in this class.
     */
    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

    public MallCustomText getCusText() {
        return cusText;
    }

    public void setCusText(MallCustomText cusText) {
        this.cusText = cusText;
    }

    public String getPriceProTitle() {
        return priceProTitle;
    }

    public void setPriceProTitle(String priceProTitle) {
        this.priceProTitle = priceProTitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Nullable Integer. Unboxing an unset value throws NullPointerException.
     */
    public Integer getRank() {
        return rank;
    }

    /**
     * Stores any Integer or null as given, with no range check.
     */
    public void setRank(Integer rank) {
        this.rank = rank;
    }
}
