/*
 * Holds the request paths for submitting an examination and fetching its report, plus nested
 * holders of int codes for examination, mission and report status, examination type, mission
 * result and the report cup picture. Each nested class only groups constants, and every status
 * holder uses 0 for normal and 1 for deleted.
 */
package com.dw.edu.maths.dto.examination.api;

public interface IExamination {

    String APIPATH_EXAMINATION_SUBMIT = "/edu/examination/submit";
    String APIPATH_EXAMINATION_REPORT_GET = "/edu/examination/report/get";

    /**
     * Examination status
     * */
    class ExaminationStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    /**
     * Examination type
     * */
    class ExaminationType {
        public static final int AFTER_SECTION = 0;
    }

    /**
     * ExaminationMission status
     * */
    class ExaminationMissionStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    /**
     * MissionResult
     * */
    class MissionResult {
        /**
         * Wrong is 0 and right is 1, the same numbers as the status pairs, so a raw int alone does
         * not show which set it came from.
         */
        public static final int WRONG = 0;
        public static final int RIGHT = 1;
    }

    /**
     * 测试报告 状态 微笑、睡觉
     * */
    class ReportCupStatus{
        public static final int SMILE = 0;
        public static final int SLEEP = 1;
    }

    /**
     * 测试报告 状态 删除、正常
     * */
    class ReportStatus{
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }
}
