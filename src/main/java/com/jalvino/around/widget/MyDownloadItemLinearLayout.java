/*
 * A row view for one downloadable item. It inflates its own layout and keeps references to the
 * name, size, status, tip, progress bar, checkbox and a scrollable tools strip. Callers push state
 * in through setters that turn integer status codes (1 to 7) into button and tip text. The setters
 * keep no state of their own beyond those view references. The edit-mode scroll methods move the
 * tools strip by a fixed 30 dp offset.
 */
package com.jalvino.around.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.utils.SizeUtil;

public class MyDownloadItemLinearLayout extends LinearLayout {

    private TextView scenicName;
    private TextView totalLength;
    private TextView downloadBtn;
    private TextView tipText;
    private ProgressBar pb;
    private CheckBox cb;
    /**
     * Custom scroll container that the two edit-mode methods move, either animated or immediately.
     */
    private ScrollRelativeLayout toolsWrapper;

    public MyDownloadItemLinearLayout(Context context) {
        super(context);
        init();
    }

    public MyDownloadItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyDownloadItemLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with attachToRoot set to true makes the layout's views children of this
     * LinearLayout, which is why the findViewById lookups that follow can find them. All three
     * constructors call this, so the fields are bound once construction ends.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_my_download_item, this, true);
        scenicName = (TextView) findViewById(R.id.tv_scenic_name);
        totalLength = (TextView) findViewById(R.id.tv_total_length);
        downloadBtn = (TextView) findViewById(R.id.tv_download_status);
        tipText = (TextView) findViewById(R.id.tv_tips);
        pb = (ProgressBar) findViewById(R.id.pb_donwload);
        cb = (CheckBox) findViewById(R.id.cb_item_select);
        toolsWrapper = (ScrollRelativeLayout) findViewById(R.id.ll_tools_wrapper);
    }

    public void setScenicName(String name) {
        // Appends an opening parenthesis; setTotalLength appends "M)", so the two labels can read
        // together as the name with its size in parentheses.
        scenicName.setText(name + "(");
    }

    /**
     *  加载向前滑动删除动画
     * @param isEditeMode
     */
    public void setSrollTo(boolean isEditeMode) {
        if (isEditeMode) {
            // The -30 dp offset is converted to pixels with the screen density, so at density 2.0
            // it becomes -60 px; both branches pass the same offset.
            toolsWrapper.startScrollTo((int) (-30 * getContext().getResources().getDisplayMetrics().density));
        } else {
            toolsWrapper.resetScrollTo((int) (-30 * getContext().getResources().getDisplayMetrics().density));
        }
    }

    /**
     *  加载向前滑动删除动画
     * @param isEditeMode
     */
    public void setFastSrollTo(boolean isEditeMode) {
        if (isEditeMode) {
            // scrollBy adds to the current offset, so repeated calls with true keep moving the
            // strip a further -30 dp each time.
            toolsWrapper.scrollBy((int) (-30 * getContext().getResources().getDisplayMetrics().density), 0);
        } else {
            // Scrolling by the negative of the current scrollX returns the strip to 0: at scrollX
            // -60 this scrolls by +60.
            toolsWrapper.scrollBy(-toolsWrapper.getScrollX(), 0);
        }
    }

    public void setTotalLength(long length) {
        // The converted byte count gets an "M)" suffix, which closes the parenthesis opened by
        // setScenicName.
        totalLength.setText(SizeUtil.BtoM(length) + "M)");
    }

    public void setProgress(int progress) {
        // ProgressBar clamps the value to its own range of 0 to max.
        pb.setProgress(progress);
    }

    /**
     * Status codes run 1 to 7, and any other value leaves the tip's text unchanged. Code 6 hides the
     * tip; every other code shows it again.
     */
    public void setTipText(int status){
        // Visibility is restored before the switch, so that code 6's GONE, set later in the same
        // call, is the state that remains.
        tipText.setVisibility(VISIBLE);
        switch (status){
            // Codes 1 and 2 show the same pause hint.
            case 1:
                tipText.setText("点击暂停");
                break;
            case 2:
                tipText.setText("点击暂停");
                break;
            case 3:
                tipText.setText("已暂停，点击继续下载");
                break;
            case 4:
                tipText.setText(getContext().getResources().getString(R.string.unziping));
                break;
            case 5:
                tipText.setText("下载取消,点击开始下载");
                break;
            case 6:
                tipText.setVisibility(GONE);
                break;
            case 7:
                tipText.setText(getContext().getResources().getString(R.string.retry_download));
                break;
        }
    }

    /**
     * Codes 1 and 2 show the raw progress as a percentage, so 45 becomes "45%", with no clamping.
     * Codes 3 and 5 both show the begin-download string. Any other code leaves the label
     * unchanged.
     */
    public void setDownloadBtn(int status ,int progress){
        switch (status){
            case 1:
                downloadBtn.setText(progress+"%");
                break;
            case 2:
                downloadBtn.setText(progress+"%");
                break;
            case 3:
                downloadBtn.setText(getContext().getResources().getString(R.string.begin_download));
                break;
            case 4:
                downloadBtn.setText(getContext().getResources().getString(R.string.unziping));
                break;
            case 5:
                downloadBtn.setText(getContext().getResources().getString(R.string.begin_download));
                break;
            case 6:
                downloadBtn.setText(getContext().getResources().getString(R.string.download_complete));
                break;
            case 7:
                downloadBtn.setText(getContext().getResources().getString(R.string.retry_download));
                break;
        }
    }

    public void setOnDownloadBtnClickListener(View.OnClickListener listener){
        // The listener goes on the status label itself, so that text view acts as the download
        // button.
        downloadBtn.setOnClickListener(listener);
    }

    public void setChecked(boolean isChecked) {
        // Sets only the checkbox state; it does not change visibility or scroll position.
        cb.setChecked(isChecked);
    }
}
