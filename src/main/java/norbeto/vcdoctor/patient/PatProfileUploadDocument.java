/*
 * A dialog-sized screen where the patient names, describes and picks a document, then uploads it
 * along with JSON metadata. Browse checks the read permission and opens a system chooser;
 * onActivityResult resolves the returned Uri to a file path, keeps the file in selectedFileObject
 * and shows its name. Submit runs validate, builds the metadata in getParamerterForUplaodDoc and
 * starts PatUploadProfileDocAsync with that JSON and the file path. On a status of "1" the
 * returned document list is saved to preferences, and a confirmation dialog closes the screen with
 * RESULT_OK. Editing either text field clears every error mark.
 */
package norbeto.vcdoctor.patient;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import norbeto.vcdoctor.AsyncTaskN.PatUploadProfileDocAsync;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.ConfirmDialog;
import norbeto.vcdoctor.Utils.FileUtils;
import norbeto.vcdoctor.Utils.User_settings;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.interfaceN.AsyncResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatProfileUploadDocument extends Activity implements View.OnClickListener {

    Activity mcontext;
    User_settings user_settings = new User_settings();
    /**
     * Pairs the chooser launch in chooseFile with its result in onActivityResult.
     */
    private static final int FILE_SELECT_CODE = 121;
    TextInputLayout lyr_doc_comments;
    TextInputLayout lyr_doc_name;
    EditText txt_doc_name;
    EditText txt_doc_comments;
    TextView txt_error_document;
    TextView tv_selected_doc_name;
    /**
     * Null until the chooser returns; afterwards it holds the resolved file even when that path
     * does not exist, and validate rejects that case.
     */
    File selectedFileObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_profile_upload_doc);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mcontext = this;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_browse).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.tv_title).setBackgroundColor(Color.parseColor("#0064AB"));

        lyr_doc_comments = (TextInputLayout) findViewById(R.id.lyr_doc_comments);
        lyr_doc_name = (TextInputLayout) findViewById(R.id.lyr_doc_name);

        txt_doc_name = (EditText) findViewById(R.id.txt_doc_name);
        txt_doc_comments = (EditText) findViewById(R.id.txt_doc_comments);
        txt_error_document = (TextView) findViewById(R.id.txt_error_document);
        tv_selected_doc_name = (TextView) findViewById(R.id.tv_selected_doc_name);

        // Both fields share one watcher, so typing in either clears every error, including the
        // missing-file message.
        txt_doc_comments.addTextChangedListener(textWatcher);
        txt_doc_name.addTextChangedListener(textWatcher);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_browse:
                chooseFile();
                break;

            case R.id.btn_cancel:
                finish();
                break;

            case R.id.btn_submit:
                if (validate()) {
                    // The upload receives the metadata JSON and the absolute file path, and its
                    // reply arrives through processFinish on the anonymous AsyncResponse.
                    new PatUploadProfileDocAsync(mcontext, getParamerterForUplaodDoc(), selectedFileObject.getAbsolutePath(), new AsyncResponse() {
                        @Override
                        public void processFinish(String result) {
                            try {
                                Utility obj = new Utility();
                                String status = obj.GetStatus(mcontext, result);
                                // Only status "1" is handled: Data.DocumentsApiModel is saved as a
                                // JSON string under the preference key "DocumentsApiModel" and the
                                // server's Message is shown. Any other status does nothing in this
                                // callback.
                                if (status.equals("1")) {
                                    JSONObject objj = new JSONObject(result);
                                    JSONObject sObj = objj.getJSONObject("Data");
                                    JSONArray jsonArray = sObj.getJSONArray("DocumentsApiModel");
                                    Log.e("TAG", "parseJson: " + jsonArray.toString());
                                    User_settings user_settings = new User_settings();
                                    user_settings.savePreferences("DocumentsApiModel", jsonArray.toString(), mcontext);

                                    new ConfirmDialog(mcontext, new ConfirmDialog.DialogResponse() {
                                        @Override
                                        public void response(boolean isSuccess) {
                                            // Whatever the dialog reports, the screen returns
                                            // RESULT_OK with an empty intent and closes.
                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }, objj.getString("Message")).show();
                                }

                            } catch (
                                    Exception e
                                    ) {
                                // A missing key or an unparsable reply ends here with a retry
                                // toast, and the screen stays open.
                                e.printStackTrace();
                                Utility.showToast(mcontext, "Error in uploading document, try again");

                            }
                        }
                    }).execute();
                }
                break;
        }
    }

    private void chooseFile() {
        // If the permission is not yet held, no chooser opens here; onRequestPermissionsResult
        // opens it once READ_EXTERNAL_STORAGE is granted.
        boolean isPermissionGranted = new Utility().checkAndGrantPermission(mcontext, AppConstants.permissionGalleryForReading, AppConstants.runtimePermissionCode, "Permission required");
        if (isPermissionGranted) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // The wildcard type accepts everything. From KitKat on, EXTRA_MIME_TYPES narrows the
            // choice to images, PDF and plain text, while older versions allow any type.
            intent.setType("*/*");
            String[] mimeTypes = {"image/*", "application/pdf", "text/plain"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            // CATEGORY_OPENABLE limits the results to content that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_SELECT_CODE);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_SELECT_CODE) {
            if (resultCode == RESULT_OK) {
                // Get the Uri of the selected file
                Uri uri = data.getData();
                Log.e("TAG", "File Uri: " + uri.toString());
                // Get the path
                String path = "";
                try {
                    // Android 4.3 and below and Android 4.4 and above use different FileUtils
                    // helpers to turn the Uri into a file system path; together the two branches
                    // cover every API level.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        path = FileUtils.getRealPathFromURI_API11to18(this, uri);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        path = FileUtils.getRealPathFromURI_API19(this, uri);
                    }
                    // The new File replaces any earlier choice before its existence is checked, so
                    // a pick that resolves to a missing file also rules out the previous one in
                    // validate.
                    this.selectedFileObject = new File(path);
                    if (selectedFileObject.exists()) {
                        Log.e("TAG", "onActivityResult: " + selectedFileObject.getAbsolutePath() + " = " + selectedFileObject.getName());
                        txt_error_document.setVisibility(View.GONE);
                        tv_selected_doc_name.setText(selectedFileObject.getName());
                        tv_selected_doc_name.setVisibility(View.VISIBLE);
                    } else {
                        Utility.showToast(mcontext, "Error in file selection, try again");
                    }

                } catch (Exception e) {
                    // If a helper throws, selectedFileObject keeps its previous value and path
                    // stays empty.
                    e.printStackTrace();
                }
                Log.e("TAG", "File Path: " + path);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConstants.runtimePermissionCode) {
            // Only the first permission and the first result are checked; a grant reopens
            // chooseFile, and anything else shows a toast.
            if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseFile();
            } else {
                Utility.showToast(this, "Permission not granted");
            }
        }
    }

    /**
     * Checks the name, then the comments, then the file, and stops at the first failure, so at
     * most one error shows at a time. Input is trimmed, so text made only of spaces counts as
     * empty.
     */
    private boolean validate() {
        resetError();
        String doc_name = txt_doc_name.getText().toString().trim();
        String doc_comments = txt_doc_comments.getText().toString().trim();
        String doc_file_name = tv_selected_doc_name.getText().toString().trim();
        if (TextUtils.isEmpty(doc_name)) {
            lyr_doc_name.setErrorEnabled(true);
            lyr_doc_name.setError("Document name required");
            return false;
        } else if (TextUtils.isEmpty(doc_comments)) {
            lyr_doc_comments.setErrorEnabled(true);
            lyr_doc_comments.setError("Comments required");
            return false;
        } else if (TextUtils.isEmpty(doc_file_name) || selectedFileObject != null && !selectedFileObject.exists()) {
            txt_error_document.setVisibility(View.VISIBLE);
            tv_selected_doc_name.setText("");
            return false;
        } else
            return true;
    }

    /**
     * Clears both field errors and hides the file error; it runs before each validation and on
     * every keystroke.
     */
    private void resetError() {
        lyr_doc_comments.setError(null);
        lyr_doc_name.setError(null);
        lyr_doc_comments.setErrorEnabled(false);
        lyr_doc_name.setErrorEnabled(false);
        txt_error_document.setVisibility(View.GONE);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resetError();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * FileId is the current epoch milliseconds followed by the original extension. For example
     * "report.pdf" gives lastIndexOf 6 and the substring ".pdf", while "archive.tar.gz" keeps only
     * ".gz".
     */
    public String getParamerterForUplaodDoc() {
        // hh is a 12-hour clock, so the aa marker (AM or PM) is what tells morning from evening;
        // Locale.US keeps the marker and the digits in English form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US);
        String doc_name = txt_doc_name.getText().toString();
        String doc_comment = txt_doc_comments.getText().toString();
        String date = format.format(new Date());
        // The one profile id fills both UploadedBy and UpdatedBy, and the one date string fills
        // both CreatedDate and UpdatedDate.
        String loggedInDocId = new User_settings().loadSavedPreferences_string(new User_settings().userProfileId, mcontext);

        JSONObject obj = new JSONObject();
        String uniqueTimeStamp = System.currentTimeMillis() + "";
        // files without a dot get no extension
        int dotIndex = selectedFileObject.getName().lastIndexOf(".");
        String extenstion = dotIndex >= 0 ? selectedFileObject.getName().substring(dotIndex, selectedFileObject.getName().length()) : "";

        try {
            obj.put("Id", "0");
            obj.put("DocumentName", doc_name);
            obj.put("Description", doc_comment);
            obj.put("FileId", uniqueTimeStamp + extenstion);
            obj.put("CreatedDate", date);
            obj.put("UploadedBy", loggedInDocId);
            obj.put("UpdatedDate", date);
            obj.put("UpdatedBy", loggedInDocId);
            obj.put("IsActive", true);

        } catch (Exception e) {
            // If a put fails, the object keeps the keys added before it, and that partial JSON is
            // still returned.
            e.printStackTrace();
        }
        return obj.toString();
    }

}
