/*
 * Stand-in for com.umeng.update.UpdateResponse of the Umeng update SDK: a found update. None is
 * ever found here.
 */
package com.umeng.update;

public class UpdateResponse {
}
