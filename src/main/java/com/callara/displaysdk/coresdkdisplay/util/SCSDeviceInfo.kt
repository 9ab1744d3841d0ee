/*
 * Reports the device model, OS release, default locale language and a TV-or-mobile classification,
 * reading them from Build, Locale and SCSUtil.isTelevision.
 */
package com.callara.displaysdk.coresdkdisplay.util

import android.os.Build
import java.util.Locale

object SCSDeviceInfo : SCSDeviceInfoInterface {
    enum class DeviceType(val value: Int) {
        DEVICE_TYPE_UNKNOWN(-1),
        DEVICE_TYPE_MOBILE(0),
        DEVICE_TYPE_TV(1);
    }

    override fun getModelName(): String = Build.MODEL
    override fun getVersion(): String = Build.VERSION.RELEASE
    override fun getLocaleLanguage(): String = Locale.getDefault().language
    /**
     * Never returns DEVICE_TYPE_UNKNOWN: any device that is not detected as a television is
     * reported as mobile.
     */
    override fun getDeviceType(): DeviceType {
        return if (SCSUtil.isTelevision()) DeviceType.DEVICE_TYPE_TV else DeviceType.DEVICE_TYPE_MOBILE
    }
}
