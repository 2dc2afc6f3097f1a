/*
 * Guards provider methods annotated with @Signature against duplicate submission. Before the call,
 * it signs the method name and the argument strings with a secret key. A unique-handler validator
 * keyed on that signature then rejects the call when it reports errors. In delay mode the
 * signature is also written to Redis with setIfAbsent, and after a successful call it is given an
 * expiry of the annotation's value in milliseconds, so repeats inside that window are rejected.
 * The around advice and the after-throwing advice share the validator and the signature through
 * thread locals, which every exit path clears.
 */
package com.lc.ibps.cloud.validator.aop;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.model.OperatorParamter;
import com.lc.ibps.base.framework.request.signature.IRequestSignature;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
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

/**
 * 方法签名<br/>
 * 1、防止重复提交<br/>
 */
@Aspect
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class AopMethodSignatureHandler {
    private static Logger LOG = LoggerFactory.getLogger(AopMethodSignatureHandler.class);

    @Autowired
    private Environment env;
    @Autowired
    private IRequestSignature requestSignature;

    /**
     * Holds the validator of the current call so doAfterThrowing can reach it. As an
     * InheritableThreadLocal, its value is also seen by threads started during the call.
     */
    private ThreadLocal<IHandlerValidator<UniqueHandlerValidation>> uniqueHandlerValidatorLocal = new InheritableThreadLocal<>();

    /**
     * Keeps the signature so removeLocal can delete the Redis key when the method throws.
     */
    private ThreadLocal<String> signLocal = new InheritableThreadLocal<>();

    /**
     * 定义所有访问提供者方法为切点。
     */
    @Pointcut("execution(public * com.lc.ibps..*.provider..*.*(..))")
    public void aroud() {

    }

    private boolean isOpen(JoinPoint joinPoint) {
        return (isOpen() && isSignaturable(joinPoint));
    }

    private boolean isOpen() {
        // Unset means on; the error.throw and delay flags below default to off.
        return env.getProperty("aop.method.signature.open", Boolean.class, Boolean.TRUE);
    }

    private boolean isErrorThrow() {
        return env.getProperty("aop.method.signature.error.throw", Boolean.class, Boolean.FALSE);
    }

    private boolean isDelay() {
        return env.getProperty("aop.method.signature.delay", Boolean.class, Boolean.FALSE);
    }

    private boolean isSignaturable(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        Annotation annotation = method.getAnnotation(Signature.class);
        return (null != annotation);
    }

    private String getSecretKey() {
        // Falls back to a built-in default key when the property is absent.
        return env.getProperty("authorization.secret.key.signature", "<signature-secret-key>");
    }

    private String getMethod(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        String className = method.getDeclaringClass().getName();
        return className + "." + method.getName();
    }

    /**
     * The signed parameters are "method" first, then each argument in declared order as its
     * parameter name and toString. Arguments that BeanUtils reports as empty are skipped, so two
     * calls whose argument strings match produce the same signature.
     */
    private OperatorParamter[] getOperatorParamters(JoinPoint joinPoint) {
        OperatorParamter.Builder builder = OperatorParamter.Builder.create();
        builder.add("method", getMethod(joinPoint));
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        Parameter[] parameters = method.getParameters();
        Object[] args = joinPoint.getArgs();
        for (int i = 0; i < parameters.length; i++) {
            // Arguments and reflected parameters line up by index.
            Object arg = args[i];
            if (BeanUtils.isNotEmpty(arg)) {
                builder.add(parameters[i].getName(), arg.toString());
            }
        }
        return builder.build();
    }

    @Around("aroud()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
        String sign = null;
        boolean isOpen = isOpen(joinPoint);
        if (isOpen) {
            String secretKey = getSecretKey();
            OperatorParamter[] paramters = getOperatorParamters(joinPoint);
            sign = requestSignature.signature(secretKey, paramters);
            LOG.debug("signature is starting = {}", sign);
            // The validator is stored in the thread local before validation, so cleanup code can
            // find it even if a later step fails.
            uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator(sign, "signature", null, null);
            uniqueHandlerValidatorLocal.set(uniqueHandlerValidator);
            HandlerValidationErrors errors = uniqueHandlerValidator.validate(new String[]{sign});
            // For a duplicate, the method is not invoked and the caller gets the result from
            // sendResult.
            if (null != errors && errors.hasError()) {
                uniqueHandlerValidatorLocal.remove();
                return sendResult();
            }
            if (isDelay()) {
                signLocal.set(sign);
                // setIfAbsent stores 0 under the signature only if no key exists yet; no expiry is
                // set here, since the key's lifetime is applied only after the call succeeds.
                boolean ifAbsent = RedisUtil.redisTemplate.opsForValue().setIfAbsent(sign, 0);
                // The key already exists, so an earlier call with the same signature is either
                // still running or inside its expiry window. Its remaining TTL is logged, and
                // every per-call state is cleared before returning.
                if (!ifAbsent) {
                    LOG.error("The time to live for key {} in {}.", sign, RedisUtil.redisTemplate.getExpire(sign, TimeUnit.MILLISECONDS));
                    LOG.error("The request '{}' is duplicate of {}.", sign, getMethod(joinPoint));
                    HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
                    uniqueHandlerValidatorLocal.remove();
                    signLocal.remove();
                    return sendResult();
                }
            }
        }
        // An exception from the method propagates from here, and cleanup is left to
        // doAfterThrowing.
        Object retVal = joinPoint.proceed();
        if (isOpen) {
            HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
            uniqueHandlerValidatorLocal.remove();
            LOG.debug("signature is end = {}", sign);
            if (isDelay()) {
                Signature signature = getSignature(joinPoint);
                // With @Signature(3000), the key lives 3 seconds after the call returns, so an
                // identical call in that time fails setIfAbsent.
                RedisUtil.redisTemplate.expire(sign, signature.value(), TimeUnit.MILLISECONDS);
                signLocal.remove();
            }
        }
        return retVal;
    }

    /**
     * With the error.throw flag on, the caller gets the REQUEST_DUPLICATE state and text.
     * Otherwise it gets a plain success result, so a rejected duplicate looks like a completed
     * call.
     */
    private Object sendResult() {
        if (isErrorThrow()) {
            APIResult<Object> result = new APIResult<>();
            result.setState(StateEnum.REQUEST_DUPLICATE.getCode());
            result.setCause(StateEnum.REQUEST_DUPLICATE.getText());
            return result;
        }
        APIResult<Object> result = new APIResult<>();
        result.setState(StateEnum.SUCCESS.getCode());
        result.setMessage("success");
        return result;
    }

    /**
     * Runs when the advised method throws. It calls processAfterInvoke on the stored validator
     * and, in delay mode, deletes the Redis key so that a failed call does not block an immediate
     * retry.
     */
    @AfterThrowing(pointcut = "aroud()", throwing = "e")
    public void doAfterThrowing(JoinPoint joinPoint, Throwable e) {
        if (isOpen(joinPoint)) {
            HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidatorLocal.get());
            uniqueHandlerValidatorLocal.remove();
            if (isDelay()) {
                removeLocal(joinPoint);
            }
        }
    }

    private Signature getSignature(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        return method.getAnnotation(Signature.class);
    }

    private void removeLocal(JoinPoint joinPoint) {
        // The switch is checked again here, and a blank or missing signature skips the Redis
        // delete.
        if (isOpen(joinPoint)) {
            String sign = signLocal.get();
            signLocal.remove();
            if (StringUtil.isNotBlank(sign)) {
                RedisUtil.redisTemplate.delete(sign);
            }
        }
    }
}
