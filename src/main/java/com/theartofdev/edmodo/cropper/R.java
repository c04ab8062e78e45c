package com.theartofdev.edmodo.cropper;

public final class R {

    /**
     * Holds one integer ID per string resource name, for use wherever a string resource ID is
     * expected.
     */
    public static final class string {
        /**
         * Each value is a compile-time constant, so Java copies it into any class that reads it when
         * that class is compiled. Changing a number here leaves already compiled callers with the old
         * one.
         */
        public static final int abc_action_bar_home_description = 2131886139;
        public static final int abc_action_bar_up_description = 2131886140;
        public static final int abc_action_menu_overflow_description = 2131886141;
        public static final int abc_action_mode_done = 2131886142;
        public static final int abc_activity_chooser_view_see_all = 2131886143;
        public static final int abc_activitychooserview_choose_application = 2131886144;
        public static final int abc_capital_off = 2131886145;
        public static final int abc_capital_on = 2131886146;
        public static final int abc_menu_alt_shortcut_label = 2131886147;
        public static final int abc_menu_ctrl_shortcut_label = 2131886148;
        public static final int abc_menu_delete_shortcut_label = 2131886149;
        public static final int abc_menu_enter_shortcut_label = 2131886150;
        public static final int abc_menu_function_shortcut_label = 2131886151;
        public static final int abc_menu_meta_shortcut_label = 2131886152;
        public static final int abc_menu_shift_shortcut_label = 2131886153;
        public static final int abc_menu_space_shortcut_label = 2131886154;
        public static final int abc_menu_sym_shortcut_label = 2131886155;
        public static final int abc_prepend_shortcut_label = 2131886156;
        public static final int abc_search_hint = 2131886157;
        public static final int abc_searchview_description_clear = 2131886158;
        public static final int abc_searchview_description_query = 2131886159;
        public static final int abc_searchview_description_search = 2131886160;
        public static final int abc_searchview_description_submit = 2131886161;
        public static final int abc_searchview_description_voice = 2131886162;
        public static final int abc_shareactionprovider_share_with = 2131886163;
        public static final int abc_shareactionprovider_share_with_application = 2131886164;
        public static final int abc_toolbar_collapse_description = 2131886165;
        /**
         * The IDs rise with the names but are not contiguous: 2131886165 is followed by 2131886206,
         * and 2131886213 by 2131886315. An ID therefore cannot be worked out from a neighbour's ID.
         */
        public static final int crop_image_activity_no_permissions = 2131886206;
        public static final int crop_image_activity_title = 2131886207;
        public static final int crop_image_menu_crop = 2131886208;
        public static final int crop_image_menu_flip = 2131886209;
        public static final int crop_image_menu_flip_horizontally = 2131886210;
        public static final int crop_image_menu_flip_vertically = 2131886211;
        public static final int crop_image_menu_rotate_left = 2131886212;
        public static final int crop_image_menu_rotate_right = 2131886213;
        public static final int pick_image_intent_chooser_title = 2131886315;
        public static final int search_menu_title = 2131886320;
        public static final int status_bar_notification_info_overflow = 2131886332;
    }
}
