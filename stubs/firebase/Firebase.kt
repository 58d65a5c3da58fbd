// Stand-in for Firebase's Kotlin entry point (com.google.firebase.ktx.Firebase), which is not served
// by any registry here: the receiver of the remoteConfig and crashlytics extensions.
package com.google.firebase.ktx

object Firebase
