/*
 * Translates typed text between two languages and keeps a history of results. fromCode and toCode
 * start from ListTransClass and change through LanguageList, with the returned request code
 * deciding which side is set. translate sends the encoded text with both codes, joins the returned
 * lines and shows them, then saves a TranslateEntity through the ORMLite DAO and puts it at the
 * head of history. history is the very list the adapter shows, so changing it and calling
 * notifyDataSetChanged refreshes the screen.
 */
package com.jalvino.around.view.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.jalvino.around.R;
import com.jalvino.around.adapter.CommonAdapter;
import com.jalvino.around.adapter.ViewHolder;
import com.jalvino.around.bean.response.TranslateResponse;
import com.jalvino.around.commons.APICommons;
import com.jalvino.around.db.DataBaseHelper;
import com.jalvino.around.db.ListTransClass;
import com.jalvino.around.db.TransClassEntity;
import com.jalvino.around.db.TranslateEntity;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Text translation between two languages picked in LanguageList (the request code tells the slot).
 * Every translation is kept in translate_db (type "from-to") and listed newest first.
 */
public class TranslateActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for LanguageList; the one that comes back picks the side to set.
     */
    private static final int REQUEST_FROM = 401;
    private static final int REQUEST_TO = 402;

    private TextView mFromTv;
    private TextView mToTv;
    private EditText mInputEt;
    private TextView mResultTv;
    private String fromCode;
    private String toCode;
    private DialogUtil mDialog;
    private Dao<TranslateEntity, Integer> mDao;
    private final List<TranslateEntity> history = new ArrayList<>();
    private CommonAdapter<TranslateEntity> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        ((TextView) findViewById(R.id.tv_title)).setText("翻译");
        findViewById(R.id.iv_exit).setOnClickListener(this);
        findViewById(R.id.tv_translate).setOnClickListener(this);
        mFromTv = (TextView) findViewById(R.id.tv_lang_from);
        mToTv = (TextView) findViewById(R.id.tv_lang_to);
        mFromTv.setOnClickListener(this);
        mToTv.setOnClickListener(this);
        mInputEt = (EditText) findViewById(R.id.et_translate_input);
        mResultTv = (TextView) findViewById(R.id.tv_translate_result);
        mDialog = new DialogUtil(this);

        // Chinese to English at start
        for (TransClassEntity entity : new ListTransClass().transClass) {
            // fromCode is null only on the first pass, so the first entry becomes the source; any
            // entry with code "en" becomes the target, the last such if several.
            if (fromCode == null) setLanguage(true, entity.langName, entity.langCode);
            if ("en".equals(entity.langCode)) setLanguage(false, entity.langName, entity.langCode);
        }

        ListView historyLv = (ListView) findViewById(R.id.lv_translate_history);
        mAdapter = new CommonAdapter<TranslateEntity>(this, history, R.layout.item_translate_history) {
            @Override
            public void convertView(ViewHolder holder, TranslateEntity item, int position) {
                holder.setTextView(R.id.tv_origin_text, item.originText);
                holder.setTextView(R.id.tv_trans_text, item.transText);
            }
        };
        historyLv.setAdapter(mAdapter);
        historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a past entry restores both its source text and its translation without a
                // new request.
                mInputEt.setText(history.get(position).originText);
                mResultTv.setText(history.get(position).transText);
            }
        });
        try {
            mDao = DataBaseHelper.getHelper(this).getDao(TranslateEntity.class);
            // Higher ids come first, the same order translate keeps by inserting at index 0.
            history.addAll(mDao.queryBuilder().orderBy("id", false).query());
        } catch (SQLException e) {
            LogUtil.e("TranslateActivity", "history: " + e);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void setLanguage(boolean from, String name, String code) {
        if (from) {
            fromCode = code;
            mFromTv.setText(name);
        } else {
            toCode = code;
            mToTv.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;
            case R.id.tv_lang_from:
                startActivityForResult(new Intent(this, LanguageList.class), REQUEST_FROM);
                break;
            case R.id.tv_lang_to:
                startActivityForResult(new Intent(this, LanguageList.class), REQUEST_TO);
                break;
            case R.id.tv_translate:
                translate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LanguageList returns the code in "type" and the display name in "language"; a result
        // without a code is ignored.
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("type") != null
                && (requestCode == REQUEST_FROM || requestCode == REQUEST_TO)) {
            setLanguage(requestCode == REQUEST_FROM, data.getStringExtra("language"), data.getStringExtra("type"));
        }
    }

    private void translate() {
        final String text = mInputEt.getText().toString().trim();
        // The text is trimmed first, so input of only spaces also gets the toast.
        if (text.length() == 0) {
            ToastUtil.showShortToast(this, R.string.input_text);
            return;
        }
        // Built at click time so the saved tag names the pair actually sent, e.g. fromCode "fr"
        // and toCode "en" give "fr-en".
        final String type = fromCode + "-" + toCode;
        String url;
        try {
            // Only the text is URL-encoded, e.g. "a b" becomes "a+b"; the language codes are
            // appended as they are.
            url = APICommons.URL_TRANSLATE_TEXT + "?q=" + URLEncoder.encode(text, "UTF-8")
                    + "&from=" + fromCode + "&to=" + toCode;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch does not run in practice.
            throw new IllegalStateException(e);
        }
        mDialog.show();
        JsonAbsRequest<TranslateResponse> request = new JsonAbsRequest<TranslateResponse>(url) {
        };
        request.setHttpListener(new HttpListener<TranslateResponse>() {
            @Override
            public void onSuccess(TranslateResponse translateResponse, Response<TranslateResponse> response) {
                super.onSuccess(translateResponse, response);
                // Success needs errorCode "1" and a non-null result list; otherwise the server's
                // errorMsg is toasted and nothing is saved.
                if (!"1".equals(translateResponse.getErrorCode()) || translateResponse.getResult() == null
                        || translateResponse.getResult().getTrans_result() == null) {
                    ToastUtil.showShortToast(TranslateActivity.this, translateResponse.getErrorMsg());
                    return;
                }
                StringBuilder dst = new StringBuilder();
                // Each returned row contributes its dst, joined by newlines, e.g. rows "Hello" and
                // "World" give "Hello\nWorld"; an empty list gives an empty result that is still
                // saved.
                for (TranslateResponse.TransResult line : translateResponse.getResult().getTrans_result()) {
                    if (dst.length() > 0) dst.append('\n');
                    dst.append(line.getDst());
                }
                mResultTv.setText(dst);
                TranslateEntity entity = new TranslateEntity(text, dst.toString());
                entity.type = type;
                try {
                    // A failed insert is only logged; the entry is still added to the list below.
                    if (mDao != null) mDao.create(entity);
                } catch (SQLException e) {
                    LogUtil.e("TranslateActivity", "save: " + e);
                }
                // Inserting at 0 keeps the list newest first, matching the order it was loaded in.
                history.add(0, entity);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException e, Response<TranslateResponse> response) {
                super.onFailure(e, response);
                new CHttpExceptionHandler(TranslateActivity.this).handleException(e);
            }

            @Override
            public void onEnd(Response<TranslateResponse> response) {
                super.onEnd(response);
                // Runs after either outcome, closing the dialog opened before the request.
                mDialog.dismiss();
            }
        });
        // The request is queued asynchronously; translate returns at once and the listener does
        // the rest.
        LiteHttpUtils.getInstance().executeAsync(request);
    }
}
