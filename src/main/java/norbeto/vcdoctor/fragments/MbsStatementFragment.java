/*
 * Shows a paged list of patient statements and downloads a statement's PDF through the system
 * DownloadManager. onActivityCreated sets up the list, its scroll listener and the swipe refresh
 * in init, then requests page one. Each reply replaces or extends the list and switches between
 * the list and a no-record message. Tapping a row's action view stores its item and asks the
 * server for a file URL, which downloadPdfOverNotification queues for saving under Downloads. If
 * checkAndGrantPermission returns false, the stored item can be downloaded later from
 * onRequestPermissionsResult when storage write permission is granted.
 */
package norbeto.vcdoctor.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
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
import norbeto.vcdoctor.adapter.PatMBSStatmentAdatper;
import norbeto.vcdoctor.entity.MBSStatementEntity;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.patient.MbsHomeActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class MbsStatementFragment extends Fragment implements View.OnClickListener {
    Context mContext;
    View view;
    FixedRecyclerView recycle_profile_list;
    private PatMBSStatmentAdatper patSelectPracticeAdapter;
    private AppRefreshLayout mSwipeRefreshLayout;
    private LinearLayout ly_title;
    /**
     * True only while the last page came back with 10 rows, so it gates the scroll trigger.
     */
    private boolean isLoading = false;
    /**
     * True from just before a list request runs until its reply arrives; the scroll trigger and
     * the swipe refresh both check it, while PDF requests never touch it.
     */
    private boolean isRequesting = false;
    /**
     * Next page to request: it advances only after a full page and resets to 1 on refresh. It
     * cannot change while isRequesting is true, so the reply handler can compare it with 1 to tell
     * a first page.
     */
    private int pageIndex = 1;
    LinearLayoutManager linearLayoutManager;
    private ProgressBar progress_bar;
    private TextView txt_no_record;
    private ArrayList<MBSStatementEntity.Data> listStatment;
    /**
     * Row whose PDF was last asked for, kept so the download can be retried after the permission
     * dialog, since onRequestPermissionsResult has no view to read it from.
     */
    MBSStatementEntity.Data downloadPDFModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mbs_statement_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        // The list must exist before the first reply arrives, because the handler clears and fills
        // it.
        listStatment = new ArrayList<>();
        listStatment.clear();
        callStatementListApi(pageIndex);
    }

    private void init() {
        mSwipeRefreshLayout = view.findViewById(R.id.sr_statment_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once; a page-one reload shows progress through
                // MSBAsync, set by setProgressVisibility below.
                mSwipeRefreshLayout.setRefreshing(false);
                // Refresh waits only for a list request that is already in flight.
                if (!isRequesting) {
                    pageIndex = 1;
                    isLoading = false;
                    callStatementListApi(pageIndex);
                }
            }
        });
        progress_bar = view.findViewById(R.id.progress_bar);
        recycle_profile_list = view.findViewById(R.id.recycle_profile_list);
        // The layout manager and scroll listener are attached here once, before any data; the
        // listener stays idle until a full page sets isLoading.
        linearLayoutManager = new LinearLayoutManager(mContext);
        recycle_profile_list.setLayoutManager(linearLayoutManager);
        recycle_profile_list.addOnScrollListener(recyclerViewOnScrollListener);
        ly_title = view.findViewById(R.id.ly_title);
        txt_no_record = view.findViewById(R.id.txt_no_record);
    }

    /**
     * page goes to the server, while the reply handler reads the pageIndex field; they agree
     * because callers pass pageIndex and that field cannot move while isRequesting is true.
     */
    private void callStatementListApi(final int page) {
        if (Utility.isConnectingToInternet(getActivity())) {
            // Only later pages use the inline progress_bar; page one relies on MSBAsync's own
            // display.
            if (pageIndex > 1)
                progress_bar.setVisibility(View.VISIBLE);
            MSBAsync requestForgotPassword = new MSBAsync(mContext, new AsyncResponse() {
                @Override
                public void processFinish(String output) {
                    Log.e("TAG", "callStatementListApi: " + output);
                    // Cleared before parsing, so a failed parse does not block later scrolls or
                    // refreshes.
                    isRequesting = false;
                    progress_bar.setVisibility(View.GONE);
                    try {
                        MBSStatementEntity mbsStatementEntity = new Gson().fromJson(output, MBSStatementEntity.class);
                        if (mbsStatementEntity.getStatus().equals("1")) {
                            // Page one, whether the first load or a refresh, discards old rows and
                            // builds a new adapter; later pages append and notify the existing
                            // one.
                            if (pageIndex == 1) {
                                listStatment.clear();
                                listStatment.addAll(mbsStatementEntity.getData());
                                patSelectPracticeAdapter = new PatMBSStatmentAdatper(listStatment, mContext, MbsStatementFragment.this);
                                recycle_profile_list.setAdapter(patSelectPracticeAdapter);
                            } else {
                                listStatment.addAll(mbsStatementEntity.getData());
                                patSelectPracticeAdapter.notifyDataSetChanged();
                            }
                            // a full page of 10 means more entries may follow
                            isLoading = mbsStatementEntity.getData().size() == 10;
                            // Example: page 1 returns 10 rows, so pageIndex becomes 2 and
                            // scrolling can fetch more; page 2 returns 3 rows, so paging stops and
                            // pageIndex stays 2.
                            if (isLoading)
                                pageIndex++;
                        } else {
                            // A non-"1" status stops scroll paging but keeps rows already shown.
                            isLoading = false;
                        }
                        // Runs for any parsed reply, so the choice between list and no-record text
                        // follows the current row count.
                        if (listStatment.size() > 0) {
                            ly_title.setVisibility(View.VISIBLE);
                            txt_no_record.setVisibility(View.GONE);
                            recycle_profile_list.setVisibility(View.VISIBLE);
                        } else {
                            ly_title.setVisibility(View.GONE);
                            txt_no_record.setVisibility(View.VISIBLE);
                            recycle_profile_list.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any failure while reading or applying the reply stops scroll paging
                        // until a refresh reloads page one.
                        e.printStackTrace();
                        isLoading = false;
                    }
                }
            }, MbsHomeActivity.getMBSParams(mContext, page, "", "").toString(), AppConstants.GetPatientStatementlist);
            // Set before execute so scroll events arriving meanwhile cannot send the same page
            // again.
            isRequesting = true;
            requestForgotPassword.setProgressVisibility(pageIndex == 1);
            requestForgotPassword.execute();
        } else {
            // Offline: nothing is sent and isLoading is dropped, so only a refresh restarts
            // paging.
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
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
            // isRequesting keeps repeated scroll events at the end from sending pageIndex again
            // while a request is in flight.
            if (isLoading && !isRequesting) {
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    callStatementListApi(pageIndex);
                }
            }
        }
    };

    /**
     * A null item does nothing. The request goes out only when checkAndGrantPermission returns
     * true; otherwise nothing is sent here and onRequestPermissionsResult may retry with
     * downloadPDFModel.
     */
    private void downloadPDF(final MBSStatementEntity.Data data) {
        if (data != null) {
            Utility utility = new Utility();
            if (utility.checkAndGrantPermission(mContext, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCode, "Permission Required to Download file")) {
                // The request passes page 1 and the row's file name through getMBSParams; a status
                // "1" reply must carry the file URL as the string "Data".
                MSBAsync requestForgotPassword = new MSBAsync(mContext, new AsyncResponse() {
                    @Override
                    public void processFinish(String output) {
                        Log.e("TAG", "downloadPDF: " + output);
                        try {
                            Utility utility1 = new Utility();
                            String status = utility1.GetStatus(mContext, output);
                            // Only status "1" starts a download. Any other status ends silently;
                            // a reply without a "Data" string shows an error message.
                            if (status.equals("1")) {
                                JSONObject jsonObject = new JSONObject(output);
                                String urlPath = jsonObject.getString("Data");
                                // The saved file is named after the row's file name, not after the
                                // URL.
                                downloadPdfOverNotification(urlPath, data.getFileName());
                                Log.e("TAG", "processFinish: " + urlPath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utility.showToast(mContext, "Unable to download the statement");
                        }
                    }
                }, MbsHomeActivity.getMBSParams(mContext, 1, data.getFileName(), "").toString(), AppConstants.GetMBSPatientStatementPdf);
                requestForgotPassword.execute();
            }
        }
    }

    /**
     * Queues a download of url into the public Downloads folder under filename and returns at
     * once, leaving the transfer to the system. The enqueue id is only logged, so nothing here
     * follows the result or a failure.
     */
    public void downloadPdfOverNotification(String url, String filename) {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        String newurl;
        try {
            // Backslashes become forward slashes before parsing, e.g. "files\a.pdf" turns into
            // "files/a.pdf".
            newurl = url.replace("\\", "/");
        } catch (Exception e) {
            // If replace throws, the url is used unchanged.
            newurl = url;
        }
        Log.e("TAG", "downloadPdfOverNotification: " + url + " = " + newurl);
        Uri uri = Uri.parse(newurl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi or mobile data is allowed, but roaming is refused by the next line.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(mContext.getString(R.string.app_name));
        request.setMimeType("application/pdf");

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        request.allowScanningByMediaScanner();
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long reference = downloadManager.enqueue(request);
        Log.e("TAG", "downloadPdf: " + reference);

    }

    @Override
    public void onClick(View v) {
        // Only the row's action view is handled; any other click routed here is ignored.
        int id = v.getId();
        if (id == R.id.txt_action) {
            // Stored before the connectivity check so a later permission grant can still find the
            // item.
            downloadPDFModel = (MBSStatementEntity.Data) v.getTag();
            if (Utility.isConnectingToInternet(getActivity())) {
                downloadPDF(downloadPDFModel);
            } else {
                Utility.showToast(mContext, AppConstants.net_error);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on this fragment's permission request code and only on non-empty arrays, which
        // also guards the [0] reads below.
        if (requestCode == AppConstants.runtimePermissionCode && permissions.length > 0 && grantResults.length > 0) {
            // Only a WRITE_EXTERNAL_STORAGE result with grant value 0,
            // PackageManager.PERMISSION_GRANTED, retries the download; a denial leaves it unsent.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                if (grantResults[0] == 0) {
                    if (Utility.isConnectingToInternet(getActivity())) {
                        downloadPDF(downloadPDFModel);
                    } else {
                        Utility.showToast(mContext, AppConstants.net_error);
                    }
                }
        }
    }
}
