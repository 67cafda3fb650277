package com.mitalio;

public final class R
{
	public static final class anim
	{
		public static final int pro_rotate = 2130968580;
	}
	
	public static final class drawable
	{
		public static final int general_jz = 2130837613;
		public static final int update_loading_bkg = 2130837714;
		public static final int update_loading_progress_bkg = 2130837715;
		public static final int updating_bkg = 2130837716;
		public static final int updating_bkg_2 = 2130837717;
		public static final int updating_bkg_3 = 2130837718;
		public static final int updating_bkg_4 = 2130837719;
		public static final int updating_progressbar_left = 2130837720;
		public static final int updating_progressbar_mid = 2130837721;
		public static final int updating_progressbar_right = 2130837722;
	}
	
	public static final class id
	{
		public static final int left_fore = 2131361935;
		public static final int mid_fore = 2131361936;
		public static final int pro_bkg = 2131361923;
		public static final int progress_rly = 2131361933;
		public static final int right_fore = 2131361937;
		public static final int test_progress = 2131361934;
		public static final int tip_textview = 2131361940;
		public static final int update_bkg = 2131361932;
		public static final int update_loading_bkg_img = 2131361938;
		public static final int update_progress_text = 2131361939;
	}
	
	public static final class layout
	{
		public static final int loading_view = 2130903062;
		public static final int update_view = 2130903064;
	}
	
	public static final class string
	{
		public static final int apk_download_uncompleted = 2131165282;
		public static final int app_name = 2131165185;
		public static final int btn_cancel = 2131165299;
		public static final int btn_confirm = 2131165298;
		public static final int btn_no = 2131165303;
		public static final int btn_yes = 2131165302;
		public static final int check_failed_msg = 2131165289;
		public static final int confirm_exit_title = 2131165294;
		public static final int confirm_logout_title = 2131165297;
		public static final int exit_game = 2131165301;
		public static final int less_memory_tip = 2131165296;
		public static final int less_memory_warn = 2131165295;
		public static final int login_failed_msg = 2131165307;
		public static final int login_failed_title = 2131165306;
		public static final int mem_less_msg = 2131165292;
		public static final int mem_less_title = 2131165291;
		public static final int msg_init = 2131165313;
		public static final int msg_loading = 2131165300;
		public static final int network_error_msg = 2131165287;
		public static final int network_error_title = 2131165286;
		public static final int payment_canceled = 2131165309;
		public static final int payment_failed = 2131165308;
		public static final int payment_failed_not_login = 2131165312;
		public static final int payment_failed_params_error = 2131165311;
		public static final int payment_success = 2131165310;
		public static final int res_download_uncompleted = 2131165283;
		public static final int restart_game_tip = 2131165305;
		public static final int tip_1 = 2131165264;
		public static final int tip_10 = 2131165273;
		public static final int tip_11 = 2131165274;
		public static final int tip_12 = 2131165275;
		public static final int tip_13 = 2131165276;
		public static final int tip_14 = 2131165277;
		public static final int tip_15 = 2131165278;
		public static final int tip_16 = 2131165279;
		public static final int tip_17 = 2131165280;
		public static final int tip_18 = 2131165281;
		public static final int tip_2 = 2131165265;
		public static final int tip_3 = 2131165266;
		public static final int tip_4 = 2131165267;
		public static final int tip_5 = 2131165268;
		public static final int tip_6 = 2131165269;
		public static final int tip_7 = 2131165270;
		public static final int tip_8 = 2131165271;
		public static final int tip_9 = 2131165272;
		public static final int update_cancel_msg = 2131165284;
		public static final int update_cancel_title = 2131165285;
		public static final int update_tip_msg = 2131165304;
		public static final int use_wifi_msg = 2131165290;
		public static final int use_wifi_title = 2131165288;
		public static final int version_check_msg = 2131165293;
	}
	
	
}
