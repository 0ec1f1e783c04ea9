/*
 * Extends CommonRes with a single qbb6Url string, which its accessors store and return unchanged.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class MiniProgramQbb6UrlRes extends CommonRes{


    public String qbb6Url; // 小程序qbb6的短链地址

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }
}
