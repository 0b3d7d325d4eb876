/*
 * Converts an amount between two currencies. Two slots hold the chosen ExRateEntity for source (0)
 * and target (1), mirrored by parallel arrays of flag, code and name views, and setSlot updates
 * one slot and wipes the previous result. Picking a currency round-trips through CountryList with
 * the slot number in "type". convert sends both codes to the exchange service and formats the
 * answer, under a progress dialog that onEnd dismisses.
 */
package com.jalvino.around.view.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.db.ExRateEntity;
import com.jalvino.around.bean.response.MoneyResponse;
import com.jalvino.around.commons.APICommons;
import com.jalvino.around.db.ListRateCountry;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import java.util.List;
import java.util.Locale;

/**
 * Currency converter: two currencies picked in CountryList ("type" = slot 0 or 1), an amount, and
 * the rate from the exchange service (key, from, to).
 */
public class MoneyActivity extends AppCompatActivity implements View.OnClickListener {

    /** App key of the exchange service. */
    private static final String APP_KEY = "";
    /**
     * Request code that marks CountryList results in onActivityResult.
     */
    private static final int REQUEST_CURRENCY = 301;

    /**
     * Index 0 is the from currency and index 1 the to currency; every array below uses the same
     * index.
     */
    private final ExRateEntity[] slots = new ExRateEntity[2];
    private final ImageView[] flagIvs = new ImageView[2];
    private final TextView[] codeTvs = new TextView[2];
    private final TextView[] nameTvs = new TextView[2];
    private EditText mAmountEt;
    private TextView mResultTv;
    private TextView mRateTv;
    private TextView mUpdateTimeTv;
    private DialogUtil mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.money);
        findViewById(R.id.iv_exit).setOnClickListener(this);
        findViewById(R.id.ll_currency_from).setOnClickListener(this);
        findViewById(R.id.ll_currency_to).setOnClickListener(this);
        findViewById(R.id.tv_convert).setOnClickListener(this);
        flagIvs[0] = (ImageView) findViewById(R.id.iv_flag_from);
        flagIvs[1] = (ImageView) findViewById(R.id.iv_flag_to);
        codeTvs[0] = (TextView) findViewById(R.id.tv_code_from);
        codeTvs[1] = (TextView) findViewById(R.id.tv_code_to);
        nameTvs[0] = (TextView) findViewById(R.id.tv_name_from);
        nameTvs[1] = (TextView) findViewById(R.id.tv_name_to);
        mAmountEt = (EditText) findViewById(R.id.et_amount);
        mResultTv = (TextView) findViewById(R.id.tv_money_result);
        mRateTv = (TextView) findViewById(R.id.tv_money_rate);
        mUpdateTimeTv = (TextView) findViewById(R.id.tv_update_time);
        mDialog = new DialogUtil(this);

        // CNY first, US dollar second
        List<ExRateEntity> currencies = new ListRateCountry().rateEntity;
        // Slot 0 takes the first list entry; slot 1 is set only if some entry has code USD, and
        // with several the last one wins.
        setSlot(0, currencies.get(0));
        for (ExRateEntity entity : currencies) {
            if ("USD".equals(entity.currencyCode)) setSlot(1, entity);
        }
    }

    private void setSlot(int slot, ExRateEntity entity) {
        slots[slot] = entity;
        flagIvs[slot].setImageResource(entity.countryFlag);
        codeTvs[slot].setText(entity.currencyCode);
        nameTvs[slot].setText(entity.currencyName);
        // Changing either currency clears the old result, rate and update time, which belonged to
        // the previous pair.
        mResultTv.setText("");
        mRateTv.setText("");
        mUpdateTimeTv.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;
            case R.id.ll_currency_from:
                pickCurrency(0);
                break;
            case R.id.ll_currency_to:
                pickCurrency(1);
                break;
            case R.id.tv_convert:
                convert();
                break;
            default:
                break;
        }
    }

    private void pickCurrency(int slot) {
        Intent intent = new Intent(this, CountryList.class);
        // The slot travels in "type" and comes back in the result Intent, so one request code
        // serves both slots.
        intent.putExtra("type", slot);
        startActivityForResult(intent, REQUEST_CURRENCY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CURRENCY && resultCode == RESULT_OK && data != null) {
            ExRateEntity entity = (ExRateEntity) data.getSerializableExtra("entity");
            // A missing "type" defaults to slot 0; any other value than 0 or 1, or a missing
            // entity, leaves the slots unchanged.
            int slot = data.getIntExtra("type", 0);
            if (entity != null && (slot == 0 || slot == 1)) setSlot(slot, entity);
        }
    }

    private void convert() {
        final double amount;
        try {
            // The trimmed text must parse as a double, e.g. " 12.5 " gives 12.5 and "1e3" gives
            // 1000; empty or other text shows a toast and sends nothing.
            amount = Double.parseDouble(mAmountEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtil.showShortToast(this, "请输入金额");
            return;
        }
        // The codes are copied into finals now, so the response is matched against the pair that
        // was asked for even if a slot changes while the request runs.
        final String from = slots[0].currencyCode;
        final String to = slots[1].currencyCode;
        mDialog.show();
        // Only key, from and to are sent; the amount stays local and is multiplied in when the
        // rate arrives.
        String url = APICommons.URL_TRANSLATE + "?key=" + APP_KEY + "&from=" + from + "&to=" + to;
        JsonAbsRequest<MoneyResponse> request = new JsonAbsRequest<MoneyResponse>(url) {
        };
        request.setHttpListener(new HttpListener<MoneyResponse>() {
            @Override
            public void onSuccess(MoneyResponse moneyResponse, Response<MoneyResponse> response) {
                super.onSuccess(moneyResponse, response);
                List<MoneyResponse.Result> results = moneyResponse.getResult();
                if (results == null || results.isEmpty()) {
                    // No rows means failure: the service's reason is preferred, then errorMsg.
                    String msg = moneyResponse.getReason() != null ? moneyResponse.getReason() : moneyResponse.getErrorMsg();
                    ToastUtil.showShortToast(MoneyActivity.this, msg);
                    return;
                }
                // the first row converts from -> to (a second one, if sent, the other way)
                MoneyResponse.Result rate = results.get(0);
                // Picks the row whose from and to match the request, the last such row if several;
                // with no match the first row stays.
                for (MoneyResponse.Result r : results) {
                    if (from.equals(r.getCurrencyF()) && to.equals(r.getCurrencyT())) rate = r;
                }
                // The exchange comes as text. E.g. amount 100, CNY to USD, exchange "0.1450" shows
                // "100 CNY = 14.50 USD"; the left side is the field's current text, the product
                // uses the amount parsed at click.
                double exchange = Double.parseDouble(rate.getExchange());
                mResultTv.setText(String.format(Locale.US, "%s %s = %.2f %s",
                        mAmountEt.getText().toString().trim(), from, amount * exchange, to));
                // The rate line repeats the service's exchange text unformatted, e.g. "1 CNY =
                // 0.1450 USD".
                mRateTv.setText("1 " + from + " = " + rate.getExchange() + " " + to);
                mUpdateTimeTv.setText("更新时间：" + rate.getUpdateTime());
            }

            @Override
            public void onFailure(HttpException e, Response<MoneyResponse> response) {
                super.onFailure(e, response);
                // HTTP failures go to a handler bound to this activity.
                new CHttpExceptionHandler(MoneyActivity.this).handleException(e);
            }

            @Override
            public void onEnd(Response<MoneyResponse> response) {
                super.onEnd(response);
                // Runs after success or failure, so the dialog shown before the request closes on
                // both paths.
                mDialog.dismiss();
            }
        });
        LiteHttpUtils.getInstance().executeAsync(request);
    }
}
