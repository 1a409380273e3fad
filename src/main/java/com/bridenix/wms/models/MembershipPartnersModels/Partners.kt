/*
 * Holds one page of membership partner records with paging data: current and last page, page size,
 * total count and neighbouring page URLs.
 */
package com.bridenix.wms.models.MembershipPartnersModels

data class Partners(
    val data: List<MembershipPartnersData>,
    val current_page: Int,
    val first_page_url: String,
    val from: Any,
    val last_page: Int,
    val last_page_url: String,
    val next_page_url: String,
    val path: String,
    val per_page: Int,
    val prev_page_url: String,
    val to: Any,
    val total: Int
)
