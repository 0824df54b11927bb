/*
 * Static in-memory LRU caches for contacts and chat conversations, shared by all callers in the
 * process. Conversations are kept by conversation id, with a separate map from a friend's user id
 * to a conversation, and contacts are kept by user id. A lookup by conversation id falls back to
 * the IM client on a miss and caches the result, while the other lookups return null on a miss.
 */
package com.galrilio.cup.server;

import android.support.v4.util.LruCache;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.galrilio.cup.entity.ContactEntity;

import java.util.List;

public class CacheService {
  /**
   * Holds at most 100 entries, because the default size of each entry is 1. Adding the 101st entry
   * evicts the least recently used one.
   */
  private static LruCache<String, AVIMConversation> cachedConvs = new LruCache<>(100);

  private static LruCache<String, AVIMConversation> cachedFriendConvs = new LruCache<>(100);
  private static LruCache<String, ContactEntity> cachedUsers = new LruCache<>(200);

  public static ContactEntity findContact(String userId) {
    return cachedUsers.get(userId);
  }

  public static void cacheContact(ContactEntity user) {
    cachedUsers.put(user.getUserId(), user);
  }

  public static void cacheContactts(List<ContactEntity> users) {
    for (ContactEntity user : users) {
      cacheContact(user);
    }
  }

  public static AVIMConversation findConvByConvId(String convid) {
    AVIMConversation conversation;

    // The first get refreshes the entry's recency. The second get in the else branch returns the
    // same object.
    if (cachedConvs.get(convid) == null) {
      conversation = IM.getInstance().getImClient().getConversation(convid);
      cacheConvByConvId(conversation);
    } else {
        conversation = cachedConvs.get(convid);
    }

    return conversation;
  }

  public static void cacheConvByConvId(AVIMConversation conv) {
    cachedConvs.put(conv.getConversationId(), conv);
  }


  public static AVIMConversation findConvByUserId(String userid) {
    return cachedFriendConvs.get(userid);
  }

  public static void cacheConvByConvUserId(String userid, AVIMConversation conv) {
      cachedFriendConvs.put(userid, conv);
  }

  public static void clearCacheConvs() {
    if (cachedConvs != null)
      cachedConvs.evictAll();
  }

  public static void clearFriendCacheConvs() {
    if (cachedFriendConvs != null)
      cachedFriendConvs.evictAll();
  }

  /**
   * An existing cached contact is changed in place, so any caller holding that object sees the new
   * name, remark and icon. An unknown id gets a fresh entity.
   */
  public static void cacheContact(String userId, String name, String remark, String icon) {
    ContactEntity contact = findContact(userId);
    if (contact == null) {
      contact = new ContactEntity();
    }
    contact.setIconUrl(icon);
    contact.setName(name);
    contact.setUserId(userId);
    contact.setRemark(remark);

    cacheContact(contact);
  }

  /**
   * Only a contact already in the cache is changed. An unknown id is ignored rather than added.
   */
  public static void updateContactRemark(String userId, String remark) {
    ContactEntity contact = findContact(userId);
    if (contact != null) {
      contact.setRemark(remark);
      cacheContact(contact);
    }
  }
}
