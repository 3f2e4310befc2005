/*
 * Takes the game's pay request, lets an optional pay rule approve or refuse it, and passes
 * approved orders to the channel's billing. Every outcome ends as a call to MARSDK.onPayResult
 * with PAY_SUCCESS or PAY_FAILED. MARSDK.init must have run first, since billing uses the SDK's
 * stored activity.
 */
package com.torlavio.sdk.plugin;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.PayParams;
import com.torlavio.sdk.rule.IPayRule;
import com.torlavio.sdk.rule.IPayRuleResult;
import com.torlavio.stub.ChannelSDK;

/**
 * The game's pay call: the pay rule is asked first when one is set, then the channel's billing;
 * the result reaches every SDK listener's onPayResult.
 */
public class MARPay {
    /**
     * Codes passed to onPayResult. After billing the message is the product ID; after a refusal it
     * is a refusal text.
     */
    public static final int PAY_SUCCESS = 10;
    public static final int PAY_FAILED = 11;
    private static MARPay instance;

    private IPayRule payRule;

    public static MARPay getInstance() {
        if (instance == null) {
            instance = new MARPay();
        }
        return instance;
    }

    /**
     * Only one rule is kept; setting null makes pay go straight to billing.
     */
    public void setPayRule(IPayRule payRule) {
        this.payRule = payRule;
    }

    public void pay(final PayParams params) {
        if (payRule == null) {
            doPay(params);
            return;
        }
        payRule.check(params, new IPayRuleResult() {
            @Override
            public void onResult(boolean checkOK, PayParams data) {
                if (checkOK) {
                    // Bills the order data the rule hands back, not the original params.
                    doPay(data);
                } else {
                    MARSDK.getInstance().onPayResult(PAY_FAILED, "refused by pay rule");
                }
            }
        });
    }

    private void doPay(final PayParams params) {
        ChannelSDK.getInstance().pay(MARSDK.getInstance().getContext(), params.getProductId(), params.getPrice(), new ChannelSDK.PayCallback() {
            @Override
            public void onPay(boolean paid) {
                MARSDK.getInstance().onPayResult(paid ? PAY_SUCCESS : PAY_FAILED, params.getProductId());
            }
        });
    }
}
