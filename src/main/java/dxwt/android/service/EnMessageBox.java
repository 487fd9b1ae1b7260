/*
 * Holds one message-box entry and converts it to the column values of the messageBox table. It is
 * Serializable so it can travel as an Intent extra.
 */
package dxwt.android.service;

import android.content.ContentValues;

import dxwt.android.Tools.Tools;

import java.io.Serializable;
import java.util.Date;

public class EnMessageBox implements Serializable {

	public int id;
	public String content;
	public int type;
	public boolean isPop;
	public int viewId;
	public boolean isRead;
	public String time;
	public EnMessageBox(int id,String content,int type,boolean isPop,int viewId,boolean isRead,String time)
	{
		this.id=id;
		this.content=content;
		this.type=type;
		this.isPop=isPop;
		this.viewId=viewId;
		this.isRead=isRead;
		// A null time, as socket messages pass in, is replaced by the current date formatted by
		// Tools.dateToString.
		if(time==null)
		{			
			this.time=Tools.dateToString(new Date());
		}
		else{
			this.time=time;
		}
	}
	public ContentValues getContentValues()
	{
    	// m_id is left out so that inserts get a fresh autoincrement id. Booleans become 1 or 0.
    	ContentValues values=new  ContentValues();
    	values.put("m_content", content);
    	values.put("m_type", type);
    	values.put("m_isPop", isPop ? 1:0);	
    	values.put("m_viewId", viewId);
    	values.put("m_isRead", isRead ? 1:0);
    	values.put("m_time", time);
		
		return values;
	}
}
