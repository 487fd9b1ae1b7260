/*
 * End-of-conference screen that shows the call summary and lets the user save participant numbers
 * to the device contacts. The numbers come from configuration as one "#"-separated string, and
 * each fills one of five name rows. Clicking a row's name inserts a contact at once and collects a
 * matching EnConferenceContact. The collected list goes to ContactManager's temporary contacts
 * when OK or Back is pressed. onStop clears the stored number string.
 */
package com.syribex.android.aconference;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceContact;

import dxwt.android.Tools.GeneralFunction;

import java.util.ArrayList;
import java.util.List;

public class uiWriteparticipantToContact2 extends SuperActivity {
    /**
     * Each split number indexes this array, so the stored string must hold at most five numbers.
     */
    private AndContentName[] andContentNames;
    private Button btnOK;
    private int groupId;// 会议id
    private long time;// 会议时长
    private TextView costInformation;//通话信息

    private String phone;// 传来的5个电话号,号码间加了#
    private String[] Newphones;// 对传来的前面的5个号码进行分离放入Newphones
    private ArrayList<EnConferenceContact> addContact = new ArrayList<EnConferenceContact>();// 存放要进入本地联系人的ECC

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The collected contacts are handed over before the screen closes, and then
                // ContactManager's row-count flag is reset and its list refreshed.
                case R.id.participantTelOk:
                    // 完成编辑退出,存放所有已存入联系人"返回联系人界面",此时才加入到数据库
                    addToContactors();
                    finish();

                    ContactManager.hasSetRowCount = false;
                    ContactManager.refreshContactList(getApplicationContext());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.writeparticipanttocontact2);

        // The starting intent must carry extras with GroupId and Time, because getExtras() is used
        // without a null check.
        groupId = getIntent().getExtras().getInt("GroupId");
        time = getIntent().getExtras().getLong("Time");
        costInformation = (TextView) findViewById(R.id.costInformation);

        btnOK = (Button) findViewById(R.id.participantTelOk);
        andContentNames = new AndContentName[5];

        // 设置完成按钮响应
        btnOK.setOnClickListener(onClickListener);

        // 绑定，和在中间的"显示号码位"相应的姓名输入框,存放在数组里
        andContentNames[0] = (AndContentName) findViewById(R.id.andContentName1);
        andContentNames[1] = (AndContentName) findViewById(R.id.andContentName2);
        andContentNames[2] = (AndContentName) findViewById(R.id.andContentName3);
        andContentNames[3] = (AndContentName) findViewById(R.id.andContentName4);
        andContentNames[4] = (AndContentName) findViewById(R.id.andContentName5);

        System.out.println("进入通话清单界面，通话时长：" + time + ",会议Id:" + groupId);
        // 显示账单
        setCostText();

        // 显示存在的号码
        getPhoeList();
    }

    // 无计费信息
    private void showNoBill() {
        costInformation.setText("   未能获取本次会议计费信息,请到www.meeting-portal.example查询");
    }

    // 通话时长,会议人数通讯录界面显示
    private void setCostText() {
        // The local time is the formatted duration and shadows the field; the text labels it in
        // seconds.
        String time = GeneralFunction.getTime(this.time);
        if (ConferenceConstant.meeting == null) {
            showNoBill();
        } else {
            // 获取 会议人数
            int MeetingRoomNumbers = ConferenceConstant.callList.size() + 1;// 会议人数要将主叫算进去
            String Infor = "    本次会议已结束,感谢您使用口袋通\n" + "    通话时长: " + time + "秒 \n" + "    会议人数:  " + MeetingRoomNumbers + "  人。\n"
                    + "     更多资讯详情请前往账单查询。";
            costInformation.setText(Infor);
            ConferenceConstant.meeting = null;
            ConferenceConstant.callList = null;
        }

    }

    @Override
    protected void onStop() {
        // Clearing the stored numbers here means a later visit to this screen finds none and shows
        // no rows.
        ConfigOperation.writeParticipantPhone(this, "");
        super.onStop();
    }

    /**
     * 是否设置了多个联系人的号码，如果有就显示
     */
    void getPhoeList() {
        // 取本地配置
        phone = ConfigOperation.getParticipantPhone(this);
        // 用#分隔符分割存入数组
        if (!phone.equals("")) {
            Newphones = phone.split("#");
            // 并根据分割的长度在姓名栏显示所要输入的姓名
            for (int i = 0; i < Newphones.length; i++) {

                final String nPhone = Newphones[i];
                andContentNames[i].setPhoneText(nPhone);
                andContentNames[i].setVisibility(View.VISIBLE);

                final int position = i;
                // position and nPhone are captured per row. Each click inserts another contact and
                // adds another entry, so clicking the same row twice saves it twice.
                andContentNames[i].setNameClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String nName = andContentNames[position].getNameText();
                        // 保存到联系人后构造一个EnConferenceContact存入addContact
                        long nId = ContactManager.insertContact(uiWriteparticipantToContact2.this, nName, nPhone);
                        EnConferenceContact ecc = new EnConferenceContact();
                        ecc.setId(String.valueOf(nId));
                        ecc.setName(nName);
                        ecc.setPhone(nPhone);

                        // The search list holds the name's pinyin forms plus the raw number, so
                        // the new contact can be found by either.
                        List<String> sList = ContactManager.toSearchPinyin2(nName);
                        sList.add(nPhone);
                        ecc.setSearchStringList(sList);
                        ecc.FirstChar = ContactManager.GetFirstPinyin(nName);

                        addContact.add(ecc);
                    }
                });
            }
        }
    }

    // 完成编辑退出,存放所有已存入联系人的value值"返回联系人列表"
    private void addToContactors() {
        // Nothing is handed over and no change flag is set when no contact was saved.
        if (addContact.size() > 0) {
            ContactManager.addToTempContact(addContact);
            ContactManager.contactHasChange = true;
        }
    }

    // 重写onKeyDown方法,当点击返回键的时候,保存所有已输入Contact到增加list中
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hands over the collected contacts too, and the default key handling then still
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            addToContactors();

        }
        return super.onKeyDown(keyCode, event);
    }

}
