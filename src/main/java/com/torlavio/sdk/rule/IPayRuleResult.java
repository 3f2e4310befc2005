/*
 * Callback through which a pay rule answers whether the order may proceed.
 */
package com.torlavio.sdk.rule;

import com.torlavio.sdk.PayParams;

public interface IPayRuleResult {
    void onResult(boolean checkOK, PayParams data);
}
