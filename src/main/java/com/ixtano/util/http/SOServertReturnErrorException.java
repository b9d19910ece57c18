/*
 * Thrown by SOJsonMapper.fromJson, with the reply's msg as its message.
 */
package com.ixtano.util.http;

/**
 * 服务器返回的错误码不为0，message为服务器的提示
 */
public class SOServertReturnErrorException extends Exception {

    public SOServertReturnErrorException(String message) {
        super(message);
    }
}
