package zzscratch;

import static org.junit.Assert.*;

import android.provider.ContactsContract.Contacts;
import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.acApplication;
import com.syribex.stub.ConferenceCentre;
import com.syribex.stub.StubContactsProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactBackupScratchTest {
	@Test
	public void backupRestoreSync() throws Exception {
		acApplication app = (acApplication) RuntimeEnvironment.getApplication();
		StubContactsProvider.install();
		ConferenceCentre centre = new ConferenceCentre();
		centre.start();
		try {
			String me = "13912345678";
			centre.register("", me);
			ConfigOperation.setOwnTel(me);
			StubContactsProvider.addContact(app, "张三", "13800000001", "02588886666");
			StubContactsProvider.addContact(app, "Smith, Bob #1", "13500000002");
			StubContactsProvider.addContact(app, "李四", "13900000003");
			ContactManager.backupContact(app, null, null, null);
			ContactManager.backupContactThread.join();
			System.out.println("BACKUP " + centre.account(me).backup);
			assertEquals(3, centre.account(me).backup.size());
			assertEquals("", ConfigOperation.getContactBackUp());

			app.getContentResolver().delete(Contacts.CONTENT_URI, null, null);
			assertEquals(0, ContactManager.getLocalContactNum());
			ContactManager.restoreContact(app, null, null, null);
			ContactManager.restoreContactThread.join();
			assertEquals(3, ContactManager.getLocalContactNum());
			System.out.println("AFTER RESTORE " + centre.account(me).backup);
			assertEquals("", ConfigOperation.getHasSynId());
			assertEquals("", ConfigOperation.getContactRestore());
			// restore again: nothing duplicated
			ContactManager.restoreContact(app, null, null, null);
			ContactManager.restoreContactThread.join();
			assertEquals(3, ContactManager.getLocalContactNum());

			StubContactsProvider.addContact(app, "王五", "13700000004");
			centre.account(me).backup.add("99,,,,Zed,,,,,,,,,,,,,,,1:13600000099");
			ContactManager.synContact(app, null, null, null);
			ContactManager.synContactThread.join();
			System.out.println("AFTER SYNC " + centre.account(me).backup);
			assertEquals(5, ContactManager.getLocalContactNum());
			assertEquals(5, centre.account(me).backup.size());
			assertEquals("", ConfigOperation.getSybToLocal());
			assertEquals("", ConfigOperation.getSynToService());

			ConferenceConstant.meetingCenterNum = new String[] { "02566660001", "02566660002" };
			new ContactManager.WriteThread().run();
			new ContactManager.WriteThread().run();
			assertEquals(6, ContactManager.getLocalContactNum());
			System.out.println("SIM " + java.util.Arrays.toString(ContactManager.readSimCard()));
		} finally {
			centre.stop();
		}
	}
}
