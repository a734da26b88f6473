package com.ixmerex.yijiashuo;

/**
 * 带返回按钮页面头的页面基类（登录、注册、找回密码），页面头、提示和登录回调都来自BaseActivity
 */
public class BaseBackActivity extends BaseActivity {
}
