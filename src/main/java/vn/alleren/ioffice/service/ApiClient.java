package vn.alleren.ioffice.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit clients for the REST server and the sign-in server. Callbacks come on the main thread;
 * the Authorization header set by setAuthorization goes with every later request of every client.
 */
public class ApiClient {
    private static String authorization;

    public static void setAuthorization(String token) {
        authorization = token;
    }

    public static Retrofit getClient(Context context, String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> authorization == null || authorization.isEmpty()
                        ? chain.proceed(chain.request())
                        : chain.proceed(chain.request().newBuilder().header("Authorization", authorization).build()))
                .build();
        // Scalars first: ApiService posts ready JSON strings.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    public static Retrofit getClientAuth(Context context, String baseUrl) {
        return getClient(context, baseUrl);
    }
}
