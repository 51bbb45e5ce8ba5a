/* STAND-IN for Firebase's entry object; see com.google.firebase.crashlytics.ktx. */
package com.google.firebase.ktx

object Firebase
