/*
 * Shows the details of one plan passed as the Serializable "entity" argument and starts payment
 * for it. The Buy Now button computes the amount and hands it, with the plan id, to the hosting
 * PatPlans activity, which the code requires as host because it casts getActivity() to it.
 */
package norbeto.vcdoctor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.entity.PatPlanEntity;
import norbeto.vcdoctor.patient.PatPlans;

public class UserPlansFragment extends Fragment {


    PatPlanEntity entity;
    Context mContext;
    /**
     * Holds the last computed payment amount as a string.
     */
    String payment = "";
    public UserPlansFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_plan,null);


        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // With no argument, entity stays null and the detail fields keep their layout values.
            entity = (PatPlanEntity) bundle.getSerializable("entity");
        }

        if (entity != null) {
            ((TextView)view.findViewById(R.id.txt_monthly_chrg)).setText("$"+entity.getMonthlyCharge()+ "/ \n Month");
            ((TextView)view.findViewById(R.id.txt_activation_date)).setText(entity.getActivationDate());
            ((TextView)view.findViewById(R.id.txt_expire_date)).setText(entity.getExpirationDate());
            ((TextView)view.findViewById(R.id.txt_initial_fee)).setText("$" +entity.getInitFee());
            ((TextView)view.findViewById(R.id.txt_ques_chrg)).setText("$"+entity.getQuestionCharges()+("/question"));
            ((TextView)view.findViewById(R.id.txt_visit_chrg)).setText("$"+entity.getVisitCharge()+" for 30 minutes video call");
            ((TextView)view.findViewById(R.id.txt_duration)).setText(entity.getDuration());
            ((TextView)view.findViewById(R.id.txt_free_ques)).setText(entity.getFreeQuestion());
            ((TextView)view.findViewById(R.id.txt_description)).setText(entity.getDescription());
        }

        ((Button)view.findViewById(R.id.btn_buy_now)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The amount is monthly charge times duration plus the initial fee, in float
                    // arithmetic. Example: 10, 3 and 5 give 35.0, sent as "35.0". A parse failure
                    // or a null entity is caught, and no payment starts.
                    payment = String.valueOf((Float.parseFloat(entity.getMonthlyCharge()) * Float.parseFloat(entity.getDuration())) + Float.parseFloat(entity.getInitFee()));
                    ((PatPlans)getActivity()).startPaymentProcess(payment,entity.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return  view;
    }


}
