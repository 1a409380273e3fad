/*
 * Builds a help desk ticket form. startLoad fires the topic-list and profile requests together,
 * and callBackFunction fills the spinner from one and the e-mail from the other, in whichever
 * order they return. Picking an attachment goes through a system chooser whose result lands in
 * onActivityResult, which keeps the Uri and shows its display name. The submit button checks the
 * subject and description, then createTicket sends every field as a text/plain part plus the file.
 * The createticket reply either shows the server's message or clears the form and moves to the
 * submitted screen.
 */
package com.bridenix.wms.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.bridenix.wms.R
import com.bridenix.wms.models.ProfileModels.ProfileMainModel
import com.bridenix.wms.models.TopicListModel.Topic
import com.bridenix.wms.models.TopicListModel.TopicListModel
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.Navigator
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Help desk page "New Ticket": a topic from the help desk's list, a subject, a description and an
 * optional attached file, sent as one multipart ticket. The ticket carries the user's e-mail, which
 * is not stored at login, so the profile is fetched when the page opens.
 */
class TicketSubmission : MyBaseFragment(), CallBackListener {

    lateinit var spinnerTopic: Spinner
    lateinit var etSubject: EditText
    lateinit var etDescription: EditText
    lateinit var tvAttachment: TextView
    lateinit var btnSubmitTicket: Button
    /**
     * topics is indexed by spinner position, so the spinner adapter must be built from this same
     * list, as callBackFunction does.
     */
    var topics: List<Topic> = ArrayList()
    /**
     * Filled from the profile reply; createTicket sends whatever value it holds at that moment.
     */
    var email = ""
    var attachmentUri: Uri? = null

    override fun layout(): Int {
        return R.layout.fragment_ticket_submission
    }

    override fun init() {
        spinnerTopic = requireView().findViewById(R.id.spinnerTopic)
        etSubject = requireView().findViewById(R.id.etSubject)
        etDescription = requireView().findViewById(R.id.etDescription)
        tvAttachment = requireView().findViewById(R.id.tvAttachment)
        btnSubmitTicket = requireView().findViewById(R.id.btnSubmitTicket)
    }

    override fun initClickListener() {
        tvAttachment.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            // Any MIME type is accepted. CATEGORY_OPENABLE limits the picker to items that can be
            // opened as a stream, which attachmentPart then reads.
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(Intent.createChooser(intent, "Attach a file"), PICK_ATTACHMENT)
        }
        btnSubmitTicket.setOnClickListener {
            CommonMethods.hideKeyboard(requireActivity())
            // Trimmed text is checked, so input made only of spaces counts as empty; the subject
            // is checked before the description.
            if (etSubject.text.toString().trim().isEmpty()) {
                CommonMethods.showToastIn(requireActivity(), "Please enter subject")
            } else if (etDescription.text.toString().trim().isEmpty()) {
                CommonMethods.showToastIn(requireActivity(), "Please enter description")
            } else {
                createTicket()
            }
        }
    }

    override fun startLoad() {
        val api = APIConfig().apiClientPost
        ConnectToRetrofit(this, requireActivity(), api.fetchTopicList("Bearer " + token()), "topics", false)
        ConnectToRetrofit(this, requireActivity(), api.getProfileData("Bearer " + token()), "profile", false)
    }

    private fun token(): String {
        return CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick from this chooser that carries a Uri is kept; cancelling leaves
        // any earlier attachment in place.
        if (requestCode == PICK_ATTACHMENT && resultCode == Activity.RESULT_OK && data?.data != null) {
            attachmentUri = data.data
            tvAttachment.text = fileName(attachmentUri!!)
        }
    }

    private fun fileName(uri: Uri): String {
        // Falls back to the Uri's last path segment, or "attachment", when the provider gives no
        // DISPLAY_NAME column or no row.
        var name = uri.lastPathSegment ?: "attachment"
        requireActivity().contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (column >= 0 && cursor.moveToFirst()) name = cursor.getString(column)
        }
        return name
    }

    /**
     * Topic fields go into the custom fields: cf_location and cf_type as given, the topic's value
     * as the category, and the topic name as the department and the ticket type. Status 2 and
     * priority 1 are the help desk's "Open" and "Low".
     */
    private fun createTicket() {
        // getOrNull gives null when the topics have not loaded or nothing is selected (position
        // -1), and every topic field then goes out empty.
        val topic = topics.getOrNull(spinnerTopic.selectedItemPosition)
        // Locale.ENGLISH keeps the digits and pattern fixed whatever the device locale is: a
        // four-digit year, month and day joined by hyphens.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        ConnectToRetrofit(
            this, requireActivity(),
            APIConfig().apiClientPost.createTicket(
                "Bearer " + token(),
                text(etSubject.text.toString().trim()),
                text(etDescription.text.toString().trim()),
                text("2"),
                text("1"),
                text(email),
                text(topic?.topic ?: ""),
                text(today),
                text(""),
                text(""),
                text(topic?.cf_location ?: ""),
                text(topic?.cf_type ?: ""),
                text(topic?.topic ?: ""),
                text(topic?.value ?: ""),
                attachmentPart()
            ),
            "createticket", true
        )
    }

    private fun text(value: String): RequestBody {
        // Each field goes out as its own text/plain part of the multipart request.
        return RequestBody.create(MediaType.parse("text/plain"), value)
    }

    private fun attachmentPart(): MultipartBody.Part? {
        val uri = attachmentUri ?: return null
        val resolver = requireActivity().contentResolver
        // The whole file is read into memory; if the provider cannot open a stream, the ticket is
        // sent without an attachment.
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
        // The provider's MIME type is used when it is known, otherwise the generic binary type.
        val type = MediaType.parse(resolver.getType(uri) ?: "application/octet-stream")
        return MultipartBody.Part.createFormData("attachments[]", fileName(uri), RequestBody.create(type, bytes))
    }

    override fun callBackFunction(result: String, action: String) {
        if (!isAdded) return
        try {
            // Empty or "null" replies for topics or profile are ignored, leaving the spinner and
            // e-mail as they were.
            if (action == "topics" && result.isNotEmpty() && result != "null") {
                topics = Gson().fromJson(result, TopicListModel::class.java).data.topics
                spinnerTopic.adapter = ArrayAdapter(
                    requireActivity(), android.R.layout.simple_spinner_dropdown_item, topics.map { it.topic }
                )
            } else if (action == "profile" && result.isNotEmpty() && result != "null") {
                email = Gson().fromJson(result, ProfileMainModel::class.java).data.email
            } else if (action == "createticket") {
                // A refused ticket comes back as an error body (help desk "errors", or this
                // server's status "fail"); anything else is the created ticket.
                val json = if (result.isEmpty() || result == "null") null else JSONObject(result)
                if (json == null || json.has("errors") || json.optString("status") == "fail") {
                    // The server's message is shown when present; otherwise a generic toast
                    // appears.
                    CommonMethods.showToastIn(requireActivity(), json?.optString("message").takeUnless { it.isNullOrEmpty() } ?: "Something went wrong")
                } else {
                    // After success the form is reset, attachment label included, before leaving,
                    // so coming back to the page shows a blank form.
                    etSubject.text.clear()
                    etDescription.text.clear()
                    attachmentUri = null
                    tvAttachment.text = "Attach a file"
                    Navigator.instance.moveToTicketSubmittedScreen(requireActivity())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Request code that ties the chooser's result back to onActivityResult.
         */
        private const val PICK_ATTACHMENT = 3030
    }
}
