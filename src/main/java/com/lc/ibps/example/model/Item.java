/*
 * Request body for the example provider: the name needs a non-whitespace character and the code,
 * when given, must be 2 to 8 characters.
 */
package com.lc.ibps.example.model;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

/**
 * An item that the example provider saves.
 */
public class Item {
    @NotBlank
    private String name;
    @Size(min = 2, max = 8)
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
