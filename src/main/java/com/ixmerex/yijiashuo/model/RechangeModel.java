/*
 * Holds the base data for a game recharge. The constructor sets the game area, total and valid
 * coins, coupon value, user id and conduit, and setRechangeCardlList attaches the
 * RechangeCardModel options afterwards.
 */
package com.ixmerex.yijiashuo.model;

import java.util.List;

public class RechangeModel {
    private String gameArea;
    private String vantages;        //总金币数
    private String validVantages;   //有效金币数
    /**
     * Unlike the string coin counts above, this is a long, so it can be combined with
     * RechangeCardModel.getRealPoint without parsing.
     */
    private long checkedVantage;  //卡券抵值
    private String userAccountId;   //用户ID
    private String conduit;
    /**
     * Null until setRechangeCardlList is called; the list passed in is kept as the same reference.
     */
    private List<RechangeCardModel> rechangeCardlList;

    public RechangeModel(String gameArea, String vantages, String validVantages, long checkedVantage, String userAccountId, String conduit) {
        this.gameArea = gameArea;
        this.vantages = vantages;
        this.validVantages = validVantages;
        this.checkedVantage = checkedVantage;
        this.userAccountId = userAccountId;
        this.conduit = conduit;
    }

    public void setRechangeCardlList(List<RechangeCardModel> rechangeCardlList) {
        this.rechangeCardlList = rechangeCardlList;
    }

    public List<RechangeCardModel> getRechangeCardlList() {
        return rechangeCardlList;
    }

    public String getGameArea() {
        return gameArea;
    }

    public String getVantages() {
        return vantages;
    }

    public String getValidVantages() {
        return validVantages;
    }

    public long getCheckedVantage() {
        return checkedVantage;
    }

    public String getUserAccountId() {
        return userAccountId;
    }

    public String getConduit() {
        return conduit;
    }
}
