/*
 * Lets the user pick a currency: the rows come from ListRateCountry and show each entry's flag,
 * code and name, and a tap returns that ExRateEntity with RESULT_OK before the screen closes. The
 * "type" extra received at launch goes back unchanged with the choice. Leaving through the back
 * button sets no result.
 */
package com.jalvino.around.view.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.adapter.CommonAdapter;
import com.jalvino.around.adapter.ViewHolder;
import com.jalvino.around.bean.db.ExRateEntity;
import com.jalvino.around.db.ListRateCountry;

import java.util.ArrayList;
import java.util.List;

/**
 * ExRateEntity 汇率
 */
public class CountryListActivity extends AppCompatActivity {

    private ListView mListView;
    private TextView mTitle;//标题
    private ImageView mBackIv;//返回按钮
    private CommonAdapter<ExRateEntity> mAdapter;
    private List<ExRateEntity> list=new ArrayList<ExRateEntity>();
    private  ExRateEntity mExRateEntity;
    /**
     * Defaults to 0 if the launcher put no "type" extra; it is read only to be sent back with the
     * choice.
     */
    private  int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the language picker, so the list id is lv_language_list.
        setContentView(R.layout.activity_language);
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(R.string.money);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.lv_language_list);

        //币种列表
        ListRateCountry mListRateCountry=new ListRateCountry();
        // This list replaces the empty one made at field init, and both row rendering and click
        // lookup read it, keeping positions aligned.
        list = mListRateCountry.rateEntity;

        mAdapter = new CommonAdapter<ExRateEntity>(this, list, R.layout.item_country_list) {
            @Override
            public void convertView(ViewHolder holder, ExRateEntity entity, int position) {
                //设置图片
                holder.setImageView(R.id.iv_country,entity.countryFlag);
                holder.setTextView(R.id.tv_money_code,entity.currencyCode);
                holder.setTextView(R.id.tv_country_flag, entity.currencyName);
            }
        };

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                mExRateEntity=list.get(position);
                // An object extra must be Parcelable or Serializable for putExtra to accept it,
                // which ExRateEntity therefore is.
                intent.putExtra("entity", mExRateEntity);
                intent.putExtra("type",type);
                setResult(RESULT_OK, intent);
                // finish after setResult delivers entity and type to the caller's
                // onActivityResult.
                finish();
            }
        });
    }
}
