// Stand-in for the JCard payment SDK's com.jcard.listener.JCardListener: the answers to a payment.
package com.jcard.listener;

import com.jcard.vo.JCardResultVo;

public interface JCardListener {
    void onError(String errMsg);

    void onCancel();

    void onSuccess(JCardResultVo vo);

    void onError(JCardResultVo vo);

    void onConnTimeout();
}
