package com.dw.edu.maths.baselibrary.qbb_fun.utils;

/**
 * The device-information helpers of com.dw.core.utils.DeviceInfoUtils under the name the base
 * library imports (BTDeviceInfoUtils extends it).
 */
public class DeviceInfoUtils extends com.dw.core.utils.DeviceInfoUtils {
}
