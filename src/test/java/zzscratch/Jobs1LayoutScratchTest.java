package zzscratch;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;
import com.syribex.android.aconference.*;
import com.syribex.android.aconference.userControl.DXWTRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Jobs1LayoutScratchTest {
	<T> T v(View root, int id, Class<T> c) {
		View x = root.findViewById(id);
		assertNotNull("missing " + id, x);
		return c.cast(x);
	}

	@Test
	public void layoutsInflate() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater li = LayoutInflater.from(a);
		View r = li.inflate(R.layout.verify, null);
		v(r, R.id.txtClauseContent, TextView.class); v(r, R.id.edtPhone, EditText.class); v(r, R.id.btnVerify, Button.class);
		v(r, R.id.btnVerifyBack, Button.class); v(r, R.id.chbChecked, ImageView.class);
		r = li.inflate(R.layout.sms_verify, null);
		v(r, R.id.txtSmsContent, TextView.class); v(r, R.id.btnSmsSend, Button.class); v(r, R.id.btnBack, Button.class);
		r = li.inflate(R.layout.apply_conference_info, null);
		for (int id : new int[]{R.id.tabChoiceDate, R.id.tabChoiceTime, R.id.tabReConfeWeek, R.id.tabReConfeDate, R.id.tabTerminalConfe}) v(r, id, TableRow.class);
		for (int id : new int[]{R.id.txtChoiceDate, R.id.txtChoiceTime, R.id.txtNewTitle, R.id.txtReConfeDate, R.id.txtReConfeWeek}) v(r, id, TextView.class);
		v(r, R.id.btnBack, Button.class); v(r, R.id.imgTerminalSign, ImageView.class); v(r, R.id.theLine1, View.class); v(r, R.id.theLine2, View.class);
		a.setContentView(R.layout.meetingroom);
		r = a.getWindow().getDecorView();
		v(r, R.id.frameLayout, DxwtNotMeasureLayout.class); v(r, R.id.layoutBottom, LinearLayout.class);
		assertTrue(v(r, R.id.personList, ListView.class).getLayoutParams() instanceof FrameLayout.LayoutParams);
		v(r, R.id.frameList, FrameLayout.class); v(r, R.id.frameView, View.class); v(r, R.id.contactLayout, LinearLayout.class);
		v(r, R.id.imgBtnAdd, ImageButton.class); v(r, R.id.imgBtnCall, ImageButton.class);
		for (int id : new int[]{R.id.btnAllNotSpeak, R.id.btnFinishConfe, R.id.btnLocalHF, R.id.btnLocalNotVoice, R.id.btnControlCall}) v(r, id, Button.class);
		v(r, R.id.imgNoNetwork, ImageView.class); v(r, R.id.lvContact, ListView.class); v(r, R.id.lvLetter, LetterListView.class); v(r, R.id.edtAddSearch, EditText.class);
		r = li.inflate(R.layout.meetingroom_item, null);
		for (int id : new int[]{R.id.txtName, R.id.txtPhone, R.id.txtTime, R.id.txtStatus}) v(r, id, TextView.class);
		v(r, R.id.btnControlSpeak, Button.class); v(r, R.id.btnControlConnect, Button.class); v(r, R.id.imgBtnDel, ImageButton.class);
		r = li.inflate(R.layout.writeparticipanttocontact2, null);
		v(r, R.id.andContentName5, AndContentName.class).setPhoneText("1"); v(r, R.id.costInformation, TextView.class); v(r, R.id.participantTelOk, Button.class);
		r = li.inflate(R.layout.main2, null);
		v(r, R.id.NullGroup, TextView.class); v(r, R.id.btnBack, Button.class); v(r, R.id.btnNew, Button.class); v(r, R.id.deleteAll, Button.class);
		v(r, R.id.deletebatch, Button.class); v(r, R.id.deletlayout, LinearLayout.class); v(r, R.id.lvConferenceHistory, ListView.class);
		IListItem it = new IListItem(a);
		it.setPNumWrap(); it.relativeLayout.setBackgroundResource(R.drawable.list_shape);
		r = li.inflate(R.layout.callhistory, null);
		v(r, R.id.NullGroup, TextView.class); v(r, R.id.btnBack, Button.class); v(r, R.id.btnEdit, Button.class); v(r, R.id.usalist, DXWTRefreshListView.class);
		r = li.inflate(R.layout.callhistory_item, null);
		for (int id : new int[]{R.id.txtName, R.id.txtTime, R.id.txtStartTime, R.id.txtCost}) v(r, id, TextView.class);
		r = li.inflate(R.layout.appointsearch, null);
		v(r, R.id.NullGroup, TextView.class); v(r, R.id.btnBack, Button.class); v(r, R.id.btnRefresh, Button.class); v(r, R.id.listappoint, DXWTRefreshListView.class);
		r = li.inflate(R.layout.appsearch, null);
		for (int id : new int[]{R.id.txtName, R.id.txtTime, R.id.txtPersonNumber}) v(r, id, TextView.class);
		a.getMenuInflater().inflate(R.menu.mainbroser, new android.widget.PopupMenu(a, r).getMenu());
		assertEquals(31, a.getResources().getStringArray(R.array.apply_reConfe_date).length);
		assertEquals(8, a.getResources().getStringArray(R.array.apply_reConfe_week).length);
		android.view.animation.AnimationUtils.loadAnimation(a, R.anim.bottom_out);
		android.view.animation.AnimationUtils.loadAnimation(a, R.anim.rotate_left);
		for (int d : new int[]{R.drawable.check, R.drawable.uncheck, R.drawable.apply_repeat1, R.drawable.apply_repeat2, R.drawable.meeting_plus, R.drawable.meeting_reduce, R.drawable.on, R.drawable.off, R.drawable.list_round, R.drawable.list_round_top, R.drawable.list_round_bottom, R.drawable.ic_pulltorefresh_arrow}) assertNotNull(a.getResources().getDrawable(d));
	}
}
