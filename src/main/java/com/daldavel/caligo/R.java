package com.daldavel.caligo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int DownloadExitButton=0x7f060005;
        public static final int download_status_text=0x7f060006;
        public static final int glsurfaceview=0x7f060000;
        public static final int hideDViewContainer=0x7f060003;
        public static final int hideInputContainer=0x7f060001;
        public static final int image_background=0x7f060004;
        public static final int progress_download=0x7f060007;
        public static final int userinput=0x7f060002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int cave=0x7f040000;
        public static final int desert=0x7f040001;
        public static final int ending=0x7f040002;
        public static final int forest=0x7f040003;
        public static final int map=0x7f040004;
        public static final int openning=0x7f040005;
        public static final int title=0x7f040006;
        public static final int town=0x7f040007;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
