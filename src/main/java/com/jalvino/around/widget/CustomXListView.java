package com.jalvino.around.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvino.around.widget.pullToRefresh.listView.XListView;

/**
 * The pull-to-refresh list of the map screen's bottom drawer; CustomXListView.IXListViewListener
 * is the inherited XListView.IXListViewListener.
 */
public class CustomXListView extends XListView {

    public CustomXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
