/*
 * Builds, in its constructor, a fixed in-memory list of fifteen currencies, each holding a flag
 * drawable id, a Chinese display name and an ISO 4217 code. Nothing is read from a database or the
 * network, so each new instance holds a fresh, equal list. The entries appear in the exact order
 * of the add calls, and the field is public and mutable, so callers can reorder or edit it.
 */
package com.jalvino.around.db;

import com.jalvino.around.R;
import com.jalvino.around.bean.db.ExRateEntity;

import java.util.ArrayList;
import java.util.List;

public class ListRateCountry {
    /**
     * Positions follow the add order: index 0 is CNY and index 14 is GBP.
     */
    public List<ExRateEntity> rateEntity;

    /**
     * All fifteen entities are created first and filled in afterwards; an entry that is created
     * but never added would silently be missing from the list.
     */
    public ListRateCountry() {
        rateEntity = new ArrayList<>();
        ExRateEntity exRate1 = new ExRateEntity();
        ExRateEntity exRate2 = new ExRateEntity();
        ExRateEntity exRate3 = new ExRateEntity();
        ExRateEntity exRate4 = new ExRateEntity();
        ExRateEntity exRate5 = new ExRateEntity();
        ExRateEntity exRate6 = new ExRateEntity();
        ExRateEntity exRate7 = new ExRateEntity();
        ExRateEntity exRate8 = new ExRateEntity();
        ExRateEntity exRate9 = new ExRateEntity();
        ExRateEntity exRate10 = new ExRateEntity();
        ExRateEntity exRate11 = new ExRateEntity();
        ExRateEntity exRate12 = new ExRateEntity();
        ExRateEntity exRate13 = new ExRateEntity();
        ExRateEntity exRate14 = new ExRateEntity();
        ExRateEntity exRate15 = new ExRateEntity();
        // currencyCode carries the ISO 4217 code, while currencyName is only the text shown to the
        // user.
        exRate1.countryFlag = R.mipmap.flag_china;
        exRate1.currencyName = "人民币";
        exRate1.currencyCode = "CNY";

        exRate2.countryFlag = R.mipmap.flag_eur;
        exRate2.currencyName = "欧元";
        exRate2.currencyCode = "EUR";

        exRate3.countryFlag = R.mipmap.flag_indonsia;
        exRate3.currencyName = "印尼盾";
        exRate3.currencyCode = "IDR";

        exRate4.countryFlag = R.mipmap.flag_sgp;
        exRate4.currencyName = "新加坡元";
        exRate4.currencyCode = "SGD";

        exRate5.countryFlag = R.mipmap.flag_taiwan;
        exRate5.currencyName = "台币";
        exRate5.currencyCode = "TWD";

        exRate6.countryFlag = R.mipmap.flag_vietnam;
        exRate6.currencyName = "越南盾";
        exRate6.currencyCode = "VND";

        exRate7.countryFlag = R.mipmap.flag_aomen;
        exRate7.currencyName = "澳门元";
        exRate7.currencyCode = "MOP";

        exRate8.countryFlag = R.mipmap.flag_france;
        exRate8.currencyName = "法郎";
        exRate8.currencyCode = "FRF";

        exRate9.countryFlag = R.mipmap.flag_hk;
        exRate9.currencyName = "港币";
        exRate9.currencyCode = "HKD";

        exRate10.countryFlag = R.mipmap.flag_korea;
        exRate10.currencyName = "韩元";
        exRate10.currencyCode = "KRW";

        exRate11.countryFlag = R.mipmap.flag_russia;
        exRate11.currencyName = "卢布";
        exRate11.currencyCode = "RUB";

        exRate12.countryFlag = R.mipmap.flag_usa;
        exRate12.currencyName = "美元";
        exRate12.currencyCode = "USD";

        exRate13.countryFlag = R.mipmap.flag_japan;
        exRate13.currencyName = "日元";
        exRate13.currencyCode = "JPY";

        exRate14.countryFlag = R.mipmap.flag_thai;
        exRate14.currencyName = "泰铢";
        exRate14.currencyCode = "THB";

        exRate15.countryFlag = R.mipmap.flag_us;
        exRate15.currencyName = "英镑";
        exRate15.currencyCode = "GBP";

        // The add order fixes each entry's index, so inserting a currency in the middle shifts
        // every later index by one.
        rateEntity.add(exRate1);
        rateEntity.add(exRate2);
        rateEntity.add(exRate3);
        rateEntity.add(exRate4);
        rateEntity.add(exRate5);
        rateEntity.add(exRate6);
        rateEntity.add(exRate7);
        rateEntity.add(exRate8);
        rateEntity.add(exRate9);
        rateEntity.add(exRate10);
        rateEntity.add(exRate11);
        rateEntity.add(exRate12);
        rateEntity.add(exRate13);
        rateEntity.add(exRate14);
        rateEntity.add(exRate15);
    }
}
