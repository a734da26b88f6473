package com.ixmerex.yijiashuo;

/**
 * 带返回的页面fragment基类，页面头等功能都来自BaseFragment
 */
public class BaseBackFragment extends BaseFragment {
}
