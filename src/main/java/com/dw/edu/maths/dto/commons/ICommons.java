/*
 * Holds the request paths of the common endpoints as string constants, plus nested int codes
 * telling whether an app update check started automatically (0) or from the about page (1).
 */
package com.dw.edu.maths.dto.commons;

/**
 * 公用接口
 */
public class ICommons {

	/**
	 * 获取配置
	 */
	public static final String APIPATH_COMMON_CLIENT_CONFIG_GET		= "/edu/common/client/config/get";

	/**
	 * 上报客户端错误
	 */
	public static final String APIPATH_REPORT_CLIENT_ERROR			= "/edu/commons/report/client/error";

	/**
	 * 检查app更新
	 */
	public static final String APIPATH_CHECK_APPUPDATE_V2			= "/commons/check/app/update/v2";

	/**
	 * 获取国际电话列表
	 */
	public static final String APIPATH_INTLPHONECODE_GET			= "/commons/intlphonecode/get";

	/**
	 * 检查app更新入口类型
	 */
	public static final class APP_UPDATE_ENTRY {

		/**
		 * 自动检查
		 */
		public static final int	APP_UPDATE_ENTRY_AUTO				= 0;

		/**
		 * 关于页面检查
		 */
		public static final int	APP_UPDATE_ENTRY_ABOUT				= 1;
	}

	
	/**
	 * Unlike the constants above, this is an instance field, so it is read through an ICommons
	 * object; it holds the same path as APIPATH_COMMON_CLIENT_CONFIG_GET.
	 */
	public String APIPATH_EDU_COMMON_CLIENT_CONFIG_GET	= "/edu/common/client/config/get";
}
