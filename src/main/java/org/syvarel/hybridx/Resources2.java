package org.syvarel.hybridx;

/**
 * The container's resources, by the names its classes use.
 */
public final class Resources2 {
    private Resources2() {
    }

    public static final class Strings {
        public static final int serure_lock_screen = R.string.serure_lock_screen;
    }

    public static final class string {
        public static final int app_not_found_camera = R.string.app_not_found_camera;
        public static final int cannot_open_file = R.string.cannot_open_file;
        public static final int external_storage_unavailable = R.string.external_storage_unavailable;
        public static final int perm_call_phone_needed = R.string.perm_call_phone_needed;
        public static final int perm_camera_storage_needed = R.string.perm_camera_storage_needed;
        public static final int perm_send_sms_needed = R.string.perm_send_sms_needed;
        public static final int unknown_media_type = R.string.unknown_media_type;
    }

    public static final class Attrs {
        public static final int ActionBarCustomViewForegroundColor = R.attr.ActionBarCustomViewForegroundColor;
        public static final int ActionBarTabItemBackgroundDrawable = R.attr.ActionBarTabItemBackgroundDrawable;
    }

    public static final class Drawables {
        public static final int action_bar_dropdown_background = R.drawable.action_bar_dropdown_background;
        public static final int action_bar_dropdown_popup_background = R.drawable.action_bar_dropdown_popup_background;
    }

    public static final class Layouts {
        public static final int dialog_fingerprint = R.layout.dialog_fingerprint;
        public static final int dialog_gesture = R.layout.dialog_gesture;
    }

    public static final class Ids {
        public static final int cancel = R.id.cancel;
        public static final int error_msg = R.id.error_msg;
        public static final int lpv_lock = R.id.lpv_lock;
        public static final int remind = R.id.remind;
        public static final int tv_other = R.id.tv_other;
        public static final int wrong_tips = R.id.wrong_tips;
    }
}
