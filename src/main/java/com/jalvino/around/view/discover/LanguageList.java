/*
 * Language picker for translation: shows the entries of ListTransClass with flag and language
 * name, and on a tap returns that entry's name and code to the caller with RESULT_OK. The back
 * button finishes without a result.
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
import com.jalvino.around.db.ListTransClass;
import com.jalvino.around.db.TransClassEntity;

import java.util.ArrayList;
import java.util.List;

public class LanguageList extends AppCompatActivity {


    private ListView mListView;
    private TextView mTitletv;//标题
    private ImageView mBackIv;//返回按钮
    private CommonAdapter<TransClassEntity> mAdapter;
    /**
     * Empty until initView swaps in the ListTransClass list, which the adapter and click handler
     * then share.
     */
    private List<TransClassEntity> list = new ArrayList<TransClassEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the currency pickers; only the title and row contents differ.
        setContentView(R.layout.activity_language);
        initView();

    }

    private void initView() {
        mTitletv = (TextView) findViewById(R.id.tv_title);
        mTitletv.setText(R.string.language_select);

        mListView = (ListView) findViewById(R.id.lv_language_list);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //支持翻译语言选择
        ListTransClass mListTransClass = new ListTransClass();
        list = mListTransClass.transClass;

        mAdapter = new CommonAdapter<TransClassEntity>(this, list, R.layout.item_country_list) {
            @Override
            public void convertView(ViewHolder holder, TransClassEntity entity, int position) {
                //设置图片
                holder.setImageView(R.id.iv_country, entity.countryFlag);
                // Unlike the currency rows, the code view is not set here, so only the flag and
                // name are filled.
                holder.setTextView(R.id.tv_country_flag, entity.langName);
            }
        };

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The display name goes back as "language" and the language code under the key
                // "type", so callers read the code from "type".
                intent.putExtra("language", list.get(position).langName);
                intent.putExtra("type", list.get(position).langCode);
                // setResult before finish, so the data reaches the caller's onActivityResult.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
