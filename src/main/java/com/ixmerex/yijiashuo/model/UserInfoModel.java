/*
 * Holds a user's profile and account data. The constructor fills the avatar, type, recommend code,
 * level, name, membership status, total coins, rank image, chat account, sales id and phone.
 * Setters later add the account id, build id, sex, valid coins, golds, identity status, card
 * number, account status and first-time flag. No code in this class assigns birthday, email,
 * address, the region names, suggest, content, minPoint or dailyPoint, so a constructed instance
 * reads null or zero for them. It implements Serializable so whole instances can be written and
 * read as a stream.
 */
package com.ixmerex.yijiashuo.model;

import java.io.Serializable;

/**
 * 用户基本信息
 *
 *
 */
public class UserInfoModel implements Serializable{

    private String birthday;
    private int sex;
    private String rankName;
    private int accountStatus;
    /**
     * Defaults to false, so a new instance counts as not first until setIsFirst(true) is called.
     */
    private boolean isFirst = false;
    private String countryDisplay;    //国家
    private String validVantages;   //有效金币数
    private String provinceDisplay;    //省份
    private int minPoint;
    /**
     * Membership code from 1 to 5, as listed in the trailing comment; the constructor stores any
     * int it receives without checking that range.
     */
    private int status;       //1注册会员；2 VIP会员；3金牌会员；4白金会员；5钻石会员
    /**
     * Coin counts in this class are strings, so any arithmetic on vantages or validVantages has to
     * parse them first.
     */
    private String vantages;        //总金币数
    private String nationDisplay;    //民族
    private String suggest;
    private String content;
    private String email;
    private String address;
    private String cityDisplay;    //城市
    private String rankImage;
    private String weixin;
    private String hxAccount;
    private String dailyPoint;      //每日签到点
    private String salesId;
    private String userAccountId;
    private String buildId;         //资质
    private String tel;
    private String golds;
    /**
     * Text rather than int, unlike status, so comparisons with its values 1 to 5 must be done as
     * strings.
     */
    private String indentityStatus; //1,2,3,4,5
    private String cardNumber;

    private String imageUrl;
    private int type;
    private String recommend;
    private int level;
    private String name;

    /**
     * Takes eleven values in this fixed order. userAccountId and validVantages are not among them
     * and stay null until setUserAccountId and setValidVantages run.
     */
    public UserInfoModel(String imageUrl,int type,String recommend,int level,String name,int status,String vantages,
                         String rankImage,String hxAccount,String salesId,String tel){
        this.imageUrl = imageUrl;
        this.type = type;
        this.recommend = recommend;
        this.level = level;
        this. name = name;
        this.status =status;
        this.vantages = vantages;
        this.rankImage = rankImage;
        this.hxAccount =  hxAccount;
        this.salesId = salesId;
        this.tel =tel;
    }

    /**
     * This setter and getIsFirst are the only code that reads or changes isFirst after its initial
     * false.
     */
    public void setIsFirst(boolean isFirst){
        this.isFirst = isFirst;
    }

    public boolean getIsFirst(){
        return isFirst;
    }

    public String getBirthday(){
        return birthday;
    }
    public int getSex(){
        return sex;
    }
    public String getRankName(){
        return rankName;
    }
    /**
     * Replaces the avatar given to the constructor; the new value is stored as is.
     */
    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public int getType(){
        return type;
    }

    public String getRecommend(){
       return recommend;
    }

    public int getLevel(){
        return level;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public String getCountryDisplay(){
        return countryDisplay;
    }

    public String getValidVantages(){
        return validVantages;
    }

    public String getProvinceDisplay(){
        return provinceDisplay;
    }

    public int getMinPoint(){
        return minPoint;
    }

    public int getStatus(){
        return status;
    }

    public String getVantages(){
        return vantages;
    }

    public String getNationDisplay(){
        return nationDisplay;
    }

    public String getSuggest(){
        return suggest;
    }

    public String getContent(){
        return content;
    }

    public String getEmail(){
        return email;
    }

    public String getAddress(){
        return address;
    }

    public String getCityDisplay(){
        return cityDisplay;
    }

    public String getRankImage(){
        return rankImage;
    }

    /**
     * Returns the weixin field, which no code in this class assigns, so it is null on every
     * instance built here.
     */
    public String getWeinxin(){
        return weixin;
    }

    public String getHxAccount(){
        return hxAccount;
    }

    public String getDailyPoint(){
        return dailyPoint;
    }

    public String getSalesId(){
        return salesId;
    }

    public String getUserAccountId(){
        return userAccountId;
    }

    public void setUserAccountId(String userAccountId){
        this.userAccountId = userAccountId;
    }

    public void setBuildId(String buildId){
        this.buildId = buildId;
    }

    public String getBuildId(){
        return buildId;
    }

    public String getTel(){
        return tel;
    }
    public String getGolds(){
        return golds;
    }

    public String getIndentityStatus(){
        return indentityStatus;
    }

    public String getCardNumber(){
        return cardNumber;
    }

    /**
     * golds is set only here and is separate from vantages and validVantages; no code keeps these
     * values in step.
     */
    public void setGolds(String golds){
         this.golds = golds;
    }

    public void setIndentityStatus(String indentityStatus){
        this.indentityStatus = indentityStatus;
    }

    public void setCardNumber(String cardNumber){
        this.cardNumber = cardNumber;
    }

    public void setValidVantages(String validVantages){
       this.validVantages = validVantages;
    }

    public void setSex(int sex){
        this.sex = sex;
    }

    public int getAccountStatus(){
        return accountStatus;
    }

    /**
     * accountStatus starts at zero and changes only through this setter.
     */
    public void setAccountStatus(int accountStatus){
        this.accountStatus = accountStatus;
    }
}
