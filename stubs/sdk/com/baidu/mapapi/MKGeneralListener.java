package com.baidu.mapapi;

// Stand-in for the Baidu map SDK's MKGeneralListener, handed to BMapManager.init: nothing calls it.
public interface MKGeneralListener {
}
