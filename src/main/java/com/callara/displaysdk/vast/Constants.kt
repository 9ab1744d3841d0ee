/*
 * Exposes the core SDK's consumable and non-consumable video events as string sets for
 * constant-time lookups.
 */
package com.callara.displaysdk.vast

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

object Constants {
    val consumableEventSet: HashSet<String> = SCSConstants.VideoEvent.CONSUMABLE_EVENTS.map { it.toString() }.toHashSet()
    val nonConsumableEventSet: HashSet<String> = SCSConstants.VideoEvent.NON_CONSUMABLE_EVENTS.map { it.toString() }.toHashSet()
}
