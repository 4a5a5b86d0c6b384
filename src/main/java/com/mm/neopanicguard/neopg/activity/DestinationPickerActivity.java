/*
 * Lets the user pick a place, either from the saved destinations in Session.destinationListJson or
 * from text-search results, and hands it back to the caller as an activity result. Typing drives
 * textChanged. Empty text restores the saved list; any other text starts getPlaces. Both paths
 * build a Place list with one of the two convertToArrayOfAddresses overloads and pass it to
 * AddressListAdapter.update. The editFields flag, flipped from the options menu, switches rows
 * between picking and editing, where rename goes through EditNameDialog and updatePoint and delete
 * through DeletePointDialog and deletePoint. After a successful server change the saved list is
 * fetched again into Session and redrawn by notyfiDataChange.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.GetPlacecesByTextFromGoogle;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.JourneyFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.EditNameDialog;
import com.mm.neopanicguard.neopg.objects.AdressesGson;
import com.mm.neopanicguard.neopg.objects.CreatePlaceRequest;
import com.mm.neopanicguard.neopg.objects.Place;
import com.mm.neopanicguard.neopg.objects.PlaceFromXml;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;

public class DestinationPickerActivity extends BaseActivity implements EditNameDialog.OnUpdateNameListener {
    TextView listViewStatusTextView;
    private Menu menu;
    EditText pointEditText;
    ListView pointsListView;

    GetPlacecesByTextFromGoogle getPlacecesByTextFromGoogle;
    /**
     * Read from the launching intent's extras. When it equals JourneyFragment.FINISH_DEST, no
     * current-location row is put first and every row is returned directly on tap.
     */
    int requestCode;
    AddressListAdapter adapter;
    /**
     * The list the adapter reads. Each update replaces it with a copy rather than editing it in
     * place.
     */
    ArrayList<Place> places = new ArrayList<>();
    /**
     * Read by both convertToArrayOfAddresses(PlaceFromXml[]) and getView, so it must change before
     * the list is rebuilt.
     */
    boolean editFields = false;
    /**
     * A one-shot flag: the next action_settings handling clears it and returns without doing
     * anything else.
     */
    boolean spike_nail = false;

    void textChanged(TextView textView, CharSequence s) {
        // Cancels every pending or running search queued under this id, so only the search for the
        // newest text survives. The id must match the one getPlaces is queued with.
        BackgroundExecutor.cancelAll("cancellable_task", true);
        if (s.toString().equals("")) {
            convertToArrayOfAddresses(Session.destinationListJson.places);
            // Empty text brings back the saved destinations, with the my_location row first unless
            // editing or in FINISH_DEST.
            adapter.update(convertToArrayOfAddresses(Session.destinationListJson.places));
            listViewStatusTextView.setText(getResources().getString(R.string.previous_destination));
        } else {
            // Outside edit mode this goes through the menu handler with spike_nail set, which
            // clears the flag and returns at once, leaving edit mode as it was.
            if (!editFields) {
                spike_nail = true;
                onOptionsItemSelected(menu.findItem(R.id.action_settings));
            }
            getPlaces(s.toString());
        }
    }

    void hideActionBar() {
        getSupportActionBar().hide();
    }

    void initListviewFromDb() {
        // The adapter starts on the still-empty places list. It must exist before
        // updateListviewWithPresaved, which calls update on it.
        adapter = new AddressListAdapter(places);
        pointsListView.setAdapter(adapter);
        updateListviewWithPresaved();
    }

    private void updateListviewWithPresaved() {
        places = convertToArrayOfAddresses(Session.destinationListJson.places);
        adapter.update(places);
    }

    void getPlaces(String text) {
        // Location bias as "latitude,longitude". For example, latitude 52.5 and longitude 13.4
        // give "52.5,13.4". Session.myCurrentLocation must already be set.
        String currntCoordinates = Session.myCurrentLocation.latLng.latitude + "," + Session.myCurrentLocation.latLng.longitude;
        AdressesGson adresses = getPlacecesByTextFromGoogle.getAdresses(text, currntCoordinates);
        // In the running subclass this method runs off the main thread, and this update is handed
        // back to the main thread.
        updateListFromGooglePlaces(adresses);
    }

    void updateListFromGooglePlaces(AdressesGson adresses) {
        places = convertToArrayOfAddresses(adresses);
        listViewStatusTextView.setText(getString(R.string.search_result));
        adapter.update(places);
    }

    /**
     * Turns search results into rows with id -1, so a chosen result is returned with id -1.
     * Outside FINISH_DEST a current-location row with an empty name comes first. With a null
     * response or null results, one more current-location row is added in place of results. So
     * outside FINISH_DEST the list then holds two rows for the same location.
     */
    private ArrayList<Place> convertToArrayOfAddresses(AdressesGson addresses) {
        ArrayList<Place> arrayList = new ArrayList<>();
        if (requestCode != JourneyFragment.FINISH_DEST) {
            Place place = new Place();
            place.id = -1;
            place.name = "";
            place.address = Session.myCurrentLocation.address;
            place.latLng = Session.myCurrentLocation.latLng;
            arrayList.add(place);
        }
        if (addresses != null && addresses.results != null) {
            for (int i = 0; i < addresses.results.size(); i++) {
                Place place = new Place();
                place.id = -1;
                place.name = addresses.results.get(i).name;
                place.address = addresses.results.get(i).current_address;
                // Coordinates come from each result's geometry.location. Name and address are
                // taken as given and may be null.
                place.latLng = addresses.results.get(i).geometry.location.getlatLng();
                arrayList.add(place);
            }
        } else {
            Place place = new Place();
            place.id = -1;
            place.name = "";
            if (Session.myCurrentLocation != null && Session.myCurrentLocation.address != null) {
                place.address = Session.myCurrentLocation.address;
            } else {
                place.address = "";
            }
            place.latLng = Session.myCurrentLocation.latLng;
            arrayList.add(place);
        }
        return arrayList;
    }

    /**
     * Turns saved destinations into rows that keep their server ids, which the edit and delete
     * buttons pass on. The named my_location row is added only outside FINISH_DEST and outside
     * edit mode. So in edit mode, row i is always saved place i.
     */
    private ArrayList<Place> convertToArrayOfAddresses(PlaceFromXml[] addresses) {
        ArrayList<Place> arrayList = new ArrayList<>();
        if (requestCode != JourneyFragment.FINISH_DEST && !editFields) {
            Place place = new Place();
            place.id = -1;
            place.name = getResources().getString(R.string.my_location);
            place.address = Session.myCurrentLocation.address;
            place.latLng = Session.myCurrentLocation.latLng;
            arrayList.add(place);
        }
        for (PlaceFromXml address : addresses) {
            Place place = new Place();
            place.id = address.getId();
            place.name = address.getName();
            place.address = address.getAddress();
            place.latLng = address.getLatLng();
            arrayList.add(place);
        }
        return arrayList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so textChanged can look up the action_settings item later.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.destination_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // spike_nail is set by textChanged so that this call does not toggle edit mode
            if (spike_nail) {
                spike_nail = false;
                return true;
            }

            // Leaving edit mode makes rows non-focusable again. The rebuild brings back the
            // my_location row outside FINISH_DEST.
            if (editFields) {
                item.setTitle(getResources().getString(R.string.edit));
                editFields = false;
                pointsListView.setItemsCanFocus(false);
                pointsListView.setClickable(false);
                pointsListView.setFocusable(false);
                adapter.update(convertToArrayOfAddresses(Session.destinationListJson.places));
            } else {
                item.setTitle(getResources().getString(R.string.done));
                // Set before the rebuild below, so the list comes back without the my_location row
                // and getView inflates edit rows.
                editFields = true;
                pointsListView.setItemsCanFocus(true);
                pointsListView.setClickable(true);
                pointsListView.setFocusable(true);

                convertToArrayOfAddresses(Session.destinationListJson.places);
                adapter.update(convertToArrayOfAddresses(Session.destinationListJson.places));
            }
            return true;
        }
        // Items other than action_settings are left to BaseActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpdateName(PlaceFromXml place, String newName) {
        updatePoint(place, newName);
    }

    /**
     * Confirms deletion of the saved place whose id arrives as the "id" string argument. The host
     * must be a DestinationPickerActivity, since the positive button casts getActivity() to one.
     */
    public static class DeletePointDialog extends DialogFragment {
        String id = "";

        public DeletePointDialog() {
            super();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A dialog created without arguments fails here, as getArguments() then returns null.
            id = getArguments().getString("id");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.delete_point))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            DeletePointDialog.this.getDialog().dismiss();
                            ((DestinationPickerActivity) getActivity()).deletePoint(id);
                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            DeletePointDialog.this.getDialog().dismiss();
                        }
                    })
                    .create();
        }
    }

    void deletePoint(String id) {
        // Only a successful delete re-fetches and redraws the saved list. A failed one leaves
        // Session and the list unchanged.
        if (apiAction.deletePlace(id).isSuccess()) {
            Session.destinationListJson = apiAction.getAllPlaces();
            notyfiDataChange();
        }
    }

    void notyfiDataChange() {
        adapter.update(convertToArrayOfAddresses(Session.destinationListJson.places));
    }

    /**
     * Sends the existing address and coordinates with only the name replaced. The coordinates are
     * parsed from place.lat and place.lng, and the place is addressed on the server by place.id.
     */
    void updatePoint(PlaceFromXml place, String newName) {
        CreatePlaceRequest createPlaceRequest = new CreatePlaceRequest();
        createPlaceRequest.name = newName;
        createPlaceRequest.address = place.address;
        createPlaceRequest.latitude = Double.valueOf(place.lat);
        createPlaceRequest.longitude = Double.valueOf(place.lng);
        if (apiAction.updatePlace(createPlaceRequest.multiValueMap(), place.id).isSuccess()) {
            Session.destinationListJson = apiAction.getAllPlaces();
            notyfiDataChange();
        }
    }

    private class AddressListAdapter extends BaseAdapter {
        ArrayList<Place> addressesList = new ArrayList<>();
        LayoutInflater layoutInflater;

        public void update(ArrayList<Place> addressesList) {
            // Copies into the outer places field, which getCount and getItem read.
            DestinationPickerActivity.this.places = new ArrayList<>(addressesList);
            notifyDataSetChanged();
        }

        private AddressListAdapter(ArrayList<Place> adressesList) {
            this.addressesList = new ArrayList<>(adressesList);
            this.layoutInflater = LayoutInflater.from(DestinationPickerActivity.this.getApplicationContext());
        }

        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public Place getItem(int position) {
            return places.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Saved places give their server id. Current-location and search rows give -1.
            return getItem(position).id;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final View viewR;

            // Views are not reused: each call inflates a fresh row of the layout for the current
            // mode.
            if (editFields) {
                viewR = layoutInflater.inflate(R.layout.place_list_item_edit, viewGroup, false);
                TextView name_text_view = viewR.findViewById(R.id.name_text_view);
                TextView address_text_view = (TextView) viewR.findViewById(R.id.address_text_view);
                ImageButton editButton = viewR.findViewById(R.id.edit_button);
                ImageButton deleteButton = viewR.findViewById(R.id.delete_button);
                View text_container = viewR.findViewById(R.id.text_container);

                // Handlers capture position i and look up the id only when clicked. In edit mode
                // every row is a saved place, so this is a server id.
                text_container.setOnClickListener(view1 -> showEditDialog(String.valueOf(getItemId(i))));
                editButton.setOnClickListener(view1 -> showEditDialog(String.valueOf(getItemId(i))));
                deleteButton.setOnClickListener(v -> {
                    DeletePointDialog dialogFragment = new DeletePointDialog();
                    Bundle bundle = new Bundle();
                    // DeletePointDialog reads this "id" argument in onCreate.
                    bundle.putString("id", String.valueOf(getItemId(i)));
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getSupportFragmentManager(), "aasd");
                });

                address_text_view.setText(getItem(i).address);
                name_text_view.setText(getItem(i).name);
            } else {
                viewR = layoutInflater.inflate(R.layout.place_list_item, viewGroup, false);
                TextView name_text_view = viewR.findViewById(R.id.name_text_view);
                TextView address_text_view = (TextView) viewR.findViewById(R.id.address_text_view);

                address_text_view.setText(getItem(i).address);
                name_text_view.setText(getItem(i).name);
                viewR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Outside FINISH_DEST, row 0 is the current-location row. Tapping it goes
                        // to takePoinit instead of returning that row directly.
                        if (requestCode == JourneyFragment.FINISH_DEST || i != 0) {
                            chooseThisPlace(getItem(i));
                        } else {
                            takePoinit();
                        }
                    }
                });
            }
            return viewR;
        }

        // Chooses the first listed place lying within 30 metres of the first item's location
        void takePoinit() {
            // If no later row lies under 30 metres away, nothing is chosen and the activity stays
            // open. Example: rows at 45 m and 12 m pick the 12 m one; rows at 20 m and 12 m pick
            // the 20 m one, as it comes first.
            LatLng myLocaltion = getItem(0).latLng;
            // The provider string only labels the Location. distanceTo uses just the coordinates
            // set below.
            Location loc1 = new Location("a");
            loc1.setLatitude(myLocaltion.latitude);
            loc1.setLongitude(myLocaltion.longitude);

            for (int i = 1; i < places.size(); i++) {
                Place place = places.get(i);
                Location loc2 = new Location("a");
                loc2.setLatitude(place.latLng.latitude);
                loc2.setLongitude(place.latLng.longitude);
                if (loc1.distanceTo(loc2) < 30) {
                    chooseThisPlace(place);
                    break;
                }
            }
        }

        private void chooseThisPlace(Place place) {
            Intent returnIntent = new Intent();
            // The id is -1 unless the place came from the saved list. latlng travels as a
            // Parcelable LatLng.
            returnIntent.putExtra("id", place.id);
            returnIntent.putExtra("name", place.name);
            returnIntent.putExtra("latlng", place.latLng);
            returnIntent.putExtra("address", place.address);
            // RESULT_OK plus these extras is the only result this activity sets before finish().
            setResult(RESULT_OK, returnIntent);
            finish();
        }

    }

    private void showEditDialog(String id) {
        // EditNameDialog reports back through onUpdateName, which calls updatePoint.
        EditNameDialog dialogFragment = EditNameDialog.newInstance(id);
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
    }
}
