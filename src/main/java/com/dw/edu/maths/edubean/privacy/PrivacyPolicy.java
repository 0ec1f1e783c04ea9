/*
 * Holds the text of a policy dialog: the title, the body content and the captions of its confirm
 * and cancel buttons, in public fields that the getters and setters also read and write.
 */
package com.dw.edu.maths.edubean.privacy;

import java.io.Serializable;

/**
 * 隐私政策 (/edu/privacy/policy/get data)
 */
public class PrivacyPolicy implements Serializable {
    /**
     * An explicit serialVersionUID keeps serialized instances readable after recompiling, as long
     * as the fields stay compatible.
     */
    public static final long serialVersionUID = 1L;

    public String title;
    public String content;
    public String confirmButtonTitle;
    public String cancelButtonTitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConfirmButtonTitle() {
        return confirmButtonTitle;
    }

    public void setConfirmButtonTitle(String confirmButtonTitle) {
        this.confirmButtonTitle = confirmButtonTitle;
    }

    public String getCancelButtonTitle() {
        return cancelButtonTitle;
    }

    public void setCancelButtonTitle(String cancelButtonTitle) {
        this.cancelButtonTitle = cancelButtonTitle;
    }
}
