/*
 * Checks the patient's and the doctor's communication log screens against questions seeded in the
 * db. Before each test it creates a patient with plan 2 and two doctors with one speciality each.
 * It then adds an unanswered question with one attachment to the cardiologist and an answered
 * question to the dermatologist. Each test signs in through AppTest.signIn, launches a log screen,
 * waits for its rows and binds them through FindAndBookTest.bind. It then drives the search
 * filters, the thread dialog and comments, and checks both the views and the questions and
 * comments tables. The tests share the helpers open, post, reply and status.
 */
package norbeto.vcdoctor;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import norbeto.vcdoctor.doctor.DocCommunicationLog;
import norbeto.vcdoctor.doctor.DocDashboard;
import norbeto.vcdoctor.patient.PatCommunicationLog;
import norbeto.vcdoctor.patient.PatDashboard;

import static norbeto.vcdoctor.FindAndBookTest.bind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The patient's and the doctor's communication logs, their threads, answers and comments. */
public class CommunicationLogTest extends AppTest {
    /**
     * Set in questionsAsked; question is kept so that a test can later read the Answer the doctor
     * posted.
     */
    JSONObject patient, cardiologist, dermatologist, question;

    @Before
    public void questionsAsked() throws Exception {
        // plan("2") is the second entry of the master Plans array, because the id is used as a
        // 1-based index.
        patient = account("1", "ann@example.com", "Ann", "Lee").put("CurrentPlan", plan("2"));
        cardiologist = doctor("doc@example.com", "Dana", "Reyes", "CARD", "Cardiology");
        dermatologist = doctor("sam@example.com", "Sam", "Ortiz", "DERM", "Dermatology");
        // The first character of the path returned by saveFile is dropped before it is stored; a
        // non-empty attachment is what makes the thread's attachment view visible.
        question = ask(cardiologist, "Chest pain", "It hurts after running.").put("FileAttachment1", server.saveFile("ecg.png", new byte[]{1, 2, 3}).substring(1));
        // The second question is already answered, so the status filter below has exactly one
        // match.
        ask(dermatologist, "Rash", "A red rash on the arm.").put("Status", "Answered").put("Answer", "Use the cream.");
    }

    @Test
    public void patientLogListsAndFiltersTheQuestions() {
        signIn("1", "ann@example.com", PatDashboard.class);
        PatCommunicationLog log = launch(PatCommunicationLog.class);
        RecyclerView rows = view(log, R.id.recycle_commun_list);
        waitForRows(rows, 2);
        // Row 1 holds the cardiologist's question, titled by the doctor's full name, with status
        // "Sent" because it has no answer yet.
        View row = bind(rows, 1);
        assertEquals("Dana Reyes", text(row, R.id.txt_title));
        assertEquals("Chest pain", text(row, R.id.txt_subject));
        assertEquals("Sent", text(row, R.id.txt_status));

        // A lower-case part of the dermatologist's last name is enough to match that doctor.
        type(log, R.id.txt_doc_name, "ortiz");
        click(log, R.id.btn_search);
        // The subject is checked as well as the count, so a single row with the wrong question
        // cannot pass.
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && "Rash".equals(text(bind(rows, 0), R.id.txt_subject)));
        // The name is cleared first, so only the speciality limits this search.
        type(log, R.id.txt_doc_name, "");
        pick(view(log, R.id.sp_doctor_speciality), "Cardiology");
        click(log, R.id.btn_search);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && "Chest pain".equals(text(bind(rows, 0), R.id.txt_subject)));
        // The placeholder row is picked by its name to reset the speciality filter before the
        // status filter is tried.
        pick(view(log, R.id.sp_doctor_speciality), "Select Speciality");
        status(view(log, R.id.sp_status), "Answered");
        click(log, R.id.btn_search);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && "Rash".equals(text(bind(rows, 0), R.id.txt_subject)));
    }

    @Test
    public void patientOpensAThreadCommentsAndReplies() throws Exception {
        signIn("1", "ann@example.com", PatDashboard.class);
        PatCommunicationLog log = launch(PatCommunicationLog.class);
        Dialog thread = open(log, "Chest pain");
        assertEquals("It hurts after running.", text(thread, R.id.txt_question));
        assertEquals(View.VISIBLE, thread.findViewById(R.id.txt_attach).getVisibility());
        post(thread, "Is it urgent?");
        waitFor(() -> server.db.table("comments").size() == 1);
        ExpandableListView comments = (ExpandableListView) thread.findViewById(R.id.lvExp);
        waitFor(() -> comments.getExpandableListAdapter().getGroupCount() == 1);
        // Tapping the reply mark of group 0 makes the next post a reply to the first comment
        // rather than a new one.
        reply(comments, 0);
        post(thread, "It started yesterday.");
        waitFor(() -> server.db.table("comments").size() == 2);
        JSONObject first = server.db.table("comments").get(0), second = server.db.table("comments").get(1);
        // The first comment belongs to the patient, and the reply's ParentId points at it; it then
        // shows as the single child of group 0.
        assertEquals(patient.get("Id"), first.get("UserProfileId"));
        assertEquals(first.get("Id"), second.get("ParentId"));
        waitFor(() -> comments.getExpandableListAdapter().getChildrenCount(0) == 1);
    }

    @Test
    public void doctorLogListsTheQuestionsAskedOfThem() {
        signIn("2", "doc@example.com", DocDashboard.class);
        DocCommunicationLog log = launch(DocCommunicationLog.class);
        RecyclerView rows = view(log, R.id.recycle_commun_list);
        // The doctor sees only the one question asked of them, titled by the patient's name
        // instead of a doctor's.
        waitForRows(rows, 1);
        View row = bind(rows, 0);
        assertEquals("Ann Lee", text(row, R.id.txt_title));
        assertEquals("Chest pain", text(row, R.id.txt_subject));
    }

    @Test
    public void doctorAnswersAndCommentsAndThePatientSeesThem() throws Exception {
        signIn("2", "doc@example.com", DocDashboard.class);
        DocCommunicationLog log = launch(DocCommunicationLog.class);
        Dialog thread = open(log, "Chest pain");
        // Before an answer exists, the button posts an answer instead of a comment.
        assertEquals("Post Answer", text(thread, R.id.btn_postComment));
        ((TextView) thread.findViewById(R.id.answer_edittext)).setText("Rest for a week.");
        thread.findViewById(R.id.btn_postComment).performClick();
        // Waits on the kept question object until its Answer holds the posted text.
        waitFor(() -> "Rest for a week.".equals(question.optString("Answer")));
        // The thread dialog then shows again with the answer's layout, and its button now posts
        // comments.
        Dialog answered = waitForDialog(R.id.answer_text_layout);
        assertEquals("Post Comment", text(answered, R.id.btn_postComment));
        assertEquals("Rest for a week.", text(answered, R.id.txt_answer));
        ((TextView) answered.findViewById(R.id.txt_enter_comment)).setText("Come back if it persists.");
        answered.findViewById(R.id.btn_postComment).performClick();
        waitFor(() -> server.db.table("comments").size() == 1);

        // AppTest.signIn launches SignIn directly, so the test switches to the patient without
        // signing out.
        signIn("1", "ann@example.com", PatDashboard.class);
        Dialog seen = open(launch(PatCommunicationLog.class), "Chest pain");
        assertEquals("Rest for a week.", text(seen, R.id.txt_answer));
        ExpandableListView comments = (ExpandableListView) seen.findViewById(R.id.lvExp);
        // With no view to reuse, the adapter inflates a fresh group view for the doctor's comment,
        // whose name and text are then read.
        View group = comments.getExpandableListAdapter().getGroupView(0, true, null, comments);
        assertEquals("Dana Reyes", text(group, R.id.txt_patEname));
        assertEquals("Come back if it persists.", text(group, R.id.txt_comment));
    }

    // ---- rules and error paths ----

    @Test
    public void anEmptyCommentIsNotSent() {
        signIn("1", "ann@example.com", PatDashboard.class);
        Dialog thread = open(launch(PatCommunicationLog.class), "Chest pain");
        post(thread, "");
        // String.valueOf turns a missing error into "null", so the assertion fails with a readable
        // value instead of throwing.
        assertEquals("Required", String.valueOf(((TextInputLayout) thread.findViewById(R.id.lyr_comment)).getError()));
        assertTrue(server.db.table("comments").isEmpty());
    }

    @Test
    public void aDoctorSearchWithNoMatchSaysNoRecordFound() {
        // The dermatologist has one question, which confirms the list is filled before a search
        // that matches no patient empties it.
        signIn("2", "sam@example.com", DocDashboard.class);
        DocCommunicationLog log = launch(DocCommunicationLog.class);
        RecyclerView rows = view(log, R.id.recycle_commun_list);
        waitForRows(rows, 1);
        type(log, R.id.txt_patient_name, "Bob");
        click(log, R.id.btn_search);
        waitFor(() -> "No Record Found!!!".equals(lastToast()) && rows.getAdapter().getItemCount() == 0);
    }

    // ---- helpers ----

    JSONObject doctor(String email, String first, String last, String code, String speciality) throws Exception {
        // A doctor is a role "2" account plus one speciality row keyed by its Id.
        JSONObject doc = account("2", email, first, last);
        server.db.insert("specialities", new JSONObject().put("DoctorId", doc.get("Id")).put("SpecialityId", code)
                .put("Speciality", speciality).put("Expierence", "10"));
        return doc;
    }

    /** A question as PatientApi/Askquestion stores it. */
    JSONObject ask(JSONObject doctor, String subject, String text) throws Exception {
        // The timestamps are local time with no zone, in the pattern of the question rows.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        return server.db.insert("questions", new JSONObject().put("PatientId", patient.get("Id")).put("DoctorId", doctor.get("Id"))
                .put("Subject", subject).put("Question", text).put("Status", "Sent").put("IsPaid", false).put("Charge", 0)
                .put("IsPublic", "true").put("Answer", "").put("FileAttachment1", "").put("FileAttachment2", "").put("FileAttachment3", "")
                .put("CreatedOn", now).put("UpdatedOn", now));
    }

    /** Taps the subject of the row with this subject and gives the thread dialog. */
    static Dialog open(Activity log, String subject) {
        RecyclerView rows = view(log, R.id.recycle_commun_list);
        // Waits for at least one row, then binds each row in turn to read its subject.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = bind(rows, i);
            if (subject.equals(text(row, R.id.txt_subject))) {
                row.findViewById(R.id.txt_subject).performClick();
                // The thread dialog is recognised by its comments list.
                return waitForDialog(R.id.lvExp);
            }
        }
        throw new AssertionError("no question " + subject);
    }

    static void post(Dialog thread, String comment) {
        ((TextView) thread.findViewById(R.id.txt_enter_comment)).setText(comment);
        thread.findViewById(R.id.btn_postComment).performClick();
    }

    /** Taps the reply mark of a comment. */
    static void reply(ExpandableListView comments, int group) {
        // The group view is inflated fresh for the given group, and the reply mark is clicked on
        // it.
        comments.getExpandableListAdapter().getGroupView(group, true, null, comments).findViewById(R.id.img_replycomment).performClick();
    }

    /** Selects the status spinner's entry whose key (the value sent) is this. */
    static void status(Spinner sp, String key) {
        // The spinner's positions follow this key array, so the matching index, compared
        // case-insensitively, is the position to select.
        String[] keys = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.all_status_listkey);
        for (int i = 0; i < keys.length; i++) {
            if (key.equalsIgnoreCase(keys[i])) {
                sp.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no status " + key);
    }
}
