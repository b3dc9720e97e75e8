/*
 * Sends the app's REST calls through one shared OkHttpClient and reports each result either to a
 * ResultCallback or as a suspend return value. Every public entry point copies its params map into
 * a JSONObject that becomes the URL query. It either copies the extra map into a JSON body or
 * takes a ready RequestBody, and buildUrl fills path placeholders from the headers map. Callback
 * calls become HttpApiRequest runnables handed to RequestExecutor, while suspend calls run
 * HttpApiRequest.execute2 on RequestDispatcher; both end in performRequest, which adds auth and
 * locale headers and retries on a missing token or a 401. Successful GET bodies can be written to
 * a file cache under cacheDir/AppApi, keyed by the MD5 of the full URL, which getCachedString
 * reads back.
 */
package com.bratelio.sticker.http

import android.net.Uri
import android.text.TextUtils
import com.calrolin.common.utils.DpUtils
import config.AppConfig
import db.AppContext
import analytics.Analytics
import bb.FileCopier
import kotlinx.coroutines.withContext
import app.service.ServiceLocator
import logging.Logger
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import settings.ConfigValues
import app.sticker.FileUtils
import text.StringUtils
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * http 请求辅助工具
 *
 */

object HttpApiHelper {
    /**
     * Lazily built client shared by all requests; getClient creates it on first use with the
     * timeout it is given, and resetClient drops it so the next getClient builds a fresh one.
     */
    private var httpClient: OkHttpClient? = null

    /**
     * 异步Get请求
     *
     * @param function    功能
     * @param params      参数
     * @param callback
     */
    @JvmStatic
    fun getAsync(
        function: String,
        params: Map<String, Any?>? = null,
        headers: Map<String, String>? = null,
        useCache: Boolean = false,
        cacheMillis: Long = 0,
        callback: ResultCallback<Result>
    ) {
        // GET takes no extra map and sends no body; params still end up as query parameters
        // through appendParams in HttpApiRequest.
        requestAsync(
            function,
            params,
            null,
            headers,
            POST_GET,
            useCache,
            cacheMillis,
            callback
        )
    }

    /**
     * 异步Post请求
     *
     * @param function    功能
     * @param params      参数
     * @param extraParams 额外的参数
     * @param callback
     */
    @JvmStatic
    fun postAsync(
        function: String,
        params: Map<String, Any?>? = null,
        extraParams: Map<String, Any?>? = null,
        headers: Map<String, String>? = null,
        useCache: Boolean = false,
        cacheMillis: Long = 0,
        callback: ResultCallback<Result>
    ) {
        // params become the URL query and extraParams the JSON body; the timeout passed on is 0,
        // so no custom_timeout header is added.
        requestAsync(
            function,
            params,
            extraParams,
            headers,
            POST_POST,
            useCache,
            cacheMillis,
            callback
        )
    }

    /**
     * Sends a caller-built body instead of JSON from an extra map; a timeout above 0 is used in
     * this code only as the custom_timeout request header.
     */
    @JvmStatic
    fun postWithBody(
        function: String,
        params: Map<String, Any?>?, body: RequestBody, headers: Map<String, String>?,
        useCache: Boolean,
        cacheMillis: Long,
        timeout: Long,
        callback: ResultCallback<Result>
    ) {
        // Goes through requestAsyncWithBody, which passes an empty extra object because the body
        // is already given.
        requestAsyncWithBody(
            function,
            params,
            body,
            headers,
            POST_POST,
            useCache,
            cacheMillis,
            timeout,
            callback
        )
    }

    /**
     * 异步Put请求
     *
     * @param function    功能
     * @param params      参数
     * @param extraParams 额外的参数
     * @param callback
     */
    @JvmStatic
    fun putAsync(
        function: String,
        params: Map<String, Any?>?,
        extraParams: Map<String, Any?>?,
        headers: Map<String, String>?,
        useCache: Boolean,
        cacheMillis: Long,
        callback: ResultCallback<Result>
    ) {
        // Same flow as postAsync; performRequest sends extraParams as the PUT body, because
        // requestAsync passes no explicit body on this path.
        requestAsync(
            function,
            params,
            extraParams,
            headers,
            POST_PUT,
            useCache,
            cacheMillis,
            callback
        )
    }

    /**
     * 异步Delete请求
     *
     * @param function    功能
     * @param params      参数
     * @param extraParams 额外的参数
     * @param callback
     */
    @JvmStatic
    fun deleteAsync(
        function: String,
        params: Map<String, Any?>?,
        extraParams: Map<String, Any?>?,
        headers: Map<String, String>?,
        useCache: Boolean,
        cacheMillis: Long,
        callback: ResultCallback<Result>
    ) {
        // DELETE here carries a JSON body built from extraParams, since performRequest calls
        // delete(requestBody) for this method.
        requestAsync(
            function,
            params,
            extraParams,
            headers,
            POST_DELETE,
            useCache,
            cacheMillis,
            callback
        )
    }

    /**
     * 清除缓存
     *
     */
    @JvmStatic
    fun clearHttpCache() {
        // Only the OkHttp disk cache in cacheDir/HttpCache is emptied; files written by putCache
        // under cacheDir/AppApi are left in place.
        try {
            // If no client exists yet, this builds the shared one with a 20000 ms connect timeout,
            // and that timeout stays in effect for later requests until resetClient.
            val client = getClient(20000)
            client?.cache?.evictAll()
        } catch (t: Throwable) {
            // ignore
        }
    }

    /**
     * 协程Post请求
     *
     * @param function    功能
     */
    @JvmStatic
    suspend fun postSuspend(
        function: String = "",
        params: Map<String, Any?>? = null,
        extraParams: Map<String, Any?>? = null,
        headers: Map<String, String>? = null,
        useCache: Boolean = false,
        cacheMillis: Long = 0
    ): Result {
        // Failures while building or sending are reported as negative codes inside the returned
        // Result rather than thrown.
        return requestSuspend(
            function,
            params,
            extraParams,
            headers,
            POST_POST,
            useCache,
            cacheMillis
        )
    }

    @JvmStatic
    suspend fun postWithBodySuspend(
        function: String = "",
        params: Map<String, Any?>? = null,
        requestBody: RequestBody, headers: Map<String, String>? = null,
        useCache: Boolean = false,
        cacheMillis: Long = 0
    ): Result {
        // The given body is sent as is, and params still go into the query string.
        return requestBodySuspend(
            function,
            params,
            requestBody,
            headers,
            POST_POST,
            useCache,
            cacheMillis
        )
    }


    @JvmStatic
    suspend fun deleteBodySuspend(
        function: String = "",
        params: Map<String, Any?>? = null,
        requestBody: RequestBody, headers: Map<String, String>? = null,
        useCache: Boolean = false,
        cacheMillis: Long = 0
    ): Result {
        // Same path as postWithBodySuspend, but the request is built with delete(requestBody).
        return requestBodySuspend(
            function,
            params,
            requestBody,
            headers,
            POST_DELETE,
            useCache,
            cacheMillis
        )
    }

    /**
     * 发起异步请求
     */
    private fun requestAsync(
        function: String,
        params: Map<String, Any?>?, extraParams: Map<String, Any?>?, headers: Map<String, String>?,
        method: Int,
        useCache: Boolean, cacheMillis: Long,
        listener: ResultCallback<Result>
    ) {
        // Any exception while building the JSON or URL, or while handing the request off, is
        // turned into a -1002 error delivered to listener.onError on the calling thread.
        try {
            val data = JSONObject()
            if (params != null && !params.isEmpty()) {
                for (key in params.keys) {
                    // Keys are copied in the map's iteration order; with org.json, putting a null
                    // value removes the key, so null entries never reach the query.
                    data.put(key, params[key])
                }
            }

            val extra = JSONObject()
            if (extraParams != null && !extraParams.isEmpty()) {
                for (key in extraParams.keys) {
                    // extra is a JSONObject here even when empty, so POST, PUT and DELETE on this
                    // path send "{}" rather than no body.
                    extra.put(key, extraParams[key])
                }
            }

            // headers are not sent as HTTP headers; buildUrl uses them only to fill :key and {key}
            // placeholders in the path.
            val url = buildUrl(function, headers)

            // A timeout of 0 means performRequest adds no custom_timeout header.
            dispatchRequest(
                function,
                url,
                method,
                data,
                extra,
                null,
                useCache,
                cacheMillis,
                0,
                listener
            )
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "request: ",
                e
            )
            // -1002 marks a failure while preparing or dispatching, distinct from -1006, -1008 and
            // the negative HTTP codes set in HttpApiRequest.
            val result = Result()
            result.setCode(-1002)
            result.setMsg(e.message)
            listener.onError(result)
        }
    }

    private fun requestAsyncWithBody(
        function: String,
        params: Map<String, Any?>?,
        requestBody: RequestBody,
        headers: Map<String, String>?,
        method: Int,
        useCache: Boolean,
        cacheMillis: Long,
        timeout: Long,
        listener: ResultCallback<Result>
    ) {
        try {
            val data = JSONObject()
            if (params != null && !params.isEmpty()) {
                for (key in params.keys) {
                    data.put(key, params[key])
                }
            }

            val url = buildUrl(function, headers)

            // An empty JSONObject is passed as extra; performRequest prefers the non-null
            // requestBody, so this object is not serialized.
            dispatchRequest(
                function,
                url,
                method,
                data,
                JSONObject(),
                requestBody,
                useCache,
                cacheMillis,
                timeout,
                listener
            )
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "request: ",
                e
            )
            val result = Result()
            result.setCode(-1002)
            result.setMsg(e.message)
            listener.onError(result)
        }
    }

    /**
     * 协程请求
     */
    private suspend fun requestSuspend(
        function: String,
        params: Map<String, Any?>?, extraParams: Map<String, Any?>?, headers: Map<String, String>?,
        method: Int,
        useCache: Boolean, cacheMillis: Long
    ): Result {
        // Same error contract as requestAsync, but the -1002 Result is returned instead of being
        // sent to a listener.
        try {
            val data = JSONObject()
            if (params != null && !params.isEmpty()) {
                for (key in params.keys) {
                    data.put(key, params[key])
                }
            }

            val extra = JSONObject()
            if (extraParams != null && !extraParams.isEmpty()) {
                for (key in extraParams.keys) {
                    extra.put(key, extraParams[key])
                }
            }

            val url = buildUrl(function, headers)

            // A timeout of 0 adds no custom_timeout header, and retryCount 3 only affects
            // compareTo ordering; the retry budget inside performRequest is the fixed 2 used by
            // execute2.
            return execSuspendWithParams(
                function, url, method, 0, 3, data, extra,
                useCache, cacheMillis
            )
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "requestSuspend: ",
                e
            )
            val result = Result()
            result.setCode(-1002)
            result.setMsg(e.message)
            return result
        }
    }

    /**
     * 协程请求
     */
    private suspend fun requestBodySuspend(
        function: String,
        params: Map<String, Any?>?,
        requestBody: RequestBody,
        headers: Map<String, String>?,
        method: Int,
        useCache: Boolean, cacheMillis: Long
    ): Result {
        try {
            val data = JSONObject()
            if (params != null && !params.isEmpty()) {
                for (key in params.keys) {
                    data.put(key, params[key])
                }
            }
            val url = buildUrl(function, headers)
            // extraParams is passed as null here, so the POST or DELETE body is the given
            // requestBody.
            return execSuspendWithBody(
                function, url, method, 0, 3, data, requestBody,
                useCache, cacheMillis
            )
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "requestSuspend: ",
                e
            )
            val result = Result()
            result.setCode(-1002)
            result.setMsg(e.message)
            return result
        }
    }

    private fun dispatchRequest(
        function: String,
        url: String,
        method: Int, params: JSONObject, extraParams: JSONObject?, requestBody: RequestBody?,
        useCache: Boolean, cacheMillis: Long, timeout: Long,
        listener: ResultCallback<Result>?
    ) {
        // The retryCount of 3 here matches the value used on every other path in this object, so
        // compareTo returns 0 between these requests.
        execRequest(
            function,
            url,
            method,
            timeout,
            3,
            params,
            extraParams,
            requestBody,
            useCache,
            cacheMillis,
            listener
        )
    }

    /**
     * 发起异步请求
     */
    private fun execRequest(
        function: String,
        url: String,
        method: Int,
        timeout: Long,
        retryCount: Int,
        params: JSONObject,
        extraParams: JSONObject?,
        requestBody: RequestBody?,
        useCache: Boolean,
        cacheMillis: Long,
        listener: ResultCallback<Result>?
    ) {
        // Only params are logged, not extraParams or the body.
        Logger.debug(
            TAG,
            "execRequest function=" + function + "; url=" + url + "; method=" + method + "; params=" + params
        )
        val request = HttpApiRequest(
            function,
            url,
            method,
            timeout,
            retryCount,
            params,
            extraParams,
            requestBody,
            useCache,
            cacheMillis,
            listener
        )
        // HttpApiRequest is a Runnable whose run() performs the blocking call and invokes the
        // listener, so the result arrives on whichever thread the executor uses.
        RequestExecutor.get().execute(request)
    }

    private suspend fun execSuspendWithParams(
        function: String,
        url: String,
        method: Int,
        timeout: Long,
        retryCount: Int,
        params: JSONObject,
        extraParams: JSONObject?,
        useCache: Boolean,
        cacheMillis: Long
    ): Result {
        Logger.debug(
            TAG,
            "execRequest function=" + function + "; url=" + url + "; method=" + method + "; params=" + params
        )
        // withContext moves the blocking execute2 call onto RequestDispatcher and suspends the
        // caller until the Result is ready, so the calling coroutine's thread is not held by the
        // sleeps or network waits in performRequest.
        return withContext(RequestDispatcher.get()) {
            HttpApiRequest(
                function,
                url,
                method,
                timeout,
                retryCount,
                params,
                extraParams,
                null, useCache, cacheMillis
            ).execute2()
        }
    }

    private suspend fun execSuspendWithBody(
        function: String,
        url: String,
        method: Int,
        timeout: Long,
        retryCount: Int,
        params: JSONObject,
        requestBody: RequestBody?,
        useCache: Boolean,
        cacheMillis: Long
    ): Result {
        Logger.debug(
            TAG,
            "execRequest function=" + function + "; url=" + url + "; method=" + method + "; params=" + params
        )
        return withContext(RequestDispatcher.get()) {
            HttpApiRequest(
                function,
                url,
                method,
                timeout,
                retryCount,
                params,
                null,
                requestBody,
                useCache,
                cacheMillis
            ).execute2()
        }
    }

    /**
     * 构建url
     */
    private fun buildUrl(function: String, headers: Map<String, String>?): String {
        // AppConfig is looked up through ServiceLocator on each call rather than kept in this
        // object.
        val httpApis = ServiceLocator.get(
            AppConfig::class.java
        ).httpApis()
        // function is joined directly after version with no separator, so it has to carry its own
        // leading slash; host "H", version "v1" and function "/sticker/:id" give
        // "H/v1/sticker/:id".
        var url =
            TextUtils.concat(httpApis.host, "/", httpApis.version, function).toString()
        if (headers == null) {
            return url
        }
        // Each entry replaces every occurrence of both placeholder styles, inserting values
        // without URL encoding; with headers {"id" to "42"}, "H/v1/sticker/:id" becomes
        // "H/v1/sticker/42".
        for ((key, value) in headers) {
            if (StringUtils.contains(url, ":$key")) {
                url = url.replace(":$key", value)
            }
            if (StringUtils.contains(url, "{$key}")) {
                url = url.replace("{$key}", value)
            }
        }
        return url
    }

    /**
     * 重置请求客户端
     */
    private fun resetClient() {
        // The unsynchronized null check skips locking when there is nothing to drop; requests
        // already holding the old client keep using it.
        if (httpClient == null) return
        synchronized(HttpApiHelper::class.java) {
            httpClient = null
        }
    }


    /**
     * 获取缓存
     */
    private fun getCache(url: String, cacheMillis: Long, useCache: Boolean): String? {
        // An empty URL gives no key, so nothing is read.
        if (StringUtils.isEmpty(url)) return null

        // The MD5 of the full URL, query included, is the file name, so the same function with
        // different params maps to different files.
        val key = DpUtils.md5(url)

        Logger.info(
            TAG,
            "getCache: key=$key; url=$url"
        )

        try {
            val cachePath = getCachePath(key!!)
            if (cachePath == null) return null

            val mFile = File(cachePath)
            if (!mFile.exists()) {
                return null
            }

            // A cacheMillis of 0 selects the app-wide lifetime from AppConfig; getCachedString
            // always passes 0.
            val cacheTime = if (cacheMillis == 0L) ServiceLocator.get(AppConfig::class.java).cacheMillis() else cacheMillis
            val validTime = System.currentTimeMillis() - cacheTime
            // With useCache true, the file is returned whatever its age; with false, it must be
            // newer than the lifetime. For example, with a 60000 ms lifetime and a file written
            // 90000 ms ago, validTime (now - 60000) is later than lastModified, so null is
            // returned.
            if (!useCache && validTime > mFile.lastModified()) {
                return null
            }


            val result = FileCopier.toText(FileCopier.readBytes(mFile))
            if (StringUtils.isEmpty(result)) {
                // Empty content is treated as a broken entry, and the file is removed so it is not
                // read again.
                mFile.delete()
                return null
            }

            return result
        } catch (t: Throwable) {
            // Any failure reading the file is logged and reported as a miss.
            Logger.error(TAG, "getCache: ", t)
        }
        return null
    }

    /**
     * 按条件获取本地缓存的数据
     */
    @JvmStatic
    fun getCachedString(
        function: String,
        params: Map<String, Any?>?, headers: Map<String, String>?,
        useCache: Boolean
    ): String? {
        // Builds the same URL that HttpApiRequest.run uses for a GET (buildUrl, then
        // appendParams), so the MD5 key matches the file putCache wrote for that request.
        try {
            val data = JSONObject()
            if (params != null && !params.isEmpty()) {
                for (key in params.keys) {
                    data.put(key, params[key])
                }
            }
            val url = appendParams(
                buildUrl(
                    function,
                    headers
                ), data
            )
            // Only GET responses are stored, since HttpApiRequest turns useCache off for other
            // methods, so a lookup for a non-GET call finds nothing unless a GET used the same
            // URL.
            return getCache(url, 0, useCache)
        } catch (t: Throwable) {
        }
        // Exceptions are dropped and read as no cache.
        return null
    }

    /**
     * 获取缓存路径
     */
    private fun getCachePath(key: String): String? {
        // All API cache files share one flat directory; mkdir creates only this last level, which
        // relies on cacheDir already existing.
        val cachePath = AppContext.get().cacheDir.absolutePath + "/AppApi"
        val cacheDir = File(cachePath)
        if (!cacheDir.exists()) {
            val success = cacheDir.mkdir()
            if (!success) {
                Logger.warn(
                    TAG,
                    "obtainCachePath: create cache dir failed"
                )
                // getCache treats a null path as a cache miss.
                return null
            }
        }

        return "$cachePath/$key"
    }

    /**
     * 获取对应的http客户端
     *
     * @param timeout 链接超时时间
     * @return
     */
    private fun getClient(timeout: Long): OkHttpClient? {
        // Double-checked creation: the first caller builds the client with its timeout, and later
        // timeouts are ignored until resetClient clears the field.
        if (httpClient == null) {
            synchronized(HttpApiHelper::class.java) {
                if (httpClient == null) {
                    httpClient = newClientBuilder(timeout)
                        .build()
                }
            }
        }
        return httpClient
    }

    /**
     * Holds one API call with everything needed to send it; run() serves the callback path and
     * execute2() the suspend path, and both delegate to performRequest with a retry budget of 2.
     */
    class HttpApiRequest(
        private val mFunction: String,
        private val mUrl: String,
        private val method: Int,
        private val timeout: Long,
        private var retryCount: Int,
        private val mParams: JSONObject,
        private val extraParams: JSONObject? = null,
        private val requestBody: RequestBody? = null,
        useCache: Boolean,
        private val cacheMillis: Long,
        private val listener: ResultCallback<Result>? = null
    ) : Runnable, Comparable<HttpApiRequest> {
        /**
         * Set in init and true only for GET requests that asked for caching; it both allows
         * putCache and decides whether no-store is sent.
         */
        private var useCache: Boolean // 支持本地缓存

        /**
         * Produces labels such as "Get:/sticker" for the analytics events sent by recordStart and
         * recordTime.
         */
        private fun portalLabel(): String {
            val portal: String
            when (method) {
                POST_GET -> portal = "Get:$mFunction"
                POST_POST -> portal = "Post:$mFunction"
                POST_PUT -> portal = "Put:$mFunction"
                POST_DELETE -> portal = "Delete:$mFunction"
                else -> portal = "Unknown:$mFunction"
            }
            return portal
        }

        private fun performRequest(
            fullUrl: String,
            result: Result,
            retry: Int
        ): Result {
            // For POST, PUT and DELETE, an explicit requestBody wins; otherwise extraParams is
            // serialized as a UTF-8 JSON body.
            val reqBuilder = Request.Builder()
            when (method) {
                POST_GET -> reqBuilder.url(fullUrl)
                POST_POST -> {
                    val mediaType: MediaType =
                        "application/json; charset=utf-8".toMediaType()
                    val requestBody: RequestBody = this.requestBody
                        ?: extraParams.toString().toRequestBody(mediaType)
                    reqBuilder
                        .url(fullUrl)
                        .post(requestBody)
                }

                POST_PUT -> {
                    val mediaType: MediaType =
                        "application/json; charset=utf-8".toMediaType()
                    val requestBody: RequestBody = this.requestBody
                        ?: extraParams.toString().toRequestBody(mediaType)
                    reqBuilder
                        .url(fullUrl)
                        .put(requestBody)
                }

                POST_DELETE -> {
                    val mediaType: MediaType =
                        "application/json; charset=utf-8".toMediaType()
                    val requestBody: RequestBody =
                        this.requestBody ?: extraParams.toString().toRequestBody(mediaType)
                    reqBuilder
                        .url(fullUrl)
                        .delete(requestBody)
                }

                else -> reqBuilder.url(fullUrl)
            }
            // The token is read again on each attempt, so a token that becomes available between
            // retries is picked up.
            var token = ""
            val auth = ServiceLocator.get(AppConfig::class.java).authToken()
            token = auth ?: ""
            if (StringUtils.isEmpty(token)) {
                // A missing token is waited for: each retry sleeps 10 s on the current thread and
                // starts over. From run or execute2 (budget 2), that is two sleeps, 20 s in all,
                // before -401 "auth empty" is returned.
                if (retry <= 0) {
                    result.setCode(-401)
                    result.setMsg("auth empty")
                    return result
                } else {
                    Thread.sleep(10000)
                    return performRequest(fullUrl, result, retry - 1)
                }
            }

            // header() replaces any earlier value with the same name rather than adding a second
            // one.
            reqBuilder.header("Authorization", "Bearer $token")
            reqBuilder.header("OS", "android")
            // Retry carries the remaining budget, so the first attempt sends 2 and each retry
            // sends one less.
            reqBuilder.header("Retry", retry.toString())
            reqBuilder.header(
                "x-sticker-app",
                ServiceLocator.get(AppConfig::class.java).appHeader()
            )

            // country and lang come from the device's default Locale at the time of each attempt.
            val region = Locale.getDefault().country
            reqBuilder.header("country", region)
            val language = Locale.getDefault().language
            reqBuilder.header("lang", language)
            val abValue = ServiceLocator.get(AppConfig::class.java).abTestValue()
            if (!TextUtils.isEmpty(abValue)) {
                reqBuilder.header("x-abtest", abValue!!)
            }

            // 业务层手动传入自定义超时
            if (timeout > 0) {
                // Sent only when a caller gave a positive timeout, which only postWithBody can
                // supply.
                reqBuilder.header("custom_timeout", timeout.toString() + "")
            }
            if (!useCache) {
                // no-store tells OkHttp's disk cache not to keep this response; when useCache is
                // true, the default cache behaviour applies in addition to putCache.
                reqBuilder.cacheControl(CacheControl.Builder().noStore().build())
            }
            val request = reqBuilder.build()
            // The logged headers drop Authorization, so the token does not appear in this log
            // line.
            Logger.info(
                TAG,
                "request: url=" + request.url
                        + "; headers=" + request.headers.newBuilder().removeAll("Authorization").build()
                        + "; params=" + mParams + "; retry=" + retry
                        + "; with cache=" + this.useCache
            )

            // This timeout comes from AppConfig and only matters if getClient has to build the
            // client now; it shadows the per-request timeout field.
            val timeout = ServiceLocator.get(AppConfig::class.java).httpApis()
                .timeout.toLong()
            val client = getClient(timeout)!!
            // execute() blocks the current thread and throws IOException on network failure, which
            // run and execute2 map to -1008.
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // string() reads the whole body into memory and closes it.
                val responseBodyStr = response.body!!.string()
                Logger.info(TAG, "Response body = $responseBodyStr")
                // A fresh Result is returned on success, so the one passed in is used only for
                // failures; 10000 is the success code.
                val result4 = Result()
                result4.setInfo("$fullUrl > $mParams")
                result4.setCode(10000)
                result4.setMsg("success online")
                result4.setContent(responseBodyStr)

                if (this.useCache) {
                    // Stored under fullUrl, the URL with its query, which matches the key
                    // getCachedString computes.
                    putCache(fullUrl, responseBodyStr)
                }
                return result4
            } else {
                Logger.debug(
                    TAG,
                    "request failed: code=" + response.code
                )
                if (response.code == 401 && retry > 0) {
                    ServiceLocator.get(AppConfig::class.java).clearAuth()
                    // On a 401 with budget left, the stored auth is cleared and the whole request
                    // is rebuilt with one less retry, so a server that keeps answering 401 ends it.
                    return performRequest(fullUrl, result, retry - 1)
                }
                // Failures other than a retried 401 are reported as the negated HTTP status; for
                // example, 404 becomes -404.
                result.setCode(-response.code)
                result.setMsg(response.message)
            }
            return result
        }

        /**
         * 记录时间
         */
        private fun recordTime(success: Boolean, stamp: Long) {
            // isTimingEnabled returns true, so timing is always logged and sent to Analytics.
            if (!isTimingEnabled) {
                return
            }

            // Elapsed time is bucketed by formatElapsed before logging, so analytics receives a
            // small set of values.
            val ss = formatElapsed(System.currentTimeMillis() - stamp)

            if (success) {
                Logger.debug(
                    TAG,
                    "RecordTime Success -> " + this.mFunction + " : " + ss
                )
                Analytics.logEvent(
                    "HttpApi_Request_Success", mapOf(
                        "portal" to this.portalLabel(),
                        "time" to ss
                    )
                )
            } else {
                Logger.debug(
                    TAG,
                    "RecordTime Failed  -> " + this.mFunction + " : " + ss
                )
                Analytics.logEvent(
                    "HttpApi_Request_Fail", mapOf(
                        "portal" to this.portalLabel(),
                        "time" to ss
                    )
                )
            }
        }

        /**
         * 记录开始
         */
        private fun recordStart() {
            if (!isTimingEnabled) {
                return
            }
            Logger.debug(
                TAG,
                "RecordTime Start -> " + this.mFunction
            )
            Analytics.logEvent(
                "HttpApi_Request_Start", mapOf(
                    "portal" to this.portalLabel()

                )
            )
        }


        private fun formatElapsed(elapsed: Long): String {
            // Takes whole seconds rounded down, plus one: 0 ms gives "=1s" and 18999 ms gives
            // "=19s". At 19000 ms the value is 20, which falls into "<25s", and 49000 ms or more
            // gives ">>50s".
            val ts = (elapsed / 1000).toInt() + 1
            return if (ts < 20) {
                "=" + ts + "s"
            } else if (ts < 25) {
                "<25s"
            } else if (ts < 35) {
                "<35s"
            } else if (ts < 50) {
                "<50s"
            } else {
                ">>50s"
            }
        }

        /**
         * Runs the whole request on the executor thread, then calls onSuccess or onError on that
         * same thread.
         */
        override fun run() {
            val stamp = System.currentTimeMillis()
            recordStart()

            var result = Result()
            result.setInfo("$mUrl > $mParams")

            Logger.format(
                TAG,
                "%s() Request body = %s",
                mUrl,
                mParams.toString()
            )
            try {

                // The query is built from mParams for every method, so POST, PUT and DELETE also
                // carry params in the URL.
                val result2 = performRequest(appendParams(mUrl, mParams), result, 2)
                Logger.debug(
                    TAG,
                    result2.toString()
                )
                result = result2
            } catch (e: IOException) {
                Logger.printStackTrace(TAG, e)
                result.setCode(-1008)
                result.setMsg(e.message)
                result.setError(e.javaClass.name)
                Logger.format(
                    TAG,
                    "http *%s* error : params *IO* error; url : %s ; detail : %s",
                    mUrl,
                    mParams.toString(),
                    e.message
                )
                // An IOException drops the shared client, so the next request builds a new one
                // with the current AppConfig timeout.
                resetClient()
            } catch (t: Exception) {
                // Anything else, including an InterruptedException from the token wait, ends as
                // -1006 with the exception's class name as the error.
                result.setCode(-1006)
                result.setMsg(t.message)
                result.setError(t.javaClass.name)
                Logger.format(
                    TAG,
                    "http *%s* error : invoke *unknow* error; url : %s ; detail : %s",
                    mUrl, mParams.toString(), t.message
                )
            }

            // recordTime and the callback choice both go by result.isSuccess().
            recordTime(result.isSuccess(), stamp)

            if (result.isSuccess()) {
                listener?.onSuccess(result)
            } else {
                listener?.onError(result)
            }
        }

        /**
         * Same flow as run() but returns the Result instead of using the listener, so it blocks
         * the thread it is called on.
         */
        fun execute2(): Result {
            val stamp = System.currentTimeMillis()
            recordStart()

            var result = Result()
            result.setInfo("$mUrl > $mParams")

            Logger.format(
                TAG,
                "%s() Request body = %s",
                mUrl,
                mParams.toString()
            )


            try {

                val result2 = performRequest(appendParams(mUrl, mParams), result, 2)
                Logger.debug(
                    TAG,
                    result2.toString()
                )
                result = result2
            } catch (e: IOException) {
                Logger.printStackTrace(TAG, e)
                result.setCode(-1008)
                result.setMsg(e.message)
                result.setError(e.javaClass.name)
                Logger.format(
                    TAG,
                    "http *%s* error : params *IO* error; url : %s ; detail : %s",
                    mUrl,
                    mParams.toString(),
                    e.message
                )
                // As in run(), an IO failure makes later requests build a new client.
                resetClient()
            } catch (t: Exception) {
                result.setCode(-1006)
                result.setMsg(t.message)
                result.setError(t.javaClass.name)
                Logger.format(
                    TAG,
                    "http *%s* error : invoke *unknow* error; url : %s ; detail : %s",
                    mUrl, mParams.toString(), t.message
                )
            }

            recordTime(result.isSuccess(), stamp)

            return result
        }

        /**
         * Orders requests by ascending retryCount; every helper in this object creates them with
         * 3, so the comparison between them is 0.
         */
        override fun compareTo(other: HttpApiRequest): Int {
            return this.retryCount - other.retryCount
        }

        private val isTimingEnabled: Boolean
            get() = true

        init {
            // Caching is limited to GET: any other method ends with useCache false, so its
            // responses get no-store and are not written by putCache.
            this.useCache = useCache && method == POST_GET
        }
    }

    /**
     * 放入到缓存
     */
    private fun putCache(url: String, responseBody: String) {
        // Empty URLs or bodies are not stored.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(responseBody)) return
        // A body of an empty JSON array is also skipped, so a later lookup finds no file for that
        // URL.
        if (StringUtils.equals(responseBody, "[]")) return

        val key = DpUtils.md5(url)

        Logger.info(
            TAG,
            "putCache: key=$key; url=$url"
        )

        val cachePath = getCachePath(key!!)
        if (StringUtils.isEmpty(cachePath)) {
            return
        }

        // The modification time set by this write is what getCache compares against the lifetime.
        FileUtils.writeBytes(cachePath, responseBody.toByteArray())
    }

    /**
     * 拼接url和请求数据
     */
    fun appendParams(preUrl: String, params: JSONObject): String {
        // Each JSON key is added as a query parameter, with Uri.Builder encoding its value;
        // "H/v1/list" with {"page":2} gives "H/v1/list?page=2". Values go through optString, so
        // numbers, booleans and nested objects appear as text.
        val builder = Uri.parse(preUrl).buildUpon()
        val it = params.keys()
        while (it.hasNext()) {
            val key = it.next()
            val value = params.optString(key) ?: continue
            builder.appendQueryParameter(key, value)
        }
        return builder.build().toString()
    }

    /**
     * 创建默认的okHttpClient的builder
     *
     * @param timeout 超时
     * @return
     */
    fun newClientBuilder(timeout: Long): OkHttpClient.Builder {
        // The logging interceptor hides Authorization values and logs full bodies only when
        // ConfigValues enables HTTP logging.
        val interceptor = HttpLoggingInterceptor()
        interceptor.redactHeader("Authorization")
        if (ConfigValues.isHttpLogEnabled()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE)
        }
        // Application interceptors run in the order added, before the network interceptor.
        // Responses go to a 50 MB disk cache in cacheDir/HttpCache, and timeout sets only the
        // connect timeout, in milliseconds.
        return OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(AuthInterceptor())
            .addInterceptor(LanguageInterceptor())
            .addInterceptor(interceptor)
            .addNetworkInterceptor(NetworkCacheInterceptor())
            .cache(Cache(File(AppContext.get().cacheDir, "HttpCache"), 50L * 1024 * 1024))
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
    }

    /**
     * Method codes compared in performRequest and portalLabel; any other value builds a plain
     * request with only the URL set, which OkHttp sends as GET.
     */
    private const val POST_GET = 100
    private const val POST_POST = 101
    private const val POST_PUT = 102
    private const val POST_DELETE = 103
    /**
     * Log tag for the messages from this object and its request class.
     */
    private const val TAG = "Cloud.HttpApiHelper"
}
