/*
 * Serves the home screen of a bus-time app. The screen's search box accepts a route id, a stop
 * code or a route name, and its shortcut buttons jump straight to a fixed route or stop. A search
 * first asks the local database whether the text is a route or a stop. It then runs a chain of
 * AsyncTasks, in the order route lookup, second route prefix, then stop-monitoring lookup, until
 * one server reply succeeds. All these steps share the fragment's searchString and PDialog fields,
 * so each task reads the state the previous step left behind. showMyRoutes separately lists saved
 * routes from the database in a dialog.
 */
package com.ralnevex.nycapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.adapter.AutocompleteCustomArrayAdapter;
import com.galvevio.adapter.SaveRouteAdapter;
import com.galvevio.database.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.logger.Logger;
import com.galvevio.model.RoutesForLocationModel;
import com.galvevio.model.SavedRouteModel;
import com.galvevio.model.SearchObject;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.network.HttpProcess;
import com.galvevio.network.JsonParser;
import com.galvevio.util.Common;
import com.galvevio.util.SettingStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Besides handling the screen, the class takes click and GoogleApiClient connection callbacks, but
 * each of those overrides has an empty body here.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Bundle key under which newInstance stores the category name passed to it.
     */
    public static final String ARG_CATEGORY = "category";
    /**
     * Current search term, shared by performSearch, performNotRecogniseSearch and the fallback
     * branches of the route tasks, which rebuild their next URL from it. Starting a new search
     * overwrites it while an older chain may still be running.
     */
    String searchString;
    /**
     * Static, so it can be reached without a fragment reference; each onCreateView replaces it
     * with the box from the newest view.
     */
    public static CustomAutoCompleteView searchBox;
    TextView nomatch;
    ArrayList<RoutesForLocationModel> routesDatas;
    ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    /**
     * Static for the same reason as searchBox; onCreateView replaces it with a fresh adapter on
     * every call.
     */
    public static ArrayAdapter<SearchObject> myAdapter;
    private DrawerLayout mDrawerLayout;
    /**
     * Progress dialog created by the first route task and dismissed by whichever later task in the
     * chain finishes the search.
     */
    ProgressDialog PDialog;
    public static String providerLatitude = "";
    public static String providerLongitude = "";

    TextView searchTip;
    private String Description,Id,LongName,ShortName;
    private SavedRouteModel saveRoutesName;
    private String saveSr_no,saveUri,saveDescription,
            saveId,saveLongName,saveShortName;
    private ListView saveRouteList;

    private ArrayList<SavedRouteModel> saveRoutesNameModels;
    private Cursor c;
    private DataBase db;
    /**
     * Id taken from the tag of a picked suggestion row; empty means nothing is picked. The text
     * watcher resets it on every edit, so it only lasts until the user types again.
     */
    String strSearchDataId = "";
    private SettingStore ss;

    public LocationManager mLocationManager;

    private Location location;
    private Location mLastLocation;
    double lat,lng;
    public final String TAG = "HomeFragment";


    /**
     * Builds the fragment with the category name stored under ARG_CATEGORY in its argument bundle,
     * so the value survives the platform re-creating the fragment.
     */
    public static HomeFragment newInstance(String catName) {
        Log.e("categoryname in category fragment =", catName);
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY, catName);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Settings store holding the app version seen on the last run; it is compared below with
        // the installed version.
        ss = new SettingStore(getActivity().getBaseContext());
        //Check app version
        PackageManager manager = getActivity().getBaseContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getBaseContext().getPackageName(), 0);

            String version = info.versionName;
            Log.i("App Version", version);
            // When the installed version name differs from the stored one, the local database is
            // wiped so that data from an older install is not reused. An unreadable package name
            // skips the check entirely.
            if (!version.equals(ss.getApp_Version())) {
                Log.i("database Delete", "DataBase Clear");
                try {
                    db = new DataBase(getActivity().getBaseContext()).open();
                    db.clean();
                    db.close();

                } catch (Exception e) {

                }
                // The new version is recorded even when the wipe threw, because that exception is
                // swallowed above, so a failed wipe is not retried on the next launch.
                ss.setApp_Version(version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);

        TextView click = (TextView) view.findViewById(R.id.clickHere);
        click.setText("Click here");
        nomatch = (TextView) view.findViewById(R.id.noMatch);
        searchTip = (TextView) view.findViewById(R.id.tv_searchTip);
        searchTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

                    Intent intent = new Intent(getActivity().getBaseContext(), WebView.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        searchBox = (CustomAutoCompleteView) view.findViewById(R.id.search);
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The row view is expected to be a RelativeLayout whose first child is the
                // TextView carrying the display text, with the route or stop id in its tag; a
                // different row layout would make these casts fail.
                RelativeLayout relativeLayout = (RelativeLayout) view;
                TextView tv = (TextView) relativeLayout.getChildAt(0);
                // setText fires the text watcher, which clears strSearchDataId, so the id must be
                // read from the tag after this line or it would be wiped at once.
                searchBox.setText(tv.getText().toString());
                strSearchDataId = tv.getTag().toString();
                Log.e("", "strSearchDataId " + strSearchDataId);
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action runs a search; any other action returns false
                // so the platform handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    Toast.makeText(getActivity(), "Set OnEditor Action Editor Listener", Toast.LENGTH_SHORT).show();
                    handled = true;
                }
                return handled;
            }
        });
        String flag = "home";
        // The "home" flag is passed to the text watcher along with the activity.
        // Any change of the text drops the id of a suggestion picked before it.
        searchBox.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity(),flag) {
            @Override
            public void onTextChanged(CharSequence userInput, int start, int before, int count) {
                strSearchDataId = "";
                super.onTextChanged(userInput, start, before, count);
            }
        });
        // The adapter starts with no suggestions; the search box shows none until its data is
        // replaced.
        SearchObject[] ObjectItemData = new SearchObject[0];

        myAdapter = new AutocompleteCustomArrayAdapter(getActivity(), R.layout.list_view_row, ObjectItemData);
        searchBox.setAdapter(myAdapter);
        searchBox.setTypeface(null, Typeface.BOLD);

        ImageView search = (ImageView) view.findViewById(R.id.searchImage);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    performSearch();

                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }

            }
        });
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

                    Intent intent = new Intent(getActivity().getBaseContext(), RoutesListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView b65 = (TextView) view.findViewById(R.id.tv_B65);
        TextView m5 = (TextView) view.findViewById(R.id.tv_M5);
        TextView bx1 = (TextView) view.findViewById(R.id.tv_BX1);
        TextView code = (TextView) view.findViewById(R.id.tv_code);
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

                // Fixed shortcut to one stop: the code becomes the MonitoringRef of a
                // stop-monitoring request, and the stop screen gets the URI, the code and a short
                // name.
                String Code = "200884";
                String ShortName = "S44";
                String StopUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_BUSTIME_API_KEY&MonitoringRef=" + Code;

                Intent intent = new Intent(getActivity().getBaseContext(),StopMonitoringActivity.class);
                intent.putExtra("StopUri", StopUri);
                intent.putExtra("Code", Code);
                intent.putExtra("ShortName", ShortName);
                startActivity(intent);
                }else {
                    Toast.makeText(getActivity().getBaseContext(),"Unable to access server. Please check your Internet Connection.",Toast.LENGTH_LONG).show();
                }
            }
        });
        b65.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hard-coded route shortcuts. The space in the route id is handed on as is, and
                // the stop list percent-encodes it before its request.
                String uriAgency = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_B65.json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

                    // Each route shortcut passes the same five extras that a successful route
                    // search passes, so the stop list cannot tell the two apart.
                    Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                    intent.putExtra("Uri", uriAgency);
                    intent.putExtra("Description", "via Bergen St & Dean St");
                    intent.putExtra("Id", "MTA NYCT_B65");
                    intent.putExtra("LongName", "Downtown Brooklyn - Crown Heights");
                    intent.putExtra("ShortName", "B65");
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        m5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uriAgency = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_M5.json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                    intent.putExtra("Uri", uriAgency);
                    intent.putExtra("Description", "via 5th Av / Av of Americas / Riverside Dr");
                    intent.putExtra("Id", "MTA NYCT_M5");
                    intent.putExtra("LongName", "George Washington Bridge - South Ferry");
                    intent.putExtra("ShortName", "M5");
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        bx1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uriAgency = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_BX1.json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                    intent.putExtra("Uri", uriAgency);
                    intent.putExtra("Description", "via Grand Concourse / E 138th St");
                    intent.putExtra("Id", "MTA NYCT_BX1");
                    intent.putExtra("LongName", "Riverdale - Mott Haven");
                    intent.putExtra("ShortName", "BX1");
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    /**
     * Each callback only prints its own name to standard output and does nothing with the
     * location.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            System.out.println("onLocationChanged");
        }


        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            System.out.println("onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            System.out.println("onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            System.out.println("onProviderDisabled");
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Hides the keyboard, then picks the search term and lets the local database decide whether it
     * is a route or a stop. A route starts the route-lookup chain, a stop goes straight to the
     * stop-monitoring check, and anything else falls to performNotRecogniseSearch. Empty text and
     * a missing network each end with a toast and no request.
     */
    public void performSearch() {
        searchBox.clearFocus();

        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {


            // DataBaseHelper classifies the term against locally stored data before any network
            // request is made.
            DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity().getBaseContext());
            // An id picked from the suggestion list takes precedence over the typed text until the
            // text changes.
            if (strSearchDataId != null && strSearchDataId.trim().length() > 0) {
                searchString = strSearchDataId;
            } else {
                searchString = searchBox.getText().toString();
            }

            Log.e("performSearch", searchString + " :: " + strSearchDataId);
            if (searchString != null && !searchString.isEmpty()) {

                // For a route the term is placed unchanged in the URL path, so it must already be
                // a full route id as the database stores it.
                if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase(DataBaseHelper.TYPE_ROUTE)) {
                    String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/"
                            + searchString + ".json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";
                    Log.e(TAG, "Search route >> " + searchString);

                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                } else if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase(DataBaseHelper.TYPE_STOP)) {
                    String stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_BUSTIME_API_KEY&MonitoringRef=" + searchString;
                    Log.e(TAG, "Search stop >> " + searchString);
                    // A stop search skips both route tasks and goes straight to the
                    // stop-monitoring check with the term as the stop code.
                    new GetStopCodeUrl(stopCodeUri, searchString).execute("");
                } else {
                    // The term is neither a known route nor a known stop, so it is treated as free
                    // text such as a route name or a bare route number.
                    performNotRecogniseSearch();
                }
            } else {
                Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves free text to a route id and starts the route chain. It tries an exact match in
     * Common.namelist first, then uses the typed text itself as a route number. Because the route
     * tasks fall back to a stop lookup, text that is not a route still ends up tried as a stop
     * code.
     */
    public void performNotRecogniseSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
            // Re-reads the box text and ignores strSearchDataId, so a picked suggestion id is not
            // used on this path.
            searchString = searchBox.getText().toString();
            if (searchString != null && !searchString.isEmpty()) {
                // namelist and codelist are read as parallel lists: the index of an exact name
                // match in namelist picks the code at the same index in codelist, and that code is
                // upper-cased and trimmed. Matching is exact and case-sensitive, and a duplicate
                // name resolves to its first index.
                if (Common.namelist.contains(searchString)) {

                    int position = Common.namelist.indexOf(searchString);

                    searchString = Common.codelist.get(position).toUpperCase(Locale.getDefault()).trim();

                    String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/"
                            + "MTA NYCT_" + searchString + ".json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";

                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                } else {

                    // If there is no name match, the typed text is upper-cased and trimmed and
                    // used as the route part of the path. For example, " b65 " becomes "B65",
                    // giving the path "MTA NYCT_B65.json".
                    searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
                    if (searchString != null && searchString.length() > 0) {
                        // A "-SBS" suffix is rewritten to a trailing plus. "m15-sbs" becomes
                        // "M15-SBS", splits on "-" into "M15" and "SBS", and becomes "M15+". Any
                        // further hyphen-separated parts are dropped, since only the first piece
                        // is kept.
                        if (searchString.contains("-SBS")) {
                            String[] parts = searchString.split("-");
                            String part1 = parts[0];
                            searchString = part1 + "+";
                        }
                        String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/"
                                + "MTA NYCT_" + searchString + ".json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";

                        new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                    } else {
                        // The text was only whitespace, so no request is sent and the no-match
                        // notice and search tip are shown instead.
                        nomatch.setVisibility(View.VISIBLE);
                        searchTip.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First step of the route chain. It fetches the stops-for-route reply for the given URI and
     * opens the stop list on success. On an empty or failed reply it hands over to
     * GetStopForuriMTABC.
     */
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {
        String uriMTNYCT;

        public GetStopForuriMTANYCT(String uriMTNYCT) {

            this.uriMTNYCT = uriMTNYCT;

        }

        protected void onPreExecute() {

            super.onPreExecute();

            // Only this task creates the progress dialog. The later tasks in the chain rely on the
            // PDialog field still pointing to it so they can dismiss it.
            PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            PDialog.show();
        }

        protected String doInBackground(String... params) {
            String responseString;
            try {
                // Only spaces are encoded, as in "MTA NYCT_B65" becoming "MTA%20NYCT_B65". The
                // field is overwritten, so the stop list later receives the encoded URI.
                uriMTNYCT = uriMTNYCT.replace(" ", "%20");
                responseString = HttpProcess.getDataFromServer(uriMTNYCT);
            } catch (IOException e) {
                e.printStackTrace();
                // "-1" marks a network failure, and onPostExecute treats it the same as an empty
                // reply by moving on to the next lookup.
                responseString = "-1";
            }
            Logger.errorLog("@Response download :: " + responseString);
            return responseString;
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // The fragment has left its screen (closed or turned) while the request ran.
            if (getActivity() == null) {
                return;
            }
            // A reply counts as a route result only if it is neither the failure marker nor blank.
            // Parsed data with no stop models still ends here, dismissing the dialog without
            // opening anything.
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {
                stopsForRoutesModels = JsonParser.readStopRouteData(result);

                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {
                        // Every pass reads element 0, so the extras always describe the first
                        // parsed model.
                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }

                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

                        Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                        intent.putExtra("Uri", uriMTNYCT);
                        intent.putExtra("Description", Description);
                        intent.putExtra("Id", Id);
                        intent.putExtra("LongName", LongName);
                        intent.putExtra("ShortName", ShortName);
                        // CLEAR_TOP makes an existing StopListActivity in the back stack come to
                        // the front, with the activities above it removed, instead of stacking a
                        // second copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }
                PDialog.dismiss();
           }else {
                // Not found as an MTA NYCT route: retry as an MTABC route
                String uriMTABC = "http://bustime.mta.info/api/where/stops-for-route/"
                        + "MTABC_" + searchString + ".json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";
                new GetStopForuriMTABC(uriMTABC).execute("");
            }
        }
    }

    /**
     * Second step of the route chain. It repeats the first step's request with the other route
     * prefix and opens the stop list on success, or passes the same term on to GetStopCodeUrl.
     */
    public class GetStopForuriMTABC extends AsyncTask<String, Integer, String> {
        String uriMTABC;

        public GetStopForuriMTABC(String uriMTABC) {

            this.uriMTABC = uriMTABC;

        }

        /**
         * No dialog is shown here; the one created by GetStopForuriMTANYCT stays up until this
         * task or the next one dismisses it.
         */
        protected void onPreExecute() {

            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            String responseString;
            try {
                uriMTABC = uriMTABC.replace(" ", "%20");
                responseString = HttpProcess.getDataFromServer(uriMTABC);
            } catch (IOException e) {
                e.printStackTrace();
                responseString = "-1";
            }
            Logger.errorLog("@Response download :: " + responseString);
            return responseString;
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            // Same success test as the first step; a hit ends the chain and closes the shared
            // dialog.
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {
                stopsForRoutesModels = JsonParser.readStopRouteData(result);

                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {
                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }

                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

                        Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                        intent.putExtra("Uri", uriMTABC);
                        intent.putExtra("Description", Description);
                        intent.putExtra("Id", Id);
                        intent.putExtra("LongName", LongName);
                        intent.putExtra("ShortName", ShortName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }
                PDialog.dismiss();
            } else {
                // Not found as a route: retry as a stop code
                String stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_BUSTIME_API_KEY&MonitoringRef=" + searchString;
                // Last step of the chain, which treats the unmatched term as a stop code.
                new GetStopCodeUrl(stopCodeUri, searchString).execute("");
            }

        }
    }

    /**
     * Checks a stop-monitoring reply and opens the stop screen if it parses. Its own searchString
     * field hides the fragment's field, so the code it reports is the one passed in at
     * construction.
     */
    public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {
        String uri;
        String searchString;

        public GetStopCodeUrl(String uri, String searchString) {

            this.uri = uri;
            this.searchString = searchString;
        }

        /**
         * Shows no dialog of its own; it only dismisses the shared PDialog, which is null-checked
         * because a stop search can start here straight from performSearch before any route task
         * has created one.
         */
        protected void onPreExecute() {

            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            String responseString;
            try {
                uri = uri.replace(" ", "%20");
                responseString = HttpProcess.getDataFromServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
                responseString = "-1";
            }
            Logger.errorLog("@Response download :: " + responseString);
            return responseString;
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            boolean isValid;
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {
                // Validity depends only on whether the reply has the expected SIRI structure, as
                // checked by readStopCodeData.
                isValid = readStopCodeData(result);

                if (!isValid) {
                    if (PDialog != null) {
                        PDialog.dismiss();
                    }
                    // End of the whole chain with no match: the no-match notice and the search tip
                    // that links to help are made visible.
                    nomatch.setVisibility(View.VISIBLE);
                    searchTip.setVisibility(View.VISIBLE);
                } else {
                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        Intent intent = new Intent(getActivity().getBaseContext(), StopMonitoringActivity.class);
                        // Passes the space-encoded URI and the code as typed. Unlike the shortcut
                        // on the home screen, no ShortName extra is sent.
                        intent.putExtra("StopUri", uri);
                        intent.putExtra("Code", searchString);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                    if (PDialog != null) {
                        PDialog.dismiss();
                    }
                }
            } else {
                // A failed or blank stop reply only closes the dialog; no message or no-match
                // notice is shown on this path.
                if (PDialog != null) {
                    PDialog.dismiss();
                }
            }

        }
    }

    /**
     * Walks Siri, then ServiceDelivery, then the first StopMonitoringDelivery entry, then its
     * MonitoredStopVisit array. Any missing key, wrong type, empty delivery array or unparsable
     * text throws and gives false. When the whole path is present the result is true, whether or
     * not the visit array has entries.
     */
    public boolean readStopCodeData(String response) {
        boolean isValid = true;
        try {
            JSONObject jobj1 = new JSONObject(response);
            JSONObject jObjSiri = jobj1.getJSONObject("Siri");
            JSONObject jObjServiceDel = jObjSiri.getJSONObject("ServiceDelivery");
            JSONArray jsonArrayStopDel = jObjServiceDel.getJSONArray("StopMonitoringDelivery");
            JSONObject jsonObjectStopArr = jsonArrayStopDel.getJSONObject(0);
            JSONArray jsonArrayconStop = jsonObjectStopArr.getJSONArray("MonitoredStopVisit");
            if (jsonArrayconStop != null && jsonArrayconStop.length() > 0) {
                return true;
            }
            isValid = true;
        } catch (Exception e) {
            e.printStackTrace();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Shows a title-less dialog listing saved routes read from the local database, or closes it at
     * once with a toast when there are none. The cursor and database are closed before the method
     * returns. The list keeps only model objects copied from each row, so the adapter does not
     * depend on the closed cursor.
     */
    public void showMyRoutes(final Context context) {

        db = new DataBase(context);
        db.open();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_route_name);
        dialog.show();

        saveRoutesNameModels = new ArrayList<SavedRouteModel>();
        // Rows from tbl_saveRoute are read by column position: 0 serial number, 1 saved name, 2
        // long name, 3 description, 4 URI, 5 short name, 6 route id. A change to the table's
        // column order would silently mix up these fields.
        c = db.fetchAllAlerts("tbl_saveRoute", 1);

        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    String RouteName = c.getString(1);
                    saveShortName = c.getString(5);
                    saveSr_no = c.getString(0);
                    saveLongName = c.getString(2);
                    saveDescription = c.getString(3);
                    saveUri = c.getString(4);
                    saveId = c.getString(6);

                    Log.i("Route Name ::", RouteName);
                    Log.i("Id ::", saveSr_no);
                    Log.i("shortname :: ", saveShortName);

                    saveRoutesName = new SavedRouteModel();

                    saveRoutesName.setSaveRouteName(RouteName);
                    saveRoutesName.setSr_no(saveSr_no);
                    saveRoutesName.setDescription(saveDescription);
                    saveRoutesName.setLongName(saveLongName);
                    saveRoutesName.setShortName(saveShortName);
                    saveRoutesName.setUri(saveUri);
                    saveRoutesName.setId(saveId);

                    saveRoutesNameModels.add(saveRoutesName);
                    // The adapter is rebuilt and set on every row, so once the loop ends the list
                    // shows the full collection.
                    if (saveRoutesNameModels != null && saveRoutesNameModels.size() > 0) {
                        SaveRouteAdapter adapter = new SaveRouteAdapter(context, saveRoutesNameModels);

                        saveRouteList = (ListView) dialog.findViewById(R.id.list_routeName);

                        saveRouteList.setAdapter(adapter);
                    }
                } while (c.moveToNext());

            }
        } else {
            // With no saved rows, the dialog that was already shown is dismissed straight away and
            // a toast reports the empty list.
            dialog.dismiss();
            Toast.makeText(context, "Your Route Saved list is Empty", Toast.LENGTH_LONG).show();
        }
        // The cursor is closed on both branches, and the database right after it.
        if (c != null) {
            c.close();
        }
        db.close();
    }

    /**
     * Connection callbacks required by the implemented interfaces; none of them does anything.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
