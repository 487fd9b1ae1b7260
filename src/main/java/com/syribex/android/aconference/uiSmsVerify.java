/*
 * Screen that shows a verification text built from ConferenceConstant.SIM_CODE and sends SIM_PHONE
 * plus that text to the configured SMS service number through SmsSend. Everything after the send
 * happens in the Runnable that SmsSend is given, not at click time. That Runnable marks the SIM as
 * in SMS verification with a start time, restarts the daemon's smsVerifyResult check, submits the
 * pending conference, tells the user and closes the screen.
 */
package com.syribex.android.aconference;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ApplyConfeService;
import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.entity.ConferenceConstant;

import java.util.Date;

public class uiSmsVerify extends SuperActivity {
    private SmsSend smsSend = new SmsSend(new Handler());
    private TextView txtSmsContent = null;
    private Button btnSmsSend = null;
    private Button btnBack = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSmsSend:
                    // The message body is SIM_PHONE followed by the exact text shown on screen, so
                    // the verification code travels inside it.
                    smsSend.startObserve(ConfigOperation.getSmsServiceNum(),
                            ConferenceConstant.SIM_PHONE + txtSmsContent.getText(), new Runnable() {
                                @Override
                                public void run() {
                                    ConfigOperation.setSimStatus(ConfigOperation.Sms_Verify);
                                    ConfigOperation.setSmsVerifyBeginTime(new Date());
                                    Handler hander = DeamonThread.getDeamonThread().getDeamonHandler();
                                    // Removing before posting leaves only one pending
                                    // smsVerifyResult on the daemon handler, even after repeated
                                    // sends.
                                    hander.removeCallbacks(DeamonThread.getDeamonThread().smsVerifyResult);
                                    hander.post(DeamonThread.getDeamonThread().smsVerifyResult);
                                    // The commit uses the listener below, whose callbacks do
                                    // nothing, so this screen, which finishes right after, reports
                                    // no commit result.
                                    ApplyConfeService.sendConfeInfo(listener);
                                    ConferenceConstant.showToast(uiSmsVerify.this, "注册短信已发送,稍后将提示您完成注册,如长时间未成功,请重新注册");
                                    finish();
                                }
                            }, new Date(), 2);
                    break;
                case R.id.btnBack:
                    finish();
                    break;
            }
        }
    };
    /**
     * All four callbacks are empty; the screen only starts the commit.
     */
    DeamonThread.OnConferenceCommitListener listener = new DeamonThread.OnConferenceCommitListener() {
        @Override
        public void commitSuccess() {
        }

        @Override
        public void commitFail() {
        }

        @Override
        public void onStatus(String status) {
        }

        @Override
        public void onStatus(int statusId) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_verify);

        txtSmsContent = (TextView) findViewById(R.id.txtSmsContent);
        btnSmsSend = (Button) findViewById(R.id.btnSmsSend);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSmsSend.setOnClickListener(clickListener);
        btnBack.setOnClickListener(clickListener);
        txtSmsContent.setText("验证码：" + ConferenceConstant.SIM_CODE + ",请勿删除验证码，谢谢您的合作!");

    }
}
