/*
 * Runs the visit detail form of a charge entry: a rendering provider field, an encounter id field
 * that can't be edited, and twelve diagnosis code slots, a to l. Each slot is a clickable row with
 * a text view. init fills two parallel lists in which index i of the row list and of the text list
 * are the same slot. Clear all saves every slot's text and then blanks the slots. Reset all writes
 * the saved texts back. The options menu reuses a shared menu resource, retitles its first item to
 * "Update", and answers the submit action with a toast.
 */
package norbeto.vcdoctor.doctor.chargeentry.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.doctor.chargeentry.DocSearchDiagnosisCodeActivity;

import java.util.ArrayList;

public class ChargeEntryVisitDetailFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "VisitDetails";
    Context mContext;
    View view;
    EditText ed_reding_provider;
    EditText ed_encounter_id;
    TextView tv_reset_all;
    TextView tv_clear_all;
    /**
     * The twelve slot rows in order a to l; index i matches index i of codeTextViewList.
     */
    ArrayList<LinearLayout> codeLinearLayoutList;
    ArrayList<TextView> codeTextViewList;
    /**
     * The slot texts saved by the last clear, in slot order; it stays empty until the first clear,
     * and reset does nothing while it is empty.
     */
    ArrayList<String> tempCodeStringList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_charge_entry_visit_detail, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        codeTextViewList = new ArrayList<>();
        tempCodeStringList = new ArrayList<>();
        codeLinearLayoutList = new ArrayList<>();
        ed_reding_provider = (EditText) view.findViewById(R.id.ed_reding_provider);
        ed_encounter_id = (EditText) view.findViewById(R.id.ed_encounter_id);
        // The encounter id is shown but can't be edited.
        ed_encounter_id.setEnabled(false);
        tv_reset_all = (TextView) view.findViewById(R.id.tv_reset_all);
        tv_clear_all = (TextView) view.findViewById(R.id.tv_clear_all);
        // The a-to-l order here must match initializeTextViewList, because resetAllCode restores
        // texts by index.
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_a));
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_b));
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_c));
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_d));
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_e));
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_f));
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_g));
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_h));
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_i));
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_j));
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_k));
        codeLinearLayoutList.add((LinearLayout) view.findViewById(R.id.ly_dianosis_l));
        initializeTextViewList();

        // Every slot row gets this listener, but onClick only acts on row a; clicks on rows b to l
        // match no case and do nothing.
        for (int i = 0; i < codeLinearLayoutList.size(); i++) {
            codeLinearLayoutList.get(i).setOnClickListener(this);
        }
        tv_reset_all.setOnClickListener(this);
        tv_clear_all.setOnClickListener(this);

    }

    private void initializeTextViewList() {
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_a));
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_b));
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_c));
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_d));
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_e));
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_f));
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_g));
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_h));
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_i));
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_j));
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_k));
        codeTextViewList.add((TextView) view.findViewById(R.id.tv_dianosis_l));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_insurance_add, menu);
        // Assumes the inflated menu has at least one item; the first one is retitled to "Update".
        MenuItem menuItem = menu.getItem(0);
        menuItem.setTitle("Update");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submit only shows an "Updated" toast; returning true marks the event handled, and any
        // other item goes to the superclass.
        if (item.getItemId() == R.id.action_submit) {
            Utility.showToast(mContext, "Updated");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_dianosis_a:
                startActivity(new Intent(mContext, DocSearchDiagnosisCodeActivity.class));
                break;
            case R.id.tv_reset_all:
                resetAllCode();
                break;
            case R.id.tv_clear_all:
                clearAllCode();
                break;
        }
    }

    /**
     * Saves the texts first, then blanks them. For example, if slot a holds "X1" and the rest are
     * empty, the saved list becomes "X1" followed by eleven empty strings, and all twelve slots
     * are then blank.
     */
    private void clearAllCode() {
        tempCodeStringList.clear();
        for (TextView view : codeTextViewList) {
            tempCodeStringList.add(view.getText().toString());
        }
        for (int i = 0; i < codeTextViewList.size(); i++) {
            codeTextViewList.get(i).setText("");
        }
        // With the listener removed, a second clear can't replace the saved texts with the blanks
        // it just wrote; resetAllCode attaches the listener again.
        tv_clear_all.setOnClickListener(null);
    }

    /**
     * The saved list is never emptied, so reset can run again and each time restores the same
     * texts, writing over any edits made since the clear.
     */
    private void resetAllCode() {
        if (tempCodeStringList.size() > 0) {
            tv_clear_all.setOnClickListener(this);
            // The saved list always has one entry per text view, because clear adds one for each,
            // so every index is valid in codeTextViewList.
            for (int i = 0; i < tempCodeStringList.size(); i++) {
                codeTextViewList.get(i).setText(tempCodeStringList.get(i));
            }
        }

    }
}
