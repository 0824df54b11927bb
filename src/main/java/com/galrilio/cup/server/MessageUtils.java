/*
 * Builds a single-chat hint DabooMessage with a generated id for a user and stores it, after
 * removing the rows deleteMessageByMsgType matches for that user id.
 */
package com.galrilio.cup.server;

import com.galrilio.cup.db.DBService;
import com.galrilio.cup.im.entity.BaseMessageContent;
import com.galrilio.cup.im.entity.ConvType;
import com.galrilio.cup.im.entity.DabooMessage;

import java.util.Random;

public class MessageUtils {
	/**
	 * The result codes 17, 18 (0x12) and 19 are consecutive.
	 */
	public final static int SUCCESSED = 17;
	public final static int FAIL = 0x00000012;
	public final static int SEND_MSG_FAIL = 19;

	public static void addMsg(String userid,String body,DBService dbservice,String convid) {
		// The id is the current millis followed by a random three-digit number. nextInt(900) gives
		// 0–899, and adding 100 gives 100–999, so 1234 ms with 56 yields "1234156".
		String glodMessageId =  System.currentTimeMillis()+ String.valueOf(new Random().nextInt(900) + 100);
		BaseMessageContent abodyEntity =  new BaseMessageContent(body);
		DabooMessage msg= new DabooMessage(userid, "SELF", glodMessageId
				, convid, ConvType.Single.getValue(), "", ""
				, 4, abodyEntity,  "singlechathint", System.currentTimeMillis(), DabooMessage.MESSAGE_TYPE_INBOX, "", "");
		dbservice.deleteMessageByMsgType(userid);
		dbservice.inserMessage(msg);
	}

}
