/*
 * Builds and caches the app's HTTP stack: a single Network instance sends three feed GET requests
 * through OkHttp, each queued to run in the background, with results sent back through an
 * OnResponseListener. The companion object holds a separate chain of lazily created values:
 * retrofit needs ok3 and gson, odinApi is created from retrofit, and repository wraps odinApi, so
 * first use of repository builds the whole chain. getInstance creates the Network object once,
 * behind double-checked locking.
 */
package no.welralor.fixit.network

import com.belvoto.utils.schedulers.RxSchedulersProvider
import com.belvoto.utils.schedulers.SchedulerProvider
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.network.interceptor.FixitInterceptor
import no.welralor.fixit.network.job.executor.JobExecutor
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor
import no.welralor.fixit.network.job.executor.UiThreadExec
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.ISODateTimeFormat
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

class Network {

    private val mOkHttpClient: OkHttpClient

    internal object Requests {
        /**
         * Evaluated when Requests is first used, so the base URL is read from the application at
         * that moment and never re-read afterward.
         */
        val BASE_URL = FixITCoreApplication.getWebserviceURL()
        val GET_VISITS_FEED = "/GetVisitsFeed"
        val GET_ACTIONS_FEED = "/GetActionFeed"
        val GET_RECENTLY_BOUGHT_FEED = "/GetRecentlyBoughtFeed"
    }

    /**
     * Receives the outcome of a queued call; DefaultCallback decides which method fires for a
     * given response.
     */
    interface OnResponseListener {
        fun onResponse(response: Response?)

        fun onError(response: Response?)

        fun onFailure(e: IOException?)
    }

    /**
     * Private so getInstance is the only way to create a Network; this client comes from
     * OkHttpFactory, not from the companion's ok3.
     */
    private constructor() {
        mOkHttpClient = OkHttpFactory.getOkHttpClient()
    }

    /**
     * Queues the request on OkHttp's dispatcher and returns at once, so the caller can cancel
     * through the returned Call; site "12" yields the query
     * ?site=12&requestVersion=2.4&appVersion=1.9.3 after the visits path.
     */
    fun getVisitsFeed(responseListener: OnResponseListener, site: String): Call {
        val url = (Requests.BASE_URL + Requests.GET_VISITS_FEED).toHttpUrlOrNull()
        // toHttpUrlOrNull returns null only for a malformed URL. A well-formed base URL setting
        // parses, so this never throws.
        val builder = url!!.newBuilder()
        builder.addQueryParameter("site", site)

        builder.addQueryParameter("requestVersion", "2.4")
        builder.addQueryParameter("appVersion", "1.9.3")

        val request = Request.Builder()
                .url(builder.build())
                .build()

        val call = mOkHttpClient.newCall(request)

        call.enqueue(DefaultCallback(responseListener))
        return call
    }

    /**
     * Unlike the other feeds, takes a numeric id sent as siteId and asks for requestVersion 2.3;
     * site 7 yields ?siteId=7&requestVersion=2.3&appVersion=1.9.3.
     */
    fun getActionsFeed(responseListener: OnResponseListener, site: Int): Call {
        val url = (Requests.BASE_URL + Requests.GET_ACTIONS_FEED).toHttpUrlOrNull()

        val builder = url!!.newBuilder()
        builder.addQueryParameter("siteId", site.toString())

        builder.addQueryParameter("requestVersion", "2.3")
        builder.addQueryParameter("appVersion", "1.9.3")

        val request = Request.Builder()
                .url(builder.build())
                .build()

        val call = mOkHttpClient.newCall(request)
        call.enqueue(DefaultCallback(responseListener))

        return call
    }

    /**
     * Same request shape as getVisitsFeed, sent to the recently bought path.
     */
    fun getRecentlyBoughtFeed(responseListener: OnResponseListener, site: String): Call {
        val url = (Requests.BASE_URL + Requests.GET_RECENTLY_BOUGHT_FEED).toHttpUrlOrNull()

        val builder = url!!.newBuilder()
        builder.addQueryParameter("site", site)

        builder.addQueryParameter("requestVersion", "2.4")
        builder.addQueryParameter("appVersion", "1.9.3")

        val request = Request.Builder()
                .url(builder.build())
                .build()

        val call = mOkHttpClient.newCall(request)

        call.enqueue(DefaultCallback(responseListener))
        return call
    }

    companion object {

        private val CONNECT_TIMEOUT_MILLIS = 20
        private val READ_TIMEOUT_MILLIS = 60

        private val loggerInterceptor= HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)

        /**
         * Used by retrofit; Stetho and HttpLoggingInterceptor run as network interceptors on each
         * request sent over the wire, while FixitInterceptor runs once per application-level call.
         * Reads time out after 60 s, connects after 20 s.
         */
        private val ok3 by lazy {
            OkHttpClient.Builder()
                .addNetworkInterceptor(StethoInterceptor())
                .addNetworkInterceptor(HttpLoggingInterceptor())
                .addInterceptor(loggerInterceptor)
                .addInterceptor(FixitInterceptor())
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build()
        }

        val gson by lazy {
            // setDateFormat covers java.util.Date fields; LocalDate fields are read from text with
            // a two-digit day, two-digit month and four-digit year separated by dots.
            GsonBuilder().setDateFormat(DateFormat.FULL, DateFormat.FULL)
                .registerTypeAdapter(LocalDate::class.java,
                    JsonDeserializer { json, _, _ ->
                        LocalDate.parse(json.asString, DateTimeFormat.forPattern("dd.MM.yyyy"))
                    })
                .registerTypeAdapter(DateTime::class.java,
                    JsonSerializer<DateTime> { src, _, _ ->
                        JsonPrimitive(ISODateTimeFormat.dateTime().print(src))
                    })
                .registerTypeAdapter(DateTime::class.java,
                    JsonDeserializer { json, _, _ ->
                        val format = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")

                        // A new SimpleDateFormat is built for each value because that class keeps
                        // mutable parse state, so concurrent parses never share one; unparseable
                        // text prints the stack trace and leaves the field null.
                        try {
                            val date = format.parse(json.asString)
                            DateTime(date?.time ?: 0L)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                            null
                        }
                    })
                .create()
        }

        /**
         * The slash is appended because Retrofit rejects a base URL that does not end in one;
         * bodies go through the gson above, and endpoints may return RxJava 2 types.
         */
        val retrofit by lazy {
            Retrofit.Builder()
                .client(ok3)
                .baseUrl(Requests.BASE_URL + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        // Uses volatile to ensure multi-programming operations will not be reordered
        @Volatile
        private var sNetwork: Network? = null

        /**
         * First access also builds retrofit, ok3 and gson if they do not exist yet.
         */
        @JvmStatic
        val odinApi by lazy {
            retrofit.create(OdinApi::class.java)
        }

        /**
         * Wraps odinApi and is shared by every caller for the life of the process.
         */
        @JvmStatic
        val repository by lazy {
            RemoteDataApiSource(odinApi)
        }

        @JvmStatic
        val provideThreadExecutor: ThreadExecutor by lazy {
            JobExecutor()
        }

        @JvmStatic
        val providePostExecutionThread: PostExecutionThread by lazy {
            UiThreadExec()
        }

        @JvmStatic
        val provideRxSchedulersProvider by lazy {
            RxSchedulersProvider()
        }

        /**
         * Returns a new SchedulerProvider on every call, unlike the cached providers above.
         */
        @JvmStatic
        fun provideScheduler() = SchedulerProvider()

        /**
         * @return instance of our [Network] as a singleton
         */
        fun getInstance(): Network? {
            // The outer check skips locking once the instance exists; the inner check stops a
            // thread that waited on the lock from creating a second Network.
            if (sNetwork == null) {
                // Makes sure that two or more threads is not able to enter
                synchronized(Network::class.java) {
                    // Checks if it is the very first call
                    if (sNetwork == null) {
                        sNetwork = Network()
                    }

                }
            }
            return sNetwork
        }
    }
}
