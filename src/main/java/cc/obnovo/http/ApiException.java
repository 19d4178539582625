/*
 * Carries an API or transport failure as an unchecked exception, holding the HTTP status, an
 * app-level code, a message and optional JSON error detail. One constructor copies these from a
 * parsed HttpResponse, and the other wraps any Throwable with status 0 and OTHER_EXCEPTION_CODE.
 * The subscribers in this package turn it into their onFailure arguments.
 */
package cc.obnovo.http;

import com.google.gson.JsonElement;

/**
 * 运行时异常，数据错误
 */
public class ApiException extends RuntimeException {

    /**
     * 表示未知错误
     */
    public static final int OTHER_EXCEPTION_CODE = Integer.MIN_VALUE;

    private int status;
    private int code;
    private String message;
    /**
     * Both constructors leave this null. Gson building an ApiException from an error body in
     * HttpResponseSubscriber can fill it, along with the other fields, by matching names.
     */
    private String file;
    private JsonElement error;

    public ApiException(HttpResponse response) {
        status = response.getStatus();
        code = response.getCode();
        message = response.getMessage();
        file = null;
        error = response.getError();
    }

    public ApiException(Throwable throwable) {
        status = 0;
        code = OTHER_EXCEPTION_CODE;
        // Takes the wrapped throwable's message, which may be null.
        message = throwable.getMessage();
        file = null;
        error = null;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    /**
     * Overridden because the superclass message is never set, and this field holds the real text.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public String getFile() {
        return file;
    }

    public JsonElement getError() {
        return error;
    }
}
