/*
 * Carries app version data returned by the backend. The two-argument constructor builds an error
 * result holding only message and code. The seven-argument constructor fills the basic version
 * fields, including minVersion. setVersionInfo then overwrites most of those fields and adds the
 * path, last user, creator and dates. Which getters return values therefore depends on how the
 * object was built and whether setVersionInfo was called.
 */
package com.ixmerex.yijiashuo.model;

/**
 * App版本信息
 *
 */
public class VersionModel {

    private String  appFile;        //文件名
    private String  appName;        //应用名
    private String  appVersion;     //版本号
    private String  id ;
    private String  minVersion;
    private String  updateDesc;     //版本描述
    private String  weixinQRcode;   //官方微信

    /**
     * message and code are set only by the two-argument constructor, so they stay null on version
     * results.
     */
    private String message;         //后台错误信息
    private String code;            //错误代码

    private String appPath;
    /**
     * LAST_USER and CREATER are filled only by setVersionInfo and read back through getLAST_USER
     * and getCREATER.
     */
    private String LAST_USER;
    private String CREATER;
    private String lastDate;
    private String createDate;

    /**
     * On this path every version field, including minVersion, stays null.
     */
    public VersionModel(String message,String code){
        this.message = message;
        this.code = code ;
    }

    public VersionModel( String appFile,String appName,String appVersion,String id,String minVersion,String updateDesc,String weixinQRcode){
        this.appFile = appFile;
        this.appName = appName;
        this.appVersion = appVersion;
        this.id = id ;
        this.minVersion = minVersion;
        this.updateDesc = updateDesc;
        this.weixinQRcode = weixinQRcode;
    }

    /**
     * Overwrites updateDesc, appName, id, weixinQRcode, appFile and appVersion if they were
     * already set, and leaves minVersion, message and code untouched. Its parameter order differs
     * from the seven-argument constructor. Because every parameter is a String, swapped arguments
     * still compile and silently land in the wrong fields.
     */
    public void setVersionInfo(String appPath,String updateDesc,String appName,String id,String LAST_USER,String CREATER,String weixinQRcode,String appFile,String appVersion,String lastDate,String createDate){
        this.appPath = appPath;
        this.updateDesc = updateDesc;
        this.appName = appName;
        this.id = id;
        this.LAST_USER = LAST_USER;
        this.CREATER = CREATER;
        this.weixinQRcode = weixinQRcode;
        this.appFile = appFile;
        this.appVersion = appVersion;
        this.lastDate = lastDate;
        this.createDate = createDate;
    }

    public String getMessage(){
        return message;
    }

    public String getAppPath(){
        return appPath;
    }

    public String getUpdateDesc(){
        return updateDesc;
    }

    public String getAppName(){
        return appName;
    }

    public String getId(){
        return id;
    }

    public String getLAST_USER(){
        return LAST_USER;
    }

    public String getCREATER(){
        return CREATER;
    }

    public String getWeixinQRcode(){
        return weixinQRcode;
    }

    public String getAppFile(){
        return appFile;
    }

    public String getAppVersion(){
        return appVersion;
    }

    public String getLastDate(){
        return lastDate;
    }

    public String getCreateDate(){
        return createDate;
    }

    public String getCode(){
        return code;
    }

    /**
     * Non-null only when the seven-argument constructor built this object.
     */
    public String getMinVersion(){
        return minVersion;
    }



}
