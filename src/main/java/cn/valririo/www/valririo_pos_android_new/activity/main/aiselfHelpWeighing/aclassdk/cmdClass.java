/*
 * Groups ten integer command-code constants, visible only inside this package, with no methods or
 * state. Three of them are named unknown, and the code gives them no meaning.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

class cmdClass
{
	public static final int E_ACLCM_START = 917760;
	
	public static final int E_ACLCM_MSG_DOWN = 131072;
	
	public static final int E_ACLCM_PLU_DOWN = 720896;
	
	public static final int E_ACLCM_UNKNOWN3 = 921600;
	
	public static final int E_ACLCM_UNKNOWN2 = 918528;
		
	public static final int E_ACLCM_UNKNOWN = 918272;
		
	public static final int E_ACLCM_END = 918016;
	
	public static final int E_ACLCM_UNIT_DOWN = 718848;
	
	public static final int E_ACLCM_PLU_DOWN2 = 65536;
	
	public static final int E_ACLCM_MSG = 6422528;
}
