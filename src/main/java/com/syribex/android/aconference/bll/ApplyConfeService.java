/*
 * Builds, submits and saves the pending conference kept in ConferenceConstant.newConference,
 * mostly through static methods. applyConfe refuses while DeamonThread reports a meeting or when
 * the web check fails; otherwise it calls sendConfeInfo, which needs at least one member, fills in
 * a default name from getConfeName, shows the shared wait dialog and hands the commit to
 * DeamonThread with the caller's listener. saveConferenceInfo writes the same conference object to
 * ConferenceDao, updating a matching group or inserting a new one, and saveApplyConferenceInfo
 * first makes a chosen appointment the current conference. The static waitConferenceDialog is
 * shared by all callers: openDialog creates it only while it is null and closeDialog clears it.
 */
package com.syribex.android.aconference.bll;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.syribex.android.aconference.ContactList;
import com.syribex.android.aconference.DeamonThread;
import com.syribex.android.aconference.R;
import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceGroup;
import com.syribex.android.aconference.entity.EnConferenceHistory;
import com.syribex.android.aconference.entity.EnConferencePerson;
import com.syribex.android.aconference.entity.EnPersonTel;
import com.syribex.android.aconference.entity.acApplication;

import dxwt.android.Tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class ApplyConfeService {

    /**
     * Static and shared: the constructor overwrites it with the application context of the last
     * Context passed in (a static must not keep a screen alive), which openDialog then uses for
     * strings.
     */
    private static Context context = acApplication.getInstance().getApplicationContext();

    private StringBuffer conferenceName = new StringBuffer("");

    private Timer applyTimer = null;

    /**
     * At most one wait dialog exists at a time, because openDialog only creates it while this is
     * null and closeDialog resets it to null.
     */
    public static ProgressDialog waitConferenceDialog = null;

    public ApplyConfeService(Context c, ContactList contactList, EditText edtAddSearch, Button btnNew) {
        context = c.getApplicationContext();
        this.contactList = contactList;
        this.edtAddSearch = edtAddSearch;
        this.btnNew = btnNew;

    }

    private ProgressDialog dialog = null;
    private String[] applyResult = null;

    private ContactList contactList = null;

    private EditText edtAddSearch = null;

    private Button btnNew = null;

    private Handler handler = new Handler();

    // 重新启用新建按钮
    private Runnable newBtnRefresh = new Runnable() {
        @Override
        public void run() {
            btnNew.setEnabled(true);
        }
    };

    public void register() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
    }

    public void unRegister() {
        try {
            finalize();
        } catch (Throwable e) {
            e.getStackTrace();
        }
    }

    /**
     * The field is cleared even when dismiss throws, so a failed dismiss never stops a later
     * openDialog from showing a new dialog.
     */
    public static void closeDialog() {
        if (waitConferenceDialog != null) {
            try {
                waitConferenceDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            waitConferenceDialog = null;
        }
    }

    /**
     * Returns true only when a commit was actually started. A null conference returns false with
     * no message, and an empty member list shows a toast and returns false. A blank name is
     * replaced by the member-based name before the commit, so the committed group always has a
     * name.
     */
    public static boolean sendConfeInfo(final DeamonThread.OnConferenceCommitListener listener) {
        boolean result = false;
        if (ConferenceConstant.newConference != null) {
            if (ConferenceConstant.newConference.getPersonList().size() == 0) {
                ConferenceConstant.showToast(acApplication.getInstance().getApplicationContext(),
                        R.string.strNotifyInputMember);
            } else {
                if (TextUtils.isEmpty(ConferenceConstant.newConference.getG_name())) {
                  ConferenceConstant.newConference.setG_name(getConfeName());
                }
                openDialog(R.string.strIsCommitting);
                DeamonThread.getDeamonThread().conferenceCommit(true, listener);
                result = true;
            }
        }
        return result;
    }

    /**
     * Shows nothing without a current activity or without a network connection. The activity owns
     * the dialog window and the static context only supplies the strings. If a dialog is already
     * showing, the new tip is ignored and the old text stays.
     */
    public static void openDialog(int tip) {
        if (ConferenceConstant.CurrentActivity != null && WSConference.getNetWorkStatus() == WSConference.NetWork_Connect) {
          if (waitConferenceDialog == null) {
            System.out.println("对话框是否已存在：" + waitConferenceDialog);
            waitConferenceDialog = ProgressDialog.show(ConferenceConstant.CurrentActivity,
                    context.getString(R.string.strNotifyMsg), context.getString(tip), true);
          }
        }
    }

    public static void startDeamonThread(DeamonThread.CheckSurplusListenser surplusListenser) {
        DeamonThread.getDeamonThread().checkSurplus(surplusListenser);
    }

    /**
     * Result is false on a running meeting (a toast is shown), false when canOperationWeb fails,
     * and otherwise whatever sendConfeInfo returns.
     */
    public static boolean applyConfe(DeamonThread.OnConferenceCommitListener listener) {
        boolean result = false;
        if (DeamonThread.getDeamonThread().isMeeting()) {
            ConferenceConstant.showToast(acApplication.getInstance().getApplicationContext(), R.string.strhasCommit);
        } else {
            if (GeneralFunction.canOperationWeb(ConferenceConstant.CurrentActivity))
                result = sendConfeInfo(listener);
        }
        return result;

    }

    /**
     * Joins each member's name with ";", using the phone number when the name is empty, then drops
     * the trailing separator. For example, members "Li" and one with no name and phone "123" give
     * "Li;;123" without the double separator, that is "Li;123". newConference must be non-null and
     * each name non-null.
     */
    public static String getConfeName() {
       StringBuffer confName = new StringBuffer("");
       for(EnConferencePerson person:ConferenceConstant.newConference.getPersonList() ){
         String name = person.getP_name();
         if (name.length() <= 0){
            name = person.getP_phone();
         }
         confName.append(name+";");
       }
       if(confName.length()> 1){
         confName.deleteCharAt(confName.length()-1);
       }
       return confName.toString();
    }

    /**
     * 保存会议信息再二次确认页面
     * @param isAddCount true:如果该会议存在，会议次数+1 false 会议次数不变
     * @return 保存后的会议
     */
    public static EnConferenceGroup saveConferenceInfo(boolean isAddCount) {
        //保存会议信息
        EnConferenceGroup group = ConferenceConstant.newConference;
        // Every member with no telephone entries gets one built from its p_phone, so each saved
        // person carries at least one number.
        int count = ConferenceConstant.newConference.getPersonList().size();
        for (int i = 0; i < count; i++) {
            EnConferencePerson contact = ConferenceConstant.newConference.getPersonList().get(i);
            if (contact.p_List.size() < 1) {
                List<EnPersonTel> telList = new ArrayList<EnPersonTel>();
                EnPersonTel tel = new EnPersonTel(null, 1, contact.getP_phone(), null);
                telList.add(tel);
                contact.p_List.add(tel);
            }
        }
        Date nowDate = new Date();
        // The same timestamp string is used as the group's last time and as both time fields of
        // the history record.
        String strNowDate = Tools.dateToString(new Date(nowDate.getTime()));
        group.setG_lTime(strNowDate);
        group.setG_status(EnConferenceGroup.Group_Status_None);
        EnConferenceHistory history = new EnConferenceHistory(null, null, strNowDate, strNowDate, null, 0, 0, null, 0);
        long group_id = -1;
        ConferenceDao db = new ConferenceDao(context);

        // 先保存群组基本信息
        String[] groupInfo = db.checkGroupIsExit(ConferenceConstant.newConference.getPersonList(), ConferenceConstant.newConference.getG_name());
        if (groupInfo != null ) {
            group.setG_id( Integer.parseInt(groupInfo[0]));
            int gCount =Integer.parseInt(groupInfo[1]);
            if(isAddCount){
               gCount++;
            }
            group.setG_count(gCount);
            group.setG_lTime(strNowDate);
            // A creation time of at least 10 characters is kept, so an appointment keeps its own
            // time; a shorter or missing one is set to now.
            if(group.getG_cTime()==null||group.getG_cTime().length()<10){
                group.setG_cTime(Tools.dateToString(nowDate));//如果是预约，已经有创建时间，无需更新
            }
            db.applyEdtConferenceGroup(group, history, new ArrayList<>(), new ArrayList<>());
        } else {
            group.setG_cTime(Tools.dateToString(nowDate));
            group.setG_count(1);
            group_id = db.applyNewConferenceGroup(group, ConferenceConstant.newConference.getPersonList(), history);
            group.setG_id((int) group_id);
        }

        // The DAO is closed before returning. The returned group is newConference itself, now
        // carrying its database id.
        db.onDestory();

        return group;


    }

    /**
     * 选择已预约项
     *
     * @param g 选定的预约会议
     */
    public static void   saveApplyConferenceInfo(EnConferenceGroup g) {
        // 将选定的预约会议设为当前会议并保存
        if ((g != null)&&(g.g_appointType != 0||g.getG_dTime()!=0)) {
            ConferenceConstant.newConference = g;
            saveConferenceInfo(true);
        }
    }

    //取出保存在newConference中的姓名和号码拼成字符串
    public static String getPhoneString() {
    	// The loop count comes from G_personCount, not from the list size, so the two must agree.
    	// The output is "name,phone" pairs joined by ";" with no trailing separator; for example,
    	// A/1 and B/2 give "A,1;B,2".
    	int count = ConferenceConstant.newConference.getG_personCount();
    	String conName;             //联系人姓名
    	String conPhone;            //联系人号码
    	EnConferencePerson Contact;
    	StringBuffer infoString = new StringBuffer();

    	for (int i = 0; i < count; i++) {
    		Contact = ConferenceConstant.newConference.getPersonList().get(i);
    		conName = Contact.getP_name();
    		conPhone = Contact.getP_phone();
    		infoString.append(conName);
    		infoString.append(",");
    		infoString.append(conPhone);
    		if (i != count - 1) infoString.append(";");
    	}
    	return infoString.toString();
    }
    /**
     * 检查预约项是否已存在邻近时间的预约会议
     * @param calendar
     * @param apppintType
     * @return 存在相近时间的预约会议时返回该会议，否则返回null
     */
    public static EnConferenceGroup checkAppointTime(Calendar calendar, Integer apppintType){
        // Appointments are loaded and the DAO closed before comparing. The first appointment whose
        // creation time lies strictly within 10 minutes of the calendar, either way, is returned.
        // For example, 14:00 against 14:07 gives 420000 ms, which is under 600000, so it matches;
        // 14:10 gives exactly 600000 and does not match.
        ConferenceDao conferenceDao = new ConferenceDao(ConferenceConstant.CurrentActivity);
        List<EnConferenceGroup> appointList = conferenceDao.getAppointGroup();
        conferenceDao.onDestory();
        EnConferenceGroup con = null;
        boolean isSave=true;
        for (EnConferenceGroup group:appointList) {
           long span = 0;
            //与每个预约会议的时间比较
            Date appTime = Tools.stringToDate(group.getG_cTime());
           span = calendar.getTime().getTime()-appTime.getTime();
           System.out.println("是否有相近时间的预约会议："+appTime+calendar.get(Calendar.HOUR)+calendar.get(Calendar.MINUTE)+"时间差值"+span);
            // 10分钟内就判断为相同预约
           if(Math.abs(span)<10*60*1000 ){
              con = group;
              isSave = false;
              break;
            }
        }
        // With no match, con stays null, so null means no nearby appointment.
        if(isSave){
          con = null;
        }
        return con;
    }

    /**
     * Same count rule as getPhoneString. Only the phones are joined, using the full-width comma
     * "，", for example "1，2".
     */
    public static String getSmsPhoneString() {
        int count = ConferenceConstant.newConference.getG_personCount();
        String conPhone;            //联系人号码
        EnConferencePerson Contact;
        StringBuffer infoString = new StringBuffer();

        for (int i = 0; i < count; i++) {
            Contact = ConferenceConstant.newConference.getPersonList().get(i);
            conPhone = Contact.getP_phone();
            infoString.append(conPhone);
            if (i != count - 1)
                infoString.append("，");
        }
        return infoString.toString();
    }

}
