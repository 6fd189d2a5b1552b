package com.lorvaria.permission;

public final class R {
    public static final class drawable {
        /**  Application icon. 
         */
        public static final int ic_launcher=0x7f0200d6;
    }
    public static final class string {
        
        public static final int app_name=0x7f060010;
        /**  Click to cancel the dialog. 
         */
        public static final int permission_cancel=0x7f060040;
        /**  Warn the user that the application does not have necessary permissions. 
         */
        public static final int permission_message_permission_failed=0x7f060041;
        /**  Used to explain to the user why we need a certain permission. 
         */
        public static final int permission_message_permission_rationale=0x7f060042;
        /**  Click to retry the permision dialog. 
         */
        public static final int permission_resume=0x7f060043;
        /**  Click to go to the Settings dialog. 
         */
        public static final int permission_setting=0x7f060044;
        /**  Title for a permission failed dialog. 
         */
        public static final int permission_title_permission_failed=0x7f060045;
        /**  Title for a permission rationale dialog. 
         */
        public static final int permission_title_permission_rationale=0x7f060046;
    }
    public static final class style {
        
        public static final int AppBaseTheme=0x7f070003;
        
        public static final int AppTheme=0x7f07002a;
    }
}
