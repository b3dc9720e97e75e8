package com.bratelio.sticker.http;

/**
 * The outcome of one API request. Code 10000 is success (HttpApiHelper sets it for a 2xx answer
 * and puts the body in content); failures carry a negative or HTTP-like code and a message.
 */
public class Result {
    private static final int CODE_SUCCESS = 10000;

    private int code;
    private String msg;
    private String content;
    private String error;
    private String info;

    public Result() {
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", msg='" + msg + "', error='" + error + "', info='" + info + "'}";
    }
}
