/*
 * Maps symbolic names to fixed int identifiers, grouped by kind into nested holders for strings,
 * view IDs, drawables and layouts, so other code can refer to an item by name, for example
 * AppResources.StringRes.app_name, rather than by raw number. Every field is a static final int
 * with a literal initializer, which makes it a compile-time constant that javac copies into each
 * class that reads it. After changing a value, every referencing class must be recompiled or it
 * keeps the old number. No field holds mutable state and nothing here runs at load time.
 */
package com.h.ratedialog;

/**
 * Declares no members of its own; all content lives in the nested holders below.
 */
public final class AppResources {

    /**
     * String identifiers; app_like_back through app_name run consecutively, one apart, so each
     * name resolves to its own value and a new entry must not reuse any of these numbers.
     */
    public static final class StringRes {
        public static final int app_like_back = 2131624021;
        public static final int app_like_donot_show = 2131624022;
        public static final int app_like_quit = 2131624023;
        public static final int app_love = 2131624024;
        public static final int app_love_desc = 2131624025;
        /**
         * app_love_desc and its three suffixed variants are separate constants, so code choosing
         * among them must name each one directly; nothing here maps a suffix to an identifier.
         */
        public static final int app_love_desc_amazon = 2131624026;
        public static final int app_love_desc_samsung = 2131624027;
        public static final int app_love_desc_slideme = 2131624028;
        public static final int app_name = 2131624029;
        /**
         * Set apart from the block above: 2131624317 minus 2131624029 is 288, so this value does
         * not follow app_name in sequence.
         */
        public static final int status_bar_notification_info_overflow = 2131624317;
    }

    /**
     * View identifiers, listed in ascending numeric order, which makes it easy to check that a new
     * value does not duplicate one already present.
     */
    public static final class IdRes {
        public static final int action0 = 2131230769;
        public static final int action_container = 2131230777;
        public static final int action_divider = 2131230779;
        public static final int action_image = 2131230780;
        public static final int action_text = 2131230790;
        public static final int actions = 2131230794;
        public static final int async = 2131230810;
        public static final int blocking = 2131230817;
        public static final int bottom = 2131230818;
        /**
         * The field is spelled buttonNoTahnks and must be referenced exactly that way; renaming it
         * means updating every class that uses it.
         */
        public static final int buttonNoTahnks = 2131230837;
        public static final int buttonRemind = 2131230839;
        public static final int cancel_action = 2131230841;
        public static final int checkBoxHide = 2131230848;
        public static final int chronometer = 2131230860;
        public static final int end = 2131230887;
        public static final int end_padder = 2131230888;
        public static final int forever = 2131230903;
        public static final int icon = 2131230918;
        public static final int icon_group = 2131230919;
        public static final int imggoogleplay = 2131230937;
        public static final int info = 2131230938;
        public static final int italic = 2131230941;
        public static final int left = 2131230946;
        public static final int line1 = 2131230949;
        public static final int line3 = 2131230950;
        public static final int media_actions = 2131230956;
        public static final int none = 2131230986;
        public static final int normal = 2131230987;
        public static final int notification_background = 2131230988;
        public static final int notification_main_column = 2131230989;
        public static final int notification_main_column_container = 2131230990;
        public static final int right = 2131231033;
        public static final int right_icon = 2131231034;
        public static final int right_side = 2131231035;
        public static final int start = 2131231077;
        public static final int status_bar_latest_event_content = 2131231079;
        public static final int tag_transition_group = 2131231090;
        public static final int tag_unhandled_key_event_manager = 2131231091;
        public static final int tag_unhandled_key_listeners = 2131231092;
        public static final int text = 2131231093;
        public static final int text2 = 2131231095;
        public static final int textAppTitle = 2131231096;
        public static final int textRateApp = 2131231101;
        public static final int time = 2131231121;
        public static final int title = 2131231123;
        public static final int top = 2131231127;
    }

    /**
     * Drawable identifiers, also in ascending numeric order, spanning 2131165269 to 2131165414
     * with gaps between some entries.
     */
    public static final class DrawableRes {
        public static final int amazon_apps_store = 2131165269;
        public static final int en_app_rgb_wo_60 = 2131165315;
        public static final int ic_launcher = 2131165329;
        public static final int notification_action_background = 2131165378;
        public static final int notification_bg = 2131165379;
        public static final int notification_bg_low = 2131165380;
        public static final int notification_bg_low_normal = 2131165381;
        public static final int notification_bg_low_pressed = 2131165382;
        public static final int notification_bg_normal = 2131165383;
        public static final int notification_bg_normal_pressed = 2131165384;
        public static final int notification_icon_background = 2131165385;
        public static final int notification_template_icon_bg = 2131165386;
        public static final int notification_template_icon_low_bg = 2131165387;
        public static final int notification_tile_bg = 2131165388;
        public static final int notify_panel_notification_icon_bg = 2131165389;
        public static final int samsung_logo = 2131165392;
        public static final int shape = 2131165406;
        public static final int shape_dark = 2131165407;
        public static final int slideme_logo = 2131165414;
    }

    /**
     * Layout identifiers: notification_action through notification_template_part_time run one
     * apart, while the two quick_share entries, used with their names as spelled, follow after a
     * jump of four.
     */
    public static final class LayoutRes {
        public static final int notification_action = 2131361857;
        public static final int notification_action_tombstone = 2131361858;
        public static final int notification_media_action = 2131361859;
        public static final int notification_media_cancel_action = 2131361860;
        public static final int notification_template_big_media = 2131361861;
        public static final int notification_template_big_media_custom = 2131361862;
        public static final int notification_template_big_media_narrow = 2131361863;
        public static final int notification_template_big_media_narrow_custom = 2131361864;
        public static final int notification_template_custom_big = 2131361865;
        public static final int notification_template_icon_group = 2131361866;
        public static final int notification_template_lines_media = 2131361867;
        public static final int notification_template_media = 2131361868;
        public static final int notification_template_media_custom = 2131361869;
        public static final int notification_template_part_chronometer = 2131361870;
        public static final int notification_template_part_time = 2131361871;
        public static final int quick_share_frangment = 2131361875;
        public static final int quick_share_video_frangment = 2131361876;
    }

}
