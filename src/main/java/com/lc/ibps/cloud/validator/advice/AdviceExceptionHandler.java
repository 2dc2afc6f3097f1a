/*
 * Turns exceptions thrown by Spring MVC controller methods into APIResult response bodies. Bean
 * validation failures, from bound arguments and from method-level constraints, are joined into a
 * semicolon-separated cause with state 400. Upload size overruns are handed to MultipartUtil
 * together with the configured multipart limits. Any other exception becomes a 400 result whose
 * cause is the exception message; Spring picks the closest matching handler, so this catch-all
 * only sees what the other three don't.
 */
package com.lc.ibps.cloud.validator.advice;

import com.lc.ibps.base.web.context.RequestContext;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.util.MultipartUtil;

import java.util.Enumeration;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.http.HttpStatus;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

@ControllerAdvice
public class AdviceExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(AdviceExceptionHandler.class);

    /**
     * Passed to MultipartUtil so the upload-size result can be built from the configured limits.
     */
    @Autowired
    private MultipartProperties multipartProperties;

    @ExceptionHandler(value = MethodArgumentNotValidException.class)
    @ResponseBody
    public APIResult<Object> handleMethodArgumentNotValidException(MethodArgumentNotValidException exception) {
        logger.debug("Handle method argument not valid exception...");
        APIResult<Object> result = new APIResult<>();
        result.setState(HttpStatus.BAD_REQUEST.value());
        StringBuilder errBuilder = new StringBuilder();
        BindingResult bindingResult = exception.getBindingResult();
        // Only field errors are reported; global object errors are left out. Each becomes
        // "field:message;", so errors on name and age give "name:must not be blank;age:must be
        // positive;".
        for (FieldError fieldError : bindingResult.getFieldErrors()) {
            logger.debug("Message field is {}, message is {}.", fieldError.getField(), fieldError.getDefaultMessage());
            errBuilder.append(fieldError.getField()).append(":").append(fieldError.getDefaultMessage()).append(";");
        }
        result.setCause(errBuilder.toString());
        return result;
    }

    @ExceptionHandler(value = ConstraintViolationException.class)
    @ResponseBody
    public APIResult<Object> handleValidatorException(ConstraintViolationException exception) {
        logger.debug("Handle constraint violation exception...");
        APIResult<Object> result = new APIResult<>();
        result.setState(HttpStatus.BAD_REQUEST.value());
        Set<ConstraintViolation<?>> violations = exception.getConstraintViolations();
        StringBuilder errBuilder = new StringBuilder();
        // Violations come as a Set, so the order of messages in the cause is not fixed. Only the
        // interpolated message is appended, not the property path; the template key is only
        // logged.
        for (ConstraintViolation<?> item : violations) {
            String messageTemplate = item.getMessageTemplate();
            String message = item.getMessage();
            logger.debug("Message template key is {}, message is {}.", messageTemplate, message);
            errBuilder.append(message).append(";");
        }
        result.setCause(errBuilder.toString());
        return result;
    }

    @ExceptionHandler(value = MaxUploadSizeExceededException.class)
    @ResponseBody
    public APIResult<Object> handleException(MaxUploadSizeExceededException exception) {
        logger.debug("Handle MaxUploadSizeExceededException...");
        // MultipartUtil builds the whole result here; this method only logs before returning it.
        APIResult<Object> result = MultipartUtil.createWebMultipartExceptionResult(multipartProperties, exception);
        logger.error("Global MaxUploadSizeExceededException:", exception);
        return result;
    }

    @ExceptionHandler(value = Exception.class)
    @ResponseBody
    public APIResult<Object> handleException(Exception exception) {
        logger.debug("Handle Exception...");
        // The request's parameter names are only written to the debug log; they play no part in
        // the result.
        HttpServletRequest request = RequestContext.getHttpServletRequest();
        Enumeration<String> parameterNames = request.getParameterNames();
        logger.debug("{}", parameterNames);
        APIResult<Object> result = new APIResult<>();
        result.setState(HttpStatus.BAD_REQUEST.value());
        // The cause falls back to "Non" only for a null exception; a non-null exception with no
        // message still gives a null cause.
        result.setCause(null == exception ? "Non" : exception.getMessage());
        logger.error("Global Exception:", exception);
        return result;
    }
}
