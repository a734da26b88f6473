package com.ixmerex.yijiashuo.download;

public interface IDownFinish {
    void overFinish();
}
