/*
 * Holds the logged-in user's state in memory as a process-wide singleton, keeps login details in
 * the "sessionStub" SharedPreferences file, and calls registered OnLoginToLogOutListener objects.
 * On login, callers set userName, passWord, toKen and user first. They then call
 * startLoginToLogOutListeners(true), which writes those values to preferences and then calls
 * OnLogin on each listener. On logout, the same method clears the conversation caches and closes
 * IM before calling OnLogout. setLogin changes only memory, while updateLoginSharePre also saves
 * the flag.
 */
package com.galrilio.cup.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.server.CacheService;
import com.galrilio.cup.server.IM;

import java.util.ArrayList;

public class Session extends BaseBean {
	public final static String DYNAMIC_UNREAD = "1";
	public final static String DYNAMIC_READ = "0";

	/**
	 * Sentinel "-1" meaning no count has been set; isNotSetUnreadJobCount tests for it.
	 */
	public final static String UNREAD_JOB_COUNT_DEFAULE = "-1";
	private static Session session = null;
	private SharedPreferences sp;
	private String userName;
	private String passWord;
	private String unReadJobCount = UNREAD_JOB_COUNT_DEFAULE;// 新消息数
	private String unRead;// 新动态数
	private boolean isLogin = false;
	private boolean isRegistered=false;
	private boolean hasLastLogined=false;
	private User user;
	private String toKen = null;

	private ArrayList<OnLoginToLogOutListener> LoginToLogOutListeners;
	private String deviceId;
	private String deviceName;
	private String registerTime;
	public  final static String SESSION_STUB = "sessionStub";

	public final static String SESSION_USER_NAME = "sessionUserName" ;
	public final static String SESSION_PASSWORD = "sessionPassword";
	public final static String SESSION_PASSWORD_DEL = "sessionPasswordDel";
	public final static String SESSION_TOKEN = "sessionToken";
	public final static String SESSION_USERID="sessionUserId";
	public final static String SESSION_SEX="sessionSex";
	public final static String SESSION_LOGO="sessionLogo";
    public final static String SESSION_BIRTH="sessionBirth";
	public final static String SESSION_WEIGHT="sessionWeight";
	public final static String SESSION_HEIGHT="sessionHeight";
	public final static String SESSION_NICKNAME="sessionNickName";
	public final static String SESSION_DEVICEID="sessionDeviceId";
	public final static String SESSION_DEVICENAME="sessionDeviceName";
	public final static String SESSION_IS_LOGIN="sessionIsLogin";
	private  Context mContxt;
	/**
	 * Private, so instances come only from getInstance. Mode 0 is Context.MODE_PRIVATE.
	 */
	private Session(Context context) {
		mContxt=context;
		sp = context.getSharedPreferences(SESSION_STUB, 0);
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassWrod() {
		return passWord;
	}

	public void setPassWrod(String passWord) {
		this.passWord = passWord;
	}
	public String getUnReadJobCount() {
		// A null field comes back as the text "null", not as null.
		return unReadJobCount == null ? "null" : unReadJobCount;
	}

	
	public void setUnReadJobCount(String unReadJobCount) {
		// Null or empty input is ignored and the previous count is kept.
		if (!TextUtils.isEmpty(unReadJobCount)) {
			this.unReadJobCount = unReadJobCount;
		}
	}

	public boolean isNotSetUnreadJobCount() {
		// True for an empty value or the "-1" sentinel. For example, right after setLogin the
		// count is "-1", so this returns true until a real count is set.
		return TextUtils.isEmpty(unReadJobCount) ? true : unReadJobCount
				.equals(UNREAD_JOB_COUNT_DEFAULE);
	}

	public boolean isRegistered() {
		return isRegistered;
	}

	public void setRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	
	

	/**
	 * 单例，获取session对象
	 * 
	 * @param context
	 * @return session
	 */
	public static Session getInstance(Context context) {
		// Only the first call builds the instance; a context passed to later calls is ignored. A
		// null context falls back to GlobalContext, and the stored context is the application
		// context.
		if (session == null) {
			if (context == null) {
				context = GlobalContext.getInstance();
			}
			session = new Session(context.getApplicationContext());
		}
		return session;
	}

	public static void initSession(Context context) {
		getInstance(context);
	}
	
	
	public void Login() {

	}

	public String getToKen() {
		return toKen;
	}

	public void setToKen(String toKen) {
		this.toKen = toKen;
	}

	public User getUser() {
		return user;
	}

	public String getUserId() {
		// Gives "" rather than null when no user is set.
		return user==null?"":user.getId();
	}
	public String getUserIcon() {
		if (user==null) {
			return "";
		}
		String icon=user.getLogo();
		if (!TextUtils.isEmpty(icon)) {
			if (!icon.startsWith("http://") && !icon.startsWith("https://")) {
				icon="http://"+icon;
			}
		}else {
			icon="";
		}
		return icon;
	}
	
	public void setUser(User user) {
		this.user = user;
	}

	public String getUnRead() {
		return unRead;
	}

	public void setUnRead(String unRead) {
		this.unRead = unRead;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}
	
	public void setLogin(boolean isLogin) {
		// Logging out drops the cached user. Either way the unread count is reset to "-1", which
		// setUnReadJobCount accepts because it is not empty.
		if (!isLogin) {
			user=null;
		}
		this.isLogin = isLogin;
	
		setUnReadJobCount(UNREAD_JOB_COUNT_DEFAULE);
	}
	public void updateLoginSharePre(boolean isLogin){
		this.isLogin = isLogin;
		// commit writes synchronously, so the saved flag is on disk when this returns.
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean(SESSION_IS_LOGIN, isLogin);
		editor.commit();
	}
	
	public boolean isHasLastLogined() {
		return hasLastLogined;
	}
	public void setHasLastLogined(boolean hasLastLogined) {
		this.hasLastLogined = hasLastLogined;
		
	}
	public void addLoginToLogOutListener(OnLoginToLogOutListener l) {
		// The list is created on the first add. The same listener can be added twice and is then
		// called twice; remove takes out one occurrence.
		if (LoginToLogOutListeners == null) {
			LoginToLogOutListeners = new ArrayList<Session.OnLoginToLogOutListener>();
		}
		LoginToLogOutListeners.add(l);
	}

	public void removeLoginToLogOutListener(OnLoginToLogOutListener l) {
		if (LoginToLogOutListeners != null) {
			LoginToLogOutListeners.remove(l);
		}
	}

	/**
	 * 移除全部监听
	 */
	public void removeAllListener() {
		if (LoginToLogOutListeners != null) {
			LoginToLogOutListeners.clear();
		}
	}

	public void startLoginToLogOutListeners(boolean isOnLogin) {
		if (!isOnLogin) {
			CacheService.clearCacheConvs();
			CacheService.clearFriendCacheConvs();
			IM.getInstance().close();
		}
		// Login data is saved once, before the listeners hear OnLogin. The user must be non-null
		// here.
		if (isOnLogin) {
			SharedPreferences.Editor editor=sp.edit();
			editor.putString(SESSION_USER_NAME, userName);
			editor.putString(SESSION_PASSWORD, passWord);
			editor.putBoolean(SESSION_PASSWORD_DEL, false);
			editor.putString(SESSION_TOKEN, toKen);
			// Writes only the weight among the body fields; SESSION_HEIGHT is not saved here.
			editor.putString(SESSION_USERID, user.getId());
			editor.putString(SESSION_SEX, user.getGender());
			editor.putString(SESSION_LOGO, user.getLogo());
			editor.putString(SESSION_BIRTH, user.getBirthDay());
			editor.putString(SESSION_WEIGHT, user.getWeight());
			editor.putString(SESSION_NICKNAME,user.getNickName());
			editor.putString(SESSION_DEVICEID, user.getDeviceId());
			editor.putString(SESSION_DEVICENAME, user.getDeviceName());
			editor.commit();
		}
		if (LoginToLogOutListeners != null) {
			for (OnLoginToLogOutListener l : LoginToLogOutListeners) {
				// Listeners must not add or remove listeners in a callback, because the for-each
				// iterator would throw ConcurrentModificationException.
				if (isOnLogin) {
					l.OnLogin();
				} else {
					l.OnLogout();
				}
			}
		}
	}
	/**
	 * Passes the given user to every listener's OnGetUser without storing it in this session.
	 */
	public void startGetUserListeners(User user) {
		if (LoginToLogOutListeners != null) {
			for (OnLoginToLogOutListener l : LoginToLogOutListeners) {
				l.OnGetUser(user);
			}
		}
	}

	public void startUpDate() {
		if (LoginToLogOutListeners != null) {
			for (OnLoginToLogOutListener l : LoginToLogOutListeners) {
				l.OnUpDate();
			}
		}
	}
	public void autoChangeWeight(String Weight){
		// Weight is updated only when a user is present, but the flag is saved regardless.
		// String.valueOf turns a null weight into the text "null".
		if(user!=null)
			user.setWeight(String.valueOf(Weight));
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean(SESSION_AUTO_CHANGED_WEIGHT, true);
		editor.commit();
	}
	public static final String SESSION_AUTO_CHANGED_WEIGHT="autoChangeWeight";
	public boolean isAutoChangeHeight() {
		// Read-and-clear: a set flag returns true once and is reset to false, so the next call
		// returns false until something sets it again.
		boolean iscChanged=sp.getBoolean(SESSION_AUTO_CHANGED_HEIGHT, false);
		if(!iscChanged)
			return false;
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean(SESSION_AUTO_CHANGED_HEIGHT, false);
		editor.commit();
		return true;
	}

	public static final String SESSION_AUTO_CHANGED_HEIGHT="autoChangeHeight";
	
	/**
	 * Clears only the stored device id and name; the in-memory user keeps its values.
	 */
	public void cleanBindDevice(){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SESSION_DEVICEID, "");
		editor.putString(SESSION_DEVICENAME, "");
		editor.commit();
	}

	/**
	 * Callbacks fired by the start* methods above, in the order the listeners were added.
	 */
	public interface OnLoginToLogOutListener {
		public void OnLogin();

		public void OnLogout();

		public void OnGetUser(User user);

		public void OnUpDate();
	}
}
