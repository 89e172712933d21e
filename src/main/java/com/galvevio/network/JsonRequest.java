/*
 * Builds the JSON request bodies the app sends to its server, one static method per action. Each
 * method copies its string arguments into an inner object, nests that object under the single key
 * "req", logs a line through Logger.errorLog and returns the serialized text. No state is kept
 * between calls, so the methods can be called in any order.
 */
package com.galvevio.network;

import com.galvevio.logger.Logger;

import org.json.JSONObject;

/**
 * Because org.json drops a key whose value is put as null, any null argument is absent from the
 * inner object rather than sent as JSON null. Every value is a JSON string, so an id of 7 goes out
 * as "7", not as a number.
 */
public class JsonRequest {

    /**
     * Produces text such as {"req":{"username":"ann","password":"pw"}}. Key order inside each
     * object is whatever JSONObject emits, so callers must not rely on it.
     */
    public static String loginRequest(String uName, String password) {
        JSONObject jsonParams = new JSONObject();
        // If anything throws before the inner object is nested, the outer object stays empty and
        // the method still returns "{}" after logging the error, so callers always get a string,
        // never null; every method below follows this pattern.
        try {

            JSONObject Obj = new JSONObject();
            Obj.put("username", uName);
            Obj.put("password", password);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in loginRequest() :" + e.toString());
        }
        // the request carries the password, so only the user name is logged
        Logger.errorLog("loginRequest() :  " + uName);
        return jsonParams.toString();
    }

    /**
     * Several argument names differ from the wire keys: emailid goes out as "email", mobileno as
     * "phone", city, state and country as "cityid", "stateid" and "countryid", and pkg as
     * "packageid".
     */
    public static String registrationRequest(String firstname, String lastname, String emailid,
                                             String occupation, String mobileno, String password,
                                             String city, String state, String country,
                                             String pkg) {
        JSONObject jsonParams = new JSONObject();
        try {

            JSONObject Obj = new JSONObject();
            Obj.put("fname", firstname);
            Obj.put("lname", lastname);
            Obj.put("email", emailid);
            Obj.put("occupation", occupation);
            Obj.put("phone", mobileno);
            Obj.put("password", password);
            Obj.put("cityid", city);
            Obj.put("stateid", state);
            Obj.put("countryid", country);
            Obj.put("packageid", pkg);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in registrationRequest() :" + e.toString());
        }
        // the request carries the password, so only the e-mail is logged
        Logger.errorLog("registrationRequest() :  " + emailid);
        return jsonParams.toString();
    }


    /**
     * Sends nineteen fields, each under the key of the same name as its parameter, so adding a
     * field means adding both a parameter and a put. The put order, such as username before fax,
     * has no effect on the JSON object.
     */
    public static String myAccountRequest(String id, String fname, String lname, String address,
                                          String countryid, String stateid, String cityid,
                                          String phone, String zipcode, String websiteurl,
                                          String fax, String username, String email,
                                          String feerangefrom, String feerangeto, String travelsfrom,
                                          String occupation, String organization, String photo) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", id);
            Obj.put("fname", fname);
            Obj.put("lname", lname);
            Obj.put("address", address);

            Obj.put("countryid", countryid);
            Obj.put("stateid", stateid);
            Obj.put("cityid", cityid);
            Obj.put("phone", phone);
            Obj.put("zipcode", zipcode);
            Obj.put("websiteurl", websiteurl);
            Obj.put("username", username);
            Obj.put("fax", fax);
            Obj.put("email", email);
            Obj.put("feerangefrom", feerangefrom);
            Obj.put("feerangeto", feerangeto);
            Obj.put("travelsfrom", travelsfrom);
            Obj.put("occupation", occupation);
            Obj.put("organization", organization);
            Obj.put("photo", photo);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in myAccountRequest() :" + e.toString());
        }
        // Unlike login and registration, this method and the ones below log the entire serialized
        // body, so every field value reaches the log on each call, success or not.
        Logger.errorLog("myAccountRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }

    /**
     * The parameters sdesc and pdesc are sent under the shorter keys "sdes" and "pdes".
     */
    public static String profileRequest(String id, String sdesc, String pdesc) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", id);
            Obj.put("sdes", sdesc);
            Obj.put("pdes", pdesc);
            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in profileRequest() :" + e.toString());
        }
        Logger.errorLog("profileRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }

    /**
     * The tittle argument is sent under the key "title".
     */
    public static String PhotoGalleryRequest(String id, String tittle) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", id);
            Obj.put("title", tittle);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in PhotoGalleryRequest() :" + e.toString());
        }
        Logger.errorLog("PhotoGalleryRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }


    /**
     * The trainerid argument is sent under the generic key "id", the same key the other methods
     * use for their first argument.
     */
    public static String VideoGalleryRequest(String trainerid, String title, String des, String url) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", trainerid);
            Obj.put("title", title);
            Obj.put("des", des);
            Obj.put("url", url);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in VideoGalleryRequest() :" + e.toString());
        }
        Logger.errorLog("VideoGalleryRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }

    /**
     * price is sent as a string, so a caller passing "12.50" yields "price":"12.50" with no
     * numeric conversion here.
     */
    public static String materialRequest(String id, String mid, String title, String sdes, String photo, String price) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", id);
            Obj.put("mid", mid);
            Obj.put("title", title);
            Obj.put("sdes", sdes);
            Obj.put("photo", photo);
            Obj.put("price", price);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in materialRequest() :" + e.toString());
        }
        Logger.errorLog("materialRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }

    public static String downloadRequest(String id, String doid, String title, String des) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", id);
            Obj.put("doid", doid);
            Obj.put("title", title);
            Obj.put("des", des);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in downloadRequest() :" + e.toString());
        }
        Logger.errorLog("downloadRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }


    /**
     * active is passed through as text, so whatever flag value the caller supplies, for example
     * "1" or "true", is sent unchanged.
     */
    public static String testimonialRequest(String id, String name, String email, String about, String loc, String desc, String active) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", id);
            Obj.put("name", name);
            Obj.put("email", email);
            Obj.put("about", about);
            Obj.put("loc", loc);
            Obj.put("desc", desc);
            Obj.put("active", active);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in testimonialRequest() :" + e.toString());
        }
        Logger.errorLog("testimonialRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }

    public static String helpdeskRequest(String id, String nature, String type, String desc) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", id);
            Obj.put("nature", nature);
            Obj.put("type", type);
            Obj.put("desc", desc);


            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in helpdeskRequest() :" + e.toString());
        }
        Logger.errorLog("helpdeskRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }

    public static String clientRequest(String id, String name, String detail, String logo) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", id);
            Obj.put("name", name);
            Obj.put("detail", detail);
            Obj.put("logo", logo);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in clientRequest() :" + e.toString());
        }
        Logger.errorLog("clientRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }

    /**
     * The fdes argument goes out as "des" while sdes keeps its name, the same key pair
     * programeOutlineRequest fills.
     */
    public static String articleRequest(String id, String title, String sdes, String fdes) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", id);
            Obj.put("title", title);
            Obj.put("sdes", sdes);
            Obj.put("des", fdes);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in articleRequest() :" + e.toString());
        }
        Logger.errorLog("articleRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }

    /**
     * Argument order and key order cross over: the fourth argument PTopic fills "sdes" and the
     * third, aPro, fills "des", so swapping them at a call site silently swaps the two fields.
     */
    public static String programeOutlineRequest(String id, String title, String aPro, String PTopic) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", id);
            Obj.put("title", title);
            Obj.put("sdes", PTopic);
            Obj.put("des", aPro);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in programeOutlineRequest() :" + e.toString());
        }
        Logger.errorLog("programeOutlineRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }

    /**
     * Sends eleven string fields; StateID and CityID go out in lower case as "stateid" and
     * "cityid", and datefrom and dateto are sent exactly as the caller formatted them, with no
     * date parsing here.
     */
    public static String calendarRequest(String id, String programid, String details, String venue, String StateID, String CityID, String datefrom, String dateto, String fee, String seats, String active) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("id", id);
            Obj.put("programid", programid);
            Obj.put("details", details);
            Obj.put("venue", venue);
            Obj.put("stateid", StateID);
            Obj.put("cityid", CityID);
            Obj.put("datefrom", datefrom);
            Obj.put("dateto", dateto);
            Obj.put("fee", fee);
            Obj.put("seats", seats);
            Obj.put("active", active);

            jsonParams.put("req", Obj);

        } catch (Exception e) {
            Logger.errorLog("Error in calendarRequest() :" + e.toString());
        }
        Logger.errorLog("calendarRequest() :  " + jsonParams.toString());
        return jsonParams.toString();
    }

}
