package com.dw.edu.maths.dto.img;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片页集合信息
 */
public class ImgPageSet implements Serializable {
    /**
     * Changing this breaks reading instances serialized with the old value.
     */
    public static final long serialVersionUID = 6809276963549904626L;

    // 세트 타입값
    static public final int PGSET_ALBUM_BUTTERFLY = 0;     // 나비책 앨범
    static public final int PGSET_ALBUM_BOOK   = 1;        // 레이아웃책 앨범
    static public final int PGSET_PHOTO_BOOK = 2;        // 포토책
    static public final int PGSET_PHOTO_PRINT = 3;      //금일사진
    static public final int PGSET_GIFT_PRINT = 4;        //선물사진
    static public final int PGSET_INSTANT_PRINT = 5;       // 인스턴트프린트
    static public final int PGSET_WOOD_PRINT = 6;
    static public final int PGSET_PHOTO_PRINT_ALBUM = 7; // 금일사진 이구간
    static public final int PGSET_INSTANT_PRINT_ALBUM = 8; // 인스턴트프린트 이구간
    static public final int PGSET_PHOTO_PRINT_DUPLICATE	= 9;	// 특정인물합성사진
    static public final int PGSET_GROWTH_BOOK = 10; // 성장화첩

    /**
     * Boxed Long, while the other numeric fields are Integer or float.
     */
    public Long tlsId;
    /**
     * Holds a PGSET_* value from 0 to 10. Because 0 is PGSET_ALBUM_BUTTERFLY, only null marks the
     * type as unset.
     */
    public Integer type;
    public String title;
    public Integer width;
    public Integer height;
    /**
     * Primitive, so an unset dpi reads 0.0f, not null.
     */
    public float dpi;
    public String thumbJson;
    public Integer minPages;   //단말 발신 속성: 요청에서 결과를 전달받기 위한 최소페지수
    public Integer maxPages;   //단말 발신 속성: 요청에서 결과를 전달받기 위한 최대페지수
    public String secret;          // 템플릿 요청에서 서버측 발신 속성
    /**
     * Kept separate from retPageList. The setters store the given list itself, so later changes
     * made through the caller's reference show through.
     */
    public ArrayList<ImgPage> imgPageList;
    public ArrayList<ImgPage> retPageList; // 결과로 받는 page list

    public String pdfTemplate; // pdf 제작시 사용하는 template id
    public String data; // pdf 제작시 사용하는 template data



    public Integer getType(){
        return type;
    }
    public void setType(Integer type){
        this.type = type;
    }

    public ArrayList<ImgPage> getImgPageList(){
        return imgPageList;
    }
    /**
     * Stores the list reference as given; the caller and this object share one list.
     */
    public void setImgPageList(ArrayList<ImgPage> pageList){this.imgPageList = pageList;}

    public void setWidth(Integer width) { this.width = width;}
    public Integer getWidth() {return this.width;}

    public void setHeight(Integer height) { this.height = height;}
    public Integer getHeight() {return this.height;}

    public void setTlsId(Long id) { this.tlsId = id;}
    public Long getTlsId() {return this.tlsId;}

    /**
     * Takes a primitive float, so callers cannot pass null to clear dpi.
     */
    public void setDpi(float fDPI) { this.dpi = fDPI; }
    public float getDpi() { return this.dpi; }

    public void setSecret(String secret) { this.secret = secret; }
    public String getSecret() { return this.secret; }

    /**
     * minPages and maxPages are set independently, and nothing here checks that minPages is at
     * most maxPages.
     */
    public void setMinPages(Integer pageNum) { this.minPages = pageNum;}
    public Integer getMinPages() { return this.minPages;}

    public void setMaxPages(Integer pageNum) { this.maxPages = pageNum;}
    public Integer getMaxPages() { return this.maxPages;}

    public void setRetPageList(ArrayList<ImgPage> pageList) { this.retPageList = pageList;}
    public ArrayList<ImgPage> getRetPageList() { return this.retPageList;}

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return this.title; }

    public void setThumbJson(String strThumb) {this.thumbJson = strThumb;}
    public String getThumbJson() { return this.thumbJson;}

    /**
     * pdf 제작을 위한 pdf template 설정
     * @param pdfTemplate pdf template id
     * */
    public void setPdfTemplate(String pdfTemplate){
        this.pdfTemplate = pdfTemplate;
    }
    public String getPdfTemplate(){
        return this.pdfTemplate;
    }

    /**
     * pdf 제작을 위한 data
     */
    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
}
