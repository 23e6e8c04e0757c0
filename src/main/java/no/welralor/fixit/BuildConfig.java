package no.welralor.fixit;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "no.welralor.fixit";
    public static final String BUILD_TYPE = "release";
    public static final String fixitUrl = "https://app.example/personvern/";
    public static final String personUrl = "https://personvern.app.example/Samtykke/";
    public static final int VERSION_CODE = 283;
    public static final String VERSION_NAME = "1.9.3";
    public static final String FixITWebServiceURL = "https://appservice.app.example/BookingServiceJSON.svc";
    public static final String FixITWebServiceVersion = "2.1";
    public static final String FixITThemeURL = "url";
}
