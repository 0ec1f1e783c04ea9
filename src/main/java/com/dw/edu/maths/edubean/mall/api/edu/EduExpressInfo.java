/*
 * Carries one order's shipping details as public fields with matching getters and setters: the
 * order id, the logistics company, an epcnCode string, the tracking number and a URL. Every field
 * starts null, and the setters store values as given with no checks, so callers must handle any
 * field being absent.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

public class EduExpressInfo {
    public Long oid;
    public String logisticsCompany;
    public String epcnCode;
    public String invoiceNo;
    public String url;

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    public String getEpcnCode() {
        return epcnCode;
    }

    public void setEpcnCode(String epcnCode) {
        this.epcnCode = epcnCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
