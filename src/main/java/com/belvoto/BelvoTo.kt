/*
 * Acts as a process-wide SDK entry point whose state lives in a companion object. init stores the
 * application context, picks the HTTP log level from the app's debuggable flag and builds the
 * repository. setup stores the keys. The OkHttp client, Retrofit, the cookie store and every API
 * object are built lazily on first use. All of them read applicationContext, so init must run
 * before any of them is touched. loginBelvoTo sends an asynchronous SSO login and records the
 * outcome in isLoggedIn.
 */
package com.belvoto

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.belvoto.data.Repository
import com.belvoto.data.api.CityApi
import com.belvoto.data.api.ConfirmationApi
import com.belvoto.data.api.DiggeCardApi
import com.belvoto.data.api.GiftCardApi
import com.belvoto.data.api.LoginApi
import com.belvoto.data.api.PaymentApi
import com.belvoto.data.api.UserApi
import com.belvoto.data.model.CountryEntity
import com.belvoto.data.model.LoginSso
import com.belvoto.data.model.User
import com.belvoto.data.source.DCLocaleDataSource
import com.belvoto.data.source.DCRemoteDataSource
import com.belvoto.net.AcceptLanguageHeaderInterceptor
import com.belvoto.net.DateTypeAdapter
import com.belvoto.net.DigRequestInterceptor
import com.belvoto.net.PersistentCookieStore
import com.belvoto.net.UploadCardService
import com.belvoto.utils.schedulers.SchedulerProvider
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.GsonBuilder
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Suppress("MemberVisibilityCanBePrivate")
class BelvoTo {

    companion object {
        private const val READ_TIMEOUT_SECONDS = 60
        private const val CONNECT_TIMEOUT_SECONDS = 15
        /**
         * Returned by getCountry until setDefCountry replaces it; the id -1 marks this global
         * default.
         */
        private var countryEntity = CountryEntity(-1, "GLOBAL", "", "global", "https://assets.example/flags/global.png")

        @JvmStatic
        var fontPath: String? = null

        lateinit var applicationContext: Context

        lateinit var repository: Repository

        lateinit var CRYPTO: String
        lateinit var API_KEY: String

        private var sdkInitialized = false
        private var isLoggedIn: Boolean = false

        /**
         * This one instance is added to ok3, so the level set later in init applies to every
         * request made by that client.
         */
        internal val loggerInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)

        @JvmStatic
        @Synchronized
        fun init(context: Context) {
            // This must come first: the steps below read applicationContext, through isDebuggable
            // and through the lazy cookie store.
            applicationContext = context.applicationContext
            loggerInterceptor.setLevel(
                    if (isDebuggable()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            )
            // getMeta only prints the manifest metadata bundle; nothing from it is kept.
            getMeta()
            initRepository()
            // The flag is set only after the repository is built, so if an earlier step throws,
            // isInitialized keeps returning false.
            sdkInitialized = true
        }

        @JvmStatic
        @Synchronized
        fun setup(appKey: String, crypto: String) {
            // loginBelvoTo reads API_KEY, so setup must run before it, or the lateinit read
            // throws.
            API_KEY = appKey
            CRYPTO = crypto
        }

        @JvmStatic
        val ok3: OkHttpClient by lazy {
            // This logging instance is separate from loggerInterceptor, so the level change in
            // init does not reach it.
            val builder = OkHttpClient.Builder()
                    .addNetworkInterceptor(HttpLoggingInterceptor())
            if (isDebuggable()) {
                builder.addNetworkInterceptor(StethoInterceptor())
            }
            // Application interceptors run in the order added, so loggerInterceptor sees the
            // request after the other two have changed it.
            builder
                    .addInterceptor(DigRequestInterceptor())
                    .addInterceptor(AcceptLanguageHeaderInterceptor())
                    .addInterceptor(loggerInterceptor)
                    .cookieJar(javaNetCookieJar)
                    .readTimeout(READ_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
                    .connectTimeout(CONNECT_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
                    .build()
        }

        /**
         * FLAG_DEBUGGABLE is a single bit; a nonzero AND means it is set in flags, and zero means
         * it is clear.
         */
        private fun isDebuggable(): Boolean =
                (applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        private fun getMeta() {
            val appInfo = applicationContext.packageManager.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
            println("bundle ${appInfo?.metaData}")
        }

        private fun initRepository() {
            // Reading giftCardApi here is the first access, which builds retrofit, ok3 and the
            // cookie jar in a chain. The local source is given null.
            repository = Repository(
                    DCRemoteDataSource(
                            SchedulerProvider(),
                            giftCardApi
                    ),
                    DCLocaleDataSource(
                            SchedulerProvider(),
                            null
                    )
            )

        }

        @JvmStatic
        @Synchronized
        fun isInitialized(): Boolean {
            // The context is printed only once init has set it.
            if (::applicationContext.isInitialized) println("appContext = $applicationContext")
            // This reports only whether init finished, not whether setup or login ran.
            return sdkInitialized
        }

        /**
         * Returns true without reading isLoggedIn or any other state.
         */
        @JvmStatic
        fun isAuthorized(): Boolean = true

        @JvmStatic
        fun getCountry() = countryEntity

        @JvmStatic
        fun setDefCountry(countryEntity: CountryEntity) {
            // `this` is the companion here, so the parameter's value is stored in the companion's
            // field that the parameter name shadows.
            this.countryEntity = countryEntity
        }

        @JvmStatic
        var stripeSecret: String? = null

        @JvmStatic
        val retrofit: Retrofit by lazy {
            val gson = GsonBuilder()
                    .registerTypeAdapter(Date::class.java, DateTypeAdapter())
                    .create()
            // Retrofit tries converter factories in the order added and uses the first that
            // accepts a type. Gson accepts any type, so it stays after ScalarsConverterFactory.
            // The setting belvoto.api.url replaces the coded base URL.
            Retrofit.Builder()
                    .client(ok3)
                    .baseUrl(System.getProperty("belvoto.api.url", "https://api-prod.example"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
        }

        @JvmStatic
        val persistentCookieStore: PersistentCookieStore by lazy {
            // Needs applicationContext, so first access before init throws on the lateinit read.
            PersistentCookieStore(applicationContext)
        }

        @JvmStatic
        val javaNetCookieJar: JavaNetCookieJar by lazy {
            // ACCEPT_ALL keeps cookies from any domain, and the persistent store lets session
            // cookies outlive the process.
            val cookieManager = CookieManager(persistentCookieStore, CookiePolicy.ACCEPT_ALL)
            JavaNetCookieJar(cookieManager)
        }

        @JvmStatic var statmentDescriptor = "examplestore"
        @JvmStatic var licenseeName = ""

        /**
         * Each API interface is created from the shared retrofit once, on first access, and then
         * reused.
         */
        @JvmStatic
        val diggicardApi: DiggeCardApi by lazy { retrofit.create(DiggeCardApi::class) }

        @JvmStatic
        val paymentApi: PaymentApi by lazy{ retrofit.create(PaymentApi::class) }

        @JvmStatic
        val giftCardApi: GiftCardApi by lazy { retrofit.create(GiftCardApi::class) }

        @JvmStatic
        val cityApi: CityApi by lazy { retrofit.create(CityApi::class) }

        @JvmStatic
        val userApi: UserApi by lazy { retrofit.create(UserApi::class) }

        @JvmStatic
        val loginApi: LoginApi by lazy { retrofit.create(LoginApi::class) }

        @JvmStatic
        val confirmationApi: ConfirmationApi by lazy { retrofit.create(ConfirmationApi::class) }

        @JvmStatic
        val uploadCardService: UploadCardService by lazy { UploadCardService(applicationContext, retrofit) }

        @JvmStatic
        fun loginBelvoTo(token: String, customerId: String, deviceId: String, onLogin: () -> Unit, onError: () -> Unit) {
            println("mobile for belvoto login $customerId $deviceId")
            // The call is enqueued, so this method returns at once and the outcome arrives only
            // through onLogin or onError.
            userApi.loginSsoSync(LoginSso(deviceId, API_KEY, customerId, token))
                    .enqueue(object : Callback<User> {
                        override fun onResponse(call: Call<User>, response: Response<User>) {
                            println(call)
                            // Only exactly 200 counts as logged in. For example, a 201 or 204 sets
                            // isLoggedIn to false and calls onError.
                            isLoggedIn = (response.code() == 200)
                            if (isLoggedIn) onLogin.invoke() else onError.invoke()
                        }

                        // Reached when no HTTP response arrives, such as when the connection fails
                        // or times out; the 15 s connect and 60 s read limits apply.
                        override fun onFailure(call: Call<User>, t: Throwable) {
                            println("loginSsoSync fail $t")
                            isLoggedIn = false
                            onError.invoke()
                        }
                    })
        }
    }
}
