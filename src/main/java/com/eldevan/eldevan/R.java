package com.eldevan.eldevan;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int self_color = 2130904012;
  }

  public static final class color {
    private color() {}

    public static int RGB_EFEFF4 = 2131034112;
    public static int aliceblue = 2131034140;
    public static int antiquewhite = 2131034143;
    public static int aqua = 2131034144;
    public static int aquamarine = 2131034145;
    public static int azure = 2131034146;
    public static int beige = 2131034151;
    public static int bisque = 2131034152;
    public static int black = 2131034153;
    public static int blanchedalmond = 2131034154;
    public static int blue = 2131034155;
    public static int blueviolet = 2131034156;
    public static int brown = 2131034163;
    public static int burlywood = 2131034164;
    public static int cadetblue = 2131034167;
    public static int chartreuse = 2131034174;
    public static int chocolate = 2131034175;
    public static int colorAccent = 2131034176;
    public static int colorPrimary = 2131034177;
    public static int colorPrimaryDark = 2131034178;
    public static int color_666666 = 2131034179;
    public static int color_E6E6E6 = 2131034180;
    public static int coral = 2131034181;
    public static int cornflowerblue = 2131034182;
    public static int cornsilk = 2131034183;
    public static int crimson = 2131034184;
    public static int cyan = 2131034185;
    public static int darkblue = 2131034186;
    public static int darkcyan = 2131034187;
    public static int darkgoldenrod = 2131034188;
    public static int darkgray = 2131034189;
    public static int darkgreen = 2131034190;
    public static int darkkhaki = 2131034191;
    public static int darkmagenta = 2131034192;
    public static int darkolivegreen = 2131034193;
    public static int darkorange = 2131034194;
    public static int darkorchid = 2131034195;
    public static int darkred = 2131034196;
    public static int darksalmon = 2131034197;
    public static int darkseagreen = 2131034198;
    public static int darkslateblue = 2131034199;
    public static int darkslategray = 2131034200;
    public static int darkslategrey = 2131034201;
    public static int darkturquoise = 2131034202;
    public static int darkviolet = 2131034203;
    public static int deeppink = 2131034204;
    public static int deepskyblue = 2131034205;
    public static int dimgray = 2131034248;
    public static int dimgrey = 2131034249;
    public static int dodgerblue = 2131034250;
    public static int firebrick = 2131034253;
    public static int floralwhite = 2131034254;
    public static int forestgreen = 2131034257;
    public static int fuchsia = 2131034258;
    public static int gainsboro = 2131034259;
    public static int ghostwhite = 2131034260;
    public static int gold = 2131034261;
    public static int goldenrod = 2131034262;
    public static int gray = 2131034263;
    public static int green = 2131034264;
    public static int greenyellow = 2131034265;
    public static int grey = 2131034266;
    public static int honeydew = 2131034269;
    public static int hotpink = 2131034270;
    public static int indianred = 2131034271;
    public static int indigo = 2131034272;
    public static int ivory = 2131034273;
    public static int khaki = 2131034274;
    public static int lavender = 2131034275;
    public static int lavenderblush = 2131034276;
    public static int lawngreen = 2131034277;
    public static int lemonchiffon = 2131034278;
    public static int lightblue = 2131034279;
    public static int lightcoral = 2131034280;
    public static int lightcyan = 2131034281;
    public static int lightgoldenrodyellow = 2131034282;
    public static int lightgray = 2131034283;
    public static int lightgreen = 2131034284;
    public static int lightgrey = 2131034285;
    public static int lightpink = 2131034286;
    public static int lightsalmon = 2131034287;
    public static int lightseagreen = 2131034288;
    public static int lightskyblue = 2131034289;
    public static int lightslategray = 2131034290;
    public static int lightslategrey = 2131034291;
    public static int lightsteelblue = 2131034292;
    public static int lightyellow = 2131034293;
    public static int lime = 2131034294;
    public static int limegreen = 2131034295;
    public static int linen = 2131034296;
    public static int magenta = 2131034732;
    public static int maroon = 2131034733;
    public static int mediumaquamarine = 2131034898;
    public static int mediumblue = 2131034899;
    public static int mediumorchid = 2131034900;
    public static int mediumpurple = 2131034901;
    public static int mediumseagreen = 2131034902;
    public static int mediumslateblue = 2131034903;
    public static int mediumspringgreen = 2131034904;
    public static int mediumturquoise = 2131034905;
    public static int mediumvioletred = 2131034906;
    public static int midnightblue = 2131034907;
    public static int mintcream = 2131034908;
    public static int mistyrose = 2131034909;
    public static int moccasin = 2131034910;
    public static int navajowhite = 2131034966;
    public static int navy = 2131034967;
    public static int oldlace = 2131034970;
    public static int olive = 2131034971;
    public static int olivedrab = 2131034972;
    public static int orange = 2131034973;
    public static int orangered = 2131034974;
    public static int orchid = 2131034975;
    public static int palegoldenrod = 2131034976;
    public static int palegreen = 2131034977;
    public static int paleturquoise = 2131034978;
    public static int palevioletred = 2131034979;
    public static int papayawhip = 2131034980;
    public static int peachpuff = 2131034981;
    public static int peru = 2131034982;
    public static int pink = 2131034983;
    public static int plum = 2131034984;
    public static int powderblue = 2131034985;
    public static int purple = 2131034994;
    public static int purple_200 = 2131034995;
    public static int purple_500 = 2131034996;
    public static int purple_700 = 2131034997;
    public static int red = 2131034998;
    public static int rosybrown = 2131035001;
    public static int royalblue = 2131035002;
    public static int saddlebrown = 2131035003;
    public static int salmon = 2131035004;
    public static int sandybrown = 2131035005;
    public static int seagreen = 2131035006;
    public static int seashell = 2131035007;
    public static int sienna = 2131035012;
    public static int silver = 2131035013;
    public static int skyblue = 2131035014;
    public static int slateblue = 2131035015;
    public static int slategray = 2131035016;
    public static int slategrey = 2131035017;
    public static int snow = 2131035018;
    public static int springgreen = 2131035019;
    public static int steelblue = 2131035020;
    public static int tan = 2131035027;
    public static int teal = 2131035028;
    public static int teal_200 = 2131035029;
    public static int teal_700 = 2131035030;
    public static int thistle = 2131035031;
    public static int tomato = 2131035032;
    public static int turquoise = 2131035035;
    public static int violet = 2131035036;
    public static int wheat = 2131035037;
    public static int white = 2131035038;
    public static int whitesmoke = 2131035039;
    public static int yellow = 2131035040;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_dialog_btn = 2131165306;
    public static int bg_dialog_btn_left = 2131165307;
    public static int bg_dialog_btn_right = 2131165308;
    public static int ic_icon_background = 2131165331;
    public static int ic_icon_foreground = 2131165332;
    public static int ic_launcher_background = 2131165334;
    public static int ic_launcher_foreground = 2131165335;
    public static int ic_loading_logo = 2131165336;
    public static int shape_corner = 2131165418;
  }

  public static final class id {
    private id() {}

    public static int bt_ok = 2131230821;
    public static int iv_icon = 2131230954;
    public static int ll_body = 2131230967;
    public static int main = 2131230969;
    public static int message = 2131230995;
    public static int no = 2131231041;
    public static int tv_1080 = 2131231208;
    public static int tv_480 = 2131231209;
    public static int tv_720 = 2131231210;
    public static int tv_content = 2131231211;
    public static int tv_context = 2131231212;
    public static int tv_disabled = 2131231213;
    public static int tv_enabled = 2131231214;
    public static int tv_stop = 2131231215;
    public static int tv_text = 2131231216;
    public static int tv_title = 2131231217;
    public static int web_view = 2131231233;
    public static int yes = 2131231243;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131427356;
    public static int activity_webview = 2131427357;
    public static int dialog_confirm = 2131427374;
    public static int dialog_loading = 2131427375;
    public static int dialog_tips = 2131427376;
    public static int notifaction_layout = 2131427430;
    public static int pop_enabled_layout = 2131427437;
    public static int pop_picker_layout = 2131427438;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_icon = 2131558400;
    public static int ic_icon_foreground = 2131558401;
    public static int ic_icon_round = 2131558402;
    public static int ic_launcher = 2131558403;
    public static int ic_launcher_round = 2131558404;
  }

  public static final class string {
    private string() {}

    public static int accept = 2131689499;
    public static int app_name = 2131689501;
    public static int auto = 2131689503;
    public static int cancel = 2131689517;
    public static int confirm_downloaded_install = 2131689522;
    public static int confirm_update = 2131689523;
    public static int confirm_update_version = 2131689524;
    public static int custom = 2131689525;
    public static int date = 2131689526;
    public static int disabled = 2131689527;
    public static int download_fail = 2131689528;
    public static int download_ing = 2131689529;
    public static int download_start = 2131689530;
    public static int download_success = 2131689531;
    public static int enabled = 2131689532;
    public static int error_get_version = 2131689534;
    public static int error_network = 2131689536;
    public static int file_select = 2131689540;
    public static int full_mode = 2131689541;
    public static int height = 2131689542;
    public static int mirror_resolution = 2131689584;
    public static int ok = 2131689649;
    public static int privacy_policy = 2131689655;
    public static int product = 2131689656;
    public static int refuse = 2131689657;
    public static int resolution = 2131689658;
    public static int screen_height = 2131689659;
    public static int screen_info = 2131689660;
    public static int screen_rate = 2131689661;
    public static int screen_width = 2131689662;
    public static int service_notification_context = 2131689667;
    public static int service_notification_title = 2131689668;
    public static int start = 2131689671;
    public static int stop = 2131689673;
    public static int tips = 2131689674;
    public static int tips_connected_device = 2131689675;
    public static int tips_custom_resolutions = 2131689676;
    public static int tips_disconnected_device = 2131689677;
    public static int tips_effect_restart = 2131689678;
    public static int tips_fw_updating_attention = 2131689679;
    public static int tips_latest_version = 2131689680;
    public static int tips_permission_float = 2131689681;
    public static int tips_permission_sd = 2131689682;
    public static int tips_recording = 2131689683;
    public static int title_about = 2131689684;
    public static int title_parameter = 2131689685;
    public static int title_service_start = 2131689686;
    public static int title_service_stop = 2131689687;
    public static int title_setting = 2131689688;
    public static int title_transmission = 2131689689;
    public static int title_upgrade = 2131689690;
    public static int transfer_ing = 2131689691;
    public static int update_fail = 2131689692;
    public static int update_ing = 2131689693;
    public static int update_local = 2131689694;
    public static int update_online = 2131689695;
    public static int update_start = 2131689696;
    public static int update_success = 2131689697;
    public static int update_success_exit = 2131689698;
    public static int version = 2131689699;
    public static int version_check = 2131689700;
    public static int version_current = 2131689701;
    public static int vertical_auto_revolve = 2131689702;
    public static int vertical_mode = 2131689703;
    public static int width = 2131689704;
  }

  public static final class style {
    private style() {}

    public static int Animation = 2131755010;
    public static int AppTheme = 2131755020;
    public static int Base_Theme_MyApplication = 2131755130;
    public static int CustomDialog = 2131755301;
    public static int Theme = 2131755535;
    public static int Theme_EldeVan = 2131755564;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] RoundBackChange = {
      2130904012
    };
    public static int RoundBackChange_self_color = 0;
  }

  public static final class xml {
    private xml() {}

    public static int accessory_filter = 2131886080;
    public static int backup_rules = 2131886081;
    public static int data_extraction_rules = 2131886082;
    public static int device_filter = 2131886083;
    public static int file_paths = 2131886084;
  }
}
