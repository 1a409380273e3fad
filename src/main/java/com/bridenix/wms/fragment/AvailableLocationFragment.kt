/*
 * Lets the user pick a site by browsing regions, typing a search, using the device's current city
 * or asking for a default workspace. Each request goes through ConnectToRetrofit with an action
 * string, and callBackFunction routes the reply by that string: "avaiablelocationSites" fills the
 * site list, "defaultworkspace" selects a site at once, and anything else, such as
 * "avaiablelocation", fills the region list. Coordinates cached under the "lat" and "long"
 * preferences by getLastLocation are read back by every site query. A chosen site is stored in
 * MeetingRoomsFragment.passAddressValue, handed to HomePageActivity, and this screen is popped off
 * the back stack.
 */
package com.bridenix.wms.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.AvailableLocationSiteAdapter
import com.bridenix.wms.adapters.AvailableLocationsAdapter
import com.bridenix.wms.models.AvailableRegionListModels.AvailableRegionsListModel
import com.bridenix.wms.models.AvailableRegionListModels.Data
import com.bridenix.wms.models.AvailableRegionLocationsModels.AvailableRegionLocationsModel
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.bridenix.wms.util.showLog
import com.bridenix.wms.util.showToast
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import org.json.JSONObject

import retrofit2.Call

import java.io.IOException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Implements CallBackListener so that ConnectToRetrofit can hand each response body back to
 * callBackFunction together with the action string the request was started with.
 */
class AvailableLocationFragment : MyBaseFragment(), CallBackListener {
    /**
     * Debounce timer for the search box. afterTextChanged replaces it on every edit, and
     * onTextChanged and onDestroyView cancel it.
     */
    var timer: Timer? = null
    /**
     * Last known position, set only inside the getLastLocation success callback and read there for
     * geocoding.
     */
    var myLocation: LatLng? = null
    var locationManager: LocationManager? = null
    /**
     * Assigned in getLastLocation only after the permission check passes, so reading it before the
     * first successful call throws.
     */
    lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    /**
     * Set when a region row is tapped. Once true it stays true for this fragment instance and
     * changes what clearing the search box does: sites are queried again instead of reloading the
     * regions.
     */
    var regionTapped = false

    override fun layout(): Int = R.layout.fragment_available_location

    /**
     * Needs the view to exist, because initSearching looks up the search box with requireView. The
     * permission request starts first so that coordinates can be cached before the user searches.
     */
    override fun init() {
        getPermissionLocation()
        initSearching()
    }

    /**
     * Asks for both location permissions but ignores the report. It re-checks each permission
     * directly, and if either one is granted it fetches the location with runServices false, so
     * only the coordinates are cached and no request or toast follows.
     */
    private fun getPermissionLocation() {
        Dexter.withContext(requireActivity())
            .withPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        getLastLocation(false)
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                }
            })
            .check()
    }

    /**
     * With runServices true, the fix is turned into a city and sites near it are requested; any
     * failure along the way shows a toast. With false, the method only saves the coordinates and
     * stays silent. If neither permission is granted it returns at once and does nothing.
     */
    fun getLastLocation(runServices: Boolean) {
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        fusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(requireContext())
        // lastLocation may deliver null when the device has no recent fix; that case falls through
        // to the "Please Enable Location" branch.
        fusedLocationProviderClient.lastLocation
            .addOnSuccessListener { location ->
                if (location != null) {
                    myLocation = LatLng(location.latitude, location.longitude)
                    CommonMethods.showLog("Toastes " + myLocation)
                    // Saved as text so that every later getSiteListing call reads the same values.
                    // For example, latitude 12.5 is stored as "12.5".
                    CommonMethods.savePreferences(
                        requireContext(),
                        "lat",
                        "" + location.latitude
                    )
                    CommonMethods.savePreferences(
                        requireContext(),
                        "long",
                        "" + location.longitude
                    )
                    val geocoder = Geocoder(requireContext(), Locale.getDefault())
                    // Asks for at most one address, and only its locality is used as the city.
                    // With no network or geocoder service there is no address.
                    val addresses = try {
                        geocoder.getFromLocation(
                            myLocation!!.latitude, myLocation!!.longitude,
                            1
                        )
                    } catch (e: IOException) {
                        null
                    }

                    // An empty result and an address without a locality both end in "No Location
                    // Found". When runServices is false the city is worked out but not used.
                    if (addresses != null && addresses.size > 0) {
                        if (addresses[0].locality != null) {
                            val city = addresses[0].locality
                            if (runServices) {
                                // Swaps the icon for a spinner. callBackFunction swaps them back
                                // when the "avaiablelocationSites" reply arrives.
                                requireView().findViewById<ProgressBar>(R.id.defaultUsemycurrentlocationLoader)
                                    .makeVisible()
                                requireView().findViewById<ImageView>(R.id.mycurrentLocationImg)
                                    .makeInVisible()
                                val token =
                                    CommonMethods.getSavedPreferences(
                                        requireActivity(),
                                        "device_token",
                                        ""
                                    )!!
                                val apiService = APIConfig().getApiClientPost()
                                val latitude =
                                    CommonMethods.getSavedPreferences(requireActivity(), "lat", "")!!
                                val longitude =
                                    CommonMethods.getSavedPreferences(requireActivity(), "long", "")!!

                                // The region argument is left empty and the city goes in the slot
                                // the search box fills with typed text, so a current-location
                                // lookup works like a search for the city name.
                                val call: Call<String> =
                                    apiService.getSiteListing(
                                        "Bearer $token",
                                        "",
                                        city,
                                        latitude,
                                        longitude
                                    )
                                // Uses the same action as the search and region-tap queries, so
                                // the reply is shown by bindViewsSite.
                                ConnectToRetrofit(
                                    this@AvailableLocationFragment, requireActivity(),
                                    call, "avaiablelocationSites", false
                                )
                            }
                        } else {
                            if (runServices) activity?.showToast("No Location Found")?.show()
                        }
                    } else {
                        if (runServices) activity?.showToast("No Location Found")?.show()
                    }
                } else {
                    if (runServices) activity?.showToast("Please Enable Location")?.show()
                }
            }
            .addOnFailureListener {
                // A failed lookup is only logged; no toast is shown even when the user asked for
                // the current location.
                it.message!!.showLog()
            }
    }

    /**
     * Fills the box with the previously chosen site name before the watcher is attached, so this
     * prefill does not start a query. A null name leaves the box empty.
     */
    private fun initSearching() {
        requireView().findViewById<EditText>(R.id.edtSearchSite)
            .setText(MeetingRoomsFragment.passAddressValue?.site_name)
        requireView().findViewById<EditText>(R.id.edtSearchSite).addTextChangedListener(object :
            TextWatcher {

            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}

            // Waits 600 ms after the last edit before querying sites
            override fun afterTextChanged(s: Editable?) {
                // onTextChanged has already cancelled the previous timer for this edit, so only
                // the last of a quick run of keystrokes survives. Typing "abc" quickly sends one
                // query for "abc" after the last key.
                timer = Timer()
                timer!!.schedule(object : TimerTask() {
                    // Runs on the Timer's own background thread, not on the main thread.
                    override fun run() {
                        // An empty box either repeats the site query with no text, after a region
                        // was tapped, or falls back to the region list.
                        if (s.toString().isEmpty()) {
                            if (regionTapped) {
                                (activity as HomePageActivity).showProgressBar(true)
                                val token = CommonMethods.getSavedPreferences(
                                    requireActivity(),
                                    "device_token",
                                    ""
                                )!!
                                val latitude =
                                    CommonMethods.getSavedPreferences(requireActivity(), "lat", "")!!
                                val longitude =
                                    CommonMethods.getSavedPreferences(requireActivity(), "long", "")!!
                                val apiService = APIConfig().getApiClientPost()
                                // Region and search text are both empty here, so only the cached
                                // coordinates narrow the query.
                                val call: Call<String> =
                                    apiService.getSiteListing(
                                        "Bearer $token",
                                        "",
                                        s.toString(),
                                        latitude,
                                        longitude
                                    )
                                ConnectToRetrofit(
                                    this@AvailableLocationFragment, requireActivity(),
                                    call, "avaiablelocationSites", false
                                )
                            } else {
                                hitAvailableLocationService()
                            }
                        } else {
                            (activity as HomePageActivity).showProgressBar(true)
                            val token = CommonMethods.getSavedPreferences(
                                requireActivity(),
                                "device_token",
                                ""
                            )!!
                            val latitude =
                                CommonMethods.getSavedPreferences(requireActivity(), "lat", "")!!
                            val longitude =
                                CommonMethods.getSavedPreferences(requireActivity(), "long", "")!!
                            val apiService = APIConfig().getApiClientPost()
                            // Typed text goes in the third argument and the region argument stays
                            // empty, with the cached coordinates alongside.
                            val call: Call<String> =
                                apiService.getSiteListing(
                                    "Bearer $token",
                                    "",
                                    s.toString(),
                                    latitude,
                                    longitude
                                )
                            ConnectToRetrofit(
                                this@AvailableLocationFragment, requireActivity(),
                                call, "avaiablelocationSites", false
                            )
                        }
                    }
                }, 600)
            }

            // For each edit this runs before afterTextChanged, so the pending search is cancelled
            // before a new timer is scheduled.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (timer != null) timer!!.cancel()
            }
        })
    }

    override fun startLoad() {

    }

    override fun initClickListener() {
        // Swaps the icon for a spinner while the default workspace is fetched; callBackFunction's
        // "defaultworkspace" branch swaps them back.
        requireView().findViewById<LinearLayout>(R.id.useMyDefaulWorkSpaceLl).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.useMyDefaultWorkSpaceIcon).makeInVisible()
            requireView().findViewById<ProgressBar>(R.id.defaultWorkSpaceLoader).makeVisible()
            CommonMethods.hideKeyboard(requireActivity())
            val token = CommonMethods.getSavedPreferences(
                requireActivity(),
                "device_token",
                ""
            )!!
            val apiService = APIConfig().getApiClientPost()
            val call: Call<String> =
                apiService.getDefaultWorkSpace(
                    "Bearer $token"
                )
            ConnectToRetrofit(
                this@AvailableLocationFragment, requireActivity(),
                call, "defaultworkspace", false
            )

        }
        // Passes true so that the location lookup goes on to query sites for the current city.
        requireView().findViewById<LinearLayout>(R.id.useMyCurrentLocation).setOnClickListener {
            CommonMethods.hideKeyboard(requireActivity())
            getLastLocation(true)
        }

        requireView().findViewById<RelativeLayout>(R.id.topFrameLayout).setOnClickListener {
            CommonMethods.hideKeyboard(requireActivity())
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
        // still get clicks after the keyboard is hidden.
        requireView().findViewById<RecyclerView>(R.id.availableLocationsRv).setOnTouchListener { _, _ ->
            CommonMethods.hideKeyboard(requireActivity())
            false
        }
        requireView().findViewById<RecyclerView>(R.id.availableLocationsSiteRv).setOnTouchListener { _, _ ->
            CommonMethods.hideKeyboard(requireActivity())
            false
        }
        requireView().findViewById<LinearLayout>(R.id.availableLocationSiteRvLL).setOnClickListener {
            CommonMethods.hideKeyboard(requireActivity())
        }
        requireView().findViewById<LinearLayout>(R.id.availableLocationRvLL).setOnClickListener {
            CommonMethods.hideKeyboard(requireActivity())
        }
    }

    /**
     * Reloads the regions on every resume. When the reply arrives, bindViews switches the screen
     * back to the region list even if sites were showing.
     */
    override fun onResume() {
        super.onResume()
        (activity as HomePageActivity).changeBackArrowICON()
        hitAvailableLocationService()
    }

    /**
     * Hides the activity progress bar first for every action, and only then dispatches on the
     * action string that was given to ConnectToRetrofit.
     */
    override fun callBackFunction(result: String, action: String) {
        (activity as HomePageActivity).showProgressBar(false)
        Log.d("PrintingCheck", "hell " + result)
        if (action == "avaiablelocationSites") {
            requireView().findViewById<ProgressBar>(R.id.defaultUsemycurrentlocationLoader)
                .makeInVisible()
            requireView().findViewById<ImageView>(R.id.mycurrentLocationImg)
                .makeVisible()
            // The reply is expected to parse as AvailableRegionsListModel. bindViewsSite changes
            // nothing on screen but a toast if its data is null or empty.
            val myResponse = Gson().fromJson(
                result, AvailableRegionsListModel::class.java
            )
            bindViewsSite(myResponse)
        } else if (action == "defaultworkspace") {
            requireView().findViewById<ProgressBar>(R.id.defaultWorkSpaceLoader).makeInVisible()
            requireView().findViewById<ImageView>(R.id.useMyDefaultWorkSpaceIcon).makeVisible()
            // Expects {"status": ..., "data": {"site": {...}}}. JSONObject throws JSONException if
            // status, data or site is missing.
            val jsonObject = JSONObject(result)
            if (jsonObject.getString("status") == "success") {
                val data = jsonObject.getJSONObject("data").getJSONObject("site")
                val element: Data = Gson().fromJson(
                    data.toString(), Data::class.java
                )
                // Follows the same order as a site row click: pop this screen, store the site for
                // MeetingRoomsFragment, then hand it to the activity.
                requireActivity().supportFragmentManager.popBackStack()
                MeetingRoomsFragment.passAddressValue = element
                (activity as HomePageActivity).passDataToAvailableLocations(element)
            } else {
                Toast.makeText(requireContext(), "No Workspace Found", Toast.LENGTH_LONG).show()
            }

        } else {
            // Any action other than the two above, including "avaiablelocation", is parsed as the
            // region list.
            val myResponse = Gson().fromJson(
                result, AvailableRegionLocationsModel::class.java
            )
            bindViews(myResponse)
        }
    }

    /**
     * Fetches the region list. Its reply falls into the final branch of callBackFunction.
     */
    fun hitAvailableLocationService() {
        (activity as HomePageActivity).showProgressBar(true)
        val token = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!

        val apiService = APIConfig().getApiClientPost()
        val call: Call<String> =
            apiService.getAvailableRegions("Bearer $token")
        ConnectToRetrofit(
            this@AvailableLocationFragment, requireActivity(),
            call, "avaiablelocation", false
        )
    }

    /**
     * Switches from the region list to the site list only when the reply holds at least one site.
     * Otherwise the current list stays visible and a toast appears.
     */
    private fun bindViewsSite(myResponse: AvailableRegionsListModel) {
        if (myResponse.data != null && myResponse.data!!.size > 0) {
            requireView().findViewById<LinearLayout>(R.id.availableLocationRvLL).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.availableLocationSiteRvLL).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.availableLocationsSiteRv).layoutManager =
                LinearLayoutManager(requireContext())
            val availableLocationsSiteAdapter = AvailableLocationSiteAdapter(
                requireContext(), myResponse.data!!,
                object : AvailableLocationSiteAdapter.OnItemClickListener {
                    override fun onClick(data: Data) {
                        // Pops this screen before storing the site in MeetingRoomsFragment and
                        // notifying HomePageActivity. activity!! throws if the fragment is no
                        // longer attached when the row is clicked.
                        activity!!.supportFragmentManager.popBackStack()
                        CommonMethods.hideKeyboard(activity!!)
                        MeetingRoomsFragment.passAddressValue = data
                        (activity as HomePageActivity).passDataToAvailableLocations(data)
                    }
                })
            requireView().findViewById<RecyclerView>(R.id.availableLocationsSiteRv).adapter =
                availableLocationsSiteAdapter
            // Marks that the site list is showing. bindViews and onStop clear the flag again.
            showAvailableLocationSite = true
        } else {
            Toast.makeText(requireContext(), "No Location Found", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Always shows the region container and hides the site container, even when the reply is
     * empty. In that case the adapter is not replaced, so the rows that were there before stay.
     */
    private fun bindViews(myResponse: AvailableRegionLocationsModel) {
        showAvailableLocationSite = false
        requireView().findViewById<LinearLayout>(R.id.availableLocationRvLL).visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.availableLocationSiteRvLL).visibility =
            View.GONE
        if (myResponse.data != null && myResponse.data!!.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.availableLocationsRv).layoutManager =
                LinearLayoutManager(requireContext())
            val availableLocationsAdapter = AvailableLocationsAdapter(
                requireContext(), myResponse.data!!,
                object : AvailableLocationsAdapter.OnItemClickListener {
                    override fun onClick(data: com.bridenix.wms.models.AvailableRegionLocationsModels.Data) {
                        // From now on, clearing the search box re-queries sites rather than
                        // reloading regions.
                        regionTapped = true
                        (activity as HomePageActivity).showProgressBar(true)
                        CommonMethods.hideKeyboard(requireActivity())
                        val token = CommonMethods.getSavedPreferences(
                            requireActivity(),
                            "device_token",
                            ""
                        )!!
                        val latitude =
                            CommonMethods.getSavedPreferences(requireActivity(), "lat", "")!!
                        val longitude =
                            CommonMethods.getSavedPreferences(requireActivity(), "long", "")!!
                        val apiService = APIConfig().getApiClientPost()
                        // This time the region id goes in the second argument and the text slot
                        // stays empty, so sites are listed by region, with the cached coordinates
                        // alongside.
                        val call: Call<String> =
                            apiService.getSiteListing(
                                "Bearer $token",
                                data.id.toString(),
                                "",
                                latitude,
                                longitude
                            )
                        ConnectToRetrofit(
                            this@AvailableLocationFragment, requireActivity(),
                            call, "avaiablelocationSites", false
                        )
                    }

                })
            requireView().findViewById<RecyclerView>(R.id.availableLocationsRv).adapter =
                availableLocationsAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A search still waiting out its 600 ms must not run once the screen is gone.
        timer?.cancel()
    }

    /**
     * Leaving the screen counts as no longer showing the site list.
     */
    override fun onStop() {
        super.onStop()
        showAvailableLocationSite = false
    }

    companion object {
        /**
         * Held in the companion object, so one value is shared by every instance of this fragment.
         * It is true only between a successful bindViewsSite and the next bindViews or onStop.
         */
        var showAvailableLocationSite = false
    }
}
