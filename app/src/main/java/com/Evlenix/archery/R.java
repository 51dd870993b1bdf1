package com.Evlenix.archery;

public final class R {
    public static final class drawable {
        public static final int app_banner=0x7f010000;
        public static final int notify_panel_notification_icon_bg=0x7f010001;
        public static final int unity_static_splash=0x7f010002;
    }
    public static final class id {
        public static final int appIcon=0x7f020000;
        public static final int approveCellular=0x7f020001;
        public static final int buttonRow=0x7f020002;
        public static final int cancelButton=0x7f020003;
        public static final int description=0x7f020004;
        public static final int downloaderDashboard=0x7f020005;
        public static final int notificationLayout=0x7f020006;
        public static final int pauseButton=0x7f020007;
        public static final int progressAsFraction=0x7f020008;
        public static final int progressAsPercentage=0x7f020009;
        public static final int progressAverageSpeed=0x7f02000a;
        public static final int progressBar=0x7f02000b;
        public static final int progressTimeRemaining=0x7f02000c;
        public static final int progress_bar=0x7f02000d;
        public static final int resumeOverCellular=0x7f02000e;
        public static final int splashImage=0x7f02000f;
        public static final int statusText=0x7f020010;
        public static final int textPausedParagraph1=0x7f020011;
        public static final int textPausedParagraph2=0x7f020012;
        public static final int time_remaining=0x7f020013;
        public static final int title=0x7f020014;
        public static final int wifiSettingsButton=0x7f020015;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int status_bar_ongoing_event_progress_bar=0x7f030001;
    }
    public static final class mipmap {
        public static final int app_icon=0x7f040000;
        public static final int app_icon_round=0x7f040001;
    }
    public static final class raw {
        public static final int channel=0x7f050000;
        public static final int gamesdk=0x7f050001;
        public static final int pt=0x7f050002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int kilobytes_per_second=0x7f060001;
        public static final int notification_download_complete=0x7f060002;
        public static final int notification_download_failed=0x7f060003;
        public static final int state_completed=0x7f060004;
        public static final int state_connecting=0x7f060005;
        public static final int state_downloading=0x7f060006;
        public static final int state_failed=0x7f060007;
        public static final int state_failed_cancelled=0x7f060008;
        public static final int state_failed_fetching_url=0x7f060009;
        public static final int state_failed_sdcard_full=0x7f06000a;
        public static final int state_failed_unlicensed=0x7f06000b;
        public static final int state_fetching_url=0x7f06000c;
        public static final int state_idle=0x7f06000d;
        public static final int state_paused_by_request=0x7f06000e;
        public static final int state_paused_network_setup_failure=0x7f06000f;
        public static final int state_paused_network_unavailable=0x7f060010;
        public static final int state_paused_roaming=0x7f060011;
        public static final int state_paused_sdcard_unavailable=0x7f060012;
        public static final int state_paused_wifi_disabled=0x7f060013;
        public static final int state_paused_wifi_unavailable=0x7f060014;
        public static final int state_unknown=0x7f060015;
        public static final int text_button_cancel=0x7f060016;
        public static final int text_button_cancel_verify=0x7f060017;
        public static final int text_button_pause=0x7f060018;
        public static final int text_button_resume=0x7f060019;
        public static final int text_button_resume_cellular=0x7f06001a;
        public static final int text_button_wifi_settings=0x7f06001b;
        public static final int text_paused_cellular=0x7f06001c;
        public static final int text_paused_cellular_2=0x7f06001d;
        public static final int text_validation_complete=0x7f06001e;
        public static final int text_validation_failed=0x7f06001f;
        public static final int text_verifying_download=0x7f060020;
        public static final int time_remaining=0x7f060021;
        public static final int time_remaining_notification=0x7f060022;
    }
    public static final class style {
        public static final int BaseUnityTheme=0x7f070000;
        public static final int ButtonBackground=0x7f070001;
        public static final int NotificationText=0x7f070002;
        public static final int NotificationTextSecondary=0x7f070003;
        public static final int NotificationTextShadow=0x7f070004;
        public static final int NotificationTitle=0x7f070005;
        public static final int UnityThemeSelector=0x7f070006;
        public static final int UnityThemeSelector_Translucent=0x7f070007;
    }
    public R() {
        super();
    }
}
