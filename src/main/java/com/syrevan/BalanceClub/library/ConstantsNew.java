/*
 * Holds static values shared across the app: the server root and media locations, relative
 * endpoint paths for the server's PHP API, integer codes that pair a request with its possible
 * results, week-day tables, access ids and lists of string-resource ids for repetition choices.
 * Values are set when the class initializes, except that setWEEKDAYS rewrites WEEK_DAYS in place
 * from an Activity's resources. Several fields are public static but not final, so any class can
 * reassign them and every later reader sees the new value. The endpoint constants are relative and
 * have no leading slash, so they join directly onto a root that ends in a slash.
 */
package com.syrevan.BalanceClub.library;

import android.app.Activity;

import com.syrevan.BalanceClub.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Has only static members, so an instance would carry no state of its own.
 */
public class ConstantsNew {


    // server
    public static String BASE_URL_HTTP = "https://" + "DemoStudio".toLowerCase() + ".fitvendor.example/";


    /**
     * Ends with a slash, so a file name appended to it forms a full path; it is not final, so it
     * can be replaced at runtime.
     */
    public static String AMAZON_USER_IMAGES_URL_MESSAGEES = "https://cdn.fitvendor.example/fitvendor/images/DemoStudio/message_media/";
    public static String AMAZON_BODY_IMAGES_URL = "https://cdn.fitvendor.example/fitvendor/images/DemoStudio/users/body_images/";
    /**
     * Unlike the two roots above, this one has no trailing slash, so any path joined to it must
     * supply its own leading separator.
     */
    public static String IMAGE_EXERCISES_URL = "https://cdn.fitvendor.example/fitvendor/images/DemoStudio";


    /**
     * Relative path that already ends in "?", so query parameters are appended as name=value pairs
     * with no further "?".
     */
    public static String EVALUATION_GOALS_BASE_URL = "charts/lineChart/indexGoalRealValueMobile.php?";
    /**
     * Final, unlike the roots above, so this thumbnail root cannot be changed at runtime.
     */
    public static final String AMAZON_USER_IMAGES_URL_MESSAGES_SERVER_THUMB = "https://fitvendor.example/Tests/Media/Thumb/";




    /**
     * Holds the same endpoint text as URL_GROUP_CLASSES_REMOVE_BLOCK_CLIENT further down, so
     * either name yields the identical path.
     */
    public static final String REMOVE_BLOCK = "apiGroupClasses.php?method=removeBlockClientMakePreReservationsToGroupClasses";

    /**
     * The event and task request codes step by 100: 200, 300, 400 and 500.
     */
    public static final int ADD_EVENT_REQUEST_CODE = 200;
    public static final int EDIT_EVENT_REQUEST_CODE = 300;
    public static final int ADD_TASK_REQUEST_CODE = 400;

    public static final int EDIT_TASK_REQUEST_CODE = 500;

    /**
     * Numbered 501 to 505, just above EDIT_TASK_REQUEST_CODE (500), so each stays distinct from it
     * and from the others.
     */
    public static final int EDIT_TASK_REQUEST_REPETITION = 501;
    public static final int EDIT_TASK_REQUEST_OTHER_MEMBERS = 502;
    public static final int EDIT_TASK_REQUEST_DISP = 503;
    public static final int EDIT_TASK_REQUEST_GABINETE = 504;
    public static final int EDIT_TASK_REQUEST__DISP_AND_GABINETE = 505;

    /**
     * Request 600 pairs with the values 601 and 602, one and two above it.
     */
    public static final int WEB_CLOSE_TASK = 600;
    public static final int WEB_CLOSE_TASK_RESPONSE_UPDATE = 601;
    public static final int WEB_CLOSE_TASK_RESPONSE_NO_UPDATE = 602;

    /**
     * The generic request uses 700, but its two result values reuse 601 and 602 from the block
     * above, so a result value alone can't tell the two flows apart; the request code must be
     * checked as well.
     */
    public static final int WEB_GENERIC = 700;
    public static final int WEB_GENERIC_UPDATE = 601;
    public static final int WEB_GENERIC_NO_UPDATE = 602;

    public static final int EDIT_NOTIFICATION_PARTICIPANTS_REQUEST_CODE = 1006;
    public static final int EDIT_NOTIFICATION_PARTICIPANTS_REQUEST_CODE_SUCCESS = 1006;

    public static final int REQUEST_TASK_EDITOR = 100;

    /**
     * The notification codes run upward from 1000: 1001 and 1002 for the two outcomes, then 1003
     * to 1005 for delete, archive and mark-unread.
     */
    public static final int SEND_NOTIFICATION_REQUEST_CODE = 1000;
    public static final int SEND_NOTIFICATION_REQUEST_SUCCESS = 1001;
    public static final int SEND_NOTIFICATION_REQUEST_NO_SUCCESS = 1002;

    public static final int SEND_NOTIFICATION_REQUEST_DELETE_NOTIFICATION = 1003;

    public static final int SEND_NOTIFICATION_REQUEST_ARCHIVE_NOTIFICATION = 1004;

    public static final int SEND_NOTIFICATION_REQUEST_MARK_UNREADED_NOTIFICATION = 1005;

    /**
     * These are the next two numbers after REQUEST_TASK_EDITOR (100): success is 101 and no
     * success is 102.
     */
    public static final int NO_SUCCESS_TASK_EDITOR = 102;
    public static final int SUCCESS_TASK_EDITOR = 101;

    /**
     * Reservation request 2000 pairs with 2001 for reload and 2002 for no reload;
     * ADD_WAIT_LIST_RELOAD below also equals 2002.
     */
    public static final int ADD_RESERVATION = 2000;
    public static final int ADD_RESERVATION_RELOAD = 2001;
    public static final int ADD_RESERVATION_NO_RELOAD = 2002;

    public static final int ADD_WAIT_LIST_RELOAD = 2002;

    /**
     * Request 9000, with 9001 and 9002 for the sent and not-sent outcomes.
     */
    public static final int NOTIFICATION_REQUEST = 9000;
    public static final int NOTIFICATION_REQUEST_NOTIFICATION_SENT = 9001;
    public static final int NOTIFICATION_REQUEST_NOTIFICATION_NOT_SENT = 9002;

    /**
     * These are boxed Integer, not int, so they are not compile-time constants. They can't serve
     * as switch case labels, and comparing two Integer references with == tests identity rather
     * than value.
     */
    public static final Integer PRE_RESERVES_REQUEST_CODE = 3000;
    public static final Integer PRE_RESERVES_REQUEST_SUCCESS = 3001;
    /**
     * The no-success value is 30012, not 3002, so a check against 3002 will not match it.
     */
    public static final Integer PRE_RESERVES_REQUEST_NO_SUCCESS = 30012;


    /**
     * Also boxed Integer; 5001 and 5002 share one numbering block.
     */
    public static final Integer REQUEST_CODE_TRAINING_PLAN= 5001;

    public static final Integer CHANGE_VALUES_PLAN_TRAINNING = 5002;

    /**
     * Add is 6001 and edit is 6002, and both share the success value 60011.
     */
    public static final Integer REQUEST_ADD_NOTE = 6001;
    public static final Integer REQUEST_EDIT_NOTE = 6002;
    public static final Integer REQUEST_ADD_OR_EDIT_SUCESS = 60011;




    /**
     * In the 8000 series each success value is one above its request code: 8000 gives 8001 and
     * 8100 gives 8101.
     */
    public static final int OPEN_FULL_SCREEN = 8000;
    public static final int OPEN_FULL_SCREEN_SUCESS = 8001;

    public static final int OPEN_MEDIA_DETAILS= 8100;
    public static final int OPEN_MEDIA_DETAILS_SUCESS = 8101;

    /**
     * A mutable shared flag that starts true. Being a boxed Boolean, it can be set to null, and
     * unboxing null in a condition throws NullPointerException.
     */
    public static Boolean canMediaFullScreenOpen = true;


    /**
     * A mutable shared flag that starts false, with the same null caveat as the flag above.
     */
    public static Boolean canUpdateClubPreDefinedPlans = false;


    /**
     * Request 4000 pairs with 4001 for reload and 4002 for no reload; like the pre-reserve codes,
     * these are boxed Integer.
     */
    public static final Integer OPEN_BLOCK_DETAILS_REQUEST_CODE = 4000;
    public static final Integer OPEN_BLOCK_DETAILS_RELOAD = 4001;
    public static final Integer OPEN_BLOCK_DETAILS_NO_RELOAD = 4002;

    public static final String CLASS_PLANO_AULAS_GRUPO = "AulasGrupo";



    public static final HashMap<String, Integer> WEEK_DAYS_ID = new HashMap<String, Integer>() 
    {
        {
            put("Todos", -1);
            put("Segunda", 0);
            put("Terça", 1);
            put("Quarta", 2);
            put("Quinta", 3);
            put("Sexta", 4);
            put("Sabado", 5);
            put("Domingo", 6);
        }
    };

    public static final ArrayList<String> WEEK_DAYS = new ArrayList<String>() {{
        add("Todos");
        add("Segunda");
        add("Terça");
        add("Quarta");
        add("Quinta");
        add("Sexta");
        add("Sabado");
        add("Domingo");

    }};

    public static final HashMap<String, Integer> NEW_WEEK_DAYS_ID = new HashMap<String, Integer>()
    {
        {
            put("Segunda", 0);
            put("Terça", 1);
            put("Quarta", 2);
            put("Quinta", 3);
            put("Sexta", 4);
            put("Sabado", 5);
            put("Domingo", 6);
        }
    };



    /**
     * setWEEKDAYS does not touch this list, so it always keeps these literal names, Monday first.
     */
    public static final ArrayList<String> NEW_WEEK_DAYS = new ArrayList<String>() {{
        add("Segunda");
        add("Terça");
        add("Quarta");
        add("Quinta");
        add("Sexta");
        add("Sabado");
        add("Domingo");

    }};

    /**
     * A single-entry list; a contains check against it is true only for that exact, case-sensitive
     * text.
     */
    public static final ArrayList<String> HIDE_NEXT_EVALUDATION_DATE = new ArrayList<String>() {{
        add("VilaFit");
    }};


    /**
     * Consecutive ids from 11 to 20. They are boxed and not final, so they can be reassigned, and
     * the == caveat noted for the Integer codes applies.
     */
    public static Integer LOGIN_ACCESS = 11;
    public static Integer CLIENTS_MANAGMENT_ACCESS = 12;
    public static Integer TASKS_MANAGMENT_ACCESS = 13;
    public static Integer GROUP_CLASSES_ACCESS = 14;
    public static Integer OTHER_RESERVES_ACCESS = 15;
    public static Integer TRAINING_PLAN_ACCESS = 16;
    public static Integer PHYS_EVAL_ACCESS = 17;
    public static Integer SCHEDULE_ACCESS = 18;
    public static Integer NOTIFICATION_ACCESS = 19;
    public static Integer GERAL_ACCESS = 20;

    /**
     * The exercise editor codes step by 10000. EXERCISE_SUCCESS (10001) is one above
     * EDIT_GENERAL_INFO.
     */
    public static final int EDIT_GENERAL_INFO = 10000;
    public static final int EDIT_EXERCISE = 20000;
    public static final int ADD_EXERCISE = 30000;
    public static final int EDIT_VALUES = 40000;


    public static final int EXERCISE_SUCCESS = 10001;

    /**
     * Holds R.string resource ids, not text, so turning them into display text needs a Context.
     * Each list is a new ArrayList built from the Arrays.asList view, so add and remove work on
     * it.
     */
    public static ArrayList<Integer> allReps = new ArrayList<>(Arrays.asList(
            R.string.daily,
            R.string.weekly,
            R.string.monthly,
            R.string.yearly,
            R.string.periodically,
            R.string.custom
    ));

    /**
     * Lists the days Monday first, in the same order as NEW_WEEK_DAYS, so index i names the same
     * day in both and equals that day's NEW_WEEK_DAYS_ID value.
     */
    public static ArrayList<Integer> allWeekDays = new ArrayList<>(Arrays.asList(
            R.string.monday,
            R.string.tuesday,
            R.string.wednesday,
            R.string.thursday,
            R.string.friday,
            R.string.saturday,
            R.string.sunday
    ));

    /**
     * Holds five ordinals for monthly repetition; "last" is at index 4, after "fourth".
     */
    public static ArrayList<Integer> allWeekDaysMonthlyRep = new ArrayList<>(Arrays.asList(
            R.string.first,
            R.string.second,
            R.string.third,
            R.string.fourth,
            R.string.last
    ));

    /**
     * Holds two units: weeks at index 0 and months at index 1.
     */
    public static ArrayList<Integer> allCustomTypes = new ArrayList<>(Arrays.asList(
            R.string.weeks,
            R.string.months
    ));



    // API

    public static final String REGIST = "apiUsers.php?method=createEmployeeAccount";
    /**
     * Each endpoint has the form script.php?method=name. Because the "?" is already present, any
     * further parameter must be joined with "&".
     */
    public static final String FORGOT_PASSWORD_URL = "apiUsers.php?method=generateTokenToRecoverPassword";
    public static final String FORGOT_PASSWORD_WITH_EMAIL_URL = "apiUsers.php?method=generateTokenToRecoverPasswordWithEmail";
    public static final String EDIT_USER_INFORMATION = "apiUsers.php?method=updateEmployeeMobile";
    public static final String GENERATE_ACCESS_TOKEN = "apiUsers.php?method=generateTokenByEmployee";

    public static final String GET_ALL_EXERCISES = "api.php?method=getExercisesMobile";

    public static final String GET_ALL_MOBILE_FILTERS = "apiDynamicFilters.php?method=getAllMobileFilters";

    public static final String GET_RESERV_CONFIGS = "apiCalendarAndSchedule.php?method=getAllCalendarConfigurationsForClientApp";
    public static final String GET_CALENDAR_AND_SCHEDULE = "apiCalendarAndSchedule.php?method=getCalendarAndSchedulesMobileNew";
    /**
     * Points to a different method from the one above; the two names differ only by the trailing
     * 2.
     */
    public static final String GET_CALENDAR_AND_SCHEDULE2 = "apiCalendarAndSchedule.php?method=getCalendarAndSchedules";

    public static final String GO_TO_LIVE_RESERVATION = "apiGroupClasses.php?method=addReservationOfClientToActivityGroupClassesOnLive";
    public static final String GET_LIVE_LOTATIO = "apiCalendarAndSchedule.php?method=getLiveGymLotation";

    public static final String GET_BLOCKS_OF_TIME = "apiCalendarAndSchedule.php?method=getRoomBlocks";
    public static final String GET_BLOCK_RESERVATION_TYPES = "apiCalendarAndSchedule.php?method=getBlocksReservationTypes";
    public static final String GET_GROUP_CLASSES = "apiGroupClasses.php?method=getAllGroupClassesTypeOnTrainPlan";
    
    public static final String GET_TRAINING_PLAN_NEW = "api.php?method=getTrainingPlanInformationById";

    public static final String GET_CLIENT_EVALUATION_GOALS = "apiGoals.php?method=getClientPhysicalEvaluationGoalsMobile";

    public static final String GET_ALL_STRAT_ANSWERS = "apiAnamnese.php?method=getRiskStratificationData";
    /**
     * A bare script path with no method query, so a first parameter appended here needs "?" rather
     * than "&".
     */
    public static final String ADD_CORPORAL_IMAGES = "aws_sdk/aws-php-sample/sample.php";
    public static final String SAVE_CORPORAL_IMAGES = "apiUsers.php?method=addClientImagesOfBody";
    public static final String GET_ALL_CLIENT_BODY_IMAGES = "apiUsers.php?method=getAllClientImagesOfBody";

    public static final String GET_PHY_EVALUATIONS_TO_CREATE = "apiPhysicalEvaluation.php?method=getPhysicalEvaluationToCreateMobile";
    public static final String GET_PHY_EVALUATIONS_TO_UPDATE = "apiPhysicalEvaluation.php?method=getPhysicalEvaluationToUpdateMobile";
    public static final String CREATE_PHY_EVAL = "apiPhysicalEvaluation.php?method=createPhysicalEvaluation";
    public static final String UPDATE_PHY_EVAL = "apiPhysicalEvaluation.php?method=updatePhysicalEvaluation";
    public static final String DELETE_PHY_EVAL = "apiPhysicalEvaluation.php?method=deletePhysicalEvaluation";
    public static final String GET_ALL_PHY_EVAL = "apiPhysicalEvaluation.php?method=getAllPhysicalEvaluations";
    /**
     * Its text is identical to GET_ALL_PHYSICAL_EVALUATIONS further down.
     */
    public static final String GET_ALL_PHY_EVALUATIONS = "apiPhysicalEvaluation.php?method=getPhysicalEvaluationsEmployeesApp";
    public static final String GET_ALL_PHY_EVALUATIONS_VARS = "apiPhysicalEvaluation.php?method=getAllPhysicalEvaluationActiveVariables";
    public static final String GET_ALL_PHY_EVALUATIONS_ANS = "apiPhysicalEvaluation.php?method=getAllPhysicalEvaluationAnswers";

    public static final String GET_ALL_EMPLOYEES_GYM = "apiUsers.php?method=getAllEmployeesOfGym";

    public static final String GET_EVATUALION_INQUIRY = "apiInquiries.php?method=getEvaluationInquiries";
    public static final String DELETE_INQUIRY = "apiInquiries.php?method=deleteClientInquiry";

    public static final String GET_TRAIN_PRE_DEF_PLAN = "api.php?method=getPreDefinedTrainingPlanOfEmployeeOrGym";
    public static final String GET_TRAIN_ALL_PRE_DEF_PLAN = "api.php?method=getNamesOfPreDefinedTrainingPlansOfEmployee";
    public static final String DELETE_PLAN = "api.php?method=deleteTrainingPlan";
    public static final String UPDATE_PLAN = "api.php?method=updateTrainingPlan";
    public static final String UPDATE_EXERCISE_STATE = "api.php?method=updateExerciseFinalizedState";
    public static final String GET_TRAIN_PLAN = "api.php?method=getTraininPlanMobileByID";
    public static final String GET_PLAN_FINALIZATION_PREVIEW = "api.php?method=getPlanFinalizationPreview";
    public static final String START_TRAINING_PLAN  = "api.php?method=startTrainningPlan";
    public static final String ADD_NEW_PLAN  = "api.php?method=addNewTrainingPlan";
    public static final String ADD_EXE_TO_PLAN  = "api.php?method=addAllExercisesToTrainingPlan";
    public static final String UPDATE_TRAIN_PLAN_WITH_EXERCICES  = "api.php?method=updateTrainingPlanAndExercises";
    public static final String CREATE_TRAIN_PLAN_WITH_EXERCICES = "api.php?method=createTrainingPlan";
    public static final String CREATE_STANDARD_TRAINING_PLAN = "api.php?method=createStandardTrainingPlan";
    
    public static final String ADD_PRE_RESERVATION_PT = "apiPTServices.php?method=addPreReservationOfPtByEmployee";
    public static final String CANCEL_PRE_RESERVATION_PT = "apiPTServices.php?method=cancelMultiplePreReservations";
    public static final String CONFIRM_PRE_RESERVATION_PT = "apiPTServices.php?method=confirmClientReservation";

    public static final String GET_DATA_BASE_DATA = "api.php?method=getDatabaseData";
    public static final String GET_ALL_PHYSICAL_EVALUATIONS = "apiPhysicalEvaluation.php?method=getPhysicalEvaluationsEmployeesApp";

    public static final String CREATE_ANAMNESE_ANSWERS = "apiAnamnese.php?method=createAnamneseInquiry";
    public static final String UPDATE_ANAMNESE_ANSWERS = "apiAnamnese.php?method=updateAnamneseInquiry";
    public static final String GET_ALL_ANAMNESE_ANSWERS = "apiAnamnese.php?method=getAnamneseAnswersClient";

    public static final String GET_AVAILABILITY_PT = "apiPTServices.php?method=getPtAvailabilityOfEmployee";

    public static final String ADD_TASK = "apiTasks.php?method=addTaskToEmployee";
    public static final String EDIT_TASK = "apiTasks.php?method=updateDateTimeOfTask";

    public static final String CONFIRM_RESERVATION = "apiCalendarAndSchedule.php?method=updateConfirmationStatusOfReservation";
    public static final String CONFIRM_RESERV = "apiGroupClasses.php?method=updateConfirmationStatusOfReserv";
    public static final String ADD_GENERIC_RESERVATION = "apiCalendarAndSchedule.php?method=addGenericReservation";
    public static final String ADD_MULTIPLE_RESERVATION = "apiImportInfo.php?method=addMultipleReservations";

    public static final String REMOVE_GENERIC_RESERVATION = "apiCalendarAndSchedule.php?method=deleteRoomReservation";
    public static final String UPDATE_SCHEDULE_RESTRICTIONS = "apiCalendarAndSchedule.php?method=updateScheduleRestrictions";
    public static final String GET_ALL_REF_CARGOS = "apiUsers.php?method=getREF_Cargos";
    public static final String GET_ALL_REF_TIPO_HORARIO = "apiCalendarAndSchedule.php?method=getScheduleTypeByRole";
    public static final String SAVE_HORARIO_FUNCIONARIO = "apiCalendarAndSchedule.php?method=saveHorarioFuncionario";
    public static final String GET_BLOCKS_DETAILS = "apiCalendarAndSchedule.php?method=getRoomBlockDetails";

    public static final String URL_GET_ALL_NOTIFICATIONS_PAGED = "apiPushNotifications.php?method=getAllEmployeeNotificationsWithFilters";

    public static final String URL_GET_HISTORIC_OF_EVOLUTIONS_BY_PARAMETER = "api.php?method=getHistoricOfEvolutionsByParameterNew";
    public static final String URL_ADD_EVOLUTIONS = "api.php?method=addEvolutions";
    public static final String URL_UPDATE_EVOLUTIONS = "api.php?method=updateEvolutions";
    public static final String URL_DELETE_EVOLUTIONS = "api.php?method=deleteEvolutions";

    public static final String URL_ADD_PERFIL_OR_INFORMATION = "apiUsers.php?method=updateClientInfo";

    public static final String URL_GET_CLIENT_INFO = "apiUsers.php?method=getClientInfo";

    public static final String URL_ADD_CLIENT_OBSERVATION = "apiUsers.php?method=addClientObservation";

    public static final String URL_DELETE_CLIENT_OBSERVATION = "apiUsers.php?method=deleteClientObservation";

    public static final String URL_GROUP_CLASSES_MAKE_PRERESERVE = "apiGroupClasses.php?method=addPreReservationOfClientToActivityGroupClasses";
    
    public static final String URL_GROUP_CLASSES_REMOVE_WAIT_LIST = "apiGroupClasses.php?method=removeClientFromWaitingListOfGroupClass";
    
    public static final String URL_GROUP_CLASSES_REMOVE_BLOCK_CLIENT = "apiGroupClasses.php?method=removeBlockClientMakePreReservationsToGroupClasses";

    public static final String URL_GET_DETAILS_GROUP_CLASSES = "apiGroupClassesCalendar.php?method=getWeeklyGroupClassReservations";

    public static final String UPDATE_TASK = "apiTasks.php?method=updateTask";

    public static final String TASKS_UPDATE_OBSERVATIONS_NEW = "apiTasks.php?method=addTaskObservation";

    public static final String TASK_OPERATION = "apiTasks.php?method=tasksOperation";

    /**
     * Despite its lower-camel name, this is a final String constant like the rest.
     */
    public static final String getTasksByPage = "apiTasks.php?method=getTasksByPage";

    public static final String ADD_RESERVATION_OF_CLIENT = "apiGroupClasses.php?method=addReservationOfClientToActivityGroupClasses";
    public static final String ADD_RESERVATION_OF_CLIENT_GUEST = "apiGroupClasses.php?method=addReservationOfClientToActivityGroupClassesGuestMember";

    public static final String GET_ALL_TASK_TYPES = "apiTasks.php?method=getAllTaskTypeByEmployee";

    public static final String GET_AVAILABILITY = "apiTaskSugestions.php?method=getEmployeeAvailabilityForTaskForEmployee";
    public static final String CANCEL_SUGESTIONS = "apiTaskSugestions.php?method=cancelMultipleSugestions";

    public static final String CONFIRM_SUGESTION = "apiTaskSugestions.php?method=confirmSugestion";

    public static final String ADD_SUGESTION = "apiTaskSugestions.php?method=addClientTaskSugestion";

    public static final String GET_CALENDAR_AVAILABILITY_CONFIGS = "apiTaskSugestions.php?method=getCalendarAvailabilityConfigurationsForEmployees";

    public static final String GET_ALL_CHALLENGES_WITH_RANKING = "api.php?method=getAllChallengeWithRanking";
    public static final String GET_RANKING_OF_CHALLENGE = "api.php?method=getRankingOfChallenge";
    public static final String GET_ALL_TRAIN_DAYS = "api.php?method=getAllTrainningDaysOfClient";
    public static final String GET_ALL_TRAIN_PLAN_HISTORY = "api.php?method=getHistoricalOfTrainingPlan";
    public static final String GET_ALL_OPEN_TRAINING_PLAN_AND_CHALLENGES = "api.php?method=getAllTrainingPlanThatProfCanOpen";
    public static final String SAVE_TRAIN_DAYS = "api.php?method=updateTrainningDaysOfClient";

    public static final String CHANGE_MANAGER = "apiUsers.php?method=updateClientsResponsables";

    public static final String GET_ALL_CONFIRMATION_STATUS = "apiTasks.php?method=getConfirmationStatus";


    public static final String ARCHIVE_MESSAGE= "apiPushNotifications.php?method=updateArchiveStatus";

    public static final String CHANGE_READED_STATUS= "apiPushNotifications.php?method=setNotificationAsReaded";


    public static final String UPDATE_TASKS_ARCHIVED_STATUS= "apiTasks.php?method=updateTasksArchivedStatus";

    public static final String MANAGE_TASL_REMINDER = "apiCalendarAndSchedule.php?method=manageTaskReminder";

    /**
     * A bare script path like ADD_CORPORAL_IMAGES, with no method query attached.
     */
    public static final String ADD_IMAGE_TO_NOTIFICATION = "aws_sdk/aws-php-sample/addImageToNotification.php";

    /**
     * The standard MIME type string for JPEG image data.
     */
    public static final String CONTENT_TYPE_IMAGE = "image/jpeg";



    /**
     * Not final; it starts at 9 and any class can change it, and all readers then see the new
     * number.
     */
    public static int trainPlanVersion = 9;

    // Replaces the WEEK_DAYS entries with the localized day names, keeping "Todos" first
    public static void setWEEKDAYS(Activity activity){
        // A local alias of the shared list, not a copy, so every change below applies to
        // ConstantsNew.WEEK_DAYS itself and to anything already holding that reference.
        ArrayList<String> weekdays = ConstantsNew.WEEK_DAYS;

        // Clearing first keeps the list at eight entries. Without it, each call would append eight
        // more, giving 16 after a second call.
        weekdays.clear();

        weekdays.add("Todos");
        // getString reads the Activity's resources in its current configuration, so the text
        // follows the locale active at call time; after a locale change, the method has to run
        // again to refresh the list.
        weekdays.add(activity.getString(R.string.monday_ext));
        weekdays.add(activity.getString(R.string.tuesday_ext));
        weekdays.add(activity.getString(R.string.wednesday_ext));
        weekdays.add(activity.getString(R.string.thursday_ext));
        weekdays.add(activity.getString(R.string.friday_ext));
        weekdays.add(activity.getString(R.string.saturday_ext));
        weekdays.add(activity.getString(R.string.sunday_ext));

    }






}
