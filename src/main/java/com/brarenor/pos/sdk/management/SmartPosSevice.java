/*
 * Declares the management server endpoints as a Retrofit interface. Each method POSTs a
 * CILRequest, serialized by the Gson converter, to a path relative to
 * Config.ManagementServer.BASE_ADDR and returns an RxJava Observable of the decoded reply.
 * Obtaining it through ApiClient.getInstance means every call is signed and its response checked
 * by that client's interceptor. With Retrofit's RxJava adapter, the request is sent only when the
 * Observable is subscribed.
 */
package com.brarenor.pos.sdk.management;

import com.brarenor.pos.sdk.CILCardBinInfo;
import com.brarenor.pos.sdk.CILRequest;
import com.brarenor.pos.sdk.CILResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface SmartPosSevice {

    @POST("merServPlat/trans/findTrans.json")
    Observable<CILResponse> downloadBills(@Body CILRequest request);

    @POST("merServPlat/intellectTerm/activeCode.json")
    Observable<CILResponse> activeDeviceWithCode(@Body CILRequest request);

    @POST("merServPlat/intellectTerm/getMerName.json")
    Observable<CILResponse> getMerchantInfo(@Body CILRequest request);

    @POST("merServPlat/intellectTerm/active.json")
    Observable<CILResponse> activeDevice(@Body CILRequest request);

    @POST("merServPlat/intellectTerm/notifyActived.json")
    Observable<CILResponse> notifyActived(@Body CILRequest request);

    @POST("merServPlat/intellectTerm/loadTermInfo.json")
    Observable<CILResponse> downloadParameters(@Body CILRequest request);

    @POST("merServPlat/trans/findTransSumInfo.json")
    Observable<CILResponse> downloadStat(@Body CILRequest request);

    @POST("merServPlat/trans/getTransSettle.json")
    Observable<CILResponse> downloadTransSettle(@Body CILRequest request);

    @POST("merServPlat/intellectTerm/updateDeviceToken.json")
    Observable<CILResponse> uploadDeviceToken(@Body CILRequest request);

    /**
     * The only endpoint whose reply is decoded as CILCardBinInfo instead of CILResponse.
     */
    @POST("merServPlat/intellectTerm/loadBINInfo.json")
    Observable<CILCardBinInfo> loadBinInfo(@Body CILRequest request);

}
