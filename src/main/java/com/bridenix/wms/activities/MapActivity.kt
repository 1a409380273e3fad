/*
 * Shows one marker on a Google map at coordinates passed as "lat" and "long" string extras, plus
 * the user's own location layer when permission allows. onCreate inflates the layout, asks the map
 * fragment for the map, moves the built-in location button to the bottom right and the compass to
 * the top end, reads the coordinates and requests fine location if needed. onMapReady stores the
 * map and places the marker; onRequestPermissionsResult turns the location layer on for a map
 * already stored. The back arrow and system back both open HomePageActivity with "name" set to
 * "doorAccess".
 */
package com.bridenix.wms.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bridenix.wms.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class MapActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Null until onMapReady runs; the permission callback uses safe calls, so a grant before then
     * changes nothing and onMapReady checks permission itself.
     */
    var map: GoogleMap? = null
    var lat: String = ""
    var long: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        val support = supportActionBar
        support?.hide()


        val supportMapFragment = supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        supportMapFragment?.getMapAsync(this)

        // The location button is the view with id 2 inside the parent of the view with id 1
        val locationButton = (supportMapFragment?.view?.findViewById<View>("1".toInt())?.parent as View).findViewById<View>("2".toInt())
        // Get the layoutParams of the button
        val layoutParams: RelativeLayout.LayoutParams = locationButton.layoutParams as RelativeLayout.LayoutParams
        // addRule with 0 removes a rule, so the button moves from top to bottom; setMargins is in
        // pixels, 30 right and 280 bottom.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0) // Remove "rule top"
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE) // Add "rule bottom"
        layoutParams.setMargins(0, 0, 30, 280) // Set the margins

        // Get the "GoogleMapCompass" view using its tag
        val compass = supportMapFragment?.view?.findViewWithTag<View>("GoogleMapCompass") as View

        val layoutParamsCompass = compass.layoutParams as RelativeLayout.LayoutParams
        // Moves the compass from the start edge to the end edge, 30 pixels from the end and 60
        // from the top.
        layoutParamsCompass.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
        layoutParamsCompass.addRule(RelativeLayout.ALIGN_PARENT_START, 0)
        layoutParamsCompass.marginEnd = 30
        layoutParamsCompass.topMargin = 60

        // Both extras are required; the !! calls throw if either is missing.
        lat = intent.getStringExtra("lat")!!
        long = intent.getStringExtra("long")!!
        Log.d("logMap", "co-ordinates: $lat, $long")

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 1 is the one onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1
            )
        }


        // Starts HomePageActivity without finishing this one, whereas onBackPressed also finishes
        // it through super.
        findViewById<ImageView>(R.id.backArrow).setOnClickListener {
            val intent = Intent(this@MapActivity, HomePageActivity::class.java)
            intent.putExtra("name", "doorAccess")
            startActivity(intent)
        }
    }


    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap




        // The door marker is added whatever the permission. With neither location permission
        // granted, this returns early without the location layer; a later grant turns it on.
        val doorLocation = LatLng(lat.toDouble(), long.toDouble())
        googleMap!!.addMarker(MarkerOptions().position(doorLocation))
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        googleMap?.isMyLocationEnabled = true
        googleMap?.uiSettings?.isMyLocationButtonEnabled = true
        googleMap?.uiSettings?.isZoomControlsEnabled = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // grantResults is empty when the request is interrupted; only index 0 is checked since
            // a single permission was requested.
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show()
                    // The map may already be ready and have skipped the location layer.
                    map?.isMyLocationEnabled = true
                    map?.uiSettings?.isMyLocationButtonEnabled = true
                    map?.uiSettings?.isZoomControlsEnabled = true
                }
            } else {
                // if permission is not granted
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onBackPressed() {
        val intent = Intent(this@MapActivity, HomePageActivity::class.java)
        intent.putExtra("name", "doorAccess")
        startActivity(intent)
        super.onBackPressed()
    }
}
