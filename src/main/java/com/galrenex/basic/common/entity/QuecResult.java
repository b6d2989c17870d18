/*
 * Carries the outcome of an operation: a success flag, a typed payload, a numeric code, a message
 * and a sub-code, each with a getter and setter. The constructors fill these either directly or
 * from a Throwable, where QuecError and QuecException supply their own code and sub-code. The
 * success flag and the code are stored separately, so isSuccess and successCode can disagree.
 * newErrorInstance and toSimpleResult copy the status fields into a result with a different
 * payload type.
 */
package com.galrenex.basic.common.entity;

import android.text.TextUtils;

public class QuecResult<T> {
    public static final int SUCCESS_CODE = 200;
    public static final int FAILURE_CODE = -1;

    private boolean isSuccess;
    private T data;
    /**
     * Stays 0 unless a constructor sets it, so a failed result built with the two-argument
     * constructor has code 0, not FAILURE_CODE.
     */
    private int code = 0;
    private String msg = null;
    private int subCode = FAILURE_CODE;

    public QuecResult(boolean isSuccess, T data) {
        this.isSuccess = isSuccess;
        this.data = data;
        if (this.isSuccess) {
            this.code = SUCCESS_CODE;
        }
    }

    public QuecResult(boolean isSuccess, T data, int code) {
        this.isSuccess = isSuccess;
        this.data = data;
        this.code = code;
    }

    public QuecResult(boolean isSuccess, T data, int code, String msg) {
        this.isSuccess = isSuccess;
        this.data = data;
        this.code = code;
        this.msg = msg;
    }

    public QuecResult(boolean isSuccess, T data, int code, String msg, int subCode) {
        this.isSuccess = isSuccess;
        this.data = data;
        this.code = code;
        this.msg = msg;
        this.subCode = subCode;
    }

    /**
     * A null error throws from error.getMessage(). Otherwise an empty message falls back to
     * "error", but for QuecError or QuecException the raw message replaces it, so msg may then be
     * null or empty.
     */
    public QuecResult(Throwable error) {
        this(false, null, FAILURE_CODE, TextUtils.isEmpty(error.getMessage()) ? "error" : error.getMessage());
        if(error instanceof QuecError){
            this.code=((QuecError) error).getCode();
            this.msg=error.getMessage();
            this.subCode=((QuecError) error).getSubCode();
        }else if (error instanceof QuecException){
            this.code=((QuecException) error).getCode();
            this.msg=error.getMessage();
            this.subCode=((QuecException) error).getSubCode();
        }
    }

    /**
     * Checks only whether the code is 200 and ignores the isSuccess flag.
     */
    public boolean successCode() {
        return getCode() == SUCCESS_CODE;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    /**
     * Keeps code, msg and subCode but forces isSuccess to false and data to null, so a failure can
     * be passed on as a result of another payload type R.
     */
    public <R> QuecResult<R> newErrorInstance() {
        return new QuecResult<R>(false, null, code, msg, subCode);
    }

    public QuecResult<Integer> toSimpleResult() {
        return new QuecResult<>(isSuccess, 0, code, msg, subCode);
    }

    @Override
    public String toString() {
        return "QuecResult{" +
                "isSuccess=" + isSuccess +
                ", result=" + data +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", subCode=" + subCode +
                '}';
    }
}
