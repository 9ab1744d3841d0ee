/*
 * A seller defined content data object, sent with the ad call.
 */
package com.callara.displaysdk.model.sellerdefinedobject

/**
 * Seller defined content data: an id, a name and a list of segments.
 */
class SASSellerDefinedContent(
    id: String?,
    name: String?,
    segments: List<Segment>?,
) : SASSellerDefinedObject(id, name, segments)
