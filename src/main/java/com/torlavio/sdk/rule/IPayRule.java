package com.torlavio.sdk.rule;

import com.torlavio.sdk.PayParams;

/**
 * Asked by MARPay before an order goes to billing.
 */
public interface IPayRule {
    /**
     * The answer comes through resultCallback, so a rule may reply later, for example after a
     * request.
     */
    void check(PayParams data, IPayRuleResult resultCallback);
}
