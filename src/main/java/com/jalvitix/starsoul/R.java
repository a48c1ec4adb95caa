package com.jalvitix.starsoul;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int mso_boot_navy = 2130771968;

        private color() {
        }
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int unity_static_splash = 2130837505;

        private drawable() {
        }
    }

    public static final class id {
        public static final int unitySurfaceView = 2130903040;

        private id() {
        }
    }

    public static final class mipmap {
        public static final int app_icon = 2130968576;
        public static final int app_icon_round = 2130968577;
        public static final int ic_launcher_background = 2130968578;
        public static final int ic_launcher_foreground = 2130968579;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int game_view_content_description = 2131034113;
        public static final int starsoul_exit_cancel = 2131034114;
        public static final int starsoul_exit_confirm = 2131034115;
        public static final int starsoul_exit_message = 2131034116;
        public static final int starsoul_exit_title = 2131034117;
        public static final int starsoul_launcher_label = 2131034118;

        private string() {
        }
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131099648;
        public static final int MSOBootTheme = 2131099649;
        public static final int UnityThemeSelector = 2131099650;
        public static final int UnityThemeSelector_Translucent = 2131099651;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131165184;

        private xml() {
        }
    }
}
