package com.evredex.swappmarket.network.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * 市场接口：命令号在路径中，请求体是序列化的 protobuf 消息。
 */
public interface ApiService {

    @POST("api/{cmd}")
    Call<byte[]> postCall(@Path("cmd") int cmd, @Body byte[] body);

    @POST("api/{cmd}")
    Observable<byte[]> postObservable(@Path("cmd") int cmd, @Body byte[] body);
}
