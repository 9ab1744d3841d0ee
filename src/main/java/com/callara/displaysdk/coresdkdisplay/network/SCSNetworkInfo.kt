/*
 * Reads the device's current connection state from Android's connectivity and telephony services.
 * The reachability and Wi-Fi checks take the caller's Context. On API 23 and later they test the
 * active network's transports, and before that they use the older active NetworkInfo. The
 * networkType getter builds on the Wi-Fi check and the telephony data network type, using the last
 * known application context, and radioAccessTechnology turns that result into a short label. The
 * local IP lookup walks the device's network interfaces and needs no Context.
 */
package com.callara.displaysdk.coresdkdisplay.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import java.net.NetworkInterface
import java.net.SocketException

object SCSNetworkInfo {

    /**
     * @return true if the Internet is available (or if it cannot be determined). false if not.
     */
    @JvmStatic
    fun isNetworkReachable(context: Context): Boolean {
        // Any failure below, such as a missing permission, ends in true, so callers go on as if
        // online.
        var isConnected: Boolean
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                val network = connectivityManager.activeNetwork
                if (network != null) {
                    val capabilities = connectivityManager.getNetworkCapabilities(network)
                    // Only the cellular, Wi-Fi and Ethernet transports count, so a network with
                    // only other transports, such as Bluetooth alone, yields false.
                    isConnected =
                        ((capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) ||
                                (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) ||
                                (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true))
                } else {
                    isConnected = false
                }
            } else {
                // Before API 23, a network that is still connecting already counts as reachable.
                val activeNetwork = connectivityManager.activeNetworkInfo
                isConnected = activeNetwork?.isConnectedOrConnecting == true
            }
        } catch (ignored: Throwable) {
            isConnected = true
        }

        return isConnected
    }

    /**
     * @return true if the used network is WIFI.
     */
    @JvmStatic
    fun isWifiNetwork(context: Context): Boolean {
        // Unlike isNetworkReachable, a failure here yields false, so an unknown state is never
        // taken as Wi-Fi.
        var isWifi: Boolean
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                val network = connectivityManager.activeNetwork
                isWifi = if (network != null) {
                    val capabilities = connectivityManager.getNetworkCapabilities(network)
                    // A network that has Wi-Fi among its transports counts even if it has others
                    // too.
                    capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
                } else {
                    false
                }
            } else {
                @Suppress("DEPRECATION")
                val activeNetwork = connectivityManager.activeNetworkInfo
                // Before API 23, only the type of the active NetworkInfo is compared, so a null
                // active network gives false.
                isWifi =
                    (activeNetwork?.type == ConnectivityManager.TYPE_WIFI)
            }
        } catch (e: Throwable) {
            isWifi = false
        }
        return isWifi
    }

    /**
     * Network connection types
     */
    enum class NetworkType(val value: Int) {
        /**
         * Connection is unknown
         */
        NETWORK_CONNECTION_TYPE_UNKNOWN(0),

        /**
         * Connection is through the 2G network
         */
        NETWORK_CONNECTION_TYPE_2G(1),

        /**
         * Connection is through the 3G network
         */
        NETWORK_CONNECTION_TYPE_3G(2),

        /**
         * Connection is through the 3G+ network
         */
        NETWORK_CONNECTION_TYPE_3G_PLUS(3),

        /**
         * Connection is through the H+ network
         */
        NETWORK_CONNECTION_TYPE_H_PLUS(4),

        /**
         * Connection is through the 4G network
         */
        NETWORK_CONNECTION_TYPE_4G(5),

        /**
         * WIFI Connection
         */
        NETWORK_CONNECTION_TYPE_WIFI(6)
    }

    /**
     * Returns the network type
     *
     * @return the network type
     */
    @JvmStatic
    val networkType: NetworkType
        /**
         * The suppressions cover the telephony read, which needs a permission. If that permission
         * is missing, the read throws into the catch below and the result is UNKNOWN.
         */
        @SuppressLint("MissingPermission", "ObsoleteSdkInt")
        get() {
            // Stays UNKNOWN when no application context is known.
            var networkType = NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN

            // retrieve the application context
            val applicationContext: Context? = SCSUtil.getLastKnownApplicationContext()

            if (applicationContext != null) {
                // When the active network is Wi-Fi, WIFI is returned and the telephony type is
                // never read.
                if (isWifiNetwork(applicationContext)) {
                    networkType = NetworkType.NETWORK_CONNECTION_TYPE_WIFI
                } else {
                    // Starts at 0, the value of TelephonyManager.NETWORK_TYPE_UNKNOWN, so if the
                    // lookup below throws, the result maps to UNKNOWN.
                    var mobileNetworkType = 0

                    try {
                        val telephonyManager =
                            applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                        // dataNetworkType exists from API 24, so older devices use networkType
                        // instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mobileNetworkType = telephonyManager.dataNetworkType
                        } else {
                            mobileNetworkType = telephonyManager.networkType
                        }
                    } catch (e: Throwable) {
                    }

                    // map the mobile network type to a connection type
                    if ((networkType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN) && (mobileNetworkType == TelephonyManager.NETWORK_TYPE_LTE /* 13 */)) {
                        networkType = NetworkType.NETWORK_CONNECTION_TYPE_4G
                    }

                    if ((networkType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN) && (mobileNetworkType == TelephonyManager.NETWORK_TYPE_HSPAP /* 15 */)) {
                        networkType = NetworkType.NETWORK_CONNECTION_TYPE_H_PLUS
                    }

                    if (networkType == NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN) {
                        // For example, NETWORK_TYPE_UMTS gives 3G and NETWORK_TYPE_HSDPA gives
                        // 3G_PLUS, while any code not listed here falls back to 2G.
                        when (mobileNetworkType) {
                            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> networkType =
                                NetworkType.NETWORK_CONNECTION_TYPE_2G

                            TelephonyManager.NETWORK_TYPE_UMTS -> networkType =
                                NetworkType.NETWORK_CONNECTION_TYPE_3G

                            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA -> networkType =
                                NetworkType.NETWORK_CONNECTION_TYPE_3G_PLUS

                            TelephonyManager.NETWORK_TYPE_UNKNOWN -> networkType =
                                NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN

                            else -> networkType = NetworkType.NETWORK_CONNECTION_TYPE_2G
                        }
                    }
                }
            }

            return networkType
        }

    @JvmStatic
    val localIpAddress: String
        get() {
            try {
                // Returns the first non-loopback address found, in interface order, which may be
                // an IPv4 or IPv6 address.
                val networkInterfaces = NetworkInterface.getNetworkInterfaces()
                while (networkInterfaces.hasMoreElements()) {
                    val networkInterface = networkInterfaces.nextElement()
                    val inetAddresses = networkInterface.getInetAddresses()
                    while (inetAddresses.hasMoreElements()) {
                        val inetAddress = inetAddresses.nextElement()
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress().toString()
                        }
                    }
                }
            } catch (ex: SocketException) {
            }
            // Reached when no interface has a non-loopback address or the enumeration throws a
            // SocketException.
            return "unknown"
        }

    @JvmStatic
    val radioAccessTechnology: String?
        get() {
            // Recomputes networkType on every read. 2G is reported as "edge" and UNKNOWN as null.
            return when (networkType) {
                NetworkType.NETWORK_CONNECTION_TYPE_2G -> "edge"
                NetworkType.NETWORK_CONNECTION_TYPE_3G -> "3g"
                NetworkType.NETWORK_CONNECTION_TYPE_3G_PLUS -> "3gplus"
                NetworkType.NETWORK_CONNECTION_TYPE_H_PLUS -> "hplus"
                NetworkType.NETWORK_CONNECTION_TYPE_4G -> "4g"
                NetworkType.NETWORK_CONNECTION_TYPE_WIFI -> "wifi"
                NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN -> null
            }
        }
}
