package com.bridenix.wms.models.MembershipPartnersModels

/**
 * A favourite has the same fields as any partner perk.
 */
typealias Favourite = MembershipPartnersData
