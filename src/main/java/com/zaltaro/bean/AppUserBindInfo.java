/*
 * Bind status reply extending AppMessage with mobile number, QQ, email, ID card number and name;
 * there are only setters, so these values are filled in but never read back through this type.
 */
package com.zaltaro.bean;

/**
 * 帐号绑定信息
 */
public class AppUserBindInfo extends AppMessage {
    private String authMobileNo;
    private String bindQQ;
    private String eMail;
    private String iDCardNumber;
    private String name;

    public void setAuthMobileNo(String authMobileNo) {
        this.authMobileNo = authMobileNo;
    }

    public void setBindQQ(String bindQQ) {
        this.bindQQ = bindQQ;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public void setIDCardNumber(String iDCardNumber) {
        this.iDCardNumber = iDCardNumber;
    }

    public void setName(String name) {
        this.name = name;
    }
}
