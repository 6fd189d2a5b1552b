/*
 * Callback interface that reports only success or failure, with no data attached.
 */
package cn.lorvaria.qqcarbox.util;

public interface WecInterface {
    void success();

    void failed();
}
