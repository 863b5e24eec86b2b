package com.elvitia.machine;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int cycle = 2130771992;
        public static int shake = 2130772011;
    }

    public static final class attr {
        private attr() {}

        public static int dialcolor = 2130968938;
        public static int pos = 2130969459;
    }

    public static final class color {
        private color() {}

        public static int black = 2131099681;
        public static int blue = 2131099682;
        public static int gray = 2131099744;
        public static int green = 2131099745;
        public static int red = 2131100278;
        public static int white = 2131100293;
    }

    public static final class drawable {
        private drawable() {}

        public static int baseline_chat_bubble_24 = 2131230842;
        public static int bg_blue = 2131230843;
        public static int bg_border_00bcc5 = 2131230844;
        public static int bg_border_00bdc5 = 2131230845;
        public static int bg_border_00c59e = 2131230846;
        public static int bg_border_6a6ebe = 2131230847;
        public static int bg_border_985093 = 2131230848;
        public static int bg_border_blue = 2131230849;
        public static int bg_border_gray = 2131230850;
        public static int bg_btn = 2131230851;
        public static int bg_countdown_time = 2131230852;
        public static int bg_gray = 2131230853;
        public static int bg_gray2 = 2131230854;
        public static int bg_gray3 = 2131230855;
        public static int bg_gray5 = 2131230856;
        public static int bg_progress = 2131230857;
        public static int bg_while = 2131230858;
        public static int button_selector = 2131230869;
        public static int button_selector_grey = 2131230870;
        public static int et_round = 2131230877;
        public static int ic_launcher_background = 2131230882;
        public static int ic_launcher_foreground = 2131230883;
        public static int selector = 2131230969;
    }

    public static final class id {
        private id() {}

        public static int ProgressView = 2131296268;
        public static int account_et = 2131296311;
        public static int account_ll = 2131296312;
        public static int address_et = 2131296336;
        public static int address_ll = 2131296337;
        public static int address_tv = 2131296338;
        public static int back_iv = 2131296357;
        public static int balance_tv = 2131296358;
        public static int banquan_tv = 2131296359;
        public static int book_success_tv = 2131296366;
        public static int borrow_books_cl = 2131296367;
        public static int borrow_books_tv = 2131296368;
        public static int btn1 = 2131296374;
        public static int btn2 = 2131296375;
        public static int camera_textureview = 2131296381;
        public static int cancel_btn = 2131296382;
        public static int close_iv = 2131296401;
        public static int commpay_ll = 2131296404;
        public static int config_btn = 2131296406;
        public static int confirm_btn = 2131296407;
        public static int countdown_time_tv = 2131296417;
        public static int ehint_tv = 2131296459;
        public static int etitle_tv = 2131296470;
        public static int face_card_back_iv = 2131296474;
        public static int face_card_cl = 2131296475;
        public static int face_card_iv = 2131296476;
        public static int face_card_tv = 2131296477;
        public static int face_hint_tv1 = 2131296478;
        public static int face_hint_tv2 = 2131296479;
        public static int face_hint_tv3 = 2131296480;
        public static int face_iv = 2131296481;
        public static int face_ll = 2131296482;
        public static int hint11_tv = 2131296511;
        public static int hint12_tv = 2131296512;
        public static int hint_tv = 2131296513;
        public static int home_iv = 2131296516;
        public static int home_red_back_iv = 2131296517;
        public static int ic_card_ll = 2131296520;
        public static int ic_card_tv = 2131296521;
        public static int id_card_cl = 2131296524;
        public static int id_card_iv = 2131296525;
        public static int id_card_ll = 2131296526;
        public static int id_card_tv = 2131296527;
        public static int imageView = 2131296532;
        public static int imageView2 = 2131296533;
        public static int input_code_et = 2131296539;
        public static int item_book = 2131296543;
        public static int item_hint = 2131296544;
        public static int item_view = 2131296546;
        public static int linearLayout = 2131296557;
        public static int ll = 2131296561;
        public static int login_btn = 2131296568;
        public static int login_ll = 2131296569;
        public static int logo_iv = 2131296570;
        public static int modify_tv = 2131296600;
        public static int name_et = 2131296632;
        public static int name_ll = 2131296633;
        public static int now_time_tv = 2131296652;
        public static int number_tv = 2131296653;
        public static int or_cord_ll = 2131296659;
        public static int or_cord_tv = 2131296660;
        public static int password_new_ll = 2131296670;
        public static int password_old_ll = 2131296671;
        public static int phone_et = 2131296677;
        public static int phone_tv1 = 2131296678;
        public static int phone_tv2 = 2131296679;
        public static int poet_card_number_tv = 2131296681;
        public static int pop_verifty_hint1 = 2131296682;
        public static int pop_verifty_hint2 = 2131296683;
        public static int pop_verifty_hint3 = 2131296684;
        public static int pop_verifty_hint4 = 2131296685;
        public static int pop_verifty_iv = 2131296686;
        public static int pop_verifty_ll = 2131296687;
        public static int progressbar = 2131296695;
        public static int pwd_et = 2131296696;
        public static int pwd_ll = 2131296697;
        public static int recyclerView = 2131296701;
        public static int recyclerview = 2131296702;
        public static int register_btn = 2131296703;
        public static int relative_preview = 2131296704;
        public static int remaining_ll = 2131296705;
        public static int remaining_tv = 2131296706;
        public static int returning_books_cl = 2131296707;
        public static int returning_books_iv = 2131296708;
        public static int returning_books_tv = 2131296709;
        public static int round_view = 2131296715;
        public static int scan_back_iv = 2131296722;
        public static int scan_cl = 2131296723;
        public static int scan_iv = 2131296724;
        public static int scan_tv = 2131296725;
        public static int sex_ll = 2131296759;
        public static int sex_tv = 2131296760;
        public static int spinner = 2131296779;
        public static int spinner_commpay = 2131296780;
        public static int spinner_read = 2131296781;
        public static int spinner_rfid = 2131296782;
        public static int spinner_sensor = 2131296783;
        public static int sumbit_btn = 2131296804;
        public static int sumbit_ll = 2131296805;
        public static int textView = 2131296829;
        public static int textView2 = 2131296830;
        public static int textView3 = 2131296831;
        public static int textView4 = 2131296832;
        public static int textView5 = 2131296833;
        public static int tip1_tv = 2131296846;
        public static int tip3_ll = 2131296847;
        public static int tip3_tv = 2131296848;
        public static int tip4_tv = 2131296849;
        public static int tip5_tv = 2131296850;
        public static int title_tv = 2131296854;
        public static int tvColumAddress = 2131296867;
        public static int tvColumDistance = 2131296868;
        public static int tvColumLL = 2131296869;
        public static int tvColumNo = 2131296870;
        public static int unit_tv = 2131296875;
        public static int user_id_card_cl = 2131296879;
        public static int user_id_card_iv = 2131296880;
        public static int user_id_card_tv = 2131296881;
        public static int user_name_tv = 2131296882;
        public static int view11 = 2131296888;
    }

    public static final class layout {
        private layout() {}

        public static int activity_add_card = 2131492892;
        public static int activity_book = 2131492893;
        public static int activity_id_card = 2131492894;
        public static int activity_info = 2131492895;
        public static int activity_main = 2131492896;
        public static int activity_read_id_card = 2131492897;
        public static int activity_setting = 2131492898;
        public static int activity_start = 2131492899;
        public static int activity_test_seral_port = 2131492900;
        public static int activity_verify_readers = 2131492901;
        public static int data_empty = 2131492904;
        public static int head_book_layout = 2131492920;
        public static int head_book_layout2 = 2131492921;
        public static int head_book_status_error_layout = 2131492922;
        public static int item_book = 2131492923;
        public static int item_book_status_error = 2131492924;
        public static int item_spinner = 2131492925;
        public static int item_view = 2131492926;
        public static int popup_layout = 2131492984;
        public static int popup_layout2 = 2131492985;
        public static int popup_layout3 = 2131492986;
        public static int popup_layout4 = 2131492987;
        public static int popup_note_reader = 2131492988;
        public static int popup_verifty_layout = 2131492989;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int app_logo = 2131623936;
        public static int bg_home_bottom = 2131623937;
        public static int bg_home_function1 = 2131623938;
        public static int bg_home_function2 = 2131623939;
        public static int bg_home_function3 = 2131623940;
        public static int bg_home_top = 2131623941;
        public static int bg_page = 2131623942;
        public static int btn_all_d = 2131623943;
        public static int btn_less_normal = 2131623944;
        public static int btn_less_p = 2131623945;
        public static int btn_main_normal = 2131623946;
        public static int btn_main_p = 2131623947;
        public static int btn_main_press = 2131623948;
        public static int home_bg_color1 = 2131623949;
        public static int home_bg_color10 = 2131623950;
        public static int home_bg_color2 = 2131623951;
        public static int home_bg_color3 = 2131623952;
        public static int home_bg_color4 = 2131623953;
        public static int home_bg_color5 = 2131623954;
        public static int home_bg_color6 = 2131623955;
        public static int home_bg_color7 = 2131623956;
        public static int home_bg_color8 = 2131623957;
        public static int home_bg_color9 = 2131623958;
        public static int ic_bg_bottom_pattern = 2131623959;
        public static int ic_icon_success_star = 2131623960;
        public static int ic_launcher = 2131623961;
        public static int ic_launcher_round = 2131623962;
        public static int ic_loading_blue = 2131623963;
        public static int ic_loading_grey = 2131623964;
        public static int ic_mask_success = 2131623965;
        public static int ic_return = 2131623966;
        public static int icon_authentication = 2131623967;
        public static int icon_back_left = 2131623968;
        public static int icon_back_right = 2131623969;
        public static int icon_close = 2131623970;
        public static int icon_def_user = 2131623971;
        public static int icon_face_card = 2131623972;
        public static int icon_home_add_card = 2131623973;
        public static int icon_home_add_card_while = 2131623974;
        public static int icon_home_blue_back = 2131623975;
        public static int icon_home_borrow_books = 2131623976;
        public static int icon_home_borrow_books_while = 2131623977;
        public static int icon_home_info = 2131623978;
        public static int icon_home_info_while = 2131623979;
        public static int icon_home_purple_bacj = 2131623980;
        public static int icon_home_purple_bacj_while = 2131623981;
        public static int icon_home_red_back = 2131623982;
        public static int icon_home_red_back_while = 2131623983;
        public static int icon_home_renew = 2131623984;
        public static int icon_home_returning_books = 2131623985;
        public static int icon_home_returning_books_while = 2131623986;
        public static int icon_home_seach = 2131623987;
        public static int icon_home_seach_while = 2131623988;
        public static int icon_home_top_logo = 2131623989;
        public static int icon_home_top_text = 2131623990;
        public static int icon_id_card = 2131623991;
        public static int icon_input_delete = 2131623992;
        public static int icon_male = 2131623993;
        public static int icon_positioning = 2131623994;
        public static int icon_scan = 2131623995;
        public static int icon_user_id_card = 2131623996;
        public static int icon_ver1 = 2131623997;
        public static int icon_ver2 = 2131623998;
        public static int icon_ver3 = 2131623999;
        public static int icon_ver4 = 2131624000;
        public static int image_open = 2131624001;
        public static int menu_btn_message_pre = 2131624002;
    }

    public static final class raw {
        private raw() {}

        public static int finish = 2131755008;
        public static int scanbook = 2131755009;
        public static int scanorqrcode = 2131755010;
        public static int verify = 2131755011;
        public static int wecome = 2131755012;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820573;
        public static int error_code = 2131820597;
        public static int error_configuration = 2131820598;
        public static int error_security = 2131820600;
        public static int error_unknown = 2131820601;
        public static int hint = 2131820608;
        public static int hint2 = 2131820609;
        public static int hint3 = 2131820610;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_Comdsssmachine = 2131886168;
        public static int Theme_Comdsssmachine = 2131886612;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] DialView = new int[] {R.attr.dialcolor};
        public static int DialView_dialcolor = 0;
        public static int[] ProgressView = new int[] {R.attr.pos};
        public static int ProgressView_pos = 0;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int network_security_config = 2132017154;
    }
}
