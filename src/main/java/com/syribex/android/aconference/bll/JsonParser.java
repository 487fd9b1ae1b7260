/*
 * Wraps one JSON message from the server and reads its command code O, its parameter list RL,
 * where each entry holds a value under V, or its person list L. If the constructor cannot parse
 * the text, jsonObject stays null, and getCommandNO returns -1. The static getJsonString overloads
 * build outgoing messages by string concatenation and put the owner's number in N.
 */
package com.syribex.android.aconference.bll;

import dxwt.android.service.EnMessageBox;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析从服务器上获取的数据封装存放为JSON格式的对象
 * JSON数据：
 * {"O":<指令码>,"N":<本机号码>,"RL": [{"V":<参数值>},{"V":< 参数值>}]}
 * 
 */
public class JsonParser {
	/**
	 * JSON对象
	 */
	private JSONObject jsonObject = null ;
	/**
	 * 指令码
	 */
	private int commandNO;
	/**
	 * 指定JSON数据构造JsonParser对象
	 * @param jsonstring
	 */
	public JsonParser(String jsonstring){
		try {
			
			jsonObject = new JSONObject(jsonstring);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 得到jsonObject表示的指令码
	 * @return	指令码O,jsonObject为空返回-1,解析异常返回0
	 */
	public int getCommandNO(){
		if(jsonObject == null) return -1;
		
		try {
			commandNO = jsonObject.getInt("O");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}

		return commandNO;
	}
	
	/**
	 * 解析并返回有一个元素的参数数组
	 * @return
	 */
	public int getParameterV() {
		

		int retint=0;
		
		try {
			// getJSONArray throws when RL is missing; the exception is caught and 0 is returned.
			JSONArray jsonObjList=jsonObject.getJSONArray("RL");
		
			if( jsonObjList==null)return 0;
			
			// Each entry overwrites retint, so the result is the V of the last entry. An empty RL
			// also gives 0, which cannot be told apart from a real zero.
			for (int i = 0; i < jsonObjList.length(); i++) {
				
					JSONObject jsonObject1 = jsonObjList.getJSONObject(i);
					retint=jsonObject1.getInt("V");	
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return 0;

		}
		
		return retint;
	}
	
	/**
	 * 解析并返回有多个元素的参数数组。
	 * @return
	 */
	public ArrayList<String> getParameterListV() {
		
		ArrayList<String> retList= new ArrayList<String>();
		
		try {
			JSONArray jsonObjList=jsonObject.getJSONArray("RL");
		
			if( jsonObjList==null)return retList;
			
			for (int i = 0; i < jsonObjList.length(); i++) {
					JSONObject jsonObject1 = jsonObjList.getJSONObject(i);
					// Values are read as strings, so numbers come back as text. If a JSON error
					// occurs partway, the entries read so far are returned.
					retList.add(jsonObject1.getString("V"));	
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return retList;
	}
	
	/**
	 * 从服务器信息箱JSON解析出信息对象
	 * @return
	 */
	public EnMessageBox getMessageBox(){
		EnMessageBox msgbox= null;
		
		ArrayList<String> msgboxlist = getParameterListV();	
		// Needs at least five RL values, in this order: an integer, a string, an integer, a flag
		// where only "1" counts as true, and an integer. An empty list gives null.
		if(msgboxlist.size()==0) return msgbox;
			
		msgbox = new EnMessageBox(
					Integer.parseInt(msgboxlist.get(0)),
					msgboxlist.get(1),
					Integer.parseInt(msgboxlist.get(2)),
					(msgboxlist.get(3)).equals("1"),
					Integer.parseInt(msgboxlist.get(4)),
					false,
					null);
						
		return msgbox;
	}
	
	/**
	 * 得到返回结果为人员列表对象的数据
	 * @return
	 */
	public ArrayList<Person> getPersonList(){
		
		ArrayList<Person> personList=new ArrayList<Person>();
	
		try {
			JSONArray jsonObjList=jsonObject.getJSONArray("L");
			
			if( jsonObjList==null)return null;
			
		    for (int i = 0; i < jsonObjList.length(); i++) {
		    	
		    	JSONObject pjsonObject=jsonObjList.getJSONObject(i);
				// Each L entry needs P, S, D and U as strings, and S is parsed as the integer
				// status.
				String phone = pjsonObject.getString("P");
				String status = pjsonObject.getString("S");
				String date = pjsonObject.getString("D");
				String username=pjsonObject.getString("U");		
				Person p=new Person(Integer.parseInt(status),username,phone,date);	
				personList.add(p);
				
		    }

		} catch (JSONException e) {

			e.printStackTrace();
			
			// Unlike getParameterListV, any JSON error throws away the partial list and returns
			// null.
			personList = null;
		}
		
		return personList;
	}

	/**
	 * 创建json字符串
	 * @param commandNo		命令号
	 * @param para			参数
	 * @return				json字符串
	 */
	public static String getJsonString(int commandNo,String para){
		// Example: getJsonString(7, "1") with own number 123 gives
		// {"O":7,"N":"123","RL":[{"V":"1"}]}.
		return "{"+
				"\"O\":"+commandNo+","+
				"\"N\":\""+ConfigOperation.getOwnTel()+"\","+
				"\"RL\":"+
				"["+
				"{\"V\":\""+para+"\"}"+
				"]"+
				"}";
	}
	/**
	 * 创建json字符串
	 * @param commandNo		命令号
	 * @param persons		参数
	 * @return				json字符串
	 */
	public static String getJsonString(ArrayList<Person> persons,int commandNo){
		
		String nparaString="";
		for(Person p:persons){
			// The != compares references with the "" literal. It works because nparaString stays
			// that same literal until the first append.
			if(nparaString!="") nparaString=nparaString+",";
			// Command 3 sends phone then name for each person; any other command sends status then
			// phone. Each value is its own RL entry, so two persons give four entries.
			if(commandNo == 3){//ADDMEMBER
				nparaString+="{\"V\":\""+p.phone+"\"}"+
							 ",{\"V\":\""+p.name+"\"}";
			}else{
				nparaString+="{\"V\":\""+p.status+"\"}"+
							 ",{\"V\":\""+p.phone+"\"}";			
			}
		}
		
		return "{"+
				"\"O\":"+commandNo+","+
				"\"N\":\""+ConfigOperation.getOwnTel()+"\","+
				"\"RL\":"+
				"["+
				nparaString+
				"]"+
				"}";
	}	

	public static String getJsonString(Person person,int commandNo){
		ArrayList<Person> personlist=new ArrayList<Person>();
		personlist.add(person);
		return getJsonString(personlist,commandNo);
	}
}
