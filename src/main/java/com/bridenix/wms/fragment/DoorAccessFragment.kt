/*
 * Runs the door-access screen. It shows the user's access rights from LandingScreenViewModel and
 * opens a lock over Bluetooth through the Clay SDK, using a key stored in preferences under
 * m_lock_key. When no key is stored, it starts a PKCE browser sign-in, and a code passed to the
 * constructor is exchanged for a token. A chain of requests then registers the phone, fetches its
 * key, reports it to the app's own API and opens the door. Every request goes through
 * ConnectToRetrofit with a tag, and its reply returns to callBackFunction, which starts the next
 * step; preferences and Constants.verifier carry state between steps, and each step's timings are
 * collected in logStr and posted after every open attempt.
 */
package com.bridenix.wms.fragment

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.AccessRightAdapter
import com.bridenix.wms.models.AccessRightModels.AccessRight
import com.bridenix.wms.models.AccessRightModels.AccessRightMainModel
import com.bridenix.wms.requests.responses.CertificateRequest
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.CommonMethods.Companion.getApiClientPost
import com.bridenix.wms.util.CommonMethods.Companion.getClaySdkInstance
import com.bridenix.wms.util.CommonMethods.Companion.getSavedPreferences
import com.bridenix.wms.util.CommonMethods.Companion.savePreferences
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.Constants
import com.bridenix.wms.util.SaltoCallBackListener
import com.bridenix.wms.viewmodels.LandingScreenViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.myclay.claysdk.api.ILockDiscoveryCallback
import com.myclay.claysdk.api.error.ClayException
import com.saltosystems.justinmobile.sdk.model.Result
import com.skyfishjy.library.RippleBackground

import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

/**
 * code is an authorization code to exchange for a token; when it is empty,
 * startDoorUnlockFunctionality does no token exchange at all.
 */
class DoorAccessFragment(var code: String): MyBaseFragment(), SaltoCallBackListener {
    // The system recreates a fragment through a no-argument constructor; "" is the no-code case.
    constructor() : this("")
    /**
     * Shown while the SDK reports a nearby lock, and hidden again when the open attempt ends or
     * throws.
     */
    var doorWait: TextView?=null
    lateinit var viewModel: LandingScreenViewModel
    var adapters: AccessRightAdapter? = null
    /**
     * Copied from the latest access-right model by both observers; a tap on the center image opens
     * the door only while it is true.
     */
    var isActive = false
    /**
     * Keeps the observer in init from starting the unlock flow more than once; it is set after the
     * first active model and cleared only in onFailure of an open attempt.
     */
    var isOpening = false
    var unlockDoorMsg: TextView?=null
    val stagingURl = Constants.setting("wms.clay.url", "https://clp-accept-user.my-clay.com")
    /**
     * Base URL for the device, certificate and key requests; productionIdentity below is the base
     * for both the sign-in page and the token exchange.
     */
    val productionURl = Constants.setting("wms.clay.url", "https://connect.my-clay.com")
    val stagingIdentity = Constants.setting("wms.clay.identity.url", "https://clp-accept-identityserver.my-clay.com/")
    val productionIdentity = Constants.setting("wms.clay.identity.url", "https://identity.my-clay.com/")
    /**
     * Text for the last successful or failed open attempt, built from its start time, end time and
     * their difference.
     */
    var doorSuccessTime = ""

    var doorFailedTime = ""
    /**
     * Each *Time string describes one request as method and path with Start, End and Diff, and is
     * appended to logStr when the reply arrives.
     */
    var connectTokenTime = ""

    var addDeviceTime = ""
    var getDeviceListTime = ""
    var getDeviceKeyTime = ""
    var addCertificateTime = ""
    var saveMobileKeyTime = ""

    /**
     * Start times in HH:mm:ss, stamped just before each request is handed to ConnectToRetrofit.
     */
    var callConnectToken = ""
    var callAddDevice = ""
    var callGetDeviceList = ""
    var callGetDeviceKey = ""
    var callAddCertificate = ""
    var callSaveMobileKey = ""

    /**
     * End times, stamped when the matching tag reaches callBackFunction.
     */
    var responseConnectToken = ""
    var responseAddDevice = ""
    var responseGetDeviceList = ""
    var responseGetDeviceKey = ""
    var responseAddCertificate = ""
    var responseSaveMobileKey = ""
    /**
     * Accumulates " entry," pieces for every finished step; saveTimeLog posts the whole string
     * after each open attempt, and it is emptied only when the sentLog reply arrives.
     */
    var logStr = ""

    override fun layout(): Int {
        return R.layout.fragment_door_access
    }

    /**
     * Registers the observer that unlocks automatically: the first model with isActive true calls
     * startDoorUnlockFunctionality, and isOpening blocks further calls until an attempt fails.
     */
    override fun init() {
        doorWait = view?.findViewById(R.id.doorWait)
        unlockDoorMsg = view?.findViewById(R.id.unlockdoormsg)
        unlockDoorMsg?.visibility = View.VISIBLE
        viewModel = ViewModelProviders.of(this).get(LandingScreenViewModel::class.java)
        viewModel.accessRight.observe(this, object : Observer<AccessRightMainModel> {
            override fun onChanged(model: AccessRightMainModel?) {
                if (model != null) {
                    isActive = model.isActive
                    if (isActive) {
                        if (!isOpening) {
                            startDoorUnlockFunctionality()
                            isOpening = true
                        }
                    }
                }
            }
        })
    }

    /**
     * Chooses the path from the stored key and from code. With a stored key the status reads
     * Active and the door opens at once. With no key and no code, activateKey falls through to
     * browser sign-in. A non-empty code is exchanged 500 ms later in every case, including when a
     * key is stored, so an open attempt and a token exchange can both run.
     */
    fun startDoorUnlockFunctionality() {
        val keyOFTheUser = getSavedPreferences(requireActivity(), "m_lock_key", "")
        if (!keyOFTheUser.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvSetStatus).text = "Active"
            activateKey()
        } else {
            requireView().findViewById<TextView>(R.id.tvSetStatus).text = "Inactive"
            if (code.isEmpty()) {
                activateKey()
            }
        }
        if (code.isNotEmpty()) {
            // Posted to a Handler on the calling thread's looper, so fetchAccessToken runs there
            // after 500 ms.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    fetchAccessToken(code)
                }
            }, 500)
        }
    }

    /**
     * Runs on every onResume and replaces adapters with a new AccessRightAdapter, which the next
     * updateUI then fills.
     */
    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.accessRightRv).layoutManager =
            LinearLayoutManager(activity)
        adapters = AccessRightAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.accessRightRv).adapter = adapters
        // Nested scrolling is off so the surrounding NestedScrollView does all the scrolling of
        // the list.
        requireView().findViewById<RecyclerView>(R.id.accessRightRv).isNestedScrollingEnabled = false
        requireView().findViewById<NestedScrollView>(R.id.nestedDoorAccessScrollview).setOnScrollChangeListener (object : View.OnScrollChangeListener{
            override fun onScrollChange(
                v: View?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                if (!requireView().findViewById<NestedScrollView>(R.id.nestedDoorAccessScrollview).canScrollVertically(
                        1
                    )
                ) {

                }
            }
        })

    }

    /**
     * Each resume highlights bottom tab 2, rebuilds the list, adds an observer and requests the
     * access rights again with the progress bar shown. The host must be a HomePageActivity, or the
     * cast throws.
     */
    override fun onResume() {
        super.onResume()
        (activity as HomePageActivity).selectedBottomIcons(2)
        initRecyclerView()
        initObserver()
        doorAccessRightUseCase(true)
    }

    /**
     * Hides the progress bar on every emission, null ones included. Only a non-null model updates
     * isActive, marks the home response as retrieved and redraws the card and list. onStop removes
     * this observer together with the one from init.
     */
    private fun initObserver() {
        viewModel.accessRight.observe(this, object : Observer<AccessRightMainModel> {
            override fun onChanged(model: AccessRightMainModel?) {
                (activity as HomePageActivity).showProgressBar(false)
                if (model != null) {
                    isActive = model.isActive
                    viewModel.setRetrievedHomeResponse(true)
                    updateUI(model)

                }
            }
        })
    }

    /**
     * A tap opens the door, or starts sign-in when no key is stored, but only while the access
     * right is active.
     */
    override fun initClickListener() {
        requireView().findViewById<ImageView>(R.id.centerImage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isActive)
                    activateKey()
            }
        })
    }

    /**
     * With a stored key it starts the ripple and opens the door. Without one, it records
     * internal_generation as yes and opens the browser sign-in that produces a new verifier and
     * code.
     */
    private fun activateKey() {
        val keyOFTheUser = getSavedPreferences(requireActivity(), "m_lock_key", "")
        if (!keyOFTheUser.isNullOrEmpty()) {
            requireView().findViewById<RippleBackground>(R.id.rippleBackground).startRippleAnimation()
            lockUnlockDevice(keyOFTheUser)
        } else {
            savePreferences(requireActivity(), "internal_generation", "yes")
            // call login here for key
            generateToken()
        }
    }

    /**
     * Restarts the chain at device registration, using the token saved by the accessToken step.
     */
    private fun fetchmKey() {
        val access_token = getSavedPreferences(requireActivity(), "salto_access_token", "")
        addDeviceToSaltoDashboard(access_token!!)
    }

    /**
     * first only decides whether the progress bar is shown; the result arrives through
     * viewModel.accessRight and is handled by the observers.
     */
    fun doorAccessRightUseCase(first: Boolean) {
        if (first)
            (activity as HomePageActivity).showProgressBar(true)

        viewModel.fetchAccessRight(requireActivity())
    }

    /**
     * Exchanges code at the identity server as an authorization_code grant. The code_verifier is
     * Constants.verifier, so it must be the value set by the generateToken call that led to this
     * code; a later generateToken replaces it. The reply arrives under the accessToken tag.
     */
    fun fetchAccessToken(code: String) {
        (context as HomePageActivity).showProgressBar(true)
        requireView().findViewById<RippleBackground>(R.id.rippleBackground)?.startRippleAnimation()
        val clientId = resources.getString(R.string.production_auth_client_id)
        val clientSecret = resources.getString(R.string.production_client_secret)
        val code_verifier = Constants.verifier

        val apiClient = getApiClientPost(productionIdentity)
        callConnectToken = getCurrentTime()
        val call = apiClient.connectToken(
            code,
            clientId,
            clientSecret,
            "https://app.portal.example/salto/home",
            code_verifier,
            "authorization_code"
        )
        ConnectToRetrofit(this, requireActivity(), call, "accessToken")

    }

    /**
     * Loads the key card background only when a URL is given, with door_unlock_bg as the
     * placeholder. For the list, a non-empty access_rights replaces the adapter's data. An empty
     * or null one shows the no-record text only while the adapter holds nothing; otherwise it
     * shows the heading and leaves the adapter as it is.
     */
    fun updateUI(models: AccessRightMainModel) {

        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

        if (models.key_card_background.isNotEmpty()) {
            val requestOptions =
                RequestOptions().placeholder(R.drawable.door_unlock_bg)
            Glide.with(this).setDefaultRequestOptions(requestOptions)
                .load(models.key_card_background)
                .into(requireView().findViewById<ImageView>(R.id.accessCardCard))
        }

        if (models.access_rights != null && models.access_rights!!.isNotEmpty()) {
            // The cast requires access_rights to be an ArrayList at run time; any other list type
            // throws ClassCastException.
            adapters?.updateList(models.access_rights as ArrayList<AccessRight>)
        } else if (adapters?.data == null || adapters?.data!!.size<=0) {
            requireView().findViewById<TextView>(R.id.accessRights).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvnoRecord).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<TextView>(R.id.tvnoRecord).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.accessRights).visibility = View.VISIBLE
        }

    }


    /**
     * Registers this phone with the SDK's public key, Build.MODEL as its name and Build.ID as its
     * uid; the getDeviceList step later finds the phone by that same Build.ID. If anything throws,
     * for instance a null public key at the !!, the exception is only printed.
     */
    fun addDeviceToSaltoDashboard(access_token: String) {
        try {
            val mKey = getClaySdkInstance(requireContext()).publicKey
            val apiClient = getApiClientPost(productionURl)
            var deviceName = android.os.Build.MODEL
            Log.d("devicename", deviceName)
            Log.d("device id", android.os.Build.ID)
            Log.d("publickey", mKey!!)
            callAddDevice = getCurrentTime()
            val call = apiClient.addDeviceToSalto(
                "Bearer " + access_token,
                deviceName,
                android.os.Build.ID,
                mKey
            )
            ConnectToRetrofit(this, requireActivity(), call, "addDevice")



        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stops the ripple animation; called whenever an open attempt ends, whether it succeeds, fails
     * or throws.
     */
    fun finishExecution() {
        requireView().findViewById<RippleBackground>(R.id.rippleBackground)?.stopRippleAnimation()
    }

    /**
     * Starts an authorization-code sign-in with PKCE. 32 random bytes become a 43-character
     * base64url verifier without padding, kept in Constants.verifier for fetchAccessToken. Its
     * SHA-256 digest, again 32 bytes, becomes the 43-character challenge sent with method S256.
     * The URL is opened with ACTION_VIEW, so whichever app handles it shows the sign-in.
     */
    private fun generateToken() {
        var clientId = resources.getString(R.string.production_auth_client_id)
        val sr = SecureRandom()
        val code = ByteArray(32)
        sr.nextBytes(code)
        Constants.verifier =
            Base64.encodeToString(code, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        // The verifier is base64url text, so encoding it as US-ASCII gives one byte per character
        // before hashing.
        val bytes: ByteArray = Constants.verifier.toByteArray(charset("US-ASCII"))
        val md: MessageDigest = MessageDigest.getInstance("SHA-256")
        md.update(bytes, 0, bytes.size)
        val digest = md.digest()
        val challenge =
            Base64.encodeToString(digest, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        // Requests the openid, profile and user_api.full_access scopes, and asks for the code to
        // come back in the redirect's query string.
        val url =
            productionIdentity + "connect/authorize/callback?" +
                    "client_id=" + clientId +
                    "&redirect_uri=https://app.portal.example/salto/home&&response_type=code" +
                    "&scope=openid%20profile%20user_api.full_access" +
                    "&code_challenge=" + challenge +
                    "&code_challenge_method=S256" +
                    "&response_mode=query"
        Log.d("UrlClay",url)
        var intents = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intents)
    }

    /**
     * removeObservers(this) drops every observer this fragment put on accessRight, including the
     * one from init. onResume re-adds only the initObserver one, which does not start unlocking.
     */
    override fun onStop() {
        super.onStop()
        viewModel.accessRight.removeObservers(this)
    }

    override fun startLoad() {
    }

    /**
     * Hands the stored key to the SDK's openDoor. A problem surfaces in one of two ways: a
     * ClayException thrown during the call, handled in the catch, or onFailure delivered later.
     * Both callbacks post the collected timings through saveTimeLog and stop the ripple.
     */
    private fun lockUnlockDevice(mKey: String) {

        try {
            var openDoorSuccess = ""
            var openDoorFailed = ""
            // One start time is shared by both callbacks, so either of them can compute the Diff
            // for the attempt.
            val callOpenDoor = getCurrentTime()
            getClaySdkInstance(requireContext()).openDoor(mKey,
                object : ILockDiscoveryCallback {
                    override fun onSuccess(result: Result) {
                        Log.d("saltoResult===", result.toString())
                        openDoorSuccess = getCurrentTime()
                        // For example, a start at 10:15:05 and success at 10:15:09 give "Door
                        // Opening Start(10:15:05) Success(10:15:09) Diff(0:0:4)".
                        doorSuccessTime ="Door Opening Start(" + callOpenDoor + ") " +
                                "Success(" + openDoorSuccess + ") " +
                                "Diff(" + timeDifference(callOpenDoor,openDoorSuccess) + ")"
                        Log.d("=======", doorSuccessTime)
                        logStr += " $doorSuccessTime,"
                        saveTimeLog(logStr)
                        doorWait?.visibility = View.INVISIBLE
                        finishExecution()
                        Toast.makeText(activity, "Door SuccessFully Unlocked", Toast.LENGTH_LONG)
                            .show()
                        // After a successful open, the home activity is started with name set to
                        // feeds.
                        val home = Intent(activity, HomePageActivity::class.java)
                        home.putExtra("name", "feeds")
                        startActivity(home)



                    }

                    // Clears isOpening so the init observer, while still registered, can start
                    // another attempt. The toasts run only while the fragment has an activity,
                    // since requireActivity throws otherwise.
                    override fun onFailure(e: ClayException?) {
                        openDoorFailed = getCurrentTime()
                        doorFailedTime ="Door Opening Start(" + callOpenDoor + ") " +
                                "Failed(" + openDoorFailed + ") " +
                                "Diff(" + timeDifference(callOpenDoor,openDoorFailed) + ") " +
                                "Message\"" + e?.message + "\""
                        logStr += " $doorFailedTime,"
                        Log.d("=======", doorFailedTime)
                        Log.d("=======", e?.message.toString())
                        Log.d("=======", e?.errorCode.toString())
                        saveTimeLog(logStr)
                        isOpening = false
                        doorWait?.visibility = View.INVISIBLE
                        finishExecution()
                        if (activity != null) {
                            // 405 asks for Bluetooth, 502 and 505 ask for Location, and 410 shows
                            // the SDK message and returns home. 401 restarts the ripple before
                            // showing the message, and any other code only shows the message.
                            if (e?.errorCode == 405) {
                                Toast.makeText(
                                    requireActivity(), "Please Enable Bluetooth",
                                    Toast.LENGTH_LONG
                                ).show()
                            } else if (e?.errorCode == 505 || e?.errorCode == 502) {
                                Toast.makeText(
                                    requireActivity(), "Please Enable Location",
                                    Toast.LENGTH_LONG
                                ).show()
                            } else if (e?.errorCode == 410) {
                                Toast.makeText(requireActivity(), e.message.toString(), Toast.LENGTH_LONG)
                                    .show()
                                val home = Intent(activity, HomePageActivity::class.java)
                                home.putExtra("name", "feeds")
                                startActivity(home)
                            } else {
                                if (e?.errorCode == 401)
                                    requireView().findViewById<RippleBackground>(R.id.rippleBackground)
                                        .startRippleAnimation()
                                Toast.makeText(requireActivity(), e?.message.toString(), Toast.LENGTH_LONG).show()
                            }
                        }
                    }

                    // Called when the lock is found: the waiting text replaces the unlock prompt
                    // until the attempt ends.
                    override fun onPeripheralFound() {
                        CommonMethods.showToastIn(requireActivity(), "PeripheralFound")
                        doorWait?.visibility = View.VISIBLE
                        unlockDoorMsg?.visibility = View.INVISIBLE
                    }
                })
        } catch (e: ClayException) {
            doorWait?.visibility = View.INVISIBLE
            finishExecution()
            savePreferences(requireActivity(), "m_lock_key", "")
            requireView().findViewById<TextView>(R.id.tvSetStatus).text = "Inactive"
            if (e.errorCode == 500 && e.message.equals("Invalid MKEY could not be decrypted.")) {
                val de:String = e.message!!
                Log.d("errormsg",de)
                savePreferences(requireActivity(), "certificate_validation", "invalid")

                savePreferences(requireActivity(), "internal_generation", "yes")
                generateToken()
            }
            else
            {
                CommonMethods.showToastIn(requireActivity(), e.message.toString())
            }
            e.printStackTrace()
        }
    }

    /**
     * Advances the chain by tag. accessToken saves the token and registers the device. addDevice
     * either fetches the new device's key or, on an ErrorCode reply, lists devices. getDeviceList
     * either re-uploads the certificate or fetches the key, and addCertificate leads to
     * getDeviceKey. getDeviceKey stores the key and reports it with saveMobileKey, whose reply
     * opens the door. Each tag first records its end time and appends its entry to logStr.
     */
    override fun callBackFunction(result: String, action: String, responseError: Boolean) {
        if (action == "accessToken") {
            responseConnectToken = getCurrentTime()
            connectTokenTime ="(Post)connect/token " +
                    "Start(" + callConnectToken + ") " +
                    "End(" + responseConnectToken + ") " +
                    "Diff(" + timeDifference(callConnectToken,responseConnectToken) + ")"
            logStr += " $connectTokenTime,"
            Log.d("=======", connectTokenTime)
            // The stored authorization code is cleared as soon as any token reply arrives, before
            // the reply is parsed.
            savePreferences(requireActivity(), "authorize_code", "")
            val jsonResponse = JSONObject(result)
            // Without access_token in the reply, the chain stops here.
            if (jsonResponse.has("access_token")) {
                savePreferences(
                    requireActivity(),
                    "salto_access_token",
                    jsonResponse.getString("access_token")
                )

                addDeviceToSaltoDashboard(jsonResponse.getString("access_token"))
            }

        }
        if (action == "addDevice") {
            responseAddDevice = getCurrentTime()
            addDeviceTime ="(Post)v1/me/devices " +
                    "Start(" + callAddDevice + ") " +
                    "End(" + responseAddDevice + ") " +
                    "Diff(" + timeDifference(callAddDevice,responseAddDevice) + ")"
            logStr += " $addDeviceTime,"
            Log.d("=======", addDeviceTime)
            try {
                if (result.isNotEmpty()) {
                    val jsonResponse = JSONObject(result)
                    // A reply with ErrorCode switches to the device list to find this phone's
                    // existing id. Without ErrorCode, only a reply whose mkey is a JSON object
                    // continues, using the returned id.
                    if (!jsonResponse.has("ErrorCode")){
                        if (jsonResponse.has("mkey"))
                        {

                            if (jsonResponse.optJSONObject("mkey") != null) {
                                val device_id = jsonResponse.getString("id")
                                val access_token = getSavedPreferences(
                                    requireActivity(),
                                    "salto_access_token",
                                    ""
                                )
                                val apiClient = getApiClientPost(productionURl)
                                Log.d("Id for certificate", device_id)
                                callGetDeviceKey = getCurrentTime()
                                val call_certificate =
                                    apiClient.getDeviceKey("Bearer " + access_token, device_id)
                                ConnectToRetrofit(
                                    this,
                                    requireActivity(),
                                    call_certificate,
                                    "getDeviceKey"
                                )
                            }
                        }

                    } else {
                        val access_token =
                            getSavedPreferences(requireActivity(), "salto_access_token", "")
                        val apiClient = getApiClientPost(productionURl)
                        callGetDeviceList = getCurrentTime()
                        val call_certificate =
                            apiClient.getDeviceList("Bearer " + access_token)
                        ConnectToRetrofit(
                            this,
                            requireActivity(),
                            call_certificate,
                            "getDeviceList"
                        )
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
        // On the reply to the certificate upload, if mkey is an object, the returned certificate
        // is stored under certificate and the key for the returned id is requested.
        if(action == "addCertificate")
        {
            //certificate response overhere
            responseAddCertificate = getCurrentTime()
            addCertificateTime ="(Put)v1/me/devices/{id}/certificate " +
                    "Start(" + callAddCertificate + ") " +
                    "End(" + responseAddCertificate + ") " +
                    "Diff(" + timeDifference(callAddCertificate,responseAddCertificate) + ")"
            logStr += " $addCertificateTime,"
            Log.d("=======", addCertificateTime)
            print("Certificate response $result")
            val jsonResponse = JSONObject(result)
            if (jsonResponse.has("mkey")){
                if (jsonResponse.optJSONObject("mkey") != null) {
                    val device_id = jsonResponse.getString("id")
                    val certificate = jsonResponse.getString("certificate")
                    val access_token = getSavedPreferences(
                        requireActivity(),
                        "salto_access_token",
                        ""
                    )
                    val apiClient = getApiClientPost(productionURl)
                    Log.d("Id from certificate", device_id)
                    savePreferences(requireActivity(), "certificate", certificate)
                    callGetDeviceKey = getCurrentTime()
                    val call_certificate =
                        apiClient.getDeviceKey("Bearer " + access_token, device_id)
                    ConnectToRetrofit(
                        this,
                        requireActivity(),
                        call_certificate,
                        "getDeviceKey"
                    )
                }
            }

        }
        // mkey_data becomes the m_lock_key that later open attempts use, and it is also sent to
        // the app's API, whose reply triggers an open attempt. Without mkey_data nothing further
        // happens.
        if (action == "getDeviceKey") {
            responseGetDeviceKey = getCurrentTime()
            getDeviceKeyTime ="(Get)v1/me/devices/{device_id}/mkey " +
                    "Start(" + callGetDeviceKey + ") " +
                    "End(" + responseGetDeviceKey + ") " +
                    "Diff(" + timeDifference(callGetDeviceKey,responseGetDeviceKey) + ")"
            logStr += " $getDeviceKeyTime,"
            Log.d("=======", getDeviceKeyTime)
            val jsonResponse = JSONObject(result)
            if (jsonResponse.has("mkey_data")) {
                requireView().findViewById<TextView>(R.id.tvSetStatus).text = "Active"
                savePreferences(
                    requireActivity(),
                    "m_lock_key",
                    jsonResponse.getString("mkey_data")
                )

                updateKeyToDb(jsonResponse.getString("mkey_data"))
            }
        }
        if (action == "getDeviceList") {
            responseGetDeviceList = getCurrentTime()
            getDeviceListTime ="(Get)v1/me/devices " +
                    "Start(" + callGetDeviceList + ") " +
                    "End(" + responseGetDeviceList + ") " +
                    "Diff(" + timeDifference(callGetDeviceList,responseGetDeviceList) + ")"
            logStr += " $getDeviceListTime,"
            Log.d("=======", getDeviceListTime)
            print("Hello getDeviceList $result")
            val jsonResponse = JSONObject(result)
            // Searches items for the entry whose device_uid equals Build.ID, the uid sent at
            // registration. The first match wins; with no match, deviceId stays empty and is
            // passed on as it is.
            if (jsonResponse.optJSONArray("items") != null) {
                val mkeyArray: JSONArray = jsonResponse.getJSONArray("items")
                val deviceUid: String = android.os.Build.ID
                var deviceId: String = ""
                for (i in 0..mkeyArray.length() - 1) {
                    var currentDeviceId = mkeyArray.getJSONObject(i).getString("device_uid")
                    if (currentDeviceId == deviceUid) {
                        deviceId = mkeyArray.getJSONObject(i).getString("id")
                        break
                    }
                }
                val validity = getSavedPreferences(
                    requireActivity(),
                    "certificate_validation", ""
                )
                Log.d("validity ==============", validity!!)
                // "invalid" comes only from the catch in lockUnlockDevice. It is set back to valid
                // as soon as the upload is queued, not when the upload's reply arrives.
                if (validity.equals("invalid")) {
                    addCertificate(deviceId)
                    savePreferences(requireActivity(), "certificate_validation", "valid")
                } else {
                    val access_token =
                        getSavedPreferences(requireActivity(), "salto_access_token", "")

                    val apiClient = getApiClientPost(productionURl)
                    callGetDeviceKey = getCurrentTime()
                    val call_certificate =
                        apiClient.getDeviceKey("Bearer " + access_token, deviceId)
                    ConnectToRetrofit(
                        this,
                        requireActivity(),
                        call_certificate,
                        "getDeviceKey"
                    )
                }


            }

        }
        // The reply to the posted time log empties logStr, so the next attempt's entries start
        // from nothing.
        if (action == "sentLog") {
            Log.d("TimeLogResponse=", result)
            logStr = ""
        }
        // The app's API has the key, so the status becomes Active, the ripple starts and the door
        // opens with the key just stored. The !! requires getSavedPreferences to return a non-null
        // value here.
        if (action == "saveMobileKey") {
            responseSaveMobileKey = getCurrentTime()
            saveMobileKeyTime ="(Post)save-mobile-key= " +
                    "Start(" + callSaveMobileKey + ") " +
                    "End(" + responseSaveMobileKey + ") " +
                    "Diff(" + timeDifference(callSaveMobileKey,responseSaveMobileKey) + ")"
            logStr += " $saveMobileKeyTime,"
            Log.d("=======", saveMobileKeyTime)

            (context as HomePageActivity).showProgressBar(false)
            requireView().findViewById<TextView>(R.id.tvSetStatus).text = "Active"
            requireView().findViewById<RippleBackground>(R.id.rippleBackground).startRippleAnimation()
            val mKey: String = getSavedPreferences(requireActivity(), "m_lock_key", "")!!

            lockUnlockDevice(mKey)

            print("hellodeviceList $result")
        }

    }


    /**
     * Uploads the SDK public key for deviceId under the bearer token; the reply comes back under
     * the addCertificate tag.
     */
    private fun addCertificate(deviceId: String) {
        val access_token =
            getSavedPreferences(requireActivity(), "salto_access_token", "")
        val apiClient = getApiClientPost(productionURl)
        val publicKey = getClaySdkInstance(requireContext()).publicKey

        val certificateRequest = CertificateRequest(publicKey)
        callAddCertificate = getCurrentTime()
        val call_certificate =
            apiClient.addCertificate(
                "Bearer " + access_token,
                deviceId,
                publicKey
            )
        ConnectToRetrofit(this, requireActivity(), call_certificate, "addCertificate")

    }

    /**
     * Reports the new key to the app's own API: Build.ID as udid, the key, SDK_INT as os_version,
     * and the saved device_token both as bearer and in the body. The saveMobileKey reply is what
     * starts the open attempt.
     */
    private fun updateKeyToDb(mKey: String) {
        val deviceUid: String = android.os.Build.ID
        val apiClient = APIConfig().apiClientPost

        val os_version: Int = android.os.Build.VERSION.SDK_INT
        val user_token = getSavedPreferences(
            requireActivity(),
            "device_token",
            ""
        )
        val jsonObject = JSONObject()
        jsonObject.put("udid", deviceUid)
        jsonObject.put("mobile_key", mKey)
        jsonObject.put("os_version", os_version)
        jsonObject.put("token", user_token)
        jsonObject.put("device_type", "android")
        callSaveMobileKey = getCurrentTime()
        val call = apiClient.saveMobileKey(
            "Bearer " + user_token,
            jsonObject.toString()
        )
        ConnectToRetrofit(this, requireActivity(), call, "saveMobileKey")
    }

    /**
     * Posts the accumulated timings with device_token. isAdded is checked because requireActivity
     * throws once the fragment is detached, which can happen before an SDK callback arrives.
     */
    private fun saveTimeLog(timeLog: String) {
        Log.d("sentdata====", timeLog)
        if (isAdded) {
            val apiClient = APIConfig().apiClientPost
            val token = getSavedPreferences(
                requireActivity(), "device_token",
                ""
            )
            val jsonObject = JSONObject()
            jsonObject.put("response_text", timeLog)
            jsonObject.put("token", token)
            val call = apiClient.sentLog(
                "Bearer " + token,
                jsonObject.toString()
            )
            ConnectToRetrofit(this, requireActivity(), call, "sentLog")
        }
    }

    /**
     * Local time to the second on a 24-hour clock, for example 14:03:27; timeDifference parses the
     * same pattern.
     */
    private fun getCurrentTime() : String{
        val dateFormat = SimpleDateFormat("HH:mm:ss")
        val date = Date()
        return dateFormat.format(date)
    }

    /**
     * Both strings parse as times on the same day, so subtracting gives milliseconds, printed as
     * h:m:s without zero padding. For example, 10:15:05 and 10:16:20 are 75000 ms apart, which
     * gives 0:1:15. Because of Math.abs, the order of the arguments does not matter.
     */
    private fun timeDifference(date1s: String,date2s : String): String {
        val dateFormat = SimpleDateFormat("HH:mm:ss")
        val date1: Date = dateFormat.parse(date1s)!!
        val date2: Date = dateFormat.parse(date2s)!!
        val difference: Long = Math.abs(date1.time - date2.time)
        return (difference / (60 * 60 * 1000)).toInt().toString()+":"+((difference / (60 * 1000) % 60).toInt().toString())+
                ":"+(((difference / 1000) % 60).toInt().toString())
    }

}
