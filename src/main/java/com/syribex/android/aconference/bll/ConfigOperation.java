/*
 * Persists settings, account details, verification and conference progress, update and download
 * state, and contact backup flags as key/value pairs in the application's default
 * SharedPreferences file. One static SharedPreferences handle is created when the class loads and
 * backs almost every accessor, so code reading a key sees what other code committed under it. Many
 * string values go through ReadConfig and writeConfig, which default to the empty string and
 * commit each write at once. The other accessors call getInt, getBoolean, getLong or getFloat on
 * the handle directly, each with its own default. Dates are kept as millisecond longs, and one
 * enum is kept as its ordinal.
 */
package com.syribex.android.aconference.bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.syribex.android.aconference.entity.acApplication;

import java.util.Date;

/**
 * 读写操作基本个人信息
 */
public class ConfigOperation {

	/**
	 * Initialized once when the class loads, from the application singleton's context.
	 * acApplication.getInstance() must therefore already return a live instance before any member
	 * of this class is first used. If this expression throws, the class fails static
	 * initialization and every later use of it fails too.
	 */
	private static SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(acApplication
			.getInstance().getApplicationContext());

	/**
	 * Each key constant is the literal name under which a value is saved on disk. Changing the
	 * string text makes values saved earlier unreachable, because the getter then looks up a key
	 * that was never written.
	 */
	private static String HasSynId_Key = "HasSynId";

	private static String SynToService_Key = "SynToService";

	private static String SynToLocal_Key = "SynToLocal";

	private static String service_number = "service_number";

	/**
	 * The saved key is the text "user_teac", not the field name. getuser_teach and setuser_teach
	 * both use this constant, so it must stay unchanged.
	 */
	private static String user_teach = "user_teac";

	private static String UserName_Key = "UserName";

	private static String ContactBackUp_Key = "ContactBackUp";

	private static String ContactRestore_Key = "ContactRestore";

	private static String NewVersionPath_Key = "NewVersionPath";

	/**
	 * 日程的三种类型
	 */
	public static final int RepeatConfe_Type_Null = 0;
	public static final int RepeatConfe_Type_Date = 1;
	public static final int RepeatConfe_Type_Week = 2;

	// 写入数据配置文件方法
	public static void writeConfig(Context context, String name, String Value) {
		// Applies a single putString through a fresh editor and commit(). commit() writes to disk
		// on the calling thread before returning, so a ReadConfig of the same name right afterward
		// returns Value. A call from the UI thread blocks that thread for the length of the write.
		sharedPreferences.edit().putString(name, Value).commit();

	}

	/**
	 * Fetches the default preferences again instead of using the static handle. For the same
	 * application context this is the same file, so an int written here can be read with getInt
	 * under the same name. For example, with name "service_number" it is what getservice_number
	 * returns.
	 */
	public static void writeConfigint(String name, int Value) {
		SharedPreferences defaultPreferences = PreferenceManager
				.getDefaultSharedPreferences(acApplication.getInstance()
						.getApplicationContext());
		SharedPreferences.Editor editor = defaultPreferences.edit();
		editor.putInt(name, Value).commit();
	}

	// 读取数据配置文件方法
	public static String ReadConfig(Context context, String name) {
		// Falls back to the empty string for a missing key, so callers cannot tell "never set"
		// from a stored empty string. If the key holds a value of another type, such as an int put
		// by writeConfigint or setservice_number, getString throws ClassCastException instead of
		// returning the default.
		return sharedPreferences.getString(name, "");

	}

	// 邀请号码
	static final String InviteNumber_Key = "InviteNumber";

	// 首次邀请标记
	static final String first_Key = "first";

	static final String SetTel_Key = "SetTel"; // 联系电话
	static final String SetTels_Key = "SetTels";

	static final String UserId_Key = "UserId"; // 用户帐号
	static final String AllUserId_Key = "AllUserId"; // 企业帐号

	static final String UserPWD_Key = "UserPWD"; // 用户密码

	static final String UserMailBox_Key = "UserMailBox"; // 用户邮箱

	static final String UserCreditCard_Key = "UserCreditCard"; // 用户信用卡

	static final String UserSafetyNum_Key = "UserSafetyNum"; // 用户安全码

	static final String QueryBal_Key = "QueryBal"; // 查询余额

	static final String UserHelp_Key = "UserHelp"; // 帮助信息

	static final String UserServiceWay_Key = "UserServiceWay"; // 联系方式

	static final String Language_Key = "Language"; // 语言模式

	static final String Repetition_Key = "Repetition"; // 会议入会模式

	static final String Notification_Key = "Notification"; // 通知模式

	static final String Interface_Key = "Interface"; // 界面模式

	static final String WebLink_Key = "WebLink"; // 网页连接模式

	static final String IsUpdate_Key = "IsUpdate"; // 升级询问

	static final String IsUpdateHelp_Key = "IsUpdateHelp"; // 帮助说明更新询问

	static final String IsUpdateService_Key = "IsUpdateService"; // 服务说明更新询问

	static final String NewVision_Key = "NewVision"; // 新版本检测

	static final String Notic_Key = "Notic"; // 客户端更新询问

	static final String RemotePath_Key = "RemotePath"; // 远程apk 链接

	static final String ParticipantPhone_Key = "ParticipantPhone"; // 入会号码

	/**
	 * The stored key text is "isSmsVerify". getIsSmsVerify and writeIsSmsVerify both go through
	 * this constant, so reads and writes stay on the same entry.
	 */
	static final String isNetVerify_Key = "isSmsVerify"; // 是否是网络验证

	static final String haveSim_Key = "haveSim"; // 是否有sim卡

	static final String verifyTime_Key = "verifyTime";

	static final String verifyType_Key = "verifyType";

	static final String failVerifyCommit_Key = "failVerifyCommit";

	static final String failVerifyReady_Key = "failVerifyReady";

	static final String failConferenceCommit_Key = "failConfeCommit";

	static final String failConferenceReady_Key = "failConfeReady";
	static final String Verifyback = "verifyBack";

	/**
	 * Holds the same text as first_Key, so getFirst reads exactly the value that writeFirst
	 * stores, even though the two methods name different constants.
	 */
	static final String mFirst = "first";
	static final String failUpdate = "failUpdate";

	static final String isHome_Key = "isHome"; // 是第一次还是点击首页进行登录

	/**
	 * getNotifyRestoreFlag reads this key as a string, while getNotifyRestore and setNotifyRestore
	 * treat it as a boolean. SharedPreferences keeps one typed value per key, so only a getter
	 * matching the type last stored can read it without a ClassCastException.
	 */
	private static final String NotifyRestore_Key = "notifyRestore";

	static final String isBackupNow_Key = "isBackupNow";

	private static final String OwnTel_Key = "OwnTel";

	private static final String isFirst_Key = "isFirst";

	/**
	 * This getter and the similar string getters below pass their key to ReadConfig. A value that
	 * was never written comes back as the empty string, so callers should test for emptiness.
	 */
	public static String getInviteNumber(Context context) {

		return ReadConfig(context, InviteNumber_Key);
	}

	public static String getlanguage(Context context) {

		return ReadConfig(context, Language_Key);
	}

	public static String getRepetition(Context context) {

		return ReadConfig(context, Repetition_Key);
	}

	public static String getNotification(Context context) {

		return ReadConfig(context, Notification_Key);
	}

	public static String getInterface(Context context) {

		return ReadConfig(context, Interface_Key);
	}

	public static String getWebLink(Context context) {

		return ReadConfig(context, WebLink_Key);
	}

	public static String getIsUpdate(Context context) {

		return ReadConfig(context, IsUpdate_Key);
	}

	public static String getIsUpdateHelp(Context context) {

		return ReadConfig(context, IsUpdateHelp_Key);
	}

	public static String getIsUpdateService(Context context) {

		return ReadConfig(context, IsUpdateService_Key);
	}

	public static String getUserName(Context context) {

		return ReadConfig(context, UserName_Key);
	}

	public static String getSetTel(Context context) {

		return ReadConfig(context, SetTel_Key);
	}

	public static String getSetTels(Context context) {

		return ReadConfig(context, SetTels_Key);
	}

	/**
	 * Reads the shared handle directly rather than through ReadConfig, with the same empty-string
	 * default. setOwnTel is the only method in this class that writes OwnTel_Key.
	 */
	public static String getOwnTel() {
		return sharedPreferences.getString(OwnTel_Key, "");
	}

	public static void setOwnTel(String value) {
		sharedPreferences.edit().putString(OwnTel_Key, value).commit();
	}

	public static String getUserId(Context context) {

		return ReadConfig(context, UserId_Key);
	}

	public static String getAllUserId(Context context) {

		return ReadConfig(context, AllUserId_Key);
	}

	public static String getUserPWD(Context context) {

		return ReadConfig(context, UserPWD_Key);
	}

	public static String getUserMailBox(Context context) {

		return ReadConfig(context, UserMailBox_Key);
	}

	public static String getUserCreditCard(Context context) {

		return ReadConfig(context, UserCreditCard_Key);
	}

	public static String getUserSafetyNum(Context context) {

		return ReadConfig(context, UserSafetyNum_Key);
	}

	public static String getQueryBal(Context context) {

		return ReadConfig(context, QueryBal_Key);
	}

	public static String getParticipantPhone(Context context) {

		return ReadConfig(context, ParticipantPhone_Key);
	}

	public static String getUserHelp(Context context) {

		return ReadConfig(context, UserHelp_Key);
	}

	public static String getUserServiceWay(Context context) {

		return ReadConfig(context, UserServiceWay_Key);
	}

	public static String getRemotePath(Context context) {

		return ReadConfig(context, RemotePath_Key);
	}

	public static String getNewVision(Context context) {

		return ReadConfig(context, NewVision_Key);
	}

	public static String getNotic(Context context) {

		return ReadConfig(context, Notic_Key);
	}

	public static String getIsSmsVerify(Context context) {

		return ReadConfig(context, isNetVerify_Key);
	}

	public static String getHaveSim(Context context) {

		return ReadConfig(context, haveSim_Key);
	}

	public static String getVerifyBack(Context context) {

		return ReadConfig(context, Verifyback);
	}

	public static String getFirst(Context context) {

		return ReadConfig(context, mFirst);
	}

	public static String getIsHome(Context context) {

		return ReadConfig(context, isHome_Key);
	}

	public static String getNotifyRestoreFlag(Context context) {
		return ReadConfig(context, NotifyRestore_Key);
	}

	public static String getIsBackupNow(Context context) {
		return ReadConfig(context, isBackupNow_Key);
	}

	// SyncTelInfo
	public static String getHasSynId() {
		// The three Syn entries hold strings and default to empty. getSybToLocal pairs with
		// setSynToLocal through SynToLocal_Key.
		return sharedPreferences.getString(HasSynId_Key, "");
	}

	public static void setHasSynId(String synStr) {
		sharedPreferences.edit().putString(HasSynId_Key, synStr).commit();
	}

	public static String getSynToService() {
		return sharedPreferences.getString(SynToService_Key, "");
	}

	public static void setSynToService(String value) {
		sharedPreferences.edit().putString(SynToService_Key, value).commit();
	}

	public static String getSybToLocal() {
		return sharedPreferences.getString(SynToLocal_Key, "");
	}

	public static void setSynToLocal(String value) {
		sharedPreferences.edit().putString(SynToLocal_Key, value).commit();
	}

	public static int getservice_number() {
		// Defaults to 0 when unset. The entry is an int, so it has to be written with putInt, as
		// setservice_number and writeConfigint do. A string stored under this key would make this
		// getter throw ClassCastException.
		return sharedPreferences.getInt(service_number, 0);
	}

	public static void setservice_number(int value) {
		sharedPreferences.edit().putInt(service_number, value).commit();
	}

	public static int getuser_teach() {
		// Same int rules as getservice_number: the default is 0, and writes must stay ints.
		return sharedPreferences.getInt(user_teach, 0);
	}

	public static void setuser_teach(int value) {
		sharedPreferences.edit().putInt(user_teach, value).commit();
	}

	public static void writeFirst(Context context, String Value) {
		writeConfig(context, first_Key, Value);
	}

	// 写入数据配置文件方法

	public static void writeInviteNumber(Context context, String Value) {
		// Like most write helpers below, this only forwards to writeConfig with a fixed key. The
		// string is therefore committed before the method returns, and later reads through the
		// matching getter see it.
		writeConfig(context, InviteNumber_Key, Value);
	}

	public static void setUserName(String Value) {
		// Writes the shared handle directly, without a Context, while getUserName reads the same
		// UserName_Key through ReadConfig. Both paths reach the same file, so the pair stays
		// consistent.
		sharedPreferences.edit().putString(UserName_Key, Value).commit();
	}

	public static void writeSetTel(Context context, String Value) {
		writeConfig(context, SetTel_Key, Value);
	}

	public static void writeSetTels(Context context, String Value) {
		writeConfig(context, SetTels_Key, Value);
	}

	public static void writeUserId(Context context, String Value) {
		writeConfig(context, UserId_Key, Value);
	}

	public static void writeUserPWD(Context context, String Value) {
		writeConfig(context, UserPWD_Key, Value);
	}

	public static void writeUserMailBox(Context context, String Value) {
		writeConfig(context, UserMailBox_Key, Value);
	}

	public static void writeUserCreditCard(Context context, String Value) {
		writeConfig(context, UserCreditCard_Key, Value);
	}

	public static void writeUserSafetyNum(Context context, String Value) {
		writeConfig(context, UserSafetyNum_Key, Value);
	}

	public static void writeQueryBal(Context context, String Value) {
		writeConfig(context, QueryBal_Key, Value);
	}

	public static void writeUserHelp(Context context, String Value) {
		writeConfig(context, UserHelp_Key, Value);
	}

	public static void writeUserServiceWay(Context context, String Value) {
		writeConfig(context, UserServiceWay_Key, Value);
	}

	public static void writeNotic(Context context, String Value) {
		writeConfig(context, Notic_Key, Value);
	}

	public static void writeAllUserId(Context context, String Value) {
		writeConfig(context, AllUserId_Key, Value);

	}

	public static void writeIsUpdate(Context context, String Value)

	{
		writeConfig(context, IsUpdate_Key, Value);

	}

	public static void writeIsUpdateHelp(Context context, String Value) {
		writeConfig(context, IsUpdateHelp_Key, Value);

	}

	public static void writeIsUpdateService(Context context, String Value) {
		writeConfig(context, IsUpdateService_Key, Value);
	}

	public static void writeNewVision(Context context, String Value) {
		writeConfig(context, NewVision_Key, Value);

	}

	public static void writeRemotePath(Context context, String Value) {
		writeConfig(context, RemotePath_Key, Value);

	}

	public static void writeParticipantPhone(Context context, String Value) {
		writeConfig(context, ParticipantPhone_Key, Value);

	}

	public static void writeIsSmsVerify(Context context, String Value) {
		writeConfig(context, isNetVerify_Key, Value);

	}

	public static void writeHaveSim(Context context, String Value) {
		writeConfig(context, haveSim_Key, Value);

	}

	private static final String ConferenceVersionInfo_Key = "ConferenceVersionInfo";

	private static final String ConferenceInterval_Key = "ConferenceInterval";

	/** 会议邀请 */
	private static final String ConferenceInvatation_Key = "ConferenceInvate";

	private static final String ConferenceReCallTime_Key = "ConferenceReCallTime";

	private static final String HasShowVerifyGuide_Key = "HasShowVerifyGuide";

	private static final String HasShowConfeDetailGuide_Key = "HasShowConfeDetailGuide";

	public static String getConferenceVersionInfo() {

		return sharedPreferences.getString(ConferenceVersionInfo_Key, "");
	}

	public static void setConferenceVersionInfo(String value) {

		// Turns each "</br>" into a newline before saving, so getConferenceVersionInfo returns
		// text ready for display. For example, "v2</br>fixes" is stored as "v2", a newline, then
		// "fixes". Other markup is kept as is, and a null value throws NullPointerException from
		// replace.
		sharedPreferences.edit().putString(ConferenceVersionInfo_Key, value.replace("</br>", "\n")).commit();
	}

	private static final String DisplayConferenceNum_Key = "DisplayConferenceNum";

	public static boolean getDisplayConferenceNum() {
		// Defaults to false until setDisplayConferenceNum stores a value.
		return sharedPreferences.getBoolean(DisplayConferenceNum_Key, false);
	}

	public static void setDisplayConferenceNum(boolean value) {
		sharedPreferences.edit().putBoolean(DisplayConferenceNum_Key, value).commit();
	}

	public static int getConferenceInterval() {
		// Returns 60 when nothing has been stored, the only non-zero default among the int getters
		// here. The unit is whatever callers of setConferenceInterval use.
		return sharedPreferences.getInt(ConferenceInterval_Key, 60);
	}
	
	
	public static void setConferenceInterval(int value) {
		sharedPreferences.edit().putInt(ConferenceInterval_Key, value).commit();
	}

	public static String getConferenceInvatation() {
		return sharedPreferences.getString(ConferenceInvatation_Key, "");
	}

	public static void setConferenceInvatation(String value) {
		sharedPreferences.edit().putString(ConferenceInvatation_Key, value).commit();
	}

	public static Boolean getisFirst() {
		// Defaults to true, so a store with no isFirst entry reads as a first run until
		// setisFirst(false) is saved.
		return sharedPreferences.getBoolean(isFirst_Key, true);
	}

	public static void setisFirst(Boolean value) {
		// The boxed Boolean is unboxed for putBoolean, so passing null throws NullPointerException
		// before anything is written.
		sharedPreferences.edit().putBoolean(isFirst_Key, value).commit();
	}

	public static int getConferenceReCallTime() {
		// Defaults to 0 until setConferenceReCallTime stores a value.
		return sharedPreferences.getInt(ConferenceReCallTime_Key, 0);
	}

	public static void setConferenceReCallTime(int value) {
		sharedPreferences.edit().putInt(ConferenceReCallTime_Key, value).commit();
	}

	public static void writeVerifyBack(Context context, String Value) {
		writeConfig(context, Verifyback, Value);
	}

	public static void writeIsHome(Context context, String Value) {
		writeConfig(context, isHome_Key, Value);
	}

	public static boolean getNotifyRestore() {
		return sharedPreferences.getBoolean(NotifyRestore_Key, false);
	}

	public static void setNotifyRestore(boolean value) {
		sharedPreferences.edit().putBoolean(NotifyRestore_Key, value).commit();
	}

	// 我的会议室号码
	private static final String MeetingRoomNum_Key = "MeetingRoomNum";

	public static String getMeetingRoomNum() {
		return sharedPreferences.getString(MeetingRoomNum_Key, "");
	}

	public static void setMeetingRoomNum(String Value) {
		sharedPreferences.edit().putString(MeetingRoomNum_Key, Value).commit();
	}

	// 用户服务号码
	private static final String UserServiceNum_Key = "UserServiceNum";

	public static String getUserServiceNum() {
		return sharedPreferences.getString(UserServiceNum_Key, "");
	}

	public static void setUserServiceNum(String Value) {
		sharedPreferences.edit().putString(UserServiceNum_Key, Value).commit();
	}

	// Sms服务号码
	private static final String SmsServiceNum_Key = "SmsServiceNum";

	public static String getSmsServiceNum() {
		return sharedPreferences.getString(SmsServiceNum_Key, "");
	}

	public static void setSmsServiceNum(String value) {
		sharedPreferences.edit().putString(SmsServiceNum_Key, value).commit();
	}

	/**
	 * Integer codes for SIM and verification state. This class does not reference them, and it
	 * keeps the verify type as a string through writeVerifyType and getVerifyType. Callers that
	 * store one of these codes there must convert it to text and back.
	 */
	public static final int No_SimCard = -1;

	public static final int No_Verify = 0;

	public static final int Has_Verify = 1;

	public static final int Net_Verify = 2;

	public static final int Sms_Verify = 4;

	/**
	 * 得到当前验证方式
	 */
	public static String getVerifyType(Context context) {
		return ReadConfig(context, verifyType_Key);
	}

	/**
	 * 设置当前验证方式
	 */
	public static void writeVerifyType(Context context, String value) {
		writeConfig(context, verifyType_Key, value);
	}

	/**
	 * 得到验证时间
	 */
	public static String getVerifyTime(Context context) {
		// The time is an opaque string with no conversion applied. Unlike the Date-based getters
		// further down, its format is whatever writeVerifyTime was given.
		return ReadConfig(context, verifyTime_Key);
	}

	/**
	 * 写入验证时间
	 */
	public static void writeVerifyTime(Context context, String value) {
		writeConfig(context, verifyTime_Key, value);
	}

	/**
	 * 得到验证失败后提交
	 */
	public static String getFailVerifyCommit(Context context) {
		// The failure-state getters in this group all return the empty string through ReadConfig
		// when nothing was saved.
		return ReadConfig(context, failVerifyCommit_Key);
	}

	/**
	 * 设置验证失败后点击提交
	 */
	public static void writeFailVerifyCommit(Context context, String value) {
		writeConfig(context, failVerifyCommit_Key, value);
	}

	/**
	 * 得到验证失败后点击就绪
	 */
	public static String getFailVerifyReady(Context context) {
		return ReadConfig(context, failVerifyReady_Key);
	}

	/**
	 * 设置验证失败后点击就绪
	 */
	public static void writeFailVerifyReady(Context context, String value) {
		writeConfig(context, failVerifyReady_Key, value);
	}

	/**
	 * 得到会议提交失败后点击提交
	 */
	public static String getFailConfeCommit(Context context) {
		return ReadConfig(context, failConferenceCommit_Key);
	}

	/**
	 * 设置会议提交失败后点击提交
	 */
	public static void writeFailConfeCommit(Context context, String value) {
		writeConfig(context, failConferenceCommit_Key, value);
	}

	/**
	 * 得到会议提交失败后点击就绪
	 */
	public static String getFailConfeReady(Context context) {
		return ReadConfig(context, failConferenceReady_Key);
	}

	/**
	 * 设置会议提交失败后点击就绪
	 */
	public static void writeFailConfeReady(Context context, String value) {
		writeConfig(context, failConferenceReady_Key, value);
	}

	/**
	 * 得到升级失败 的类型
	 */
	public static String getFailUpdate(Context context) {
		return ReadConfig(context, failUpdate);
	}

	/**
	 * 设置升级失败的类型
	 */
	public static void writeFailUpdate(Context context, String value) {
		writeConfig(context, failUpdate, value);
	}

	/**
	 * 通讯录备份
	 */

	public static String getContactBackUp() {
		return sharedPreferences.getString(ContactBackUp_Key, "");
	}

	public static void setContactBackUp(String value) {
		sharedPreferences.edit().putString(ContactBackUp_Key, value).commit();
	}

	public static String getContactRestore() {
		return sharedPreferences.getString(ContactRestore_Key, "");
	}

	public static void setContactRestore(String value) {
		sharedPreferences.edit().putString(ContactRestore_Key, value).commit();
	}

	// 余额
	private static final String CurrentBalance_Key = "CurrentBalance";

	public static float getCurrentBalance() {
		// Defaults to 0 when unset. The entry must be written as a float, as setCurrentBalance
		// does.
		return sharedPreferences.getFloat(CurrentBalance_Key, 0);
	}

	public static void setCurrentBalance(float value) {
		sharedPreferences.edit().putFloat(CurrentBalance_Key, value).commit();
	}
	// 当前版本号

	public static String getCurrentVersion() {
		// Asks the PackageManager for this app's own PackageInfo and returns its versionName. If
		// the lookup throws NameNotFoundException, the stack trace is printed and the initial
		// empty string is returned, so callers receive "" instead of an exception.
		String result = "";
		try {
			Context mContext = acApplication.getInstance().getApplicationContext();
			PackageManager packageManager = mContext.getPackageManager();
			// Flags 0 requests only the basic package info, which already includes versionName.
			PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			result = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return result;

	}

	private static final String DownloadVersion_Key = "DownloadVersion";

	public static void setDownloadVersion(String value) {
		sharedPreferences.edit().putString(DownloadVersion_Key, value).commit();
	}

	/**
	 * 下载中的版本号
	 */
	public static String getDownloadVersion() {
		// Defaults to empty, so an empty result means no download version has been recorded.
		return sharedPreferences.getString(DownloadVersion_Key, "");
	}

	private static final String NewVersion_Key = "NewVersion";

	public static void setNewVersion(String value) {
		sharedPreferences.edit().putString(NewVersion_Key, value).commit();
	}

	public static String getNewVersion() {
		return sharedPreferences.getString(NewVersion_Key, "");
	}

	/**
	 * 备份恢复枚举 none:无动作，backUp:备份，restore:恢复,syn:同步
	 * 
	 */
	private enum ContactOperate_Type {
		/**
		 * Each constant is stored as its ordinal: none 0, backUp 1, restore 2, syn 3. New
		 * constants must be appended at the end, since inserting or reordering would silently
		 * change what saved numbers mean.
		 */
		none, backUp, restore, syn
	}

	private static final String ContactOperate_Key = "ContactOperate";

	/**
	 * 得到当前的备份恢复动作
	 */
	public static ContactOperate_Type getContactOperate() {
		// A missing entry gives 0, which maps to none. A stored int outside 0 to 3 makes the
		// values() index throw ArrayIndexOutOfBoundsException, so only setContactOperate should
		// write this key.
		int ord = sharedPreferences.getInt(ContactOperate_Key, 0);
		return ContactOperate_Type.values()[ord];
	}

	public static void setContactOperate(ContactOperate_Type value) {
		// Saves value.ordinal(). For example, restore becomes 2, and getContactOperate maps 2 back
		// through values()[2]. A null value throws NullPointerException.
		sharedPreferences.edit().putInt(ContactOperate_Key, value.ordinal()).commit();
	}

	private static final String RequestConference_Key = "RequestConference";

	public static int getRequestConference() {
		// Defaults to 0, the same number as none_Conference below.
		return sharedPreferences.getInt(RequestConference_Key, 0);
	}

	public static void setRequestConference(int status) {
		sharedPreferences.edit().putInt(RequestConference_Key, status).commit();
	}
	
	private static final String GetLastMenuFail_Key = "HasGetLastMenu";
	
	/**
	 * The key text is "HasGetLastMenu". The getter returns false when the key is unset.
	 */
	public static boolean getGetLastMenuFail() {
		return sharedPreferences.getBoolean(GetLastMenuFail_Key, false);
	}

	public static void setGetLastMenuFail(boolean value) {
		sharedPreferences.edit().putBoolean(GetLastMenuFail_Key, value).commit();
	}

	/**
	 * Integer request states. sms_Ready and sms_Conference both equal 3, so a stored 3 compares
	 * equal to either constant and the two cannot be told apart by value.
	 */
	public static final int none_Conference = 0;
	public static final int commit_Conference = 1;
	public static final int sendReady_Conference = 2;
	public static final int sms_Ready = 3;
	public static final int sms_Conference = 3;

	public static boolean getHasShowVerifyGuide() {
		return sharedPreferences.getBoolean(HasShowVerifyGuide_Key, false);
	}

	public static void setHasShowVerifyGuide(boolean value) {
		sharedPreferences.edit().putBoolean(HasShowVerifyGuide_Key, value).commit();
	}

	public static boolean getHasShowConfeDetailGuide() {
		return sharedPreferences.getBoolean(HasShowConfeDetailGuide_Key, false);
	}

	public static void setHasShowConfeDetailGuide(boolean value) {
		sharedPreferences.edit().putBoolean(HasShowConfeDetailGuide_Key, value).commit();
	}

	private static final String duration_Key = "duration";

	public static String getDuration() {
		// Defaults to the string "0". usersurplus and anblanceTime below default to "0.0", and
		// anblanceInvite to "0". A first-run value is therefore numeric text rather than empty,
		// and Double.parseDouble accepts it.
		return sharedPreferences.getString(duration_Key, "0");
	}

	public static void setDuration(String value) {
		sharedPreferences.edit().putString(duration_Key, value).commit();

	}

	private static final String usersurplus_Key = "usersurplus";

	public static String getusersurplus() {
		return sharedPreferences.getString(usersurplus_Key, "0.0");
	}

	public static void setusersurplus(String value) {
		sharedPreferences.edit().putString(usersurplus_Key, value).commit();
	}

	private static final String anblanceInvite_Key = "anblanceInvite";

	public static String getAnblanceInvite() {
		return sharedPreferences.getString(anblanceInvite_Key, "0");
	}

	public static void setAnblanceInvite(String value) {
		sharedPreferences.edit().putString(anblanceInvite_Key, value).commit();
	}

	private static final String anblanceTime_Key = "anblanceTime";

	public static String getAnblanceTime() {
		return sharedPreferences.getString(anblanceTime_Key, "0.0");
	}

	public static void setAnblanceTime(String value) {
		sharedPreferences.edit().putString(anblanceTime_Key, value).commit();
	}

	private static final String userLevel_Key = "userLevel";

	public static int getuserLevel() {
		// An int with default 0, whereas serviceLevel below is a string defaulting to empty.
		return sharedPreferences.getInt(userLevel_Key, 0);
	}

	public static void setuserLevel(int value) {
		sharedPreferences.edit().putInt(userLevel_Key, value).commit();
	}

	private static final String serviceLevel_Key = "serviceLevel";

	public static String getserviceLevel() {
		return sharedPreferences.getString(serviceLevel_Key, "");
	}

	public static void setserviceLevel(String value) {
		sharedPreferences.edit().putString(serviceLevel_Key, value).commit();
	}

	// 网络环境还原, true为已经完成还原
	private static final String InitNetWork_Key = "InitNetWork";

	public static boolean getInitNetWork() {
		// Returns false until anything is stored under InitNetWork.
		return sharedPreferences.getBoolean(InitNetWork_Key, false);
	}

	public static void setInitNetWork(boolean value) {
		sharedPreferences.edit().putBoolean(InitNetWork_Key, value).commit();
	}

	// 当前sim卡
	private static final String SimCard_Key = "SimCard";

	public static String getSimCard() {
		return sharedPreferences.getString(SimCard_Key, "");
	}

	public static void setSimCard(String value) {
		sharedPreferences.edit().putString(SimCard_Key, value).commit();
	}

	private static final String SimStatus_Key = "SimStatus";

	// 当前 SimStatus
	public static int getSimStatus() {
		// Defaults to 0 when no status has been saved.
		return sharedPreferences.getInt(SimStatus_Key, 0);
	}

	public static void setSimStatus(int status) {
		sharedPreferences.edit().putInt(SimStatus_Key, status).commit();
	}

	private static final String SmsVerifyBeginTime_Key = "SmsVerifyBeginTime";

	/** 短信验证的开始等待时间 */
	public static Date getSmsVerifyBeginTime() {
		// A missing entry reads as 0 milliseconds, so the result is a Date at the epoch rather
		// than null. Callers can test getTime() == 0 to tell that no start time was saved.
		long time = sharedPreferences.getLong(SmsVerifyBeginTime_Key, 0L);
		return new Date(time);
	}

	public static void setSmsVerifyBeginTime(Date time) {
		// Stores time.getTime(), in milliseconds since the epoch. A null time throws
		// NullPointerException before anything is written.
		sharedPreferences.edit().putLong(SmsVerifyBeginTime_Key, time.getTime()).commit();
	}

	private static final String ConferenceCommitTime_Key = "ConferenceCommitTime";

	/** 会议提交的开始等待时间 */
	public static Date getConferenceCommitTime() {
		// Same epoch default as getSmsVerifyBeginTime when no commit time was saved.
		long time = sharedPreferences.getLong(ConferenceCommitTime_Key, 0L);
		return new Date(time);
	}

	public static void setConferenceCommitTime(Date time) {
		sharedPreferences.edit().putLong(ConferenceCommitTime_Key, time.getTime()).commit();
	}

	private static final String ConferenceSerialNum_Key = "ConferenceSerialNum";

	/** 当前会议系列号 */
	public static long getConferenceSerialNum() {
		// Returns 0 when no serial number has been stored.
		return sharedPreferences.getLong(ConferenceSerialNum_Key, 0L);
	}

	public static void setConferenceSerialNum(long num) {
		sharedPreferences.edit().putLong(ConferenceSerialNum_Key, num).commit();
	}

	private static final String LastConferenceEndTime_Key = "LastConferenceEndTime";

	/** 最后一次会议结束时间 */
	public static Date getLastConferenceEndTime() {
		// Same epoch default when no end time was saved. The matching setter stores milliseconds.
		long time = sharedPreferences.getLong(LastConferenceEndTime_Key, 0L);
		return new Date(time);
	}

	public static void setLastConferenceEndTime(Date time) {
		sharedPreferences.edit().putLong(LastConferenceEndTime_Key, time.getTime()).commit();
	}

	private static final String DownLoading_Key = "DownLoading";

	/** 是否正在下载会议器 */
	public static boolean getDownLoading() {
		return sharedPreferences.getBoolean(DownLoading_Key, false);
	}

	/**
	 * Synchronized on the ConfigOperation class, so concurrent calls to this setter run one at a
	 * time. getDownLoading is not synchronized, and commit() already finishes each write before
	 * returning.
	 */
	public static synchronized void setDownLoading(boolean value) {
		sharedPreferences.edit().putBoolean(DownLoading_Key, value).commit();
	}

	/** 当前版本的apk存在的路径 */
	public static String getNewVersionPath() {
		// Defaults to empty, meaning no path has been saved.
		return sharedPreferences.getString(NewVersionPath_Key, "");
	}

	public static void setNewVersionPath(String path) {
		sharedPreferences.edit().putString(NewVersionPath_Key, path).commit();
	}

	private static final String HasShowVersionNotify_Key = "HasShowVersionNotify";

	/** 之前是否提示过新版本已经下载，请安装 */
	public static boolean getHasShowVersionNotify() {
		return sharedPreferences.getBoolean(HasShowVersionNotify_Key, false);
	}

	public static void setHasShowVersionNotify(boolean value) {
		sharedPreferences.edit().putBoolean(HasShowVersionNotify_Key, value).commit();
	}

	private static final String MessageInvitation_Key = "MessageInvitation_Key";

	/** 发送会议短信邀请的模板 */
	public static String getMessageInvitation() {
		return sharedPreferences.getString(MessageInvitation_Key, "");
	}

	public static void setMessageInvitation(String message) {
		sharedPreferences.edit().putString(MessageInvitation_Key, message).commit();
	}

	private static final String DownloadURL_Key = "DownloadURL_Key";

	/** 下载地址 */
	public static String getDownloadURL() {
		return sharedPreferences.getString(DownloadURL_Key, "");
	}

	public static void setDownloadURL(String url) {
		sharedPreferences.edit().putString(DownloadURL_Key, url).commit();
	}

	/** 帐户类型 */
	private static final String AccountType_Key = "AccountType_Key";

	public static String getAccountType() {
		return sharedPreferences.getString(AccountType_Key, "");
	}

	public static void setAccountType(String type) {
		sharedPreferences.edit().putString(AccountType_Key, type).commit();
	}

	private static final String ChargesInfo_Key = "ChargesInfo_Key";

	/** 资费说明 */
	public static String getChargesInfo() {

		return sharedPreferences.getString(ChargesInfo_Key, "");
	}

	public static void setChargesInfo(String value) {

		// Same break handling as setConferenceVersionInfo: each "</br>" becomes a newline before
		// saving, and value must not be null.
		sharedPreferences.edit().putString(ChargesInfo_Key, value.replace("</br>", "\n")).commit();
	}

	private static final String ChargesType_Key = "ChargesType_Key";

	/** 资费说明类型 */
	public static int getChargesType() {
		// Defaults to 0 when no charges type is saved.
		return sharedPreferences.getInt(ChargesType_Key, 0);
	}

	public static void setChargesType(int value) {
		sharedPreferences.edit().putInt(ChargesType_Key, value).commit();
	}

}
