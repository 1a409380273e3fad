/*
 * Holds a flat set of custom field values, one property per field.
 */
package com.bridenix.wms.models.MyTicketsModels

/**
 * The fsm and office number fields are typed Any, so, unlike the String fields, they take values
 * of any type.
 */
data class CustomFields(
    val cf_category738327: String,
    val cf_company: String,
    val cf_date: String,
    val cf_department: String,
    val cf_fsm_appointment_end_time: Any,
    val cf_fsm_appointment_start_time: Any,
    val cf_fsm_contact_name: Any,
    val cf_fsm_phone_number: Any,
    val cf_fsm_service_location: Any,
    val cf_location: String,
    val cf_office_number: Any,
    val cf_subcategory: String,
    val cf_type: String,
    val cf_type_of_client: String
)
