/*
 * Describes one layer of an image page: its kind, edit permissions, size, position, stacking
 * order, rotation angle, a string payload, a growth-book slot and a border box with its mode.
 * Type, edit and bookItemType take codes from the constants declared here, but the class never
 * checks them. The data string is stored and returned without being inspected, and every accessor
 * reads or writes its field directly.
 */
package com.dw.edu.maths.dto.img;

import java.io.Serializable;

/**
 * 图层信息
 */
public class ImgLayer implements Serializable {

    public static final long serialVersionUID = -722340957314448598L;
    /**
     * Movable, replaceable and deletable are distinct bits (1, 2, 4), so they can be combined,
     * e.g. 1 | 4 = 5 for movable and deletable, while fixed (0) sets none; edit itself is a plain
     * Integer and no bit is tested here.
     */
    static public final int EDIT_FIXED = 0;
    static public final int EDIT_MOVABLE = 1;
    static public final int EDIT_REPLACE = 2;
    static public final int EDIT_DELETABLE = 4;

    //图层类型
    public static final int TYPE_MASK = 1;
    public static final int TYPE_PRODUCT_IN = 0;
    public static final int TYPE_PRODUCT_OUT = 1;

    /**
     * Each kind is OR-ed with TYPE_PRODUCT_IN, which is 0, so the resulting values are simply 0,
     * 2, 3 and 4.
     */
    static public final int TYPE_PICTURE = (0 | TYPE_PRODUCT_IN);
    static public final int TYPE_TEXT_PICTURE = (2 | TYPE_PRODUCT_IN);
    static public final int TYPE_TEXT = (3 | TYPE_PRODUCT_IN);
    static public final int TYPE_PDF = (4 | TYPE_PRODUCT_IN);


    static public final int BD_TYPE_FITIN = 0;
    static public final int BD_TYPE_MARGINE = 1;

    //bookLayoutItem类型
    public static final int BOOKITEMTYPE_DATE = 1;
    public static final int BOOKITEMTYPE_AGE = 2;
    public static final int BOOKITEMTYPE_DES = 3;
    public static final int BOOKITEMTYPE_PHOTO = 4;

    public Integer tlId;
    public Integer type;   //pos의 타입값.(TYPE_XXX값야하)
    public Integer edit;
    public Integer width;
    public Integer height;
    public Integer posX;
    public Integer posY;
    public Integer zorder;
    public String data;
    /**
     * angle is a primitive float, so it defaults to 0 and can never be null, unlike the boxed
     * fields around it.
     */
    public float  angle;
    public Integer bookItemType; //BOOKITEMTYPE_XXX값야함
    public Integer pdType;//model=Abase(DB)인 경우: 1=pcon(jsonWith)모델, 2=pimg(img)모델 (pagedata타입확인용)
                        //model=Bbase(scene01)인 경우: 1=사진상품, 2=앨범상품(또는 그 구간) (Pagesize종류확인용)
    public BTRect bdBox;
    public Integer bdType;

    public Integer getTlId() {
        return tlId;
    }

    public void setTlId(Integer tlId) {
        this.tlId = tlId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {this.type = type;}

    /**
     * getEdit is the only final getter here, so subclasses cannot change how edit is read.
     */
    public final Integer getEdit() {
        return edit;
    }

    public void setEdit(Integer edit) {
        this.edit = edit;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getPosX() {
        return posX;
    }

    public void setPosX(Integer posX) {
        this.posX = posX;
    }

    public Integer getPosY() {
        return posY;
    }

    public void setPosY(Integer posY) {
        this.posY = posY;
    }

    public Integer getZorder() {
        return zorder;
    }

    public void setZorder(Integer zorder) {
        this.zorder = zorder;
    }

    public BTRect getBdBox() {
        return bdBox;
    }

    public void setBdBox(BTRect bdBox) {
        this.bdBox = bdBox;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setBdType(Integer bdType) {
        this.bdType = bdType;
    }

    public Integer getBdType() {
        return bdType;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle() {
        return this.angle;
    }

    public void setPdType(Integer pdType) {
        this.pdType = pdType;
    }

    public Integer getPdType() {
        return pdType;
    }

    public Integer getBookItemType(){
        return bookItemType;
    }
    public void setBookItemType(Integer bookItemType){this.bookItemType = bookItemType;}
}
