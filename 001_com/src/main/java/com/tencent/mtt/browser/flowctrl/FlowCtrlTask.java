package com.tencent.mtt.browser.flowctrl;

/**
* 延迟下载任务
*/

public class FlowCtrlTask {
    /**
     * 下载任务类型
     */

    public byte type;

    /**
     * 已请求流控数
     */
    public int flowCtrlNum;

    /**
     * 任务可执行的时间点,  时间为毫秒
     */

    public long timeToExecute;

    /**
     * 是否已经执行
     */

    public boolean executed;

}
