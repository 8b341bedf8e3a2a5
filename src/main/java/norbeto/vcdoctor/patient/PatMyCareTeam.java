/*
 * Shows the patient's care team as a paged doctor list fetched from the server, and lets the
 * patient remove a doctor or ask one a question with up to three attached images. A name search
 * and a scroll-to-end listener both run GetDoctorListHandler, which reads pageindex and either
 * replaces mEntries (page 1) or appends the new page to it. Public methods such as add_removeteam,
 * show_availableQuestion and show_dialog1 take views and positions from callers and keep them in
 * fields, which later network and image callbacks update. Asking a question runs in order: check
 * free questions, then the wallet balance, then show the stored dialog; sending it uploads
 * imagepath1 to imagepath3 as a multipart request.
 */
package norbeto.vcdoctor.patient;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.util.Attributes;

import norbeto.vcdoctor.BaseActivityApp;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.DividerItemDecoration;
import norbeto.vcdoctor.Utils.ProgressWheel;
import norbeto.vcdoctor.Utils.Progressdialog;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.adapter.SearchDoctorAdapter;
import norbeto.vcdoctor.entity.SearchDoctorEntity;
import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.SearchDoctorParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PatMyCareTeam extends BaseActivityApp implements View.OnClickListener {

    /**
     * Static list of the doctors on screen, shared by every instance of this class; positions
     * passed in as strings index into it, so it must not change between a request and its result.
     */
    public static ArrayList<SearchDoctorEntity> mEntries;
    public SearchDoctorAdapter mAdapter;
    ArrayList<TimeZoneEntity> specialityList;
    User_settings user_settings = new User_settings();
    EditText txt_doc_name;
    RecyclerView recycle_doctor_list;
    ImageView img_search_name;
    LinearLayoutManager mLayoutManager;
    SearchView searchView;
    protected Handler handler;
    boolean flag = false;
    /**
     * Page to request next, starting at 1; the search button resets it to 1, and each scroll to
     * the end adds one.
     */
    int pageindex = 1;
    LinearLayout lay_searchdoctor;
    /**
     * dialog is the image-source popup built by getpopup; dialog1 is the question dialog handed in
     * by show_availableQuestion and shown only after the free-question or wallet check passes.
     */
    Dialog dialog, dialog1;
    Activity mcontext;
    /**
     * txt_image labels image slot one and also receives the available-question message; textOut2
     * and textOu3 label the rows added for slots two and three.
     */
    TextView txt_image,textOut2,textOu3;
    /**
     * Gate for the scroll listener: it is set false when a page request starts and back to true in
     * GetDoctorListHandler.onPostExecute, so only one page request runs at a time.
     */
    private boolean loading = true;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    String imagepath = "";
    /**
     * Scroll counters, refreshed on each downward scroll and used only to detect that the last
     * item is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    User_settings us = new User_settings();
    LinearLayout container;
    /**
     * Slot ("one", "two" or "three") that the next captured or picked image fills; show_dialog1
     * sets it, and the image handlers move it to "two" and then "three" as rows are added.
     */
    String typeImage = "";
    /**
     * Local file paths uploaded as BrowseImage1 to BrowseImage3; an empty string means that slot
     * has no image.
     */
    String imagepath1 = "", imagepath2 = "", imagepath3="";
    /**
     * Remove buttons for slots one, two and three; the last two come from rows inflated at
     * runtime.
     */
    Button btn_removeimg,btn_removeimg1,btn_removeimg2;
    /**
     * Select button of the most recently added image row; it is reassigned each time a row is
     * inflated.
     */
    Button btn_selectimage1;
    /**
     * Result intent kept while a write permission is requested, so onRequestPermissionsResult can
     * finish handling the image once the permission is granted.
     */
    private Intent returnIntentData;
    /**
     * Sent to the server as isPublic when a question is posted; CheckWalletBalance sets it to
     * "true" just before it shows the question dialog.
     */
    String flags = "false";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_my_care_team);
        super.load_menu_bar(this, this, "My care Team");
        mcontext = this;
        handler = new Handler();
        mEntries = new ArrayList<>();
        txt_doc_name = (EditText) findViewById(R.id.txt_doc_name1);
        recycle_doctor_list = (RecyclerView) findViewById(R.id.recycle_doctor_list);
        mLayoutManager = new LinearLayoutManager(mcontext);
        recycle_doctor_list.setLayoutManager(mLayoutManager);
        recycle_doctor_list.addItemDecoration(new DividerItemDecoration(mcontext, LinearLayoutManager.VERTICAL));
        img_search_name = (ImageView) findViewById(R.id.img_search_name);
        img_search_name.setOnClickListener(this);
        searchView = (SearchView) findViewById(R.id.searchView);
        lay_searchdoctor = (LinearLayout) findViewById(R.id.lay_searchdoctor);
        searchView.setQueryHint("Doctor Name");
        // First page load; pageindex is still 1 here, so GetDoctorListHandler shows its blocking
        // loader instead of the progress wheel.
        if (Utility.isConnectingToInternet(mcontext)) {
            new GetDoctorListHandler().execute();
        } else {
            Utility.showToast(mcontext, AppConstants.net_error);
        }
        // Submitting a query only shows a toast of the text, and returning false leaves the rest
        // to SearchView's default handling; the list is actually filtered through txt_doc_name and
        // the search image.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Toast.makeText(getBaseContext(), query, Toast.LENGTH_LONG).show();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });
        // Endless paging: when a downward scroll brings the last loaded item into view, the next
        // page is requested.
        if (recycle_doctor_list.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recycle_doctor_list.getLayoutManager();
            recycle_doctor_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Example: 10 items loaded, 4 child views on screen and the first
                            // visible at position 6 gives 4 + 6 = 10 >= 10, so page 2 is
                            // requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                pageindex = pageindex + 1;

                                if (Utility.isConnectingToInternet(mcontext)) {
                                    ProgressWheel wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
                                    wheel.setVisibility(View.VISIBLE);
                                    // Cleared before the request starts, so further scroll events
                                    // cannot start a second request for the same page.
                                    loading = false;
                                    new GetDoctorListHandler().execute();
                                } else {
                                    // Undoes the increment when offline, so the next scroll
                                    // retries the same page.
                                    pageindex = pageindex - 1;
                                    Utility.showToast(mcontext, AppConstants.net_error);
                                }
                            }
                        }

                    }
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the add action to the bar; returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.action_add, menu);
        menu.findItem(R.id.action_add);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the add action opens PatSearchDoctor with REORDER_TO_FRONT
        // so an existing instance is brought forward instead of a new one being stacked; every
        // item, known or not, returns true as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_add:
                Intent i = new Intent(PatMyCareTeam.this, PatSearchDoctor.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.img_search_name) {
            // Resetting to page 1 makes GetDoctorListHandler replace the list with the filtered
            // results instead of appending them.
            pageindex = 1;
            if (Utility.isConnectingToInternet(mcontext)) {
                new GetDoctorListHandler().execute();
            } else {
                Utility.showToast(mcontext, AppConstants.net_error);
            }
        }
    }


    /**
     * position is an index into mEntries given as a string; tag chooses the request in
     * AddDoctorToCareTeam ("add", "remove" or "question"), and question and subject are used only
     * for "question".
     */
    public void add_removeteam(String position, String tag, String question, String subject) {
        new AddDoctorToCareTeam().execute(String.valueOf(position), tag, question, subject);
    }

    /**
     * Keeps the dialog and text view so that GetAvailableQuestion.onPostExecute, or the wallet
     * check after it, can fill the text and show the dialog.
     */
    public void show_availableQuestion(String position,TextView txt, Dialog dialog) {
        dialog1 = dialog;
        txt_image = txt;
        new GetAvailableQuestion().execute(position);

    }
    /**
     * Clears only slot one's label and path; the remove button and any extra rows are left as they
     * are.
     */
    public void removeImage() {
        txt_image.setText("No file choosen");
        imagepath1 = "";

    }

    /**
     * Runs add, remove or question requests; tag and position are kept on the task so
     * onPostExecute knows what finished and which row it concerns.
     */
    class AddDoctorToCareTeam extends AsyncTask<String, String, String> {
        String tag="",position="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Progressdialog progressdialog = new Progressdialog();
            progressdialog.loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
                // Saved before the try, so onPostExecute on the UI thread still has them even when
                // the request throws.
                tag=params[1];
                position=params[0];
            try {
                List<NameValuePair> l1 = new ArrayList<>();
                // This JSON is built for every tag, but only the add and remove requests send it;
                // for "add" it holds just DeviceId, since getDoctorListParameters adds fields only
                // for "remove" and "question".
                l1.add(new BasicNameValuePair("json", getDoctorListParameters(params[0], params[1],params[2],params[3]).toString()));
                if (params[1].equals("add")) {
                    result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.AddCareTeam, AppConstants.Method_type, l1, mcontext);
                } else if (params[1].equals("remove")) {
                    result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.RemoveCareTeam, AppConstants.Method_type, l1, mcontext);
                }else if(params[1].equals("question")){
                    // A browser-compatible multipart body: the question JSON goes as a UTF-8
                    // string part, and each non-empty image slot is added as its own file part.
                    MultipartEntity mMultipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    mMultipartEntity.addPart("json", new StringBody(getDoctorListParameters(params[0], params[1],params[2],params[3]).toString(), Charset.forName("UTF-8")));
                    if (imagepath1!= null && imagepath1.length() > 0) {
                        Log.e("imagepath1",imagepath1);
                        FileBody bin = new FileBody(new File(imagepath1));
                        mMultipartEntity.addPart("BrowseImage1", bin);
                    }
                    if (imagepath2!= null && imagepath2.length() > 0) {
                        FileBody bin = new FileBody(new File(imagepath2));
                        mMultipartEntity.addPart("BrowseImage2", bin);
                    }
                    if (imagepath3!= null && imagepath3.length() > 0) {
                        FileBody bin = new FileBody(new File(imagepath3));
                        mMultipartEntity.addPart("BrowseImage3", bin);
                    }
                    result = JSONParser.HttpRequestImage(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.Askquestion, AppConstants.Method_type, mMultipartEntity, mcontext);
                }
            } catch (Exception e) {
                // Any failure, including a bad position or an unreadable file, leaves result null,
                // and onPostExecute then shows the error toast; an unknown tag also ends with
                // null.
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Progressdialog progressdialog = new Progressdialog();
            progressdialog.unloader(mcontext);
            if (result != null) {
                try {
                    System.out.println("Response = " + result);
                    // GetStatus returning "1" marks success; on any other status nothing on screen
                    // changes and no message is shown here.
                    if (new Utility().GetStatus(mcontext, result).equalsIgnoreCase("1")) {

                        if(tag.equals("remove")){
                            // Removes by index and then builds a new adapter on the shortened
                            // list. Example: position "2" drops the third doctor, and the rows
                            // after it move up one place.
                            mEntries.remove(Integer.parseInt(position));
                            Log.e("SIZE",""+mEntries.size());
                            mAdapter = new SearchDoctorAdapter(mEntries, mcontext);
                            mAdapter.setMode(Attributes.Mode.Single);
                            recycle_doctor_list.setAdapter(mAdapter);
                        }
                        // Clears all three slots and the extra rows after a question is sent; the
                        // inner catch covers btn_removeimg and container still being null when
                        // show_dialog1 was never called.
                        if(tag.equalsIgnoreCase("question")) {
                            txt_image.setText("No File Chosen");
                            imagepath1 = "";
                            imagepath2 = "";
                            imagepath3 = "";
                            try {
                                btn_removeimg.setVisibility(View.GONE);
                                if (container.getChildCount() > 0) {
                                    container.removeAllViews();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PatMyCareTeam.this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the JSON for AddDoctorToCareTeam: DeviceId for every tag, the doctor and patient
     * profile ids for "remove", and the question fields for "question". A non-numeric or
     * out-of-range position throws an exception that the JSONException catch does not handle, so
     * it reaches the caller's catch.
     */
    public JSONObject getDoctorListParameters(String position, String tag, String question,String subject) {
        JSONObject json = new JSONObject();
        try {
            json.put("DeviceId", us.loadSavedPreferences_string(us.device_id, mcontext));
            if (tag.equals("remove")) {
                json.put("DoctorUserId", mEntries.get(Integer.parseInt(position)).getProfileId());
                json.put("PatientUserId", us.loadSavedPreferences_string(us.userProfileId, mcontext));
                json.put("Status", "true");
            }
            if(tag.equals("question")) {
                // Questions use the entry's getId and the stored userId, while removal uses the
                // profile ids, so both kinds of id must be filled in the parsed entries.
                json.put("DoctorId",mEntries.get(Integer.parseInt(position)).getId());
                json.put("PatientId",us.loadSavedPreferences_string(us.userId, mcontext));
                json.put("Id","0");
                json.put("IsPaid","true");
                json.put("AskQuestion",question);
                json.put("isPublic",flags);
                json.put("Status","Sent");
                json.put("subject",subject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", json.toString());
        return json;
    }

    /**
     * Paging request for the care-team list: the trimmed text of the name field is the filter,
     * pageIndex is the current pageindex, and both page fields are fixed at 10.
     */
    public JSONObject getDoctorListParameters() {
        JSONObject json = new JSONObject();
        try {
            json.put("PatientId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            json.put("pageSize", 10);
            json.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            json.put("DoctorName", txt_doc_name.getText().toString().trim());
            json.put("pageCount",10);
            json.put("pageIndex",pageindex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", json.toString());
        return json;
    }
    /**
     * Called with the views for image slot one; the stored type decides which slot the next image
     * fills, and a popup opens at once.
     */
    public void show_dialog1(TextView txt, LinearLayout cont, String type, Button btn_removeImg ) {
        txt_image=txt;
        container=cont;
        typeImage=type;
        btn_removeimg=btn_removeImg;
        getpopup();
    }
    public void getpopup() {
        // Builds a new popup on every call and keeps it in dialog, which the image handlers later
        // dismiss.
        dialog = new Dialog(PatMyCareTeam.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_edit_profilepic);
        TextView txt_remove;
        LinearLayout LL_take_photo, LL_img_upload;
        LL_take_photo = (LinearLayout) dialog.findViewById(R.id.LL_take_photo);
        LL_img_upload = (LinearLayout) dialog.findViewById(R.id.LL_img_upload);
        txt_remove = (TextView) dialog.findViewById(R.id.txt_remove);
        LL_take_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When checkAndGrantPermission returns false, nothing opens here; the camera is
                // opened from onRequestPermissionsResult once the request under
                // runtimePermissionCode is granted.
                if (new Utility().checkAndGrantPermission(PatMyCareTeam.this, AppConstants.permissionsCamera, AppConstants.runtimePermissionCode, "Camera permission is required to take picture")) {
                    showCameraCaptureDialog();
                }
            }
        });
        LL_img_upload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (new Utility().checkAndGrantPermission(PatMyCareTeam.this, AppConstants.permissionGalleryForReading, AppConstants.runtimePermissionCode, "Gallery permission is required to upload picture")) {
                        showGallerySelectionDialog();
                    }
                } catch (android.content.ActivityNotFoundException anfe) {

                }
            }
        });

        txt_remove.setOnClickListener(new View.OnClickListener() {
            // Only closes the popup; paths and labels are not changed.
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    public void showCameraCaptureDialog() {
        Intent cropIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 0);
        cropIntent.putExtra("aspectY", 0);
        cropIntent.putExtra("outputX", 50);
        cropIntent.putExtra("outputY", 50);
        try {
            // Started without an output file, so the result holds only a small thumbnail bitmap
            // under the "data" extra, which onCaptureImageResult reads.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showGallerySelectionDialog() {
        try {
            // Picks from the external image store through a chooser; the chosen URI comes back in
            // onActivityResult under SELECT_FILE.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For example, if the request has been canceled, the arrays are empty.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }

        // The initial request opens the camera or gallery; the two "after" codes belong to the
        // write permission asked for in onActivityResult and continue with the saved result
        // intent.
        if (requestCode == AppConstants.runtimePermissionCode) {
            if ((permissions[0].equals(Manifest.permission.CAMERA)) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCameraCaptureDialog();
            } else if ((permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showGallerySelectionDialog();
            } else {
                Toast.makeText(PatMyCareTeam.this, "Permission not granted", Toast.LENGTH_SHORT).show();
            }

        }
        if (requestCode == AppConstants.runtimePermissionCodeAfterCamera) {
            if ((permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (returnIntentData != null)
                    onCaptureImageResult(returnIntentData);
                else
                    Toast.makeText(PatMyCareTeam.this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
            } else {
                returnIntentData = null;
                Toast.makeText(PatMyCareTeam.this, "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == AppConstants.runtimePermissionCodeAfterGallery) {
            if ((permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (returnIntentData != null)
                    onSelectFromGalleryResult(returnIntentData);
                else
                    Toast.makeText(PatMyCareTeam.this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
            } else {
                returnIntentData = null;
                Toast.makeText(PatMyCareTeam.this, "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Hello11", "hello");
        // Cancelled results are ignored. The result intent is saved first; if the write permission
        // is already granted it is handled at once, otherwise handling waits for
        // onRequestPermissionsResult.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                returnIntentData = data;
                if (new Utility().checkAndGrantPermission(PatMyCareTeam.this, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCodeAfterGallery, "Gallery permission is required to uploading picture")) {
                    onSelectFromGalleryResult(data);
                }
            } else if (requestCode == REQUEST_CAMERA) {
                returnIntentData = data;
                if (new Utility().checkAndGrantPermission(PatMyCareTeam.this, AppConstants.permissionGalleryForWriting, AppConstants.runtimePermissionCodeAfterCamera, "Gallery permission is required to uploading picture")) {
                    onCaptureImageResult(data);
                }
            }
        }
    }

    private void onCaptureImageResult(Intent data) {

        // Throws if the intent carries no extras; the bitmap is written to a small temp file by
        // Utility, and that file's path fills the current slot.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        String path = new Utility().createSmallSizeTempImageWithReturnPath(cntxt, thumbnail, us);
        if(typeImage.equals("one")){
        imagepath1 = path;
        if (imagepath1.length() != 0) {
            // Shows only the file name: the path is split on "/" and the last part is kept, so
            // "/a/b/img.jpg" shows "img.jpg".
            String filename[] = imagepath1.split("/");
            txt_image.setText(filename[filename.length-1]);
            btn_removeimg.setVisibility(View.VISIBLE);
        } else {
            txt_image.setText("No File Chosen");
        }}
        else if(typeImage.equals("two")){
            imagepath2 = path;
            if (imagepath2.length() != 0) {
                String filename[] = imagepath2.split("/");
                textOut2.setText(filename[filename.length-1]);
                if (imagepath2.length()>0) {
                    btn_removeimg1.setVisibility(View.VISIBLE);
                } else {
                    btn_removeimg1.setVisibility(View.GONE);
                }
            } else {
                textOut2.setText("No File Chosen");
            }
        }
        else if(typeImage.equals("three")){
            imagepath3 = path;
            if (imagepath3.length() != 0) {
                String filename[] = imagepath3.split("/");
                textOu3.setText(filename[filename.length-1]);
                if (imagepath3.length()>0) {
                    btn_removeimg2.setVisibility(View.VISIBLE);
                } else {
                    btn_removeimg2.setVisibility(View.GONE);
                }
            } else {
                textOu3.setText("No File Chosen");
            }
        }
        dialog.dismiss();
        // Adds the row for the next slot: with no extra rows the slot two row is added, with one
        // row the slot three row is added, and with two rows nothing is added, so at most three
        // images are offered. Example: the first image leaves 0 rows, so a row is added and
        // typeImage becomes "two".
        int counts = container.getChildCount();
        if (counts==0){
            typeImage="two";
            showTwoImage();
            // btn_selectimage1 now points at the row just added, so the label goes on the new
            // row's button.
            btn_selectimage1.setText("IMAGE2");
        }
        if (counts==1){
            typeImage="three";
            showThreeImage();
            btn_selectimage1.setText("IMAGE3");
        }
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        // Finds the file path through the MediaStore DATA column; a null path shows an error and
        // stops before any slot or row changes.
        Uri selectedImageUri = data.getData();
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String selectedImagePath = cursor.getString(column_index);
        if (selectedImagePath == null) {
            Toast.makeText(PatMyCareTeam.this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e("TAG", "onSelectFromGalleryResult: "+selectedImagePath+" == false"  );

        boolean resized = false;
        BitmapFactory.Options options = new BitmapFactory.Options();

        int MAX_IMAGE_SIZE = 200;
        // The first decode reads only the image size, without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);

        int scale = 1;
        // Doubles the sample size while both halved sides stay at least 200. Example: 1600x1200
        // gives scale 2 (800, 600 pass), then 4 (400, 300 pass), then stops because 1200/4/2 =
        // 150; the image decodes at about 400x300. A 300x300 image keeps scale 1.
        while (options.outWidth / scale / 2 >= MAX_IMAGE_SIZE &&
                options.outHeight / scale / 2 >= MAX_IMAGE_SIZE) {
            resized = true;
            scale *= 2;
        }

        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options);

        // Only a downsampled image is copied to a temp file; a small image is uploaded from its
        // own path.
        if (resized) {
            selectedImagePath = new Utility().createSmallSizeTempImageWithReturnPath(cntxt, bitmap, us);
        }

        Log.e("TAG", "onSelectFromGalleryResult: "+selectedImagePath+" == "+resized  );

        if(typeImage.equals("one")){
            imagepath1 = selectedImagePath;

            if (imagepath1.length() != 0) {
                String filename[] = imagepath1.split("/");
                Log.e("TAG", "onSelectFromGalleryResult: Arrays: "+Arrays.toString(filename) );

                txt_image.setText(filename[filename.length-1]);
                btn_removeimg.setVisibility(View.VISIBLE);
            } else {
                txt_image.setText("No File Chosen");
            }

            Log.i("IMAGEURL", selectedImagePath);
        }
        else if(typeImage.equals("two")){
            imagepath2 = selectedImagePath;
            if (imagepath2.length() != 0) {
                String filename[] = imagepath2.split("/");
                textOut2.setText(filename[filename.length-1]);
                if (imagepath2.length()>0) {
                    btn_removeimg1.setVisibility(View.VISIBLE);
                } else {
                    btn_removeimg1.setVisibility(View.GONE);
                }
            } else {
                textOut2.setText("No File Chosen");
            }
        }
        else if(typeImage.equals("three")){
            imagepath3 = selectedImagePath;
            if (imagepath3.length() != 0) {
                String filename[] = imagepath3.split("/");
                textOu3.setText(filename[filename.length-1]);

                if (imagepath3.length()>0) {
                    btn_removeimg2.setVisibility(View.VISIBLE);
                } else {
                    btn_removeimg2.setVisibility(View.GONE);
                }
            } else {
                textOu3.setText("No File Chosen");
            }
        }
        // Dismisses the most recent popup from getpopup, then adds the next slot's row as in
        // onCaptureImageResult.
        dialog.dismiss();

        int counts = container.getChildCount();
        if (counts==0){
            typeImage="two";
            showTwoImage();
            btn_selectimage1.setText("IMAGE2");
        }
        if (counts==1){
            typeImage="three";
            showThreeImage();
            btn_selectimage1.setText("IMAGE3");
        }

    }
    /**
     * Adds the slot three row. Its select button reopens the popup while typeImage is already
     * "three", and its remove button clears slot three and removes only this row.
     */
    private void showThreeImage() {
        LayoutInflater vi = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View addView = vi.inflate(R.layout.row, null);
        textOu3 = (TextView) addView.findViewById(R.id.txt_imagePath1);
        btn_removeimg2 = (Button) addView.findViewById(R.id.btn_removeimg1);
        btn_selectimage1 = (Button) addView.findViewById(R.id.btn_selectimage1);
        btn_selectimage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getpopup();
            }
        });
        btn_removeimg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textOu3.setText("No File Chosen");
                imagepath3 = "";
                btn_removeimg2.setVisibility(View.GONE);
                container.removeView(addView);

            }
        });
        container.addView(addView);
    }
    /**
     * Adds the slot two row. Its remove button clears slots two and three and removes every extra
     * row, since slot three's row only exists after slot two's.
     */
    private void showTwoImage() {
        LayoutInflater vi = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = vi.inflate(R.layout.row, null);
        textOut2 = (TextView) view1.findViewById(R.id.txt_imagePath1);
        btn_selectimage1 = (Button) view1.findViewById(R.id.btn_selectimage1);
        btn_removeimg1 = (Button) view1.findViewById(R.id.btn_removeimg1);
        btn_selectimage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getpopup();
            }
        });
        btn_removeimg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textOut2.setText("No File Chosen");
                imagepath2 ="";
                imagepath3 = "";
                btn_removeimg1.setVisibility(View.GONE);
                container.removeAllViews();
            }
        });
        container.addView(view1);
    }

    /**
     * Request body for the available-question check: Id fixed at "0", with the patient profile id
     * and the chosen doctor's profile id from mEntries.
     */
    public JSONObject getDoctorListParameters1(String position) {
        JSONObject json = new JSONObject();
        try {
            json.put("Id","0");
            json.put("PatientUserId",user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            json.put("DoctorUserId", mEntries.get(Integer.parseInt(position)).getProfileId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("doctor list json", json.toString());
        return json;
    }

    /**
     * Asks the server how many free questions the patient has left with the doctor at the given
     * position, then shows the question dialog or goes on to the wallet check.
     */
    class GetAvailableQuestion extends AsyncTask<String, String, String> {
        String position="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Progressdialog progressdialog = new Progressdialog();
            progressdialog.loader(mcontext, AppConstants.load_msg);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            position=params[0];
            try {
                List<NameValuePair> l1 = new ArrayList<>();
                l1.add(new BasicNameValuePair("json", getDoctorListParameters1(params[0]).toString()));
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.patientapi + AppConstants.Availablequestion, AppConstants.Method_type, l1, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("update", "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Progressdialog progressdialog = new Progressdialog();
            progressdialog.unloader(mcontext);
            if (result != null) {
                try {
                    System.out.println("Response = " + result);
                    JSONObject object = new JSONObject(result);
                    String message =  object.optString("Message");
                    // A missing Data object or a non-numeric FreeQuestion throws and is caught
                    // below with an error toast; a null result only closes the loader.
                    JSONObject objData = object.optJSONObject("Data");
                    String freeques = objData.optString("FreeQuestion");
                    int free = Integer.parseInt(freeques);// no free question left: check the wallet, otherwise show the question dialog
                    if(free<=0){
                       if(Utility.isConnectingToInternet(mcontext)){
                           new CheckWalletBalance().execute();
                       }
                       else {
                           Utility.showToast(mcontext, AppConstants.net_error);
                       }
                    }else{
                        // When questions are free, the server message is shown in the stored text
                        // view before the dialog opens.
                        txt_image.setText(message);
                        dialog1.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PatMyCareTeam.this, "Error Occured, Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs without a loader. It compares the wallet with the stored question charge and either
     * opens the fund screen or marks the question public and shows the dialog; any parse failure
     * is only logged.
     */
    class CheckWalletBalance extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            String stringResponse = null;
            try {
                List<NameValuePair> l1 = new ArrayList<>();
                l1.add(new BasicNameValuePair("json", getCheckWalletDoctorListParameters().toString()));
                stringResponse=JSONParser.HttpRequestString(AppConstants.BASE_URL+AppConstants.PatientApi+AppConstants.PatientWalletBalance, AppConstants.Method_type, l1, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + stringResponse);
            return stringResponse;
        }
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    System.out.println("Response = " + result);
                    JSONObject object = new JSONObject(result);
                    JSONObject jsonObject= object.getJSONObject("Data");
                    String walletAmount= jsonObject.getString("walletAmount");
                    float amnt=Float.parseFloat(walletAmount);
                    // Example: charge "10" and wallet "4" give a shortfall of 6.0, passed to
                    // PatFund as minAmount "6.0"; a wallet of "10" or more opens the question
                    // dialog.
                    if(amnt<Float.parseFloat(user_settings.loadSavedPreferences_string(user_settings.QuestionCharges, mcontext))){
                        float questioncrg=Float.parseFloat(user_settings.loadSavedPreferences_string(user_settings.QuestionCharges, mcontext))-Float.parseFloat(walletAmount);
                        Intent i=new Intent(mcontext,PatFund.class);
                        i.putExtra("minAmount",String.valueOf(questioncrg));
                        startActivity(i);
                    }
                    else{
                        flags="true";
                        dialog1.show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wallet request body: device id, user profile id and the stored time zone as cstZone.
     */
    public JSONObject getCheckWalletDoctorListParameters() {
        JSONObject json = new JSONObject();
        try {
            json.put("DeviceId", user_settings.loadSavedPreferences_string(user_settings.device_id, mcontext));
            json.put("UserProfileId", user_settings.loadSavedPreferences_string(user_settings.userProfileId, mcontext));
            json.put("cstZone", user_settings.loadSavedPreferences_string(user_settings.timeZone, mcontext));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("wallet amount json", json.toString());
        return json;
    }

    /**
     * Loads one page of the care team using the current pageindex and the name filter.
     */
    class GetDoctorListHandler extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page blocks with a loader; later pages use the progress wheel that
            // the scroll listener shows.
            if (pageindex <= 1) {
                Progressdialog progressdialog = new Progressdialog();
                progressdialog.loader(mcontext, AppConstants.load_msg);
            }

        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            try {
                List<NameValuePair> l1 = new ArrayList<>();
                l1.add(new BasicNameValuePair("json", getDoctorListParameters().toString()));
                result = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.PatientApi + AppConstants.GetMyCareTeam, AppConstants.Method_type, l1, mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("doctor list ", "result:" + result);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Progressdialog progressdialog = new Progressdialog();
            progressdialog.unloader(mcontext);
            ((ProgressWheel) findViewById(R.id.progress_wheel)).setVisibility(View.GONE);
            // Reset whatever the outcome, so scrolling can trigger the next request even after a
            // failure.
            loading = true;
            if (result != null) {
                try {

                    System.out.println("Response = " + result);
                    if (new Utility().GetStatus(mcontext, result).equalsIgnoreCase("1")) {
                        ArrayList<SearchDoctorEntity> list = new SearchDoctorParser().parseJson(result);
                        // Page 1 replaces the list and the adapter, so a new search drops old
                        // rows. Later pages are appended; an empty later page changes nothing, but
                        // pageindex has already moved on, so the next scroll to the end asks for
                        // the page after it.
                        if (pageindex == 1) {
                            mEntries = list;
                            mAdapter = new SearchDoctorAdapter(mEntries, mcontext);
                            mAdapter.setMode(Attributes.Mode.Single);
                            recycle_doctor_list.setAdapter(mAdapter);
                        } else {
                            if (list != null && list.size() > 0) {
                                mEntries.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
