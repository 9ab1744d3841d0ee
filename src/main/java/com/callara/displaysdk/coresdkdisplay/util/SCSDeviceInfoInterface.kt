/*
 * Contract for basic device facts, implemented here by the SCSDeviceInfo object.
 */
package com.callara.displaysdk.coresdkdisplay.util

interface SCSDeviceInfoInterface {
    fun getModelName(): String
    fun getVersion(): String

    //lang
    fun getLocaleLanguage(): String

    //deviceType
    fun getDeviceType(): SCSDeviceInfo.DeviceType
}
