/*
 * Holds app configuration marked Serializable: a store name, a home ad description, an app update
 * request and a nullable list of updated items, with defaults on the nested classes' fields.
 */
package valsaVio.server

import java.io.Serializable

data class AppConfigPojo(
    val storeName: String,
    val homeAd: HomeAd,
    val updateApp: UpdateApp,
    var updatedItems: List<String>?
): Serializable {


    data class HomeAd(val useUnified: Boolean? = true, var adLinkPic: String? = null, val adAppPackage: String? = null, val adWidth: Int? = 320, val adHeight: Int? = 480, val adTitle: String? = null)



    data class UpdateApp(val requestUpdate: Boolean = false, val versionToCheck: Int? = null, val blockUI: Boolean = false, val optionalMessage: String? = null, val storePackageToUpdate: String? = null)
}
