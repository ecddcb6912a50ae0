package com.evredex.swappmarket.network.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * byte[] 请求体以 application/x-protobuf 发送，应答体原样读成 byte[]，由调用方 parseFrom。
 */
public class ProtobufConverterFactory extends Converter.Factory {

    private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");

    public static ProtobufConverterFactory create() {
        return new ProtobufConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != byte[].class) {
            return null;
        }
        return new Converter<ResponseBody, byte[]>() {
            @Override
            public byte[] convert(ResponseBody value) throws java.io.IOException {
                try {
                    return value.bytes();
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type != byte[].class) {
            return null;
        }
        return new Converter<byte[], RequestBody>() {
            @Override
            public RequestBody convert(byte[] value) {
                return RequestBody.create(PROTOBUF, value);
            }
        };
    }
}
