/*
 * Turns transaction and settlement data into printable Receipt and ExtraInfo objects. A single
 * transaction or a settlement response is copied field by field into a Receipt. Lists of
 * settlement records become ExtraInfo lines: one per record for a detail printout, or one per
 * subtotal for a totals printout. Subtotals are built in stages: records are split into brand
 * groups, then by card type or by individual brand, and each group is summed by transaction code
 * into a TransSettleSubSum. All methods are static and keep no shared state.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.constant.TransConstants;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransSettle;
import com.brarenor.pos.sdk.model.TransSettleSubSum;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ReceiptUtil{
    /**
     * 打印交易详情
     */
    public static final int TransSettleDetails = 1;
    /**
     * 打印结算小票
     */
    public static final int TransSettleTotal = 2;
    /**
     * Source-retained marker for int parameters that expect one of the two kind constants; it
     * declares no restriction of its own, so any int still compiles.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SettleType{
    }

    /**
     * Copies one transaction into a new Receipt tagged with the given kind; a null trans yields a
     * Receipt with none of these fields set. The title comes from the global receipt
     * configuration, not from the transaction, and only the datetime is reformatted.
     */
    public static Receipt transToReceipt(Context context,final Trans trans,@SettleType int kind){
        Receipt receipt = new Receipt();
        if(trans != null){
            receipt.setTitle(Config.ReceiptConfig.receiptTitle);
            receipt.setInsCode(trans.getInsCode());
            receipt.setMerCode(trans.getMerCode());
            receipt.setTermCode(trans.getTermCode());
            receipt.setCardNo(trans.getCardNo());
            receipt.setTransCode(trans.getTransCode());
            receipt.setBatchNum(trans.getBatchNum());
            receipt.setTraceNum(trans.getTraceNum());
            receipt.setRefNum(trans.getRefNum());
            receipt.setRevAuthCode(trans.getRevAuthCode());
            receipt.setRevInsCode(trans.getRevInsCode());
            receipt.setRevOrderNum(trans.getRevOrderNum());
            receipt.setTransDate(trans.getTransDate());

            // The stored datetime carries no year, so the current calendar year is prepended to
            // fit the 14-digit pattern below; a ten-digit MMddHHmmss value becomes a
            // fourteen-digit yyyyMMddHHmmss string.
            String transDatetime = trans.getTransDatetime();
            int year = Calendar.getInstance().get(Calendar.YEAR);
            transDatetime = year + transDatetime;

            // Parsing uses the device default locale.
            DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date datetime = null;
            try {
                datetime = formatter.parse(transDatetime);
            } catch (ParseException e) {
                e.printStackTrace();
                // Any value that fails to parse falls back to the current time, so the receipt
                // always gets a timestamp. This includes a null datetime, which concatenates to
                // the year followed by the text null.
                datetime = new Date();
            }
            // The parsed instant is written back as yyyy-MM-dd HH:mm:ss for display.
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            String date = formatter.format(datetime);
            receipt.setTransDatetime(date);

            receipt.setTransRate(trans.getTransRate());
            receipt.setRespCode(trans.getRespCode());
            receipt.setCardBrand(trans.getCardBrand());
            receipt.setProcessFlag(trans.getProcessFlag());
            receipt.setRevFlag(trans.getRevFlag());
            receipt.setBillingCurr(trans.getBillingCurr());
            receipt.setBillingAmt(trans.getBillingAmt());
            receipt.setTransAmt(trans.getTransAmt());
            receipt.setTransCurr(trans.getTransCurr());
            // The kind is stored so later printing can tell which printout this receipt belongs
            // to.
            receipt.setKind(kind);
        }
        return receipt;
    }

    /**
     * Builds the header of a settlement receipt from the response data plus configured merchant
     * name and title; the caller supplies the datetime string as is. A null response or null data
     * yields an empty Receipt.
     */
    public static Receipt responseToSettleReceipt(final CILResponse response,
                                                  final String transDatetime){
        Receipt receipt = new Receipt();
        if (response != null && response.getData() != null) {
            receipt.setMerName(Config.ReceiptConfig.receiptMerName);
            receipt.setTitle(Config.ReceiptConfig.receiptTitle);
            receipt.setMerCode(response.getData().getMerCode());
            receipt.setTransDatetime(transDatetime);
            receipt.setTermCode(response.getData().getTermCode());
            // The receipt batch number is taken from the terminal batch id of the response.
            receipt.setBatchNum(response.getData().getTermBatchId());
        }
        return receipt;
    }

    /**
     * Produces printable lines for a settlement list according to type. Any type other than the
     * two constants, or a null or empty list, gives an empty list, never null.
     */
    public static List<ExtraInfo> responseToExtraInfoList(final List<TransSettle> transSettles,
                                                          @SettleType int type){
        List<ExtraInfo> extraInfoList = new LinkedList<>();
        switch(type){
            case TransSettleDetails:
                //获取结算明细
                if (transSettles != null && transSettles.size() > 0) {
                    // Detail mode: exactly one ExtraInfo per record, in input order, with no
                    // grouping or summing.
                    for (TransSettle transSettle : transSettles) {
                        ExtraInfo extraInfo = new ExtraInfo();
                        extraInfo.setAcctNum(transSettle.getAcctNum());
                        // The code field receives display text that TransConstants derives from
                        // the whole record, not the raw code.
                        extraInfo.setBeforeTransCode(TransConstants.getTextByTransCode(transSettle));
                        extraInfo.setRespAuthCode(transSettle.getRespAuthCode());
                        extraInfo.setTransAmt(transSettle.getTransAmt());
                        extraInfo.setCardType(transSettle.getCardType());
                        extraInfo.setTermTraceNum(transSettle.getTermTraceNum());
                        extraInfoList.add(extraInfo);
                    }
                }
                break;
            case TransSettleTotal:
                //获取结算合计
                if (transSettles != null && transSettles.size() > 0) {
                    // classifyByCardBrand returns null only for empty input, which the surrounding
                    // check already excludes.
                    List<Map<String,List<TransSettleSubSum>>> transSettleSubSumMapList = classifyByCardBrand(transSettles);

                    for(Map<String,List<TransSettleSubSum>> map  : transSettleSubSumMapList){
                        Set<String> keySet = map.keySet();
                        // Each map built by classifyByCardBrand holds exactly one brand-group key,
                        // so this check passes for all of them.
                        if(keySet.size() != 1){
                            continue;
                        }
                        // The single key is the group label CUP, UPI, FOREIGN or QR; it becomes
                        // the brand text of every subtotal line in that group.
                        String cardBrandText = keySet.iterator().next();
                        List<TransSettleSubSum> transSettleSubSumList = map.get(cardBrandText);
                        // Lines come out group by group in the order CUP, UPI, FOREIGN, QR, with
                        // each group's subtotals in the order classifyByCardType returns them.
                        for(TransSettleSubSum sum : transSettleSubSumList){

                            ExtraInfo extraInfo = new ExtraInfo();
                            extraInfo.setSubCardBrand(cardBrandText);
                            extraInfo.setSubCardType(sum.getCardType());
                            extraInfo.setSubSaleAmtSum(sum.getSaleAmtSum());
                            extraInfo.setSubSaleCountSum(sum.getSaleCountSum());
                            extraInfo.setSubCompleteAmtSum(sum.getCompleteAmtSum());
                            extraInfo.setSubCompleteCountSum(sum.getCompleteCountSum());
                            extraInfo.setSubRefundAmtSum(sum.getRefundAmtSum());
                            extraInfo.setSunRefundCountSum(sum.getRefundCountSum());
                            // Count and amount totals are net across sale, completion, refund and
                            // tip, as computed in statistics.
                            extraInfo.setSubCountSum(sum.getCountSum());
                            extraInfo.setSubAmtSum(sum.getAmtSum());
                            extraInfo.setSubTipCountSum(sum.getTipCountSum());
                            extraInfo.setSubTipAmtSum(sum.getTipAmtSum());

                            extraInfoList.add(extraInfo);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return extraInfoList;
    }

    /**
     * 先根据交易的卡品牌分组，用于分组统计
     *
     * @param transSettles 交易记录
     * @return 返回一个集合
     */
    private static List<Map<String,List<TransSettleSubSum>>> classifyByCardBrand(List<TransSettle> transSettles){
        List<TransSettle> cupSum = new LinkedList<>();
        List<TransSettle> upiSum = new LinkedList<>();
        List<TransSettle> foreignSum = new LinkedList<>();
        List<TransSettle> qrSum = new LinkedList<>();

        // Empty or null input gives null rather than an empty list.
        if(transSettles == null || transSettles.isEmpty()){
            return null;
        }

        for(TransSettle transSettle : transSettles){
            // Null records are dropped here, so later stages never see them.
            if(transSettle == null){
                continue;
            }
            String cardBrand = transSettle.getCardBrand();
            // CUP and UPI get their own groups, ALP and WXP share the QR group, and every other
            // brand goes to FOREIGN. That includes a null or empty brand, which classifyForeign
            // later drops.
            if("CUP".equals(cardBrand)){
                cupSum.add(transSettle);
            }else if("UPI".equals(cardBrand)){
                upiSum.add(transSettle);
            }else if("ALP".equals(cardBrand) || "WXP".equals(cardBrand)){
                qrSum.add(transSettle);
            }else{
                foreignSum.add(transSettle);
            }
        }

        // An empty group returns null from classifyByCardType and is left out of the result below,
        // so only groups with records appear.
        List<TransSettleSubSum> cupTransSettleSa = classifyByCardType(cupSum,"CUP");
        List<TransSettleSubSum> upiTransSettleSa = classifyByCardType(upiSum,"UPI");
        List<TransSettleSubSum> foreignTransSettleSa = classifyByCardType(foreignSum,"FOREIGN");
        List<TransSettleSubSum> qrTransSettleSa = classifyByCardType(qrSum,"QR");

        Map<String ,List<TransSettleSubSum>> cupMap = new HashMap<>();
        Map<String ,List<TransSettleSubSum>> upiMap = new HashMap<>();
        Map<String ,List<TransSettleSubSum>> foreignMap = new HashMap<>();
        Map<String ,List<TransSettleSubSum>> qrMap = new HashMap<>();

        // One single-entry map per non-empty group, added in fixed order CUP, UPI, FOREIGN, QR.
        List<Map<String,List<TransSettleSubSum>>> transSettleSubSumList = new LinkedList<>();
        if(cupTransSettleSa != null){
            cupMap.put("CUP",cupTransSettleSa);
            transSettleSubSumList.add(cupMap);
        }
        if(upiTransSettleSa != null){
            upiMap.put("UPI",upiTransSettleSa);
            transSettleSubSumList.add(upiMap);
        }
        if(foreignTransSettleSa != null){
            foreignMap.put("FOREIGN",foreignTransSettleSa);
            transSettleSubSumList.add(foreignMap);
        }
        if(qrTransSettleSa != null){
            qrMap.put("QR",qrTransSettleSa);
            transSettleSubSumList.add(qrMap);
        }
        return transSettleSubSumList;
    }

    /**
     * Splits one brand group into subtotals. An empty or null list gives null, which the caller
     * uses to skip the group.
     */
    private static List<TransSettleSubSum> classifyByCardType(final List<TransSettle> transSettles,
                                                       String cardBrand){
        if(transSettles == null || transSettles.isEmpty()){
            return null;
        }
        //外卡和扫码交易按卡品牌分组统计，不再按卡种拆分
        if("FOREIGN".equals(cardBrand) || "QR".equals(cardBrand)){
            // FOREIGN and QR groups are subtotalled per actual card brand instead of per card
            // type.
            return classifyForeign(transSettles);
        }
        //否则按卡种分开统计
        List<TransSettle> debitSum = new LinkedList<>();
        List<TransSettle> creditSum = new LinkedList<>();
        List<TransSettle> preCardSum = new LinkedList<>();
        List<TransSettle> quasiCardSum = new LinkedList<>();
        List<TransSettle> unknown = new LinkedList<>();
        for(TransSettle transSettle : transSettles){
            if(transSettle == null){
                continue;
            }
            // A null card type is treated as an empty string, which falls to the default branch
            // and is counted as debit.
            switch(transSettle.getCardType() == null ? "" : transSettle.getCardType()) {
                case "0":
                    debitSum.add(transSettle);
                    break;
                case "1":
                    creditSum.add(transSettle);
                    break;
                case "2":
                    preCardSum.add(transSettle);
                    break;
                // Types "2" and "3" share one list and are reported together under type "2".
                case "3":
                    preCardSum.add(transSettle);
                    break;
                case "4":
                    quasiCardSum.add(transSettle);
                    break;
                case "#":
                    unknown.add(transSettle);
                    break;
                // Any unrecognised card type is counted with debit, type "0".
                default:
                    debitSum.add(transSettle);
                    break;
            }
        }

        // Card types with no records give null and are omitted. The rest appear in the order
        // debit, credit, prepaid, quasi, unknown.
        TransSettleSubSum debitTotal = statistics(debitSum,cardBrand,"0");
        TransSettleSubSum creditTotal = statistics(creditSum,cardBrand,"1");
        TransSettleSubSum preCardTotal = statistics(preCardSum,cardBrand,"2");
        TransSettleSubSum quasiCardTotal = statistics(quasiCardSum,cardBrand,"4");
        TransSettleSubSum unknownTotal = statistics(unknown,cardBrand,"#");

        List<TransSettleSubSum> transSettleSubSumList = new LinkedList<>();
        if(debitTotal != null){
            transSettleSubSumList.add(debitTotal);
        }
        if(creditTotal != null){
            transSettleSubSumList.add(creditTotal);
        }
        if(preCardTotal != null){
            transSettleSubSumList.add(preCardTotal);
        }
        if(quasiCardTotal != null){
            transSettleSubSumList.add(quasiCardTotal);
        }
        if(unknownTotal != null){
            transSettleSubSumList.add(unknownTotal);
        }
        return transSettleSubSumList;
    }

    /**
     * Gives one subtotal per distinct non-empty card brand in the list. Records with a null or
     * empty brand are left out of every subtotal.
     */
    private static List<TransSettleSubSum> classifyForeign(final List<TransSettle> transSettles){
        Set<String> cardBrands = new HashSet<>();
        List<TransSettleSubSum> transSettleSubSa = new LinkedList<>();
        for(TransSettle transSettle : transSettles){
            if(transSettle == null || TextUtils.isEmpty(transSettle.getCardBrand())){
                continue;
            }
            cardBrands.add(transSettle.getCardBrand());
        }

        // HashSet iteration order is unspecified, so the order of brand subtotals may differ
        // between runs.
        for(String cardBrand : cardBrands){
            if(TextUtils.isEmpty(cardBrand)){
                continue;
            }
            List<TransSettle> transSettleList = new LinkedList<>();
            // Each brand rescans the full list, so the cost grows with brands times records.
            for(TransSettle transSettle:transSettles){
                if(cardBrand.equals(transSettle.getCardBrand())){
                    transSettleList.add(transSettle);
                }
            }
            // The brand name is passed as both brand and card type, so each subtotal line shows
            // the brand in its card-type field.
            TransSettleSubSum subSum = statistics(transSettleList,cardBrand,cardBrand);
            transSettleSubSa.add(subSum);
        }

        return transSettleSubSa;
    }

    /**
     * 统计分组后的交易记录，封装成一个结算对象返回
     * @param transSettles    分组后的交易记录
     * @param cardBrand       卡的品牌
     * @param type            卡的类别
     * @return 结算对象，交易记录为空时返回 null
     */
    private static TransSettleSubSum statistics(final List<TransSettle> transSettles,
                                                final String cardBrand,
                                                final String type){
        // Null only for a null or empty list. A list whose records all lack a code still yields a
        // subtotal filled with zeros.
        if(transSettles == null || transSettles.isEmpty()){
            return null;
        }
        // Amounts are accumulated as doubles and converted to two-decimal strings only at the end.
        double sale_amount_sum = 0d;
        double complete_amount_sum = 0d;
        double refund_amount_sum = 0d;
        double tip_amount_sum = 0d;

        int sale_amount_count = 0;
        int complete_amount_count = 0;
        int refund_amount_count = 0;
        int tip_amount_count = 0;

        double tmpAmount;
        for(TransSettle settle : transSettles){
            if (settle == null) continue;
            String beforeTransCode = settle.getBeforeTransCode();
            // A record without a code is skipped entirely and adds to no count.
            if(TextUtils.isEmpty(beforeTransCode)){
                continue;
            }

            tmpAmount = 0d;
            try {
                // An amount that fails to parse, including null, counts as zero but its record is
                // still counted below.
                tmpAmount = Double.valueOf(settle.getTransAmt());
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (beforeTransCode) {
                case "PER":
                    // PER, BPA and BPP are all counted as sales.
                    sale_amount_sum = sale_amount_sum + tmpAmount;
                    sale_amount_count++;
                    break;
                case "CTH":
                    // Refunds, from CTH and BTH, are subtracted, so for positive amounts the
                    // refund sum is zero or negative. The net total then nets refunds against the
                    // other categories.
                    refund_amount_sum -= tmpAmount;
                    refund_amount_count++;
                    break;
                case "ACR":
                    complete_amount_sum += tmpAmount;
                    complete_amount_count++;
                    break;
                case "TTD":
                    tip_amount_count++;
                    tip_amount_sum += tmpAmount;
                    break;
                case "BPA":
                    sale_amount_sum = sale_amount_sum + tmpAmount;
                    sale_amount_count++;
                    break;
                case "BPP":
                    sale_amount_sum = sale_amount_sum + tmpAmount;
                    sale_amount_count++;
                    break;
                case "BTH":
                    refund_amount_sum -= tmpAmount;
                    refund_amount_count++;
                    break;
                // For a DTE record the second code decides the category: PER counts as a sale, ACR
                // as a completion, anything else is ignored.
                case "DTE":
                    String afterTransCode = settle.getAfterTransCode();
                    if (TextUtils.isEmpty(afterTransCode)) {
                        // This continue moves on to the next record, skipping it without counting.
                        continue;
                    }
                    switch (afterTransCode) {
                        case "PER":
                            sale_amount_sum = sale_amount_sum + tmpAmount;
                            sale_amount_count++;
                            break;
                        case "ACR":
                            complete_amount_sum += tmpAmount;
                            complete_amount_count++;
                            break;
                        default:
                    }
                    break;
                // Codes not listed above add to no sum or count.
                default:
            }
        }

        TransSettleSubSum transSettleSubSum = new TransSettleSubSum();
        transSettleSubSum.setCardBrand(cardBrand);
        transSettleSubSum.setCardType(type);
        // new BigDecimal(double) keeps the binary value of the double, and setScale(2,
        // ROUND_HALF_DOWN) then rounds it to cents; a sum of 10.50 + 20.25 prints as "30.75".
        transSettleSubSum.setSaleAmtSum(new BigDecimal(sale_amount_sum).setScale(2,BigDecimal.ROUND_HALF_DOWN).toString());
        transSettleSubSum.setSaleCountSum(String.valueOf(sale_amount_count));
        transSettleSubSum.setCompleteAmtSum(new BigDecimal(complete_amount_sum).setScale(2,BigDecimal.ROUND_HALF_DOWN).toString());
        transSettleSubSum.setCompleteCountSum(String.valueOf(complete_amount_count));
        transSettleSubSum.setRefundAmtSum(new BigDecimal(refund_amount_sum).setScale(2,BigDecimal.ROUND_HALF_DOWN).toString());
        transSettleSubSum.setRefundCountSum(String.valueOf(refund_amount_count));
        transSettleSubSum.setTipAmtSum(new BigDecimal(tip_amount_sum).setScale(2,BigDecimal.ROUND_HALF_DOWN).toString());
        transSettleSubSum.setTipCountSum(String.valueOf(tip_amount_count));
        // Net amount is the sum of the four totals. For example, sales 30.75, refunds -5.00, no
        // completions or tips give "25.75", and the count is the sum of the four counts, here 3.
        transSettleSubSum.setAmtSum(new BigDecimal(sale_amount_sum + complete_amount_sum + refund_amount_sum + tip_amount_sum).setScale(2,BigDecimal.ROUND_HALF_DOWN).toString());
        transSettleSubSum.setCountSum(String.valueOf(sale_amount_count + complete_amount_count + refund_amount_count + tip_amount_count));
        return transSettleSubSum;
    }
}
