/*
 * Serializable holder of one currency entry as public fields: an int flag for the country, the
 * currency name and the currency code.
 */
package com.jalvino.around.bean.db;

import java.io.Serializable;

public class ExRateEntity implements Serializable {
    //国家Flag
    public int countryFlag;
    //币种名称
    public String currencyName;
    //币种编码
    public String currencyCode;

    public void ExRateEntity() {

    }

    public void ExRateEntity(int countryFlag,String currencyName,String currencyCode) {
        this.countryFlag = countryFlag;
        this.currencyName = currencyName;
        this.currencyCode = currencyCode;
    }

    /**
     * Updates name and code together and leaves countryFlag untouched.
     */
    public void setValue(String currencyName,String currencyCode){
        this.currencyName = currencyName;
        this.currencyCode = currencyCode;
    }
}
