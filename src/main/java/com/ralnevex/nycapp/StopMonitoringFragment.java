/*
 * Shows live bus arrivals and service alerts for one stop, and lets the rider search for another
 * route or stop. On view creation the stop code comes from the host activity's intent, a
 * background task fetches SIRI stop-monitoring JSON, and onPostExecute rebuilds the arrival rows,
 * with a title row before each run of one published line name. Rows share state through fields:
 * readStopAlertData sets strResTime, addViewInList copies each bus's times into fields, and
 * ForMinutes and ForTime write diffmin and strDate back for the row text, so these must run in
 * that order on the UI thread. Searches chain background tasks: a route lookup under the "MTA
 * NYCT_" prefix falls back to "MTABC_", then to treating the text as a stop code, and the outer
 * PDialog is shown by the first task in the chain and dismissed by whichever task ends it. The
 * routes and stops buttons open nearby lists from the device's last known location.
 */
package com.ralnevex.nycapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.adapter.AutocompleteCustomArrayAdapter;
import com.galvevio.adapter.CustomStopAlertAdapter;
import com.galvevio.adapter.SaveRouteAdapter;
import com.galvevio.database.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.logger.Logger;
import com.galvevio.model.SavedRouteModel;
import com.galvevio.model.SearchObject;
import com.galvevio.model.StopMonitoringModel;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.network.HttpProcess;
import com.galvevio.network.JsonParser;
import com.galvevio.util.Common;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own scroll callback so it can keep the refresh bar pinned while the arrival
 * list scrolls; the View.OnClickListener method is empty, and the refresh control has its own
 * listener.
 */
public class StopMonitoringFragment extends Fragment implements View.OnClickListener, ObservableScrollView.Callbacks
{

    /**
     * The stop code from the intent's "Code" extra. It goes into stopUri, fills the search box at
     * start, and names the stop in the "no scheduled service" message when ShortName is null.
     */
    String code;
    private ObservableScrollView mObservableScrollView;
    ImageView iv;
    TextView route;
    TextView alert;
    private TextView time;
    private View mPlaceholderView;
    private LinearLayout refresh;
    Animation rotation;
    /**
     * Replaced on every load and refresh by the parsed buses, then sorted in place before rows are
     * built.
     */
    ArrayList<StopMonitoringModel> stopMonitoringModels;
    /**
     * Written by both route lookup tasks; only its first element's fields are passed on to
     * StopListActivity.
     */
    ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    private SavedRouteModel saveRoutesName;
    private ArrayList<SavedRouteModel> saveRoutesNameModels;
    private ListView saveRouteList;
    /**
     * ShortName starts as the intent's "ShortName" extra, and the route lookup tasks overwrite it
     * with the first route's short name. After the row loop, StopName holds the stop point name of
     * the last bus in sorted order.
     */
    String StopName, ShortName, destinationName, LongName, Description, Id, publishedLineName, present;
    LinearLayout llMilesAway, llAlert;
    TextView txt_stopName, txt_stopCode, txt_network, stopName;
    /**
     * Both stay 0.0 when the passive provider has no last known fix, so nearby queries then go out
     * for latitude 0 and longitude -0.0.
     */
    double lat;
    double lng;
    DataBaseHelper mdatabase;
    public static final String ARG_CATEGORY = "category";
    public static CustomAutoCompleteView searchBox;
    String searchString;
    public static ArrayAdapter<SearchObject> myAdapter;
    /**
     * Id of the suggestion picked from the dropdown; an empty value means the typed text is
     * searched instead.
     */
    String strSearchDataId = "";
    private String saveDescription;
    private String saveId;
    private String saveLongName;
    String stopUri;
    /**
     * SIRI ResponseTimestamp of the latest load, the "now" that ForMinutes measures each expected
     * arrival against. Before the first successful parse it is null.
     */
    String strResTime;
    /**
     * Shared by GetStopForuriMTANYCT, which creates it, and by GetStopForuriMTABC and
     * GetStopCodeUrl, which dismiss it; GetStopMonitoringdata declares its own field of the same
     * name and never touches this one.
     */
    ProgressDialog PDialog;
    private DataBase db;
    private String saveUri;
    private String saveShortName;
    private String saveSr_no;
    private Cursor c;
    /**
     * Per-row inputs set by addViewInList just before it calls ForMinutes or ForTime; an empty
     * string means the bus has no such time.
     */
    String ExpectedArrivalTime, OriginAimedDepartureTime;
    /**
     * Whole minutes between ExpectedArrivalTime and strResTime, written by ForMinutes and read
     * right after into the row text.
     */
    int diffmin;
    /**
     * Written by ForTime from the 24-hour calendar fields.
     */
    String HOUR,MINUTE,am_pm;
    ListView listAlert;
    private Location location;
    private Location mLastLocation;
    public LocationManager mLocationManager;
    /**
     * Log tag for the search request URLs.
     */
    public final String TAG = "StopMonitoringFragment";

    /**
     * Every callback only prints its own name to standard output.
     */
    private final LocationListener mLocationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            System.out.println("onLocationChanged");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            System.out.println("onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            System.out.println("onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            System.out.println("onProviderDisabled");
        }
    };


    /**
     * Stores catName under ARG_CATEGORY in the arguments bundle; onCreateView reads its stop data
     * from the activity's intent extras, not from these arguments.
     */
    public static StopMonitoringFragment newInstance(String catName)
    {
        Log.e("categoryname in category fragment =", catName);
        StopMonitoringFragment fragment = new StopMonitoringFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY, catName);

        fragment.setArguments(bundle);

        return fragment;

    }

    /**
     * Binds the views first, because the load started partway through writes to llMilesAway,
     * llAlert, listAlert, alert, route and stopName when it finishes. Its onPostExecute is posted
     * to the UI thread, so it cannot run before this method has returned and every view below is
     * bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.one_stop_monitoring, container, false);
        llMilesAway = (LinearLayout) view.findViewById(R.id.ll_listMilesAway);
        llAlert = (LinearLayout) view.findViewById(R.id.ll_alert);
        iv = (ImageView) view.findViewById(R.id.refresh_icon);
        route = (TextView) view.findViewById(R.id.tv_route);
        listAlert = (ListView) view.findViewById(R.id.listAlert);
        alert = (TextView) view.findViewById(R.id.tv_alert);
        stopName = (TextView) view.findViewById(R.id.StopName);

        // The alert panel stays hidden until readStopAlertData finds at least one situation.
        llAlert.setVisibility(View.GONE);


        // Getting the extra data of StopCode
        code = getActivity().getIntent().getExtras().getString("Code");


        // The code is appended unencoded; the task replaces spaces with %20 before the request,
        // and no other escaping is applied.
        stopUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_BUSTIME_API_KEY&MonitoringRef=" + code;
        ShortName = getActivity().getIntent().getExtras().getString("ShortName");
        // The device's last known location, for the routes and stops near the rider. lng holds
        // the longitude's magnitude west, as the requests send "&lon=" + -lng.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The passive provider only reports a fix some app already obtained, so this can be null
        // and no new fix is requested here.
        location = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location != null)
        {
            lat = location.getLatitude();
            lng = -location.getLongitude();
        }
        // The first load uses a blocking progress dialog; later refreshes use the spinning icon
        // and the time label instead.
        new GetStopMonitoringdata(stopUri).execute("");

        // "hh" is the 1–12 hour, so 12:30 noon shows as "12:30:00 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a");
        // Stamps the label with the time the screen opened, not the time the data arrives; the
        // refresh task restamps it on completion.
        final String formattedTime = dateFormat.format(new Date());

        mObservableScrollView = (ObservableScrollView) view.findViewById(R.id.ScrollView);
        mObservableScrollView.setCallbacks(this);
        refresh = (LinearLayout) view.findViewById(R.id.refresh);

        time = (TextView) view.findViewById(R.id.tv_refresh_time);
        time.setText("REFRESH (UPDATED " + formattedTime + ")");


        mPlaceholderView = view.findViewById(R.id.placeholder);

        // Runs onScrollChanged on every layout pass, so the refresh bar is placed correctly before
        // the user scrolls and again whenever the placeholder moves. The listener is never
        // removed.
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                onScrollChanged(mObservableScrollView.getScrollY());
            }
        });

        // The icon spins without end until GetStopMonitoringdataRefresh.onPostExecute clears the
        // animation.
        refresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rotation = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.drawable.animation);
                rotation.setRepeatCount(Animation.INFINITE);
                iv.startAnimation(rotation);

                new GetStopMonitoringdataRefresh(stopUri).execute("");
            }
        });

        searchBox = (CustomAutoCompleteView) view.findViewById(R.id.search);
        mdatabase = new DataBaseHelper(getActivity());

        // A suggestion row is a RelativeLayout whose first child TextView holds the visible text,
        // with the item's id in its tag. setText runs first because it fires the text-changed
        // listener below, which empties strSearchDataId; assigning the id afterwards keeps it.
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                RelativeLayout rl = (RelativeLayout) view;
                TextView tv = (TextView) rl.getChildAt(0);
                searchBox.setText(tv.getText().toString());
                strSearchDataId = tv.getTag().toString();
                Log.e("", "strSearchDataId " + strSearchDataId);
            }
        });

        // Listener for the keyboard search action
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            // Consumes the keyboard's search action and shows a toast; it does not call
            // performSearch, which only the search icon triggers.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    Toast toast = Toast.makeText(getActivity(), "Set OnEditor Action Editor Listener", Toast.LENGTH_SHORT);
                    toast.show();
                    handled = true;
                }
                return handled;
            }
        });

        String flag = "stopMonitoring";
        // Any change of the text drops the id of a suggestion picked before it.
        searchBox.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity(), flag)
        {
            @Override
            public void onTextChanged(CharSequence userInput, int start, int before, int count)
            {
                strSearchDataId = "";
                super.onTextChanged(userInput, start, before, count);
            }
        });

        // The adapter starts with zero items.
        SearchObject[] ObjectItemData = new SearchObject[0];
        myAdapter = new AutocompleteCustomArrayAdapter(getActivity(), R.layout.list_view_row, ObjectItemData);
        searchBox.setAdapter(myAdapter);

        searchBox.setTypeface(null, Typeface.BOLD);
        ImageView search = (ImageView) view.findViewById(R.id.searchImage);
        // Prefills the box with the current stop code; this fires onTextChanged like any other
        // edit.
        searchBox.setText(code);
        search.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Without a connection only a toast is shown; performSearch checks the connection
                // again itself.
                if (Common.isNetworkAvailable(getActivity().getBaseContext()))
                {

                    performSearch();

                }
                else
                {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }


            }


        });
        Button routes = (Button) view.findViewById(R.id.routes);
        Button stops = (Button) view.findViewById(R.id.stops);


        routes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // -lng restores the device's signed longitude: a fix at -73.98 is stored as 73.98
                // and sent as "&lon=-73.98".
                String uri = "http://bustime.mta.info/api/where/routes-for-location.json?key=YOUR_BUSTIME_API_KEY&lat=" + lat + "&lon=" + -lng;

                if (Common.isNetworkAvailable(getActivity().getBaseContext()))
                {
                    Intent intent = new Intent(getActivity().getBaseContext(), RoutesForLocation.class);
                    intent.putExtra("Uri", uri);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }

            }
        });

        stops.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (Common.isNetworkAvailable(getActivity().getBaseContext()))
                {
                    // latSpan and lonSpan bound the query to a box 0.005 degrees on each side
                    // around the fix.
                    String uri = "http://bustime.mta.info/api/where/stops-for-location.json?&lat=" + lat + "&lon=" + -lng + "&latSpan=0.005&lonSpan=0.005&key=YOUR_BUSTIME_API_KEY";
                    Intent intent = new Intent(getActivity().getBaseContext(), StopForLocation.class);
                    intent.putExtra("Uri", uri);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }

    /**
     * Tells GetStopCodeUrl whether the response parses as a stop-monitoring delivery. It returns
     * true when MonitoredStopVisit exists, with entries or empty (isValid is set true after the
     * length check), and false only when any step throws. For example, the "-1" sentinel is not a
     * JSON object, so the constructor throws and the result is false.
     */
    public boolean readStopCodeData(String response)
    {

        JSONArray jArrayStopData = null;
        boolean isValid = false;
        try
        {

            JSONObject jsonObject = new JSONObject(response);

            jsonObject = jsonObject.getJSONObject("Siri");
            jsonObject = jsonObject.getJSONObject("ServiceDelivery");
            jArrayStopData = jsonObject.getJSONArray("StopMonitoringDelivery");
            // Only the first StopMonitoringDelivery is examined; an empty delivery array throws
            // here and yields false.
            jsonObject = jArrayStopData.getJSONObject(0);
            jArrayStopData = jsonObject.getJSONArray("MonitoredStopVisit");

            if (jArrayStopData != null && jArrayStopData.length() > 0)
            {

                return true;

            }
            isValid = true;
        }
        catch (Exception e)
        {

            isValid = false;
            e.printStackTrace();
        }

        return isValid;

    }

    /**
     * Sets strResTime from ResponseTimestamp, which later minute calculations need. Alerts go to
     * the alert list only, apart from the buses. Any exception is swallowed, leaving the alert
     * panel as it was.
     */
    public void readStopAlertData(String response)
    {
        JSONArray jArrayAlertData = null;
        try
        {

            JSONObject jsonObject = new JSONObject(response);

            jsonObject = jsonObject.getJSONObject("Siri");
            jsonObject = jsonObject.getJSONObject("ServiceDelivery");
            // Read before the alerts so the timestamp is set even when there are no situations. If
            // this key is missing, the exception leaves strResTime at its value from the previous
            // load.
            strResTime = jsonObject.getString("ResponseTimestamp");
            jArrayAlertData = jsonObject.getJSONArray("SituationExchangeDelivery");

            // An empty SituationExchangeDelivery array hides the panel and clears the alert text.
            if (jArrayAlertData != null && jArrayAlertData.length() > 0)
            {
                jsonObject = jArrayAlertData.getJSONObject(0);
                jsonObject = jsonObject.getJSONObject("Situations");
                jArrayAlertData = jsonObject.getJSONArray("PtSituationElement");
                ArrayList<StopMonitoringModel> alertModels = new ArrayList<StopMonitoringModel>();

                // With an empty PtSituationElement array the loop adds nothing, the panel keeps
                // its previous visibility, and the list gets an empty adapter.
                for (int i = 0; i < jArrayAlertData.length(); i++)
                {
                    JSONObject jsonObj = jArrayAlertData.getJSONObject(i);
                    alertModels.add(new StopMonitoringModel(jsonObj));
                    llAlert.setVisibility(View.VISIBLE);
                }
                // A new adapter replaces the old one on each call, so alerts from earlier loads do
                // not accumulate.
                CustomStopAlertAdapter adp = new CustomStopAlertAdapter(getActivity().getBaseContext(), alertModels);
                listAlert.setAdapter(adp);
            }
            else
            {
                llAlert.setVisibility(View.GONE);
                alert.setText("");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Appends one row to llMilesAway: a title row with the line name and destination when isTitle
     * is true, otherwise a bus row whose text depends on progress rate and status. Any exception,
     * such as a null field from the model or a time that fails to parse, is swallowed and that row
     * is left out, because addView is only reached at the end of the try.
     */
    public void addViewInList(StopMonitoringModel model, boolean isTitle)
    {
        View itemList = null;
        try
        {
            if (isTitle)
            {
                itemList = getActivity().getLayoutInflater().inflate(R.layout.item_title_one_stop, llMilesAway, false);
                TextView tv_title = (TextView) itemList.findViewById(R.id.tv_stop_title);
                tv_title.setText(model.getPublishedLineName()+ " " +model.getDestinationName());
            }
            else
            {
                Log.e( "ISTITLE", " "+ isTitle);
                itemList = getActivity().getLayoutInflater().inflate(R.layout.item_list_one_stop, llMilesAway, false);
                TextView distance = (TextView) itemList.findViewById(R.id.tv_milesAway);

                ExpectedArrivalTime = model.getExpectedArrivalTime();
                OriginAimedDepartureTime = model.getOriginAimedDepartureTime();
                Log.e("ResponseTime", " "+strResTime);
                Log.e("DepartureTime", " "+model.getOriginAimedDepartureTime());
                Log.e("PresentableDistance", " "+model.getPresentableDistance());
                Log.e("ProgressRate", " "+model.getProgressRate());
                Log.e("ProgressStatus", " "+model.getProgressStatus());
                Log.e("ExpectedArrivalTime", " "+model.getExpectedArrivalTime());

                // The four checks below are separate ifs, not else-ifs, so a later match
                // overwrites the text set by an earlier one. A bus with "normalProgress" and
                // "prevTrip" first gets the minutes text here, which the next block then replaces
                // with the layover text. A bus matching none keeps the layout's default text.
                if(model.getProgressRate().equalsIgnoreCase("normalProgress"))
                {
                    if(!ExpectedArrivalTime.equals(""))
                    {
                        ForMinutes();
                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, " + "</b>" + model.getPresentableDistance().trim()) );
                    }
                    else
                    {
                        distance.setText(model.getPresentableDistance().trim());
                    }
                }
                // Only this combination adds the scheduled departure; when it has no departure
                // time, only the layover note is added.
                if(model.getProgressRate().equalsIgnoreCase("normalProgress") && model.getProgressStatus().equalsIgnoreCase("prevTrip"))
                {
                    if(!OriginAimedDepartureTime.equals(""))
                    {
                        ForTime();
                        distance.setText(model.getPresentableDistance().trim() + " " + "(+scheduled layover, departing the terminal at " + strDate + ")");
                    }
                    else if(OriginAimedDepartureTime.equals(""))
                    {
                        distance.setText(model.getPresentableDistance().trim() + " " + "(+scheduled layover at terminal)");
                    }
                }
                // Covers all four empty/non-empty combinations of the two times: minutes appear
                // when an arrival time exists, and the departure clause when a departure time
                // exists.
                if(model.getProgressRate().equalsIgnoreCase("noProgress") && model.getProgressStatus().equalsIgnoreCase("layover"))
                {
                    if(!ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals(""))
                    {
                        ForMinutes();
                        ForTime();
                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, " + "</b>" + model.getPresentableDistance().trim() + " " + "(at the terminal, " + "expected to depart at " + strDate + ")"));
                    }
                    else if(ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals(""))
                    {
                        ForTime();
                        distance.setText(model.getPresentableDistance().trim() + " " + "(at the terminal, " + "expected to depart at " + strDate + ")");
                    }
                    else if(!ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals(""))
                    {
                        ForMinutes();
                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, " + "</b>" + model.getPresentableDistance().trim()));
                    }
                    else if(ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals(""))
                    {
                        distance.setText(model.getPresentableDistance().trim());
                    }
                }
                // The status must equal "layover,prevTrip" exactly, apart from case; the same four
                // combinations apply with "scheduled" wording.
                if( model.getProgressRate().equalsIgnoreCase("noProgress") && model.getProgressStatus().equalsIgnoreCase("layover,prevTrip"))
                {
                    if(!ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals(""))
                    {
                        ForMinutes();
                        ForTime();
                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, " + "</b>" + model.getPresentableDistance().trim() + " " + "(at terminal, scheduled to depart at " + strDate + ")"));
                    }
                    else if(ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals(""))
                    {
                        ForTime();
                        distance.setText(model.getPresentableDistance().trim() + " " + "(at terminal, scheduled to depart at " + strDate + ")");
                    }
                    else if(!ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals(""))
                    {
                        ForMinutes();
                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, " + "</b>" + model.getPresentableDistance().trim()));
                    }
                    else if(ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals(""))
                    {
                        distance.setText(model.getPresentableDistance().trim());
                    }
                }
            }
            llMilesAway.addView(itemList);
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Parses both stamps with a millisecond pattern in the New York zone; DateFormat.parse(String)
     * ignores any text after the pattern, such as a trailing offset. The difference is taken as an
     * absolute value, so a bus whose expected time is already past still shows positive minutes. A
     * stamp that fails to parse leaves its Date null, and the getTime call below throws, which
     * addViewInList catches, dropping the row.
     */
    private void ForMinutes()
    {
        String firstdate = ExpectedArrivalTime;
        String seconddate = strResTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
        simpleDateFormat.setTimeZone(timeZone);

        Date FDATE = null;
        try
        {
            FDATE = simpleDateFormat.parse(firstdate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        Date SDATE = null;
        try
        {
            SDATE = simpleDateFormat.parse(seconddate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        Log.e("DAte1",""+FDATE);
        Log.e("DAte2",""+SDATE);
        Log.e("DAte1",""+FDATE.getTime());
        Log.e("DAte2",""+SDATE.getTime());

        long diff = FDATE.getTime() - SDATE.getTime();
        if(diff < 0)
            diff = SDATE.getTime() - FDATE.getTime();

        // Integer division truncates: an expected 10:15:30.000 against a response of 10:07:45.500
        // is 464,500 ms, shown as 7 minutes.
        diffmin = (int) (diff / (60 * 1000));
        Log.e("diff",""+diffmin );
    }
        /**
         * Output of ForTime; it keeps the last departure formatted and is only read right after
         * ForTime sets it.
         */
        String strDate ="";
    /**
     * Turns OriginAimedDepartureTime into strDate for the row text. The stamp is read as New York
     * time, then formatted and reparsed in the device's default zone, so the clock time shown is
     * in the device's zone. For a device set to New York, a departure of 14:05:00.000 becomes
     * "02:05 PM". A parse failure leaves date null, and the format call below throws into
     * addViewInList's catch.
     */
    private void ForTime()
    {
        String strorgdate = OriginAimedDepartureTime;
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
        originalFormat.setTimeZone(timeZone);
        Date date = null;
        try
        {
            date = originalFormat.parse(strorgdate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        Log.e("Date a ", originalFormat.format(date));


        DateFormat Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        TimeZone timeZone2 = TimeZone.getDefault();
        Format.setTimeZone(timeZone2);
        String gotDate = Format.format(date);
        Date date2 = null;
        try
        {
            date2 = Format.parse(gotDate);
        }
        catch (ParseException e1)
        {
            e1.printStackTrace();
        }
        Log.e("Final Date", date2 + "");

        Calendar cal = Calendar.getInstance();
        cal.setTime(date2);
        Date newDate = cal.getTime();


        // Departure time in 12-hour format
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
        strDate = format.format(newDate);
        Log.e("", "strDate >> " + strDate);

        // Two-digit padding: hour 9 becomes "09" and minute 5 becomes "05".
        DecimalFormat decimalFormat = new DecimalFormat("00");
        HOUR = decimalFormat.format(cal.get(Calendar.HOUR_OF_DAY));
        MINUTE = decimalFormat.format(cal.get(Calendar.MINUTE));


        Log.e("hour + MINUTE", HOUR + MINUTE);
        Log.e("HOUR_OF_DAY", ""+cal.get(Calendar.HOUR_OF_DAY));
        Log.e("MINUTE", ""+cal.get(Calendar.MINUTE));
        Log.e("SECOND", ""+cal.get(Calendar.SECOND));

        // Maps the 24-hour value: 0 is AM, 1 to 11 are AM, 12 is PM and 13 to 23 are PM. The
        // calendar uses the device's default zone.
        if(cal.get(Calendar.HOUR_OF_DAY) > 12)
        {
            am_pm = "PM";
        }
        else
        {
            if(cal.get(Calendar.HOUR_OF_DAY) == 0)
            {
                am_pm = "AM";
            }
            else
            {
                if(cal.get(Calendar.HOUR_OF_DAY) == 12)
                {
                    am_pm = "PM";
                }
                else
                {
                    am_pm = "AM";
                }
            }
        }
        Log.e("am_pm",am_pm);
    }

    /**
     * Shows a dialog listing the rows of "tbl_saveRoute" returned by fetchAllAlerts. With no rows,
     * the dialog is dismissed at once and a toast says the list is empty. The cursor and the
     * database are closed before returning in both cases, while the dialog stays open when there
     * are rows.
     */
    public void showMyRoutes(Context context)
    {
        db = new DataBase(context);
        db.open();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_route_name);
        dialog.show();
        saveRoutesNameModels = new ArrayList<SavedRouteModel>();

        c = db.fetchAllAlerts("tbl_saveRoute", 1);
        if (c != null && c.getCount() > 0)
        {
            if (c.moveToFirst())
            {
                do
                {
                    // Column indexes fix the table layout: 0 serial number, 1 route name, 2 long
                    // name, 3 description, 4 uri, 5 short name, 6 id.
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
                    // The adapter is rebuilt after each row, so the one left on the list holds
                    // every row read.
                    if (saveRoutesNameModels != null && saveRoutesNameModels.size() > 0)
                    {
                        SaveRouteAdapter adapter = new SaveRouteAdapter(context, saveRoutesNameModels);
                        saveRouteList = (ListView) dialog.findViewById(R.id.list_routeName);
                        saveRouteList.setAdapter(adapter);
                    }

                } while (c.moveToNext());
            }
        }
        else
        {
            dialog.dismiss();
            Toast.makeText(context, "Your Route Saved list is Empty", Toast.LENGTH_LONG).show();
        }
        if (c != null)
        {
            c.close();
        }
        db.close();
    }

    /**
     * Keeps the refresh bar sticky: its offset is the larger of the placeholder's top and the
     * scroll position. With the placeholder at 200 px, a scroll of 50 leaves the bar at 200, while
     * a scroll of 350 moves it to 350 so it stays at the top of the viewport. Exceptions are
     * swallowed.
     */
    @Override
    public void onScrollChanged(int scrollY)
    {
        try
        {
            float yValue = Math.max(mPlaceholderView.getTop(), scrollY);
            if (yValue > 0)
            {
                refresh.setTranslationY(yValue);
            }
            else
            {
                refresh.setTranslationY(scrollY);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Required by ObservableScrollView.Callbacks; touch events need no handling here.
     */
    @Override
    public void onDownMotionEvent()
    {

    }

    @Override
    public void onUpOrCancelMotionEvent()
    {

    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * Hides the keyboard, then chooses a search string: the picked suggestion's id if one is set,
     * else the typed text. DataBaseHelper.getSearchType decides whether it is a route, leading to
     * the route stop list, or a stop, leading to stop monitoring; anything else goes to
     * performNotRecogniseSearch.
     */
    public void performSearch()
    {

        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext()))
        {

            DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity().getBaseContext());

            // A suggestion picked from the dropdown sets strSearchDataId. That id then takes
            // precedence over the typed text until the text changes.
            if (strSearchDataId != null && strSearchDataId.trim().length() > 0)
            {
                searchString = strSearchDataId;
            }
            else
            {
                searchString = searchBox.getText().toString();
            }
            Log.e("performSearch", searchString + " :: " + strSearchDataId);
            if (searchString == null || searchString.isEmpty())
            {
                Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();
            }
            else
            {
                if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase(DataBaseHelper.TYPE_ROUTE))
                {
                    // A route-type search string is put into the path as it stands; if this lookup
                    // fails, GetStopForuriMTANYCT retries it under the "MTABC_" prefix.
                    String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/" + searchString + ".json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";
                    Log.e(TAG, "Url in search route >> " + uriMTNYCT);
                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                }
                else if (dataBaseHelper.getSearchType(searchString).equalsIgnoreCase(DataBaseHelper.TYPE_STOP))
                {
                    String stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_BUSTIME_API_KEY&MonitoringRef=" + searchString;
                    Log.e(TAG, "Url in search stop >> " + stopCodeUri);

                    // GetStopCodeUrl only opens the stop screen once the response parses as a
                    // stop-monitoring delivery.
                    new GetStopCodeUrl(stopCodeUri, searchString).execute("");

                }
                else
                {

                    // The fallback rereads the raw typed text, not a picked suggestion id.
                    performNotRecogniseSearch();
                }
            }

        }
        else
        {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves free text to a route. A text found in Common.namelist is swapped for the code at
     * the same index of Common.codelist; otherwise the upper-cased, trimmed text is used, and a
     * "-SBS" suffix is rewritten, so "m15-sbs" becomes "M15-SBS" and then "M15+". The request then
     * goes through the same fallback chain as other route searches.
     */
    public void performNotRecogniseSearch()
    {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext()))
        {
            searchString = searchBox.getText().toString();

            if (searchString == null || searchString.isEmpty())
            {
                Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();
            }
            else
            {
                if (Common.namelist.contains(searchString))
                {

                    int position = Common.namelist.indexOf(searchString);

                    // Relies on Common.namelist and Common.codelist being aligned index by index.
                    searchString = Common.codelist.get(position).toUpperCase(Locale.getDefault()).trim();

                    String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + ".json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";
                    new GetStopForuriMTANYCT(uriMTNYCT).execute("");

                }
                else
                {
                    //SearchBox check
                    searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();

                    // Text made only of whitespace passes the earlier empty check but is empty
                    // once trimmed, and this check stops it without a request or a message.
                    if (searchString != null && searchString.length() > 0)
                    {
                        if (searchString.contains("-SBS"))
                        {
                            String first = "";
                            // Only the part before the first hyphen is kept, so "B44-SBS" becomes
                            // "B44+".
                            String[] parts = searchString.split("-");
                            first = parts[0];
                            searchString = first + "+";
                        }

                        // The space after "MTA" becomes %20 when the task runs.
                        String uriMTNYCT = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + ".json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";
                        new GetStopForuriMTANYCT(uriMTNYCT).execute("");
                    }
                }

            }

        }
        else
        {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reloads the current stop on request. Instead of a dialog, the time label shows loading, and
     * the icon animation started by the click stops when the task finishes.
     */
    public class GetStopMonitoringdataRefresh extends AsyncTask<String, Integer, String>
    {

        String uri;

        public GetStopMonitoringdataRefresh(String uri)
        {
            this.uri = uri;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            time.setText("REFRESH (LOADING...)");
        }

        protected String doInBackground(String... urls)
        {

            String result = "";
            try
            {

                // The only escaping done before the request: spaces become %20.
                uri = uri.replace(" ", "%20");

                result = HttpProcess.getDataFromServer(uri);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // "-1" is the failure sentinel passed on to the parsers. readStopAlertData then
                // throws and swallows the error, so strResTime keeps the previous load's value.
                result = "-1";
            }

            Logger.errorLog("result :: " + result);

            return result;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // Order matters here. readStopAlertData sets strResTime, which must happen before rows
            // are built, because ForMinutes in addViewInList needs strResTime.
            stopMonitoringModels = JsonParser.readStopMoniteringData(result);
            readStopAlertData(result);
            String tmpPublishedLineName="";

            if (stopMonitoringModels != null && stopMonitoringModels.size() > 0)
            {

                Logger.errorLog("stopMonitoringModels.size() :: " + stopMonitoringModels.size());

                // The title logic below compares each bus with the previous one, so sorting must
                // bring equal published line names together. For B1, B1, B6 the list becomes title
                // B1, bus, bus, title B6, bus; a line name that appears in two separate runs gets
                // two titles.
                Collections.sort(stopMonitoringModels, StopMonitoringModel.ShortNameComparator);

                // Cleared before rebuilding so a refresh replaces the old rows instead of
                // appending to them.
                llMilesAway.removeAllViews();
                for (int i = 0; i < stopMonitoringModels.size(); i++) {
                    StopName = stopMonitoringModels.get(i).getStopPointName();
                    destinationName  = stopMonitoringModels.get(i).getDestinationName();
                    publishedLineName = stopMonitoringModels.get(i).getPublishedLineName();
                    present  = stopMonitoringModels.get(i).getPresentableDistance();

                    Logger.errorLog("equals :: "+ publishedLineName.trim()+ " :: " + tmpPublishedLineName.trim());

                    if (!publishedLineName.trim().equals(tmpPublishedLineName.trim()))
                    {
                        Logger.errorLog("equals ::  :: " + "In title is true");

                        tmpPublishedLineName=publishedLineName.trim();
                        addViewInList(stopMonitoringModels.get(i), true);
                    }

                    addViewInList(stopMonitoringModels.get(i),false);
                }
                route.setText("Buses en-route:");
                // The header takes the stop point name of the last bus in sorted order.
                stopName.setText(StopName);
            }
            else
            {
                // The rows of an earlier load are gone with their buses.
                llMilesAway.removeAllViews();
                if (ShortName != null)
                {
                    route.setText("No scheduled service at this time for: " + ShortName);
                }
                else
                {
                    route.setText("No scheduled service at this time for: " + code);
                }
            }
            // Stops the spin started by the refresh click; invalidate redraws the icon at rest.
            iv.clearAnimation();
            iv.invalidate();

            // Same 1–12 hour pattern as the first stamp.
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a");
            String formattedTime = dateFormat.format(new Date());
            time.setText("REFRESH (UPDATED " + formattedTime + ")");

        }
    }

    /**
     * Initial load for the stop. Its PDialog field hides the fragment's shared PDialog, so this
     * dialog and the search chain's dialog are separate. Rows are built the same way as in the
     * refresh task.
     */
    public class GetStopMonitoringdata extends AsyncTask<String, Integer, String>
    {
        ProgressDialog PDialog;
        String uri;

        public GetStopMonitoringdata(String uri)
        {
            this.uri = uri;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            // ProgressDialog.show creates and displays the dialog in one step and cannot be
            // cancelled by the user.
            PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            PDialog.show();
        }

        protected String doInBackground(String... urls)
        {

            String result = "";
            try
            {

                uri = uri.replace(" ", "%20");

                result = HttpProcess.getDataFromServer(uri);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Same "-1" sentinel as the refresh task.
                result = "-1";
            }

            Logger.errorLog("result :: " + result);

            return result;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);



            // Same order as the refresh task: readStopAlertData sets strResTime before any row
            // computes its minutes.
            stopMonitoringModels = JsonParser.readStopMoniteringData(result);
            readStopAlertData(result);
            String tmpPublishedLineName="";

            if (stopMonitoringModels != null && stopMonitoringModels.size() > 0)
            {

                Logger.errorLog("stopMonitoringModels.size() :: " + stopMonitoringModels.size());

                Collections.sort(stopMonitoringModels, StopMonitoringModel.ShortNameComparator);

                llMilesAway.removeAllViews();
                for (int i = 0; i < stopMonitoringModels.size(); i++) {
                    StopName = stopMonitoringModels.get(i).getStopPointName();
                    destinationName  = stopMonitoringModels.get(i).getDestinationName();
                    publishedLineName = stopMonitoringModels.get(i).getPublishedLineName();
                    present  = stopMonitoringModels.get(i).getPresentableDistance();

                    Logger.errorLog("equals :: " + publishedLineName.trim() + " :: " + tmpPublishedLineName.trim());
                    if (!publishedLineName.trim().equals(tmpPublishedLineName.trim()))
                    {
                        Logger.errorLog("equals ::  :: " + "In title is true");
                        tmpPublishedLineName = publishedLineName.trim();
                        addViewInList(stopMonitoringModels.get(i), true);
                    }
                    addViewInList(stopMonitoringModels.get(i),false);
                }
                route.setText("Buses en-route:");
                stopName.setText(StopName);
            }
            else
            {
                if (ShortName != null)
                {
                    route.setText("No scheduled service at this time for: " + ShortName);
                }
                else
                {
                    route.setText("No scheduled service at this time for: " + code);
                }
            }

            // Dismissed last, after the rows are built, on both the data branch and the no-service
            // branch.
            PDialog.dismiss();
        }
    }

    /**
     * Final step of a stop search, or the last fallback of a route search. A response that parses
     * as a stop-monitoring delivery opens StopMonitoringActivity with the escaped uri and the
     * code; any other outcome just dismisses the shared PDialog left by an earlier task in the
     * chain, with no message.
     */
    public class GetStopCodeUrl extends AsyncTask<String, Integer, String>
    {

        String uri;
        String searchString;

        public GetStopCodeUrl(String uri, String searchString)
        {

            this.uri = uri;
            this.searchString = searchString;

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = "";

            try
            {
                uri = uri.replace(" ", "%20");

                result = HttpProcess.getDataFromServer(uri);
            }
            catch (IOException e)
            {
                result = "-1";
                e.printStackTrace();

            }

            Logger.errorLog("@Response download :: " + result);

            return result;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The fragment has left its screen (closed or turned) while the request ran.
            if (getActivity() == null)
            {
                return;
            }

            // The sentinel, an empty string and a string of only whitespace all count as failure.
            if (result.equals("-1") || result == "" || result.trim().length() == 0)
            {
                if (PDialog != null)
                {
                    PDialog.dismiss();
                }
            }
            else
            {

                // A structurally valid response with no buses still counts as valid, so the stop
                // screen opens and shows its no-service message.
                boolean isValid = readStopCodeData(result);
                if (!isValid)
                {
                    if (PDialog != null)
                    {
                        PDialog.dismiss();
                    }
                }
                else
                {

                    if (Common.isNetworkAvailable(getActivity().getBaseContext()))
                    {
                        Intent stopIntent = new Intent(getActivity().getBaseContext(), StopMonitoringActivity.class);
                        stopIntent.putExtra("StopUri", uri);
                        stopIntent.putExtra("Code", searchString);

                        // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing
                        // StopMonitoringActivity in the task are finished, so repeated searches do
                        // not pile up stop screens.
                        stopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(stopIntent);
                    }
                    else
                    {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }

                    // The dismiss is wrapped because PDialog is null when no route task ran before
                    // this one; the exception is swallowed.
                    try
                    {
                        PDialog.dismiss();
                    }
                    catch (Exception e)
                    {

                    }


                }
            }
        }
    }

    /**
     * Second route lookup, under the "MTABC_" prefix. On success it opens StopListActivity with
     * the first route's details; on failure it treats the fragment's searchString as a stop code
     * and hands it to GetStopCodeUrl, leaving the shared dialog for that task to dismiss.
     */
    public class GetStopForuriMTABC extends AsyncTask<String, Integer, String>
    {

        String uriMTABC;

        public GetStopForuriMTABC(String uri)
        {

            this.uriMTABC = uri;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = "";

            try
            {
                uriMTABC = uriMTABC.replace(" ", "%20");

                result = HttpProcess.getDataFromServer(uriMTABC);
            }
            catch (IOException e)
            {
                result = "-1";
                e.printStackTrace();

            }

            Logger.errorLog("@Response download :: " + result);

            return result;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (getActivity() == null)
            {
                return;
            }

            if (result.equals("-1") || result == "" || result.trim().length() == 0)
            {

                // Uses the fragment's searchString field, which still holds the text or code the
                // route lookup was built from.
                String stopCodeUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_BUSTIME_API_KEY&MonitoringRef=" + searchString;
                new GetStopCodeUrl(stopCodeUri, searchString).execute("");
            }
            else
            {
                stopsForRoutesModels = JsonParser.readStopRouteData(result);

                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0)
                {
                    // Every pass reads element 0, so the extras always describe the first route,
                    // however many were parsed.
                    for (int i = 0; i < stopsForRoutesModels.size(); i++)
                    {
                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }

                    if (Common.isNetworkAvailable(getActivity().getBaseContext()))
                    {
                        Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                        intent.putExtra("Uri", uriMTABC);
                        intent.putExtra("Description", Description);
                        intent.putExtra("Id", Id);
                        intent.putExtra("LongName", LongName);
                        intent.putExtra("ShortName", ShortName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }

                // Dismisses the dialog shown by GetStopForuriMTANYCT; this is reached only on the
                // success branch.
                PDialog.dismiss();
            }
        }
    }

    /**
     * First route lookup, under the prefix built by its caller. It shows the shared PDialog that
     * the rest of the chain dismisses, opens StopListActivity on success, and on failure retries
     * under "MTABC_".
     */
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String>
    {

        String uriMTNYCT;

        public GetStopForuriMTANYCT(String uri)
        {

            this.uriMTNYCT = uri;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Stored in the fragment's PDialog field rather than in the task, so later tasks in
            // the chain can dismiss it.
            PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = "";

            try
            {
                uriMTNYCT = uriMTNYCT.replace(" ", "%20");

                result = HttpProcess.getDataFromServer(uriMTNYCT);
            }
            catch (IOException e)
            {
                result = "-1";
                e.printStackTrace();

            }

            Logger.errorLog("@Response download :: " + result);

            return result;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (getActivity() == null)
            {
                return;
            }

            // Only a failed request or an empty body triggers the fallback; a response that parses
            // to no routes neither opens a screen nor falls back, and just dismisses the dialog.
            if (result.equals("-1") || result == "" || result.trim().length() == 0)
            {

                // Built from the fragment's searchString, which for a typed route is already the
                // upper-cased code; for a route-type database id, the "MTABC_" prefix is added in
                // front of the whole id.
                String uriMTABC = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + searchString + ".json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";
                new GetStopForuriMTABC(uriMTABC).execute("");
            }
            else
            {
                // JsonParser reads the route's stop data from the JSON; only the first element's
                // fields are used below.
                stopsForRoutesModels = JsonParser.readStopRouteData(result);

                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0)
                {
                    for (int i = 0; i < stopsForRoutesModels.size(); i++)
                    {

                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }
                    if (Common.isNetworkAvailable(getActivity().getBaseContext()))
                    {
                        Intent intent = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                        intent.putExtra("Uri", uriMTNYCT);
                        intent.putExtra("Description", Description);
                        intent.putExtra("Id", Id);
                        intent.putExtra("LongName", LongName);
                        intent.putExtra("ShortName", ShortName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }

                // Closes the dialog from onPreExecute whether or not any routes were found.
                PDialog.dismiss();
            }
        }
    }


}
