/*
 * Pairs two mutable string fields: an availability answer and end times.
 */
package com.bridenix.wms.models

data class AvailableEndTimeModel (
        var availableYesNo: String,
        var endTimes: String
        )
