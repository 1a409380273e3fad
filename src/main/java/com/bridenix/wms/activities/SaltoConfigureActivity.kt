/*
 * Links this device to a remote account and stores a mobile key for it. A button opens a browser
 * login that carries a SHA-256 code challenge. On a later onCreate, a saved authorization code is
 * exchanged for an access token. Each Retrofit answer comes back through callBackFunction under
 * the action tag given to ConnectToRetrofit, and that tag picks the next request: accessToken,
 * then addDevice, then getDeviceKey (directly or after getDeviceList), then saveMobileKey, which
 * ends on the landing screen. Saved preferences carry the access token from step to step, and
 * Constants.verifier carries the code verifier.
 */
package com.bridenix.wms.activities

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bridenix.wms.R
import com.bridenix.wms.requests.RestApiService
import com.bridenix.wms.requests.responses.CertificateRequest
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.Constants
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.SaltoCallBackListener
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

class SaltoConfigureActivity : AppCompatActivity(), SaltoCallBackListener {

    /**
     * Created in onCreate; showProgressBar and the getter and setter act on whichever dialog is
     * held, and do nothing while it is null.
     */
    private var progressBar: ProgressDialog? = null

    val stagingURl = Constants.setting("wms.clay.url", "https://clp-accept-user.my-clay.com")
    /**
     * productionURl serves the device, key and certificate calls, and productionIdentity serves
     * the login and token calls; each comes from Constants.setting with a built-in fallback.
     */
    val productionURl = Constants.setting("wms.clay.url", "https://connect.my-clay.com")
    val stagingIdentity = Constants.setting("wms.clay.identity.url", "https://clp-accept-identityserver.my-clay.com/")
    val productionIdentity = Constants.setting("wms.clay.identity.url", "https://identity.my-clay.com/")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_salto_configure)

        //making notification bar transparent
        CommonMethods.statusTransparent(this)

        progressBar = ProgressDialog(this)
        // The dialog cannot be dismissed by touch or back, so only showProgressBar(false) at the
        // end of a chain closes it.
        progressBar?.setCanceledOnTouchOutside(false)
        progressBar?.setMessage("Please wait...")
        progressBar?.setCancelable(false)


        findViewById<Button>(R.id.yesProceed).setOnClickListener {
            generateToken()
        }

        findViewById<Button>(R.id.skipSaltoTokenBtn).setOnClickListener {
            Navigator.instance.navigateLandingScreen(this)
        }

        // A non-empty value under authorize_code starts the token exchange, and the value is
        // cleared at once so that a later onCreate does not send the same code again.
        var authCode = CommonMethods.getSavedPreferences(this, "authorize_code", "")
        if (authCode != null && authCode.isNotEmpty()) {
            authCode?.let { fetchAccessToken(it) }
            CommonMethods.savePreferences(this, "authorize_code", "")
        }
    }

    fun getProgressBar(): ProgressDialog? {
        return progressBar
    }

    fun setProgressBar(progressBar: ProgressDialog?) {
        this.progressBar = progressBar
    }


    /**
     * Used to show progress bar
     */
    fun showProgressBar(visibility: Boolean) {
        // runOnUiThread lets network callbacks call this from any thread, and FLAG_NOT_TOUCHABLE
        // makes the window ignore touches until the else branch clears it.
        runOnUiThread(Runnable {
            if (visibility) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                progressBar?.show()
                findViewById<SwipeRefreshLayout>(R.id.srlSaltoConfigure)?.isEnabled = true
            } else {
                progressBar?.dismiss()
                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                findViewById<SwipeRefreshLayout>(R.id.srlSaltoConfigure)?.isEnabled = false
            }
        })

    }

    fun addDeviceToSaltoDashboard(accessToken: String) {
        try {
            // If the public key is null, key!! throws before any request is built. The catch then
            // ends the chain and hides the dialog.
            var key: String? = CommonMethods.getClaySdkInstance(this).publicKey
            var apiRequest = CommonMethods.getApiClientPost(productionURl)
            var deviceName = Build.MODEL
            // Build.ID is used as the device identifier, and the getDeviceList step later searches
            // for this same value in each item's device_uid.
            var deviceId = Build.ID
            var resultCall = apiRequest.addDeviceToSalto(
                "Bearer ${accessToken}",
                deviceName,
                deviceId,
                key!!
            )
            ConnectToRetrofit(this, this, resultCall, "addDevice")
        } catch (e: Exception) {
            e.printStackTrace()
            showProgressBar(false)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        print("Hello just on new intent")
    }


    /**
     * The redirect URI must match the one in generateToken's login URL, and Constants.verifier
     * must be the value whose hash was sent there as the challenge, so both must come from the
     * same generateToken run.
     */
    private fun fetchAccessToken(code: String) {
        var clientId = resources.getString(R.string.production_auth_client_id)
        var clientSecret = resources.getString(R.string.production_client_secret)
        // The dialog opened here stays up across the whole request chain until one of the end
        // branches in callBackFunction hides it.
        showProgressBar(true)
        val apiRequest = CommonMethods.getApiClientPost(productionIdentity)
        val resultCall =
            apiRequest.connectToken(
                code,
                clientId, clientSecret,
                "https://app.example/salto/home", Constants.verifier,
                "authorization_code"
            )
        ConnectToRetrofit(this, this, resultCall, "accessToken")
    }


    /**
     * Builds a PKCE pair: 32 random bytes become an unpadded URL-safe Base64 verifier of 43
     * characters, and the SHA-256 hash of that verifier, encoded the same way, becomes the
     * 43-character challenge sent with method S256.
     */
    private fun generateToken() {
        var clientId = resources.getString(R.string.production_auth_client_id)
        var random = SecureRandom()
        var bytes = ByteArray(32)
        random.nextBytes(bytes)
        Constants.verifier = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        var digest = MessageDigest.getInstance("SHA-256")
        var ba: ByteArray = digest!!.digest(Constants.verifier.toByteArray(charset("US-ASCII")))
        var codeChallenge =
            Base64.encodeToString(ba, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        var callbackurl =
            "authorize/callback?client_id=$clientId&redirect_uri=https://app.example/salto/home&&response_type=code&scope=openid%20profile%20user_api.full_access&code_challenge=$codeChallenge&code_challenge_method=S256&response_mode=query"
        // The default identity base ends with a slash, so connect/ is appended straight after it.
        var loginUrl = "${productionIdentity}connect/${callbackurl}"
        // The login opens in whichever app handles ACTION_VIEW, so no answer comes back to this
        // method; only a saved code read in onCreate continues the flow.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(loginUrl)))
    }

    /**
     * The action string is the tag that was passed to ConnectToRetrofit, and it matches exactly
     * one branch below, so each answer moves the chain one step forward.
     */
    override fun callBackFunction(result: String, action: String, responseError: Boolean) {

        if (action == "accessToken") {
            // The code is cleared again here so that a code already sent is never exchanged a
            // second time.
            CommonMethods.savePreferences(this, "authorize_code", "")
            print("Hello brother")

            // responseError is true for a success body. An error body is not parsed: like an
            // answer without a token, it ends the chain and hides the dialog.
            var tokenJson = JSONObject(if (responseError) result else "{}")
            if (tokenJson.has("access_token")) {
                var access_token = tokenJson.getString("access_token")
                CommonMethods.savePreferences(this, "salto_access_token", access_token)
                addDeviceToSaltoDashboard(tokenJson.getString("access_token"))
            } else {
                showProgressBar(false)
            }

        } else if (action == "addDevice") {
            try {
                // An empty body ends the chain and hides the dialog.
                if (result.length > 0) {
                    var deviceJson = JSONObject(result)
                    // An answer with ErrorCode falls back to listing this account's devices, so
                    // the device id can be found by matching Build.ID in the getDeviceList branch.
                    if (deviceJson.has("ErrorCode")) {

                        // send requrest to get device list
                        var accessToken =
                            CommonMethods.getSavedPreferences(this, "salto_access_token", "")
                        var apiRequest = CommonMethods.getApiClientPost(productionURl)
                        var getDeviceList =
                            apiRequest.getDeviceList("Bearer ${accessToken}")
                        ConnectToRetrofit(this, this, getDeviceList, "getDeviceList")

                    } else if (deviceJson.has("mkey")) {
                        // The device identifier for the key request is taken from the top-level id
                        // of the addDevice answer, not from inside mkey.
                        var deviceObject = deviceJson.getJSONObject("mkey")
                        if (deviceObject != null) {
                            val deviceIdentifiers: String = deviceJson.getString("id")
                            var accessToken =
                                CommonMethods.getSavedPreferences(this, "salto_access_token", "")
                            var apiRequest = CommonMethods.getApiClientPost(productionURl)
                            var getDeviceKey =
                                apiRequest.getDeviceKey(
                                    "Bearer ${accessToken}",
                                    deviceIdentifiers
                                )
                            ConnectToRetrofit(this, this, getDeviceKey, "getDeviceKey")
                        }
                    } else {
                        showProgressBar(false)
                    }
                } else {
                    showProgressBar(false)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                showProgressBar(false)
            }
        }


        // The certificate answer only stores the certificate; it neither touches the dialog nor
        // starts another request.
        if (action == "addCertificate") {
            print("Certificate response " + result)
            var certifiedJson = JSONObject(if (responseError) result else "{}")
            if (certifiedJson.has("mkey")) {
                var deviceObject = certifiedJson.getJSONObject("mkey")
                if (deviceObject != null) {
                    var certificate: String = certifiedJson.getString("certificate")
                    CommonMethods.savePreferences(this, "certificate", certificate)
                }
            }
        }

        if (action == "getDeviceKey") {
            print("Hello getDeviceKey")
            // An error body, or an answer without the key, ends the chain and hides the dialog.
            var deviceKeyJson = JSONObject(if (responseError) result else "{}")
            // The key is saved under m_lock_key before it is sent to the backend, so it stays
            // stored even if the saveMobileKey call fails.
            if (deviceKeyJson.has("mkey_data")) {
                CommonMethods.savePreferences(
                    this,
                    "m_lock_key",
                    deviceKeyJson.getString("mkey_data")
                )
                updateKeyToDb(deviceKeyJson.getString("mkey_data"))
            } else {
                showProgressBar(false)
            }
        }


        if (action == "getDeviceList") {
            print("Hello getDeviceList " + result)
            var deviceListJson = JSONObject(if (responseError) result else "{}")
            // optJSONArray returns null both when items is missing and when it is not an array,
            // and either case ends the chain.
            if (deviceListJson.optJSONArray("items") != null) {
                var deviceListArray: JSONArray = deviceListJson.getJSONArray("items")
                var deviceID = Build.ID;
                var deviceIdentifiers = ""
                // Takes the id of the first item whose device_uid equals Build.ID; for example,
                // with items [{device_uid:"X", id:"7"}] and Build.ID "X" the identifier is "7". If
                // nothing matches, the key request is sent with an empty identifier.
                for (i in 0 until deviceListArray.length()) {
                    if (deviceListArray.getJSONObject(i).getString("device_uid") == deviceID) {
                        deviceIdentifiers = deviceListArray.getJSONObject(i).getString("id");
                        break
                    }
                }
                var accessToken = CommonMethods.getSavedPreferences(this, "salto_access_token", "")
                var apiRequest = CommonMethods.getApiClientPost(productionURl)
                var getDeviceKey =
                    apiRequest.getDeviceKey(
                        "Bearer ${accessToken}",
                        deviceIdentifiers
                    )
                ConnectToRetrofit(this, this, getDeviceKey, "getDeviceKey")
            } else {
                showProgressBar(false)
            }
        }

        // Every answer to saveMobileKey, success or error, hides the dialog and opens the landing
        // screen.
        if (action == "saveMobileKey") {
            showProgressBar(false)
            Navigator.instance.navigateLandingScreen(this)
        }
    }


    /*   Requests a certificate for the given mkey
     * @Header  Salto access token
     * @Body    public key of device
     */
    private fun addCertificate(mKey: String) {
        // The token saved by the accessToken step authorizes the request, and the device's current
        // public key is sent together with mKey.
        var accessToken =
            CommonMethods.getSavedPreferences(this, "salto_access_token", "")
        var apiRequest = CommonMethods.getApiClientPost(productionURl)
        var key: String = CommonMethods.getClaySdkInstance(this).publicKey
        var request = CertificateRequest(key)
        var resultCall = apiRequest.addCertificate("Bearer ${accessToken}", mKey, key)
        ConnectToRetrofit(this, this, resultCall, "addCertificate")
    }


    /*   This function calls for updating user mobile key to DB
     * @Header  token
     * @Body    mkey
     */


    private fun updateKeyToDb(mobileKey: String) {
        // The mobile key goes to the app's own backend through APIConfig rather than
        // productionURl. The saved device_token serves as both the bearer token and the token
        // field, and os_version is the SDK integer, for example 34 on Android 14.
        var deviceSerial = Build.ID
        var appInstance = APIConfig()
        var apiRequest = appInstance.getApiClientPost()
        var requestBody = JSONObject()
        var androidVersion = Build.VERSION.SDK_INT
        var deviceToken =
            CommonMethods.getSavedPreferences(this, "device_token", "")

        requestBody.put("udid", deviceSerial)
        requestBody.put("mobile_key", mobileKey)
        requestBody.put("os_version", androidVersion)
        requestBody.put("token", deviceToken)
        requestBody.put("device_type", "android")

        val resultCall =
            apiRequest.saveMobileKey(
                "Bearer ${deviceToken}",
                requestBody.toString()
            )
        ConnectToRetrofit(this, this, resultCall, "saveMobileKey")
    }


}
