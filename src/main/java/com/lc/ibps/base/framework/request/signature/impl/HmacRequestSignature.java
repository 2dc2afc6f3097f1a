/*
 * Builds a request signature as lowercase hex HMAC-SHA256 over the parameters joined as key=value&
 * in array order, keyed by the secret's UTF-8 bytes.
 */
package com.lc.ibps.base.framework.request.signature.impl;

import com.lc.ibps.base.framework.model.OperatorParamter;
import com.lc.ibps.base.framework.request.signature.IRequestSignature;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Component;

/**
 * Signs the parameters' key=value pairs, in order, as the hex HMAC-SHA256 keyed by the secret.
 */
@Component
public class HmacRequestSignature implements IRequestSignature {

    private static final String ALGORITHM = "HmacSHA256";

    @Override
    public String signature(String secretKey, OperatorParamter... paramters) {
        // Every pair keeps its trailing '&', so code=a then quantity=1 gives code=a&quantity=1&;
        // reordering the parameters changes the sign.
        StringBuilder content = new StringBuilder();
        for (OperatorParamter paramter : paramters) {
            content.append(paramter.getKey()).append('=').append(paramter.getValue()).append('&');
        }
        try {
            // A new Mac per call, so concurrent callers share no Mac state.
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            return HexFormat.of().formatHex(mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Wraps the checked failure so callers see an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
