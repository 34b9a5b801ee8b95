/*
 * Plain holder for one device's stored settings, whose field defaults stay in place whenever
 * DeviceDBHelper.query finds no row or reads a null column.
 */
package org.valleria.app.activity.common.db_device_info;

/**
 * 设备信息实体对象
 */
public class Device {

    /************************************** 公有变量 ********************************************/
    public String address = "";
    public int deviceId = 0;
    public String name = "";
    public int id = 0;
    public String sensitiveInfo = "50";
    public String speedInfo = "5";
    public int longTimeShow = 0;


    /**
     * 构造函数
     */
    public Device() {

    }
}
