package com.welnoto.pricenotifier;

public final class R {
    public static final class xml {
        public static final int pref_data_sync=0x7f040000;
        public static final int pref_general=0x7f040001;
        public static final int pref_headers=0x7f040002;
        public static final int pref_notification=0x7f040003;
    }
    public static final class style {
        public static final int APNTheme=0x7f050001;
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050002;
        public static final int ButtonAPNTheme=0x7f050003;
        public static final int ImageButtonAPNTheme=0x7f050004;
        public static final int RatingBarAPNTheme=0x7f050005;
        public static final int RatingBarSmallAPNTheme=0x7f050006;
        public static final int _APNTheme=0x7f050007;
    }
    public static final class string {
        public static final int action_settings=0x7f0a0000;
        public static final int app_name=0x7f0a0001;
        public static final int barcode_error=0x7f0a0002;
        public static final int camera_error=0x7f0a0003;
        public static final int details=0x7f0a0004;
        public static final int emailcharset=0x7f0a0005;
        public static final int emailhint=0x7f0a0006;
        public static final int emaillabel=0x7f0a0007;
        public static final int emailnote=0x7f0a0008;
        public static final int emailsignature=0x7f0a0009;
        public static final int emailtitle=0x7f0a000a;
        public static final int emptylist_warning=0x7f0a000b;
        public static final int hightag=0x7f0a000c;
        public static final int image_title=0x7f0a000d;
        public static final int intervalHour=0x7f0a000e;
        public static final int intervalMin=0x7f0a000f;
        public static final int intervalSecond=0x7f0a0010;
        public static final int intervalwarning=0x7f0a0011;
        public static final int itemformatstring=0x7f0a0012;
        public static final int lowtag=0x7f0a0013;
        public static final int menuiconhint=0x7f0a0014;
        public static final int pref_default_display_name=0x7f0a0015;
        public static final int pref_description_social_recommendations=0x7f0a0016;
        public static final int pref_header_data_sync=0x7f0a0017;
        public static final int pref_header_general=0x7f0a0018;
        public static final int pref_header_notifications=0x7f0a0019;
        public static final int pref_ringtone_silent=0x7f0a001a;
        public static final int pref_title_add_friends_to_messages=0x7f0a001b;
        public static final int pref_title_display_name=0x7f0a001c;
        public static final int pref_title_new_message_notifications=0x7f0a001d;
        public static final int pref_title_ringtone=0x7f0a001e;
        public static final int pref_title_social_recommendations=0x7f0a001f;
        public static final int pref_title_sync_frequency=0x7f0a0020;
        public static final int pref_title_system_sync_settings=0x7f0a0021;
        public static final int pref_title_vibrate=0x7f0a0022;
        public static final int pricedroplabel=0x7f0a0023;
        public static final int pricedropnotify=0x7f0a0024;
        public static final int priceinputhint=0x7f0a0025;
        public static final int pricestatusimg=0x7f0a0026;
        public static final int pricetag=0x7f0a0027;
        public static final int progressdialogsearch=0x7f0a0028;
        public static final int pushmessagecheckbox=0x7f0a0029;
        public static final int pushmsgformatdrop=0x7f0a002a;
        public static final int pushmsgformattrigger=0x7f0a002b;
        public static final int ratinglabel=0x7f0a002c;
        public static final int regionlabel=0x7f0a002d;
        public static final int regiontitle=0x7f0a002e;
        public static final int runservice_setting=0x7f0a002f;
        public static final int searchcancel=0x7f0a0030;
        public static final int searchcgetmore=0x7f0a0031;
        public static final int searchchecktext=0x7f0a0032;
        public static final int searchdone=0x7f0a0033;
        public static final int searchiconhint=0x7f0a0034;
        public static final int searchinput_hint=0x7f0a0035;
        public static final int serviceintervaltext_setting=0x7f0a0036;
        public static final int servicetab=0x7f0a0037;
        public static final int settingsaved=0x7f0a0038;
        public static final int title_activity_bar_code_scanner=0x7f0a0039;
        public static final int title_activity_search=0x7f0a003a;
        public static final int title_activity_settings=0x7f0a003b;
        public static final int triggerednotify=0x7f0a003c;
        public static final int triggertag=0x7f0a003d;
        public static final int viewlist_delete=0x7f0a003e;
        public static final int viewlist_open=0x7f0a003f;
        public static final int viewlist_update=0x7f0a0040;
        public static final int wifiOnlyLabel=0x7f0a0041;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
        public static final int viewlistmenu=0x7f0b0001;
    }
    public static final class layout {
        public static final int activity_bar_code_scanner=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_settings=0x7f030002;
        public static final int amznlist_layout=0x7f030003;
        public static final int merge_camera_preview_view_finder=0x7f030004;
        public static final int searchlist_layout=0x7f030005;
    }
    public static final class integer {
        public static final int starsnumber=0x7f090000;
        public static final int viewfinder_border_length=0x7f090001;
        public static final int viewfinder_border_width=0x7f090002;
    }
    public static final class id {
        public static final int action_settings=0x7f0c0038;
        public static final int amznlistlayout=0x7f0c0026;
        public static final int bar1=0x7f0c000c;
        public static final int bar2=0x7f0c0018;
        public static final int bar3=0x7f0c001d;
        public static final int bar4=0x7f0c0022;
        public static final int bar5=0x7f0c0024;
        public static final int camera_preview=0x7f0c0000;
        public static final int clear_text_btn=0x7f0c0005;
        public static final int edittextframe=0x7f0c0003;
        public static final int emailAddress=0x7f0c0019;
        public static final int emailEnable=0x7f0c0017;
        public static final int emailNote=0x7f0c001a;
        public static final int emaillabel=0x7f0c0016;
        public static final int high=0x7f0c0032;
        public static final int hightag=0x7f0c0033;
        public static final int intervalHour=0x7f0c000e;
        public static final int intervalMin=0x7f0c0010;
        public static final int intervalNote=0x7f0c0015;
        public static final int intervalSecond=0x7f0c0012;
        public static final int itemimage=0x7f0c0027;
        public static final int itemname=0x7f0c0028;
        public static final int lastupdate=0x7f0c002d;
        public static final int low=0x7f0c0031;
        public static final int lowtag=0x7f0c0030;
        public static final int mainListView=0x7f0c0008;
        public static final int mainbottombar=0x7f0c0009;
        public static final int mainlistview=0x7f0c0001;
        public static final int maintopbar=0x7f0c0002;
        public static final int menubutton=0x7f0c0007;
        public static final int price=0x7f0c002b;
        public static final int priceDropEnable=0x7f0c001c;
        public static final int pricePercent=0x7f0c001f;
        public static final int pricedroplabel=0x7f0c001b;
        public static final int priceinputhint=0x7f0c001e;
        public static final int pricestatus=0x7f0c002c;
        public static final int pricetag=0x7f0c002a;
        public static final int pushmessageenable=0x7f0c0020;
        public static final int ratingButton=0x7f0c0025;
        public static final int ratingbar=0x7f0c0029;
        public static final int regionButton=0x7f0c0023;
        public static final int regionlabel=0x7f0c0021;
        public static final int runservicelabel=0x7f0c000a;
        public static final int searchbutton=0x7f0c0006;
        public static final int searchedittext=0x7f0c0004;
        public static final int selectbox=0x7f0c0037;
        public static final int serviceRunEnable=0x7f0c000b;
        public static final int textView1=0x7f0c000d;
        public static final int textViewHour=0x7f0c000f;
        public static final int textViewMin=0x7f0c0011;
        public static final int textViewSecond=0x7f0c0013;
        public static final int trigger=0x7f0c002f;
        public static final int triggerinput=0x7f0c0036;
        public static final int triggertag=0x7f0c002e;
        public static final int updatingprogress=0x7f0c0034;
        public static final int view_finder_view=0x7f0c0035;
        public static final int viewlist_delete=0x7f0c003b;
        public static final int viewlist_open=0x7f0c0039;
        public static final int viewlist_update=0x7f0c003a;
        public static final int wifiOnlyEnable=0x7f0c0014;
    }
    public static final class drawable {
        public static final int apntheme_activated_background_holo_light=0x7f020000;
        public static final int apntheme_btn_check_holo_light=0x7f020001;
        public static final int apntheme_btn_check_off_disabled_focused_holo_light=0x7f020002;
        public static final int apntheme_btn_check_off_disabled_holo_light=0x7f020003;
        public static final int apntheme_btn_check_off_focused_holo_light=0x7f020004;
        public static final int apntheme_btn_check_off_holo_light=0x7f020005;
        public static final int apntheme_btn_check_off_pressed_holo_light=0x7f020006;
        public static final int apntheme_btn_check_on_disabled_focused_holo_light=0x7f020007;
        public static final int apntheme_btn_check_on_disabled_holo_light=0x7f020008;
        public static final int apntheme_btn_check_on_focused_holo_light=0x7f020009;
        public static final int apntheme_btn_check_on_holo_light=0x7f02000a;
        public static final int apntheme_btn_check_on_pressed_holo_light=0x7f02000b;
        public static final int apntheme_btn_default_disabled_focused_holo_light=0x7f02000c;
        public static final int apntheme_btn_default_disabled_holo_light=0x7f02000d;
        public static final int apntheme_btn_default_focused_holo_light=0x7f02000e;
        public static final int apntheme_btn_default_holo_light=0x7f02000f;
        public static final int apntheme_btn_default_normal_holo_light=0x7f020010;
        public static final int apntheme_btn_default_pressed_holo_light=0x7f020011;
        public static final int apntheme_btn_rating_star_off_focused_holo_light=0x7f020012;
        public static final int apntheme_btn_rating_star_off_normal_holo_light=0x7f020013;
        public static final int apntheme_btn_rating_star_off_pressed_holo_light=0x7f020014;
        public static final int apntheme_btn_rating_star_on_focused_holo_light=0x7f020015;
        public static final int apntheme_btn_rating_star_on_normal_holo_light=0x7f020016;
        public static final int apntheme_btn_rating_star_on_pressed_holo_light=0x7f020017;
        public static final int apntheme_edit_text_holo_light=0x7f020018;
        public static final int apntheme_item_background_holo_light=0x7f020019;
        public static final int apntheme_list_activated_holo=0x7f02001a;
        public static final int apntheme_list_focused_holo=0x7f02001b;
        public static final int apntheme_list_longpressed_holo=0x7f02001c;
        public static final int apntheme_list_pressed_holo_light=0x7f02001d;
        public static final int apntheme_list_selector_background_transition_holo_light=0x7f02001e;
        public static final int apntheme_list_selector_disabled_holo_light=0x7f02001f;
        public static final int apntheme_list_selector_holo_light=0x7f020020;
        public static final int apntheme_rate_star_small_half_holo_light=0x7f020021;
        public static final int apntheme_rate_star_small_off_holo_light=0x7f020022;
        public static final int apntheme_rate_star_small_on_holo_light=0x7f020023;
        public static final int apntheme_ratingbar_full_empty_holo_light=0x7f020024;
        public static final int apntheme_ratingbar_full_filled_holo_light=0x7f020025;
        public static final int apntheme_ratingbar_full_holo_light=0x7f020026;
        public static final int apntheme_ratingbar_small_holo_light=0x7f020027;
        public static final int apntheme_textfield_activated_holo_light=0x7f020028;
        public static final int apntheme_textfield_default_holo_light=0x7f020029;
        public static final int apntheme_textfield_disabled_focused_holo_light=0x7f02002a;
        public static final int apntheme_textfield_disabled_holo_light=0x7f02002b;
        public static final int apntheme_textfield_focused_holo_light=0x7f02002c;
        public static final int barcode=0x7f02002d;
        public static final int delete_text_btn=0x7f02002e;
        public static final int edit_128_blue=0x7f02002f;
        public static final int ic_launcher=0x7f020030;
        public static final int menuicon=0x7f020031;
        public static final int pricedownarrow=0x7f020032;
        public static final int pricenochange=0x7f020033;
        public static final int pricetrigger=0x7f020034;
        public static final int priceuparrow=0x7f020035;
        public static final int searchicon=0x7f020036;
        public static final int setting_blue_128=0x7f020037;
        public static final int updateicon_128_blue=0x7f020038;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int cleartexticon_size=0x7f060002;
        public static final int image_size=0x7f060003;
        public static final int imgbuttonsize=0x7f060004;
        public static final int itembottommargin=0x7f060005;
        public static final int menuicon_size=0x7f060006;
        public static final int pricestatus=0x7f060007;
        public static final int searchedit_margin=0x7f060008;
        public static final int searchicon_size=0x7f060009;
        public static final int starsmaxhight=0x7f06000a;
    }
    public static final class color {
        public static final int apntheme_color=0x7f080000;
        public static final int viewfinder_border=0x7f080001;
        public static final int viewfinder_laser=0x7f080002;
        public static final int viewfinder_mask=0x7f080003;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int pref_example_list_titles=0x7f070000;
        public static final int pref_example_list_values=0x7f070001;
        public static final int pref_sync_frequency_titles=0x7f070002;
        public static final int pref_sync_frequency_values=0x7f070003;
    }
}
