/*
 * Holds the app's fixed web-service endpoints and its user-facing message strings. As interface
 * fields they are implicitly public static final, so any class can read them directly or by
 * implementing the interface.
 */
package com.galvevio.util;

public interface Constants {

    String DOMAIN = "http://bustime.mta.info/api/where/";

    String API_KEY="YOUR_API_KEY";

    /**
     * Built from DOMAIN and ending in "?", so callers append the whole query, including the key,
     * themselves.
     */
    String URL_GET_AGENCY = DOMAIN+"agencies-with-coverage.json?";

    /**
     * Has no query string at all, unlike the vehicle-monitoring and route URLs, which already
     * carry their key parameter.
     */
    String URL_GET_STOP = "http://bustime.mta.info/api/siri/stop-monitoring";

    String URL_GET_VEHICLE_MONITORING = "http://bustime.mta.info/api/siri/vehicle-monitoring.json?key=YOUR_BUSTIME_KEY";

    String URL_ROUTESDATA = "http://bustime.mta.info/api/where/routes-for-agency/MTA%20NYCT.json?key=YOUR_BUSTIME_KEY";
    String URL_ROUTESDATA1 = "http://bustime.mta.info/api/where/routes-for-agency/MTABC.json?key=YOUR_BUSTIME_KEY";

    /**
     * Searches stops around one fixed location and span set in the query, so it always returns the
     * same area.
     */
    String URL_ROUTESDATA2 = "http://bustime.mta.info/api/where/stops-for-location.json?lat=40.748433&lon=-73.985656&latSpan=0.005&lonSpan=0.005&key=YOUR_BUSTIME_KEY";
    String URL_ROUTESDATA3 = "http://bustime.mta.info/api/where/stops-for-route/MTA%20NYCT_M1.json?key=YOUR_BUSTIME_KEY&includePolylines=false&version=2";

    //Messages
    String MSG_SEARCH_DATABASE_ERROR = "Search database not create properly, you need to reopen application";
    String MSG_BAD_RESPONSE = "Bad response form server. Please try again.";
    String MSG_CONNECTION_ERROR = "Unable to access server. Please check your Internet Connection.";
    String MSG_WAIT = "Please wait...";
    String MSG_USER_NOT_ACTIVE = "User Not Active. Contact to Admin";

    //Title Messages
    String MSG_TITLE_INFO = "Info";
    String MSG_TITLE_ERROR = "Error";
    String MSG_TITLE_SUCCESS = "Success";
    String MSG_TITLE_WARNING = "Warning";

    //Exception Messages
    String MSG_NULL = "result is null";

}
