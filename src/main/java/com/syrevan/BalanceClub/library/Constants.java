/*
 * Gathers the app's fixed configuration as static fields: gym names, image and server URLs,
 * relative API endpoint paths, content types, training-plan class and type names, and two parallel
 * tables of integer limits. The server and image URLs are assembled from the gym name and BASE_URL
 * when the class initializes. The endpoint paths are relative strings that callers join to a base
 * themselves. Other code reads the fields directly; LazyAdapterExeImages, for example, builds
 * exercise image links from AMAZON_IMAGES_URL and matches categories against the CLASS_PLANO_*
 * names.
 */
package com.syrevan.BalanceClub.library;

import android.content.Context;

public class Constants {

    public static final String PREFS_NAME = "com.ovg_manager";

    public static final String GYM_NAME = "DemoGym";
    public static final String GYM_NAME_SHORT = "DemoGym";

    public static final String AMAZON_GYM_NAME = "DemoGym";
    /**
     * Built once at class initialization from AMAZON_GYM_NAME. Each ends with a slash so callers
     * can append a relative path, as LazyAdapterExeImages does to get
     * .../exercises/musculacao/<id>.png.
     */
    public static final String AMAZON_IMAGES_URL = "https://cdn.fitcloud.example/images/"+AMAZON_GYM_NAME+"/exercises/";
    public static final String AMAZON_USER_IMAGES_URL = "https://cdn.fitcloud.example/images/"+AMAZON_GYM_NAME+"/users/";
    public static final String AMAZON_USER_IMAGES_URL_PROF = "https://cdn.fitcloud.example/images/"+AMAZON_GYM_NAME+"/users/employees/";
    public static final String AMAZON_USER_IMAGES_URL_GROUP_CLASSES = "https://cdn.fitcloud.example/images/"+AMAZON_GYM_NAME+"/group_classes/mobile/";

    public static final String WEB_SERVICES_GYM_NAME = "DemoGym";
    /**
     * The system property balanceclub.baseUrl points the app at another server, such as the
     * stand-in backend.
     */
    public static final String BASE_URL = System.getProperty("balanceclub.baseUrl", "https://"+GYM_NAME.toLowerCase()+".fitcloud.example/");
    /**
     * Derived from BASE_URL at initialization, so these two also follow the system property
     * override.
     */
    public static final String URL_GERAL_CHARTS = BASE_URL + "charts/index.php";
    public static final String URL_GROUP_CLASSES_HISTORY_CHARTS = BASE_URL + "charts/groupClasses/historyAssiduityMobile.php";
    /**
     * The endpoint paths from here on hold no host or scheme. Several already carry a ?method=
     * query, so any further parameters must be added with an ampersand.
     */
    public static final String USERS_URL = "apiUsers.php";

    public static final String REGIST_URL = "apiUsers.php?method=insertUser";

    public static final String LOGIN_URL = "apiUsers.php?method=loginUserEmployee";

    public static final String TASKS_URL = "apiTasks.php";

    public static final String CANCEL_TASK = "apiTasks.php?method=forceToCloseTask";

    public static final String CLOSE_TASK = "apiTasks.php?method=closeTask";

    public static final String TRAINING_PLAN_URL = "api.php";

    public static final String URL_GET_LAST_PHYSICALCONDICTION = "apiUsers.php?method=getLastPhysicConditionEvaluation";

    /**
     * Unlike the other endpoint paths, these two begin with a slash.
     */
    public static final String PRINT_TRAINING_PLAN_URL = "/pdf.php?method=generateTrainingPlanInPDF";
    public static final String PRINT_API_TRAINING_PLAN_URL = "/pdf.php";

    public static final String EVOLUTION_CARDIO_URL = "api.php?method=addCardioEvolutions";
    public static final String EVOLUTION_FUNCTIONALTRAINING_URL = "api.php?method=addFunctionalTrainingEvolutions";
    public static final String EVOLUTION_BODYBUILDING_URL = "api.php?method=addBodyBuildingEvolutions";

    public static final String URL_GROUP_CLASSES_BLOCK_CLIENT = "apiGroupClasses.php?method=blockClientMakePreReservationsToGroupClasses";
    public static final String URL_GROUP_CLASSES_REMOVE_PRE_RESERVE = "apiGroupClasses.php?method=removePreReservationOfClientToActivityGroupClasses";
    public static final String URL_GROUP_CLASSES_REMOVE_RESERVE = "apiGroupClasses.php?method=removeReservationOfClientToActivityGroupClasses";
    public static final String URL_GET_ALL_GROUP_CLASSES_FUNC = "apiGroupClasses.php?method=getAllGroupClassesMapByEmployee";

    public static final String URL_GET_DETAILS_GROUP_CLASSES = "apiGroupClasses.php?method=getDetailsGroupClassFromEmployee";

    public static final String URL_GET_HISTORIC_OF_EVOLUTIONS_BY_PARAMETER = "api.php?method=getHistoricOfEvolutionsByParameter";

    public static final String URL_GET_HISTORY_ALL_GROUP_CLASSES_FROM_ID = "apiGroupClasses.php?method=getHistoricOfReservationsByGroupClass";
    public static final String URL_UPDATE_REGIST_IN_HISTORIC_OF_EVOLUTIONS = "api.php?method=updateRegistInHistoricOfEvolutions";
    public static final String URL_FINALIZE_TRAINING_PLAN = "api.php?method=finishTrainingPlanOfClient";

    public static final String URL_POST_SEND_NOTIFICATION = "apiUsers.php?method=sendNotificationToClientOrEmployee";

    public static final String URL_POST_SEND_MULTIPLE_NOTIFICATION = "apiUsers.php?method=sendNotificationToMultipleClients";

    public static final String URL_GET_ALL_NOTIFICATIONS = "apiUsers.php?method=getAllNotificationsOfEmployee";

    public static final String URL_GET_DETAILS_NOTIFICATIONS = "apiUsers.php?method=getAllNotificationDetails";

    public static final String URL_GET_DETAILS_NOTIFICATIONS_OF_CLIENT_BY_SUBJECT = "apiUsers.php?method=getAllNotificationDetailsOfEmployeeBySubject";

    public static final String URL_GET_NUMBER_OF_NOTIFICATIONS = "apiUsers.php?method=getNumberOfUnreadNotificationsOfEmployee";

    public static final String URL_NOTIFICATION_READED = "apiUsers.php?method=setNotificationAsReaded";

    public static final String URL_NOTIFICATION_DELETE_ALL_NOTIFICATION_CONVERSATION = "apiUsers.php?method=deleteAllNotificationOfClientOrEmployeeBySubject";
    public static final String URL_NOTIFICATION_DELETE_NOTIFICATION_MESSAGE = "apiUsers.php?method=deleteNotificationOfClientOrEmployee";

    public static final String TASKS_UPDATE_OBSERVATIONS = "apiTasks.php?method=updateObservationOfTask";

    public static final String UPDATE_RESPONSIBLE_OF_TASK = "apiTasks.php?method=updateResponsibleOfTask";

    /**
     * These three paths sit under the aws_sdk/aws-php-sample/ directory rather than directly under
     * the base like the other endpoints.
     */
    public static final String CREATE_USER_URL = "aws_sdk/aws-php-sample/sample_upload_mobile.php";

    public static final String UPDATE_USER_URL = "aws_sdk/aws-php-sample/sample_update_user_mobile.php";

    public static final String UPDATE_USER_PHOTO_URL = "aws_sdk/aws-php-sample/sample_update_user_mobile_photo.php";

    public static final String GCM_ADD_REGID_URL = "apiPushNotifications.php?method=addEmployeeGCM";


    /**
     * Absolute http addresses on a fixed host, not derived from BASE_URL, so the
     * balanceclub.baseUrl property doesn't redirect them.
     */
    public static final String URL_CARDIO_CHARTS = "http://www.fitcloud.example/DemoGymCharts/charts/areaChart/indexCardio.php";
    public static final String URL_MUSCULACAO_CHARTS = "http://www.fitcloud.example/DemoGymCharts/charts/areaChart/indexMusculacao.php";
    public static final String URL_TREINOFUNCIONAL_CHARTS = "http://www.fitcloud.example/DemoGymCharts/charts/areaChart/indexTreinoFuncional.php";

    public static final String GETALLGYMSOFEMPLOYEES = "apiUsers.php?method=getAllGymsOfEmployees";

    public final static String CONTENT_TYPE_PDF= "application/pdf";
    public final static String CONTENT_TYPE_JSON= "application/json";

    /**
     * LazyAdapterExeImages fills its CATEGORY_CLASSES table with these names and compares them
     * case-insensitively. The first matching branch picks the folder, so two names equal ignoring
     * case would send both categories to one folder.
     */
    public static final String CLASS_PLANO_MUSCULACAO = "Musculacao";
    public static final String CLASS_PLANO_CARDIO = "CardioFitness";
    public static final String CLASS_PLANO_TREINO_FUNCIONAL = "TreinoFuncional";
    public static final String CLASS_PLANO_ALONGAMENTOS = "Alongamentos";

    /**
     * Upper-case labels containing non-ASCII letters, so the source must be compiled with the
     * encoding it was saved in.
     */
    public static final String TIPO_PLANO_MUSCULACAO = "MUSCULAÇÃO";
    public static final String TIPO_PLANO_CARDIO = "CARDIO FITNESS";
    public static final String TIPO_PLANO_TREINO_FUNCIONAL = "TREINO FUNCIONAL";
    public static final String TIPO_PLANO_ALONGAMENTOS = "ALONGAMENTOS";


    public static String[] VERIFY_GYM_GROUP_CLASSES_PRESENCE = {"Arena"};

    /**
     * Five groups keyed by the suffixes 25 to 65, each with W, B, E and G values. Within each
     * letter the values never decrease as the suffix rises; MAX_E, for example, goes 10, 15, 18,
     * 20, 21.
     */
    public static final int MAX_W_MG_25 = 20;
    public static final int MAX_B_MG_25 = 24;
    public static final int MAX_E_MG_25 = 10;
    public static final int MAX_G_MG_25 = 16;

    public static final int MAX_W_MG_35 = 22;
    public static final int MAX_B_MG_35 = 24;
    public static final int MAX_E_MG_35 = 15;
    public static final int MAX_G_MG_35 = 20;

    public static final int MAX_W_MG_45 = 25;
    public static final int MAX_B_MG_45 = 29;
    public static final int MAX_E_MG_45 = 18;
    public static final int MAX_G_MG_45 = 23;

    public static final int MAX_W_MG_55 = 27;
    public static final int MAX_B_MG_55 = 30;
    public static final int MAX_E_MG_55 = 20;
    public static final int MAX_G_MG_55 = 25;

    public static final int MAX_W_MG_65 = 27;
    public static final int MAX_B_MG_65 = 30;
    public static final int MAX_E_MG_65 = 21;
    public static final int MAX_G_MG_65 = 25;



    /**
     * Parallels the MAX_ table with the same suffixes and letters; every W_ value is larger than
     * its counterpart, for example W_MAX_W_MG_25 is 28 against 20.
     */
    public static final int W_MAX_W_MG_25 = 28;
    public static final int W_MAX_B_MG_25 = 31;
    public static final int W_MAX_E_MG_25 = 19;
    public static final int W_MAX_G_MG_25 = 25;

    public static final int W_MAX_W_MG_35 = 29;
    public static final int W_MAX_B_MG_35 = 33;
    public static final int W_MAX_E_MG_35 = 20;
    public static final int W_MAX_G_MG_35 = 25;

    public static final int W_MAX_W_MG_45 = 32;
    public static final int W_MAX_B_MG_45 = 36;
    public static final int W_MAX_E_MG_45 = 23;
    public static final int W_MAX_G_MG_45 = 29;

    public static final int W_MAX_W_MG_55 = 34;
    public static final int W_MAX_B_MG_55 = 38;
    public static final int W_MAX_E_MG_55 = 25;
    public static final int W_MAX_G_MG_55 = 31;

    public static final int W_MAX_W_MG_65 = 35;
    public static final int W_MAX_B_MG_65 = 38;
    public static final int W_MAX_E_MG_65 = 26;
    public static final int W_MAX_G_MG_65 = 32;


    public static final int RED_COLOR = 100;
    public static final int GREEN_COLOR = 100;
    public static final int BLUE_COLOR = 100;


    public Constants(){}

    public static void updateGymName(Context ctx, String labeltitle, String message, String color){
    }

    private static void showAlertDialogMessage(Context context, String labeltitle, String color) {
    }

    public static void updateGymName (Context ctx, String labeltitle, String color) {
    }




}
