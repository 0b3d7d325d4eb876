/*
 * Shows cities grouped under headings in an expandable list that stays fully expanded, and hands
 * the tapped city back to the host activity. setArgument supplies two parallel lists, titles and
 * contents: contents.get(i) holds the cities under titles.get(i). The adapter reads both by
 * position, so the two lists must have equal length. Groups are expanded when the view is created
 * and again whenever the data changes, and group clicks are consumed so they cannot collapse. A
 * child tap puts the city's name, pinyin and English name into a RESULT_OK activity result and
 * finishes the activity.
 */
package com.jalvino.around.view.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.CityEntity;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class WeatherCityList extends BaseFragment {

    private ExpandableListView eListView;
    private Context mContext;
    private DialogUtil mDialog;
    /**
     * Pixel height for 42dp, computed in onCreate. Rows are only built after onCreateView, which
     * runs after onCreate, so this is always set by then.
     */
    private int textTvHeight;
    public static final int INLAND = 1100;
    public static final int FOREIGN = 1101;
    private int type;

    /**
     * Start empty, so the adapter reports zero groups until setArgument is called.
     */
    private List<String> titles = new ArrayList<>();
    private List<List<CityEntity>> contents = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mDialog = new DialogUtil(mContext);
        textTvHeight = DisplayUtil.dip2px(mContext, 42);
    }

    /**
     * The adapter reads titles and contents at call time, so setArgument can swap the lists and
     * the next notifyDataSetChanged picks them up.
     */
    BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {

        // Builds one full-width row of fixed height; the left padding is 36 raw pixels and the
        // text size is 14sp.
        TextView getTextView() {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, textTvHeight);
            TextView textView = new TextView(mContext);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(36, 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(getResources().getColor(R.color.text_color_4f));
            return textView;
        }


        @Override
        public int getGroupCount() {
            return titles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Throws IndexOutOfBoundsException if contents has fewer entries than titles.
            return contents.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return titles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return contents.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Builds a new row on each call rather than reusing convertView. The heading uses the
            // primary colour to set it apart from the city rows.
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);
            TextView textView = getTextView();
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            textView.setText(getGroup(groupPosition).toString());
            ll.addView(textView);
            ll.setClickable(false);
            return ll;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);
            TextView textView = getTextView();
            textView.setText(contents.get(groupPosition).get(childPosition).getName());
            ll.addView(textView);
            return ll;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Newly added groups start collapsed, so every group is expanded again after a data
            // change.
            int groupCount = adapter.getGroupCount();
            // Before the view exists there is nothing to expand; onCreateView expands the groups.
            for (int i = 0; eListView != null && i < groupCount; ++i) {
                eListView.expandGroup(i);
            }
        }
    };

    /**
     * Keeps the given lists themselves, not copies. It can be called before the view exists,
     * because the expand loop skips a null list view.
     */
    public void setArgument(List<String> titles, List<List<CityEntity>> contents) {
        this.titles = titles;
        this.contents = contents;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code, and the adapter is set before the loop because expandGroup
        // works on the adapter's groups.
        eListView = new ExpandableListView(mContext);
        eListView.setGroupIndicator(null);//去除默认indicator
        eListView.setDivider(null);
        eListView.setAdapter(adapter);
        int size = adapter.getGroupCount();
        for (int i = 0; i < size; i++) {
            eListView.expandGroup(i);//默认打开分组
        }

        // Returning true consumes the group click, so headings never collapse.
        eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // These extra keys are the ones WeatherActivity.onActivityResult reads.
                Intent intent = new Intent();
                intent.putExtra("city", contents.get(groupPosition).get(childPosition).getName());
                intent.putExtra("citySpell", contents.get(groupPosition).get(childPosition).getPingyin());
                intent.putExtra("cityEn", contents.get(groupPosition).get(childPosition).getEn_name());
                // Sets the result on the host activity and closes it, which returns the choice to
                // the activity that started it for a result.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                return false;
            }
        });
        return eListView;
    }
}
