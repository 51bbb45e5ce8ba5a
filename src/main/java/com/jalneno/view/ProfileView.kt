/*
 * Contract for a screen that shows a user's name, e-mail and image, each of which may be null.
 */
package com.jalneno.view

interface ProfileView {
    fun setUserName(name: String?)
    fun setUserEmail(email: String?)
    fun setUserImage(facebookPhoto: String?)
}
