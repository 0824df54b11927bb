/*
 * Turns group membership events from the IM SDK into locally stored hint messages plus a
 * broadcast. The static convHandler, handed out by getConvHandler, refreshes the conversation and
 * caches it in CacheService. It then builds a read DabooMessage describing the join, leave or
 * removal and passes it to inserMessage, either directly or through queryUsersHandler.
 * inserMessage stores the hint through DBService when member names are present. It broadcasts
 * ACTION_CONV_MEMBER_CHANGE when the conversation id is non-empty. Static helpers read
 * conversation attributes and type, and find the other member of a single chat.
 */
package com.galrilio.cup.server;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.db.DBService;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.im.entity.BaseMessageContent;
import com.galrilio.cup.im.entity.ConvType;
import com.galrilio.cup.im.entity.DabooMessage;

import java.util.List;

public class ConvManager
{
  public static final String ACTION_CONV_MEMBER_CHANGE = "android.intent.action.avos.memberchage";
  public static final String ACTION_CONV_NEW_COUPON="android.intent.action.coupon_receive";
  public static final String EXTRAS_CONV_ID = "convId";
  public static final String EXTRAS_EXIT = "isexit";
  public static final String EXTRAS_TYPE = "type";
  public static final String EXTRA_USERNAMES = "userNames";
  public static final int QUERY_RESULT = 1;
  private static final String TAG = "ConvManager";
  private static ConvManager convManager;
  /**
   * The no-argument Handler binds to the looper of the thread that initialises this class. Hints
   * queued from fetch callbacks are therefore stored and broadcast on that thread.
   */
  private static Handler queryUsersHandler = new Handler()
  {

    public void handleMessage(Message msg)
    {
      switch (msg.what){
        case QUERY_RESULT:
            // Only QUERY_RESULT messages that carry a DabooMessage are handled. The member names
            // are read back from the data bundle under the same key that memberChange writes,
            // EXTRA_USERNAMES.
            if (msg.obj != null)
                ConvManager.inserMessage(msg.getData().getString("userNames"), (DabooMessage)msg.obj);
            break;
      }

    }
  };

  private static AVIMConversationEventHandler convHandler = new AVIMConversationEventHandler()
  {
    // The handler's callbacks share these fields, and every memberChange overwrites them. They
    // hold only the most recent change.
    private String MemberChangeConvId = "";
    private String MemberChangeMembers = "";
    private int MemberChangeType = -1;

    // Joins the ids with commas and drops the trailing comma. For example ["u1","u2"] gives
    // "a,b"-style output "u1,u2". An empty list or null gives "".
    private String ListToString(List<String> attrsSet)
    {
      if (attrsSet != null) {
        StringBuffer StrBuf = new StringBuffer();
        for (String attr : attrsSet) {
          StrBuf.append(attr);
          StrBuf.append(",");
        }
        if (StrBuf.length() > 0) {
          StrBuf.deleteCharAt(StrBuf.length() - 1);
        }
        return StrBuf.toString();
      }

      return "";
    }

    public void onMemberLeft(AVIMClient client, final AVIMConversation conversation, List<String> members, String kickedBy) {
      memberChange(conversation, members, kickedBy, DabooMessage.GROUP_MESSAGE_TYPE_EXIT);
    }

    public void onMemberJoined(AVIMClient client, final AVIMConversation conversation, List<String> members, String invitedBy) {
      memberChange(conversation, members, invitedBy, DabooMessage.GROUP_MESSAGE_TYPE_JOIN);
    }


        // Info is fetched again before caching so the cached conversation reflects the change; on
        // error nothing is cached. A read group hint of the given type, naming the members, goes to
        // queryUsersHandler, which stores it and notifies listeners.
        private void memberChange(final AVIMConversation conversation, final List<String> members, String kickedBy, final int hintType) {
            conversation.fetchInfoInBackground(new AVIMConversationCallback() {
                public void done(AVIMException e) {
                    if (e == null) {

                        CacheService.cacheConvByConvId(conversation);
                        ConvType convType = ConvManager.typeOfConv(conversation);
                        String convId = conversation.getConversationId();
                        // The fields are set before the message is built because the constructor,
                        // the hint setters and the bundle all read from them.
                        MemberChangeConvId = convId;
                        MemberChangeMembers = ListToString(members);
                        MemberChangeType = hintType;
                        DabooMessage msg = new DabooMessage(MemberChangeConvId, "SELF", "", MemberChangeConvId, convType.getValue(), "", "",
                                4, null, "groupchathint", System.currentTimeMillis(), DabooMessage.MESSAGE_TYPE_INBOX,
                                ConvManager.getAttribute(conversation, "name"), ConvManager.getAttribute(conversation, "logo"));
                        msg.setGroupHintType(MemberChangeType);
                        msg.setGroupMemberId(MemberChangeMembers);
                        msg.setRead(true);
                        // The message travels as obj and the names travel in the data bundle.
                        // handleMessage needs both to reach inserMessage.
                        Message result = queryUsersHandler.obtainMessage(QUERY_RESULT, msg);
                        result.getData().putString(EXTRA_USERNAMES, MemberChangeMembers);
                        queryUsersHandler.sendMessage(result);
                    }
                }
            });
        }

    // Removal of the current user. The hint names the session user as the affected member, and the
    // session user name becomes the body. inserMessage is called directly here, so it runs on the
    // callback's thread rather than through queryUsersHandler.
    public void onKicked(AVIMClient client, final AVIMConversation conversation, String kickedBy) {
      conversation.fetchInfoInBackground(new AVIMConversationCallback() {
        public void done(AVIMException e) {
          if (e != null)
            e.printStackTrace();
          else{ CacheService.cacheConvByConvId(conversation);

            ConvType convType = ConvManager.typeOfConv(conversation);
            String convId = conversation.getConversationId();
            String memernames = Session.getInstance(null).getUserName();
            String groupName=ConvManager.getAttribute(conversation, "name");
            String groupIcon=ConvManager.getAttribute(conversation, "logo");
            DabooMessage msg = new DabooMessage(convId, "SELF", "", convId, convType.getValue(), "", "",
                    4, null, "groupchathint", System.currentTimeMillis(), DabooMessage.MESSAGE_TYPE_INBOX,groupName,groupIcon);
            msg.setGroupHintType(DabooMessage.GROUP_MESSAGE_TYPE_REMOVE);
            msg.setGroupMemberId(Session.getInstance(null).getUserId());
            msg.setRead(true);
            inserMessage(memernames, msg);
          }
        }
      });
    }

    public void onInvited(AVIMClient client, AVIMConversation conversation, String operator)
    {
    }
  };

  private IM im = IM.getInstance();

  /**
   * With null or empty names nothing is stored, but the broadcast is still sent. Listeners
   * therefore refresh the conversation even when no hint was written.
   */
  static void inserMessage(String memernames, DabooMessage msg) {
    if (!TextUtils.isEmpty(memernames)) {
      BaseMessageContent body = new BaseMessageContent(memernames);
      msg.setBody(body);
      new DBService().inserMessage(msg);
    }
    sendConvMemberChangeBroadcast(msg.getConvId());
  }

  private static void sendConvMemberChangeBroadcast(String convId) {
    if (!TextUtils.isEmpty(convId)) {
      // This literal action and the convId extra key match ACTION_CONV_MEMBER_CHANGE and
      // EXTRAS_CONV_ID.
      Intent memberChangeIntent = new Intent("android.intent.action.avos.memberchage");
      memberChangeIntent.putExtra("convId", convId);
      GlobalContext.getInstance().sendBroadcast(memberChangeIntent);
    }
  }

  /**
   * Synchronized lazy creation, so concurrent first calls share one instance.
   */
  public static synchronized ConvManager getInstance() {
    if (convManager == null){
      convManager = new ConvManager();
    }
    return convManager;
  }





  /**
   * Returns null for a null conversation or a missing type attribute. A non-Integer value raises a
   * ClassCastException, which is printed, so it also yields null. Otherwise ConvType.fromInt maps
   * the number.
   */
  public static ConvType typeOfConv(AVIMConversation conv) {
    ConvType type = null;
    if (conv != null)
      try
      {
        Object typeObject = conv.getAttribute("type");
        if (typeObject != null) {
          type = ConvType.fromInt(((Integer)typeObject).intValue());
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    return type;
  }

  /**
   * Returns "" for a null conversation or a missing key, and otherwise the value's toString. A
   * numeric attribute 3, for example, gives "3". Every throwable is swallowed, and only a
   * NullPointerException is printed.
   */
  public static String getAttribute(AVIMConversation conv, String key)
  {
    String value ="";
    if (conv != null)
      try
      {
        Object attribute = conv.getAttribute(key);
        if (attribute != null) {
          value = attribute.toString();
        }
      }
      catch (NullPointerException e) {
        e.printStackTrace();
      }
      catch (Throwable e) {
      }
    return value;
  }

  public static AVIMConversationEventHandler getConvHandler()
  {
    return convHandler;
  }

  /**
   * Only a Single conversation with exactly two members has an other id; every other case gives
   * "". For example, members ["u1","u2"] with self "u2" give "u1". If self is not in the list,
   * members.get(0) is returned.
   */
  public static String otherIdOfConv(AVIMConversation conv) {
    List<String> members = conv.getMembers();
    String otherId;
    if ((typeOfConv(conv) != ConvType.Single) || (members.size() != 2)) {
      otherId = "";
    } else {
        String selfId = Session.getInstance(null).getUserId();
      otherId = members.get(0).equals(selfId) ? members.get(1) : members.get(0);
    }
    return otherId;
  }

  /**
   * Re-fetches the conversation and caches it on success. A failed fetch leaves the cached copy
   * unchanged.
   */
  public void refreshconverstion(final AVIMConversation conv)
  {
    conv.fetchInfoInBackground(new AVIMConversationCallback() {
      public void done(AVIMException e) {
        if (e == null)
          CacheService.cacheConvByConvId(conv);
      }
    });
  }
}
