/*
 * Plain holder for one currency's numeric code, letter code and minor-unit digit count, all kept
 * as strings with no validation.
 */
package com.brarenor.pos.sdk.model;

/**
 * ISO 4217货币代码
 */
public class CurrencyCode {
    private String CURR_CODE;       //数字代码，如156
    private String ENG_ABB_DESC;    //英文缩写，如CNY
    /**
     * For example "2" means amounts are counted in hundredths of the main unit.
     */
    private String CURR_EXPONENT;   //小数位数

    public String getCURR_CODE() {
        return CURR_CODE;
    }

    public void setCURR_CODE(String CURR_CODE) {
        this.CURR_CODE = CURR_CODE;
    }

    public String getENG_ABB_DESC() {
        return ENG_ABB_DESC;
    }

    public void setENG_ABB_DESC(String ENG_ABB_DESC) {
        this.ENG_ABB_DESC = ENG_ABB_DESC;
    }

    public String getCURR_EXPONENT() {
        return CURR_EXPONENT;
    }

    public void setCURR_EXPONENT(String CURR_EXPONENT) {
        this.CURR_EXPONENT = CURR_EXPONENT;
    }
}
