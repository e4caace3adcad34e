/*
 * Holds the server endpoints the activities post to, each made by appending a path to the base
 * URL, plus a directory name constant.
 */
package app.calmelia.file.calmelia;

public class AppConfig {
    // Server base url; the system property calmelia.url points runs and tests at another server
    public static String URL = System.getProperty("calmelia.url", "https://voting-service.example/");

    /**
     * Each endpoint is built once, when the class initializes, so changing URL afterwards leaves
     * these strings unchanged; the system property must be set before first use.
     */
    public static String URL_LOGIN = URL+"login/";

    public static String URL_LOGOUT = URL+"logout/";
    public static  String URL_PO_STATUS = URL+"po_status/";
    public static String URL_POLL_UPDATE = URL+"poll_update/";
    public static String URL_CHECK_POLL_UPDATE = URL+"check_poll_update/";
    public static String URL_CHECK_STATUS = URL+"check_status/";
    public static String URL_SOS_UPDATE = URL+"sos_update/";
    public static String URL_GET_EVMS = URL+"get_evms/";
    public static String URL_UPLOAD_IMAGE = URL+"upload_ps_image/";
    public static String URL_REG_DEVICE=URL+"register_mobile_device/";
    public static String URL_SOS_ACKNOWLEDGEMENT=URL+"sos_acknowledgement/";
    public static String URL_GET_OTHER_DETAILS=URL+"get_other_details/";
    public static String URL_GET_EMERGENCY_CONTACTS=URL+"emergency_contacts/";

    public static final String IMAGE_DIRECTORY_NAME = "CalmeLia";



}
