/*
 * Fetches a file from a caller-given URL as a raw, streamed response body.
 */
package cc.obnovo.http.apiservices;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface FileDownloadService {

    @Streaming
    @GET
    Observable<okhttp3.ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

}
