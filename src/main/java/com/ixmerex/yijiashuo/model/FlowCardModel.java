/*
 * Describes one purchasable data package: id, data amount, face price and actual price in coins,
 * recharge time limit, monthly start point and validity in months. Every field is a string set
 * once by the constructor and then only read.
 */
package com.ixmerex.yijiashuo.model;

/**
 * 流量卡
 *
 */
public class FlowCardModel {

    private String pkgId;           //优惠套餐ID
    private String dataValue;       //流量值
    private String price;           //优惠套餐面值(单位为聚币)
    private String realPoint;       //实际售价(单位为聚币)
    private String limitTimes ;     //限制充值时间
    private String effectStartTime; //每月生效时间点
    private String effectTime;     // 激活后的有效时长（月）

    /**
     * Arguments are stored in this exact order without parsing or checks, so prices stay text and
     * any null passes straight through. Callers must convert realPoint or price to a number before
     * comparing or summing them.
     */
    public FlowCardModel( String pkgId,String dataValue, String price, String realPoint, String limitTimes, String effectStartTime, String effectTime){
        this. pkgId = pkgId;
        this.dataValue = dataValue;
        this.price = price;
        this.realPoint = realPoint;
        this.limitTimes = limitTimes;
        this.effectStartTime = effectStartTime;
        this.effectTime = effectTime;
    }

    public String getPkgId(){
        return pkgId;
    }
    public String getDataValue(){
        return dataValue;
    }
    public String getPrice(){
        return price;
    }
    public String getRealPoint(){
        return realPoint;
    }
    public String getLimitTimes(){
        return limitTimes;
    }
    public String getEffectStartTime(){
        return effectStartTime;
    }
    public String getEffectTime(){
        return effectTime;
    }


}
