/*
 * Shows a paged two-column grid of events from the server, filtered by a country picked in a
 * spinner. init asks for page 1, and each reply arrives in callBackFunction. That method rebuilds
 * the country dropdown, replaces or extends the list through setListing, and decides whether
 * another page may load. The scroll listener asks for the next page when the grid's end is
 * reached, and picking a country starts again at page 1. All of these callbacks share loading,
 * pageno, countries and selectedCountryPosition.
 */
package com.bridenix.wms.fragment

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.EventsAdapter
import com.bridenix.wms.models.EventsModel.Data
import com.bridenix.wms.models.EventsModel.EventModel
import com.bridenix.wms.models.EventsModel.Events
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.google.gson.Gson
import retrofit2.Call

class EventsFragment :MyBaseFragment(), CallBackListener
{
    // Set true only after a reply holds at least per_page events, and cleared before the next page
    // is requested, so the scroll listener sends at most one request per page.
    var loading:Boolean = false
    // Index into countries, where 0 is the "Select" placeholder.
    var selectedCountryPosition:Int = 0
    var countries: ArrayList<String> = ArrayList()
    var visibleItemCount: Int? = 0
    var pastVisibleItemCount: Int? = 0
    var totalItemCount: Int? = 0
    // Number of the page last requested; at 1, setListing clears allEvents and an empty reply
    // shows the no-record text.
    var pageno: Int = 1
    // Holds events from every page loaded so far; the adapter is built on this same list, so
    // notifyDataSetChanged shows appended items.
    var allEvents:ArrayList<Data> = ArrayList()

    override fun layout(): Int {
        return R.layout.fragment_events
    }

    override fun init() {
        // The first request has an empty country and shows the progress dialog.
        hitEventsApi(pageno,"",true)
    }

    override fun startLoad() {

    }

    override fun initClickListener() {

       requireView().findViewById<RecyclerView>(R.id.eventsRv).addOnScrollListener(object :RecyclerView.OnScrollListener()
       {
           override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
               // Only downward scrolls can trigger loading.
               if (dy > 0) {
                   visibleItemCount = requireView().findViewById<RecyclerView>(R.id.eventsRv).layoutManager!!.childCount
                   totalItemCount = requireView().findViewById<RecyclerView>(R.id.eventsRv).layoutManager!!.itemCount
                   pastVisibleItemCount = (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                   if (CommonMethods.checkNetworkConnection(requireActivity())) {
                       if (loading) {
                           // reached the end of the list: load the next page
                           if (visibleItemCount!! + pastVisibleItemCount!! >= totalItemCount!!) {
                               // Example: 4 visible children from position 16 in 20 items gives 4
                               // + 16 >= 20, so the next page is fetched; clearing loading first
                               // stops further scroll events from sending duplicates before the
                               // reply.
                               loading = false
                               requireView().findViewById<RelativeLayout>(R.id.eventProgressBar).visibility=View.GONE

                                   // With no country picked this passes "Select", which
                                   // hitEventsApi turns into an empty string.
                                   pageno++
                                   hitEventsApi(pageno,countries[selectedCountryPosition],false)

                           }
                       }
                   } else {
                       Toast.makeText(requireContext(), "Check your internet connection", Toast.LENGTH_SHORT).show()
                   }
               }
           }

           override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
               super.onScrollStateChanged(recyclerView, newState)
           }
       })
    }

    override fun onResume() {
        super.onResume()
        (activity as HomePageActivity).selectedBottomIcons(1)
    }

    private fun hitEventsApi(pageNo:Int, country:String, showDialog:Boolean)
    {
        var country :String= country
        // Keeps the placeholder from being sent as a country.
        if(country=="Select")
            country=""
        // The saved "device_token" preference goes in a Bearer header; the reply comes back later
        // through callBackFunction with action "getEvents".
        val call: Call<String>? = APIConfig().getApiClientPost().getEvents(
            "Bearer "+CommonMethods.getSavedPreferences(requireContext(),"device_token","")!!,pageNo,country)

        ConnectToRetrofit(this, requireContext(), call!!, "getEvents", showDialog)
    }

    override fun callBackFunction(result: String, action: String)
    {
        Log.d("result",result)
        // An empty body or the text "null" is ignored, and the screen stays as it was.
        if(result.isNotEmpty() && result!="null")
        {
            if (action == "getEvents")
            {
                val gson= Gson()
                var eventsModel= gson.fromJson(result, EventModel::class.java)
                Log.d("events====",eventsModel.toString())
                // The dropdown is rebuilt on every reply, including later pages.
                setDropdown(eventsModel.countries)
                if(eventsModel.events.data.isNotEmpty())
                {
                    requireView().findViewById<TextView>(R.id.tvnoRecord).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.eventsRv).visibility = View.VISIBLE
                    setListing(eventsModel.events)
                    loading = true
                    requireView().findViewById<RelativeLayout>(R.id.eventProgressBar).visibility=View.VISIBLE
                    // Example: with per_page 10, a reply of 7 events is taken as the last page, so
                    // loading goes back to false; exactly 10 keeps paging on.
                    if(eventsModel.events.per_page>eventsModel.events.data.size)
                    {
                        loading = false
                        requireView().findViewById<RelativeLayout>(R.id.eventProgressBar).visibility=View.GONE
                    }
                }
                else if(pageno==1)
                {
                    // An empty later page changes nothing, and loading stays false, so paging
                    // stops.
                    requireView().findViewById<TextView>(R.id.tvnoRecord).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.eventsRv).visibility = View.GONE
                }
            }
        }
    }

    private fun setListing(events: Events)
    {
        if(pageno==1)
            allEvents.clear()
        allEvents.addAll(events.data)
        // A later page goes into the adapter already shown, so the list keeps its scroll position.
        if(pageno>1 && requireView().findViewById<RecyclerView>(R.id.eventsRv).adapter!=null)
        {
            requireView().findViewById<RecyclerView>(R.id.eventsRv).adapter!!.notifyDataSetChanged()
            return
        }
        val gridLayoutManager= GridLayoutManager(requireContext(),2)
        val eventsAdapter=EventsAdapter(requireContext(),allEvents)
        requireView().findViewById<RecyclerView>(R.id.eventsRv).layoutManager=gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.eventsRv).adapter=eventsAdapter
    }

    fun setDropdown(countryList: List<String>)
    {
        countries.clear()
        // The placeholder at position 0 is greyed out and cannot be picked from the drop-down
        // list, because isEnabled returns false for it.
        countries.add("Select")
        countries.addAll(countryList)

        val countryAdapter = object :
            ArrayAdapter<String?>(requireContext(), R.layout.custom_text_view, countries as List<String>) {
            override fun getDropDownView(
                position: Int, convertView: View?,
                parent: ViewGroup
            ): View {
                val view = super.getDropDownView(position, convertView, parent)
                val tv = view as TextView
                if (position == 0)
                {
                    tv.setTextColor(resources.getColor(R.color.light_grey))
                }
                else
                {
                    tv.setTextColor(resources.getColor(R.color.cream_gold))
                }
                return view
            }

            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }
        requireView().findViewById<Spinner>(R.id.countryDropdown).adapter=countryAdapter
        requireView().findViewById<Spinner>(R.id.countryDropdown).onItemSelectedListener=object :
            AdapterView.OnItemSelectedListener
        {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            )
            {
                // Skipping position 0 and the current choice means the initial selection, or
                // setSelection restoring the same position after the adapter is rebuilt, sends no
                // new request.
                if(position!=0 && position!=selectedCountryPosition)
                {
                    // Resetting to page 1 makes the reply replace the list instead of appending to
                    // it.
                    pageno=1
                    selectedCountryPosition=position
                    hitEventsApi(pageno,countries[position],true)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        // Restores the user's earlier choice, because setting a new adapter resets the spinner.
        requireView().findViewById<Spinner>(R.id.countryDropdown).setSelection(selectedCountryPosition)
    }
}
