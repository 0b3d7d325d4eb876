/*
 * Builds its row entirely in code: a checkbox, a name label that takes the spare width, and a
 * status label. Callers fill it through setScenicName, setDownloadStatus and setCheckBox, which
 * touch separate child views and may be called in any order on each bind. The two status setters
 * each take the row code and read it on their own, so passing the same code to both keeps the text
 * and the tick in agreement.
 */
package com.jalvino.around.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.utils.SizeUtil;

/**
 * One scenic row of the offline-package sheet: tick box (id cb_item_choose), "name(NM)" and the
 * download state on the right. Row codes: 0 none, 3 downloading, 4 paused, 5 failed, 6 done,
 * 9 unzipping, 12 new version. Rows downloading or done cannot be ticked.
 */
public class DLChildLinearLayout extends LinearLayout {

    private final CheckBox checkBox;
    private final TextView nameTv;
    private final TextView statusTv;

    public DLChildLinearLayout(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The minimum height is 48 dp, so 144 px at density 3; the 30 dp left padding indents the
        // row.
        setMinimumHeight((int) (48 * density));
        setPadding((int) (30 * density), 0, (int) (16 * density), 0);

        checkBox = new CheckBox(context);
        checkBox.setId(R.id.cb_item_choose);
        // the list row handles the click and toggles the box itself
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox);

        nameTv = new TextView(context);
        nameTv.setTextSize(14);
        nameTv.setTextColor(0xff4f4f4f);
        nameTv.setSingleLine(true);
        // Width 0 with weight 1 gives the name all the space left by the checkbox and the status
        // text, so a long name is cut on its single line instead of pushing the status aside.
        addView(nameTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        statusTv = new TextView(context);
        statusTv.setTextSize(13);
        addView(statusTv);
    }

    public void setScenicName(String name, long size) {
        // SizeUtil.BtoM converts the byte count, and its result is shown in brackets after the
        // name, followed by "M".
        nameTv.setText(name + "(" + SizeUtil.BtoM(size) + "M)");
    }

    public void setDownloadStatus(int status, int progress) {
        String text;
        // Grey is the default colour; code 4 keeps it, and unknown codes keep it with empty text.
        int color = 0xff8d8d8d;
        switch (status) {
            case 3:
                // While downloading only the percentage is shown, so progress 42 shows "42%".
                text = progress + "%";
                color = 0xff34ce7b;
                break;
            case 4:
                text = "已暂停 " + progress + "%";
                break;
            case 5:
                text = "下载失败";
                color = Color.RED;
                break;
            case 6:
                text = "已下载";
                color = 0xff34ce7b;
                break;
            case 9:
                text = "解压中...";
                color = 0xff34ce7b;
                break;
            case 12:
                text = "有新版本";
                color = 0xffff8800;
                break;
            default:
                text = "";
                break;
        }
        statusTv.setText(text);
        statusTv.setTextColor(color);
    }

    public void setCheckBox(int status, boolean checked) {
        // Codes 3 and 6 disable the box. A done row (6) is always shown ticked and a downloading
        // row (3) unticked, whatever checked says; every other code shows the caller's checked
        // value.
        boolean selectable = status != 3 && status != 6;
        checkBox.setEnabled(selectable);
        checkBox.setChecked(selectable ? checked : status == 6);
    }
}
