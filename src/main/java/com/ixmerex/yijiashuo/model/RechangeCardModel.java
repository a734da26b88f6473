/*
 * Describes one recharge card option: a money string, a point price held as a long, and a card
 * name, all fixed at construction.
 */
package com.ixmerex.yijiashuo.model;

public class RechangeCardModel {
    private String money;
    private long realPoint;
    private String cardname;

    /**
     * No input is checked; realPoint may hold any long value.
     */
    public RechangeCardModel(String money, long realPoint, String cardname) {
        this.money = money;
        this.realPoint = realPoint;
        this.cardname = cardname;
    }

    public String getMoney() {
        return money;
    }

    public long getRealPoint() {
        return realPoint;
    }

    public String getCardname() {
        return cardname;
    }
}
