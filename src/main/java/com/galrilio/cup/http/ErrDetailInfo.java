/*
 * Holds one error entry read-only: no code here assigns the three fields, and only the getters
 * expose them.
 */
package com.galrilio.cup.http;

/**
 * One entry of a reply's errInfoList.
 */
public class ErrDetailInfo {
	private String errorCode;
	private String errorDes;
	private String pkInfo;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDes() {
		return errorDes;
	}

	public String getPkInfo() {
		return pkInfo;
	}
}
