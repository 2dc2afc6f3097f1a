package com.lc.ibps.base.framework.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One key and value of an operation, as signed by a request signature.
 */
public class OperatorParamter {
    private final String key;
    private final String value;

    /**
     * Key and value may be null; HmacRequestSignature then appends the text "null".
     */
    public OperatorParamter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Collects parameters in the order they are added.
     */
    public static class Builder {
        /**
         * Order is kept because the signer joins pairs in sequence, so the same pairs reordered
         * give another sign.
         */
        private final List<OperatorParamter> paramters = new ArrayList<>();

        public static Builder create() {
            return new Builder();
        }

        public Builder add(String key, String value) {
            paramters.add(new OperatorParamter(key, value));
            return this;
        }

        public OperatorParamter[] build() {
            return paramters.toArray(new OperatorParamter[0]);
        }
    }
}
