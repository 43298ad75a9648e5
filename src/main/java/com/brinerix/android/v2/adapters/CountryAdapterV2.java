/*
 * Lists countries (flag, name, dial code) in a RecyclerView and narrows them by name prefix
 * through a Filter. countryArrayList holds the full set from Country.getAllCountries.
 * filteredCountries is a separate list that binding, counting and clicks all read. The filter
 * computes matches from the full set, and publishResults refills filteredCountries and refreshes
 * the list. Tapping a row passes the country at that filtered position to the RVClickListener.
 */
package com.brinerix.android.v2.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.adapters.RVClickListener;
import com.brinerix.android.v2.utils.Country;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CountryAdapterV2 extends RecyclerView.Adapter<CountryAdapterV2.ViewHolder> implements View.OnClickListener, Filterable {

    private Filter filter;
    private ArrayList<Country> countryArrayList = new ArrayList<>(Country.getAllCountries());
    private List<Country> filteredCountries;
    private RVClickListener<Country> listener;
    private LayoutInflater inflater;

    public CountryAdapterV2(RVClickListener<Country> listener) {
        this.listener = listener;
        // A separate copy is needed because publishResults clears filteredCountries; sharing one
        // list would wipe the full country set.
        filteredCountries = new ArrayList<>(countryArrayList);
    }

    @Override
    public CountryAdapterV2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new ViewHolder(inflater.inflate(R.layout.item_county_v2, parent, false));
    }

    @Override
    public void onBindViewHolder(CountryAdapterV2.ViewHolder holder, int position) {
        Country country = filteredCountries.get(position);
        holder.icon.setImageResource(country.getFlag());
        holder.countryName.setText(country.getName());
        holder.countryCode.setText(country.getDialCode());
        // The position is stored as a tag so the single shared onClick can recover which filtered
        // row was tapped.
        holder.cell.setTag(position);
        holder.cell.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return filteredCountries.size();
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        // The tag indexes filteredCountries, so the callback receives the country visible in that
        // row, not the one at that index of the full list.
        listener.onCellClick(filteredCountries.get(pos));
    }

    @Override
    public Filter getFilter() {
        // The filter is created once on first request and reused afterwards.
        if (filter != null) {
            return filter;
        } else {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // Matching is a case-insensitive prefix test on the name. For example, "ge"
                    // keeps a name like "Germany" but not "Algeria". A null or empty constraint
                    // restores the full set.
                    if (constraint != null && constraint.length() != 0) {

                        List<Country> filtered = new ArrayList<>();

                        for (Country country : countryArrayList) {
                            if (country.getName().toLowerCase().startsWith(constraint.toString().toLowerCase()))
                                filtered.add(country);
                        }

                        results.values = filtered;
                        results.count = filtered.size();
                    } else {
                        // These values are the full list itself; publishResults only copies out of
                        // it, so it stays intact.
                        results.values = countryArrayList;
                        results.count = countryArrayList.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Android's Filter calls this on the UI thread after performFiltering finishes
                    // on a worker thread, so the list is replaced and refreshed in one step before
                    // the next layout pass.
                    filteredCountries.clear();
                    filteredCountries.addAll((Collection<? extends Country>) results.values);
                    notifyDataSetChanged();
                }
            };
            return filter;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View cell;
        private ImageView icon;
        private TextView countryName;
        private TextView countryCode;

        public ViewHolder(View itemView) {
            super(itemView);
            cell = itemView.findViewById(R.id.cell);
            icon = (ImageView) itemView.findViewById(R.id.rowIcon);
            countryName = (TextView) itemView.findViewById(R.id.rowTitle);
            countryCode = (TextView) itemView.findViewById(R.id.rowCode);
        }
    }
}
