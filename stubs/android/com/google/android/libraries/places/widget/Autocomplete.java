// Stand-in for the Places SDK's Autocomplete, which the served Places no longer has: reads the
// picked place, or the error status, from the result Intent's extras.
package com.google.android.libraries.places.widget;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

public class Autocomplete {

    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = intent.getParcelableExtra("latLng");
        return new Place(intent.getStringExtra("name"), latLng, intent.getStringExtra("address"));
    }

    public static Status getStatusFromIntent(Intent intent) {
        Status status = intent.getParcelableExtra("status");
        return status != null ? status : new Status(intent.getIntExtra("statusCode", 8), intent.getStringExtra("statusMessage"));
    }
}
