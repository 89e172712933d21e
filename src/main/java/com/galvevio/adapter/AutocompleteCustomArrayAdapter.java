/*
 * Supplies rows for an autocomplete dropdown from a fixed array of SearchObject items. Each row
 * shows "short name / long name" in one TextView and carries the item's data id as the view's tag,
 * so a selection handler can recover which record was picked from the view alone.
 */
package com.galvevio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvevio.model.SearchObject;
import com.ralnevex.nycapp.R;

public class AutocompleteCustomArrayAdapter extends ArrayAdapter<SearchObject> {

    final String TAG = "AutocompleteCustomArrayAdapter.java";

    Activity mActivity;

    int layoutResourceId;

    SearchObject data[] = null;

    public AutocompleteCustomArrayAdapter(Activity mActivity, int layoutResourceId, SearchObject[] data) {
        super(mActivity, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mActivity = mActivity;
        this.data = data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Reuses the recycled row when one is given. Inflating with attachToRoot false leaves
            // it to the parent list to add the view.
            if (convertView == null)
            {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);
            }

            // Indexes the constructor's array directly, not the adapter's internal list, so
            // position must stay within data's bounds.
            SearchObject objectItem = data[position];

            TextView textViewItem = (TextView) convertView.findViewById(R.id.textViewItem);
            String strData = "";
            // For short name "A" and long name "Main St" the text becomes "A / Main St"; a null
            // name appears as "null" through concatenation.
            strData += objectItem.getShortName() + " / ";
            strData += objectItem.getLongName();
            textViewItem.setText(strData);
            textViewItem.setTag(objectItem.getDataId());

            Log.e(TAG, strData);

            textViewItem.setBackgroundColor(Color.WHITE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
