/*
 * A seller defined audience (user) data object, sent with the ad call.
 */
package com.callara.displaysdk.model.sellerdefinedobject

/**
 * Seller defined audience (user) data: an id, a name and a list of segments.
 */
class SASSellerDefinedAudience(
    id: String?,
    name: String?,
    segments: List<Segment>?,
) : SASSellerDefinedObject(id, name, segments)
