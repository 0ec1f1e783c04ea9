/*
 * Response for fetching a quiz report: a single ExaminationReport on top of the CommonRes fields,
 * null until it is assigned.
 */
package com.dw.edu.maths.edubean.examination.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

/**
 * 获取测试报告 响应实体
 *
 */
public class ExaminationReportRes extends CommonRes {
    public static final long serialVersionUID = 8627441829005973658L;

    public ExaminationReport report;

    public ExaminationReport getReport() {
        return report;
    }

    public void setReport(ExaminationReport report) {
        this.report = report;
    }
}
