/*
 * Stores the tapped from-station dropdown entry as fromStationCode, which SearchClickListener
 * later checks for a hyphen and LocalsFetchTask splits.
 */
package com.welnodor.localtrains;

import android.view.View;
import android.widget.AdapterView;

class FromStationListener implements
        AdapterView.OnItemClickListener {

    private MainActivity activity;

    FromStationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
            long id) {
        activity.fromStationCode = activity.stationAdapter
                .getItem(pos);
    }
}
