/*
 * Drives the app's IM layer through the SDK's client, conversation and message handlers, then
 * checks what comes out: the connection broadcast, group hints written to DabooMessage.MESSAGE_URI
 * with a member-change broadcast, the message entity helpers, the notification sound and the
 * closing of clients. SDK callbacks answer on the main thread, so lastBroadcast idles the main
 * looper before reading broadcasts. Conversations are kept per client and per id, so attributes
 * set on one are read back by the event handlers.
 */
package com.galrilio.cup.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.galrilio.cup.activity.LancherActivity;
import com.galrilio.cup.entity.ContactEntity;
import com.galrilio.cup.entity.IMNotification;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.im.entity.ConvType;
import com.galrilio.cup.im.entity.DabooMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idles first so callbacks posted to the main looper have sent their broadcasts. It then scans
	 * from newest to oldest and returns the latest one with this action, failing the test if none
	 * was sent.
	 */
	private Intent lastBroadcast(String action) {
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no broadcast " + action);
	}

	@Test
	public void startOpensTheClientOfTheInstallationAndBroadcastsTheConnection() {
		// Nothing in this test opens the client, so these checks pass only if it was opened and
		// its connection announced before the test body runs; connect=true marks the connected
		// state.
		Intent changed = lastBroadcast(IM.AVOS_CONNECTIONCHANGED);
		assertTrue(changed.getBooleanExtra("connect", false));
		String installationId = AVInstallation.getCurrentInstallation().getInstallationId();
		// The IM client must be the very instance the SDK keeps for this install's id.
		assertSame(AVIMClient.getInstance(installationId), IM.getInstance().getImClient());
		assertSame(LancherActivity.class, ReflectionHelpers.getStaticField(PushService.class, "defaultPushCallback"));
	}

	@Test
	public void kickedStoresTheGroupHintAndBroadcastsTheMemberChange() {
		// The user name becomes the body of the stored hint, so the row names the user who was
		// kicked.
		Session.getInstance(null).setUserName("13800008001");
		AVIMConversation conv = IM.getInstance().getImClient().getConversation("conv-8");
		conv.setAttribute("type", ConvType.Group.getValue());
		conv.setAttribute("name", "喝水群");
		// Being kicked from a group stores a remove hint and broadcasts the member change for that
		// conversation id.
		AVIMMessageManager.getConversationEventHandler().onKicked(IM.getInstance().getImClient(), conv, "owner");

		assertEquals("conv-8", lastBroadcast(ConvManager.ACTION_CONV_MEMBER_CHANGE).getStringExtra(ConvManager.EXTRAS_CONV_ID));
		Cursor c = app.getContentResolver().query(DabooMessage.MESSAGE_URI, null, "convId=?", new String[] { "conv-8" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("groupchathint", c.getString(c.getColumnIndex(DabooMessage.FIELD_MIME_TYPE)));
		assertEquals(DabooMessage.GROUP_MESSAGE_TYPE_REMOVE, c.getInt(c.getColumnIndex(DabooMessage.FIELD_GROUP_HINT_TYPE)));
		assertEquals("13800008001", c.getString(c.getColumnIndex(DabooMessage.FIELD_BODY)));
		assertEquals("喝水群", c.getString(c.getColumnIndex(DabooMessage.FIELD_GROUP_NAME)));
		c.close();
	}

	@Test
	public void joinedAndLeftMembersEachStoreTheirHint() {
		AVIMConversation conv = IM.getInstance().getImClient().getConversation("conv-9");
		conv.setAttribute("type", ConvType.Group.getValue());
		// All joined members go into one hint, whose body lists them comma-separated in the order
		// given, so amy and bo give "amy,bo".
		AVIMMessageManager.getConversationEventHandler().onMemberJoined(IM.getInstance().getImClient(), conv, List.of("amy", "bo"), "owner");
		assertEquals("conv-9", lastBroadcast(ConvManager.ACTION_CONV_MEMBER_CHANGE).getStringExtra(ConvManager.EXTRAS_CONV_ID));
		AVIMMessageManager.getConversationEventHandler().onMemberLeft(IM.getInstance().getImClient(), conv, List.of("bo"), "owner");
		// No lastBroadcast follows the leave, so the looper is idled here to let its work finish
		// before the query.
		shadowOf(Looper.getMainLooper()).idle();

		// Sorted by id, the rows come back in insertion order: the join hint first, then the exit
		// hint for bo.
		Cursor c = app.getContentResolver().query(DabooMessage.MESSAGE_URI, null, "convId=?", new String[] { "conv-9" }, DabooMessage.FIELD_ID);
		assertEquals(2, c.getCount());
		for (Object[] hint : new Object[][] { { DabooMessage.GROUP_MESSAGE_TYPE_JOIN, "amy,bo" }, { DabooMessage.GROUP_MESSAGE_TYPE_EXIT, "bo" } }) {
			c.moveToNext();
			assertEquals(hint[0], c.getInt(c.getColumnIndex(DabooMessage.FIELD_GROUP_HINT_TYPE)));
			assertEquals(hint[1], c.getString(c.getColumnIndex(DabooMessage.FIELD_BODY)));
		}
		c.close();
	}

	@Test
	public void messageEntitiesKeepTheirInputAndFetchOnlyWhatIsMissing() throws Exception {
		JSONObject friend = new JSONObject().put(ContactEntity.TAG_CONTACT_NAME, "amy");
		// Reading the name leaves the JSON untouched, and the key is still there afterwards.
		assertEquals("amy", new ContactEntity(friend).getName());
		assertEquals("amy", friend.getString(ContactEntity.TAG_CONTACT_NAME));

		File voice = new File(app.getCacheDir(), "voices/1.3gp");
		// The test does not create the voices folder, so getFile must create it for the file to
		// hold both bytes.
		DabooMessage.getFile(new byte[] { 1, 2 }, voice.getPath());
		assertEquals(2, voice.length());

		DabooMessage image = new DabooMessage("a", "b", "g", "conv-1", 0, "", "", 0, null, DabooMessage.IMAGETYPE, 0, 0, "", "");
		image.setSmallPicStatus(DabooMessage.FILE_NOT_DOWNLOAD);
		// A small picture that is not downloaded yet needs fetching; once it is marked as
		// downloading, it is not asked for again.
		assertTrue(image.needDownLoadSmallPic());
		image.setSmallPicStatus(DabooMessage.FILE_DOWNLOADING);
		assertFalse(image.needDownLoadSmallPic());
	}

	@Test
	public void aNotificationAtZeroVolumeLeavesTheNextOneItsSound() {
		// Registers the default notification sound as a 500 ms clip that prepares with no delay,
		// so ShadowMediaPlayer can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		IMNotification notification = new IMNotification(app);
		// The first notice comes at volume 0 and the second at volume 5. The second must still
		// start the shared player, so a silent notice must not leave the player unable to play.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		notification.showNotificationForAddFriend("好友", "amy");
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		notification.showNotificationForAddFriend("好友", "bo");
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(notification, "player")).isPlaying());
	}

	@Test
	public void messageToAnotherClientClosesIt() {
		AVIMClient current = IM.getInstance().getImClient();
		AVIMClient other = AVIMClient.getInstance("other-device");
		AVIMMessage msg = new AVIMMessage();
		msg.setMessageId("msg-8");
		// A message that arrives on a client other than the app's current one closes that client.
		// Closing removes it from the SDK's map, so getInstance then makes a new one. The same
		// message on the current client leaves it open.
		AVIMMessageManager.getDefaultMessageHandler().onMessage(msg, other.getConversation("conv-8"), other);
		AVIMMessageManager.getDefaultMessageHandler().onMessage(msg, current.getConversation("conv-8"), current);
		assertNotSame(other, AVIMClient.getInstance("other-device"));
		assertSame(current, AVIMClient.getInstance(AVInstallation.getCurrentInstallation().getInstallationId()));
	}
}
