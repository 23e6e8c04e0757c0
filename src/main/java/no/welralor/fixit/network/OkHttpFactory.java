package no.welralor.fixit.network;

import java.util.concurrent.TimeUnit;

import no.welralor.fixit.network.interceptor.FixitInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

final class OkHttpFactory {
    private static final int CONNECT_TIMEOUT = 15;
    private static final int WRITE_TIMEOUT = 30;
    private static final int READ_TIMEOUT = 30;

    private OkHttpFactory() {

    }

    static OkHttpClient getOkHttpClient() {
        // Every call builds a new client with its own connection pool. Interceptors run in the
        // order added, so the logger sees requests after FixitInterceptor has changed them. The
        // logger is set to NONE so no requests or response bodies are written to the log.
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new FixitInterceptor())
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .build();
    }
}
