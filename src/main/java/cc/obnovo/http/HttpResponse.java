/*
 * Holds the server's unified reply envelope. It has getters only, so its fields are set by
 * whatever decodes the JSON. HttpResponseFunc returns data when code is 0 and throws ApiException
 * otherwise.
 */
package cc.obnovo.http;

import com.google.gson.JsonElement;

/**
 * 服务器返回的统一格式: {"status":200,"code":0,"message":"ok","data":{...},"extra":{...}}
 */
public class HttpResponse<T> {

    private int status;
    private int code;
    private String message;
    private T data;
    /**
     * Kept as a raw JsonElement, so how the error body is read is left to the caller.
     */
    private JsonElement error;
    private HttpResponseExtra extra;

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public JsonElement getError() {
        return error;
    }

    public HttpResponseExtra getExtra() {
        return extra;
    }
}
