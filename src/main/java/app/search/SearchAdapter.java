/*
 * Feeds the map's search suggestions in two steps. The Filter reads matching history rows off the
 * UI thread. publishResults installs them, clears old predictions and, for long enough text, asks
 * the Places client, whose answer arrives in onSuccess. getCount, getItem and getView read the two
 * lists as one sequence, history first.
 */
package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.ni.trions.activity.BaseActivity;

import app.places.SearchEntry;
import app.places.SearchHistoryDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions of the map's search field: the history rows whose address contains the text, then
 * the Places predictions for it. The predictions arrive after the history rows and replace the
 * previous ones.
 */
public final class SearchAdapter extends BaseAdapter implements Filterable, OnSuccessListener<FindAutocompletePredictionsResponse> {
    /** Places is asked only from this many characters on. */
    private static final int PLACES_MIN_LENGTH = 4;

    public final BaseActivity activity;
    public final SearchHistoryDatabase history;
    /**
     * Both lists are replaced, never edited in place, and getItem reads them through one combined
     * position.
     */
    public List<SearchEntry> historyEntries = new ArrayList<>();
    public List<SearchEntry> placeEntries = new ArrayList<>();

    public SearchAdapter(BaseActivity activity) {
        this.activity = activity;
        this.history = new SearchHistoryDatabase(activity);
    }

    @Override
    public int getCount() {
        return historyEntries.size() + placeEntries.size();
    }

    @Override
    public SearchEntry getItem(int position) {
        // With 2 history rows and 3 predictions, position 1 is historyEntries.get(1) and position
        // 3 is placeEntries.get(1).
        return position < historyEntries.size() ? historyEntries.get(position) : placeEntries.get(position - historyEntries.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a different entry once either list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; both texts are set below, so nothing of its old entry
        // stays.
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        SearchEntry entry = getItem(position);
        // A search typed with Enter is stored without primary text, so its address is shown.
        ((TextView) row.findViewById(android.R.id.text1)).setText(entry.primary != null ? entry.primary : entry.address);
        ((TextView) row.findViewById(android.R.id.text2)).setText(entry.secondary);
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's thread, so the history is read here.
                List<SearchEntry> found = new ArrayList<>();
                // Null text or history turned off gives an empty list, so only predictions can
                // appear.
                if (constraint != null && activity.isHistoryActivated()) {
                    // The text is wrapped in % so LIKE matches it anywhere in the address, and it
                    // is passed as a query argument rather than pasted into the SQL.
                    found.addAll(history.queryEntries("_address LIKE ?", new String[]{"%" + constraint + "%"}, null).values());
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread, so the lists are swapped here rather than
                // in performFiltering.
                historyEntries = (List<SearchEntry>) results.values;
                // Predictions for the previous text are cleared at once; until onSuccess runs,
                // only history rows show.
                placeEntries = new ArrayList<>();
                notifyDataSetChanged();
                // With the minimum of 4, "par" asks only the history while "pari" also queries
                // Places.
                if (constraint != null && constraint.length() >= PLACES_MIN_LENGTH) {
                    FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder().setQuery(constraint.toString()).build();
                    activity.placesClient.findAutocompletePredictions(request).addOnSuccessListener(SearchAdapter.this);
                }
            }
        };
    }

    @Override
    public void onSuccess(FindAutocompletePredictionsResponse response) {
        List<SearchEntry> found = new ArrayList<>();
        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
            // Passing null as the style gives plain text without match highlighting. The full text
            // becomes the entry's address, which getView shows only when primary is null.
            found.add(new SearchEntry(prediction.getFullText(null).toString(), null, prediction.getPrimaryText(null).toString(),
                    prediction.getSecondaryText(null).toString(), prediction.getPlaceId(), history));
        }
        // Each answer replaces the whole prediction list and leaves the history rows untouched.
        placeEntries = found;
        notifyDataSetChanged();
    }
}
