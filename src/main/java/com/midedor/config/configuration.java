package com.midedor.config;

/**
 * Run mode and server addresses. The URLs are settings: the start and the tests point them at
 * the server stand-ins on this machine.
 */
public class configuration {

    public static final int RELEASE_MODE = 0;
    public static final int DEV_MODE = 1;
    public static final int BETA_MODE = 2;

    public static int APP_RUN_MODE = RELEASE_MODE;

    /** Base URL of the REST server; relative paths are appended verbatim. */
    public static String API_URL = "http://localhost:8080/api/";
    /** Base URL of the SMS verification service. */
    public static String SMS_URL = "http://localhost:8080/sms/";
    /** Base URL of the public endpoints. */
    public static String PUBLIC_URL = "http://localhost:8080/public/";
    /** Base URL of the places service, up to and including "/maps/api/place/". */
    public static String PLACES_URL = "https://maps.googleapis.com/maps/api/place/";

    /** Sender id for push registration. */
    public static String GCM_SENDER_ID = "000000000000";
}
