/*
 * Declares currency-setting calls that read and write the same currency_set/init path, plus an
 * exchange-rate lookup.
 */
package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponse;

import com.google.gson.JsonElement;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 币种设置
 */
public interface CurrencySetService {

    @GET("currency_set/init")
    Observable<HttpResponse<JsonElement>> currencyInit();

    /**
     * Same path as currencyInit but sent as a POST, and it replies with the updated User.
     */
    @FormUrlEncoded
    @POST("currency_set/init")
    Observable<HttpResponse<User>> currencySet(@Field("currency") String currency);

    @GET("exchange_rate")
    Observable<HttpResponse<JsonElement>> exchangeRate();

}
