/*
 * Declares the three POST endpoints as RxJava Observables that wrap ResponModel. config and verify
 * send no body and pass the token as a mactoken header, while login sends form fields.
 */
package com.elvitia.machine.net;

import com.elvitia.machine.bean.RespDeviceConfig;
import com.elvitia.machine.bean.RespDeviceVerify;
import com.elvitia.machine.bean.RespLogin;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RetrofitApiService {

    /**
     * 获取设备配置，请求头携带 mactoken
     */
    @POST("api/book/device_config")
    Observable<ResponModel<RespDeviceConfig>> config(@Header("mactoken") String maxtoken);
    /**
     * 设备验证，请求头携带 mactoken
     */
    @POST("api/book/device_verify")
   Observable<ResponModel<RespDeviceVerify>> verify(@Header("mactoken") String maxtoken);

    @FormUrlEncoded
    @POST("api/book/mac_login")
   Observable<ResponModel<RespLogin>> login(@Field("school_code") int school_code,@Field("mac") String mac,@Field("passwd") String passwd);
}
