/*
 * Holds the app's shared settings as public static fields: the server address pieces and the base
 * API URL built from them, controller path segments and action names to append to that URL, the
 * HTTP method string, user-facing message text, image size values, Android permission names and
 * integer codes. Nothing runs here beyond static initialization, where each derived value is
 * computed once from fields declared above it. Every field is static, but only
 * REQUEST_CODE_PAYMENT is final, so any other value can be reassigned at runtime.
 */
package norbeto.vcdoctor.Utils;

import android.Manifest;

/**
 * Application constants.
 */
public class AppConstants {

    public static String SU_BASE_PROTOCOL = "https://";
    public static String BASE_API = "/Api/";
    public static String Rs = "₹";
    public static String SU_BASE_DOMAIN = "api.telehealth.example";
/**
 * Computed once at class initialization from the two fields above, so it must stay below them
 * because Java rejects that forward reference in a static initializer. Reassigning SU_BASE_DOMAIN
 * later changes neither this value nor BASE_URL.
 */
public static String SU_BASE_URL =SU_BASE_PROTOCOL+SU_BASE_DOMAIN ;

    /**
     * Ends with "/Api/", so a controller segment such as PatientApi followed by an action name
     * joins onto it without doubled or missing slashes.
     */
    public static String BASE_URL = SU_BASE_URL + BASE_API;

    /**
     * The HTTP method, kept as a plain string.
     */
    public static String Method_type = "POST";

    /**
     * Message texts from here down to timezone_error are plain strings with no formatting
     * placeholders.
     */
    public static String net_error = "No Connection.";
    public static String digital_sign_error = "Digital Signature is required.";
    public static String no_record = "no record found";
    public static String tag_string_req = "string_req";
    public static String register_msg = "Register Device... Please wait.....";
    public static String login_msg = "Login... Please wait.....";
    public static String load_msg = "Loading... Please wait.....";
    public static String slot_msg = "Adding... Please wait...";
    public static String load_timezone_msg = "Loading TimeZones... Please wait.....";
    public static String load_statelist_msg = "Loading State List... Please wait.....";
    public static String Update_msg = "Updating... Please wait.....";
    public static String signup_msg = "SignUp... Please wait.....";
    public static String timezone_error = "Time zone is required .";


    /**
     * Two int flags, 0 and 1, declared together.
     */
    public static int MsgHide = 0, MsgShow = 1;
    public static String speciality_error = "Speciality is required.";
    public static String cart_error = "No item selected";
    public static String select_Speciality = "Select Speciality";
    public static String select_TimeZone = "Select Time Zone";

    /**
     * Controller segments end with a slash so an action name can follow directly. The value, not
     * the field name, decides the path: HistoryApi sends "Historyapi/", Commonapi sends
     * "commonapi/", and patientapi differs from PatientApi only in letter case.
     */
    public static String AccountApi = "AccountApi/";
    public static String PhysicianApi = "PhysicianApi/";
    public static String MasterApi = "MasterApi/";
    public static String PatientApi = "PatientApi/";
    public static String patientapi = "patientapi/";
    public static String PaymentAPI = "PaymentAPI/";
    public static String HistoryApi = "Historyapi/";
    public static String AppointmentApi = "AppointmentApi/";
    public static String Commonapi = "commonapi/";
    public static String AccountPatientAppApi = "AccountPatientAppApi/";
    public static String OrthoApi = "OrthoApi/";
    /**
     * From here on the fields are action names with no trailing slash, meant to follow a
     * controller segment.
     */
    public static String TimeZoneApi = "TimeZone";
    public static String GetState = "GetState";
    public static String UpdatePatientProfile = "UpdatePatientProfile";
    public static String GetDoctorList = "GetDoctorList";
    public static String GetMyCareTeam = "GetMyCareTeam";
    public static String AddCareTeam = "AddCareTeam";
    public static String RemoveCareTeam  = "RemoveCareTeam";
    public static String Askquestion = "Askquestion";
    /**
     * Several fields send a value that differs from their name: this one sends
     * GetAppointmentWithDoctor, DoctorDashboard and PatientDashboard send the longer CountStatus
     * names, and GetPatientList and GetSpecialityApi send GetPatienList and GetSpecialisty. Change
     * a value only if the server action name changes.
     */
    public static String GetAppointmentList = "GetAppointmentWithDoctor";
    public static String ResetPassword = "ResetPassword";
    public static String ResendVerification = "ResendVerification";
    public static String GetBloodGroup = "GetBloodGroup";
    public static String ChangePassword = "ChangePassword";
    public static String UpdatePatientMedication = "UpdatePatientMedication";
    public static String UpdatePatientAllergies = "UpdatePatientAllergies";
    public static String UpdatePatientOtherHistory = "UpdatePatientOtherHistory";
    public static String SendPDFofMyPCP = "SendPDFofMyPCP";
    public static String UpdatePatientVitals = "UpdatePatientVitals";
    public static String DoctorDashboard = "GetDoctorDashboardCountStatus";
    public static String PatientDashboard = "GetPatientDashboardCountStatus";
    public static String GetPatientList = "GetPatienList";
    public static String GetPatientVideoHistory = "GetPatientVideoHistory";
    public static String GetVideoHistoryByDoctor = "GetVideoHistoryByDoctor";
    public static String ShowsMyPlan = "ShowsMyPlan";
    public static String ShowsMyDeposit = "ShowsMyDeposit";
    public static String PatientWalletBalance = "PatientWalletBalance";
    public static String GetAskquestion = "GetAskquestion";
    public static String GetquestionComment = "GetquestionComment";
    public static String SlotAvailable = "SlotAvailable";
    public static String CreateSlots = "CreateSlots";
    public static String BlockPatient = "BlockPatient";
    public static String UnblockPatient = "UnblockPatient";
    public static String GetPackageMaster = "GetPackageMaster";
    public static String GetPaymentRequest = "GetPaymentRequest";
    public static String PostPaymentRequest = "PostPaymentRequest";
    public static String GetWalletRequest = "GetWalletRequest";
    public static String PostWalletRequest = "PostWalletRequest";

    /**
     * Unlike the other actions, this one already carries its controller segment, so it goes
     * straight after BASE_URL to give the path /Api/AppointmentApi/BookAppointment. Prefixing
     * AppointmentApi again would double the segment.
     */
    public static String BookAppointment = AppointmentApi+"BookAppointment";

    public static String DeclineAppointmentByPatient = "DeclineAppointmentByPatient";
    public static String Availablequestion = "Availablequestion";
    public static String RemoveSlotsAvailibilty = "RemoveSlotsAvailibilty";
    public static String DeclineAppointmentByDoctor = "DeclineAppointmentByDoctor";
    public static String GetPatientUpcommingappointment = "getPatientUpcommingappointment";
    public static String GetPatientPastappointment = "getPatientPastappointment";
    public static String GetCalender = "GetCalender";
    public static String Answer = "Answer";
    public static String SaveTreatmentAdvice = "SaveTreatmentAdvice";
    public static String InitPayment = "InitPayment";
    public static String UploadDocuements = "UploadDocuements";
    public static String GetOpenTokSessionKey = "GetOpenTokSessionKey";
    /**
     * The value is lowercase "login", unlike the field name.
     */
    public static String Login = "login";
    public static String Logout = "Logout";
    public static String Appstart = "Appstart";
    public static String PatientRegistration = "PatientRegistration";
    public static String GetSpecialityApi = "GetSpecialisty";
    public static String SaveQuestionsComment = "SaveQuestionsComment";
    public static String MyAppointment = "MyAppointment";
    public static String ContactUs = "ContactUs";
    public static String UpdateDocumentStatus = "UpdateDocumentStatus";
    public static String GetPaymentReceiptDetails = "GetPaymentReceiptDetails";
    public static String GetPatientStatementlist = "GetPatientStatementlist";
    public static String GetPatientOutStandingWithDetails = "GetPatientOutStandingWithDetails";
    public static String GetMBSPaymentList = "GetMBSPaymentList";
    public static String GetMBSPatientStatementPdf = "GetMBSPatientStatementPdf";
    public static String GetWalletRequestForMBS = "GetWalletRequestForMBS";
    public static String PostWalletRequestForMBS = "PostWalletRequestForMBS";
    public static String GetPatientInsuranceList = "GetPatientInsuranceList";
    public static String GetInsuranceDetailById = "GetInsuranceDetailById";
    public static String OrthoInsertInsurance = "OrthoInsertInsurance";
    public static String getSpeclityWithBanners = "getSpeclityWithBanners";

    public static String GetDoctorListForGuest = "GetDoctorListForGuest";
    public static String SlotAvailableForGuest = "SlotAvailableForGuest";

    //max image size setting
    public static int list_image_size = 60;
    public static int profile_image_size = 150;


    //runtime permissions
    public static String permissionsCamera =  Manifest.permission.CAMERA;
    public static String  permissionGalleryForWriting = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static String  permissionGalleryForReading = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static String  permissionRecordAudio = Manifest.permission.RECORD_AUDIO;
    /**
     * The only final field in this class.
     */
    public static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * Three distinct values, so a result carrying one of them can be told apart from the other
     * two.
     */
    public static int runtimePermissionCode = 145;
    public static int runtimePermissionCodeAfterCamera = 150;
    public static int runtimePermissionCodeAfterGallery = 151;


    public static String OpenTokKey = "OPENTOKKEY";
}
