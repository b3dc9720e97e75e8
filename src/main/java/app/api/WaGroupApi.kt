/*
 * Posts a join request for the current user: ClientConfig's createTime goes out as the client_ver
 * parameter and the userId goes in the body, with the outcome left to the callback.
 */
package app.api

import app.config2.ClientConfig
import app.service.ServiceLocator
import com.calrolin.usercenter.UserCenter
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import java.util.LinkedHashMap

object WaGroupApi {
    @JvmStatic
    fun joinWaGroup(resultCallback: ResultCallback<Result>?) {
        val clientConfig = ServiceLocator.get(ClientConfig::class.java)
        // Insertion-ordered maps keep parameters and body fields in the order they are added.
        val params =  LinkedHashMap<String, Any?>()
        val clientVersion = clientConfig.createTime
        params["client_ver"] = clientVersion
        val body = LinkedHashMap<String, Any?>()
        val userId = UserCenter.getInstance().userId
        body["userId"] = userId
        // With a null callback the request is still posted, and its result is ignored.
        HttpApiHelper.postAsync(
            "/r/g/groups/waGroup/join",
            params,
            body,
            null,
            false,
            0L,
            resultCallback ?: ResultCallback { }
        )
    }

}
