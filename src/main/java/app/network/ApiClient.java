/*
 * Builds one shared Retrofit ApiService on first request, with Gson parsing and the app's own HTTP
 * client.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one ApiService, built on first use. The base URL is the system property shop.api.url, or
 * the shop's own address. Callbacks are posted to the main looper.
 */
public final class ApiClient {
    private static ApiService service;

    public static String baseUrl() {
        return System.getProperty("shop.api.url", "https://shop-api.example/api/");
    }

    /**
     * synchronized so two threads calling first at once cannot each build a service; later calls
     * just return the cached one.
     */
    public static synchronized ApiService getApi() {
        if (service == null) {
            // The base URL is read once here, so changing the property after the first call has no
            // effect.
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .client(ApiHttpClient.createHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }
}
