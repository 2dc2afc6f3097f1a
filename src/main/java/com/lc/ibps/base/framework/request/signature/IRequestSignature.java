package com.lc.ibps.base.framework.request.signature;

import com.lc.ibps.base.framework.model.OperatorParamter;

/**
 * Signs a request's parameters with a secret key: the same parameters and key give the same sign.
 */
public interface IRequestSignature {

    /**
     * HmacRequestSignature signs paramters in the order given, so order is part of the sign.
     */
    String signature(String secretKey, OperatorParamter... paramters);
}
