/*
 * Single shared factory for the user-service calls. Each method returns a fresh, empty request
 * object of one call type, which callers fill in through its copy-returning setters. The instance
 * lives in a holder interface, so it is created the first time getInstance is called and is then
 * reused.
 */
package com.hikvision.at.user.contract;

public final class ConnectionFactory {

    private interface Holder {
        ConnectionFactory INSTANCE = new ConnectionFactory();
    }

    private ConnectionFactory() {
    }

    public PasswordLevelThresholdAccession toAccessPasswordLevelThreshold() {
        return PasswordLevelThresholdAccession.ofInit();
    }

    /**
     * Only the SMS code call takes an argument up front: the usage is passed straight to its
     * factory method.
     */
    public SmsAuthCodeCreation toSendSmsCode(SmsAuthCodeUsage authCodeUsage) {
        return SmsAuthCodeCreation.of(authCodeUsage);
    }

    public UserCreation toRegister() {
        return UserCreation.ofInit();
    }

    public SessionCreation toLogin() {
        return SessionCreation.ofInit();
    }

    public SessionByPreviousCreation toLoginByPrevious() {
        return SessionByPreviousCreation.ofInit();
    }

    public SessionDeletion toLogout() {
        return SessionDeletion.ofInit();
    }

    public TokenLockStateMutation toUnlockLogin() {
        return TokenLockStateMutation.ofInit();
    }

    public PasswordBySmsAuthCodeMutation toResetPassword() {
        return PasswordBySmsAuthCodeMutation.ofInit();
    }

    public PasswordByCurrentMutation toModifyPassword() {
        return PasswordByCurrentMutation.ofInit();
    }

    static ConnectionFactory getInstance() {
        return Holder.INSTANCE;
    }
}
