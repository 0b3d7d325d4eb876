package com.jalvino.around.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvino.around.manager.ClickableLinearLayoutGroup;

/**
 * A tab: a click checks it and unchecks the other members of its group. The checked state is
 * shown through the selected state, so children can use state_selected drawables and colours.
 */
public class ClickableLinearLayout extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onChecked(ClickableLinearLayout cl);

        void onUnChecked(ClickableLinearLayout cl);
    }

    private boolean checked;
    private ClickableLinearLayoutGroup group;
    private OnCheckedChangeListener listener;

    public ClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked();
            }
        });
    }

    public void setOnClickableLayoutGroup(ClickableLinearLayoutGroup group) {
        this.group = group;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Checks this layout; the rest of the group is unchecked first. Does nothing if already checked.
     */
    public void setChecked() {
        if (checked) {
            return;
        }
        if (group != null) {
            group.clearChecked();
        }
        checked = true;
        setSelected(true);
        if (listener != null) {
            listener.onChecked(this);
        }
    }

    public void setUnChecked() {
        if (!checked) {
            return;
        }
        checked = false;
        setSelected(false);
        if (listener != null) {
            listener.onUnChecked(this);
        }
    }
}
