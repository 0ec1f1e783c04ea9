/*
 * Carries layout parameters for a growth-book template: a general font list, text styles for date,
 * age and description, left and right frames, four integer margins and three page-count limits.
 * Every field is public and may be null, and each accessor reads or writes its field with no
 * checks, so absent values reach callers as null. Per the field notes, the request limit is sent
 * by the client, and the two print limits are returned by the server.
 */
package com.dw.edu.maths.dto.img;

import java.io.Serializable;
import java.util.List;

/**
 * 成长画册(grow的模板参数)
 */
public class GrowthBookInfo implements Serializable {
    /**
     * Kept alongside the three named styles below; nothing here links entries of this list to
     * dateFont, ageFont or desFont.
     */
    public List<TextProperties> fontList;

    public List<TextProperties> getFontList() {
        return fontList;
    }

    public void setFontList(List<TextProperties> fontList) {
        this.fontList = fontList;
    }

    public TextProperties dateFont;
    public TextProperties ageFont;
    public TextProperties desFont;

    public TextProperties getDateFont() {
        return dateFont;
    }

    public void setDateFont(TextProperties dateFont) {
        this.dateFont = dateFont;
    }

    public TextProperties getAgeFont() {
        return ageFont;
    }

    public void setAgeFont(TextProperties ageFont) {
        this.ageFont = ageFont;
    }

    public TextProperties getDesFont() {
        return desFont;
    }

    public void setDesFont(TextProperties desFont) {
        this.desFont = desFont;
    }

    /**
     * Both frames are stored exactly as given, and either may be null.
     */
    public BTRect leftFrame;
    public BTRect rightFrame;

    public BTRect getLeftFrame() {
        return leftFrame;
    }

    public void setLeftFrame(BTRect leftFrame) {
        this.leftFrame = leftFrame;
    }

    public BTRect getRightFrame() {
        return rightFrame;
    }

    public void setRightFrame(BTRect rightFrame) {
        this.rightFrame = rightFrame;
    }

    /**
     * These are boxed Integers, so unboxing a margin that was never set throws
     * NullPointerException; check for null before doing arithmetic with it.
     */
    public Integer dateMargin;        // 拍照日子距右侧的边距
    public Integer ageTopMargin;      // 年龄距背景上边的边距
    public Integer desTopMargin;      // 描述距背景上边的边距
    public Integer photoTopMargin;    // 照片距背景上边的边距

    public Integer getDateMargin() {
        return dateMargin;
    }

    public void setDateMargin(Integer dateMargin) {
        this.dateMargin = dateMargin;
    }

    public Integer getAgeTopMargin() {
        return ageTopMargin;
    }

    public void setAgeTopMargin(Integer ageTopMargin) {
        this.ageTopMargin = ageTopMargin;
    }

    public Integer getDesTopMargin() {
        return desTopMargin;
    }

    public void setDesTopMargin(Integer desTopMargin) {
        this.desTopMargin = desTopMargin;
    }

    public Integer getPhotoTopMargin() {
        return photoTopMargin;
    }

    public void setPhotoTopMargin(Integer photoTopMargin) {
        this.photoTopMargin = photoTopMargin;
    }

    public Integer maxRequestPages;   //단말->서버: 허용되는 최대 페지수
    public Integer getMaxRequestPages() {
        return maxRequestPages;
    }

    public void setMaxRequestPages(Integer maxRequestPages) {
        this.maxRequestPages = maxRequestPages;
    }

    /**
     * The class does not enforce minPrintPages <= maxPrintPages, and it does not relate either
     * value to maxRequestPages.
     */
    public Integer minPrintPages;  //서버->단말: 인쇄될수 있는 최소 페지수
    public Integer maxPrintPages;  //서버->단말: 인쇄될수 있는 최대 페지수

    public Integer getMinPrintPages() {
        return minPrintPages;
    }

    public void setMinPrintPages(Integer minPrintPages) {
        this.minPrintPages = minPrintPages;
    }

    public Integer getMaxPrintPages() {
        return maxPrintPages;
    }

    public void setMaxPrintPages(Integer maxPrintPages) {
        this.maxPrintPages = maxPrintPages;
    }
}
