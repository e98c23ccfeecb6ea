package com.pelralor.retrofitconnect

import retrofit2.Response

/**
 * callback for actual services requests.
 */

interface NetRequestListener {
    /**
     * @onReceiveResult method
     * Listener for results from the services request.
     *
     * @param requestTypeNew for encoded with requestTypeNew
     * @param response       for actual response from the requested service
     * @param apiurl         the request URL with its form fields
     */

    fun onReceiveResult(requestTypeNew: Int, response: Response<*>, apiurl: String)

    /**
     * @onReceiveError method
     * Listener for error results from the services request.
     *
     * @param requestTypeNew for encoded with requestTypeNew
     * @param error          for reponse code
     * @param apiurl         the request URL with its form fields
     */

    fun onReceiveError(requestTypeNew: Int, error: String, apiurl: String)

}
