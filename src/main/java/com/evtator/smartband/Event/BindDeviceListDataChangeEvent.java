package com.evtator.smartband.Event;

//本地绑定手环电量、配置数据发生变化，通知列表
public class BindDeviceListDataChangeEvent{}
