/*
 * Declares an empty ViewModel with no state or methods.
 */
package com.bridenix.wms.viewmodels

import androidx.lifecycle.ViewModel

class ManageBookingViewModels : ViewModel()
