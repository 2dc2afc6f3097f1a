/*
 * Wraps every public method in a provider package under com.lc.ibps and checks its BindingResult
 * arguments before the method runs. If any of them holds errors, the method is not invoked; a
 * BAD_REQUEST result listing every default message is returned in its place. When the
 * aop.validation.open switch is off, or no argument has errors, the call proceeds unchanged.
 */
package com.lc.ibps.cloud.validator.aop;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.entity.APIResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;

/**
 * Controller 参数验证异常处理
 */
@Aspect
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class AopBindingResultExceptionHandler {
    private static Logger LOG = LoggerFactory.getLogger(AopBindingResultExceptionHandler.class);

    @Autowired
    private Environment env;

    /**
     * 定义所有访问提供者方法为切点。
     */
    @Pointcut("execution(public * com.lc.ibps..*.provider..*.*(..))")
    public void aroud() {

    }

    /**
     * parseBoolean treats any value other than "true" (ignoring case) as false, so a typo disables
     * the check; a missing property means on.
     */
    private boolean isOpen() {
        return Boolean.parseBoolean(env.getProperty("aop.validation.open", "true"));
    }

    /**
     * Builds "fully.qualified.Class.method" for the debug log.
     */
    private String getMethod(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        String className = method.getDeclaringClass().getName();
        return className + "." + method.getName();
    }

    @Around("aroud()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        if (isOpen()) {
            List<BindingResult> results = new ArrayList<>();
            // A method that binds several objects gets one BindingResult per object, so every one
            // is collected.
            for (Object arg : joinPoint.getArgs()) {
                if (arg instanceof BindingResult) {
                    results.add((BindingResult) arg);
                }
            }
            if (results.size() > 0) {
                StringBuilder errBuilder = new StringBuilder();
                for (BindingResult result : results) {
                    if (result.hasErrors()) {
                        LOG.debug("method {} binding result exception starting...", getMethod(joinPoint));
                    }
                    // getAllErrors covers both field and global errors, and only their default
                    // messages are kept, e.g. "must not be null;size must be between 1 and 10;".
                    for (ObjectError error : result.getAllErrors()) {
                        LOG.debug("error code is {}, message is {}.", error.getCode(), error.getDefaultMessage());
                        errBuilder.append(error.getDefaultMessage()).append(";");
                    }
                }
                // The builder stays empty when BindingResults are present but none has errors, and
                // the call then proceeds.
                if (errBuilder.length() > 0) {
                    APIResult<Object> result = new APIResult<>();
                    result.setState(StateEnum.BAD_REQUEST.getCode());
                    result.setCause(errBuilder.toString());
                    return result;
                }
            }
        }
        // Also reached when the check is switched off.
        return joinPoint.proceed();
    }
}
