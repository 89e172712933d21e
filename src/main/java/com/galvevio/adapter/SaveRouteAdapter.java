/*
 * Shows saved routes as rows with a name and a cancel button. Tapping a name opens
 * StopListActivity with the route's long name, short name, id, description and URI as intent
 * extras, but only when Common.isNetworkAvailable reports a connection; otherwise a toast explains
 * the failure. The cancel button deletes the route's row from tbl_saveRoute by its sr_no. It then
 * removes the entry from the caller's list and refreshes the adapter.
 */
package com.galvevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.database.DataBase;
import com.galvevio.model.SavedRouteModel;
import com.galvevio.util.Common;
import com.ralnevex.nycapp.R;
import com.ralnevex.nycapp.StopListActivity;

import java.util.ArrayList;

public class SaveRouteAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<SavedRouteModel> values;

    /**
     * Created, opened and closed around each delete rather than held open for the adapter's
     * lifetime.
     */
    private DataBase db;

    public SaveRouteAdapter(Context context, ArrayList<SavedRouteModel> saveRoutesNameModels) {
        this.context = context;
        this.values = saveRoutesNameModels;
        Log.e("list size =", "" + values.size());
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured for the click listeners, which look up values.get(pos) when clicked, not when
        // the row is bound.
        final int pos = position;
        View v = convertView;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the list does not apply the layout params of the row's
            // root view.
            v = vi.inflate(R.layout.dialog_save_list, null);
        }

        TextView textView = (TextView) v.findViewById(R.id.tv_saveRouteName);

        textView.setText(values.get(position).getSaveRouteName());

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, StopListActivity.class);
                intent.putExtra("LongName", values.get(pos).getLongName());
                intent.putExtra("ShortName", values.get(pos).getShortName());
                intent.putExtra("Id", values.get(pos).getId());
                intent.putExtra("Description", values.get(pos).getDescription());
                intent.putExtra("Uri", values.get(pos).getUri());

                // Clears any activities above an existing StopListActivity in the task instead of
                // stacking another one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Log.i("Uri", values.get(pos).getUri());
                Log.i("Short", values.get(pos).getShortName());

                if (Common.isNetworkAvailable(context)) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Unable to access server. Please check your Internet Connection.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        Button cancel = (Button) v.findViewById(R.id.btnCancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i(">>>getIdno>>>>>>", values.get(pos).getSr_no().trim());

                db = new DataBase(context);
                db.open();
                // The where text is the trimmed sr_no wrapped in single quotes, for example
                // sr_no='5'.
                db.deleteAlert("tbl_saveRoute", 1, "sr_no='" + values.get(pos).getSr_no().trim() + "'");
                db.close();

                // Removing by object takes out the first element equal to this entry;
                // notifyDataSetChanged then redraws the rows from the shortened list.
                values.remove(values.get(pos));

                notifyDataSetChanged();
            }
        });

        return v;
    }
}
