package com.tortatix.permission;

public final class R {
    
    private R() { }
    
    public static final class layout {
        public static final int activity_permission_support = 2131492892 ;

        private layout() { }
    }
    
    public static final class string {
        public static final int perm_cancel = 2131689845;
        public static final int perm_confirm = 2131689846;
        public static final int perm_retry = 2131689847;
        public static final int perm_setting = 2131689855 ;
        public static final int perm_warn = 2131689856 ;

        private string() { }
    }
}
