/*
 * Carries one boolean, openAuto, which stays true until setOpenAuto changes it.
 */
package com.jalvino.around.widget.customdialog;

public class AutoAudioEvent {
	private boolean openAuto = true;

	public boolean isOpenAuto() {
		return openAuto;
	}

	public void setOpenAuto(boolean openAuto) {
		this.openAuto = openAuto;
	}
	
	
}
