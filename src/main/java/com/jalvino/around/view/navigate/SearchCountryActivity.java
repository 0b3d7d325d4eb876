/*
 * Lets the user pick a country from the list passed in the launching intent under "countries",
 * either by browsing it grouped by continent or by typing a keyword. onCreate splits the list
 * once: entries whose status is "2" go to a hidden list, and the rest go to the searchable list
 * and, by continent codes 1 to 5, into five continent lists. initData draws the grouped default
 * view into mLinearLayout. The text watcher rebuilds that same container on every edit, so each of
 * its paths starts with removeAllViews. Tapping any country opens SenicAndStategyActiviy with that
 * country's id and name.
 */
package com.jalvino.around.view.navigate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.SingleCountryBean;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.view.SenicAndStategyActiviy;
import com.jalvino.around.view.discover.WherePlayActivity;
import com.jalvino.around.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * 搜索国家关键字页面，有的话就跳详情页面，没有的话显示无结果
 */

public class SearchCountryActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mLinearLayout;
    private AutoCompleteTextView mAutoText;
    private TextView mCancleTv;
    /**
     * Base spacing of 5dp converted to pixels in initView; rows use twice it vertically, and
     * continent headers use four times it above.
     */
    private int padding;
    private LinearLayout mNothingLl;
    private LinearLayout mTellUsLl;
    private Context mContext;
    // 所有国家
    private List<SingleCountryBean> allCountries = new ArrayList<>();
    // 所有能玩国家
    private List<SingleCountryBean> commonCountries = new ArrayList<>();
    // 所有能玩国家中搜索出来的
    private List<SingleCountryBean> searchCountries = new ArrayList<>();
    /**
     * Continent codes matched against getContinent(); a playable bean with any other code still
     * lands in commonCountries and is searchable, but it appears in no continent group.
     */
    public static final int ASIAN = 1;
    public static final int EUROPE = 2;
    public static final int AMERICA = 3;
    public static final int ARICA = 4;
    public static final int OCEANIAS = 5;
    private List<SingleCountryBean> mAsians = new ArrayList<>();
    private List<SingleCountryBean> mEuropes = new ArrayList<>();
    private List<SingleCountryBean> mAmericas = new ArrayList<>();
    private List<SingleCountryBean> mAricas = new ArrayList<>();
    private List<SingleCountryBean> mOceanias = new ArrayList<>();

    // 不能玩的国家
    private List<SingleCountryBean> hideCountries = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_country);
        mContext = this;
        // The caller must supply this extra; a missing one gives null and the loop below would
        // throw.
        allCountries = (List<SingleCountryBean>) getIntent().getSerializableExtra("countries");

        // initView must run before the loop and initData, because it sets padding and
        // mLinearLayout, which setView and setTextView read.
        initView();

        // 把所有国家中的能玩的国家拿出来
        for (SingleCountryBean bean : allCountries) {
            // Status "2" keeps a country out of the default view and out of normal search.
            if (bean.getStatus().equals("2")) {
                hideCountries.add(bean);
            } else {
                // 把所有能玩国家分入五大洲
                commonCountries.add(bean);
                switch (bean.getContinent()) {
                    case ASIAN:
                        mAsians.add(bean);
                        break;
                    case EUROPE:
                        mEuropes.add(bean);
                        break;
                    case AMERICA:
                        mAmericas.add(bean);
                        break;
                    case ARICA:
                        mAricas.add(bean);
                        break;
                    case OCEANIAS:
                        mOceanias.add(bean);
                        break;
                }
            }
        }

        // Runs only after the lists are filled; if there are no playable countries, nothing is
        // added.
        initData();

        initListener();
    }

    /**
     * 监听搜索关键字
     */
    private void initListener() {
        mAutoText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text is trimmed, so whitespace-only input counts as empty and brings back the
                // grouped default view.
                String text = mAutoText.getText().toString().trim();
                // Clearing first stops results from stacking up across keystrokes; every branch
                // below refills the container.
                mLinearLayout.removeAllViews();
                if (text.equals("")) {
                    // 如果为空的话就显示默认的页面
                    initData();
                } else if (text.equals("38815171123") && hideCountries.size() > 0) {
                    // 输入特定口令时显示不能玩的国家
                    for (final SingleCountryBean bean : hideCountries) {
                        // Reached only when the trimmed text equals the fixed passcode string and
                        // the hidden list is non-empty; otherwise the passcode is searched as an
                        // ordinary keyword. Each hidden country becomes a plain clickable row.
                        TextView tv = new TextView(mContext);
                        tv.setText(bean.getName());
                        tv.setPadding(0, padding * 2, 0, padding * 2);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 跳到下一个页面
                                Intent intent = new Intent(mContext, SenicAndStategyActiviy.class);
                                intent.putExtra("area_mode_country", bean.getId());
                                intent.putExtra("country_name", bean.getName());
                                startActivity(intent);

                            }
                        });
                        mLinearLayout.addView(tv);
                    }
                } else {
                    // 在能玩的国家中搜索
                    searchCountries.clear();
                    // Matching is a case-sensitive substring test on the name, over playable
                    // countries only; searchCountries is cleared just above so earlier results do
                    // not carry over.
                    for (final SingleCountryBean bean : commonCountries) {
                        if (bean.getName().contains(text)) {
                            searchCountries.add(bean);
                        }
                    }
                    if (searchCountries.size() > 0) {
                        for (final SingleCountryBean bean : searchCountries) {
                            // 直接添加
                            TextView tv = new TextView(mContext);
                            tv.setText(bean.getName());
                            tv.setPadding(0, padding * 2, 0, padding * 2);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // 跳到下一个页面
                                    Intent intent = new Intent(mContext, SenicAndStategyActiviy.class);
                                    intent.putExtra("area_mode_country", bean.getId());
                                    intent.putExtra("country_name", bean.getName());
                                    startActivity(intent);

                                }
                            });
                            mLinearLayout.addView(tv);
                        }
                    } else {
                        // With no match, a single non-clickable row holding the no-result string
                        // is shown instead.
                        TextView tv = new TextView(mContext);
                        tv.setText(R.string.no_result);
                        tv.setPadding(0, padding * 2, 0, padding * 2);
                        mLinearLayout.addView(tv);
                    }
                }
            }
        });
    }

    /**
     * Adds a header and a block of tags for each continent in fixed order, skipping empty
     * continents. Callers must clear mLinearLayout first, or the groups are appended a second
     * time.
     */
    private void initData() {
        if (mAsians.size() > 0) {
            setView("亚洲", mAsians);
        }
        if (mEuropes.size() > 0) {
            setView("欧洲", mEuropes);
        }
        if (mAmericas.size() > 0) {
            setView("美洲", mAmericas);
        }
        if (mAricas.size() > 0) {
            setView("非洲", mAricas);
        }
        if (mOceanias.size() > 0) {
            setView("大洋洲", mOceanias);
        }

    }

    /**
     * 添加五大部分
     *
     * @param name
     * @param list
     */
    private void setView(String name, List<SingleCountryBean> list) {

        // Header label for the group, with four times the base padding on top to separate it from
        // the group before.
        TextView tv = new TextView(mContext);
        tv.setTextColor(mContext.getResources().getColor(R.color.color_gray2));
        tv.setText(name);
        tv.setPadding(0, padding * 4, 0, padding * 2);
        mLinearLayout.addView(tv);

        // Each country becomes a tag inside one FlowLayout, which is added to the page after all
        // its tags are in it.
        FlowLayout fl = new FlowLayout(mContext);
        for (SingleCountryBean bean : list) {
            setTextView(bean.getName(), fl, bean.getId());
        }
        mLinearLayout.addView(fl);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Must run before any view building, since padding is 0 until set here.
        padding = DisplayUtil.dip2px(mContext, 5);

        mLinearLayout = (LinearLayout) findViewById(R.id.ll_default);
        mAutoText = (AutoCompleteTextView) findViewById(R.id.autotext);
        mCancleTv = (TextView) findViewById(R.id.tv_cancel);
        mNothingLl = (LinearLayout) findViewById(R.id.rl_nothing);
        mTellUsLl = (LinearLayout) findViewById(R.id.ll_tell_us);

        // Both listeners route to onClick below, which tells them apart by view id.
        mTellUsLl.setOnClickListener(this);
        mCancleTv.setOnClickListener(this);
    }

    /**
     * Builds a centred 14sp tag whose side padding equals the base and whose top and bottom
     * padding is half of it (integer division): with padding 15 px, that is 15 px sides and 7 px
     * top and bottom. Name and id are captured as finals, so the click opens this country's detail
     * page.
     */
    private void setTextView(final String name, ViewGroup viewGroup, final int id) {
        final TextView textview = new TextView(mContext);
        textview.setText(name);
        textview.setGravity(Gravity.CENTER);
        textview.setTextSize(14);
        textview.setTextColor(getResources().getColor(R.color.text_gray_8d));
        textview.setBackgroundResource(R.drawable.text_bg);
        textview.setPadding(padding, padding / 2, padding, padding / 2);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳到下一个页面
                Intent intent = new Intent(mContext, SenicAndStategyActiviy.class);
                intent.putExtra("area_mode_country", id);
                intent.putExtra("country_name", name);
                startActivity(intent);
            }
        });
        viewGroup.addView(textview);
    }

    @Override
    public void onClick(View view) {
        // Cancel closes the page; the tell-us row opens WherePlayActivity on top of it without
        // closing it.
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.ll_tell_us:
                // 去告诉我们你想去那里界面
                startActivity(new Intent(mContext, WherePlayActivity.class));
                break;
        }
    }
}
