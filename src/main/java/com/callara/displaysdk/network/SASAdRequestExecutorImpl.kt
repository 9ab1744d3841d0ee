/*
 * Sends an ad request as a multipart form POST with the whole post parameter map serialized as
 * JSON in the single field "jsonMessage". One OkHttp client per executor is configured from the
 * identity's consent when the executor is constructed. The response string goes back to the
 * manager, which checks it for emptiness.
 */
package com.callara.displaysdk.network

import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentityInterface
import com.callara.displaysdk.util.SASNetworkUtils
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Service responsible to perform ad call and return the ad response.
 */
internal class SASAdRequestExecutorImpl(
    identity: SCSIdentityInterface
) : SASAdRequestExecutor {

    /**
     * The consent check runs once, here, so a consent change after construction does not alter
     * this client.
     */
    private val httpClient: OkHttpClient = SASNetworkUtils.createCustomOkHttpClient(identity.canSendIDs())

    override suspend fun executeAdCall(
        url: String,
        postParameters: Map<String, Any>
    ): String {
        val multipartBuilder: MultipartBody.Builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)

        // Serializes the whole map, with nested JSONArray and JSONObject values embedded as JSON
        // rather than as strings.
        val postParametersJson = JSONObject(postParameters).toString()
        multipartBuilder.addFormDataPart("jsonMessage", postParametersJson)

        val requestBody: RequestBody = multipartBuilder.build()

        val request: Request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        return httpClient.newCall(request).executeSuspend()
    }
}
