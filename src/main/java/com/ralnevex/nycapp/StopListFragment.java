/*
 * Shows one bus route's stops in both directions, with live vehicle distances and service alerts,
 * and lets the rider search for another route or stop. onCreateView reads the route from the
 * hosting activity's intent and starts GetStopForRoute. When that succeeds, readStopRouteData and
 * genStopHash fill two stop maps and their ordered id lists. GetDistance then adds each vehicle's
 * distance and the route's alerts, and setList rebuilds the rows in llList from that shared state.
 * A search goes from performSearch to GetStopForuriMTANYCT, falls back to GetStopForuriMTABC, and
 * then to GetStopCodeUrl, keeping one progress dialog open along that chain until a step dismisses
 * it. The save-route and remind buttons keep their state in rows of the local DataBase and turn
 * orange when a row for this route exists.
 */
package com.ralnevex.nycapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.adapter.AutocompleteCustomArrayAdapter;
import com.galvevio.adapter.CustomVehicleAlertAdapter;
import com.galvevio.adapter.SaveRouteAdapter;
import com.galvevio.database.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.logger.Logger;
import com.galvevio.model.SavedRouteModel;
import com.galvevio.model.SearchObject;
import com.galvevio.model.StopModel;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.model.VehicleMonitoringModel;
import com.galvevio.network.HttpProcess;
import com.galvevio.network.JsonParser;
import com.galvevio.util.Common;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own scroll callback, so ObservableScrollView reports scroll positions to
 * onScrollChanged, which keeps the refresh bar pinned.
 */
@SuppressLint("NewApi")
public class StopListFragment extends Fragment implements View.OnClickListener, ObservableScrollView.Callbacks {

    /**
     * Bundle key under which newInstance stores the category string in the fragment arguments.
     */
    public static final String ARG_CATEGORY = "category";
    public final String TAG = "StopListFragment";
    private EditText RouteName;
    private ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    private ArrayList<SavedRouteModel> saveRoutesNameModels;
    private SavedRouteModel saveRoutesName;
    private ListView saveRouteList;
    private Button saveRoute;
    /**
     * Helper used for the search-type lookups; performSearch builds its own instance rather than
     * using this one.
     */
    DataBaseHelper mdatabase;
    private DataBase db;
    /**
     * One cursor field shared by every database query in the class, so each query closes it before
     * the next one assigns it again.
     */
    private Cursor c;
    private String saveLongName;
    private String saveDescription;
    private String saveShortName;
    private String saveId;
    private String saveUri;
    private String saveSr_no;
    private ObservableScrollView mObservableScrollView;
    /**
     * Maps a stop id to its StopModel for the direction whose group id is "0". Each model is
     * filled in three passes: id in genStopHash, code and name in readStopRouteData, and distance
     * in readVehicleMoniteringData.
     */
    private HashMap<String, StopModel> hashStopLeft;
    /**
     * Same as hashStopLeft, but for the group whose id is not "0".
     */
    private HashMap<String, StopModel> hashStopRight;
    /**
     * Static, so it refers to the search box of the most recently created fragment; each
     * onCreateView assigns it again.
     */
    public static CustomAutoCompleteView searchBox;
    private String searchString;
    /**
     * Static like searchBox; onCreateView replaces it with an empty adapter each time a view is
     * created.
     */
    public static ArrayAdapter<SearchObject> myAdapter;
    private TextView tv_titleright;
    private TextView tv_titleleft;
    private TextView stop_right;
    private TextView stop_left;
    private TextView time;
    private Button remind;
    private String Stop_right = "";
    private String Stop_left = "";
    /**
     * Direction names taken from the stop groups. They stay null until a response names a group,
     * and while null the matching header row in onPostExecute stays hidden.
     */
    private String titleRight;
    private String titleLeft;
    private String LineRef = "";
    private String ShortName = "";
    private String LongName = "";
    private String Id = "";
    /**
     * Tag of the suggestion the rider picked from the dropdown. Every text change resets it to the
     * empty string, so it only survives until the next edit.
     */
    String strSearchDataId = "";
    private Location mLastLocation;
    public LocationManager mLocationManager;
    private String Description;
    private LinearLayout llList;
    private LinearLayout llAlert;
    private RelativeLayout stopRightLayout, stopLeftLayout;
    private ImageView iv;
    private Animation rotation;
    private LinearLayout refresh;
    private View mPlaceholderView;
    private String Uri;
    /**
     * Tags set on the two direction header rows, so the stop_right and stop_left labels can find
     * those rows with findViewWithTag and scroll to them.
     */
    String Tag_Stop_Right = "Stop_right";
    String Tag_Stop_Left = "Stop_left";
    /**
     * A single progress dialog shared by several tasks. GetStopForRoute and GetStopForuriMTANYCT
     * create it, and whichever task ends the chain dismisses it.
     */
    private ProgressDialog PDialog;
    private TextView alert;
    private ListView listAlert;
    private ArrayList<VehicleMonitoringModel> vehicleMonitoringModels;
    /**
     * Stop ids in response order. The HashMaps keep no order, so setList walks these lists to lay
     * out the rows in route order.
     */
    private ArrayList<String> Right_values;
    private ArrayList<String> Left_values;
    /**
     * Both stay 0 when no last known location is available.
     */
    double lat;
    double lng;
    private Location location;

    /**
     * Each callback only prints its own name.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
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

    public StopListFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Stores the category in the arguments bundle, which the fragment framework keeps when it
     * recreates the fragment, so a caller can change it later.
     */
    public static StopListFragment newInstance(final String category) {
        Log.e("categoryname in category fragment =", category);
        StopListFragment fragment = new StopListFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY, category);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Closes the DataBase held in db when the fragment stops. The queries below also close it
     * after each use.
     */
    public void onStop() {
        super.onStop();
        db.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.activity_stop_list, container, false);
        db = new DataBase(getActivity().getBaseContext());
        llList = (LinearLayout) view.findViewById(R.id.ll_list);
        llAlert = (LinearLayout) view.findViewById(R.id.ll_alert);
        stopRightLayout = (RelativeLayout) view.findViewById(R.id.linear2);
        stopLeftLayout = (RelativeLayout) view.findViewById(R.id.linear3);
        listAlert = (ListView) view.findViewById(R.id.listAlert);
        iv = (ImageView) view.findViewById(R.id.refresh_icon);
        stop_right = (TextView) view.findViewById(R.id.stop_right);
        stop_left = (TextView) view.findViewById(R.id.stop_left);
        alert = (TextView) view.findViewById(R.id.tv_alert);
        TextView longname = (TextView) view.findViewById(R.id.ShortLongName);
        TextView description = (TextView) view.findViewById(R.id.viaDescription);

        // The hosting activity's intent must carry these extras. getExtras() returns null when the
        // intent has none, and the getString call would then throw.
        LongName = getActivity().getIntent().getExtras().getString("LongName");
        ShortName = getActivity().getIntent().getExtras().getString("ShortName");
        Id = getActivity().getIntent().getExtras().getString("Id");
        Description = getActivity().getIntent().getExtras().getString("Description");
        Uri = getActivity().getIntent().getExtras().getString("Uri");
        // The device's last known location, for the routes and stops near the rider. lng holds
        // the longitude's magnitude west, as the requests send "&lon=" + -lng.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // PASSIVE_PROVIDER returns a fix that other apps already obtained, without starting any
        // location hardware. It can return null, which leaves lat and lng at 0.
        location = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location != null) {
            lat = location.getLatitude();
            lng = -location.getLongitude();
        }

        // The first load. On success its onPostExecute chains GetDistance, which fills distances
        // and alerts and draws the list.
        new GetStopForRoute(Uri).execute("");

        searchBox = (CustomAutoCompleteView) view.findViewById(R.id.search);
        mdatabase = new DataBaseHelper(getActivity());

        // Each dropdown row is a RelativeLayout whose first child TextView holds the suggestion's
        // text, with its id in the tag. setText must run before strSearchDataId is assigned,
        // because setText fires the text watcher, which clears the id.
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                RelativeLayout relativeLayout = (RelativeLayout) view;
                TextView tv = (TextView) relativeLayout.getChildAt(0);
                searchBox.setText(tv.getText().toString());

                strSearchDataId = tv.getTag().toString();

                Log.e("", "strSearchDataId " + strSearchDataId);

            }
        });

        // The keyboard's search action only shows a toast and consumes the event; it does not call
        // performSearch.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Toast.makeText(getActivity(), "Set OnEditor Action Editor Listener", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });

        // Add the TextWatcher to the autoCompleteTextView
        String flag = "stopList";
        // Any change of the text drops the id of a suggestion picked before it.
        searchBox.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity(), flag) {
            // Clears the picked id first, then lets the parent listener handle the new text as
            // usual.
            @Override
            public void onTextChanged(CharSequence userInput, int start, int before, int count) {
                strSearchDataId = "";
                super.onTextChanged(userInput, start, before, count);
            }
        });
        // Set the adapter for the autoCompleteTextView
        SearchObject[] ObjectItemData = new SearchObject[0];

        myAdapter = new AutocompleteCustomArrayAdapter(getActivity(), R.layout.list_view_row, ObjectItemData);

        searchBox.setAdapter(myAdapter);

        searchBox.setTypeface(null, Typeface.BOLD);

        ImageView search = (ImageView) view.findViewById(R.id.searchImage);

        // Prefills the box with the current route's short name; this also clears strSearchDataId
        // through the watcher.
        searchBox.setText(ShortName);
        Button routes = (Button) view.findViewById(R.id.routes);

        routes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Negating lng undoes the sign flip made when the location was read. For example,
                // a longitude of -73.98 is stored as 73.98 and sent here as -73.98.
                String uri = "http://bustime.mta.info/api/where/routes-for-location.json?key=YOUR_API_KEY&lat="
                        + lat + "&lon=" + -lng;

                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent intent = new Intent(getActivity().getBaseContext(), RoutesForLocation.class);
                    intent.putExtra("Uri", uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }


            }
        });
        Button stops = (Button) view.findViewById(R.id.stops);
        stops.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    // Asks for stops inside a box 0.005 degrees across in each direction around
                    // the rider's point; lng is negated back as in the routes request.
                    String uri = "http://bustime.mta.info/api/where/stops-for-location.json?&lat="
                            + lat + "&lon=" + -lng + "&latSpan=0.005&lonSpan=0.005&key=YOUR_API_KEY";

                    Intent intent = new Intent(getActivity().getBaseContext(), StopForLocation.class);
                    intent.putExtra("Uri", uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }

            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    performSearch();
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // The header shows the short and long names together, for example "B63" and "Fifth Av" as
        // "B63 Fifth Av".
        longname.setText(ShortName + " " + LongName);
        description.setText(Description);
        mObservableScrollView = (ObservableScrollView) view.findViewById(R.id.ScrollView);
        mObservableScrollView.setCallbacks(this);

        refresh = (LinearLayout) view.findViewById(R.id.refresh);

        // "hh" is the hour within AM/PM counted from 1 to 12, so five past noon shows as 12:05:00
        // PM.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
        // The time of the first load, shown in the refresh bar until GetDistance writes a newer
        // one.
        String currentDateTimeString = sdf.format(new Date());
        time = (TextView) view.findViewById(R.id.tv_refresh_time);

        time.setText("REFRESH (UPDATED " + currentDateTimeString + ")");
        mPlaceholderView = view.findViewById(R.id.placeholder);
        // Runs onScrollChanged on every layout pass, so the refresh bar is placed correctly even
        // before the rider scrolls. The listener is never removed, so it runs on each later layout
        // too.
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(mObservableScrollView.getScrollY());
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    // The rotation repeats forever until GetDistance.onPostExecute clears the
                    // icon's animation.
                    rotation = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.drawable.animation);

                    rotation.setRepeatCount(Animation.INFINITE);
                    iv.startAnimation(rotation);
                    // Reloads stop groups without a progress dialog; GetStopForRouteRefresh then
                    // chains GetDistance in the same way as the first load.
                    new GetStopForRouteRefresh(Uri).execute("");
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
        // Remind Button
        remind = (Button) view.findViewById(R.id.remind);
        db.open();
        // Doubles each single quote so the short name stays inside the quoted string of the where
        // text; for example, O'Neil becomes 'O''Neil'. A row for this route in tbl_reminder turns
        // the remind button orange.
        c = db.fetchAlert("tbl_reminder", 0, "shortName='" + String.valueOf(ShortName).replace("'", "''") + "'");
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                remind.setBackgroundDrawable(getResources().getDrawable(R.drawable.remind_tone_orange));
            } else {
                remind.setBackground(getResources().getDrawable(R.drawable.remind_tone_orange));
            }
        }
        c.close();
        db.close();

        remind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent intent = new Intent(getActivity(), RemindMe.class);
                    intent.putExtra("Uri", Uri);
                    intent.putExtra("ShortName", ShortName);
                    intent.putExtra("Id", Id);
                    // Request code 1 lets onActivityResult recognise the RemindMe result and set
                    // the button colour from it.
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
        // Save route button
        saveRoute = (Button) view.findViewById(R.id.saveroute);
        db.open();
        // The same lookup in tbl_saveRoute decides whether the save button starts out orange.
        c = db.fetchAlert("tbl_saveRoute", 1, "shortName='" + String.valueOf(ShortName).replace("'", "''") + "'");

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                saveRoute.setBackgroundDrawable(getResources().getDrawable(R.drawable.save_route_orange));
            } else {
                saveRoute.setBackground(getResources().getDrawable(R.drawable.save_route_orange));
            }
        }
        c.close();
        db.close();
        // Route button Event

        saveRoute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks again at click time, so a route saved since the view was built is not
                // saved a second time.
                db.open();
                c = db.fetchAlert("tbl_saveRoute", 1, "shortName='" + String.valueOf(ShortName).replace("'", "''") + "'");
                if (c != null && c.getCount() > 0) {
                    Toast.makeText(getActivity().getBaseContext(), "Your Route is already Saved", Toast.LENGTH_LONG).show();
                } else {

                    // The dialog offers the short name as the default route name; the rider can
                    // edit it before saving.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialogsave);
                    dialog.show();
                    RouteName = (EditText) dialog.findViewById(R.id.RouteName);
                    RouteName.setText(ShortName);

                    Button saveButton = (Button) dialog.findViewById(R.id.btnsave);

                    saveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String routeNameDatabase = RouteName.getText().toString();

                            // Saves the row, then turns the button orange without querying the
                            // table again.
                            addReminderDataInDatabase(routeNameDatabase);
                            dialog.dismiss();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                saveRoute.setBackgroundDrawable(getResources().getDrawable(R.drawable.save_route_orange));
                            } else {
                                saveRoute.setBackground(getResources().getDrawable(R.drawable.save_route_orange));
                            }


                        }
                    });

                }
                c.close();
                db.close();

            }

        });

        // Both direction headers stay hidden until GetStopForRoute finds a title for them.
        stopRightLayout.setVisibility(View.GONE);
        stopLeftLayout.setVisibility(View.GONE);


        stop_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // findViewWithTag returns null until setList has added the header row, so this
                // lookup relies on the list having been drawn.
                View viewRight = llList.findViewWithTag(Tag_Stop_Right);
                // Scrolls to the header's top plus 80 pixels; for example, a header at y=400
                // scrolls to 480.
                mObservableScrollView.scrollTo(0, Math.round(viewRight.getY() + 80.0F));

            }
        });

        stop_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                View viewLeft = llList.findViewWithTag(Tag_Stop_Left);
                // Scrolls to the left header's top plus 280 pixels; a header at y=1200 scrolls to
                // 1480.
                mObservableScrollView.scrollTo(0, Math.round(viewLeft.getY() + 280.0F));
            }
        });

        return view;

    }

    /**
     * Despite its name, this writes a saved route to tbl_saveRoute, not a reminder. The order of
     * values matches the columns 1 to 6 that showMyRoutes reads back: route name, long name,
     * description, uri, short name, id.
     */
    public void addReminderDataInDatabase(String routeNameDatabase) {

        String[] values = new String[]{routeNameDatabase, LongName, Description, Uri, ShortName, Id};

        db.open();

        db.createAlert("tbl_saveRoute", 1, values);
        db.close();

        Toast.makeText(getActivity().getBaseContext(), "Your Route Saved", Toast.LENGTH_LONG).show();

    }

    /**
     * RESULT_OK marks a reminder as set (orange) and RESULT_CANCELED marks it as cleared. Any
     * other result code leaves the button unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if the request code is the one passed to startActivityForResult, here it is 1
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    remind.setBackgroundDrawable(getResources().getDrawable(R.drawable.remind_tone_orange));
                } else {
                    remind.setBackground(getResources().getDrawable(R.drawable.remind_tone_orange));
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    remind.setBackgroundDrawable(getResources().getDrawable(R.drawable.remind_tone));
                } else {
                    remind.setBackground(getResources().getDrawable(R.drawable.remind_tone));
                }
            }
        }
    }

    /**
     * Fetches live vehicle data for the route Id. It fills the stop distances and the alert list,
     * redraws the stop rows, and ends the loading state started by the first load or by a refresh.
     */
    public class GetDistance extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // Spaces become %20, so an Id such as "MTA NYCT_B63" is requested as
                // "MTA%20NYCT_B63".
                String url = "http://bustime.mta.info/api/siri/vehicle-monitoring.json?key=YOUR_API_KEY&LineRef=" + Id.trim();
                response = HttpProcess.getDataFromServer(url.replace(" ", "%20"));
            } catch (IOException e) {
                // "-1" marks a network failure, so onPostExecute can tell it apart from an empty
                // body.
                response = "-1";
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Both parsers run only on a real body. setList runs either way, so after a failed
            // request the rows are redrawn with whatever distances the models already hold.
            if (!(response.equals("")) && !(response.equals("-1"))) {
                readVehicleMoniteringData(response);
                readVehicleAlertData(response);
            }

            setList();

            // Stops the refresh spinner started by the refresh click; when no animation is
            // running, clearAnimation does nothing.
            if (iv != null) {
                iv.clearAnimation();
                iv.invalidate();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
            String currentDateTimeString = sdf.format(new Date());
            time.setText("REFRESH (UPDATED " + currentDateTimeString + ")");

            // Closes the dialog that GetStopForRoute opened, which stays up through the whole
            // stop-and-distance load.
            if (PDialog != null) {
                PDialog.dismiss();
            }
        }

    }

    /**
     * Holds the "code" field of the last stops-for-route response, or 0 when that field does not
     * parse as an integer.
     */
    private int responsCode = 0;

    /**
     * The first load of the route's stop groups. It opens PDialog, and on success leaves the
     * dialog open for GetDistance to close.
     */
    public class GetStopForRoute extends AsyncTask<String, Integer, String> {
        String uri;

        public GetStopForRoute(String uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // The uri must contain a '?'; indexOf would return -1 and substring would throw
                // StringIndexOutOfBoundsException, which the IOException catch below does not
                // handle. Only the path before the '?' gets spaces turned into %20. The query,
                // including the '?' itself, is sent as it is, so "a b.json?k=1&v=2" becomes
                // "a%20b.json" + "?k=1&v=2".
                String sub = uri.substring(uri.indexOf("?"));
                String strUrl = uri.substring(0, uri.indexOf("?"));
                strUrl = strUrl.replace(" ", "%20");
                strUrl = strUrl + sub;
                uri = strUrl;
                Logger.errorLog("@uri :: " + uri);
                response = HttpProcess.getDataFromServer(uri);
            } catch (IOException e) {
                response = "-1";
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Treats "-1" (network failure), an empty body and a blank body the same way: it
            // dismisses the dialog and shows the error.
            if (response.equals("-1") || response == "" || response.trim().length() <= 0) {
                PDialog.dismiss();
                Common.showAlertDialog(getActivity(), "Info", "Bad response form server. Please try again.", false, false);
            } else {
                // readStopRouteData returns false on any JSON error, for example when the server
                // sends an error body without the data object.
                boolean isValid = readStopRouteData(response);
                if (isValid == false) {
                    PDialog.dismiss();
                    Common.showAlertDialog2(getActivity(), "Info", "Bad response form server. Please try again.", true, false);
                } else {

                    stop_right.setText(titleRight);
                    stop_left.setText(titleLeft);

                    // GetDistance starts only after the stop maps exist, because
                    // readVehicleMoniteringData can only attach distances to stop ids that are
                    // already in them.
                    new GetDistance().execute("");


                    // Only a direction that a group named gets its header shown; a route with one
                    // group shows one header.
                    if (titleLeft != null) {
                        stopLeftLayout.setVisibility(View.VISIBLE);

                    }

                    if (titleRight != null) {
                        stopRightLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

    }

    /**
     * Reloads stop groups for the refresh bar. It shows "LOADING..." in place of a progress dialog
     * and leaves the header visibility as the first load set it. genStopHash builds new maps, so
     * distances from the earlier load are dropped until GetDistance fills them again.
     */
    public class GetStopForRouteRefresh extends AsyncTask<String, Integer, String> {
        String uri;

        public GetStopForRouteRefresh(String uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            time.setText("REFRESH (LOADING...)");

        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // Same split as in GetStopForRoute: it needs a '?' in uri. Spaces in the path
                // become %20, and the query including the '?' is sent as it is.
                String sub = uri.substring(uri.indexOf("?"));
                String strUrl = uri.substring(0, uri.indexOf("?"));
                strUrl = strUrl.replace(" ", "%20");
                strUrl = strUrl + sub;
                uri = strUrl;
                Logger.errorLog("@uri :: " + uri);
                response = HttpProcess.getDataFromServer(uri);
            } catch (IOException e) {
                response = "-1";
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response.equals("-1") || response == "" || response.trim().length() <= 0) {
                // On failure this dismisses the dialog left from an earlier load.
                PDialog.dismiss();
                Common.showAlertDialog(getActivity(), "Info", "Bad response form server. Please try again.", false, false);
            } else {
                boolean isValid = readStopRouteData(response);
                if (isValid == false) {
                    PDialog.dismiss();
                    Common.showAlertDialog(getActivity(), "Info", "Bad response form server. Please try again.", true, false);
                } else {

                    stop_right.setText(titleRight);
                    stop_left.setText(titleLeft);

                    new GetDistance().execute("");
                }
            }
        }

    }

    /**
     * Last step of a search: it checks the stop-monitoring response for the searched code and,
     * when it parses, opens StopMonitoringActivity with the same encoded uri and code.
     */
    public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {
        String uri;
        String searchString;

        public GetStopCodeUrl(String uri, String searchString) {
            this.uri = uri;
            this.searchString = searchString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // The whole uri gets spaces replaced, query included, unlike GetStopForRoute,
                // which only encodes the path.
                uri = uri.replace(" ", "%20");
                response = HttpProcess.getDataFromServer(uri);
            } catch (IOException e) {
                response = "-1";
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The fragment has left its screen (closed or turned) while the request ran.
            if (getActivity() == null) {
                return;
            }
            if (response.equals("-1") || response == "" || response.trim().length() <= 0) {
                // Dismisses the dialog opened by GetStopForuriMTANYCT earlier in the search chain.
                PDialog.dismiss();
            } else {
                boolean isValid = readStopCodeData(response);
                if (isValid == false) {
                    PDialog.dismiss();
                } else {
                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        Intent stopIntent = new Intent(getActivity().getBaseContext(), StopMonitoringActivity.class);
                        stopIntent.putExtra("StopUri", uri);
                        stopIntent.putExtra("Code", searchString);
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing StopMonitoringActivity
                        // forward and closes the activities above it, instead of stacking a new
                        // copy.
                        stopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(stopIntent);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }

                    PDialog.dismiss();
                }
            }
        }

    }

    /**
     * Walks Siri.ServiceDelivery.StopMonitoringDelivery[0].MonitoredStopVisit. It returns true
     * whenever that path parses, whether or not the array has entries, and false when any key is
     * missing or the text is not JSON.
     */
    public boolean readStopCodeData(String strResponse) {
        boolean flag = true;
        JSONObject objSiri, objServiceDelivery;
        try {
            JSONObject result = new JSONObject(strResponse);
            objSiri = result.getJSONObject("Siri");
            objServiceDelivery = objSiri.getJSONObject("ServiceDelivery");

            JSONArray arrStopMonitoringDelivery = objServiceDelivery.getJSONArray("StopMonitoringDelivery");

            JSONObject objStopMonitoringDelivery = arrStopMonitoringDelivery.getJSONObject(0);
            JSONArray arrMonitoredStopVisit = objStopMonitoringDelivery.getJSONArray("MonitoredStopVisit");

            if (arrMonitoredStopVisit != null && arrMonitoredStopVisit.length() > 0) {
                flag = true;
            } else {
                flag = true;
            }

        } catch (Exception ex) {
            flag = false;
            ex.printStackTrace();
        }

        return flag;
    }

    /**
     * Reads data.entry.stopGroupings[0].stopGroups into the two direction maps, then copies code
     * and name from data.references.stops onto every stop id those maps hold. It returns false if
     * any required key is missing and true otherwise.
     */
    public boolean readStopRouteData(String strResponce) {
        boolean flag = true;
        JSONObject objData, objEntry, objReferences;
        JSONArray arrStopGroups, arrStops;
        try {
            JSONObject result = new JSONObject(strResponce);

            // The "code" field is optional. When it is present but not a number, responsCode falls
            // back to 0 instead of failing the whole parse.
            if (result.has("code")) {
                try {
                    responsCode = Integer.parseInt(result.getString("code").trim());
                } catch (Exception ex) {
                    responsCode = 0;
                }
            }

            objData = result.getJSONObject("data");
            objEntry = objData.getJSONObject("entry");

            arrStopGroups = objEntry.getJSONArray("stopGroupings");

            // Only the first grouping is used; any further groupings in the array are ignored.
            if (arrStopGroups != null && arrStopGroups.length() > 0) {
                JSONObject objStopGroup = arrStopGroups.getJSONObject(0);
                JSONArray arrStopGroup = objStopGroup.getJSONArray("stopGroups");
                for (int k = 0; k < arrStopGroup.length(); k++) {
                    JSONObject objStopGroups = arrStopGroup.getJSONObject(k);
                    genStopHash(objStopGroups);
                }
            }

            objReferences = objData.getJSONObject("references");
            arrStops = objReferences.getJSONArray("stops");

            // The references list can hold stops of both directions, so each id is checked against
            // both maps, and an id in both gets both models updated.
            for (int l = 0; l < arrStops.length(); l++) {
                JSONObject objStop = arrStops.getJSONObject(l);
                String idStop = objStop.getString("id").trim();
                if (hashStopLeft != null && hashStopLeft.containsKey(idStop)) {
                    StopModel stopModel = hashStopLeft.get(idStop);
                    stopModel.setCode(objStop.getString("code"));
                    stopModel.setName(objStop.getString("name"));
                    hashStopLeft.put(idStop, stopModel);
                }

                if (hashStopRight != null && hashStopRight.containsKey(idStop)) {
                    StopModel stopModel = hashStopRight.get(idStop);
                    stopModel.setCode(objStop.getString("code"));
                    stopModel.setName(objStop.getString("name"));
                    hashStopRight.put(idStop, stopModel);
                }

            }

            return flag;

        } catch (Exception ex) {
            flag = false;
            ex.printStackTrace();
        }

        return flag;
    }

    /**
     * A group with id "0" becomes the left direction and any other id becomes the right, so with
     * groups "0" and "1" the first is left and the second is right. If more than one group has a
     * non-zero id, each one replaces the right map and the last one wins. Exceptions are
     * swallowed: a failure while reading id, name or stopIds changes nothing, while a failure
     * inside the loop leaves that map partly filled.
     */
    public void genStopHash(JSONObject objStop) {
        try {
            String id = objStop.getString("id");
            JSONObject objStopName = objStop.getJSONObject("name");

            JSONArray arryStopId = objStop.getJSONArray("stopIds");

            if (id.equalsIgnoreCase("0")) {
                titleLeft = objStopName.getString("name");
                // A fresh map and list on each call drop stops from any earlier load, so a refresh
                // never mixes old and new stop ids.
                hashStopLeft = new HashMap<>();
                Left_values = new ArrayList<String>();
                if (arryStopId != null && arryStopId.length() > 0) {
                    for (int m = 0; m < arryStopId.length(); m++) {
                        StopModel stopModel = new StopModel();
                        Left_values.add(arryStopId.getString(m).trim());
                        stopModel.setId(arryStopId.getString(m).trim());
                        hashStopLeft.put(arryStopId.getString(m).trim(), stopModel);
                    }
                }
            } else {
                titleRight = objStopName.getString("name");
                hashStopRight = new HashMap<>();
                Right_values = new ArrayList<String>();
                if (arryStopId != null && arryStopId.length() > 0) {
                    for (int n = 0; n < arryStopId.length(); n++) {
                        StopModel stopModel = new StopModel();
                        Right_values.add(arryStopId.getString(n).trim());
                        stopModel.setId(arryStopId.getString(n).trim());
                        hashStopRight.put(arryStopId.getString(n).trim(), stopModel);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * For each vehicle in Siri.ServiceDelivery.VehicleMonitoringDelivery[0].VehicleActivity,
     * stores its PresentableDistance on the stop it is calling at, in whichever direction map
     * holds that stop. Two vehicles calling at one stop leave the later one's distance. A missing
     * key stops the loop but keeps the updates made before it.
     */
    public void readVehicleMoniteringData(String strResponce) {
        JSONObject objSiri, objServiceDelivery;
        try {
            JSONObject result = new JSONObject(strResponce);

            objSiri = result.getJSONObject("Siri");
            objServiceDelivery = objSiri.getJSONObject("ServiceDelivery");

            JSONArray arrVehicleMonitoringDelivery = objServiceDelivery.getJSONArray("VehicleMonitoringDelivery");

            if (arrVehicleMonitoringDelivery != null && arrVehicleMonitoringDelivery.length() > 0) {
                JSONObject objVehicleMonitoringDelivery = arrVehicleMonitoringDelivery.getJSONObject(0);
                JSONArray arrVehicleActivity = objVehicleMonitoringDelivery.getJSONArray("VehicleActivity");

                for (int j = 0; j < arrVehicleActivity.length(); j++) {
                    JSONObject objVehicle = arrVehicleActivity.getJSONObject(j);
                    JSONObject objMonitoredVehicleJourney = objVehicle.getJSONObject("MonitoredVehicleJourney");
                    JSONObject objMonitoredCall = objMonitoredVehicleJourney.getJSONObject("MonitoredCall");
                    String StopPointRef = objMonitoredCall.getString("StopPointRef").trim();
                    JSONObject objExtensions = objMonitoredCall.getJSONObject("Extensions");
                    JSONObject objDistances = objExtensions.getJSONObject("Distances");
                    String PresentableDistance = objDistances.getString("PresentableDistance");
                    if (hashStopLeft != null && hashStopLeft.containsKey(StopPointRef)) {
                        StopModel stopModel = hashStopLeft.get(StopPointRef);
                        stopModel.setPresentableDistance(PresentableDistance);
                        hashStopLeft.put(StopPointRef, stopModel);
                    }
                    if (hashStopRight != null && hashStopRight.containsKey(StopPointRef)) {
                        StopModel stopModel = hashStopRight.get(StopPointRef);
                        stopModel.setPresentableDistance(PresentableDistance);
                        hashStopRight.put(StopPointRef, stopModel);

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the alert list from SituationExchangeDelivery[0].Situations.PtSituationElement. The
     * alert panel is shown once the first element is read, and hidden only when the delivery array
     * is empty. When the key is missing the exception is caught, so the earlier alerts and
     * visibility stay as they were.
     */
    public void readVehicleAlertData(String strResponce) {
        JSONObject objSiri, objServiceDelivery;
        try {
            JSONObject result = new JSONObject(strResponce);

            objSiri = result.getJSONObject("Siri");
            objServiceDelivery = objSiri.getJSONObject("ServiceDelivery");

            JSONArray arrSituationExchange = objServiceDelivery.getJSONArray("SituationExchangeDelivery");

            if (arrSituationExchange != null && arrSituationExchange.length() > 0) {
                JSONObject objSituationExchange = arrSituationExchange.getJSONObject(0);
                JSONObject objSituations = objSituationExchange.getJSONObject("Situations");

                JSONArray arrPtSituationElement = objSituations.getJSONArray("PtSituationElement");

                vehicleMonitoringModels = new ArrayList<VehicleMonitoringModel>();
                for (int i = 0; i < arrPtSituationElement.length(); i++) {
                    JSONObject jsonObj = arrPtSituationElement.getJSONObject(i);
                    vehicleMonitoringModels.add(new VehicleMonitoringModel(jsonObj));
                    llAlert.setVisibility(View.VISIBLE);
                    Log.i("Alert", jsonObj.getString("Description"));

                }

                // The adapter is replaced even when PtSituationElement is empty, which leaves an
                // empty list in whatever panel state was there before.
                CustomVehicleAlertAdapter adp = new CustomVehicleAlertAdapter(getActivity().getBaseContext(), vehicleMonitoringModels);
                listAlert.setAdapter(adp);

            } else {
                llAlert.setVisibility(View.GONE);
                alert.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Clears and rebuilds every row: first the right direction's header and stops, then the
     * left's. The first and last stop of each direction are flagged so their outer connector lines
     * become transparent. With three stops the flags are first, neither, last; a single stop is
     * only flagged as first, so its lower line stays.
     */
    public void setList() {
        llList.removeAllViews();
        if (Right_values != null && Right_values.size() > 0) {
            addViewInList(null, true, true, ShortName + " to " + titleRight, false, false);
            for (int i = 0; i < Right_values.size(); i++) {
                if (i == 0)
                    addViewInList(hashStopRight.get(Right_values.get(i)), false, true, "", true, false);
                else if (i == Right_values.size() - 1)
                    addViewInList(hashStopRight.get(Right_values.get(i)), false, true, "", false, true);
                else
                    addViewInList(hashStopRight.get(Right_values.get(i)), false, true, "", false, false);

            }
        }

        if (Left_values != null && Left_values.size() > 0) {
            addViewInList(null, true, false, ShortName + " to " + titleLeft, false, false);
            for (int i = 0; i < Left_values.size(); i++) {
                if (i == 0)
                    addViewInList(hashStopLeft.get(Left_values.get(i)), false, false, "", true, false);
                else if (i == Left_values.size() - 1)
                    addViewInList(hashStopLeft.get(Left_values.get(i)), false, false, "", false, true);
                else
                    addViewInList(hashStopLeft.get(Left_values.get(i)), false, false, "", false, false);
            }
        }

    }

    /**
     * Inflates one row and appends it to llList. Header rows get the direction tag used for
     * scrolling, and stop rows get the stop code as their tag, which clickListenerOnListItem
     * reads. Any exception drops the row, because addView is never reached.
     */
    @SuppressLint("ResourceAsColor")
    public void addViewInList(StopModel stopNameModel, boolean isTitle, boolean isRight, String title, boolean isFirst, boolean isLast) {
        try {
            View item_list;
            if (isTitle) {
                if (isRight) {
                    item_list = getActivity().getLayoutInflater().inflate(R.layout.item_list_stop_title_right, llList, false);
                    item_list.setTag(Tag_Stop_Right);
                    tv_titleright = (TextView) item_list.findViewById(R.id.tv_titleright);
                    tv_titleright.setText(title);

                } else {
                    item_list = getActivity().getLayoutInflater().inflate(R.layout.item_list_stop_title_left, llList, false);
                    item_list.setTag(Tag_Stop_Left);
                    tv_titleleft = (TextView) item_list.findViewById(R.id.tv_titleleft);
                    tv_titleleft.setText(title);
                }
            } else {
                // &nbsp; keeps two visible spaces after the bold name, since HTML collapses
                // ordinary spaces.
                String Name = "<b>" + stopNameModel.getName().trim() + "&nbsp;&nbsp;</b>";
                String distance = "<font color='#000000'><b>" + stopNameModel.getPresentableDistance() + "</b></font>";
                if (isRight) {
                    item_list = getActivity().getLayoutInflater().inflate(R.layout.item_list_stop_right, llList, false);
                    TextView tv_name = (TextView) item_list.findViewById(R.id.tv_name);
                    if (stopNameModel != null) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // With a distance, the name is shown bold; without one, it is shown as
                        // plain text with nothing after it.
                        if (stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length() > 0) {
                            builder.append(Html.fromHtml(Name));
                        } else {
                            builder.append(stopNameModel.getName().trim());
                        }
                        if (stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length() > 0) {
                            builder.append(" ");
                            // The span covers only the single space just appended (length - 1 to
                            // length), so the bus icon replaces that one character between the
                            // name and the distance.
                            builder.setSpan(new ImageSpan(getActivity().getBaseContext(), R.drawable.bus_iconsmall2),
                                    builder.length() - 1, builder.length(), 0);
                            builder.append(" ");
                            builder.append(Html.fromHtml(distance));
                        }
                        if (isFirst) {
                            item_list.findViewById(R.id.view_up).setBackgroundColor(Color.TRANSPARENT);

                        }

                        if (isLast) {
                            item_list.findViewById(R.id.view_down).setBackgroundColor(Color.TRANSPARENT);

                        }
                        tv_name.setText(builder);

                        item_list.setTag(stopNameModel.getCode());

                    }
                } else {
                    item_list = getActivity().getLayoutInflater().inflate(R.layout.item_list_stop_left, llList, false);
                    TextView tv_name = (TextView) item_list.findViewById(R.id.tv_name);
                    if (stopNameModel != null) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        if (stopNameModel.getPresentableDistance() != null
                                && stopNameModel.getPresentableDistance().trim().length() > 0) {
                            // The left-direction row adds a trailing space after the name in both
                            // branches, so its text differs from a right-direction row by that one
                            // space.
                            builder.append(Html.fromHtml(Name)).append(" ");
                        } else {
                            builder.append(stopNameModel.getName().trim() + " ");
                        }
                        if (stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length() > 0) {
                            builder.append(" ");
                            builder.setSpan(new ImageSpan(getActivity().getBaseContext(), R.drawable.bus_iconsmall2),
                                    builder.length() - 1, builder.length(), 0);
                            builder.append(" ");
                            builder.append(Html.fromHtml(distance));
                        }

                        tv_name.setText(builder);

                        item_list.setTag(stopNameModel.getCode());
                        if (isFirst) {
                            item_list.findViewById(R.id.view_up).setBackgroundColor(Color.TRANSPARENT);

                        }

                        if (isLast) {
                            item_list.findViewById(R.id.view_down).setBackgroundColor(Color.TRANSPARENT);

                        }

                    }
                }

                // Only stop rows are clickable; header rows keep no listener.
                item_list.setOnClickListener(clickListenerOnListItem);
            }

            llList.addView(item_list);
        } catch (Exception ex) {

        }
    }

    /**
     * Opens StopMonitoringActivity for the clicked stop's code. LineRef comes from the activity's
     * "StopID" extra, and getString returns null when that extra is absent.
     */
    View.OnClickListener clickListenerOnListItem = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String code = v.getTag().toString();
            LineRef = getActivity().getIntent().getExtras().getString("StopID");
            Intent stopIntent = new Intent(v.getContext(), StopMonitoringActivity.class);
            stopIntent.putExtra("Code", code);
            stopIntent.putExtra("ShortName", ShortName);
            stopIntent.putExtra("LineRef", LineRef);
            startActivity(stopIntent);
        }
    };

    /**
     * Second step of a route search, for the MTABC_ form of the route id. A failed request falls
     * back to a stop-monitoring lookup of the same searchString, and a good one reopens
     * StopListActivity for the route found.
     */
    public class GetStopForuriMTABC extends AsyncTask<String, Integer, String> {
        String uriMTABC;

        public GetStopForuriMTABC(String uriMTABC) {
            this.uriMTABC = uriMTABC;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                uriMTABC = uriMTABC.replace(" ", "%20");
                response = HttpProcess.getDataFromServer(uriMTABC);
            } catch (IOException e) {
                response = "-1";
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (getActivity() == null) {
                return;
            }
            if (response.equals("-1") || response == "" || response.trim().length() <= 0) {
                // searchString is the fragment's field, still holding the text used in the first
                // step of the chain.
                String uriBusCode = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + searchString;
                new GetStopCodeUrl(uriBusCode, searchString).execute("");

            } else {
                // Description, Id, LongName and ShortName all come from the first model in the
                // list, and these fields of the fragment are overwritten before the new screen
                // opens.
                stopsForRoutesModels = JsonParser.readStopRouteData(response);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {
                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();


                    }
                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

                        Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                        // The relaunched StopListActivity gets the uri after its spaces became
                        // %20, and GetStopForRoute there sends it as it is. FLAG_ACTIVITY_CLEAR_TOP
                        // closes any activities above an existing StopListActivity instead of
                        // stacking a new copy on top.
                        intent.putExtra("Uri", uriMTABC);
                        intent.putExtra("Description", Description);
                        intent.putExtra("Id", Id);
                        intent.putExtra("LongName", LongName);
                        intent.putExtra("ShortName", ShortName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG)
                                .show();

                    }
                }

                // Reached only on a non-empty response. On the failure branch the dialog stays
                // open for GetStopCodeUrl to dismiss.
                PDialog.dismiss();
            }

        }

    }

    /**
     * First step of a route search. It opens the shared progress dialog, which stays up while the
     * chain falls back through GetStopForuriMTABC and GetStopCodeUrl.
     */
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {
        String uriMTNYCT;

        public GetStopForuriMTANYCT(String uriMTNYCT) {
            this.uriMTNYCT = uriMTNYCT;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                uriMTNYCT = uriMTNYCT.replace(" ", "%20");
                response = HttpProcess.getDataFromServer(uriMTNYCT);
            } catch (IOException e) {
                response = "-1";
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (getActivity() == null) {
                return;
            }
            if (response.equals("-1") || response == "" || response.trim().length() <= 0) {
                // Builds the next attempt by putting the MTABC_ prefix before the same
                // searchString.
                String uriMTABC = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + searchString
                        + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                new GetStopForuriMTABC(uriMTABC).execute("");
            } else {
                stopsForRoutesModels = JsonParser.readStopRouteData(response);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {
                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();

                    }
                    if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                        Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                        // Passes the uri with its spaces already encoded, so the new
                        // StopListActivity requests the same route.
                        intent.putExtra("Uri", uriMTNYCT);
                        intent.putExtra("Description", Description);
                        intent.putExtra("Id", Id);
                        intent.putExtra("LongName", LongName);
                        intent.putExtra("ShortName", ShortName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG)
                                .show();

                    }
                }

                PDialog.dismiss();
            }

        }

    }

    /**
     * Lists the rows of tbl_saveRoute in a dialog, using the given context. It replaces the db
     * field with a DataBase opened on that context. An empty table closes the dialog at once and
     * shows a toast.
     */
    public void showMyRoutes(final Context context) {

        db = new DataBase(context);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_route_name);
        dialog.show();

        saveRoutesNameModels = new ArrayList<SavedRouteModel>();
        db.open();
        c = db.fetchAllAlerts("tbl_saveRoute", 1);
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    // Column 0 is the row number and columns 1 to 6 follow the order that
                    // addReminderDataInDatabase writes.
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

                    if (saveRoutesNameModels != null && saveRoutesNameModels.size() > 0) {

                        // The adapter is rebuilt after every row, so the one left in place after
                        // the loop holds all the rows.
                        SaveRouteAdapter adapter = new SaveRouteAdapter(context, saveRoutesNameModels);
                        saveRouteList = (ListView) dialog.findViewById(R.id.list_routeName);
                        saveRouteList.setAdapter(adapter);

                    }

                } while (c.moveToNext());

            }
        } else {
            dialog.dismiss();
            Toast.makeText(context, "Your Route Saved list is Empty", Toast.LENGTH_LONG).show();
        }
        if (c != null) {
            c.close();
        }
        db.close();
    }

    /**
     * Pins the refresh bar at the larger of the placeholder's top and the scroll offset. With the
     * placeholder at 300, a scroll of 100 keeps the bar at 300 and a scroll of 500 moves it to
     * 500. Any exception, such as one from a view not yet looked up, is dropped.
     */
    @Override
    public void onScrollChanged(int scrollY) {
        try {
            float x = Math.max(mPlaceholderView.getTop(), scrollY);
            if (x > 0) {
                refresh.setTranslationY(x);
            } else {
                refresh.setTranslationY(scrollY);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Hides the keyboard, then decides what the search is. A picked suggestion's id is used if
     * present, otherwise the typed text. getSearchType then sends it down the route chain or the
     * stop lookup, and anything it does not recognise goes to performNotRecogniseSearch.
     */
    public void performSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

            DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity().getBaseContext());

            // A suggestion picked from the dropdown wins over the typed text. strSearchDataId is
            // cleared when the text changes, so a search of newly typed text uses that text.
            if (strSearchDataId != null && strSearchDataId.trim().length() > 0) {
                searchString = strSearchDataId;
            } else {
                searchString = searchBox.getText().toString();
            }

            Log.e("performSearch", searchString + " :: " + strSearchDataId);

            if (!(searchString == null) && !(searchString.isEmpty())) {

                if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase(DataBaseHelper.TYPE_ROUTE)) {
                    // The search string goes straight into the path as the route id;
                    // GetStopForuriMTANYCT encodes any spaces in it.
                    String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/" + searchString
                            + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";

                    Log.e(TAG, "Url in search route >> " + uriMTNYCT);

                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                } else if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase(DataBaseHelper.TYPE_STOP)) {
                    String stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef="
                            + searchString;

                    Log.e(TAG, "Url in search stop >> " + stopCodeUri);

                    new GetStopCodeUrl(stopCodeUri, searchString).execute("");

                } else {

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
     * Handles text that getSearchType did not classify. It uses the typed text even if a
     * suggestion id was picked, and turns it into an "MTA NYCT_" route id before starting the
     * route chain.
     */
    public void performNotRecogniseSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {

            searchString = searchBox.getText().toString();

            if (!(searchString == null) && !(searchString.isEmpty())) {

                // Common.namelist and Common.codelist are parallel lists, so a name's index in the
                // first gives its code in the second, which is then upper-cased and trimmed.
                if (Common.namelist.contains(searchString)) {
                    int position = Common.namelist.indexOf(searchString);
                    searchString = Common.codelist.get(position).toUpperCase(Locale.getDefault()).trim();
                    String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString
                            + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                } else {
                    searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
                    // Upper-casing and trimming can leave an empty string when the input was only
                    // spaces, in which case nothing is sent and no toast is shown.
                    if (searchString != null && searchString.length() > 0) {
                        // A select-bus suffix is rewritten: "M15-SBS" splits into "M15" and "SBS"
                        // and becomes "M15+", so the request asks for route M15+.
                        if (searchString.contains("-SBS")) {
                            String[] parts = searchString.split("-");
                            String first = parts[0];
                            searchString = first + "+";
                        }

                        String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString
                                + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                        new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                    }

                }

            } else {
                Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }
}
