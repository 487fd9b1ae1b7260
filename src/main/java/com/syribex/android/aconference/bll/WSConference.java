/*
 * Wraps every server call the client makes. Each public method joins its arguments with '#' into
 * one payload string, and most pass it to DES_callWebService. That method encrypts the payload
 * under the form field "v", posts it to the WebService URL read from resources, decrypts every
 * returned element after the first, logs the elapsed time and returns the array, whose element 0
 * is the status code that callers and the parsers here compare with "1" and other codes.
 * checkNetWork probes the server and then a public host with raw socket connects and returns a
 * status constant; it writes netWorkType but not netWorkStatus, so callers store the result
 * through setNetWorkStatus. encryptDate and decryptData derive their own DES key from the MD5 of
 * the same key string and are not on the request path.
 */
package com.syribex.android.aconference.bll;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.syribex.android.aconference.R;
import com.syribex.android.aconference.entity.EnCallHistory;
import com.syribex.android.aconference.entity.EnConferenceGroup;
import com.syribex.android.aconference.entity.EnConferencePerson;
import com.syribex.android.aconference.entity.EnPersonTel;
import com.syribex.android.aconference.entity.acApplication;

import dxwt.android.net.Encryption;
import dxwt.android.net.WebService;
import dxwt.android.net.utils.BASE64Encoder;
import dxwt.android.net.utils.DesCode;
import dxwt.android.net.utils.MD5;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: 处理WebService网络接口调用
 */
public class WSConference
{  
	/**
	 * 网络类型：NetWork_Disable
	 */
	public static final int NetWork_Disable = 0;
	/**
	 * 网络类型：NetWork_DisConnect
	 */
	public static final int NetWork_DisConnect = 1;
	/**
	 * 网络类型：NetWork_ServerBusy
	 */
	public static final int NetWork_ServerBusy = 2;
	/**
	 * 网络类型：NetWork_Connect
	 */
	public static final int NetWork_Connect = 3;
	/**
	 * 尝试SOCKET连接的次数
	 */
	public final static int Retry_Time = 15;
	/**
	 * SOCKET连接超时时间：1000ms
	 */
	public final static int Connect_TimeOut = 1000;
	/**
	 * 分隔符
	 */
	private static final String INTERVAL_SYMBOL = "#";
	/**
	 * 加密密钥
	 */
	private static final String key = "YOUR_ENCRYPTION_KEY";
    /**
     * 服务器地址
     */
	private static String strURL = null;  
	/**
	 * 私有常量:公网
	 */
	private final static InetSocketAddress publicUrl = new InetSocketAddress("www.ct10000.com", 80);
	/**
	 * 网络状态：默认为NetWork_Disable类型
	 */
	private static volatile int netWorkStatus = NetWork_Disable;
	/**
	 * 当前网络类型：mobile网络 or wifi网络
	 */
	private static int netWorkType = -1;
	
	/**
	 * 获得当前网络状态
	 */
	public static int getNetWorkStatus() {
		// The field is volatile, so a status stored from a worker thread is seen here on any other
		// thread without extra locking.
		return netWorkStatus;
	}

	/**
	 * 设置当前网络状态
	 * @param netWorkStatus
	 */
	public static void setNetWorkStatus(int netWorkStatus) {
		// checkNetWork returns its result without storing it, so getNetWorkStatus only changes
		// when a caller passes that result here.
		WSConference.netWorkStatus = netWorkStatus;
	}
	
	/**
	 * 功能：返回当前Webservice网络地址
	 * @return
	 */
	public static String getURL(){
        
		// The URL is read from the string resource once and kept in strURL for the rest of the
		// process, and WebService.ORG_STRING is cleared only at that first load; later calls
		// return the cached value.
		if(strURL == null)
		{
			strURL = acApplication.getInstance().getString(R.string.strURL);
			// 重置WebService.ORG_STRING
			WebService.ORG_STRING = null;
		}
		return strURL;
	}
	
	/**
	 * 功能：返回服务器地址，主机与端口取自strURL设置
	 */
	public static InetSocketAddress getServerAddress(){
		Uri uri = Uri.parse(getURL());
		return new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? 80 : uri.getPort());
	}
	
	public static int getNetWorkType(){
	    // Holds the ConnectivityManager type of the last active network seen by checkNetWork, or
	    // -1 if no check has found one yet.
	    return netWorkType;
	}
	
	
	public static boolean checkNewVersion(){
        
        // Returns false when the GetNewVersion status is not "1" or only the status came back. On
        // success, element 1 is split on '#' into version number, version description and download
        // URL, and all three are stored.
        boolean result = true;
        
        // 访问网络接口：GetNewVersion，获取手机版本信息
        String[] ResultOfWeb_Version = WSConference.GetNewVersion(ConfigOperation.getOwnTel());
        if(ResultOfWeb_Version[0].equals("1") && ResultOfWeb_Version.length >= 2)
        {
            String[] version_Info = ResultOfWeb_Version[1].split("#");
            // Only a changed version number resets the shown-notification flag, so the same
            // version is not announced twice, while a new one is announced again.
            if(!ConfigOperation.getNewVersion().equals(version_Info[0]))
            {
                ConfigOperation.setHasShowVersionNotify(false);
            }
            // 存储最新版本号
            ConfigOperation.setNewVersion(version_Info[0]);
            // 存储最新版本号信息
            ConfigOperation.setConferenceVersionInfo(version_Info[1]);
            // 存储下载地址
            ConfigOperation.setDownloadURL(version_Info[2]);
        }
        else {
            result = false;
        }
        
        return result;
    }
	
    /**
     * 以SOCKET方式尝试连接指定地址，最多尝试Retry_Time次
     * @param url 要连接的地址
     * @return boolean 返回握手结果，true：连接成功，false：连接失败
     */
    private static boolean socketHandShaking(InetSocketAddress url) {
        
        // Each attempt opens a fresh Socket and waits at most Connect_TimeOut ms. An address that
        // keeps timing out therefore blocks for about Retry_Time × Connect_TimeOut = 15 × 1000 ms
        // = 15 s before false is returned.
        Socket skt = null;
        for(int i = 0; i < Retry_Time; i ++)
        {
            try
            {
                skt = new Socket();
                // connect returns only once the socket is connected and throws otherwise, so
                // reaching this check means the address answered.
                skt.connect(url, Connect_TimeOut);
                if (skt.isConnected())
                {
                    // The socket is only a reachability probe: the finally block still closes it
                    // after this return.
                    return true;
                }
            }
            catch (SocketTimeoutException e)
            {
                // 连接超时，继续重试
            }
            catch (IOException e)
            {
                // Errors other than timeouts are printed but also fall through to the next
                // attempt, so a refused connection is retried just like a timeout.
                e.printStackTrace();
            }
            finally { 
                
                // skt is assigned before connect, so it is non-null here; closing each attempt's
                // socket keeps the up to fifteen probes from holding descriptors open.
                if(!skt.isClosed())
                {
                    try
                    {
                        skt.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }
	
	/**
	 * 功能：同步检查网络状态，只允许在线程或异步访问中调用
	 */
	public static int checkNetWork() {
	    
	    // The status stays NetWork_Disable, and no socket is opened, when either the connectivity
	    // service or an active network is missing.
	    int status = NetWork_Disable;
	    ConnectivityManager connManager =
	        (ConnectivityManager)acApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connManager) {
            System.out.println("网络状态：NetWork_Disable");
        } else {
            NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
            if (null == networkinfo) {
                System.out.println("网络状态：NetWork_Disable");
                
            } else {
                // The network type is recorded before probing, so getNetWorkType reflects it even
                // when both probes fail.
                netWorkType = networkinfo.getType();
                // 通过SOCKET方式先连接服务器地址，不可用时再连接公网
                if(WSConference.socketHandShaking(getServerAddress())) // 服务器地址连接成功
                {
                    status = NetWork_Connect;
                    System.out.println("网络状态：NetWork_Connect");
                }
                // 每次检查重新解析公网地址：类加载时解析失败的地址会一直不可用
                else if(WSConference.socketHandShaking(new InetSocketAddress(publicUrl.getHostName(), publicUrl.getPort()))) // 服务器地址连接失败，连接公网
                {
                    status = NetWork_ServerBusy;
                    System.out.println("网络状态：NetWork_ServerBusy");
                } else { // 网络不通，关闭Wifi连接
                    // Wi-Fi is switched off only when the active network is Wi-Fi and both probes
                    // failed; on other network types the radio state is left alone.
                    if (ConnectivityManager.TYPE_WIFI == netWorkType) { // 当前网络连接类型为Wifi
                        WifiManager mWifi = 
                            (WifiManager)acApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
                        if (null != mWifi) {
                            mWifi.setWifiEnabled(false);
                        }
                    }
                    status = NetWork_DisConnect;
                    System.out.println("网络状态：NetWork_DisConnect");
                }
            }
        }
        
		return status;
    }

	/**
	 * 功能：访问GetTipInfo接口，获取应用程序提醒消息（数组）
	 */
	public static String[] getTipInfo() 
	{
		return DES_callWebService("GetTipInfo", "");
	}
	
	/**
	 * 功能：访问GetMeetingRoomNo接口，获取服务器电话组
	 */
	public static String[] getServerPhoneList() 
	{
		// Unlike getTipInfo, which sends an empty parameter, this passes the remote method name
		// itself as the parameter.
		return DES_callWebService("GetMeetingRoomNo", "GetMeetingRoomNo");
	}
	
	/**
	 * 功能：访问AppointConf 接口，预约会议。
	 * 参数：当前用户账号、会议主题、与会者列表、与会方式、重拨时间、重拨次数、
	 * 是否录音（0表示不录，1表示录音）、延迟时间、会议组ID
	 */
	public static String[] appointConfe(String userID, String confeName, 
	                                    String phoneStr, int type, 
	                                    int reCallTime, int reCallCount, 
	                                    boolean ifRecorde, long delayTime, long groupId) 
	{		
	    // 生成传输字符
        String datastring = userID + INTERVAL_SYMBOL
                + confeName + INTERVAL_SYMBOL
                + phoneStr + INTERVAL_SYMBOL
                + type +INTERVAL_SYMBOL
                + reCallTime + INTERVAL_SYMBOL
                + reCallCount + INTERVAL_SYMBOL
                + (ifRecorde ? 1 : 0) + INTERVAL_SYMBOL
                + delayTime + INTERVAL_SYMBOL
                + groupId + INTERVAL_SYMBOL 
		        + (ConfigOperation.getDisplayConferenceNum() ? 1 : 0);
		
        // 调用接口 
        return WSConference.callWebServiceNoEncryption("AppointConf", datastring);
	}
	/**
	 * 功能：访问AppointConfRegular 接口，预约周期会议。
	 * 参数：当前用户账号、会议主题、与会者列表、与会方式、重拨时间、重拨次数、
	 * 是否录音（0表示不录，1表示录音）、周期类型、日期、时间、会议组ID
	 */
	public static String[] appointConfeRegular(String userID, String confeName, String phoneStr,
			int type, int reCallTime, int reCallCount, 
			boolean ifRecorde, int regularType, String date,
			String time,long groupId) {		
		
	    // Field order is user, subject, participants, type, redial time, redial count, record flag
	    // (true→1), regular type, date, time, group id, and finally the display-number setting
	    // read from ConfigOperation at call time as 1 or 0. The server side splits on '#', so a
	    // '#' inside any value adds a field and shifts every later one.
	    String datastring = userID + INTERVAL_SYMBOL
                + confeName + INTERVAL_SYMBOL
                + phoneStr + INTERVAL_SYMBOL
                + type +INTERVAL_SYMBOL
                + reCallTime + INTERVAL_SYMBOL
                + reCallCount + INTERVAL_SYMBOL
                + (ifRecorde ? 1 : 0) + INTERVAL_SYMBOL
                + regularType +INTERVAL_SYMBOL
                + date + INTERVAL_SYMBOL
                + time + INTERVAL_SYMBOL
                + groupId + INTERVAL_SYMBOL
		        + (ConfigOperation.getDisplayConferenceNum() ? 1 : 0);
		
        // Like appointConfe, this calls callWebServiceNoEncryption directly. The parameter is
        // still encrypted, but the returned elements are neither decrypted nor logged, so callers
        // get them as the server sent them.
        return WSConference.callWebServiceNoEncryption("AppointConfRegular", datastring);
	}
	
	/**
     * 功能：访问 UpdateAppointConfRegular 接口，修改周期预约会议
     * 参数：
     * (ownTel)#(confeName)#(phoneStr)#(type)#(ReCall_Time)#(ReCall_Count)#(ifRecorde)#(delayTime)#(dtype)#(date)#(time)#(conID)
     * conID确定要修改的会议id
     */
    public static String[] UpdateAppointConfRegular(String userID, String confeName, String phoneStr,
            int type, int reCallTime, int reCallCount, 
            boolean ifRecorde, long delayTime, int dtype, String date,
            String time,long conId) {        
        
        // Same layout as appointConfeRegular, except delayTime follows the record flag and conId
        // takes the place of the group id. This call goes through DES_callWebService, so unlike
        // the two appoint methods its result elements come back decrypted.
        String datastring = userID + INTERVAL_SYMBOL
                + confeName + INTERVAL_SYMBOL
                + phoneStr + INTERVAL_SYMBOL
                + type +INTERVAL_SYMBOL
                + reCallTime + INTERVAL_SYMBOL
                + reCallCount + INTERVAL_SYMBOL
                + (ifRecorde ? 1 : 0) + INTERVAL_SYMBOL
                + delayTime + INTERVAL_SYMBOL
                + dtype + INTERVAL_SYMBOL
                + date + INTERVAL_SYMBOL
                + time + INTERVAL_SYMBOL
                + conId + INTERVAL_SYMBOL
                + (ConfigOperation.getDisplayConferenceNum() ? 1 : 0);
        
        return WSConference.DES_callWebService("UpdateAppointConfRegular", datastring);
    }
	
	public static String[] cancelConference(String userPhone,int confeId){
	
	    // userPhone "u" and confeId 7 give the payload "u#7"; the int is converted by string
	    // concatenation.
	    String datastring = userPhone + INTERVAL_SYMBOL + confeId;
	    return WSConference.DES_callWebService("CannelConference", datastring);
	}

	/**
	 * Queries GetConference with the type field fixed to "4". It returns null when the status
	 * equals WebService.Out_Web_Bad, an empty list for any other status except "1", and on "1" one
	 * EnCallHistory for each element that has at least six '#' fields.
	 */
	public static ArrayList<EnCallHistory> getCallHistory(String UserPhone, 
	                                                      String conferenceId,
	                                                      String satrtTime, 
	                                                      String endTime)
	{
	    
	    // 会议历史集合
        ArrayList<EnCallHistory> groupList = new ArrayList<EnCallHistory>();
        String datastring = UserPhone + INTERVAL_SYMBOL
                + conferenceId + INTERVAL_SYMBOL + satrtTime + INTERVAL_SYMBOL
                + endTime + INTERVAL_SYMBOL + "4";
        
        // 调用接口 
        String[] StringArray = WSConference.DES_callWebService("GetConference", datastring);
        
        // 接口返回错误，返回null
        if(StringArray[0].equals(WebService.Out_Web_Bad))
        {
            groupList = null;
        }
        else if(StringArray[0].equals("1"))
        {
            
            for(int i=1;i<StringArray.length;i++)
            {
                // 单个会议的解析
                String groupArray[] = StringArray[i].split("#");
                if(groupArray.length >= 6)
                {
                    EnCallHistory history = new EnCallHistory();
                    // Field 11 is the cost, reformatted to two decimals, so "3.5" becomes "3.50".
                    String cost = groupArray[11];
                    DecimalFormat df = new DecimalFormat("0.00");
                    cost = df.format(Float.parseFloat(cost));
                    history.g_cost = cost;
                    history.g_name = groupArray[2];
                    history.g_startTime = groupArray[4];
                    // Field 7 is split into two zero-padded parts by /60 and %60: 125 becomes
                    // "02:05", and 6000 or more gives a three-digit first part such as "100:00". A
                    // non-numeric value in field 7 or field 1 throws NumberFormatException out of
                    // the method, and the whole list is lost.
                    int time = Integer.parseInt(groupArray[7]);
                    
                    history.g_time = String.format("%02d:%02d", time/60, time%60);
                    // 保留当前会议的ID
                    history.g_Id = Integer.parseInt(groupArray[1]);
                    // 保留当前会议的用户电话
                    history.ownTel = UserPhone;
                    // 计算与会人数。
                    String[] personArray = groupArray[3].split(";");
                    // Participants in field 3 are ';'-separated, so "a,1;b,2" counts 2; an empty
                    // field still counts 1 because splitting "" yields one empty element.
                    if(personArray != null) {
                        history.g_personCount = personArray.length;
                    }
                    
                    groupList.add(history);
                }
            }
        }
	    
	    return groupList;
	}
	
    /**
     * 功能：访问getConference接口，获取服务器的（预约者）会议组列表或者会议组（与会人员）信息列表
     * 参数：当前用户账号、会议组ID、开始时间、结束时间、类型
     * 登录账号(ownTel)+"#"+会议组ID(conferenceId)+"#"+开始时间(satrtTime)+"#"+结束时间(EndTime)+"#" +类型(type);
     */
    public static ArrayList<EnConferenceGroup> getConference(String UserPhone,
            String conferenceId,String startTime,String endTime,
            String type)
    {

        // 会议集合
        ArrayList<EnConferenceGroup> groupList = new ArrayList<EnConferenceGroup>();
        // Status "-5" yields an empty list, any other status except "1" yields null, and "1"
        // builds one EnConferenceGroup for each element with at least six '#' fields. Callers must
        // therefore tell null apart from an empty list.
        String datastring = UserPhone + INTERVAL_SYMBOL
                + conferenceId + INTERVAL_SYMBOL
                + startTime + INTERVAL_SYMBOL
                + endTime + INTERVAL_SYMBOL 
                + type;

        // 调用接口 
        String[] StringArray = WSConference.DES_callWebService("GetConference", datastring);

        // 接口返回-5时返回空列表，其他错误返回null
        if(!StringArray[0].equals("-5"))
        {
            if(!StringArray[0].equals("1"))
            {
                groupList = null;
            }
            else {
                for(int i=1; i<StringArray.length; i++)
                {
                    // 单个会议的解析
                    String groupStr = StringArray[i];
                    
                    EnConferenceGroup group;
                    ArrayList<EnConferencePerson> personList =
                        new ArrayList<EnConferencePerson>();
                    
                    System.out.println("会议对象原串：" + groupStr);
                    // 分割当前会议的会议参数
                    String[] groupArray = groupStr.split("#");
                    if(groupArray.length >= 6)
                    {
                        // 1.分割用户电话，并组装用户信息
                        String[] personArray = groupArray[3].split(";");
                        // Each ';'-separated participant is read as "name,phone", and entries with
                        // fewer than two comma parts are dropped, so "Ann,123;bad;Bob,456" yields
                        // two persons.
                        for (String person : personArray) {
                            String[] personInfo = person.split(","); // 把人名和电话加载到对象中，并放入列表中

                            //personInfo[0]:人名
                            //personInfo[1]:电话
                            if(personInfo.length >= 2){
                                ArrayList<EnPersonTel> telList = new ArrayList<EnPersonTel>();
                                // Each person gets a one-item phone list with type 1, holding the
                                // same number that is also passed to the person constructor.
                                EnPersonTel tel = new EnPersonTel(null, 1, personInfo[1], null);
                                telList.add(tel);
                                EnConferencePerson per = new EnConferencePerson(null, 
                                                               personInfo[0],
                                                               personInfo[1],
                                                               null,null, null, telList);
                                personList.add(per);
                            }
                        }
                        
                        int groupFlag = 0;
                        // Only the exact text "False" in field 6 gives flag 0; "false", "True" or
                        // any other text gives 1.
                        if(groupArray[6].equals("False"))
                        {
                            groupFlag = 0;
                        }
                        else
                        {
                            groupFlag = 1;
                        }
                        
                        // 2.获取会议其他参数
                        group = new EnConferenceGroup(Integer.parseInt(groupArray[1]), 
                                                      groupArray[2], 
                                                      groupArray[4], "", 
                                                      0, null, 
                                                      groupFlag, null, 0, null,personList);
                        // Fields 9, 10 and 8 supply the appointment date, time and numeric
                        // appointment type, after fields 1, 2 and 4 have gone to the constructor;
                        // field 8 must parse as an int.
                        group.setG_appintDate(groupArray[9]);
                        group.setG_appointTime(groupArray[10]);
                        group.setG_appointType(Integer.parseInt(groupArray[8]));
                        
                      // 3.把当前会议加入列表中
                        groupList.add(group);
                    }
                }
                
            }   
        }
        
        return groupList;
    }
	
	/**
	 * 功能：访问getUserInfor接口，获取服务器端用户信息
	 */
	public static String[] GetUserInfor(String userPhone){
        return DES_callWebService("GetUserInfor", userPhone);
    }
	
	/**
     * 功能：访问SendSMS接口，提供短信发送接口
     * 参数：用户名、用户电话、手机号码列表、短信内容
     */
	public static String[] SendSMS(String userName, String userPhone, String phoneList, String SMStext)
	{
	    // The message text is the last field, so a '#' inside it adds fields after the phone list
	    // instead of shifting the earlier ones.
	    String datastring = userName + INTERVAL_SYMBOL
	                            + userPhone + INTERVAL_SYMBOL 
	                            + phoneList + INTERVAL_SYMBOL 
	                            + SMStext;
        return WSConference.DES_callWebService("SendSMS", datastring);
	}
	   
	/**
	 * 功能：访问GetInforBySIM接口，根据SIM卡号码获取用户信息
	 */
	public static String[] getInforBySIM(String simCode)
	{
	    return DES_callWebService("GetInforBySIM", simCode);
	}

	/**
	 * 功能：访问VerifyTel接口，提交验证信息
	 * 参数：用户电话、用户名、SIM卡号码
	 */
	public static String[] verifyTel(String userPhone,String name,String simCode) 
	{            
	    
	    String datastring = userPhone + INTERVAL_SYMBOL 
                                          + name + INTERVAL_SYMBOL 
                                          + simCode;
	    return WSConference.DES_callWebService("VerifyTel", datastring);
	}


	/**
	 * 功能：访问ResponseCL接口 参数：类型、值
	 */
	public static String[] responseCL(int type,String value)
	{
	    
	    // The int type is converted by string concatenation, so type 2 and value "x" give "2#x".
	    String datastring = type + INTERVAL_SYMBOL + value;	    
	    return WSConference.DES_callWebService("ResponseCL", datastring);
	}

	/**
	 * 功能：访问HasCalled接口
	 */
	public static String[] hasCalled(String id)
	{
        return DES_callWebService("HasCalled", id);
    }
	
	/**
	 * 功能：访问VerifyBack接口，短讯验证。
	 */
	public static String[] verifyBack(String userPhone,String name,String simCode) 
	{  
	    
	    // Builds the same "phone#name#sim" payload as verifyTel; only the remote method name
	    // differs.
	    String dataString = (userPhone + INTERVAL_SYMBOL
	                             + name + INTERVAL_SYMBOL 
	                             + simCode);
        return DES_callWebService("VerifyBack", dataString);
	}
	
	
	/**
	 * 功能：手机和服务器用户配置进行同步。
	 */
	public static String[] UserInforSet(String userPhone, String userInfor){
        
	    String datastring = userPhone + INTERVAL_SYMBOL + userInfor;
	    return DES_callWebService("UserInforSet", datastring);
    }
	
	/**
	 * 功能：访问ClearUesrCountTest接口，参数不加密
	 */
	public static String[] ClearUesrCountTest(String userPhone){
	    // Unlike the other calls, the phone number is posted as plain text under "v". The reply
	    // still passes through decryptString, so its elements after the first are decrypted.
	    return DES_callWebServiceNoencode("ClearUesrCountTest", userPhone);
	}
	
	/**
	 * 功能：访问Recharge接口，并反馈充值结果。
	 */
	public static String[] Recharge(String userName, String userPhone, String creditCard,
			String rechargePWD, String rechargeAccount, String rechargeWay){
		// Six fields in the order name, phone, card, recharge password, account, way.
		// AccountRecharge uses a different six-field order, so the two payloads are not
		// interchangeable.
		String datastring = userName + INTERVAL_SYMBOL
		                        + userPhone + INTERVAL_SYMBOL 
		                        + creditCard + INTERVAL_SYMBOL 
		                        + rechargePWD + INTERVAL_SYMBOL 
		                        + rechargeAccount + INTERVAL_SYMBOL 
		                        + rechargeWay;
        return DES_callWebService("Recharge", datastring);
    }
	

	
	/**
	 * 功能：访问BackupPIM接口，将相应的PIM数据，上传到服务器端。
	 */
	public static String[] BackupPIM(String userPhone, String contactList, int ifFirst) {
		// ifFirst is sent as its decimal int text in the last field, for example "p#list#1".
		String datastring = userPhone + INTERVAL_SYMBOL 
		                        + contactList + INTERVAL_SYMBOL 
		                        + ifFirst;
		return DES_callWebService("BackupPIM", datastring);
	}
	
	
	/**
	 * 功能：访问RestorePIM接口，从服务器端获取上传的联系人相关信息。
	 */
	public static String[] RestorePIM(String userPhone,int id) {
	    
		String datastring = userPhone + INTERVAL_SYMBOL + id;
        return WSConference.DES_callWebService("RestorePIM", datastring);
	}
	
	/**
	 * 功能：访问SynPimId接口，将手机联系人ID发送到服务器端，并返回相应操作结果
	 * 参数：当前用户账号、当前用户手机中联系人id号字符串
	 */
	public static String[] SynPimId(String userPhone, String strMapId){
		// strMapId is appended as one field; any '#' it contains becomes extra fields at the end
		// of the payload.
		String datastring = userPhone + INTERVAL_SYMBOL + strMapId;
		
		return WSConference.DES_callWebService("SynPimId", datastring);
	}
	
	/**
	 * 功能：访问SynPim_01接口
	 * 参数：当前用户账号、id字符串
	 */
    public static String[] SynPim_01(String userPhone, String strId) {
        
        String dataString = userPhone + INTERVAL_SYMBOL + strId;
        return WSConference.DES_callWebService("SynPim_01", dataString);
    }
    
    /**
	 * 功能：访问SynPim_02接口，将联系人列表发送到服务器端，并返回相应操作结果
	 * 参数：当前用户账号、联系人列表
	 */
	public static String[] SynPIM_02(String userPhone, String contactList) {
		
		// SynPIM_02 and SynPIM_03 build the same "phone#contacts" payload and differ only in the
		// remote method they call.
		String datastring = userPhone + INTERVAL_SYMBOL 
		                    + contactList;
		
		return WSConference.DES_callWebService("SynPim_02", datastring);
	}
	
	/**
	 * 功能：访问SynPim_03接口，将联系人列表发送到服务器端，并返回相应操作结果。
	 */
	public static String[] SynPIM_03(String userPhone, String contactList) {
		
		String datastring = userPhone + INTERVAL_SYMBOL + contactList;
		return WSConference.DES_callWebService("SynPim_03", datastring);
	}
	

	
	/**
	 * 功能：获取服务器中余额信息
	 */
	public static String[] FeeRemain(String userPhone) {
		return WSConference.DES_callWebService("FeeRemain", userPhone);
	}
	
	/**
	 * 功能：访问SubmitFeedback接口，反馈程序使用过程中的问题
	 * 参数：用户电话、手机型号、版本号、意见
	 */
	public static String[] SubmitFeedback(String userPhone,String model,String version,String opinion)
	{
	    
	    // The opinion is last, so a '#' typed in the feedback adds trailing fields without
	    // shifting model or version.
	    String datastring = userPhone + INTERVAL_SYMBOL + model + INTERVAL_SYMBOL
                            + version + INTERVAL_SYMBOL + opinion;
		// 调用接口
        return WSConference.DES_callWebService("SubmitFeedback", datastring);
	}
	
	/**
	 * 功能：访问TextInvite接口，通过短信的方式发出邀请，返回操作结果
	 * 参数：用户名、手机号码字符串
	 */
	public static String[] TextInvite(String userName, String numberString) {
		
		String datastring = userName + INTERVAL_SYMBOL + numberString;
		
		// 调用接口
		return WSConference.DES_callWebService("TextInvite", datastring);
	}
	
    

    
	/**
	 * 功能：请求推荐手机好友
	 */
	public static String[] Invitation(String userPhone, String recommendNumber) {
		
	    // recommendNumber is sent as a single field after the user phone, giving "phone#number".
	    String datastring = userPhone + INTERVAL_SYMBOL 
	                            + recommendNumber;
		return WSConference.DES_callWebService("Invitation", datastring);

	}
	
	/**
	 * 功能：获取PIM消息级别及字数
	 */
	public static String[] GetPimCount(String userPhone) {
		
		return WSConference.DES_callWebService("GetPimCount", userPhone);
	}
	
	/**
	 * 功能：访问GetPromotions接口，获取服务器上广播消息
	 */
	public static String[] GetPromotions(String userPhone){
        return DES_callWebService("GetPromotions", userPhone);
    }

	
	/**
	 * 功能：获取当前手机最新版本信息
	 */
	public static String[] GetNewVersion(String userPhone) {
		
		// 调用接口
		return WSConference.DES_callWebService("GetNewVersion", userPhone);
	}

	
	/**
	 * 功能：访问GetUpdateServerInfo接口，获取服务器上安卓客户端更新地址。
	 * 参数：用户名、用户电话
	 */
	public static String[] GetUpdateServerInfo(String userName, String userPhone){
        
		// GetUpdateServerInfo and GetCustomerContace send the same "name#phone" payload to
		// different remote methods.
		String datastring = userName + INTERVAL_SYMBOL + userPhone;

		return DES_callWebService("GetUpdateServerInfo", datastring);
	}

	/**
	 * 功能：访问GetHelpInfo接口，获取服务器上安卓客户端的帮助信息。
	 * 参数：用户名、用户电话、手机端客户端版本号
	 */
	public static String[] GetHelpInfo(String userName, String userPhone, String version){
        
		// The client version is the third field, after name and phone.
		String datastring = userName + INTERVAL_SYMBOL 
		                    + userPhone + INTERVAL_SYMBOL 
		                    + version;
		return DES_callWebService("GetHelpInfo", datastring);
	}
	
	/**
	 * 功能：访问GetCustomerContace接口，获取服务器上的客服联系信息。
	 * 参数：用户名、用户电话
	 */
	public static String[] GetCustomerContace(String userName, String userPhone){
        
		String datastring = userName + INTERVAL_SYMBOL + userPhone;

		return DES_callWebService("GetCustomerContace", datastring);
	}

	/**
     * 功能：访问AccountRecharge接口，校验支付，并充值到服务器端。
     * 参数： 充值手机号码，实际支付金额，充值卡金额，充值卡卡号，充值卡密码，支付方式
     */
    public static String[] AccountRecharge(String userPhone,String payMoney,String cardMoney,
            String cardNum,String passWord, String payWay){
        
        // Fields are phone, paid amount, card amount, card number, card password and pay way; each
        // amount is passed as the caller's string, with no formatting done here.
        String dataString = userPhone + INTERVAL_SYMBOL + payMoney + INTERVAL_SYMBOL
                            + cardMoney + INTERVAL_SYMBOL + cardNum + INTERVAL_SYMBOL
                            + passWord + INTERVAL_SYMBOL + payWay;
        return WSConference.DES_callWebService("AccountRecharge", dataString);
    }
    
    /**
     * 功能：访问SearchRecharge接口，查订单。
     * 参数：订单号
     */
    public static String[] SearchRecharge(String orderNum){
        
        // The order number is sent alone as the whole payload.
        return WSConference.DES_callWebService("SearchRecharge", orderNum);
    }
    
	/**
	 * 功能：Webservice接口数据加密，采用DES算法，密钥由MD5生成。（为支持多线程访问，设置为静态方法）
	 */
	public static String encryptDate(String source){
	    
	    // 自定义密钥字符串，与webservice接口验证密钥保持一致
        byte[] bmd5 = MD5.toMD5(key);

        // DES字节密钥数组
        byte[] bKey = new byte[24];

        // 将MD5结果整体拷贝到DES密钥的开头
        System.arraycopy(bmd5, 0, bKey, 0, bmd5.length);

        // 将MD5结果的前8字节拷贝到DES密钥的尾部
        System.arraycopy(bmd5, 0, bKey, bmd5.length, 8);

        // 实例化DES算法
        DesCode DC = new DesCode();

        // 对数据进行DES算法加密
        byte[] BT = DC.getEncryptData(source, bKey);

        // 对加密后的数据进行BASE64转换编码
        String result = BASE64Encoder.encode(BT);   
		
		// The key buffer holds MD5(key) followed by its first 8 bytes; with the 16-byte MD5 digest
		// this fills all 24 bytes as digest bytes 0–15 and then 0–7. DesCode encrypts with that
		// array, and the result is returned as Base64 text. The request path instead calls
		// Encryption.encryptDate with the key string.
		return result;
	}
	
	/**
	 * Mirrors encryptDate: it builds the same 24-byte key, Base64-decodes the input and decrypts
	 * it with DesCode.
	 */
	public static String decryptData(String source){
	   
        // 自定义密钥字符串，与webservice接口验证密钥保持一致
        byte[] bmd5 = MD5.toMD5(key);

        // DES字节密钥数组
        byte[] bKey = new byte[24];

        // 将MD5结果整体拷贝到DES密钥的开头
        System.arraycopy(bmd5, 0, bKey, 0, bmd5.length);

        // 将MD5结果的前8字节拷贝到DES密钥的尾部
        System.arraycopy(bmd5, 0, bKey, bmd5.length, 8);
        
        // 待解密的字节数组
        byte[] BT = null;
        
        try {
            // A Base64 decoding failure is caught here, and BT then stays null when it is passed
            // to getDescryptData.
            BT = BASE64Encoder.decode(source);
        } catch (UnsupportedEncodingException e) {
            e.getStackTrace();
        }

        // 实例化DES算法
        DesCode DC = new DesCode();

        // 对数据进行DES算法解密
        String result = DC.getDescryptData(BT, bKey);
        
        return result;
    }
	
    /**
     * 功能：访问getConference接口，获取服务器的（预约者）会议组列表或者会议组（与会人员）信息列表
     * 参数：当前用户账号、会议组ID、开始时间、结束时间、isOver
     * 登录账号(ownTel)+"#"+会议组ID(conferenceId)+"#"+开始时间(satrtTime)+"#"+结束时间(EndTime)+"#" +类型(isOver);
     */
    public static String[] GetConference(String UserPhone, 
                                         String conferenceId,
                                         String satrtTime,
                                         String endTime, 
                                         String isOver){
        
        // Builds the same payload as getConference but returns the decrypted array as is, leaving
        // the parsing of '#' and ';' fields to the caller.
        String dataString = UserPhone + INTERVAL_SYMBOL 
                            + conferenceId + INTERVAL_SYMBOL
                            + satrtTime + INTERVAL_SYMBOL
                            + endTime + INTERVAL_SYMBOL
                            + isOver;
        return WSConference.DES_callWebService("GetConference", dataString);
    }
    
    /**
     * 功能：访问SetMeetingOver接口，设置当前会议组已使用完毕
     * 参数：当前用户账号、会议id
     */
    public static String[] SetMeetingOver(String userName, String groupId){
        
        // userName and groupId are joined as "name#id" with no conversion, since both are already
        // strings.
        String dataString = userName + INTERVAL_SYMBOL + groupId;
        
        // 调用接口 
        return WSConference.DES_callWebService("SetMeetingOver", dataString);
    }
	

    /**
     * Sends the user number and SIM code as "num#sim" and returns the decrypted reply.
     */
    public static String[] GetMsgVertifyResult(String userNum, String SimCode){
        
        String dataString = userNum + INTERVAL_SYMBOL + SimCode;
        
        // 调用接口 
        return WSConference.DES_callWebService("GetMsgVertifyResult", dataString);
    }

    
    /**
     * 功能：访问getFeeRemainDetail接口，获得用户余额信息
     */
    public static String[] getFeeRemainDetail(String userName){
    
        // 调用接口 
        return WSConference.DES_callWebService("getFeeRemainDetail", userName);
    }

     /**
     * 功能：访问getAccountUpgrade接口，获取“用户升级”选项说明
     */
    public static String[] getAccountUpgrade(String userName){
     // 调用接口 
        return WSConference.DES_callWebService("getAccountUpgrade", userName);
    }
    
    /**
     * 功能：访问AccountUpgrade接口，请求升级个人功能
     * 参数：当前用户账号、升级类型id
     */
    public static String[] AccountUpgrade(String userName,int id){
        
        // 调用接口 
        String dataString = userName + INTERVAL_SYMBOL + id;
        // The upgrade id is appended by concatenation, so id 3 gives "name#3".
        return WSConference.DES_callWebService("AccountUpgrade", dataString);
    }

	
    /**
     * 功能：访问getChargesInfo接口，获取资费信息
     */
    public static String[] getChargesInfo(String userPhone){
    
        return WSConference.DES_callWebService("getChargesInfo", userPhone);
    }

	/*--------------参数不加密的调用方式------------------*/
	private static String[] DES_callWebServiceNoencode(String methodName, String parameter) {
	    
	    // Elapsed time uses SystemClock.uptimeMillis, which is monotonic and is not affected by
	    // wall-clock changes during the call.
	    long startTime = SystemClock.uptimeMillis();
	    
	    // 调用WS接口，数据未加密
        String[] webResult = WSConference.callWebServiceNoEncode(methodName, parameter);
        
        // 对返回结果进行解密
        webResult = decryptString(webResult);
        
        String str = "";
        // 拼接处理结果
        for (String r : webResult) {
            if(null != r)
            {
                // Null elements are skipped, so ["1", null, "a"] logs as "1#a"; the joined string
                // only feeds the log line.
                str += r + WSConference.INTERVAL_SYMBOL;
            }
        }
        
        // 去除最后一个分隔符
        str = str.substring(0, str.length() - 1);
        
        // 输出调用日志
        System.out.println("调用网络接口:" + methodName 
                           + ",耗时：" + (SystemClock.uptimeMillis() - startTime) + "ms");
        System.out.println("WS接口返回:" + str);

        // Returns the same array that decryptString modified in place, not the joined log string.
        return webResult;
    }
	
	/*--------------DES加密算法调用方式------------------*/
    private static String[] DES_callWebService(String methodName, String parameter) {
        
        // callWebServiceNoEncryption encrypts the parameter despite its name. This wrapper adds
        // decryption of the reply and timing, so calls through here are encrypted in both
        // directions.
        long startTime = SystemClock.uptimeMillis();
        
        // 调用WS接口
        String[] webResult = WSConference.callWebServiceNoEncryption(methodName, parameter);
        
        // 对返回结果进行解密
        webResult = decryptString(webResult);
        
        // Builds a log copy by joining the non-null elements with '#' and removing the trailing
        // '#', so ["1","x","y"] logs as "1#x#y".
        String str = "";
        // 拼接处理结果
        for (String r : webResult) {
            if(null != r)
            {
                str += r + WSConference.INTERVAL_SYMBOL;
            }
        }
        
        // 去除最后一个分隔符
        str = str.substring(0, str.length() - 1);
        
        // 输出调用日志
        System.out.println("调用网络接口:" + methodName 
                           + ",耗时：" + (SystemClock.uptimeMillis() - startTime) + "ms");
        System.out.println("WS接口返回:" + str);

        // Element 0 is the raw status code and every later element is plaintext decrypted in
        // place.
        return webResult;
    }
	
    /**
     * @param methodName
     * @param parameter
     * @return 
     * 参数加密后调用WebService接口，返回结果未解密
     */
    private static String[] callWebServiceNoEncryption(String methodName, String parameter) {
        
        // 调用WS接口
        String[] webResult = WebService.callWebService_Post(getURL(), 
                                                            methodName, 
                                                            encryptString(parameter));
        
        return webResult;
    }
    
    /**
     * @param methodName
     * @param parameter
     * @return 
     * 参数不加密调用WebService接口，返回结果未解密
     */
    private static String[] callWebServiceNoEncode(String methodName, String parameter) {
        
        // 调用WS接口
        Map<String, String> map = new HashMap<String, String>();
        
        // The server reads the single form field "v"; here it carries the raw parameter, whereas
        // encryptString puts the ciphertext under the same name.
        map.put("v", parameter);
        String[] webResult = WebService.callWebService_Post(getURL(), methodName, map);
        
        return webResult;
    }
    
    
    /**
     * @param source
     * @return Map<String,String>
     * 功能：对传入的字符串数据进行 DES 加密 
     */
    private static Map<String, String> encryptString(String source){

        // 统一加密方式做Webservice访问，访问参数使用String，返回值采用array[String]
        String dataString = Encryption.encryptDate(source, key);
        
        Map<String, String> map = new HashMap<String, String>();
        // Encryption.encryptDate receives the key string itself, not the 24-byte array that
        // encryptDate in this class derives from it.
        map.put("v", dataString);
        
        return map;
    }
    
    /**
     * @param result
     * @return String[]
     * 功能：对传入的字符串数据进行 DES 解密（第一个元素除外）
     */
    private static String[] decryptString(String[] result){
        // Element 0 is the status code and stays plain; a one-element reply passes through
        // unchanged.
        if (result.length >= 2) {
            for (int i = 1; i < result.length; i++) 
            {
                // The caller's array is overwritten in place, so the undecrypted values are not
                // kept anywhere after this loop.
                result[i] = Encryption.decryptData(result[i], key);
            }
        }
        return result;
    }
}
