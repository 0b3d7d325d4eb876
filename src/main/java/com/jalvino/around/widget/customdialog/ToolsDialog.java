/*
 * Shows a full-width bottom sheet with weather, currency and translation entries and a cancel
 * button. Each entry starts its screen through the owning Activity and leaves the dialog open;
 * only cancel dismisses it. In onCreate, init sizes the window before the views are bound and
 * wired to onClick.
 */
package com.jalvino.around.widget.customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.view.discover.MoneyActivity;
import com.jalvino.around.view.discover.TranslateActivity;
import com.jalvino.around.view.discover.WeatherActivity;

public class ToolsDialog extends Dialog implements View.OnClickListener {

    private TextView mCancleTv;
    private Activity mContext;
    private LinearLayout mWheatherLl;
    private LinearLayout mMoneyLl;
    private LinearLayout mTranslateLl;

    /**
     * Uses the platform's default dialog theme, unlike the themed constructor below.
     */
    public ToolsDialog(Activity context) {
        super(context);
        mContext = context;
    }

    /**
     * Both Context constructors cast the context to Activity, so they need an Activity instance or
     * they fail with ClassCastException.
     */
    public ToolsDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = (Activity) context;
    }

    protected ToolsDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tools);
        DisplayMetrics metrics = ScreenUtil.getDisplayMetrics(mContext);
        init(metrics);

        mWheatherLl = (LinearLayout) findViewById(R.id.ll_weather);
        mMoneyLl = (LinearLayout) findViewById(R.id.ll_money);
        mTranslateLl = (LinearLayout) findViewById(R.id.ll_translate);
        mCancleTv = (TextView) findViewById(R.id.tv_cancel);
        mWheatherLl.setOnClickListener(this);
        mMoneyLl.setOnClickListener(this);
        mTranslateLl.setOnClickListener(this);
        mCancleTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Clicks from any view id not listed fall to default and do nothing.
        switch (view.getId()) {
            case R.id.tv_cancel:
                this.dismiss();
                break;
            case R.id.ll_weather:
                startActivity(mContext, WeatherActivity.class);
                break;
            case R.id.ll_translate:
                startActivity(mContext, TranslateActivity.class);
                break;
            case R.id.ll_money:
                startActivity(mContext, MoneyActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the intent from context but launches it through mContext. Every caller passes
     * mContext, so both refer to the same Activity.
     */
    private void startActivity(Context context, Class c) {
        Intent intent = new Intent(context, c);
        mContext.startActivity(intent);
    }

    /**
     * Anchors the window to the bottom edge with the screen's full pixel width and a transparent
     * background, as in the share dialog.
     */
    private void init(DisplayMetrics metrics) {
        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);//设置该属性，使dialog可以按设置的params宽度显示，否则宽度默认是90%
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.width = metrics.widthPixels;
        LogUtil.i("devlog", "屏幕宽度：" + String.valueOf(metrics.widthPixels));
        dialogWindow.setAttributes(wl);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

}
