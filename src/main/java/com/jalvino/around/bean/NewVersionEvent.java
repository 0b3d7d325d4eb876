/*
 * Event object whose single flag tells receivers whether to show a tip.
 */
package com.jalvino.around.bean;

public class NewVersionEvent {

    public boolean isShowTip = false;

    public NewVersionEvent(boolean isShowTip) {
        this.isShowTip = isShowTip;
    }
}
