/*
 * Holds a table of named int constants and no behavior. Each value is a compile-time constant, so
 * the compiler copies it into every class that uses it. A change here takes effect in those
 * classes only after they are recompiled.
 */
package ui.common;

/**
 * Final and made up only of static fields, so values are read without creating an instance.
 */
public final class ViewIds {

    /**
     * Values are distinct and ascend in declaration order, and the names follow ASCII order, with
     * uppercase names first.
     */
    public static final int ALT = 2131296256;

    public static final int CTRL = 2131296259;

    public static final int FUNCTION = 2131296260;

    public static final int META = 2131296261;

    public static final int SHIFT = 2131296263;

    public static final int SYM = 2131296267;

    /**
     * The gaps between neighbouring values vary, so no value can be derived from another by a
     * fixed offset.
     */
    public static final int action0 = 2131296308;

    public static final int action_bar = 2131296312;

    public static final int action_bar_activity_content = 2131296313;

    public static final int action_bar_container = 2131296314;

    public static final int action_bar_root = 2131296315;

    public static final int action_bar_spinner = 2131296316;

    public static final int action_bar_subtitle = 2131296317;

    public static final int action_bar_title = 2131296318;

    public static final int action_container = 2131296319;

    public static final int action_context_bar = 2131296320;

    public static final int action_divider = 2131296323;

    public static final int action_image = 2131296324;

    public static final int action_menu_divider = 2131296326;

    public static final int action_menu_presenter = 2131296327;

    public static final int action_mode_bar = 2131296328;

    public static final int action_mode_bar_stub = 2131296329;

    public static final int action_mode_close_button = 2131296330;

    public static final int action_text = 2131296333;

    public static final int actions = 2131296334;

    public static final int activity_chooser_view_content = 2131296335;

    public static final int add = 2131296339;

    public static final int alertTitle = 2131296343;

    public static final int always = 2131296347;

    public static final int async = 2131296357;

    public static final int beginning = 2131296366;

    public static final int blocking = 2131296368;

    public static final int bottom = 2131296369;

    public static final int buttonPanel = 2131296393;

    public static final int cancel_action = 2131296396;

    public static final int center = 2131296401;

    public static final int checkbox = 2131296406;

    public static final int chronometer = 2131296413;

    public static final int circular = 2131296415;

    public static final int collapseActionView = 2131296421;

    public static final int contentPanel = 2131296429;

    public static final int custom = 2131296440;

    public static final int customPanel = 2131296441;

    public static final int decor_content_parent = 2131296447;

    public static final int default_activity_button = 2131296448;

    public static final int disableHome = 2131296460;

    public static final int dynamic = 2131296475;

    public static final int edit_query = 2131296481;

    public static final int end = 2131296483;

    public static final int end_padder = 2131296485;

    public static final int expand_activities_button = 2131296489;

    public static final int expanded_menu = 2131296491;

    public static final int forever = 2131296506;

    public static final int home = 2131296527;

    public static final int homeAsUp = 2131296528;

    public static final int horizontal = 2131296538;

    public static final int icon = 2131296543;

    public static final int icon_group = 2131296545;

    public static final int ifRoom = 2131296547;

    public static final int image = 2131296550;

    public static final int info = 2131296555;

    public static final int italic = 2131296560;

    public static final int item_touch_helper_previous_elevation = 2131296561;

    public static final int line1 = 2131296572;

    public static final int line3 = 2131296573;

    public static final int listMode = 2131296575;

    public static final int list_item = 2131296577;

    /**
     * As constant expressions, these values can serve as case labels, where two equal values in
     * one switch would fail to compile.
     */
    public static final int md_buttonDefaultNegative = 2131296608;

    public static final int md_buttonDefaultNeutral = 2131296609;

    public static final int md_buttonDefaultPositive = 2131296610;

    public static final int md_content = 2131296611;

    public static final int md_contentListViewFrame = 2131296612;

    public static final int md_contentRecyclerView = 2131296613;

    public static final int md_contentScrollView = 2131296614;

    public static final int md_control = 2131296615;

    public static final int md_customViewFrame = 2131296616;

    public static final int md_icon = 2131296617;

    public static final int md_label = 2131296618;

    public static final int md_minMax = 2131296619;

    public static final int md_promptCheckbox = 2131296620;

    public static final int md_root = 2131296621;

    public static final int md_title = 2131296622;

    public static final int md_titleFrame = 2131296623;

    public static final int media_actions = 2131296624;

    public static final int message = 2131296625;

    public static final int middle = 2131296626;

    public static final int multiply = 2131296658;

    public static final int never = 2131296664;

    public static final int none = 2131296669;

    public static final int normal = 2131296670;

    public static final int notification_background = 2131296673;

    public static final int notification_main_column = 2131296674;

    public static final int notification_main_column_container = 2131296675;

    public static final int parentPanel = 2131296687;

    public static final int progress_circular = 2131296707;

    public static final int progress_horizontal = 2131296708;

    public static final int radio = 2131296709;

    public static final int right_icon = 2131296717;

    public static final int right_side = 2131296718;

    public static final int screen = 2131296727;

    public static final int scrollIndicatorDown = 2131296729;

    public static final int scrollIndicatorUp = 2131296730;

    public static final int scrollView = 2131296731;

    public static final int search_badge = 2131296733;

    public static final int search_bar = 2131296734;

    public static final int search_button = 2131296735;

    public static final int search_close_btn = 2131296736;

    public static final int search_edit_frame = 2131296737;

    public static final int search_go_btn = 2131296738;

    public static final int search_mag_icon = 2131296739;

    public static final int search_plate = 2131296740;

    public static final int search_src_text = 2131296741;

    public static final int search_voice_btn = 2131296742;

    public static final int select_dialog_listview = 2131296746;

    public static final int shortcut = 2131296766;

    public static final int showCustom = 2131296767;

    public static final int showHome = 2131296768;

    public static final int showTitle = 2131296769;

    public static final int spacer = 2131296781;

    public static final int split_action_bar = 2131296785;

    public static final int src_atop = 2131296790;

    public static final int src_in = 2131296791;

    public static final int src_over = 2131296792;

    public static final int start = 2131296794;

    public static final int status_bar_latest_event_content = 2131296800;

    public static final int submenuarrow = 2131296803;

    public static final int submit_area = 2131296804;

    public static final int tabMode = 2131296817;

    public static final int tag_transition_group = 2131296828;

    public static final int text = 2131296838;

    public static final int text2 = 2131296839;

    public static final int textSpacerNoButtons = 2131296841;

    public static final int textSpacerNoTitle = 2131296842;

    public static final int time = 2131296856;

    public static final int title = 2131296857;

    public static final int titleDividerNoCustom = 2131296859;

    public static final int title_template = 2131296860;

    public static final int top = 2131296864;

    public static final int topPanel = 2131296865;

    public static final int uniform = 2131296898;

    public static final int up = 2131296900;

    public static final int useLogo = 2131296901;

    public static final int withText = 2131296918;

    public static final int wrap_content = 2131296921;
}
