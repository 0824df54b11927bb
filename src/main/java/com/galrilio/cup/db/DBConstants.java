package com.galrilio.cup.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DBConstants {


	// search condition
	public static final String QUERY_KEY_SEARCH_STRING = DBConstants.AUTHORITY + "/query/all/";

	// search uri
	public static final String SEARCH_STRING = "content://" + QUERY_KEY_SEARCH_STRING;

	public static final String MIN_DATE = "min_date";
	/**
	 * Both constants are compile-time constants, so QUERY_KEY_SEARCH_STRING above can read
	 * AUTHORITY by qualified name before this line and still get its value; a non-constant
	 * initializer here would leave it reading null.
	 */
	public static final String AUTHORITY = "com.daboo.galrilio";


	/**
	 * Example: getTableUrl(TABLE_EXAMTED_REPORTS) gives the same URI as URI_QUERY_EXAMTED_REPORT,
	 * which DBProvider maps to the report table.
	 */
	public static Uri getTableUrl(String tableName) {
		return Uri.parse("content://" + AUTHORITY + "/" + tableName);
	}

	public static final Uri INSERTCPKCONCAT_URI = Uri.parse("content://"
			+ AUTHORITY + "/insertcpkcontact");


	public static final String SQL_QUERY_NOTIFY_COUNT= "select count(*) from notify_friend where type=0 and status=0";
	/**
	 * query threads SQL & URI
	 */
	public static final String SQL_QUERY_THREAD = "select b.*,a.* ,case when b.date is not null then b.date else a.ConvDate end as newConvDate from threads a left outer join (select m.*,n.sender,n.receiver,n.body,n.mime_type,n.voice_status,n.type,n.contact_name,n.contact_icon,n.group_name,n.group_icon,n.group_hint_type,n.group_member_id from(select rowid as _id,read,case when sender='SELF' then receiver else sender end as message_ordering,max(date) as date,min(read) as read,count(date) as counter,sum(case read when 1 then 0 else 1 end) as unreadcounter from messages where mime_type not in('groupchathint') group by message_ordering) m,(select sender,receiver,body,type,mime_type,voice_status,date,contact_name,contact_icon,group_name,group_icon,group_hint_type,group_member_id,case when sender='SELF' then receiver else sender end as message_ordering from messages where mime_type not in('groupchathint')) n where m.date=n.date and m.message_ordering=n.message_ordering) b on a.msg_thread = b.message_ordering group by a.msg_thread order by a.stick desc,newConvDate desc";


	/**
	 * The thread SQL above groups non-hint messages by peer (receiver when sender is 'SELF', else
	 * sender), keeps the latest date plus total and unread counts, joins back on that date to pull
	 * the latest message's fields, then left-joins threads so a thread with no messages still
	 * sorts by ConvDate; stuck threads come first, then the newest.
	 */
	public static final Uri URI_QUERY_THREADS = Uri.parse("content://" + AUTHORITY + "/querythreads");
	public static final String SQL_URI_MATCH_QUERY_THREADS = "querythreads";



	/**
	 * query contact SQL
	 */
	public static final String SQL_CONTACT_QUERY_BASE = "SELECT * FROM contact AS a ";
	/**
	 * Binds four args: the userId to leave out, then three LIKE patterns; with escape '/', a
	 * literal %, _ or / in the search text needs a '/' before it, so searching anywhere for 50%
	 * takes the pattern %50/%%.
	 */
	public static final String SQL_CONTACT_QUERY_BY_KEY1 = SQL_CONTACT_QUERY_BASE + "WHERE a.userId!=? AND (a.name LIKE ? escape '/' OR a.remark LIKE ? escape '/' OR a.telPhone LIKE ? escape '/')";
	/**
	 * KEY1 plus pinyin and first_spell patterns, six args in all.
	 */
	public static final String SQL_CONTACT_QUERY_BY_KEY2 = SQL_CONTACT_QUERY_BASE + "WHERE a.userId!=? AND (a.name LIKE ? escape '/' OR a.remark LIKE ? escape '/' OR a.telPhone LIKE ? escape '/' OR a.name_pinyin LIKE ? escape '/' OR a.first_spell LIKE ? escape '/')";
	/**
	 * Six args: puser_id to leave out, four patterns, then friendtype; newest date first.
	 */
	public static final String SQL_CONTACT_QUERY_BY_KEY3 = SQL_CONTACT_QUERY_BASE + "WHERE a.puser_id!=? AND (a.name LIKE ? escape '/' OR a.remark_name LIKE ? escape '/' OR a.gbnumber LIKE ? escape '/' OR a.t_id LIKE ? escape '/') AND a.friendtype=? order by a.date DESC";
	/**
	 * Eight args: KEY3's layout with pinyin and first_spell patterns placed before t_id.
	 */
	public static final String SQL_CONTACT_QUERY_BY_KEY4 = SQL_CONTACT_QUERY_BASE + "WHERE a.puser_id!=? AND (a.name LIKE ? escape '/' OR a.remark_name LIKE ? escape '/' OR a.gbnumber LIKE ? escape '/' OR a.name_pinyin LIKE ? escape '/' OR a.first_spell LIKE ? escape '/' OR a.t_id LIKE ? escape '/') AND a.friendtype=? order by a.date DESC";


	/** message **/

	public static final String MESSAGES_SELECTION = "convId=? AND mime_type not in ('action/friend','application/coupon','action/getGift','action/invitegroup')";

	/**
	 * Two args: the first is matched as sender for type 1 rows, the second as receiver for types
	 * 6, 5 and 2.
	 */
	public static final String MESSAGES_THREAD_SELECTION = "(sender=? AND type IN (" + Integer.toString(1) + ") ) OR " + "(receiver=? AND type IN (" + Integer.toString(6) + ", " + Integer.toString(5) + ", " + Integer.toString(2) + ") )";

	// Get all messages with the same converse id
	public static final String SQL_URI_MATCH_QUERY_MESSAGES = "querymessages";
	public static final Uri URI_QUERY_MESSAGES_DISPLAY = Uri.parse("content://" + AUTHORITY + "/" + SQL_URI_MATCH_QUERY_MESSAGES);


	/**
	 * Two args, convId then a count N: the inner query keeps the newest N, with _id breaking date
	 * ties, and the outer one flips them to oldest first; with 50 messages and N = 20, the 31st to
	 * 50th by date come back in ascending order.
	 */
	public static final String SQL_QUERY_MESSAGES_BY_COUNT =
		"select b.* from (select * from messages where convId=? AND mime_type not in ('action/friend','application/coupon','action/getGift','action/invitegroup') ORDER BY date desc,_id desc limit ?) b order by date asc,_id asc"  ;

	// Query the messages with the same converse id which sort by date
	public static final String SQL_QUERY_MESSAGES2_BY_DATE =
		"select * from messages where convId=? AND mime_type not in ('action/friend','application/coupon','action/getGift','action/invitegroup') AND date >= ? order by date asc,_id asc";

	/**
	 * Three args: convId, a cutoff date and N; returns as min_date the oldest date among the N
	 * newest messages before the cutoff. Example: dates 10 to 100 in steps of 10, cutoff 60, N 2
	 * picks 50 and 40 and returns 40; with no earlier message the one result row holds null.
	 */
	public static final String SQL_QUERY_OLDEST_MESSAGES_FROM_DATE =
		"select min(date) as " + DBConstants.MIN_DATE + " from (select date from messages where  convId=? AND mime_type not in ('action/friend','application/coupon','action/getGift','action/invitegroup') and date < ? ORDER BY date desc limit ?)";


	/**
	 * Same as above without a cutoff: two args, convId and N, giving the oldest date among the
	 * newest N.
	 */
	public static final String SQL_QUERY_OLDEST_MESSAGES_FROM_NOW =
			"select min(date) as " + DBConstants.MIN_DATE + " from (select date from messages where  convId=? AND mime_type not in ('action/friend','application/coupon','action/getGift','action/invitegroup') ORDER BY date desc limit ?)";

	// Query the messages with the same converse id which sort by date  (init)
	public static final String SQL_URI_MATCH_QUERY_MESSAGES_FROM_NOW = "querymessageselect";
	public static final Uri URI_QUERY_MESSAGES_DISPLAY_FROM_NOW = Uri.parse("content://" + AUTHORITY + "/" + SQL_URI_MATCH_QUERY_MESSAGES_FROM_NOW);

	// Query the old messages with the same converse id which sort by date
	public static final String SQL_URI_MATCH_QUERY_MESSAGES_FROM_DATE = "querymessagemoreselect";
	public static final Uri URI_QUERY_MESSAGES_DISPLAY_FROM_DATE= Uri.parse("content://" + AUTHORITY + "/" + SQL_URI_MATCH_QUERY_MESSAGES_FROM_DATE);


	/**
	 * The * matches exactly one path segment of any text, so SEARCH_STRING followed by a key
	 * containing no '/' matches this pattern.
	 */
	public static final String SQL_URI_MATCH_QUERY_CONTACT_KEY = "query/all/*";

	public static final String TABLE_EXAMTED_DAY_LIST = "examteddaylist";
	public static final String COLUM_EXAMTED_LIST_SERVERID = "server_id";
	public static final String COLUM_EXAMTED_LIST_MEASURETYPE = "measureType";
	public static final String COLUM_EXAMTED_LIST_DATATYPE = "dataType";
	public static final String COLUM_EXAMTED_LIST_STATE = "state";
	public static final String COLUM_EXAMTED_LIST_COREVAL = "coreVal";
	public static final String COLUM_EXAMTED_LIST_MEASUREDATA = "measureData";
	public static final String COLUM_EXAMTED_LIST_MEASURETIME = "measureTime";
	public static final String COLUM_EXAMTED_LIST_CREATETIME = "createTime";
	public static final String COLUM_EXAMTED_LIST_ADVICEMSG = "adviceMsg";
	public static final String COLUM_EXAMTED_LIST_REMARK = "remark";
	/**
	 * Named _id so cursors over these tables fit CursorAdapter, which requires that column.
	 */
	public static final String COLUM_ID = BaseColumns._ID;
	/**
	 * Column list shared by the day-list and report tables, keeping their layouts identical apart
	 * from the day list's leading examday column.
	 */
	private static final String EXAM_BEAN_SELECT = COLUM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUM_EXAMTED_LIST_SERVERID + " INTEGER," + COLUM_EXAMTED_LIST_MEASURETYPE + " INTEGER," + COLUM_EXAMTED_LIST_DATATYPE + " INTEGER," + COLUM_EXAMTED_LIST_STATE + " INTEGER," + COLUM_EXAMTED_LIST_COREVAL + " TEXT," + COLUM_EXAMTED_LIST_MEASUREDATA + " TEXT," + COLUM_EXAMTED_LIST_MEASURETIME + " TEXT," + COLUM_EXAMTED_LIST_CREATETIME + " TEXT," + COLUM_EXAMTED_LIST_ADVICEMSG + " TEXT," + COLUM_EXAMTED_LIST_REMARK + " TEXT";
	/**
	 * Reads COLUM_EXAMTED_DAY_LIST_DAY, declared further down, by qualified name; this gets its
	 * value only because that field is a compile-time constant.
	 */
	public static final String CREATE_EXAMTED_DAY_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_EXAMTED_DAY_LIST + "("+DBConstants.COLUM_EXAMTED_DAY_LIST_DAY+" TEXT,"+EXAM_BEAN_SELECT + ");";
	public static final Uri URI_QUERY_EXAMTED_DAYS_LIST = Uri.parse("content://" + AUTHORITY + "/" + TABLE_EXAMTED_DAY_LIST);

	public static final String TABLE_EXAMTED_MONTH_DAYS = "examtedmonth";
	public static final String COLUM_EXAMTED_MOHTH_DAYS_MONTH = "exammoth";
	public static final String COLUM_EXAMTED_MOHTH_DAYS_DAYS = "examdays";
	/**
	 * Two TEXT columns and no key, so duplicate rows are not rejected.
	 */
	public static final String CREATE_EXAMTED_MONTH_DAYS = "CREATE TABLE IF NOT EXISTS " + TABLE_EXAMTED_MONTH_DAYS + "("+COLUM_EXAMTED_MOHTH_DAYS_MONTH+" TEXT,"+COLUM_EXAMTED_MOHTH_DAYS_DAYS + " TEXT);";
	public static final Uri URI_QUERY_EXAMTED_MONTH_DAYS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_EXAMTED_MONTH_DAYS);

	public static final String COLUM_EXAMTED_DAY_LIST_DAY = "examday";
	public static final String TABLE_EXAMTED_REPORTS = "examtedreport";
	public static final String CREATE_EXAMTED_REPORTS = "CREATE TABLE IF NOT EXISTS " + TABLE_EXAMTED_REPORTS + "(" +EXAM_BEAN_SELECT + ");";
	public static final Uri URI_QUERY_EXAMTED_REPORT = Uri.parse("content://" + AUTHORITY + "/" + TABLE_EXAMTED_REPORTS);
}
