/*
 * Runs one background looper thread that does the app's network work: it fetches server settings,
 * verifies the phone number by web or by SMS, commits conference requests and polls until the
 * server confirms them, refreshes bills and appointments, checks the balance, uploads invitations
 * and clears the account. Callers reach it through getDeamonThread and public methods that remove
 * any queued copy of a Runnable and post it to deamonHandler, so tasks run one at a time on this
 * thread. Screen work goes to mainHandler or to an activity's UI thread. State is kept in
 * ConfigOperation and ConferenceConstant. The SIM status and the request-conference flag work as a
 * state machine that each Runnable checks before it does anything. A nested receiver watches
 * phone-state broadcasts to spot calls from conference center numbers, opens the meeting room, and
 * after hang-up records the call and refreshes data.
 */
package com.syribex.android.aconference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.syribex.android.aconference.bll.ApplyConfeService;
import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.bll.Downloader;
import com.syribex.android.aconference.bll.MeetingRoom;
import com.syribex.android.aconference.bll.Person;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnCallHistory;
import com.syribex.android.aconference.entity.EnConferenceGroup;
import com.syribex.android.aconference.entity.EnConferencePerson;
import com.syribex.android.aconference.entity.acApplication;

import dxwt.android.Tools.GeneralFunction;
import dxwt.android.Tools.Tools;
import dxwt.android.net.WebService;
import dxwt.android.service.MessageBoxService;

import java.util.ArrayList;
import java.util.Date;

/**
 * 守护线程
 * */
public class DeamonThread extends HandlerThread
{
    /**
     * 主线程处理器
     * */
    public Handler mainHandler = null;
    /**
     * Context application
     * */
    private Context context = null;
    /**
     * Built once from this thread's looper by getDeamonHandler. Every task method posts here, so
     * all network Runnables run in order on this thread. Because it is static, it outlives the
     * instance until the finally block of run sets it to null.
     */
    private static Handler deamonHandler = null;
    /**
     * 是否获取到远程服务器的相关配置
     */
    private boolean isGetServerConfig = false;
    /**
     * 短信发送器
     */
    private SmsSend smsSend = null;
    /**
     * 电话监听器
     */
    private PhoneStatReceiver receiver;
    /**
     * Created lazily by getDeamonThread and set back to null when the looper ends, so the first
     * getDeamonThread call after exit starts a fresh thread.
     */
    private static DeamonThread deamonThread = null;
    /**
     * 网络请求最大重试次数
     */
    private static final int TIMEOUT_COUNT = 5;

    /**
     * 是否有电话
     * */
    private static boolean meeting = false;
    /**
     * One hour in milliseconds, 1 × 60 × 60 × 1000 = 3,600,000. conferenceReady stops polling a
     * commit older than this.
     */
    public static final long An_Hour = 1 * 60 * 60 * 1000;

    /**
     * True only from the off-hook of a call whose ringing number matched a center until the
     * following hang-up. Every ringing state also clears it.
     */
    public static boolean isMeeting() {
        return meeting;
    }

    /**
     * 获取守护线程的唯一实例
     * 
     * @return 守护线程实例
     * */
    public static DeamonThread getDeamonThread() {
        // Creation is lazy and happens on the caller's thread. The constructor starts the thread,
        // so the first call from anywhere brings the looper up.
        if (deamonThread == null) {
            deamonThread = new DeamonThread();
        }
        return deamonThread;
    }


    public DeamonThread() {
        super("DeamonThread");
        // start must come before getDeamonHandler. getLooper waits for a started HandlerThread to
        // prepare its looper, and it returns null for a thread that was never started.
        this.start();
        context = acApplication.getInstance().getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        getDeamonHandler();
        // SmsSend gets the main handler. smsConference and smsVerifyDialog later use its
        // startObserve.
        smsSend = new SmsSend(mainHandler);
        receiver = new PhoneStatReceiver();
        // The phone-state receiver stays registered for the whole life of the thread. It is
        // unregistered in the finally block of run.
        receiver.register();
    }

    /**
     * Reuses the static handler when one exists. A new handler is bound to this thread's looper,
     * so posted Runnables run here and not on the caller's thread.
     */
    public Handler getDeamonHandler() {
        if (deamonHandler == null) {
            deamonHandler = new Handler(this.getLooper());
        }
        return deamonHandler;
    }

    /**
     * 释放内存资源
     * */

    public void exit() {
        // quit is posted rather than called directly, so Runnables already queued ahead of it
        // still run before the looper stops.
        deamonHandler.post(new Runnable()
        {
            @Override
            public void run() {
                quit();
            }
        });
    }

    @Override
    public void run() {
        try {
            // super.run loops over the queue until quit. The finally block then releases both
            // receivers and clears the static handler and instance, even if a task threw.
            super.run();
        }

        finally {
            receiver.unRegister();
            receiver = null;
            smsSend.unRegister();
            smsSend = null;
            context = null;
            mainHandler = null;
            deamonHandler = null;
            deamonThread = null;
        }
        System.out.println("守护线程退出");
    }

    /**
     * 调度器,负责根据各种情况分析调度守护线程需要进行的操作<br>
     */
    public void scheduler() {
        System.out.println("守护线程，scheduler函数执行");
        // Server settings are retried on every scheduler call until initRunnale sets
        // isGetServerConfig. Removing before posting keeps at most one copy queued.
        if (!isGetServerConfig) {
            deamonHandler.removeCallbacks(initRunnale);
            deamonHandler.post(initRunnale);
        }
        // The download flag is used up here: it is cleared first, so a later scheduler call does
        // not start the same download again. When the about screen is current, the download runs
        // through that screen on its UI thread; otherwise Downloader starts it directly.
        if (ConfigOperation.getDownLoading()) {
            ConfigOperation.setDownLoading(false);
            if (ConferenceConstant.CurrentActivity != null && ConferenceConstant.CurrentActivity.getClass() == uiConferenceAbout.class) {
                ((uiConferenceAbout) ConferenceConstant.CurrentActivity).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((uiConferenceAbout) ConferenceConstant.CurrentActivity).start_Download();

                    }
                });

            } else {
                Downloader.start(ConfigOperation.getDownloadURL(), Downloader.localfile, null);
            }
        }
        // 当本机用户注册后首次启动，则要提交验证信息
        if (ConfigOperation.getSimStatus() == ConfigOperation.Net_Verify)
            verifyCommit(false);
        canVerifySms();// 检查短信验证结果
        // Each non-empty contact flag (backup, restore or sync id, sync either way) posts its
        // ContactManager job to the main thread. scheduler never clears these flags, so the jobs
        // are posted again on each call while a flag stays set.
        if (!ConfigOperation.getContactBackUp().equals(""))
            mainHandler.post(new Runnable() {

                @Override
                public void run()
                {

                    ContactManager.backupContact(acApplication.getInstance().getApplicationContext(), null, null, null);
                }
            });
        if (!ConfigOperation.getContactRestore().equals("") || !ConfigOperation.getHasSynId().equals(""))
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    ContactManager.restoreContact(acApplication.getInstance().getApplicationContext(), null, null, null);
                }
            });
        if (!TextUtils.isEmpty(ConfigOperation.getSybToLocal()) || !TextUtils.isEmpty(ConfigOperation.getSynToService()))
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    ContactManager.synContact(acApplication.getInstance().getApplicationContext(), null, null, null);

                }
            });
    }

    /**
     * 验证成功后，本地账户登入<br>
     * 需要执行的操作:<br>
     * 1、保存本机号码并关闭验证界面<br>
     * 2、提交会议 <br>
     * 3、刷新账单与会议预约数据<br>
     */
    private void verifySucces(String mobileNo) {
        System.out.println("验证成功，返回本机号码：  " + mobileNo);
        // Called from the verification Runnables on this thread with the confirmed number. The
        // number is stored as SIM_PHONE and as the own number, and the status becomes Has_Verify
        // before any screen is touched, so the screens refreshed below already see the verified
        // state.
        hasVerify = true;
        if (!ConferenceConstant.SIM_PHONE.equals(mobileNo))
            ConferenceConstant.SIM_PHONE = mobileNo;
        ConfigOperation.setOwnTel(mobileNo);
        ConfigOperation.setSimStatus(ConfigOperation.Has_Verify);
        Toast.makeText(context, "您的手机号已验证成功", Toast.LENGTH_LONG).show();
        // If the verify screen is open, it gets RESULT_OK and is closed, so the screen that
        // started it learns of the success.
        if (uiConferenceVerify.getInstance() != null) {
            uiConferenceVerify.getInstance().setResult(Activity.RESULT_OK);
            uiConferenceVerify.getInstance().finish();
        }
        // The main tab screen stops the message-box service and checks the logon again, on its own
        // UI thread.
        if (uiTabMain.sharedInstance != null) {
            uiTabMain.sharedInstance.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    MessageBoxService.stopService(context);
                    uiTabMain.sharedInstance.checkLoggon();
                }
            });

        }
        if (uiConferenceNewSetting.sharedInstance != null) {// 如果手机绑定界面显示，则需要刷新界面
            uiConferenceNewSetting.sharedInstance.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The bind screen's button is disabled, then the pending conference
                    // application is submitted with that screen's listener.
                    uiConferenceNewSetting.sharedInstance.setButtonEnable(false);
                    ApplyConfeService.applyConfe(uiConferenceNewSetting.sharedInstance.listener);
                }
            });
        }
        if (ConferenceConstant.CurrentActivity != null) {}
        // refreshCallHistoryData does nothing unless the own number saved above has at least 11
        // characters.
        getDeamonThread().refreshCallHistoryData(null, true);// 启动帐单数据刷新
        getDeamonThread().refreshAppointData(null);// 启动会议预约数据刷新
    }

    /**
     * Shared by the verify, commit and ready Runnables: when it is true they close the progress
     * dialog and report network problems. closeDialog and the finally of verifyCommitRunnable set
     * it back to false.
     */
    boolean showUI = false;// 是否前面提示对话框

    /**
     * 提交验证信息
     * 
     * @param show
     */
    public void verifyCommit(boolean show) {
        // A queued verification is dropped before the new one is posted. The status is set to
        // Net_Verify before posting because verifyCommitRunnable returns at once for any other
        // status. scheduler also posts it again while the status stays Net_Verify.
        deamonHandler.removeCallbacks(verifyCommitRunnable);
        showUI = show;
        ConfigOperation.setSimStatus(ConfigOperation.Net_Verify);
        deamonHandler.post(verifyCommitRunnable);
    }

    /**
     * 向服务器提交本机号码验证信息
     */
    private Runnable verifyCommitRunnable = new Runnable() {

        @Override
        public void run() {
            // If the status changed between posting and running, for example through a success
            // reached by SMS, this submission is cancelled.
            if (ConfigOperation.getSimStatus() != ConfigOperation.Net_Verify)
                return;
            try {
                // Up to TIMEOUT_COUNT (5) attempts. Only a bad-web answer moves on to the next
                // attempt; every other outcome returns.
                for (int i = 0; i < TIMEOUT_COUNT; i++) {
                    if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect) {// 网络不可用
                        // With a dialog open, the user is told and the task ends. Without one, the
                        // loop is left quietly and the status stays Net_Verify, so a later
                        // scheduler call tries again.
                        if (showUI) {
                            clossVerifyProgressDialog(true);
                            Toast.makeText(context, "您目前手机网络不可用，无法进行验证，请稍侯再试...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    }
                    ResultOfWeb = WSConference.verifyTel(ConferenceConstant.SIM_PHONE, "", ConferenceConstant.SIM_CODE);
                    if (ResultOfWeb[0].equals(WebService.Out_Web_Bad) || ResultOfWeb[0].equals(WebService.In_Web_Bad))
                        continue;
                    if (showUI)
                        clossVerifyProgressDialog(true);
                    // Any answer other than "1" sets the status to No_Verify, which stops
                    // scheduler from submitting again.
                    if (!ResultOfWeb[0].equals("1")) {
                        ConfigOperation.setSimStatus(ConfigOperation.No_Verify);
                        Toast.makeText(context, R.string.strServiceIsBusy, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    verifySucces(ConferenceConstant.SIM_PHONE);
                    return;
                }
                // Reached after five bad-web answers, or when the network is gone and no dialog is
                // open. Only a visible dialog gets the failure message.
                if (showUI) {
                    clossVerifyProgressDialog(true);
                    Toast.makeText(context, "提交验证信息失败，请检查您的手机网络...", Toast.LENGTH_SHORT).show();
                }
            } finally {
                // Cleared in every case, so a later background task does not show this request's
                // dialogs.
                showUI = false;
            }
        }
    };

    /**
     * Runs on the verify screen's UI thread: it closes the shared progress dialog and sets whether
     * the verify button is enabled. Nothing happens when that screen is not open.
     */
    private void clossVerifyProgressDialog(final boolean btnEnable) {
        if (uiConferenceVerify.getInstance() != null)
            uiConferenceVerify.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    closeDialog();
                    uiConferenceVerify.getInstance().setBtnVerifyStatus(btnEnable);
                }
            });
    }

    /**
     * The last web answer, shared by the Runnables on this thread. The first element is a result
     * code, such as "1" or one of WebService's bad-web markers; later elements carry data.
     */
    private String[] ResultOfWeb = null;
    /**
     * 验证手机号码的短信发送返回结果处理<br>
     * 特点：1、执行后通过检测ConfigOperation.getSmsVerifyBeginTime()时间，20分钟后完全停止<br>
     * 2、不主动弹出界面<br>
     */
    public Runnable smsVerifyResult = new Runnable() {

        @Override
        public void run() {
            // Polling runs only within Sms_TimeOut of the SMS-verify start time (20 × 60 × 1000 =
            // 1,200,000 ms) and while the SIM status is Sms_Verify or 3. With a start 19 minutes
            // ago one more poll runs; at 21 minutes the Runnable returns without posting itself
            // again, which ends the chain.
            if ((ConfigOperation.getSimStatus() == 3 || ConfigOperation.getSimStatus() == ConfigOperation.Sms_Verify)
                    && (new Date().getTime() - ConfigOperation.getSmsVerifyBeginTime().getTime() < Sms_TimeOut)) {
                for (int i = 0; i < TIMEOUT_COUNT; i++) {
                    // With no network the poll chain ends here. canVerifySms, on a later scheduler
                    // call, starts it again while the time window is still open.
                    if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect) {
                        Toast.makeText(context, "您目前网络不可用，无法通过验证建议您检查网络，网络正常后将自动通过验证！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ResultOfWeb = WSConference.GetMsgVertifyResult(ConfigOperation.getOwnTel(), ConferenceConstant.SIM_CODE);
                    if (ResultOfWeb[0].equals(WebService.Out_Web_Bad) || ResultOfWeb[0].equals(WebService.In_Web_Bad))
                        continue;
                    // Success needs code "1", a second field, and a number that
                    // CheckRegisterPhoneNo accepts. verifySucces saves that returned number, not
                    // the stored own number.
                    if (ResultOfWeb[0].equals("1") && ResultOfWeb.length >= 2 && GeneralFunction.CheckRegisterPhoneNo(ResultOfWeb[1])) {
                        verifySucces(ResultOfWeb[1]);
                    } else
                        deamonHandler.postDelayed(smsVerifyResult, 2000);
                    return;
                }
            }

        }
    };
    /**
     * 是否已经完成验证
     */
    public boolean hasVerify = false;

    /**
     * 判断是否可以进行短信验证结果查询<br>
     * 
     */
    private void canVerifySms() {
        Date d = ConfigOperation.getSmsVerifyBeginTime();
        int statues = ConfigOperation.getSimStatus();
        // The poll starts only within the 20-minute window. For status 3 it also needs an SMS to
        // the service number in the history since the start time, so a send that never happened is
        // not polled. Removing first keeps one copy queued.
        if ((new Date().getTime() - d.getTime() < Sms_TimeOut)
                && (statues == ConfigOperation.Sms_Verify || (statues == 3 && SmsSend.hasSmsHistory(ConfigOperation.getSmsServiceNum(), d)))) {
            deamonHandler.removeCallbacks(smsVerifyResult);
            deamonHandler.post(smsVerifyResult);
        }
    }

    /**
     * Always closes the dialog, shows the toast and passes the string resource id to the commit
     * listener. closeDialog also clears showUI.
     */
    private void showMessage(int strId) {
        closeDialog();
        Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
        if (onConferenceCommitListener != null)
            onConferenceCommitListener.onStatus(strId);
    }

    /**
     * Unlike the int version, this does nothing unless showUI is set, so background commits stay
     * silent.
     */
    private void showMessage(String strId) {
        if (showUI) {
            closeDialog();
            Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
            if (onConferenceCommitListener != null)
                onConferenceCommitListener.onStatus(strId);
        }
    }

    /**
     * Set by userUpgrade just before posting. userUpgradeRunnable calls it on every outcome, so
     * userUpgrade needs a non-null listener.
     */
    public userUpgradelistener upgradelistener = null;
    /**
     * 账号升级
     */
    private Runnable userUpgradeRunnable = new Runnable() {

        @Override
        public void run() {
            // Result "1" reports success. Code "-4" shows the account-not-found toast, "-5" the
            // noEnoughMoney toast, and any other code the bad-web toast; each of these is followed
            // by UpgradeFail(false). The dialog is closed in every case.
            String[] userUpgrade = WSConference.AccountUpgrade(ConfigOperation.getOwnTel(), ConferenceConstant.leveleFlag);
            if (userUpgrade[0].equals("1")) {
                upgradelistener.UpgradeSuccese(true);
            } else {
                if (userUpgrade[0].equals("-4")) {
                    Toast.makeText(context, "账户不存在", Toast.LENGTH_SHORT).show();
                    upgradelistener.UpgradeFail(false);
                } else if (userUpgrade[0].equals("-5")) {
                    Toast.makeText(context, R.string.noEnoughMoney, Toast.LENGTH_SHORT).show();
                    upgradelistener.UpgradeFail(false);

                } else {
                    Toast.makeText(context, R.string.strBadWeb, Toast.LENGTH_SHORT).show();
                    upgradelistener.UpgradeFail(false);
                }
            }
            closeDialog();
        }
    };

    /**
     * Replaces any queued upgrade with this one. The listener field is overwritten, so only the
     * latest caller hears the result.
     */
    public void userUpgrade(userUpgradelistener listener) {
        upgradelistener = listener;
        deamonHandler.removeCallbacks(userUpgradeRunnable);
        deamonHandler.post(userUpgradeRunnable);
    }

    /**
     * 打开通话清单界面，传入会议组id与通话时长
     * 
     * @param confeId
     * @param time
     */
    public void showMenu(int confeId, long time) {
        // The call-list screen receives the group id as "GroupId" and the call length in seconds
        // as "Time". NEW_TASK is needed because the application context is not an activity.
        Intent intent = new Intent();
        intent.putExtra("GroupId", confeId);
        intent.putExtra("Time", time);
        intent.setClass(context, uiWriteparticipantToContact2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 更改会议组状态<br>
     * <b/> 0:未处理 1：已提交 2：提交成功 3：服务器处理成功 4：处理失败
     * 
     * @param conId
     * @param status
     */
    private void changeConferenceStatus(int conId, int status) {
        // Opens its own ConferenceDao for this single update and closes it right after.
        ConferenceDao daoService = new ConferenceDao(context);
        daoService.editConferenceGroupStatus(conId, status);
        daoService.onDestory();

    }

    /*********** 会议提交 **********************/

    private static final int Web_TIMEOUT = 5 * 1000;
    /**
     * 20 × 60 × 1000 = 1,200,000 ms, the window in which SMS verification results are polled.
     */
    private static final int Sms_TimeOut = 20*60 * 1000;
    private static final int Continue_Conference_Time = 10 * 1000;

    /**
     * 会议提交
     * 
     * @param show
     */
    public void conferenceCommit(boolean show, OnConferenceCommitListener listener) {
        // The listener is replaced first, then any queued commit and any queued readiness poll are
        // removed, so a new commit takes over from one still in progress. The flag is set to
        // commit_Conference, which conferenceCommitRunnable checks when it runs.
        onConferenceCommitListener = listener;
        deamonHandler.removeCallbacks(conferenceCommitRunnable);
        deamonHandler.removeCallbacks(conferenceReady);
        showUI = show;
        ConfigOperation.setRequestConference(ConfigOperation.commit_Conference);
        deamonHandler.post(conferenceCommitRunnable);
    }

    /**
     * 会议请求处理<br>
     * 说明：<br>
     * 1.接口返回异常时重试，但不会发出提交短信<br>
     * 2.网络不可用时改为短信提交<br>
     * 3.每次请求前记录提交时间<br>
     * 4.服务器拒绝请求时将请求标识设置为0<br>
     */
    private Runnable conferenceCommitRunnable = new Runnable() {
        private String conferenceName = null;

        @SuppressWarnings("static-access")
        @Override
        public void run() {
            // If anything reset the flag after posting, such as a hang-up, this run reports
            // failure without contacting the server.
            if (ConfigOperation.getRequestConference() != ConfigOperation.commit_Conference) {
                if (onConferenceCommitListener != null)
                    onConferenceCommitListener.commitFail();
                return;
            }
            String phone = ConfigOperation.getOwnTel();
            if (TextUtils.isEmpty(phone)) {// 当提交是时候ownTel,出现空
                // With no own number, the request is sent under SIM_CODE while SMS verification is
                // pending, and under SIM_PHONE otherwise.
                if (ConfigOperation.getSimStatus() == ConfigOperation.Sms_Verify)
                    phone = ConferenceConstant.SIM_CODE;
                else
                    phone = ConferenceConstant.SIM_PHONE;
            }
            // The redial interval, redial count, recording flag, participant list and name are
            // read once, so every attempt in the loop sends the same request.
            int reCallTime = ConfigOperation.getConferenceInterval();
            int reCallCount = ConfigOperation.getConferenceReCallTime();
            boolean ifRecorde = ConferenceConstant.newConference.g_isRecord;
            String phoneStr = ApplyConfeService.getPhoneString();
            conferenceName = ConferenceConstant.newConference.getG_name();
            // A random number from 0 to 99, drawn once and sent with every attempt of this commit.
            int no = (int) (Math.random() * 100);
            for (int i = 0; i < TIMEOUT_COUNT; i++) {
                
                // Without network the request falls back to SMS: the dialog is closed,
                // smsConference runs inline on this thread, and the listener gets commitFail.
                if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect) {// 没有网络
                    closeDialog();
                    smsConference.run();
                    if (onConferenceCommitListener != null)
                        onConferenceCommitListener.commitFail();
                    return;
                }
                ConfigOperation.setConferenceCommitTime(new Date());// 记录请求事件
                // A non-zero appointment type sends a regular appointment with its date and with
                // the time cut to hours and minutes, so a g_cTime that parses to 09:30 is sent as
                // "09:30". Type 0 sends a one-off request with the delay from getG_dTime.
                if (ConferenceConstant.newConference.g_appointType != 0) {
                    String time = Tools.dateToString(Tools.stringToDate(ConferenceConstant.newConference.getG_cTime()), "HH:mm");
                    String date = ConferenceConstant.newConference.g_appintDate;
                    ResultOfWeb = WSConference.appointConfeRegular(phone, conferenceName, phoneStr, 2, reCallTime, reCallCount, ifRecorde, ConferenceConstant.newConference.g_appointType, date,
                            time, no);
                } else {
                    long delayTime = ConferenceConstant.newConference.getG_dTime();
                    ResultOfWeb = WSConference.appointConfe(phone, conferenceName, phoneStr, 2, reCallTime, reCallCount, ifRecorde, delayTime, no);
                }
                // A bad-web answer leads to another attempt. On the fifth one (i + 1 == 5) the
                // bad-web message is shown and the commit fails, leaving the flag at
                // commit_Conference.
                if (ResultOfWeb[0].equals(WebService.Out_Web_Bad) || ResultOfWeb[0].equals(WebService.In_Web_Bad)) {// JSON
                                                                                          // 解析异常，重试一次
                    if (i + 1 == TIMEOUT_COUNT) {// 等待超时
                        showMessage(R.string.strBadWeb);
                        if (onConferenceCommitListener != null)
                            onConferenceCommitListener.commitFail();
                        return;
                    }
                    continue;
                }
                // Codes "1" and "2" both count as accepted. The second field must hold the
                // server's conference id as an integer, and conferenceReady then polls that id.
                if (ResultOfWeb[0].equals("1") || ResultOfWeb[0].equals("2")) {// 提交成功
                    ConferenceConstant.newConference.con_id = Integer.parseInt(ResultOfWeb[1]);
                    // Flag 2 lets conferenceReady poll this conference for up to an hour.
                    ConfigOperation.setRequestConference(ConfigOperation.sendReady_Conference);
                    ConfigOperation.setGetLastMenuFail(false);
                    int simStatus = ConfigOperation.getSimStatus();
                    // An accepted commit also marks the SIM as verified when a SIM phone is known,
                    // and that phone becomes the own number (phone may be the SIM code).
                    if (simStatus != ConfigOperation.Has_Verify) {
                        if (!TextUtils.isEmpty(ConferenceConstant.SIM_PHONE)) {
                            ConfigOperation.setSimStatus(ConfigOperation.Has_Verify);
                            ConfigOperation.setOwnTel(ConferenceConstant.SIM_PHONE);
                        }
                    }
                    // Posting instead of running lets any task queued meanwhile go first. The poll
                    // itself is bounded by An_Hour.
                    deamonHandler.post(conferenceReady);
                    return;
                }
                System.out.println("会议接口返回值：" + ResultOfWeb[0]);
                if (showUI)
                    closeDialog();
                // Each rejection code gets its own toast and listener status. Code "-4" instead
                // clears the local account through clearConfig and sends no status.
                if (ResultOfWeb[0].equals("-2"))// 已经提交
                {
                    Toast.makeText(context, R.string.strhasCommit, Toast.LENGTH_SHORT).show();
                    if (onConferenceCommitListener != null)
                        onConferenceCommitListener.onStatus(R.string.strhasCommit);
                } else if (ResultOfWeb[0].equals("-5")) {// 用户余额不足
                    Toast.makeText(context, R.string.strNotMoney, Toast.LENGTH_SHORT).show();
                    if (onConferenceCommitListener != null)
                        onConferenceCommitListener.onStatus(R.string.strNotMoney);
                } else if (ResultOfWeb[0].equals("-6")) {
                    Toast.makeText(context, "您目前的用户等级只能召开三至五方会议", Toast.LENGTH_SHORT).show();
                    if (onConferenceCommitListener != null)
                        onConferenceCommitListener.onStatus("您目前的用户等级无法召开两方会议");
                } else if (ResultOfWeb[0].equals("3")) {
                    Toast.makeText(context, R.string.strConfeHasCommit, Toast.LENGTH_SHORT).show();
                    if (onConferenceCommitListener != null)
                        onConferenceCommitListener.onStatus(R.string.strConfeHasCommit);
                } else if (ResultOfWeb[0].equals("-4")) {// 尚未注册
                    Toast.makeText(context, "请您注册后提交会议", Toast.LENGTH_SHORT).show();
                    clearConfig();
                } else {
                    Toast.makeText(context, R.string.strServiceIsBusy, Toast.LENGTH_SHORT).show();
                    if (onConferenceCommitListener != null)
                        onConferenceCommitListener.onStatus(R.string.strServiceIsBusy);
                }
                // Every rejection sets the flag back to none_Conference, so a queued
                // conferenceReady or a repeated run does nothing.
                ConfigOperation.setRequestConference(ConfigOperation.none_Conference);
                if (onConferenceCommitListener != null)
                    onConferenceCommitListener.commitFail();
                return;
            }
        }
    };
    /**
     * Shared by the commit, ready and SMS paths. Commit and ready callbacks arrive on this daemon
     * thread.
     */
    public OnConferenceCommitListener onConferenceCommitListener = null;

    /**
     * commitSuccess follows confirmation in conferenceReady. commitFail follows each stop without
     * confirmation: a changed flag, no network, rejection or timeout. onStatus carries either a
     * string resource id or a literal message.
     */
    public interface OnConferenceCommitListener {
        /**
         * 当提交成功后
         */
        public void commitSuccess();

        /**
         * 当提交不成功后
         */
        public void commitFail();

        public void onStatus(int status);

        public void onStatus(String status);
    }

    /**
     * 将会议请求到会议接口，并持续刷新等待远程服务器最终确定的会议状态
     */
    private Runnable conferenceReady = new Runnable() {

        @Override
        public void run()
        {

            // Stops when the request is no longer accepted (flag not 2) or the commit is more
            // than An_Hour (3,600,000 ms) old.
            if (ConfigOperation.getRequestConference() != ConfigOperation.sendReady_Conference
                    || (new Date().getTime() - ConfigOperation.getConferenceCommitTime().getTime() > An_Hour)) {
                if (onConferenceCommitListener != null)
                    onConferenceCommitListener.commitFail();
                return;
            }
            // Each attempt asks responseCL about the stored con_id. A bad-web answer, or any
            // answer other than "s", moves on to the next attempt.
            for (int i = 0; i < TIMEOUT_COUNT; i++) {
                if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect) {// 如果此时网络不可用
                    if (showUI) {
                        closeDialog();
                        Toast.makeText(context, "您当前的手机网络暂时不可用，网络恢复后会议请求将会提交到会议中心", Toast.LENGTH_SHORT).show();
                    }
                    if (onConferenceCommitListener != null)
                        onConferenceCommitListener.commitFail();
                    return;
                }
                ResultOfWeb = WSConference.responseCL(1, String.valueOf(ConferenceConstant.newConference.con_id));
                if (ResultOfWeb[0].equals(WebService.Out_Web_Bad) || ResultOfWeb[0].equals(WebService.In_Web_Bad))
                    continue;
                // On "s", only an immediate conference (appointment type 0 and zero delay) is
                // announced, saved and marked Ready locally. Appointments only report
                // commitSuccess.
                if (ResultOfWeb[0].equals("s")) {
                    closeDialog();
                    if (ConferenceConstant.newConference.g_appointType == 0 && ConferenceConstant.newConference.getG_dTime() == 0) {
                        showMessage(R.string.strConfeCommitSuccess);
                        ApplyConfeService.saveConferenceInfo(true);
                        changeConferenceStatus(ConferenceConstant.newConference.con_id, EnConferenceGroup.Group_Status_Ready);
                    }
                    if (onConferenceCommitListener != null)
                        onConferenceCommitListener.commitSuccess();
                    return;
                }
            }
            // 等待超时
            showMessage(R.string.strBadWeb);
            if (onConferenceCommitListener != null)
                onConferenceCommitListener.commitFail();
            // All five attempts ended without "s": the failure is shown and reported, and the poll
            // is queued again 5000 ms later. It keeps going until the flag changes or An_Hour has
            // passed since the commit.
            deamonHandler.postDelayed(conferenceReady, 5000);// 延迟重新进入队列处理

        }
    };

    /**
     * 再次弹出提交会议成功界面
     */
    private Runnable smsConferenceSuccess = new Runnable() {

        @Override
        public void run() {
            // Handed to SmsSend as the send callback. It marks the request as sent by SMS, then
            // announces success and saves the conference info.
            ConfigOperation.setRequestConference(ConfigOperation.sms_Conference);
            showUI = true;
            showMessage(R.string.strConfeCommitSuccess);
            ApplyConfeService.saveConferenceInfo(true);
        }
    };
    /**
     * 网络不可用时，询问是否通过短信提交会议
     * */
    public Runnable smsConference = new Runnable() {

        @Override
        public void run() {
            // The dialog needs a current activity. Without one, the SMS fallback is skipped
            // silently.
            if (ConferenceConstant.CurrentActivity != null) {
                // A charge type of 0 with fewer than 2 selected persons is refused before the SMS
                // prompt.
                if (ConfigOperation.getChargesType() == 0 && ConferenceConstant.newConference.getG_personCount() < 2) {
                    Toast.makeText(context, "您目前的用户等级只能召开三至五方会议", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(ConferenceConstant.CurrentActivity).setTitle(R.string.strNotifyMsg).setMessage(R.string.strSmsCommit)
                        .setPositiveButton(R.string.strSure, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String content = ApplyConfeService.getSmsPhoneString();
                                String smsServiceNum = ConfigOperation.getSmsServiceNum();
                                System.out.println("发送短信内容：" + content + ",号码：" + smsServiceNum);
                                // The participant text goes to the SMS service number, with
                                // smsConferenceSuccess as the callback and the current time as the
                                // start; the trailing 2 is passed on as given.
                                smsSend.startObserve(smsServiceNum, content, smsConferenceSuccess, new Date(), 2);
                            }
                        }).setNeutralButton(R.string.strCancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    };

    public Runnable smsVerifyDialog = new Runnable() {

        @Override
        public void run() {
            // The prompt is shown only while the verify screen is open.
            if (uiConferenceVerify.getInstance() != null)
                new AlertDialog.Builder(uiConferenceVerify.getInstance()).setTitle(R.string.strNotifyMsg).setMessage(R.string.strsmsVerifyNotify)
                        .setPositiveButton(R.string.strSure, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String SmsServiceNum = ConfigOperation.getSmsServiceNum();
                                String SmsContent = "验证码：" + ConferenceConstant.SIM_CODE + ",请勿删除验证码，谢谢您的合作!";
                                // Status 3 is stored before sending. On a later scheduler call,
                                // canVerifySms then polls if an SMS to the service number shows up
                                // in the history.
                                ConfigOperation.setSimStatus(3);
                                smsSend.startObserve(SmsServiceNum, SmsContent, new Runnable() {

                                    @Override
                                    public void run() {
                                        // The callback moves the status to Sms_Verify, restarts
                                        // the 20-minute window from now and starts polling at
                                        // once.
                                        ConfigOperation.setSimStatus(ConfigOperation.Sms_Verify);
                                        ConfigOperation.setSmsVerifyBeginTime(new Date());
                                        deamonHandler.removeCallbacks(smsVerifyResult);
                                        deamonHandler.post(smsVerifyResult);

                                    }
                                }, ConfigOperation.getSmsVerifyBeginTime(), 2);
                            }
                        }).setNeutralButton(R.string.strCancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
        }
    };
    /**
     * Created when a center number rings, then closed and dropped on hang-up.
     */
    private MeetingRoom meetingRoom = null;

    private Runnable initRunnale = new Runnable() {

        @Override
        public void run() {
            int i = 0;// 循环获取服务器信息，当get到部分信息后，停止循环
            System.out.println("守护线程，初始化函数initRunnale执行");
            if (!isGetServerConfig) {
                // Each pass needs network. The loop ends after five tries, when the network is
                // lost, or on the first answer with code "1" and at least five '#' fields.
                while (i < TIMEOUT_COUNT && WSConference.getNetWorkStatus() == WSConference.NetWork_Connect) {
                    ResultOfWeb = WSConference.getInforBySIM(ConferenceConstant.SIM_CODE);
                    if (ResultOfWeb[0].equals("1") && ResultOfWeb.length >= 2) {
                        // The second field is split on "#": 0 registered number, 1 center numbers,
                        // 2 version, 3 SMS service number, 5 user service number (kept as stored
                        // when the answer has none), and a 7th field, when present, the invitation
                        // text.
                        String[] tel = ResultOfWeb[1].split("#");
                        // Fewer than five fields counts as a failed try. For "A#B#C#D#E", the
                        // center list is B, the version C and the SMS service number D; there is
                        // no index 5 or 6, so the user service number and the invitation keep
                        // their stored values.
                        if (tel.length >= 5) {
                            System.out.println("是否已经注册过：" + TextUtils.isEmpty(tel[0]));
                            // 如果SIM卡号码对应的本机注册号码不为空且与当前号码不相同，就必须重置所有用户数据
                            if (!TextUtils.isEmpty(tel[0])) {// 已经注册
                                // A registered number different from the stored one clears the
                                // account through clearUserInfo and sets the restore notice.
                                if (!ConfigOperation.getOwnTel().equals(tel[0])) {// 不相同
                                    clearUserInfo(false, null);
                                    ConfigOperation.setNotifyRestore(true);
                                }
                                // Only a number longer than 10 characters replaces SIM_PHONE.
                                if (tel[0] != null && tel[0].length() > 10)
                                    ConferenceConstant.SIM_PHONE = tel[0];
                            }
                            if (tel.length == 7) {
                                ConfigOperation.setConferenceInvatation(tel[tel.length - 1]);
                            }
                            String centerPhoneList = tel[1];
                            ConfigOperation.setMeetingRoomNum(centerPhoneList);
                            // The comma-separated center list feeds isCenterNo, which decides
                            // whether an incoming call is treated as a conference call.
                            ConferenceConstant.meetingCenterNum = centerPhoneList.split(",");
                            if (tel.length > 5)
                                ConfigOperation.setUserServiceNum(tel[5]);
                            ConfigOperation.setSmsServiceNum(tel[3]);
                            // A changed version resets the shown flag, so the new-version notice
                            // can appear again.
                            if (!ConfigOperation.getNewVersion().equals(tel[2]))// 当版本更改是
                                ConfigOperation.setHasShowVersionNotify(false);
                            // run is called, not start, so ContactManager.WriteThread does its
                            // work synchronously on this daemon thread before the flag is set.
                            new ContactManager.WriteThread().run();
                            isGetServerConfig = true;
                            break;
                        }
                    }
                    i++;
                }
                i = 0;
                // The version check is tried up to five times and ends at the first true result.
                // When the stored current and new versions differ, the main tab screen is notified
                // on its UI thread.
                while (i < TIMEOUT_COUNT) {
                    if (WSConference.checkNewVersion()) {// 去服务器取最新版本
                        String oldversion = ConfigOperation.getCurrentVersion();
                        String newVersion = ConfigOperation.getNewVersion();

                        if (!oldversion.equals(newVersion)) {

                            if (uiTabMain.sharedInstance != null) {
                                System.out.println("软件新版本：" + newVersion + ",当前版本：" + oldversion + "新版本说明：" + ConfigOperation.getConferenceVersionInfo());
                                uiTabMain.sharedInstance.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        uiTabMain.sharedInstance.NotifyNewVersuion();
                                    }
                                });
                            }
                        }
                        break;
                    }
                    i++;
                }
                // Charge info and service level are fetched only while their stored values are
                // empty. A failed fetch leaves them empty for the next run.
                if (ConfigOperation.getChargesInfo().length() < 1) {
                    ResultOfWeb = WSConference.getChargesInfo(ConfigOperation.getOwnTel());
                    if (ResultOfWeb[0].equals("1")) {
                        ConfigOperation.setChargesInfo(ResultOfWeb[1]);

                    }
                }
                if (ConfigOperation.getserviceLevel().length() < 1) {
                    ResultOfWeb = WSConference.getAccountUpgrade(" ");
                    if (ResultOfWeb[0].equals("1") && !ResultOfWeb[1].equals(ConfigOperation.getserviceLevel()))
                        ConfigOperation.setserviceLevel(ResultOfWeb[1]);
                }
                // Runs even when the settings fetch failed. refreshCallHistoryData itself requires
                // an own number of 11 or more characters.
                getDeamonThread().refreshCallHistoryData(null, true);// 启动帐单数据刷新
            }
        }

    };

    /**
     * Lives as long as the daemon thread. It tracks one call at a time through ringing, off-hook
     * and idle broadcasts, using incomingNumber, startTime and the static meeting flag.
     */
    public class PhoneStatReceiver extends BroadcastReceiver
    {
        TelephonyManager telephonyManager = null;
        private String incomingNumber = null;
        private boolean hasRegistered = false;
        private boolean isOffhook = false;// 是否接听过
        private IntentFilter filter = new IntentFilter();
        /**
         * 0 means no answered center call; otherwise it holds SystemClock.uptimeMillis taken at
         * off-hook.
         */
        private long startTime;// 通话开始时间
        /**
         * Handed to checkSurplus after a center call ends. When fresh balance data arrives, it may
         * warn the user to top up.
         */
        CheckSurplusListenser surplusListenser = new CheckSurplusListenser() {

            @Override
            public void getData(String tip, String[] data, boolean isGetData) {
            	// Both values are read from ConfigOperation, where checkSurplusRunnable stored
            	// them just before this callback.
            	Float fee = Float.parseFloat(ConfigOperation.getusersurplus());

			   int duration   = Integer.parseInt(ConfigOperation.getDuration());
			   // Minutes are the duration plus fee / 0.2, truncated. A fee of 2.0 and a duration
			   // of 10 give 10 + 10 = 20, below 30, so the warning shows; a fee of 5.0 and a
			   // duration of 10 give 35, and nothing is shown.
			   int   minute =(int) (duration + fee / 0.2);
			   
			   // The dialog runs on the UI thread of ConferenceConstant.CurrentActivity; with no
			   // screen of the app current, no warning is shown.
			   if (minute < 30 && ConferenceConstant.CurrentActivity != null)// 当现金帐户余额或通话时长不能完成召开一次会议时
			   {
			                ConferenceConstant.CurrentActivity.runOnUiThread(new Runnable() {
							
								@Override
								public void run() {
									AlertDialog alertDialog = new AlertDialog.Builder(ConferenceConstant.CurrentActivity)
							.setTitle("提示")
							.setMessage("为了保障您下次成功召开电话会议，请尽快向账户充值，也可以通过推荐好友来获取通话时长的奖励。")
							.setPositiveButton("取消", null)
							.setNeutralButton("推荐", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int whichButton) {
									// A new empty group replaces newConference before the
									// invitation screen opens.
									ConferenceConstant.newConference = new EnConferenceGroup();

									Intent intent = new Intent();
									intent.setClass(ConferenceConstant.CurrentActivity, uiMessageInvitation.class);
									ConferenceConstant.CurrentActivity.startActivity(intent);
								}
							})
							.setNegativeButton("充值", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int whichButton) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(ConferenceConstant.CurrentActivity,uiMobileCardRecharge.class);
									ConferenceConstant.CurrentActivity.startActivity(intent);
								}
							}).create();
						alertDialog.show();
					}
				});
			   }
            }

            @Override
            public void failGetData(String tip, String warn, boolean isGetData) {
            }
        };
        /**
         * 电话会议房间事件监听
         */
        MeetingRoom.OnMeetingRoomEventListener meetingRoomEventListener = new MeetingRoom.OnMeetingRoomEventListener()
        {

            @Override
            public void onReciveMemberStatus(ArrayList<Person> persons)
            {
            }

            @Override
            public void onReciveMeetingId(int confeId)
            {
                // The meeting group is loaded only once per call. The ringing state clears
                // ConferenceConstant.meeting, so the next call loads its own group.
                if (ConferenceConstant.meeting == null) {
                    ConferenceDao db = new ConferenceDao(context);
                    ConferenceConstant.meeting = db.getMeetingGroupById(confeId);
                    db.onDestory();
                }

            }

            @Override
            public void onReciveAllMemberStatus(ArrayList<Person> persons)
            {
            }

            @Override
            public void onCloseMeetingRoom()
            {
            }

            @Override
            public void onBannedAll(boolean isBanned)
            {
            }
        };

        private NetWorkThread.OnNetWorkStatusListener onNetWorkStatusListener = new NetWorkThread.OnNetWorkStatusListener() {

            @Override
            public void netWork_ServerBusy()
            {
            }

            @Override
            public void netWork_Disable()
            {
            }

            @Override
            public void netWork_DisConnect()
            {
            }

            @Override
            public void netWork_Connect()
            {
                System.out.println("网络状态通知代理响应，状态:netWork_Connect");
                // Once the network is back during a center call, the message-box service is
                // stopped.
                MessageBoxService.stopService(context);
            }
        };

        public PhoneStatReceiver()
        {
            // Only phone-state broadcasts reach this receiver.
            filter.addAction("android.intent.action.PHONE_STATE");
        }

        /**
         * 注册电话监听器
         * */
        public void register() {
            // hasRegistered makes register and unRegister safe to repeat: a second call neither
            // registers twice nor unregisters a receiver that is not registered.
            if (!hasRegistered) {
                System.out.println("创建电话监听器");
                context.registerReceiver(this, filter);// 注册广播监听输入
                hasRegistered = true;
            }
        }

        /**
         * 注销电话监听器
         * */
        public void unRegister() {
            if (hasRegistered) {
                context.unregisterReceiver(this);
                hasRegistered = false;
                System.out.println("解除电话监听器");
            }
        }

        /**
         * 判断当前来电号码是否为中心号码
         * 
         * @param num
         *            来电号码
         * @return 判断结果
         */
        private boolean isCenterNo(String num)
        {
            // Matches when either number ends with the other, so a number with or without a prefix
            // matches: "0012345" and "12345" both count as the same center number.
            // An empty number or an empty center list never matches.
            if (TextUtils.isEmpty(num) || ConferenceConstant.meetingCenterNum.length < 1)
                return false;
            for (String tel : ConferenceConstant.meetingCenterNum) {
                if (num.endsWith(tel) || tel.endsWith(num))
                    return true;
            }
            return false;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Bundle bun = intent.getExtras();

            // The state comes from TelephonyManager, not the intent. Only the ringing case reads
            // the "incoming_number" extra.
            switch (telephonyManager.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:// 手机振铃
                incomingNumber = bun.getString("incoming_number");
                System.out.println("收到来电，手机振铃。来电号码：" + incomingNumber);
                // Every ringing call resets the meeting flags and clears the loaded meeting,
                // whether or not it comes from a center.
                meeting = false;
                isOffhook = false;
                ConferenceConstant.meeting = null;
                // For a center number, the message-box service stops, network status goes to this
                // receiver's listener, a MeetingRoom starts receiving events, and startTime goes
                // back to 0 until the call is answered.
                if (isCenterNo(incomingNumber)) {
                    MessageBoxService.stopService(context);// 关闭短信提醒服务
                    NetWorkThread.getNetWorkThread().setOnNetWorkStatusListener(onNetWorkStatusListener);
                    meetingRoom = new MeetingRoom(meetingRoomEventListener);
                    startTime = 0;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:// 电话挂机状态
                System.out.println("用户挂机");
                // The call is over: its incoming number must not match a later outgoing call.
                String number = incomingNumber;
                incomingNumber = null;
                boolean refuse;
                // meeting is set only when a center call went off-hook, so a ringing call that was
                // never answered counts as refused.
                if (meeting)// 当接听电话
                    refuse = false;
                else
                    refuse = true;
                // Every hang-up resets the request flag, which stops a queued conferenceReady
                // poll, and closes the meeting-room screen and room.
                ConfigOperation.setRequestConference(ConfigOperation.none_Conference);
                meeting = false;
                if (uiConferenceMeetingRoom.sharedInstance != null)
                    uiConferenceMeetingRoom.sharedInstance.finish();
                if (uiConferenceNewSetting.sharedInstance != null) {
                    uiConferenceNewSetting.sharedInstance.setButtonEnable(true);
                    uiConferenceNewSetting.sharedInstance.clearStatusText();
                }
                if (meetingRoom != null) {
                    meetingRoom.close();
                    meetingRoom = null;
                }
                // The follow-up work runs only when the ended call's number matched a center.
                if (isCenterNo(number)) {

                    MessageBoxService.startService(acApplication.getInstance().getApplicationContext() , ConfigOperation.getOwnTel());// 开启通话记录服务
                    getDeamonThread().refreshAppointData(null);// 启动会议预约数据刷新
                    NetWorkThread.getNetWorkThread().setOnNetWorkStatusListener(null);
                    ApplyConfeService.saveApplyConferenceInfo(ConferenceConstant.meeting);// 保存信息
                    getDeamonThread().checkSurplus(surplusListenser);
                    getDeamonThread().refreshCallHistoryData(null, true);// 启动帐单数据刷新
                    if (ConferenceConstant.meeting != null) {
                        int confeId = ConferenceConstant.meeting.getG_id();
                        // The group is first marked ended and, for a refused call, then
                        // overwritten with Refuse. A refused call opens no call list.
                        changeConferenceStatus(ConferenceConstant.meeting.con_id, EnConferenceGroup.Group_Status_End);
                        if (refuse) {
                            System.out.println("用户拒绝来电，不显示通话清单");
                            changeConferenceStatus(ConferenceConstant.meeting.con_id, EnConferenceGroup.Group_Status_Refuse);
                            ConferenceConstant.meeting = null;
                            break;
                        }
                        // startTime is non-zero only after an answered center call.
                        if (startTime != 0) {
                            if (ConferenceConstant.meeting.getPersonList() != null) {
                                StringBuffer newPhone = new StringBuffer();
                                for (EnConferencePerson c : ConferenceConstant.meeting.getPersonList()) {
                                    String phone = c.getP_phone();
                                    // Phones in the meeting that are also in newSelectPerson are
                                    // joined with '#'. deleteCharAt drops the last '#', so "a#b#"
                                    // is written as "a#b".
                                    if (ConferenceConstant.newSelectPerson.contains(phone))
                                        newPhone.append(phone + "#");
                                }
                                if (newPhone.length() > 0) {
                                    ConfigOperation.writeParticipantPhone(context, newPhone.deleteCharAt(newPhone.length() - 1).toString());
                                }
                            }
                            // Uptime milliseconds divided by 1000 for seconds: answered at
                            // 1,000,000 ms and hung up at 1,125,000 ms gives 125,000 / 1000 = 125
                            // seconds.
                            long span = (SystemClock.uptimeMillis() - startTime) / 1000;
                            showMenu(confeId, span);// 书写清单
                        } else
                            ConferenceConstant.meeting = null;
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:// 电话接听状态
                System.out.println("用户接听来电,号码：" + incomingNumber);
                isOffhook = true;
                // Only an off-hook whose ringing number matched a center starts a meeting.
                // Outgoing calls find incomingNumber already cleared by the last hang-up.
                if (isCenterNo(incomingNumber)) {
                    meeting = true;
                    startTime = SystemClock.uptimeMillis();
                    openMeetingRoom();// 启动会议房间页面
                }
                break;
            }
        }

        private void openMeetingRoom() {
            Intent in = new Intent();
            // Uses the outer thread's application context, which is why NEW_TASK is set for
            // starting the activity.
            in.setClass(DeamonThread.this.context, uiConferenceMeetingRoom.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DeamonThread.this.context.startActivity(in);
        }

    }


    public interface checkTokenListener {
        public void checkData(String content);

        public void failcheckData(String error);
    }

    public interface userUpgradelistener {
        public void UpgradeSuccese(boolean isSuccess);

        public void UpgradeFail(boolean isSuccess);
    }

    /**
     * getData delivers the split balance fields after they have been stored. failGetData carries
     * two literal texts and false.
     */
    public interface CheckSurplusListenser {
        public void getData(String content, String[] data, boolean isGetData);

        public void failGetData(String content, String error, boolean isGetData);
    }

    /**
     * 检查余额信息
     */
    private Runnable checkSurplusRunnable = new Runnable() {

        @Override
        public void run() {
            // With no network, the failure goes to the listener at once, without any web call.
            if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect) {
                surplusListenser.failGetData("连接网络后重试！", "刷新", false);
                closeDialog();

            } else {
                String[] retStrings;
                // A local array shadows the shared ResultOfWeb field here.
                String[] ResultOfWeb = WSConference.FeeRemain(ConfigOperation.getOwnTel());
                if (ResultOfWeb[0].equals("1")) {
                    // The second field is split on '#' and needs at least seven parts: 0 surplus,
                    // 1 account type, 2 duration, 3 charge type as an integer, and 5 and 6 the
                    // invite and time balances. Index 4 is not stored.
                    retStrings = ResultOfWeb[1].split("#");
                    String surplus = retStrings[0];
                    
                    ConfigOperation.setusersurplus(surplus);
                    ConfigOperation.setDuration(retStrings[2]);
                    ConfigOperation.setAnblanceInvite(retStrings[5]);
                    ConfigOperation.setAnblanceTime(retStrings[6]);
                    ConfigOperation.setChargesType(Integer.parseInt(retStrings[3]));
                    ConfigOperation.setAccountType(retStrings[1]);
                    if (surplusListenser != null)
                        surplusListenser.getData("充值", retStrings, true);

                } else {
                    if (surplusListenser != null)
                        surplusListenser.failGetData("获取失败,请更新！", "刷新", false);

                }
            }

        }

    };

    /**
     * Set by checkSurplus and replaced on each call. checkSurplusRunnable reports to this
     * listener.
     */
    public CheckSurplusListenser surplusListenser = null;

    public void checkSurplus(CheckSurplusListenser listener) {
        // A check needs an own number of at least 11 characters. A shorter one posts nothing, and
        // the listener is never called.
        if (ConfigOperation.getOwnTel().length() >= 11) {
            deamonHandler.removeCallbacks(checkSurplusRunnable);
            surplusListenser = listener;
            deamonHandler.post(checkSurplusRunnable);
        }
    }

    private Runnable checkTokenRunnable = new Runnable() {

        @Override
        public void run() {
            if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect) {
                checklistener.failcheckData("获取数据失败，请稍后再试");
                Toast.makeText(context, R.string.strBadWeb, Toast.LENGTH_SHORT).show();
                closeDialog();

            } else {
                // The second field of the detail answer goes to the listener unparsed. Any code
                // other than "1" reports failure and shows the bad-web toast.
                String[] check = WSConference.getFeeRemainDetail(ConfigOperation.getOwnTel());
                if (!check[0].equals("1")) {
                    checklistener.failcheckData("获取数据失败，请稍后再试");
                    Toast.makeText(context, R.string.strBadWeb, Toast.LENGTH_SHORT).show();
                } else
                    checklistener.checkData(check[1]);
                closeDialog();
            }

        }

    };
    checkTokenListener checklistener = null;

    /**
     * Drops a queued check and replaces the listener before posting, so only the latest caller is
     * answered.
     */
    public void checkToken(checkTokenListener listener) {
        deamonHandler.removeCallbacks(checkTokenRunnable);
        checklistener = listener;
        deamonHandler.post(checkTokenRunnable);
    }

    interface OnRefreshAppointDataListener {
        void completeRefreshAppointData();
    }

    interface OnRefreshCallHistoryListener {
        void completeRefreshCallHistory();
    }

    interface OnCommitMessageInvitationListener {
        void reciveInvateMessage(String message);

        void onComplete();
    }

    private Runnable runnableRefreshAppointData = new Runnable() {

        @Override
        public void run()
        {
            // Fetches appointments starting from now. A null list leaves the stored appointments
            // as they are; a non-null list replaces them all.
            ArrayList<EnConferenceGroup> list = WSConference.getConference(ConfigOperation.getOwnTel(), "0", Tools.dateToString(new Date()), "", "3");
            if (list != null) {
                ConferenceDao db = new ConferenceDao(context);
                db.deleteAppointGroup();
                for (EnConferenceGroup item : list) {
                    db.saveAppointGroup(item);
                }
                db.onDestory();
            }
            // The listener fires once and is then cleared, so later refreshes without a listener
            // report to no one.
            if (onRefreshAppointDataListener != null) {
                onRefreshAppointDataListener.completeRefreshAppointData();
                onRefreshAppointDataListener = null;
            }
            System.out.println("完成预约数据刷新，守护线性执行完毕");
        }
    };

    private OnRefreshAppointDataListener onRefreshAppointDataListener = null;

    /**
     * 刷新会议预约数据
     * 
     * @param listener
     *            刷新完成后触发的监听器
     */
    public void refreshAppointData(OnRefreshAppointDataListener listener) {
        deamonHandler.removeCallbacks(runnableRefreshAppointData);
        // A refresh without listener keeps the one a screen is waiting for.
        if (listener != null)
            onRefreshAppointDataListener = listener;
        deamonHandler.post(runnableRefreshAppointData);
    }

    private boolean isRefreshLatestCallHistory = false;// 用于判断是否刷新通话历史（帐单）数据时是否只刷最新的内容
    private Runnable runnableRefreshCallHistory = new Runnable() {
        @Override
        public void run()
        {
            // When the own number has fewer than two characters, nothing is fetched and the
            // listener is not called.
            if (ConfigOperation.getOwnTel().length() >= 2) {
                ConferenceDao db = new ConferenceDao(context);
                ArrayList<EnCallHistory> items = db.getCallHistory();

                int secondsOfDay = 86400;// 一天的秒数
                // With no stored bills, three one-day windows are fetched going backwards: first
                // now minus 86,400 s up to now, then the day before that, then the day before that
                // again, 72 hours in all.
                int max = 3;
                // 如果数据为空或0
                if (items == null || items.size() == 0) {// 当首次获取帐单数据
                    Date end = new Date();
                    Date begin = new Date(end.getTime() - 1000 * secondsOfDay);
                    for (int i = 0; i < max; i++) {
                        items = WSConference.getCallHistory(ConfigOperation.getOwnTel(), "0", Tools.dateToString(begin), Tools.dateToString(end));
                        end = begin;
                        begin = new Date(begin.getTime() - 1000 * secondsOfDay);
                        if (items != null) {
                            for (EnCallHistory item : items) {
                                db.saveCallHistory(item);
                            }
                        }
                    }
                } else {
                    // Latest mode fetches from one second after the start time of the first stored
                    // record up to 60 seconds past now. A null answer queues this task again after
                    // Web_TIMEOUT (5000 ms).
                    if (isRefreshLatestCallHistory) {
                        String end = Tools.dateTime_addSecond(Tools.dateToString(new Date()), 60);
                        String begin = Tools.dateTime_addSecond(items.get(0).g_startTime, 1);
                        items = WSConference.getCallHistory(ConfigOperation.getOwnTel(), "0", begin, end);
                        if (items == null)// 如果网络连接失败，则5秒后再次发送本刷新通话历史数据的任务
                            deamonHandler.postDelayed(runnableRefreshCallHistory, Web_TIMEOUT);
                    } else {
                        // Older mode fetches the ten days before the start time of the last stored
                        // record: begin is that time minus 10 × 86,400 s.
                        String begin = Tools.dateTime_addSecond(items.get(items.size() - 1).g_startTime, -10 * secondsOfDay);// 从最早一条记录向前推十天
                        String end = items.get(items.size() - 1).g_startTime;
                        items = WSConference.getCallHistory(ConfigOperation.getOwnTel(), "0", begin, end);
                    }
                    if (items != null) {
                        for (EnCallHistory item : items) {
                            db.saveCallHistory(item);
                        }
                    }
                }
                db.onDestory();
                // The listener field is kept, so a refresh queued again after a failed fetch
                // reports once more.
                if (onRefreshCallHistoryListener != null)
                    onRefreshCallHistoryListener.completeRefreshCallHistory();
                System.out.println("完成账单（通话历史）数据刷新，守护线程执行完毕");
            }
        }
    };

    private OnRefreshCallHistoryListener onRefreshCallHistoryListener = null;

    /**
     * 刷新通话历史（账单）数据
     * 
     * @param listener
     *            刷新完成监听器
     * @param isLatest
     *            刷新是否只最新的数据
     */
    public void refreshCallHistoryData(OnRefreshCallHistoryListener listener, boolean isLatest) {
        // Posts only with an own number of at least 11 characters. The latest flag and the
        // listener are replaced for the queued run.
        if (ConfigOperation.getOwnTel().length() >= 11) {
            deamonHandler.removeCallbacks(runnableRefreshCallHistory);
            onRefreshCallHistoryListener = listener;
            isRefreshLatestCallHistory = isLatest;
            deamonHandler.post(runnableRefreshCallHistory);
        }

    }

    /********************************* 向会议服务器发送会议邀请短信 **************************************************/
    private Runnable runnableCommitMessageInvitation = new Runnable()
    {

        @SuppressWarnings("resource")
        @Override
        public void run()
        {
            ConferenceDao db = new ConferenceDao(acApplication.getInstance().getApplicationContext());
            ArrayList<String> messages = db.getMessageInvatation();
            // The DAO is closed after reading, so each accepted message opens its own DAO for its
            // deletion.
            db.onDestory();
            for (String str : messages) {
                String[] s = WSConference.TextInvite(ConfigOperation.getOwnTel(), str);
                // Only messages the server accepts with "1" are deleted; the others stay stored
                // for the next call. A non-blank reply text goes to reciveInvateMessage.
                if (s[0].equals("1")) {
                    db = new ConferenceDao(acApplication.getInstance().getApplicationContext());
                    db.deleteMessageInvatation(str);
                    db.onDestory();
                    if (!TextUtils.isEmpty(s[1].trim()))
                        if (onCommitMessageInvitationListener != null)
                            onCommitMessageInvitationListener.reciveInvateMessage(s[1]);
                }
            }
            // onComplete fires after every message has been tried, even when none succeeded or the
            // list was empty.
            if (onCommitMessageInvitationListener != null)
                onCommitMessageInvitationListener.onComplete();
        }
    };
    OnCommitMessageInvitationListener onCommitMessageInvitationListener;

    public void commitMessageInvitation(OnCommitMessageInvitationListener listener) {
        deamonHandler.removeCallbacks(runnableCommitMessageInvitation);
        onCommitMessageInvitationListener = listener;
        deamonHandler.post(runnableCommitMessageInvitation);

    }

    private void closeDialog() {
        // showUI is cleared at once on the calling thread, while the shared dialog closes later on
        // the main thread.
        showUI = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ApplyConfeService.closeDialog();
            }
        });
    }

    /**
     * The last clear-account answer, read through getClearUesrTxt.
     */
    String[] result;

    public void clearUserInfo(final boolean showMessage, final Activity activity) {
        // Posted to this thread and retried up to five times. Codes "1" and "0" both stop the
        // message-box service, delete stored appointment and conference groups, and clear the
        // local settings. Any other definite code leads to another attempt. No network, or five
        // attempts without "1" or "0", shows the bad-web toast.
        deamonHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < TIMEOUT_COUNT; i++) {
                    if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect) {
                        closeDialog();
                        Toast.makeText(context, R.string.strBadWeb, 1000).show();
                        return;
                    }
                    result = WSConference.ClearUesrCountTest(ConfigOperation.getOwnTel());
                    if (getClearUesrTxt(result).equals(WebService.In_Web_Bad) || getClearUesrTxt(result).equals(WebService.Out_Web_Bad))
                        continue;
                    if (getClearUesrTxt(result).equals("1") || getClearUesrTxt(result).equals("0")) {
                        MessageBoxService.stopService(context);// 释放短信服务
                        if (getClearUesrTxt(result).equals("1")) {
                            if (showMessage)
                                Toast.makeText(context, "账户注销成功", 1000).show();
                            closeDialog();
                            // With an activity given, the settings are cleared before that
                            // activity finishes, so it closes on a cleared account.
                            if (activity != null) {
                                clearConfig();
                                activity.finish();
                            }
                            ConferenceDao db = new ConferenceDao(context);
                            db.deleteAppointGroup();
                            db.deleteConferenceGroup();
                            db.onDestory();
                        } else if (getClearUesrTxt(result).equals("0")) {
                            if (showMessage)
                                Toast.makeText(context, "对不起，您尚未注册，暂无法注销账户", 1000).show();
                            ConferenceDao db = new ConferenceDao(context);
                            db.deleteAppointGroup();
                            db.deleteConferenceGroup();
                            db.onDestory();
                        }
                        clearConfig();
                        closeDialog();
                        return;

                    }

                }

                Toast.makeText(context, R.string.strBadWeb, 1000).show();
                closeDialog();
            }
        });
    }

    /**
     * Resets only local settings and the verification flag. Nothing is sent to the server.
     */
    public void clearConfig() {
        ConfigOperation.setOwnTel("");
        ConfigOperation.setUserName("");
        ConfigOperation.writeUserCreditCard(context, "");
        ConfigOperation.writeUserSafetyNum(context, "");
        ConfigOperation.writeUserMailBox(context, "");
        ConfigOperation.setNotifyRestore(false);
        ConfigOperation.setSimStatus(ConfigOperation.No_Verify);
        ConfigOperation.setHasSynId("");
        ConfigOperation.setCurrentBalance(0.0f);
        hasVerify = false;
    }

    /**
     * Returns the first element, the result code of the clear-account answer.
     */
    public String getClearUesrTxt(String[] s) {
        return s[0];
    }

}
