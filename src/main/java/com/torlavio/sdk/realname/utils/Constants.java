/*
 * Holds the enums that name the real-name modes and result sources.
 */
package com.torlavio.sdk.realname.utils;

public class Constants {
    // 实名认证方式：渠道实名或默认实名
    public enum RealNameType {CHANNEL, DEFAULT}

    // 渠道实名结果：查询结果或实名界面的结果
    public enum RealNameResultType {QUEYR_RESULT, UI_RESULT}
}
