/*
 * Retrofit 1 interface for a reverse location lookup by latitude and longitude. The fixed query
 * asks for JSON with address details at zoom 17, and the void method delivers its result
 * asynchronously through the Callback.
 */
package com.galvovex.api;

import com.galvovex.model.Response.OpenMapResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface OpenMapAPI {

	@GET("/reverse?format=json&zoom=17&addressdetails=1")
	@Headers({"Accept: application/json;versions=1", "User-Agent: GalvoVex(Android)"})
	void getLocation(@Query("lat") String lat, @Query("lon") String lon, Callback<OpenMapResponse> cb);

}
