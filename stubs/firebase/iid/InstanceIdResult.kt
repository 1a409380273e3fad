// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase instance id, not usable here):
// the token of this app install.
package com.google.firebase.iid

interface InstanceIdResult {
    val token: String
}
