package norbeto.vcdoctor.doctor.chargeentry.fragment;

import android.support.v4.app.Fragment;

/**
 * The "Patient Details" and "Service Line details" pages of the charge entry form, which nothing in
 * the app fills yet: an empty page.
 */
public class ChargeEntryPatientInfoFragment extends Fragment {
}
