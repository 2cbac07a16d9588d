/*
 * Checks how RxSubscriber.onError maps each kind of Throwable to the message and code handed to
 * onFailure, without any network. Each case builds a throwaway subscriber, calls onError directly
 * and compares the text its callbacks recorded.
 */
package com.ralrario.foundation.net.core;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParseException;
import com.ralrario.foundation.net.exception.ServerException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RxSubscriberTest {

    @Test
    public void eachFailureKindMapsToItsMessageAndCode() {
        // Exceptions that carry no status report -1, while HttpException and ServerException pass
        // their own code through. Codes with no message of their own, such as HTTP 500 or
        // ServerException 1001, get the generic text, and an unrecognised exception type gets a
        // fallback text that is not the same string.
        assertFailure(new UnknownHostException(), "网络异常，请检查网络后重试 -1");
        assertFailure(http(403), "请求被拒绝，请联系客服处理 403");
        assertFailure(http(404), "您访问的资源不可用，请联系客服处理 404");
        assertFailure(http(500), "请求失败，稍后重试 500");
        assertFailure(new SocketTimeoutException(), "网络连接超时 -1");
        assertFailure(new JsonParseException("x"), "解析错误 -1");
        assertFailure(new JSONException("x"), "解析错误 -1");
        assertFailure(new ConnectException(), "网络连接失败 -1");
        assertFailure(new ServerException(500, "x"), "服务器接口异常，请稍后重试 500");
        assertFailure(new ServerException(502, "x"), "服务器网关出错，请稍后重试 502");
        assertFailure(new ServerException(503, "x"), "服务器维护中，请稍后重试 503");
        assertFailure(new ServerException(504, "x"), "服务器请求超时，请稍后重试 504");
        assertFailure(new ServerException(1001, "x"), "请求失败，稍后重试 1001");
        assertFailure(new IllegalStateException(), "请求失败，请稍后重试 -1");
    }

    private static HttpException http(int code) {
        // Builds the HttpException a failed Retrofit call would carry: the given status, an empty
        // body and no media type.
        return new HttpException(Response.error(code, ResponseBody.create("", null)));
    }

    private static void assertFailure(Throwable error, String expected) {
        // Collects both callbacks in call order, so the expected "complete " prefix proves
        // onComplete ran, and ran before onFailure.
        StringBuilder got = new StringBuilder();
        new RxSubscriber<Object>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onComplete() {
                got.append("complete ");
            }

            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(String msg, int code) {
                got.append(msg).append(' ').append(code);
            }
        }.onError(error);
        assertEquals("complete " + expected, got.toString());
    }
}
