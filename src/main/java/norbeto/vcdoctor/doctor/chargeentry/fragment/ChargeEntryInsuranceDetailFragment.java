/*
 * Shows a vertical list of insurance detail rows for a charge entry. onAttach keeps the context,
 * onCreateView inflates and keeps the root view, and onActivityCreated builds the list once both
 * exist. The list holds two models built here whose only set field is the payer id, "0" and "1",
 * and it goes to the adapter together with the context.
 */
package norbeto.vcdoctor.doctor.chargeentry.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.FixedRecyclerView;
import norbeto.vcdoctor.doctor.chargeentry.ChargeEntryInsuranceDetailAdatper;
import norbeto.vcdoctor.doctor.chargeentry.ChargeEntryInsuranceDetailModel;

import java.util.ArrayList;

public class ChargeEntryInsuranceDetailFragment extends Fragment {

    /**
     * Set in onAttach and used later for the layout manager and the adapter.
     */
    Context mContext;
    View view;
    RecyclerView recycle_insurance;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_charge_entry_insurance_detail, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Needs both the view stored by onCreateView and the context stored by onAttach;
     * onActivityCreated runs after both.
     */
    private void init() {
        // The cast throws ClassCastException unless the layout's recycle_insurance view is a
        // FixedRecyclerView.
        recycle_insurance = (FixedRecyclerView) view.findViewById(R.id.recycle_insurance);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recycle_insurance.setLayoutManager(layoutManager);
        ArrayList<ChargeEntryInsuranceDetailModel> list = new ArrayList<>();
        // Two passes give two rows, with payer ids "0" and "1".
        for (int i = 0; i < 2; i++) {
            ChargeEntryInsuranceDetailModel entry = new ChargeEntryInsuranceDetailModel();
            entry.setPayerId(String.valueOf(i));
            list.add(entry);
        }
        ChargeEntryInsuranceDetailAdatper adatper = new ChargeEntryInsuranceDetailAdatper(list, mContext);
        recycle_insurance.setAdapter(adatper);
    }
}
