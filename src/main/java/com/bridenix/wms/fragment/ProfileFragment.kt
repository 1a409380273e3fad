/*
 * Loads the user's profile and shows the first name, last name and email. Each onResume sends a
 * profile request with the bearer token saved under "device_token". ConnectToRetrofit delivers the
 * raw reply to callBackFunction, which parses it with Gson into ProfileMainModel. bindViews then
 * copies the three fields into their text views.
 */
package com.bridenix.wms.fragment

import android.util.Log

import com.bridenix.wms.R
import com.bridenix.wms.models.ProfileModels.ProfileMainModel
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_profile.*

class ProfileFragment : MyBaseFragment(), CallBackListener {
    override fun init() {

    }

    override fun initClickListener() {

    }

    override fun layout(): Int {
        return R.layout.fragment_profile
    }

    override fun startLoad() {

    }

    // Neither the action nor any status field is checked; model.data is read directly.
    override fun callBackFunction(result: String, action: String) {
        Log.d("PrintingCheck","hell "+result)
        val model = Gson().fromJson<ProfileMainModel>(result, ProfileMainModel::class.java)
        bindViews(model)
    }

    override fun onResume() {
        super.onResume()
        // The token is read again on each resume, so a token saved after the first visit is used
        // on the next one.
        val token_api = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        val api_service = APIConfig().getApiClientPost()
        ConnectToRetrofit(
            this,
            requireActivity(),
            api_service.getProfileData("Bearer $token_api"),
            "profiledetail",
            false
        )
    }

    private fun bindViews(model: ProfileMainModel) {
        firstName.text = model.data.first_name
        lastName.text = model.data.last_name
        email.text = model.data.email
    }
}
