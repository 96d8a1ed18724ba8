/*
 * Turns transaction and settlement data into Receipt objects and ExtraInfo rows. transToReceipt
 * copies a Trans field by field and uses DBQueryUtil to replace currency codes with English
 * abbreviations and to scale raw amounts by each currency's exponent. For settlement totals,
 * responseToExtraInfoList sends the list down a chain. classifyByCardBrand splits it into CUP,
 * UPI, foreign and QR groups, classifyByCardType or classifyForeign splits each group again, and
 * statistics sums each final bucket into a TransSettleSubSum. Every method is static and builds
 * new objects, so no state is shared between calls.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.constant.TransConstants;
import com.brarenor.pos.sdk.model.CurrencyCode;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransSettle;
import com.brarenor.pos.sdk.model.TransSettleSubSum;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReceiptUtil {

    /**
     * These are the values for the type argument of responseToExtraInfoList: 1 lists each settled
     * transaction, and 2 lists subtotals per brand and card type.
     */
    public static final int TransSettleDetails = 1;
    public static final int TransSettleTotal = 2;

    /**
     * This marker is kept only in source and enforces nothing by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SettleType {
    }

    /**
     * A null ts yields an empty Receipt, not null.
     */
    public static Receipt transToReceipt(Context context, Trans ts) {
        Receipt receipt = new Receipt();
        if (ts != null) {
            receipt.setTitle(Config.ReceiptConfig.receiptTitle);
            receipt.setInsCode(ts.getInsCode());
            receipt.setMerCode(ts.getMerCode());
            receipt.setTermCode(ts.getTermCode());
            receipt.setCardNo(ts.getCardNo());
            receipt.setTransCode(ts.getTransCode());
            receipt.setBatchNum(ts.getBatchNum());
            receipt.setTraceNum(ts.getTraceNum());
            receipt.setRefNum(ts.getRefNum());
            receipt.setRevAuthCode(ts.getRevAuthCode());
            receipt.setRevInsCode(ts.getRevInsCode());
            receipt.setRevOrderNum(ts.getRevOrderNum());
            receipt.setTransDate(ts.getTransDate());
            receipt.setTransDatetime(ts.getTransDatetime());
            receipt.setTransRate(ts.getTransRate());
            receipt.setRespCode(ts.getRespCode());
            receipt.setCardBrand(ts.getCardBrand());
            receipt.setProcessFlag(ts.getProcessFlag());
            receipt.setRevFlag(ts.getRevFlag());

            String transCurr = ts.getTransCurr();
            String transAmt = ts.getTransAmt();
            // Leading zeros are stripped before lookup, so a billing currency such as "012" is
            // queried as "12".
            String billingAmt = DBQueryUtil.removePreZero(ts.getBillingAmt());
            String billingCurr = DBQueryUtil.removePreZero(ts.getBillingCurr());


            // When a currency is not found, its raw code and amount are kept unchanged.
            CurrencyCode transQueryResult = DBQueryUtil.queryByCurrCode(context, transCurr);
            if (transQueryResult != null) {
                transCurr = transQueryResult.getENG_ABB_DESC();
                // Only amounts without a decimal point are scaled, so "12345" with exponent "2"
                // becomes "123.45". transAmt must be non-null once the currency resolves.
                if (!transAmt.contains(".")) {
                    transAmt = DBQueryUtil.formatByPointCount(transAmt, transQueryResult.getCURR_EXPONENT());
                }
            }

            CurrencyCode billingQueryResult = DBQueryUtil.queryByCurrCode(context, billingCurr);
            if (billingQueryResult != null) {
                billingCurr = billingQueryResult.getENG_ABB_DESC();
                String exponent = billingQueryResult.getCURR_EXPONENT();
                // Unlike transAmt, the billing amount is rescaled even when it already contains a
                // decimal point.
                billingAmt = DBQueryUtil.formatByPointCount(billingAmt, exponent);
            }

            receipt.setBillingCurr(billingCurr);
            receipt.setBillingAmt(billingAmt);
            receipt.setTransAmt(transAmt);
            receipt.setTransCurr(transCurr);
        }

        return receipt;
    }

    /**
     * Fills only the header fields, and the caller's time becomes the transaction date-time. A
     * null response or null data leaves the Receipt empty.
     */
    public static Receipt responseToSettleReceipt(CILResponse response, String time) {
        Receipt receipt = new Receipt();
        if (response != null && response.getData() != null) {
            receipt.setMerName(Config.ReceiptConfig.receiptMerName);
            receipt.setTitle(Config.ReceiptConfig.receiptTitle);
            receipt.setMerCode(response.getData().getMerCode());
            receipt.setTransDatetime(time);
            receipt.setTermCode(response.getData().getTermCode());
            receipt.setBatchNum(response.getData().getTermBatchId());
        }
        return receipt;
    }

    /**
     * Returns an empty list, never null, for a null or empty input or for an unknown type.
     */
    public static List<ExtraInfo> responseToExtraInfoList(List<TransSettle> transList, @SettleType int type) {
        List<ExtraInfo> extraInfoList = new LinkedList<>();
        switch (type) {
            case TransSettleDetails:
                if (transList != null && transList.size() > 0) {
                    if (transList != null) {
                        // Detail mode expects no null elements, because each one is dereferenced
                        // directly.
                        for (TransSettle trans : transList) {
                            ExtraInfo extraInfo = new ExtraInfo();
                            extraInfo.setAcctNum(trans.getAcctNum());
                            // The raw previous transaction code is replaced by its display text.
                            extraInfo.setBeforeTransCode(TransConstants.getTextByTransCode(trans.getBeforeTransCode()));
                            extraInfo.setRespAuthCode(trans.getRespAuthCode());
                            extraInfo.setTransAmt(trans.getTransAmt());
                            extraInfo.setCardType(trans.getCardType());
                            extraInfo.setTermTraceNum(trans.getTermTraceNum());

                            extraInfoList.add(extraInfo);
                        }
                    }
                }
                break;
            case TransSettleTotal:
                if (transList != null && transList.size() > 0) {
                    // Groups arrive in CUP, UPI, FOREIGN, QR order, and a group with no
                    // transactions is left out, so rows follow that order.
                    List<Map<String, List<TransSettleSubSum>>> singleList = classifyByCardBrand(transList);
                    for (Map<String, List<TransSettleSubSum>> brandMap : singleList) {
                        Set<String> keySet = brandMap.keySet();
                        // Every map from classifyByCardBrand holds exactly one key, the group
                        // name, and that name becomes each row's brand label.
                        if (keySet.size() != 1) {
                            continue;
                        }

                        String cardBrand = keySet.iterator().next();
                        List<TransSettleSubSum> subSums = brandMap.get(cardBrand);
                        for (TransSettleSubSum subSum : subSums) {
                            ExtraInfo extraInfo = new ExtraInfo();
                            extraInfo.setSubCardBrand(cardBrand);
                            extraInfo.setSubCardType(subSum.getCardType());
                            extraInfo.setSubSaleAmtSum(subSum.getSaleAmtSum());
                            extraInfo.setSubSaleCountSum(subSum.getSaleCountSum());
                            extraInfo.setSubCompleteAmtSum(subSum.getCompleteAmtSum());
                            extraInfo.setSubCompleteCountSum(subSum.getCompleteCountSum());
                            extraInfo.setSubRefundAmtSum(subSum.getRefundAmtSum());
                            extraInfo.setSunRefundCountSum(subSum.getRefundCountSum());
                            extraInfo.setSubCountSum(subSum.getCountSum());
                            extraInfo.setSubAmtSum(subSum.getAmtSum());

                            extraInfoList.add(extraInfo);
                        }
                    }
                }
                break;
        }

        return extraInfoList;

    }

    /**
     * Returns each non-empty brand group's subtotals as a single-key map. It returns null for
     * empty input, which its only caller screens out beforehand.
     */
    private static List<Map<String, List<TransSettleSubSum>>> classifyByCardBrand(List<TransSettle> transSettles) {
        if (transSettles == null || transSettles.isEmpty()) {
            return null;
        }

        List<TransSettle> cupList = new LinkedList<>();
        List<TransSettle> upiList = new LinkedList<>();
        List<TransSettle> foreignList = new LinkedList<>();
        List<TransSettle> qrList = new LinkedList<>();

        for (TransSettle trans : transSettles) {
            if (trans == null) {
                continue;
            }

            String cardBrand = trans.getCardBrand();
            if ("CUP".equals(cardBrand)) {
                cupList.add(trans);
            } else if ("UPI".equals(cardBrand)) {
                upiList.add(trans);
            } else {
                // ALP and WXP go to the QR group, and any other brand, including null, falls into
                // the foreign group.
                if ("ALP".equals(cardBrand) || "WXP".equals(cardBrand)) {
                    qrList.add(trans);
                } else {
                    foreignList.add(trans);
                }
            }
        }

        // The group name decides the split: CUP and UPI are split by card type, while FOREIGN and
        // QR are split by their actual brand codes.
        List<TransSettleSubSum> cupSumList = classifyByCardType(cupList, "CUP");
        List<TransSettleSubSum> upiSumList = classifyByCardType(upiList, "UPI");
        List<TransSettleSubSum> foreignSumList = classifyByCardType(foreignList, "FOREIGN");
        List<TransSettleSubSum> qrSumList = classifyByCardType(qrList, "QR");


        Map<String, List<TransSettleSubSum>> cupMap = new HashMap<>();
        Map<String, List<TransSettleSubSum>> upiMap = new HashMap<>();
        Map<String, List<TransSettleSubSum>> foreignMap = new HashMap<>();
        Map<String, List<TransSettleSubSum>> qrMap = new HashMap<>();

        List<Map<String, List<TransSettleSubSum>>> list = new LinkedList<>();
        if (cupSumList != null) {
            cupMap.put("CUP", cupSumList);
            list.add(cupMap);
        }

        if (upiSumList != null) {
            upiMap.put("UPI", upiSumList);
            list.add(upiMap);
        }
        if (foreignSumList != null) {
            foreignMap.put("FOREIGN", foreignSumList);
            list.add(foreignMap);
        }

        if (qrSumList != null) {
            qrMap.put("QR", qrSumList);
            list.add(qrMap);
        }

        return list;
    }

    /**
     * Returns null for an empty group so the caller can leave that group out.
     */
    private static List<TransSettleSubSum> classifyByCardType(List<TransSettle> transList, String cardBrand) {
        if (transList == null || transList.isEmpty()) {
            return null;
        }

        if ("FOREIGN".equals(cardBrand) || "QR".equals(cardBrand)) {
            return classifyForeign(transList);
        }

        List<TransSettle> type0 = new LinkedList<>();
        List<TransSettle> type1 = new LinkedList<>();
        List<TransSettle> type2 = new LinkedList<>();
        List<TransSettle> type4 = new LinkedList<>();
        List<TransSettle> type_ = new LinkedList<>();
        for (TransSettle trans : transList) {
            if (trans == null) {
                continue;
            }

            // cardType must be non-null, because a switch on a null String throws
            // NullPointerException.
            String cardType = trans.getCardType();
            switch (cardType) {
                case "0":
                    type0.add(trans);
                    break;
                case "1":
                    type1.add(trans);
                    break;
                case "2":
                    type2.add(trans);
                    break;
                // Type "3" is counted together with "2" under the "2" label.
                case "3":
                    type2.add(trans);
                    break;
                case "4":
                    type4.add(trans);
                    break;
                case "#":
                    type_.add(trans);
                    break;
                // Any unrecognised card type is counted under "0".
                default:
                    type0.add(trans);
                    break;
            }
        }

        TransSettleSubSum sum0 = statistics(type0, cardBrand, "0");
        TransSettleSubSum sum1 = statistics(type1, cardBrand, "1");
        TransSettleSubSum sum2 = statistics(type2, cardBrand, "2");
        TransSettleSubSum sum4 = statistics(type4, cardBrand, "4");
        TransSettleSubSum sum_ = statistics(type_, cardBrand, "#");

        // Subtotals are listed in type order 0, 1, 2, 4, #, and empty types are skipped.
        List<TransSettleSubSum> list = new LinkedList<>();
        if (sum0 != null) {
            list.add(sum0);
        }

        if (sum1 != null) {
            list.add(sum1);
        }

        if (sum2 != null) {
            list.add(sum2);
        }

        if (sum4 != null) {
            list.add(sum4);
        }

        if (sum_ != null) {
            list.add(sum_);
        }

        return list;
    }

    /**
     * Each subtotal's card type is set to the brand code itself. Entries with an empty or null
     * brand are dropped, and rows follow HashSet iteration order, not input order.
     */
    private static List<TransSettleSubSum> classifyForeign(List<TransSettle> transList) {
        Set<String> brandSet = new HashSet<>();
        List<TransSettleSubSum> list = new LinkedList<>();
        for (TransSettle trans : transList) {
            if (trans != null && !TextUtils.isEmpty(trans.getCardBrand())) {
                brandSet.add(trans.getCardBrand());
            }
        }

        for (String cardBrand : brandSet) {
            if (TextUtils.isEmpty(cardBrand)) {
                continue;
            }

            List<TransSettle> transSettleList = new LinkedList<>();
            for (TransSettle trans : transList) {
                if (cardBrand.equals(trans.getCardBrand())) {
                    transSettleList.add(trans);
                }
            }

            // Each brand here has at least one matching transaction, so statistics does not return
            // null at this point.
            TransSettleSubSum sum = statistics(transSettleList, cardBrand, cardBrand);
            list.add(sum);
        }

        return list;
    }

    /**
     * Returns null only for a null or empty list. If every entry is skipped, the result still
     * holds zero values such as "0.00" and "0".
     */
    private static TransSettleSubSum statistics(List<TransSettle> transList, String cardBrand, String cardType) {
        if (transList == null || transList.isEmpty()) {
            return null;
        }

        double saleAmtSum = 0.0, completeAmtSum = 0.0, refundAmtSum = 0.0, tipAmtSum = 0.0;
        int saleCountSum = 0, completeCountSum = 0, refundCountSum = 0, tipCountSum = 0;
        for (TransSettle trans : transList) {
            // Entries without a previous transaction code are neither counted nor summed.
            if (trans == null || TextUtils.isEmpty(trans.getBeforeTransCode())) {
                continue;
            }

            double amt = 0.0;
            try {
                // An unparseable amount is logged and treated as zero, but the transaction is
                // still counted.
                amt = Double.valueOf(trans.getTransAmt());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Codes not listed below fall through the switch and enter no count or sum.
            switch (trans.getBeforeTransCode()) {
                case "BPA":
                case "PER":
                case "BPP":
                    saleAmtSum += amt;
                    saleCountSum++;
                    break;
                case "ACR":
                    completeAmtSum += amt;
                    completeCountSum++;
                    break;
                case "CTH":
                case "BTH":
                    // Refunds are subtracted, so refundAmtSum is negative for positive amounts and
                    // the net total below already deducts them.
                    refundAmtSum -= amt;
                    refundCountSum++;
                    break;
                case "TTD":
                    tipCountSum++;
                    tipAmtSum += amt;
                    break;
            }
        }

        TransSettleSubSum transSettleSubSum = new TransSettleSubSum();
        transSettleSubSum.setCardBrand(cardBrand);
        transSettleSubSum.setCardType(cardType);
        // The double is converted exactly to a BigDecimal and then rounded to two places with
        // HALF_DOWN.
        transSettleSubSum.setSaleAmtSum(new BigDecimal(saleAmtSum).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        transSettleSubSum.setSaleCountSum(String.valueOf(saleCountSum));
        transSettleSubSum.setCompleteAmtSum(new BigDecimal(completeAmtSum).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        transSettleSubSum.setCompleteCountSum(String.valueOf(completeCountSum));
        transSettleSubSum.setRefundAmtSum(new BigDecimal(refundAmtSum).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        transSettleSubSum.setRefundCountSum(String.valueOf(refundCountSum));
        transSettleSubSum.setTipAmtSum(new BigDecimal(tipAmtSum).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        transSettleSubSum.setTipCountSum(String.valueOf(tipCountSum));
        // For example, sales of 10.00 and 5.50 plus a 3.00 refund give a sale sum of 15.50 with
        // count 2 and a refund sum of -3.00 with count 1. That makes amtSum 12.50 and countSum 3.
        transSettleSubSum.setAmtSum(new BigDecimal(saleAmtSum + completeAmtSum + refundAmtSum + tipAmtSum).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        transSettleSubSum.setCountSum(String.valueOf(saleCountSum + completeCountSum + refundCountSum + tipCountSum));

        return transSettleSubSum;
    }

}
