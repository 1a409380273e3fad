/*
 * Shows either the privacy policy or the terms and conditions, fetched from the server each time
 * the fragment resumes. hitPrivacyTnc clears the three text views, shows the progress bar and
 * picks the request from the type given to the constructor. It sends the bearer token saved under
 * "device_token". ConnectToRetrofit hands the raw response to callBackFunction. That method hides
 * the progress bar, parses the JSON with Gson into PrivacyPolicy and, only on a "success" status,
 * renders the title, date and content as HTML.
 */
package com.bridenix.wms.fragment

import android.text.Html
import android.view.View

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.models.PrivacyPolicyModels.PrivacyPolicy
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_privacy_policy_terms_condition.*

import org.json.JSONObject

/**
 * type is compared with "privacy"; any other value, including a different case, loads the terms
 * and conditions.
 */
class PrivacyPolicyTermsConditionFragment(var type: String) : MyBaseFragment(), CallBackListener {
    override fun init() {

    }

    override fun initClickListener() {

    }

    override fun layout(): Int {
        return R.layout.fragment_privacy_policy_terms_condition
    }

    override fun startLoad() {

    }

    fun hitPrivacyTnc(privacyTnc: String) {
        // Clearing first means text from an earlier load is not shown while the new request is
        // pending, and the views stay blank if the reply is not a success.
        privacyPolicyDetails.text = ""
        privacyPolicyMsg.text = ""
        privacyPolicyTitle.text = ""
        showProgressBar(true)
        val api_service = APIConfig().getApiClientPost()
        val token = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        // Both branches pass the same action string, so callBackFunction handles the two replies
        // identically.
        if (privacyTnc == "privacy") {
            ConnectToRetrofit(
                this,
                requireActivity(),
                api_service.getPrivacyPolicy("Bearer $token"),
                "notificationdetail",
                false
            )
        } else {
            ConnectToRetrofit(
                this,
                requireActivity(),
                api_service.getTermsNCondition("Bearer $token"),
                "notificationdetail",
                false
            )
        }

    }

    /**
     * action is never read here; the reply is hidden behind the progress bar until this point,
     * which always hides it before parsing.
     */
    override fun callBackFunction(result: String, action: String) {
        showProgressBar(false)
        var jsonObject = JSONObject(result)

        val model = Gson().fromJson(jsonObject.toString(), PrivacyPolicy::class.java)
        // The status match is exact and case-sensitive, so "Success" leaves the views empty.
        if (model != null && model.status.equals("success")) {

            bindValues(model)
        }

        CommonMethods.showLog("Hello Response brother $result")
    }

    fun showProgressBar(visibility: Boolean) {
        // INVISIBLE hides the bar but keeps its layout space, so the text views do not shift when
        // it toggles.
        if (visibility) (progress_bar.setVisibility(View.VISIBLE)) else progress_bar.setVisibility(
            View.INVISIBLE
        )
    }

    private fun bindValues(data: PrivacyPolicy) {
        // Html.fromHtml turns markup in the server text into styled text, so tags are rendered
        // rather than shown literally.
        privacyPolicyDetails.text = Html.fromHtml(data.data.content)
        privacyPolicyMsg.text =  Html.fromHtml(data.data.updated_at)
        privacyPolicyTitle.text =  Html.fromHtml(data.data.title)
    }

    /**
     * The load runs on every resume, so returning to this screen refetches and redraws the text.
     */
    override fun onResume() {
        super.onResume()
        hitPrivacyTnc(type)
        (activity as HomePageActivity).changeBackArrowICON()
    }

}
