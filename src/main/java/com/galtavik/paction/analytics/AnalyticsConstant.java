/*
 * Holds the fixed strings used for analytics: event names, parameter keys, screen names and API
 * call labels, plus two enums for share actions and share tags. As interface fields, every String
 * here is implicitly public static final, and the nested enums are implicitly static. Callers use
 * the constants directly and need no instance.
 */
package com.galtavik.paction.analytics;

public interface AnalyticsConstant {

    /**
     * Each value is a compile-time constant, so classes that use it inline the string; after
     * changing a value, recompile those classes too.
     */
    String OPEN = "open";
    String SEARCH_TERM = "search_term";
    String SUBMITTTED_SEARCH = "submittted_search";
    String QUESTION_ID = "question_id";
    String PERCENT_PLAYED = "percent_played";
    String SPLASH_AD = "splash_ad";
    String AWARD_ID = "award_id";
    String IS_EARNED = "is_earned";
    String QUIZ_ANSWERED = "quiz_answered";
    String ANSWERED = "answered";
    String TS = "ts";
    String MILESTONE_NAME = "milestone_name";
    String VIEW_ACHIEVEMENTS = "view_achievement";
    String ACHIEVEMENT_NAME = "achievement_name";
    String REWARD_ID = "reward_id";
    String SPONSOR_NAME = "sponsor_name";
    String SENT = "sent";
    /**
     * These two values are title case and contain a space, unlike the lowercase snake_case keys
     * around them.
     */
    String SOCIAL_SHARE = "Social Share";
    String MANUAL_ENTRY = "Manual Entry";
    String NOTIFICATION_OPEN = "notification_open";
    String NOTIFICATION_SENT = "Notification Sent";
    String PARTICIPACTION_ANDROID = "participaction_android";
    String DASHBOARD_PAGE = "dashboard_page";
    String NOTIFICATION_TYPE = "notification_type";
    String APPID = "appId";
    String PROPERTIES_GENDER = "gender";
    String PROPERTIES_ACTIVITY_LVL = "activity_level";
    String PROPERTIES_AGE = "age";
    String PROPERTIES_POSTAL = "postal";
    String LANGUAGE = "language";

    String EVENT_CONNECT_BANNER = "connect_tracker_from_banner";

    /**
     * Constant names and values often differ; for example, EVENT_LOGIN_WITH_EMAIL holds
     * log_in_form. Search by value to trace a logged name back to its constant.
     */
    String EVENT_REGISTER_WITH_EMAIL = "register_account";
    String EVENT_LOGIN_WITH_EMAIL = "log_in_form";
    String EVENT_FORGOT_PASSWORD = "forgot_password";
    String EVENT_PRIVACY = "privacy_policy";
    String EVENT_TERMS = "terms_and_conditions";
    String EVENT_REGISTER_LOGIN = "log_in_from_register";
    String EVENT_REGISTER_FROM_LOGIN = "register_from_login";
    String EVENT_REGISTER_EMAIL = "email_register_form";
    String EVENT_REGISTER_GOOGLE = "google_account_register";
    String EVENT_REGISTER_FB = "facebook_account_register";
    String EVENT_LOGIN_GOOGLE = "google_account_login";
    String EVENT_LOGIN_FB = "facebook_account_login";
    String EVENT_REGISTER_CONTINUE = "verification_continue";
    String EVENT_ONBOARD_NEXT = "customize_next";
    /**
     * The navbar values do not always follow the constant names: EVENT_NAVBAR_BADGES holds
     * navbar_achievements, and EVENT_NAVBAR_TEAM holds nav_view_challenges.
     */
    String EVENT_NAVBAR_HOME = "navbar_home";
    String EVENT_NAVBAR_PROFILE = "navbar_profile";
    String EVENT_NAVBAR_REWARDS = "navbar_rewards";
    String EVENT_NAVBAR_BADGES = "navbar_achievements";
    String EVENT_NAVBAR_SEARCH = "navbar_search";
    String EVENT_NAVBAR_TEAM = "nav_view_challenges";

    String USER_ID = "user_id";

    /**
     * Every constant here uses the no-argument constructor, so its value is its own name in lower
     * case; for example, SHARE_SOCIAL_BADGE gives share_social_badge.
     */
    enum Action {
        SHARE_ACTIVITY_CIRCLE,
        SHARE_CONTENT,
        SHARE_SOCIAL_BADGE;

        /**
         * Package-private with no getter, so only code in this package can read it.
         */
        String value;

        /**
         * Lets a constant give an explicit value instead of the one derived from its name.
         */
        Action(String value) {
            this.value = value;
        }

        Action() {
            // Derives the value from the declared identifier; for example, SHARE_CONTENT becomes
            // share_content.
            this.value = this.name().toLowerCase();
        }
    }

    /**
     * Unlike Action, each tag gives an explicit value with a share- prefix, such as VIDEO holding
     * share-share_video, and callers read it through getValue.
     */
    enum ShareTag {
        ACTIVITY_CIRCLE("share-share_activitycircle"),
        ARTICLE("share-share_article"),
        VIDEO("share-share_video"),
        INFOGRAPHIC("share-share_infographic"),
        IMAGE("share-share_image"),
        GIF("share-share_gif"),
        SOCIAL_BADGE("share-share_social_badge");

        String value;

        ShareTag(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Parameter keys that go with the share and content events.
     */
    String ACTION = "action";
    String CONTENT_ID = "content_id";

    String CONTENT_CLICK = "content_select";

    String EVENT_CAROUSEL_LOGIN = "login_from_carousel";

    String EVENT_CAROUSEL_REGISTER = "register_from_carousel";

    String ENGAGEMENT_NEW = "engagement";

    String EXPLORE = "explore";

    String LOCATION = "location";

    String TRIGGER_ID = "trigger_id";

    String SEGMENT_ID = "segment_id";

    String CAMPAIGN_ID = "campaign_id";

    String CAMPAIGN_NAME = "campaign_name";

    /**
     * SCREEN_VIEW names the event, and SCREEN_NAME is its key; the key's value screenName is
     * camelCase, unlike most keys here.
     */
    String SCREEN_VIEW = "screen_view";

    String SCREEN_NAME = "screenName";

    /**
     * Screen names for the login, registration, onboarding, customize and tracker screens; they
     * are paired with SCREEN_NAME.
     */
    String SCREEN_LOGIN_SOCIAL = "login_in_now";

    String SCREEN_LOGIN_FORM = "login_form";

    String SCREEN_REGISTER_SOCIAL = "register_to_get_started";

    String SCREEN_REGISTER_FORM = "register_form";

    String SCREEN_ONBOARD_CAROUSEL = "onboarding_carousel";

    String SCREEN_CUSTOMIZE = "customize_app";

    String SCREEN_TRACKER = "connect_tracker";

    String START_DATE = "start_date";

    /**
     * Events for the tracker-connection choices, including putting the choice off with a reminder.
     */
    String EVENT_CONNECTOR_REMIND_ME = "remind_me_later_tracker";

    String EVENT_CONNECTOR_FITBIT = "fitbit";

    String EVENT_CONNECTOR_GOOGLE_FIT = "google_fit";

    String EVENT_CONNECTOR_GARMIN = "garmin";

    /**
     * BUTTON_SELECT names the event, and BUTTON_LABEL keys the label of the tapped button.
     */
    String BUTTON_SELECT = "button_select";

    String BUTTON_LABEL = "button_label";

    /**
     * Email verification banner events. EVENT_EMAIL_VERIF_CHANGE holds change_button, and
     * EVENT_EMAIL_CHANGE_BUTTTON holds change_button_form, so the two stay distinct.
     */
    String EVENT_EAMIL_VERIF_CLOSE = "close_banner";

    String EVENT_EMAIL_VERIF_RESEND = "resend_button";

    String EVENT_EMAIL_VERIF_CHANGE = "change_button";

    String EVENT_EMAIL_CHANGE_BUTTTON = "change_button_form";


    //Engagement
    String ENGAGEMENT = "Engagement";

    /**
     * A lowercase key, unlike the title-case ENGAGEMENT above.
     */
    String BOTTOM = "bottom";

    /**
     * TEAM_CODE is a key, and the two values after it name the cases of a rejected and a blank
     * team code.
     */
    String TEAM_CODE = "team_code";

    String INVALID_CODE = "invalid_code";

    String EMPTY_CODE = "empty_code";

    /**
     * Actions on the challenge carousel: skip, accept and close.
     */
    String CHALLENGE_CAROUSEL_SKIP = "challenge_carousel_skip";

    String CHALLENGE_CAROUSEL_LETSDOIT = "challenge_carousel_letsdoit";

    String CHALLENGE_CAROUSEL_CLOSE = "challenge_carousel_close";

    String GBM_CHALLENGE_CONGRATULATIONS_OVERLAY = "gbm_congratulations_overlay";

    /**
     * Names used when logging exceptions from the app.
     */
    String APP_PAC_EXCEPTION = "app_pac_exception";

    /**
     * API call labels are uppercase, and each value equals its constant's name; for example,
     * API_GET_USER holds API_GET_USER. This keeps them apart from the lowercase event names.
     */
    String API_CALL_ACTIVE_MIN = "API_CALL_ACTIVE_MIN";

    String API_GET_BADGES = "API_GET_BADGES";

    String API_SET_VIEW_BADGES = "API_SET_VIEW_BADGES";

    String API_CHECK_REWARDS = "API_CHECK_REWARDS";

    String API_SUBMIT_ANSWER = "API_SUBMIT_ANSWER";

    String API_GET_ALL_DATA = "API_GET_ALL_DATA";

    String API_GET_GROUP_DETAIL = "API_GET_GROUP_DETAIL";

    String API_GET_DEEP_LINK_DATA = "API_GET_DEEP_LINK_DATA";

    String API_GET_REFERENCE = "API_GET_REFERENCE";

    String API_GET_CONTENT = "API_GET_CONTENT";

    String API_LOAD_MORE = "API_LOAD_MORE";

    String API_CREATE_ANYTIME_CHALLENGE = "API_CREATE_ANYTIME_CHALLENGE";

    String API_CANCEL_CHALLENGE = "API_CANCEL_CHALLENGE";

    String API_GET_USER = "API_GET_USER";

    String API_CONTENT_BY_ID = "API_CONTENT_BY_ID";

    String API_GET_FEED  = "API_GET_FEED";

    String API_REQUEST_NOTIFICATION = "API_REQUEST_NOTIFICATION";

    String API_CHECK_BADGES = "API_CHECK_BADGES";

    String API_JOIN_GROUP = "API_JOIN_GROUP";

    String API_LEAVE_GROUP = "API_LEAVE_GROUP";

    String API_MOBILE_LOGGING = "API_MOBILE_LOGGING";

    /**
     * Error names for team joining and exception logging; they stay lowercase like the event
     * names.
     */
    String JOIN_TEAM_EXCEPTION = "join_team_exception";

    String APP_PAC_EXCEPTION_LOG = "app_pac_exception_log";

    /**
     * Uppercase like the API labels, but with API as a suffix; its value equals its constant's
     * name.
     */
    String SUBMIT_ANSER_API = "SUBMIT_ANSER_API";

    /**
     * Challenge events and keys; CHALLENGE_NAME, CHALLENGE_STATUS and CHALLENGE_TYPE are parameter
     * keys, not events.
     */
    String CANCEL_CHALLENGE = "cancel_challenge";

    String CHALLENGE_NAME = "challenge_name";

    String CHALLENGE_STATUS = "challenge_status";

    String CHALLENGE_LEAVE_GROUP = "challenge_leave_group";

    String CHALLENGE_CREATE_JOIN = "challenge_create_join";

    String CHALLENGE_JOIN_TEAM = "challenge_join_team";

    String CHALLENGE_JOIN_TEAM_ERROR = "challenge_join_team_error";

    String JOIN_TEAM_ERROR_VALUE = "join_team_error_value";

    String CHALLENGE_TYPE = "challenge_type";

    String CHALLENGE_CREATE_NEW = "challenge_create_new";

    String CHALLENGE_RULES_REGULATIONS = "challenge_rules_regulations";

    String CHALLENGE_FAQ = "challenge_faq";

    String CHALLENGE_VIEW_MILESTONE = "challenge_view_milestone";

    String CHALLENGE_SHARE_CODE = "challenge_share_code";

    String CHALLENGE_LEARN_MORE = "challenge_learn_more";

    String CHALLENGE_BANNER_LEARN_MORE = "challenge_banner_lean_more";

    String CHALLENGE_SELECT_BONUS_TREK = "challenge_select_bonus_trek";


    //GBM Screens
    String GBM_CHALLENGE_SCREEN = "gbm_challenge_screen";

    /**
     * Names for the GBM challenge screens and overlays.
     */
    String GBM_HOME = "gbm_home";

    String GBM_CREATE_TEAM = "gbm_create_team";

    String GBM_INFO = "gbm_info";

    String GBM_INVITE_TEAMMATES = "gbm_invite_teammates";

    String GBM_TEAM_MESSAGE ="gbm_team_message";

    String GBM_JOIN_TEAM_OVERLAY = "gbm_join_team_overlay";

    String GBM_CREATE_TEAM_OVERLAY ="gbm_create_team_overlay";

    String GBM_MILESTONE_OVERLAY = "gbm_milestone_overlay";

    /**
     * Team challenge creation events: starting creation, submitting and the create-team step.
     */
    String CHALLENGE_CREATE_TEAM_CHALLENGE = "challenge_create_team_challenge";

    String CHALLENGE_CREATE_TEAM_SUBMIT = "challenge_create_team_submit";

    String CHALLENGE_CREATE_TEAM = "challenge_create_team";

    String CHALLENGE_REWARDS_MORE_INFO = "challenge_rewards_more_info";

    String CHALLENGE_REWARDS_GET_MOVING = "challenge_rewards_get_moving";

    /**
     * One name per carousel page, numbered from 1 to 5 in page order.
     */
    String TEAM_CHALLENGE_CAROUSEL_1 = "team_challenge_carousel_1";

    String TEAM_CHALLENGE_CAROUSEL_2 = "team_challenge_carousel_2";

    String TEAM_CHALLENGE_CAROUSEL_3 = "team_challenge_carousel_3";

    String TEAM_CHALLENGE_CAROUSEL_4 = "team_challenge_carousel_4";

    String TEAM_CHALLENGE_CAROUSEL_5 = "team_challenge_carousel_5";

    /**
     * Marks the case where the team has no room for another member.
     */
    String TEAM_FULL = "team_full";

}
