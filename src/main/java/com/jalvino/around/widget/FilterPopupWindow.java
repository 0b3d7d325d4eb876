/*
 * Shows city names as tappable text rows inside a ScrollView, with a synthetic all-cities entry
 * first. The constructor measures the whole list once to cap the popup at half the screen height.
 * The listener is read only when the popup is shown and when a row is tapped, so it can be set
 * after construction. Showing through showAsDropDown fires onOpen, and a tap dismisses the popup
 * before calling onItemClick.
 */
package com.jalvino.around.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvino.around.bean.response.AreaZip;

import java.util.List;

/**
 * Drop-down list of the cities of a country's offline packages, headed by "全部" (an AreaZip with
 * id -1, meaning every city). Showing it reports onOpen; a tap reports the city and closes it.
 */
public class FilterPopupWindow extends PopupWindow {

    public interface OnFilterClickListener {
        void onOpen();

        void onItemClick(AreaZip areaZip);
    }

    private OnFilterClickListener onFilterClickListener;

    public FilterPopupWindow(Context context, List<AreaZip> areaZips) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // The all-cities row always comes before the caller's entries, so an empty areaZips list
        // still yields this one row.
        list.addView(item(context, density, new AreaZip(-1, "全部")));
        for (AreaZip areaZip : areaZips) {
            list.addView(item(context, density, areaZip));
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        // Half the screen height in pixels is the most the popup may take.
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        // UNSPECIFIED specs give the list's full natural height. On a 1920 px screen the cap is
        // 960 px: a list measuring 900 px keeps WRAP_CONTENT, while one measuring 1200 px is fixed
        // at 960 px and the rest scrolls.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setContentView(scrollView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(scrollView.getMeasuredHeight() > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a tap outside the popup, or Back, dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        // On older Android versions a PopupWindow only reacts to outside touches when it has a
        // background drawable.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private TextView item(Context context, float density, final AreaZip areaZip) {
        TextView tv = new TextView(context);
        tv.setText(areaZip.getName());
        tv.setTextSize(14);
        tv.setTextColor(0xff4f4f4f);
        tv.setGravity(Gravity.CENTER);
        tv.setMinWidth((int) (140 * density));
        int pad = (int) (12 * density);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal runs first, so the popup is already closed when onItemClick runs.
                dismiss();
                if (onFilterClickListener != null) {
                    onFilterClickListener.onItemClick(areaZip);
                }
            }
        });
        return tv;
    }

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.onFilterClickListener = listener;
    }

    /**
     * onOpen is called after super has shown the window; showAtLocation does not pass through
     * here.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        if (onFilterClickListener != null) {
            onFilterClickListener.onOpen();
        }
    }
}
