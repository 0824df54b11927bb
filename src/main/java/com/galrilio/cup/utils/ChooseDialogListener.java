/*
 * Two-button dialog callbacks: VoiceCodeDialog sends its positive button to onFirstClick and its
 * negative button to onSecondClick.
 */
package com.galrilio.cup.utils;

public interface ChooseDialogListener {
	public void onFirstClick();
	public void onSecondClick();
}
