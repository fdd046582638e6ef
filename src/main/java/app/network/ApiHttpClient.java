/*
 * Builds an OkHttpClient with one interceptor, which sets an Authorization header from
 * AppSession.token on each request. The class is a singleton with a private constructor.
 * createHttpClient is static and makes a new builder each time, so every call returns a separate
 * client. Any exception thrown while building is rethrown wrapped in a RuntimeException.
 */
package app.network;

import java.io.IOException;

import app.logging.AppSession;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ApiHttpClient {

    public static final ApiHttpClient instance = new ApiHttpClient();

    private ApiHttpClient() {
    }

    public static final OkHttpClient createHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Adds the session's bearer token to every request.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // The token is read when each request is sent, not when the client is built,
                    // so a later change to AppSession.token reaches clients built earlier; a null
                    // token produces the value "Bearer null".
                    return chain.proceed(chain.request().newBuilder().addHeader("Authorization", "Bearer " + AppSession.token).build());

                }
            });
            return builder.build();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

}
