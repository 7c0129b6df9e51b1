/*
 * Holds string constants only, grouped by prefix into BADGE_, PUSH_ and SECTION_ sets. Every value
 * across all three groups is distinct.
 */
package com.galtavik.paction.deeplink

class DeepLinkConstant {
    companion object {

        /**
         * Being const, these strings are inlined at each use site at compile time.
         */
        const val BADGE_ONBOARDING = "onboarding_completed"
        const val BADGE_PUSH = "enable_push_notifications"
        const val BADGE_TRACKER = "enable_health_data"
        const val BADGE_VIEW_ARTICLE = "view_articles"
        const val BADGE_VIEW_VIDEOS = "view_videos"
        const val BADGE_WEEK1 = "weekly1"
        const val BADGE_WEEK2 = "weekly2"
        const val BADGE_WEEK4 = "weekly4"
        const val BADGE_APP_OPEN = "app_open"
        const val BADGE_TAKE_TEN = "take_ten"
        const val BADGE_SHARE_SOCIAL = "share_social"
        const val BADGE_ANSWER_QUESTION = "answer_questions"

        /**
         * Values here are all distinct, so a when over this group matches at most one branch.
         */
        const val PUSH_CHALLENGE_DETAILS = "challenge_overview"
        const val PUSH_TEAM_CHALLENGES = "team_overview"
        const val PUSH_JOIN_TEAM = "join_team"
        const val PUSH_LEARN_MORE = "learn_more"
        const val PUSH_SECTION = "section"
        const val PUSH_BADGE = "badge"
        const val PUSH_ARTICLE = "article"
        const val PUSH_GIF = "gif"
        const val PUSH_VIDEO = "video"
        const val PUSH_GRAPHIC = "graphic"

        /**
         * SECTION_BADGES is "badges", unlike PUSH_BADGE "badge", and SECTION_TAKE_10 is "take_10",
         * unlike BADGE_TAKE_TEN "take_ten", so neither pair compares equal.
         */
        const val SECTION_PROFILE = "profile"
        const val SECTION_TRACKER = "tracker"
        const val SECTION_UPNGO = "upngo"
        const val SECTION_SEARCH = "search"
        const val SECTION_BADGES = "badges"
        const val SECTION_REWARDS = "rewards"
        const val SECTION_TAKE_10 = "take_10"

    }
}
