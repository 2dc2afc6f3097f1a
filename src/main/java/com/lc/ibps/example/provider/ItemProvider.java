/*
 * Exposes HTTP endpoints over an in-memory map of items keyed by code; each wraps its result
 * through success, and lookups throw IllegalArgumentException for an unknown code, which the tests
 * expect answered as 400 with the message as cause.
 */
package com.lc.ibps.example.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.example.model.Item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Example provider keeping items in memory; each endpoint shows one of the components at work.
 */
@RestController
@Validated
public class ItemProvider {
    /**
     * Keyed by code, so saving a second item with the same code replaces the first.
     */
    private final Map<String, Item> items = new ConcurrentHashMap<>();

    @PostMapping("/items")
    public APIResult<Item> save(@Valid @RequestBody Item item) {
        items.put(item.getCode(), item);
        return success(item);
    }

    /**
     * The BindingResult holds the body's errors; the binding-result aspect answers them.
     */
    @PostMapping("/items/check")
    public APIResult<Item> check(@Validated @RequestBody Item item, BindingResult bindingResult) {
        // Returns the item even with binding errors when the validation aspect is switched off.
        return success(item);
    }

    @GetMapping("/items")
    public APIResult<Item> get(@NotBlank @RequestParam String code) {
        return success(find(code));
    }

    @PostMapping("/items/file")
    public APIResult<Long> upload(@RequestParam MultipartFile file) {
        return success(file.getSize());
    }

    /**
     * Identical calls with the same code and quantity are refused while one runs and, in delay
     * mode, for 3000 ms after success.
     */
    @Signature(3000)
    @PostMapping("/orders")
    public APIResult<Map<String, Object>> order(@RequestParam String code, @RequestParam int quantity) {
        return success(Map.of("code", find(code).getCode(), "quantity", quantity));
    }

    private Item find(String code) {
        Item item = items.get(code);
        if (null == item) {
            throw new IllegalArgumentException("No item with code " + code);
        }
        return item;
    }

    /**
     * State 200 with message success; cause stays null.
     */
    private static <T> APIResult<T> success(T data) {
        APIResult<T> result = new APIResult<>();
        result.setState(StateEnum.SUCCESS.getCode());
        result.setMessage("success");
        result.setData(data);
        return result;
    }
}
