package com.data

/**
 * Where the app's two APIs live and the values it sends in their headers. The base URLs come from
 * settings (the system properties below), so a build or a test points the app at its server
 * without a code change; unset, they point at a server on this machine.
 */
object Config {
    const val API_URL_SETTING = "jalneno.apiUrl"
    const val STORE_API_URL_SETTING = "jalneno.storeApiUrl"
    private const val DEFAULT_HOST = "http://127.0.0.1:8080/"

    /** The events, tickets, orders and users API; ends with '/'. */
    val apiUrl: String get() = System.getProperty(API_URL_SETTING) ?: "${DEFAULT_HOST}api/"

    /** The stores API; ends with '/'. */
    val storeApiUrl: String get() = System.getProperty(STORE_API_URL_SETTING) ?: "${DEFAULT_HOST}store/"

    /** The site that serves the app's web pages: the API's host. */
    private val siteUrl: String get() = apiUrl.substringBefore("/api/") + "/"

    val frequentQuestionsUrl: String get() = "${siteUrl}pages/faq"
    val termsAndPolicyUrl: String get() = "${siteUrl}pages/terms"
    val contactUrl: String get() = "${siteUrl}pages/contact"

    const val PIXEL_PLATFORM = "android"
    const val productValue = 1
    const val applicationID = "com.jalneno"
    const val buildVersion = "1.0"
    const val userAgentData = "Jalneno-Android/1.0"
    const val storeApiKey = "jalneno-app"
    const val storeApiUser = "jalneno"

    fun getApiVersion(): Int = 2
}
