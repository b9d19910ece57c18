/*
 * Declares one callback that hands the chosen server URL string to its implementer.
 */
package com.valtavo.msdk.callback;

/**
 * 开发者菜单：服务器地址选择监听
 */
public interface XiPuConfigListener {
    void configListItemClick(String serverUrl);
}
