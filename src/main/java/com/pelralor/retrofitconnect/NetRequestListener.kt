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
     * @param barcode        for actual response barcode
     */

    fun onReceiveResult(requestTypeNew: Int, response: Response<*>, barcode: String)

    /**
     * @onReceiveError method
     * Listener for error results from the services request.
     *
     * @param requestTypeNew for encoded with requestTypeNew
     * @param error          for reponse code
     * @param barcode        for actual response barcode
     */

    fun onReceiveError(requestTypeNew: Int, error: String, barcode: String)

}
