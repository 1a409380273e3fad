package com.bridenix.wms.models.MembershipPartnersModels

/**
 * membership_card is the card image URL, or "fail" when the user has none.
 */
data class MembershipPartnersModel(
    val membership_card: String,
    val user_name: String,
    val partners: Partners?,
    val favourites: List<Favourite>?
)
