/*
 * Holds an integer identity status and a birth string, both set once in the constructor.
 */
package com.valtavo.msdk.model;

/**
 * 实名认证状态
 */
public class AuthenticationModel {
    private int identity_status;
    private String birth;

    public AuthenticationModel(int identity_status, String birth) {
        this.identity_status = identity_status;
        this.birth = birth;
    }

}
