/*
 * Supplies payer suggestions for an autocomplete text field, matching payer names by
 * case-insensitive prefix. The list always starts with a fixed anchor row at position 0, so row n
 * shows the payer at index n-1. The filter searches a private snapshot of the starting payers and
 * refills the adapter with the matches. Tapping a payer row hands that payer to the
 * ResultAdapterListener given at construction.
 */
package norbeto.vcdoctor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.chargeentry.PayerIdModel;

import java.util.ArrayList;

public class PayerDataMultiTextviewAdapter extends ArrayAdapter<PayerIdModel.PayerId> {
    private final String TAG = "PayerltiTextviewAdapter";
    /**
     * Same list object handed to the ArrayAdapter superclass, so the clear and add calls in the
     * filter change it, and getCount and getItem then see the filtered set.
     */
    private ArrayList<PayerIdModel.PayerId> items;
    /**
     * Shallow snapshot taken at construction; every filter pass searches it, so earlier filtering
     * never shrinks what later queries can match.
     */
    private ArrayList<PayerIdModel.PayerId> itemsAll;
    private ArrayList<PayerIdModel.PayerId> suggestions;
    private int viewResourceId;

    ResultAdapterListener resultAdapterListener;

    public PayerDataMultiTextviewAdapter(Context context, int textViewResourceId, ArrayList<PayerIdModel.PayerId> items, ResultAdapterListener queryResult) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.itemsAll = (ArrayList<PayerIdModel.PayerId>) items.clone();
        this.suggestions = new ArrayList<PayerIdModel.PayerId>();
        this.viewResourceId = textViewResourceId;

        Log.e(TAG, "PayerDataMultiTextviewAdapter: " + items.size());

        this.resultAdapterListener = queryResult;
    }

    // One extra row for the anchor view at position 0
    @Override
    public int getCount() {
        // Example: three payers give a count of 4, the anchor plus three rows; an empty list gives
        // 0, so not even the anchor is shown.
        if (items != null && items.size() > 0) {
            return items.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public PayerIdModel.PayerId getItem(int position) {
        // Indexes the payer list directly with no anchor shift; any position at or beyond its size
        // gives null.
        if (position <= items.size() - 1)
            return items.get(position);

        else return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewDynemic(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewDynemic(position, convertView, parent);
    }

    private View getViewDynemic(int position, View convertView, ViewGroup parent) {
        View v;

        // A new view is inflated on every call and convertView is never reused.
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (position == 0) {

            v = vi.inflate(R.layout.anchor_view_autocomplete_text_view_item, parent, false);
            // Clearing the listener leaves the anchor row with no tap action.
            v.setOnClickListener(null);

        } else {
            v = vi.inflate(R.layout.autocomplete_text_view_adapter_item, parent, false);

            // Shifts by one to skip the anchor, so position 1 maps to payer index 0.
            final PayerIdModel.PayerId customer = getItem(position - 1);
            if (customer != null) {
                TextView payerName = (TextView) v.findViewById(R.id.txt_payername);
                TextView payerId = (TextView) v.findViewById(R.id.txt_payerid);

                payerId.setText(customer.getPayerID());
                payerName.setText(customer.getPayerName());

                Log.e(TAG, "getView: " + customer.getPayerID());
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's payer, which is null when getItem found none at that
                    // index.
                    resultAdapterListener.resultAdaperListener(customer);

                }
            });
        }


        return v;
    }

    private Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Gives the payer name as the text the autocomplete field shows for a chosen result.
            if (resultValue != null) {
                return ((PayerIdModel.PayerId) resultValue).getPayerName();
            } else
                return null;

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                suggestions = new ArrayList<PayerIdModel.PayerId>();
                for (PayerIdModel.PayerId customer : itemsAll) {
                    // Example: the query "no" matches a payer named "Northern Plan" but not "A
                    // Northern Plan", since only the start of the name is compared.
                    if (customer.getPayerName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(customer);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null query yields empty results with count 0, which publishResults ignores.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<PayerIdModel.PayerId> filteredList = (ArrayList<PayerIdModel.PayerId>) results.values;
            // When nothing matches, the adapter keeps its previous rows instead of being emptied.
            if (results.count > 0) {
                clear();
                for (PayerIdModel.PayerId c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }


    public interface ResultAdapterListener {

        public void resultAdaperListener(PayerIdModel.PayerId payer);
    }

}
