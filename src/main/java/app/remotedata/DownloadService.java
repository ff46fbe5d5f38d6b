/*
 * Retrofit interface that streams the response body of a GET to a full URL.
 */
package app.remotedata;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {

    @GET
    @Streaming
    Call<ResponseBody> download(@Url String url);
}
