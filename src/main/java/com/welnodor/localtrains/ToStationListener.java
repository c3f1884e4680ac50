/*
 * Stores the tapped to-station dropdown entry as toStationCode, which SearchClickListener later
 * checks for a hyphen and LocalsFetchTask splits.
 */
package com.welnodor.localtrains;

import android.view.View;
import android.widget.AdapterView;

class ToStationListener implements
        AdapterView.OnItemClickListener {

    private MainActivity activity;

    ToStationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
            long id) {
        activity.toStationCode = activity.stationAdapter
                .getItem(pos);
    }
}
