/*
 * Loads a paged list of receipt and invoice rows from the server into a RecyclerView and reacts to
 * row taps. onActivityCreated wires the swipe refresh in init and sends the page-one request.
 * Every reply goes through one callback that either replaces the list (page one) or appends to it,
 * then shows either the list with its title or a no-record message. The scroll listener and the
 * refresh handler both call the same request method. The adapter receives this fragment as its
 * click listener, so onClick can open the details screen for the tapped row.
 */
package norbeto.vcdoctor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import norbeto.vcdoctor.AsyncTaskN.MSBAsync;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.AppRefreshLayout;
import norbeto.vcdoctor.Utils.FixedRecyclerView;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.PatMBSReciptInvoiceAdatper;
import norbeto.vcdoctor.entity.MBSReceiptInvoiceEntity;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.patient.MbsHomeActivity;
import norbeto.vcdoctor.patient.MbsReceiptInvoiceDetails;

import java.util.ArrayList;

/**
 * Pages through receipts and invoices ten at a time and opens the details screen for a tapped row.
 * isLoading is true only while the last page came back full, so it gates the scroll trigger;
 * isRequestPending is true while a request is out, so it gates both the scroll trigger and the
 * swipe refresh.
 */
public class MbsReciptInvoiceFragment extends Fragment implements View.OnClickListener {
    Context mContext;
    View view;
    FixedRecyclerView recycle_invoice;
    private PatMBSReciptInvoiceAdatper patMBSReciptInvoiceAdatper;
    AppRefreshLayout mSwipeRefreshLayout;
    private LinearLayout ly_title;
    /**
     * Cleared on refresh, when offline, on a non-"1" status, on a failed parse, or on a short
     * page; only a full page sets it again.
     */
    private boolean isLoading = false;
    private boolean isRequestPending = false;
    /**
     * Number of the next page to request: it advances only after a full page arrives and returns
     * to 1 on refresh. Neither change can happen while isRequestPending is true, so the reply
     * handler can compare it with 1 to tell whether the page it got was page one.
     */
    private int pageIndex = 1;
    LinearLayoutManager linearLayoutManager;
    private ProgressBar progress_bar;
    private TextView txt_no_record;
    /**
     * Rows from every page received so far, in arrival order; it is handed to the adapter when
     * page one arrives.
     */
    private ArrayList<MBSReceiptInvoiceEntity.Data> listStatment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mbs_receipt_fragment, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        // The list must exist before the first reply lands, because the reply handler clears and
        // fills it.
        listStatment = new ArrayList<>();
        listStatment.clear();
        callPaymentListApi(pageIndex);
    }

    private void init() {
        mSwipeRefreshLayout = view.findViewById(R.id.sr_receipt_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; a page-one reload shows its progress
                // through MSBAsync instead, set by setProgressVisibility below.
                mSwipeRefreshLayout.setRefreshing(false);
                // A refresh is ignored only while a request is still pending.
                if (!isRequestPending) {
                    pageIndex = 1;
                    isLoading = false;
                    callPaymentListApi(pageIndex);
                }
            }
        });
        ly_title = view.findViewById(R.id.ly_title);
        txt_no_record = view.findViewById(R.id.txt_no_record);
        progress_bar = view.findViewById(R.id.progress_bar);
    }

    /**
     * Called only when page one arrives, so the scroll listener and layout manager are attached
     * only once data exists. A later page-one reload replaces the listener instead of adding a copy.
     */
    private void initRView() {
        recycle_invoice = view.findViewById(R.id.recycle_invoice);
        linearLayoutManager = new LinearLayoutManager(mContext);
        recycle_invoice.setLayoutManager(linearLayoutManager);
        recycle_invoice.removeOnScrollListener(recyclerViewOnScrollListener);
        recycle_invoice.addOnScrollListener(recyclerViewOnScrollListener);
    }

    /**
     * page is what goes to the server, while the reply handler works from the pageIndex field;
     * they agree because every caller passes pageIndex and that field cannot move while the
     * request is pending.
     */
    private void callPaymentListApi(final int page) {
        if (Utility.isConnectingToInternet(getActivity())) {
            // Only later pages use the inline progress_bar; page one relies on MSBAsync's own
            // display.
            if (pageIndex > 1)
                progress_bar.setVisibility(View.VISIBLE);
            MSBAsync requestForgotPassword = new MSBAsync(mContext, new AsyncResponse() {
                @Override
                public void processFinish(String output) {
                    // Cleared before parsing, so the next scroll or refresh can still go out if
                    // parsing below fails.
                    isRequestPending = false;
                    Log.e("TAG", "callStatementListApi: " + output);
                    progress_bar.setVisibility(View.GONE);
                    try {
                        MBSReceiptInvoiceEntity mbsReceiptInvoiceEntity = new Gson().fromJson(output, MBSReceiptInvoiceEntity.class);
                        if (mbsReceiptInvoiceEntity.getStatus().equals("1")) {
                            // Page one, whether the first load or a refresh, discards old rows and
                            // builds a fresh adapter; later pages append and notify the existing
                            // adapter.
                            if (pageIndex == 1) {
                                listStatment.clear();
                                listStatment.addAll(mbsReceiptInvoiceEntity.getData());
                                initRView();
                                patMBSReciptInvoiceAdatper = new PatMBSReciptInvoiceAdatper(listStatment, mContext, MbsReciptInvoiceFragment.this);
                                recycle_invoice.setAdapter(patMBSReciptInvoiceAdatper);
                            } else {
                                listStatment.addAll(mbsReceiptInvoiceEntity.getData());
                                patMBSReciptInvoiceAdatper.notifyDataSetChanged();
                            }
                            // a full page of 10 means more entries may follow
                            isLoading = mbsReceiptInvoiceEntity.getData().size() == 10;
                            // Example: page 1 returns 10 rows, so isLoading is true and pageIndex
                            // becomes 2; page 2 returns 4 rows, so isLoading turns false and
                            // pageIndex stays 2 until a refresh.
                            if (isLoading)
                                pageIndex++;
                        } else {
                            // A non-"1" status stops scroll paging but keeps the rows already
                            // shown.
                            isLoading = false;
                        }
                        // Runs for any parsed reply, including a non-"1" status, so the view
                        // choice always follows the current row count.
                        if (listStatment.size() > 0) {
                            ly_title.setVisibility(View.VISIBLE);
                            txt_no_record.setVisibility(View.GONE);
                            recycle_invoice.setVisibility(View.VISIBLE);
                        } else {
                            ly_title.setVisibility(View.GONE);
                            txt_no_record.setVisibility(View.VISIBLE);
                            recycle_invoice.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any failure while reading or applying the reply also stops scroll paging
                        // until a refresh reloads page one.
                        e.printStackTrace();
                        isLoading = false;
                    }
                }
            }, MbsHomeActivity.getMBSParams(mContext, page, "", "").toString(), AppConstants.GetMBSPaymentList);
            // Page one asks MSBAsync for its own progress display; later pages get false here and
            // use progress_bar instead.
            requestForgotPassword.setProgressVisibility(pageIndex == 1);
            // Set before execute so a scroll event arriving meanwhile cannot send the same page
            // twice.
            isRequestPending = true;
            requestForgotPassword.execute();
        } else {
            // Offline: nothing is sent and isLoading is dropped, so scrolling will not retry until
            // a refresh.
            Utility.showToast(mContext, AppConstants.net_error);
            isLoading = false;
            progress_bar.setVisibility(View.GONE);
        }
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // childCount is the number of rows currently laid out, itemCount is the adapter's
            // total, and findFirstVisibleItemPosition is the index of the topmost visible row.
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
            if (isLoading && !isRequestPending) {
                // Fires when the last row is on screen, e.g. 6 children from position 4 with 10
                // items, since 6 + 4 >= 10. isRequestPending stays true until the reply, so further
                // scroll events do not send the same page again.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    callPaymentListApi(pageIndex);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold that row's Data item; its transaction id goes to the
        // details screen as the "receiptNo" extra.
        MBSReceiptInvoiceEntity.Data data = (MBSReceiptInvoiceEntity.Data) v.getTag();
        Intent intent = new Intent(mContext, MbsReceiptInvoiceDetails.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("receiptNo", data.getTransactionId());
        startActivity(intent);
    }
}
