/*
 * Screen for searching places and managing saved ones. A search clears the result list, asks the
 * local cache for earlier matches and, when online, sends a geocoding request; both answers feed
 * showResults, which appends addresses not yet listed. Tapping a result saves it and leaves the
 * screen, and tapping a saved entry deletes it; both ask MainActivity to rebuild its pages. The
 * lists results and saved match their adapters index by index, and the click handlers rely on
 * that.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.search.SearchAddress;
import com.weather.forecast.weatherchannel.models.search.SearchAddressEntity;
import com.weather.forecast.weatherchannel.request.NetworkRequester;
import com.weather.forecast.weatherchannel.request.RequestType;
import com.weather.forecast.weatherchannel.request.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationFragment extends BaseFragment implements ApplicationModules.SearchLocalListener {
    private EditText searchText;
    private ArrayAdapter<String> resultAdapter;
    private ArrayAdapter<String> savedAdapter;
    private List<Address> results = new ArrayList<>();
    private List<Address> saved = new ArrayList<>();
    private String query;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_location, container, false);
        searchText = root.findViewById(R.id.et_search_location);
        root.findViewById(R.id.iv_search_location).setOnClickListener(v -> search());
        // Any editor action, including the keyboard's search key, triggers a search and is
        // reported as handled.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        ListView resultList = root.findViewById(R.id.lv_search_results);
        ListView savedList = root.findViewById(R.id.lv_saved_locations);
        resultAdapter = new ArrayAdapter<>(getContext(), R.layout.item_location);
        savedAdapter = new ArrayAdapter<>(getContext(), R.layout.item_location);
        resultList.setAdapter(resultAdapter);
        savedList.setAdapter(savedAdapter);
        resultList.setOnItemClickListener((parent, view, position, id) -> addAddress(results.get(position)));
        savedList.setOnItemClickListener((parent, view, position, id) -> removeAddress(saved.get(position)));
        showSaved();
        return root;
    }

    private void search() {
        // The trimmed text is kept in query so onSuccess can ignore cached answers for another
        // search, and onRequestSuccess can file new results under it.
        query = searchText.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }
        results.clear();
        resultAdapter.clear();
        // Local and network matches both go through showResults, so duplicates by address text are
        // skipped whichever arrives first.
        ApplicationModules.getInstants().searchLocal(getContext(), query, this);
        if (UtilsLib.isNetworkConnect(getContext())) {
            new NetworkRequester().fetchWithListener(UrlBuilder.buildGeocodeAddressUrl(getContext(), query),
                    "SEARCH_ADDRESS", true, this, RequestType.ADDRESS_DETAILS);
        }
    }

    @Override
    public void onSuccess(String key, List<Address> addressList) {
        // query may have changed since this lookup started, so answers for any other key are
        // dropped.
        if (key.equals(query)) {
            showResults(addressList);
        }
    }

    @Override
    public void onRequestSuccess(RequestType type, String data, String message) {
        try {
            JSONArray array = new JSONObject(data).getJSONArray("results");
            SearchAddress searchAddress = new SearchAddress();
            searchAddress.key = query;
            searchAddress.results = new ArrayList<>();
            List<Address> found = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each element needs geometry.location with lat and lng, plus a formatted_address.
                // A missing field throws, and the catch below drops the whole response.
                JSONObject location = array.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
                SearchAddressEntity entity = new SearchAddressEntity();
                entity.address_name = array.getJSONObject(i).getString("formatted_address");
                entity.latitude = location.getDouble("lat");
                entity.longitude = location.getDouble("lng");
                searchAddress.results.add(entity);
                Address address = new Address();
                address.setFormatted_address(entity.address_name);
                address.setGeometry(new Geometry(new Location(entity.latitude, entity.longitude)));
                found.add(address);
            }
            // subscribe() starts the cache save without observing its result.
            ApplicationModules.getInstants().saveAddressSearched(getContext(), searchAddress).subscribe();
            showResults(found);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResults(List<Address> addressList) {
        for (Address address : addressList) {
            // Entries are deduplicated by displayed text: getPosition returns -1 when the string
            // is absent, so an address whose text is already listed is skipped even if its
            // coordinates differ.
            if (resultAdapter.getPosition(address.getFormatted_address()) < 0) {
                results.add(address);
                resultAdapter.add(address.getFormatted_address());
            }
        }
    }

    private void showSaved() {
        // Reloads from storage each time so the list reflects deletions. saved is replaced rather
        // than edited, which keeps it aligned with the rebuilt adapter.
        saved = Preference.getAddressList(getContext());
        savedAdapter.clear();
        for (Address address : saved) {
            savedAdapter.add(address.getFormatted_address());
        }
    }

    private void addAddress(Address address) {
        Preference.saveAddress(getContext(), address);
        // reloadPages gets the last index of the stored address list, for example 2 when three
        // addresses are stored.
        mainActivity.reloadPages(ApplicationModules.getAddressList(getContext()).size() - 1);
        getFragmentManager().popBackStack();
    }

    private void removeAddress(Address address) {
        Preference.removeAddressInDB(getContext(), address.getFormatted_address());
        showSaved();
        // After a deletion the pages are rebuilt starting from index 0.
        mainActivity.reloadPages(0);
    }
}
