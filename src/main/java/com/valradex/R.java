package com.valradex;

public final class R {
    public static final class array {
        public static final int Colors=0x7f070000;
        public static final int Order=0x7f070001;
        public static final int transmitters=0x7f070002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int bottom_background=0x7f050000;
        public static final int control_background=0x7f050002;
        public static final int data_view_background=0x7f050001;
    }
    public static final class drawable {
        public static final int antena_caption=0x7f020000;
        public static final int antena_caption_new=0x7f020001;
        public static final int austria=0x7f020002;
        public static final int czech=0x7f020003;
        public static final int dvbt_logo=0x7f020004;
        public static final int hungary=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int poland=0x7f020007;
        public static final int slovak=0x7f020008;
        public static final int ukraine=0x7f020009;
    }
    public static final class id {
        public static final int ImageView01=0x7f090014;
        public static final int TransmitterListName=0x7f090011;
        public static final int aa_about=0x7f090019;
        public static final int aa_elevation_profile=0x7f09001b;
        public static final int aa_settings=0x7f09001a;
        public static final int about=0x7f09001d;
        public static final int checkboxAUT=0x7f090008;
        public static final int checkboxCZE=0x7f090005;
        public static final int checkboxColor=0x7f09000c;
        public static final int checkboxHUN=0x7f090007;
        public static final int checkboxPOL=0x7f090006;
        public static final int checkboxSVK=0x7f090004;
        public static final int checkboxSound=0x7f09000b;
        public static final int checkboxUKR=0x7f090009;
        public static final int checkboxVibration=0x7f09000a;
        public static final int color=0x7f09001c;
        public static final int desiredAngleRange=0x7f09000d;
        public static final int getNewLocationButton=0x7f090013;
        public static final int locationStatus=0x7f090015;
        public static final int locationStatusName=0x7f090001;
        public static final int lockedLocation=0x7f090017;
        public static final int lockedlocationName=0x7f090016;
        public static final int mySimpleXYPlot=0x7f090000;
        public static final int row_icon=0x7f09000f;
        public static final int row_text=0x7f090010;
        public static final int seekbar=0x7f09000e;
        public static final int settings=0x7f09001e;
        public static final int spinnerColor=0x7f090003;
        public static final int spinnerOrder=0x7f090002;
        public static final int transmitterList=0x7f090012;
        public static final int useLocationButton=0x7f090018;
    }
    public static final class layout {
        public static final int map_and_elevation_profile=0x7f030000;
        public static final int settings=0x7f030001;
        public static final int simple_list_item_1=0x7f030002;
        public static final int transmitter_list=0x7f030003;
        public static final int user_location=0x7f030004;
    }
    public static final class menu {
        public static final int align_activity_options_menu=0x7f080000;
        public static final int first_menu=0x7f080001;
        public static final int user_location_menu=0x7f080002;
    }
    public static final class raw {
        public static final int beep8=0x7f040000;
    }
    public static final class string {
        public static final int About_message=0x7f06003b;
        public static final int Austria=0x7f060033;
        public static final int CanNotObtainElevationData=0x7f06004e;
        public static final int CardinalDirectionsE=0x7f060041;
        public static final int CardinalDirectionsENE=0x7f060040;
        public static final int CardinalDirectionsESE=0x7f060042;
        public static final int CardinalDirectionsN=0x7f06003d;
        public static final int CardinalDirectionsNE=0x7f06003f;
        public static final int CardinalDirectionsNNE=0x7f06003e;
        public static final int CardinalDirectionsNNW=0x7f06004c;
        public static final int CardinalDirectionsNW=0x7f06004b;
        public static final int CardinalDirectionsS=0x7f060045;
        public static final int CardinalDirectionsSE=0x7f060043;
        public static final int CardinalDirectionsSSE=0x7f060044;
        public static final int CardinalDirectionsSSW=0x7f060046;
        public static final int CardinalDirectionsSW=0x7f060047;
        public static final int CardinalDirectionsW=0x7f060049;
        public static final int CardinalDirectionsWNW=0x7f06004a;
        public static final int CardinalDirectionsWSW=0x7f060048;
        public static final int CorrectDirectionIndication=0x7f060039;
        public static final int Countries_of_interest=0x7f060038;
        public static final int CzechRepublic=0x7f060030;
        public static final int DesiredAngleRange=0x7f06003a;
        public static final int DistanceLabelKilometers=0x7f060051;
        public static final int DistanceLabelMeters=0x7f060052;
        public static final int ElevationLabel=0x7f060050;
        public static final int ElevationProfile=0x7f06004f;
        public static final int Hungary=0x7f060032;
        public static final int InWords=0x7f06003c;
        public static final int InternetConnectionNotAvailable=0x7f06004d;
        public static final int Poland=0x7f060031;
        public static final int Slovakia=0x7f06002f;
        public static final int Ukraine=0x7f060034;
        public static final int WaitForGps=0x7f060035;
        public static final int about=0x7f06001f;
        public static final int accuracy=0x7f060002;
        public static final int altitude=0x7f060013;
        public static final int altitudeAboveSeaLevel=0x7f06000b;
        public static final int app_name=0x7f060000;
        public static final int arrow_color=0x7f06001e;
        public static final int bearing=0x7f060015;
        public static final int channel=0x7f060010;
        public static final int city=0x7f06000e;
        public static final int color_indication=0x7f060028;
        public static final int country=0x7f06000d;
        public static final int dipolLength=0x7f060019;
        public static final int distance=0x7f060012;
        public static final int distance_in_list_all=0x7f060003;
        public static final int erp=0x7f060016;
        public static final int erp_dbw=0x7f060017;
        public static final int frequencies=0x7f060018;
        public static final int get_new_location=0x7f06000a;
        public static final int gps_disabled_message_caption=0x7f060021;
        public static final int gps_disabled_message_text=0x7f060022;
        public static final int gps_status=0x7f060001;
        public static final int horizontal=0x7f06001c;
        public static final int introduction_message_body1=0x7f06002a;
        public static final int introduction_message_body2=0x7f06002b;
        public static final int introduction_message_body3=0x7f06002c;
        public static final int introduction_message_body4=0x7f06002d;
        public static final int introduction_message_body5=0x7f06002e;
        public static final int introduction_message_caption=0x7f060029;
        public static final int km_in_list_all=0x7f060004;
        public static final int kw=0x7f060006;
        public static final int latitude=0x7f06001a;
        public static final int locked_location=0x7f060007;
        public static final int longitude=0x7f06001b;
        public static final int multiplex=0x7f060014;
        public static final int no=0x7f060024;
        public static final int polarization=0x7f060011;
        public static final int power_in_list_all=0x7f060005;
        public static final int right_bearing_indication=0x7f060025;
        public static final int settings=0x7f060036;
        public static final int sound_indication=0x7f060027;
        public static final int transmitter=0x7f06000f;
        public static final int transmitter_details=0x7f06000c;
        public static final int transmitter_list=0x7f060009;
        public static final int transmitter_order=0x7f060037;
        public static final int use_location=0x7f060008;
        public static final int version=0x7f060020;
        public static final int vertical=0x7f06001d;
        public static final int vibration_indication=0x7f060026;
        public static final int yes=0x7f060023;
    }
}
