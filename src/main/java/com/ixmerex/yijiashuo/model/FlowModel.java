/*
 * Gathers the base data for a data-package recharge. The constructor takes the user id, recharge
 * code, total and valid coin counts, coupon value and conduit, while the provider name and the
 * FlowCardModel package list are attached later through setters.
 */
package com.ixmerex.yijiashuo.model;

import java.util.List;

/**
 * 流量充值基础信息
 *
 */
public class FlowModel {

    private String providerName;
    private String userAccountId;   //用户ID
    private String rechargeCode;    //充值码 code
    private String vantages;        //总金币数
    private String validVantages;   //有效金币数
    private String checkedVantage;  //卡券抵值
    private String conduit;

    /**
     * Null until setFlowCardList runs, so getFlowCardList needs a null check before iterating. The
     * list reference is stored as given, so later changes made by the caller show up here.
     */
    private List<FlowCardModel> flowCardList ;

    public FlowModel(String userAccountId,String rechargeCode,String vantages,String validVantages,String checkedVantage,String conduit){
        this.userAccountId = userAccountId;
        this.rechargeCode = rechargeCode;
        this.vantages = vantages;
        this.validVantages = validVantages;
        this.checkedVantage = checkedVantage;
        this.conduit = conduit;
    }

    /**
     * The provider name is not a constructor argument and reads as null until this setter is
     * called.
     */
    public void setProviderName(String providerName){
        this.providerName = providerName;
    }

    public String getProviderName(){
        return providerName;
    }

    public String getUserAccountId(){
        return userAccountId;
    }

    public String getRechargeCode(){
        return rechargeCode;
    }

    public String getVantages(){
        return vantages;
    }

    public String getValidVantages(){
        return validVantages;
    }

    public String getCheckedVantage(){
        return checkedVantage;
    }

    public String getConduit(){
        return conduit;
    }

    public void setFlowCardList(List<FlowCardModel> flowCardList){
        this.flowCardList = flowCardList;
    }

    public List<FlowCardModel> getFlowCardList(){
        return flowCardList;
    }

}
