/*
 * Holds named int constants in four nested classes, ViewIds, DrawableIds, LayoutIds and StringIds,
 * and has no behavior or state. Each field is a static final int set from a literal, which makes
 * it a compile-time constant that other code reads by name.
 */
package com.common.resources;

/**
 * Final and made only of nested classes, so it is used through its static members and carries no
 * instance data.
 */
public final class AppResources
{
	/**
	 * No two constants in this class share a value, so mapping a value back to its name gives one
	 * answer.
	 */
	public static final class ViewIds
	{
		/**
		 * As compile-time constants, these values are copied into each class that reads them when
		 * that class is compiled. A changed number here takes effect elsewhere only after those
		 * classes are recompiled. The same property lets them serve as case labels in a switch.
		 */
		public static final int action0 = 2131230769;
		public static final int action_container = 2131230777;
		public static final int action_divider = 2131230779;
		public static final int action_image = 2131230780;
		public static final int action_text = 2131230790;
		public static final int actions = 2131230794;
		public static final int async = 2131230810;
		public static final int blocking = 2131230817;
		public static final int bottom = 2131230818;
		public static final int cancel_action = 2131230841;
		public static final int chronometer = 2131230860;
		public static final int end = 2131230887;
		public static final int end_padder = 2131230888;
		public static final int forever = 2131230903;
		public static final int icon = 2131230918;
		public static final int icon_group = 2131230919;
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
		public static final int time = 2131231121;
		public static final int title = 2131231123;
		public static final int top = 2131231127;
		/**
		 * textFileName and the five entries after it follow the rest out of value order, which has
		 * no effect for constants. A new entry must keep its value distinct from every other in
		 * ViewIds, or a switch using both as case labels fails to compile.
		 */
		public static final int textFileName = 2131231099;
		public static final int imageFileType = 2131230930;
		public static final int textFileDetails = 2131231098;
		public static final int listViewFonts = 2131230952;
		public static final int ImageButtonPlayFolder = 2131230739;
		public static final int filemanagerrow = 2131230895;
	}

	/**
	 * All twenty values are distinct. The last six, from folder on, are declared after the others
	 * and out of value order.
	 */
	public static final class DrawableIds
	{
		public static final int ic_action_search = 2131165320;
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
		public static final int folder = 2131165317;
		public static final int movies = 2131165376;
		public static final int file = 2131165316;
		public static final int audio = 2131165270;
		public static final int image = 2131165344;
		public static final int packed = 2131165390;
	}

	/**
	 * Each value is distinct. The last three entries follow the rest and are out of value order,
	 * for example filemanager_row_icon is smaller than every notification entry.
	 */
	public static final class LayoutIds
	{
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
		public static final int layout_filemanager_row = 2131361852;
		public static final int filemanager_row_icon = 2131361833;
		public static final int zeipel_fontdialog_layout = 2131361895;
	}

	/**
	 * All seven values are distinct and declared in no value order, for example filesystem_size
	 * comes before the smaller filesystem_loading.
	 */
	public static final class StringIds
	{
		public static final int status_bar_notification_info_overflow = 2131624317;
		public static final int filesystem_size = 2131624123;
		public static final int filesystem_loading = 2131624121;
		public static final int filesystem_parent_folder = 2131624122;
		public static final int filesystem_items = 2131624120;
		public static final int filesystem_access_audio = 2131624118;
		public static final int filesystem_access_video = 2131624119;
	}
}
