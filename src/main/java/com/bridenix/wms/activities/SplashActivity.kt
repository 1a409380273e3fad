/*
 * Shows a splash screen while a view model fetches walkthrough screens, then opens the walkthrough
 * screen when the reply arrives or when the request times out. init keeps any "code" query
 * parameter from the launching URI, shows the progress bar and starts the fetch.
 * subscribeObservers then watches two LiveData streams from the view model. The view model's
 * retrieved-screens flag is the shared state that the two observers check before navigating. Only
 * the arrival path stores the reply, as JSON under the "walkthrough" preference, and it waits two
 * seconds before leaving.
 */
package com.bridenix.wms.activities

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.models.walkthroughmodels.WalkthroughModels
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.viewmodels.SplashviewModel
import android.os.Handler
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.gson.Gson

class SplashActivity : MyBaseActivity(), CallBackListener {

    /**
     * Obtained through ViewModelProviders.of(this), so it is scoped to this activity and outlives
     * configuration changes.
     */
    private var mSplashviewModel : SplashviewModel? = null
    internal var data: Uri? = null
    /**
     * Holds the redirect's "code" parameter when the launching URI carries one, and is handed to
     * the walkthrough screen by both navigation paths.
     */
    var code: String? = ""

    override fun getLayout(): Int = R.layout.activity_splash

    override fun init() {
        mSplashviewModel = ViewModelProviders.of(this).get(SplashviewModel::class.java)

        CommonMethods.statusTransparent(this)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
         // Deep-link data (the lock provider's redirect with ?code=) is read from the launching intent.
         if (intent.data != null) {
            val action = intent.action
            data = intent.data
            if (data != null) {
                println("===deepLinking==data$data")
                println("===deepLinking==action${action!!}")
                // getQueryParameter returns null when the URI has no "code" parameter; then
                // nothing is saved and the field keeps its initial value.
                val code = data!!.getQueryParameter("code")
                if (code != null) {
                    this.code = data?.getQueryParameter("code")
                    // Also persisted under the "authorize_code" preference key, in addition to the
                    // field.
                    CommonMethods.savePreferences(this, "authorize_code", this.code!!)
                }
            }
        }

        // The bar stays visible until one of the observers below hides it just before navigating.
        showProgressBar(true)
        mSplashviewModel?.getScreensApi()
    }

    override fun callBackFunction(result: String, action: String) {

    }

    fun showProgressBar(visible : Boolean){
        findViewById<ProgressBar>(R.id.progress_bar).visibility = if(visible) View.VISIBLE else View.INVISIBLE
    }

    override fun subscribeObservers() {
        mSplashviewModel?.walkthrough?.observe(this, object : Observer<WalkthroughModels> {
            override fun onChanged(walkthroughModel: WalkthroughModels?) {
                // The repository keeps the last reply, so a second Splash (the lock provider's
                // redirect) gets it and then the fresh one: only the first navigates.
                if(walkthroughModel != null && !mSplashviewModel!!.didRetrieveScreens()) {
                    Glide.with(this@SplashActivity)
                        .load(walkthroughModel.data.splash_image)
                        .into(findViewById<ImageView>(R.id.splashImage))
                    // Marks the screens as retrieved as soon as they arrive. The timeout observer
                    // below and a later arrival navigate only when didRetrieveScreens() is false.
                    mSplashviewModel?.setRetrievedScreens(true)
                    // Handler() binds to the current thread's looper, here the main thread, so the
                    // views can be touched in run(); the 2000 ms delay keeps the Glide-loaded
                    // splash image on screen.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            showProgressBar(false)
                            val gson = Gson()
                            // Gson turns the whole model into a string, because preferences store
                            // only simple values.
                            val strObj = gson.toJson(walkthroughModel)
                            CommonMethods.savePreferences(this@SplashActivity, "walkthrough", strObj)
                            Navigator.instance.moveToWalkthroughScreen(this@SplashActivity, false, code!!)
                            // Called right after starting the next screen, so the slide animations
                            // apply to that transition.
                            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
                        }
                    }, 2000)
                }
            }
        })
        // Fallback path: reacts to every Boolean the view model emits, but navigates only on true
        // while no screens have been retrieved; it saves no walkthrough JSON.
        mSplashviewModel?.isWalkthroughRequestTimedOut()?.observe(this, object : Observer<Boolean>{
            override fun onChanged(didTimedOut: Boolean?) {
                // The !! requires the LiveData never to emit null.
                if(didTimedOut!!){
                    val screensRetrieved = mSplashviewModel?.didRetrieveScreens()
                    if(!screensRetrieved!!){
                        showProgressBar(false)
                        Navigator.instance
                            .moveToWalkthroughScreen(this@SplashActivity, false, code!!)
                        Log.d("SplashModel", "onChanged: timed out..")
                    }
                }
            }
        })
    }

    override fun initClickListener() {
    }
}
