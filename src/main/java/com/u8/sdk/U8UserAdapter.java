package com.u8.sdk;

/**
 * IUser with empty bodies; a user plugin overrides what its channel supports.
 */
public abstract class U8UserAdapter implements IUser {

    @Override
    public void switchLogin() {
    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {
    }

    @Override
    public void exit() {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void loginCustom(String custom) {
    }

    @Override
    public void postGiftCode(String giftCode) {
    }
}
