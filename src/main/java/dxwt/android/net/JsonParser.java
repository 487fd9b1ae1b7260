/*
 * Reads and builds command messages whose "O" holds a command number, "N" a string and "RL" an
 * array of objects that each carry a "V".
 */
package dxwt.android.net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"O":"","N":"","RL":[{"V":"111111111"},{"V":"222222222"}]}
 */

public class JsonParser
{

	private JSONObject jsonObject = null;
	private int commandNO;

	/**
	 * Bad JSON leaves jsonObject null, and the getters then return -1, 0 or an empty list.
	 */
	public JsonParser(String jsonString)
	{
		try
		{
			jsonObject = new JSONObject(jsonString);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @return int : the command number
	 */
	public int getCommandNO()
	{
		// Returns -1 when parsing failed and 0 when "O" is missing or not an int.
		if (jsonObject == null)
			return -1;
		try
		{
			commandNO = jsonObject.getInt("O");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return 0;
		}
		return commandNO;
	}

	/**
	 * return V of the RL[]
	 */
	public int getParameterV()
	{
		int retInt = 0;
		if (jsonObject == null)
			return 0;
		try
		{
			JSONArray jsonObjList = jsonObject.getJSONArray("RL");
			if (jsonObjList != null)
			{
				for (int i = 0; i < jsonObjList.length(); i++)
				{
					// Each element overwrites retInt, so only the last "V" is returned:
					// [{"V":1},{"V":2}] gives 2, and an empty array gives 0.
					retInt = jsonObjList.getJSONObject(i).getInt("V");
				}
				return retInt;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * return all V of the RL[]
	 */
	public ArrayList<String> getParameterListV()
	{
		ArrayList<String> retList = new ArrayList<String>();
		if (jsonObject == null)
			return retList;
		try
		{
			JSONArray jsonObjList = jsonObject.getJSONArray("RL");
			if (jsonObjList != null)
			{
				for (int i = 0; i < jsonObjList.length(); i++)
				{
					// A "V" that is missing or not a string-coercible value throws, and the list
					// built so far is returned.
					retList.add(jsonObjList.getJSONObject(i).getString("V"));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return retList;
	}

	/**
	 * get the possible JSON string
	 */
	public static String getJsonString(int commandNo, String phoneNo, String para)
	{
		// quote escapes and wraps both strings, so getJsonString(5, "a", "b") gives
		// {"O":5,"N":"a","RL":[{"V":"b"}]}.
		return "{\"O\":" + commandNo + ",\"N\":" + JSONObject.quote(phoneNo) + ",\"RL\":[{\"V\":" + JSONObject.quote(para) + "}]}";
	}

}
