/*
 * Base for Retrofit-backed requests: requestData stores the handler and asks the subclass to build
 * its call, and startService runs that call asynchronously and reports the outcome to the handler.
 * Subclasses build their service through createService, which uses the injected Gson adapter and
 * HTTP client.
 */
package com.ixmerex.fan.app.network

import com.ixmerex.fan.app.utils.diagnostics.DiagnosticLogger
import org.koin.java.KoinJavaComponent.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

abstract class BaseRequest<Pojo> {
    var call: Call<Pojo>? = null
    var responseHandler: ResponseHandler<Pojo>? = null
    internal var result: Pojo? = null

    /**
     * Resolved lazily by Koin on first access, which happens in createService.
     */
    private val baseService: BaseRequestService by inject(BaseRequestService::class.java)

    protected abstract fun createCall()

    fun <T> createService(serviceClass: Class<T>, baseUrl: String): T {
        // Scalars is registered before Gson, so String and primitive bodies are converted as plain
        // text and the rest falls to Gson; clientBuilder must be non-null.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(baseService.buildGsonAdapter()))
            .client(baseService.clientBuilder!!.build())
            .build()
        return retrofit.create(serviceClass)
    }

    fun requestData(responseHandler: ResponseHandler<Pojo>) {
        this.responseHandler = responseHandler
        createCall()
    }

    /**
     * Does nothing while call is null.
     */
    fun startService() {
        // A copy of the call is enqueued so the original can be started again
        call?.clone()?.enqueue(object : Callback<Pojo> {
            override fun onFailure(call: Call<Pojo>, t: Throwable) {
                // Transport failures have no HTTP status, so they are reported with code -1.
                responseHandler?.onError(
                    BaseError(
                        -1,
                        t.localizedMessage ?: "Network error",
                        t
                    )
                )
            }

            override fun onResponse(call: Call<Pojo>, response: Response<Pojo>) {
                val headerFunctionName = response.headers()["fanx-api-function-name"]
                DiagnosticLogger.log("Authenticate post response headers: id = ${response.headers()["fanx-api-request-id"]} name = $headerFunctionName")

                // Any status below 300 counts as success even with a null body: a 204 gives
                // onSuccess(null, 204), while a 302 or 404 becomes an error carrying that code.
                if (response.code() < 300) {
                    responseHandler?.onSuccess(
                        response.body(),
                        response.code()
                    )
                }
                else {
                    responseHandler?.onError(
                        BaseError(
                            response.code(),
                            response.message(),
                            HttpException(response)
                        )
                    )
                }
            }
        })
    }
}
