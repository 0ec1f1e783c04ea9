package com.dw.edu.maths.dto.course;

/**
 * 课程接口
 *
 */
public interface ICourse {
	/**
	 * 课程状态
	 *
	 *
	 */
	class CourseStatus {
		/**
		 * 待申请
		 */
		public static final int WATI_APPLY = 0;
		/**
		 * 报名中
		 */
		public static final int APPLYING = 1;
		/**
		 * 准备中
		 */
		public static final int PREPARING = 2;
		/**
		 * 开课中
		 */
		public static final int BEGINNING = 3;
		/**
		 * 完课
		 */
		public static final int FINISHED = 4;
	}

	/**
	 * 课程难度等级
	 *
	 *
	 */
	class CourseLevel {
		/**
		 * 1级
		 */
		public static final int LEVEL_1 = 1;
		/**
		 * 2级
		 */
		public static final int LEVEL_2 = 2;
		/**
		 * 3级
		 */
		public static final int LEVEL_3 = 3;
		/**
		 * 4级
		 */
		public static final int LEVEL_4 = 4;
		/**
		 * 5级
		 */
		public static final int LEVEL_5 = 5;
		/**
		 * 6级
		 */
		public static final int LEVEL_6 = 6;
		/**
		 * 7级
		 */
		public static final int LEVEL_7 = 7;
		/**
		 * 8级
		 */
		public static final int LEVEL_8 = 8;
		/**
		 * 9级
		 */
		public static final int LEVEL_9 = 9;
		/**
		 * 10级
		 */
		public static final int LEVEL_10 = 10;
		/**
		 * 11级
		 */
		public static final int LEVEL_11 = 11;
		/**
		 * 12级
		 */
		public static final int LEVEL_12 = 12;
	}

	/**
	 * 课时状态
	 *
	 *
	 */
	class LessonStatus {
		/**
		 * 正常
		 */
		public static final int NORMAL = 0;
		/**
		 * 已删除
		 */
		public static final int DELETED = 1;
	}

	/**
	 * 课时完成状态
	 *
	 *
	 *
	 */
	class LessonDoneStatus {
		/**
		 * 已完成
		 */
		public static final int DONE = 0;
		/**
		 * 未完成
		 */
		public static final int UNDO = 1;
	}

	/**
	 * 课程学习状态
	 *
	 *
	 */
	class BabyStudyStatus {
		/**
		 * 进行中
		 */
		public static final int	DOING = 0;

		/**
		 * 已完课
		 */
		public static final int	UNDO = 1;
	}

	/**
	 * 课时点赞状态
	 *
	 *
	 *
	 */
	class SectionDoneEmotion {
		/**
		 * 已点赞
		 */
		public static final int	LIKE = 1;
		/**
		 * 未点赞
		 */
		public static final int	UNDO = 0;
		/**
		 * 未点赞
		 */
		public static final int	UNLIKE = 0;
	}

	/**
	 * 课时完成阶段
	 *
	 *
	 */
	class SectionType {
		/**
		 * 互动
		 */
		public static final int	INTERACTION = 2;
		/**
		 * 练习
		 */
		public static final int	PRACTICE = 3;
		/**
		 * 强化训练
		 */
		public static final int	TRAINING = 4;
		/**
		 * 考试
		 */
		public static final int	EXAMINATION = 5;
	}

	/**
	 * 课时完成状态
	 *
	 */
	class SectionDoneStatus {
		/**
		 * 已完成
		 */
		public static final int DONE = 0;
		/**
		 * 未完成
		 */
		public static final int UNDO = 1;
	}

	/**
	 * 课程用户状态
	 *
	 */
	class UserCourseStatus {
		/**
		 * 已购买
		 */
		public static final int PURCHASED = 0;
	}

	/**
	 * 课时勋章领取状态
	 */
	class MedalCollectStatus {
		/**
		 * 已领取
		 */
		public static final int COLLECTED = 1;
		/**
		 * 未领取
		 */
		public static final int UNCOLLECTED = 0;
	}

	/**
	 * 课程打卡类型
	 */
	class LessonClockType {
		/**
		 * 首次打卡
		 */
		public static final int FIRST = 0;
		/**
		 * 补充打卡
		 */
		public static final int SUPPLEMENT = 1;
	}

	/**
	 * 课程打卡状态
	 */
	class LessonClockStatus {
		/**
		 * 已打卡
		 */
		public static final int DONE = 0;
		/**
		 * 未打卡
		 */
		public static final int UNDO = 1;
	}

	/**
	 * 课程问卷填写状态
	 */
	class QuestionnaireStatus {
		/**
		 * 已填写
		 */
		public static final int DONE = 0;
		/**
		 * 未填写
		 */
		public static final int UNDO = 1;
	}

	/**
	 * 学习地图节点类型
	 *
	 */
	class StudyMapItemType {
		/**
		 * 课程课时
		 */
		public static final int LESSSON = 0;
		/**
		 * 课程勋章
		 */
		public static final int MEDAL = 1;
		/**
		 * 复习课时
		 */
		public static final int REVIEW_LESSON = 2;
	}

	/**
	 * 学习课时类型
	 *
	 */
	class LessonType {
		/**
		 * 学习
		 */
		public static final int STUDY = 0;
		/**
		 * 复习
		 */
		public static final int REVIEW = 1;
	}

	/**
	 * 课程课时解锁状态
	 *
	 */
	class StudyMapStatus {
		/**
		 * 已解锁
		 */
		public static final int UNLOCK = 0;
		/**
		 * 未解锁
		 */
		public static final int LOCK = 1;
	}

	/**
	 * 课时打卡状态
	 */
	class SectionClockStatus {
		/**
		 * 已打卡
		 */
		public static final int DONE = 0;
		/**
		 * 未打卡
		 */
		public static final int UNDO = 1;
	}

	/**
	 * 课时打卡类型
	 */
	class SectionClockType {
		/**
		 * 首次打卡
		 */
		public static final int FIRST = 0;
		/**
		 * 补充打卡
		 */
		public static final int SUPPLEMENT = 1;
	}
	/**
	 * 课程学习地图
	 */
	String APIPATH_COURSE_STUDY_MAP_GET 				= "/edu/course/study/map/get";
	/**
	 * 获取课程信息页
	 */
	String APIPATH_COURSE_DETAIL_GET					= "/edu/course/detail/get";
	/**
	 * 获取课程课时
	 */
	String APIPATH_COURSE_LESSON_GET					= "/edu/course/lesson/get";
	/**
	 * 获取课程学习勋章列表
	 */
	String APIPATH_COURSE_STUDY_MEDAL_LIST_GET			= "/edu/course/study/medal/list/get";
	/**
	 * 获取课程学习页
	 */
	String APIPATH_COURSE_STUDY_PAGE_GET				= "/edu/course/study/page/get";
	/**
	 * 获取课程购买页
	 */
	String APIPATH_EDU_COURSE_PURCHASE_PAGE_GET 			= "/edu/course/purchase/page/get";
	/**
	 * 更新课时点赞
	 */
	String APIPATH_EDU_COURSE_SECTION_DONE_EMOTION_UPDATE			= "/edu/course/section/done/emotion/update";
	/**
	 * 完成课时
	 */
	String APIPATH_EDU_COURSE_SECTION_DONE				= "/edu/course/section/done";
	/**
	 * 获取课时
	 */
	String APIPATH_EDU_COURSE_SECTION_GET					= "/edu/course/section/get";
	/**
	 * 获取课程问卷列表
	 */
	String APIPATH_COURSE_QUESTIONNAIRE_LIST_GET		= "/edu/course/questionnaire/list/get";
	/**
	 * 获取课时打卡记录
	 */
	String APIPATH_EDU_COURSE_SECTION_CLOCK_RECORED_LIST_GET 		= "/edu/course/section/clock/record/list/get";
	/**
	 * 课时打卡
	 */
	String APIPATH_EDU_COURSE_SECTION_CLOCK				= "/edu/course/section/clock";
	/**
	 * 学习课程
	 */
	String APIPATH_COURSE_SECTION_DONE					= "/edu/course/section/done";
	/**
	 * 获取宝贝
	 */
	String APIPATH_COURSE_STUDY_BABY_GET				= "/edu/course/study/baby/get";
	/**
	 * 修改学习账号
	 */
	String APIPATH_COURSE_STUDY_BABY_CHANGE				= "/edu/course/study/baby/change";
	/**
	 * 获取已打卡记录
	 */
	String APIPATH_COURSE_LESSON_CLOCK_RECORED_LIST_GET = "/edu/course/lesson/clock/record/list/get";
	/**
	 * 课程课时打卡
	 */
	String APIPATH_COURSE_LESSON_CLOCK 					= "/edu/course/lesson/clock";
	/**
	 * 获取课时
	 */
	String APIPATH_EDU_COURSE_LESSON_GET 				= "/edu/course/lesson/get";
	/**
	 * 获取学习地图
	 */
	String APIPATH_EDU_COURSE_STUDY_MAP_GET 			= "/edu/course/study/map/get";
	
}
