package com.hikvision.at.mc.contract.user;

import com.hikvision.at.user.contract.ConnectionFactory;
import com.hikvision.at.user.contract.PasswordByCurrentMutation;
import com.hikvision.at.user.contract.PasswordBySmsAuthCodeMutation;
import com.hikvision.at.user.contract.PasswordLevelThresholdAccession;
import com.hikvision.at.user.contract.SessionByPreviousCreation;
import com.hikvision.at.user.contract.SessionCreation;
import com.hikvision.at.user.contract.SessionDeletion;
import com.hikvision.at.user.contract.SmsAuthCodeCreation;
import com.hikvision.at.user.contract.SmsAuthCodeUsage;
import com.hikvision.at.user.contract.TokenLockStateMutation;
import com.hikvision.at.user.contract.UserCreation;

import javax.annotation.Nonnull;

/**
 * {@code ConnectionProvider} used to provide
 * connections to remote servers.
 */
public final class ConnectionProvider {

    /**
     * Constructs a {@code ConnectionProvider}. <em><strong>Visibility:</strong> Prohibits the constructor of this class for a instance creating.</em>
     */
    private ConnectionProvider() {

    }

    /**
     * Returns the access of {@code PasswordLevelThreshold} for accessing the threshold of password levels.
     *
     * @return  the access of {@code PasswordLevelThreshold} for accessing the threshold of password levels.
     */
    @Nonnull
    public PasswordLevelThresholdAccession toAccessPasswordLevelThreshold() {
        // Everything except the two user info methods is delegated to the general user factory.
        // This class adds only the endpoints declared in this package's HttpInterface.
        return generalConnections().toAccessPasswordLevelThreshold();
    }

    /**
     * Constructs a {@code Connection} for sending sms authentication code with the specified sms code {@code usage}.
     *
     * @param   usage
     *          the usage of sms authentication code to send.
     * @return  a {@code Connection} for sending sms authentication code with the specified sms code {@code usage}.
     */
    @Nonnull
    public SmsAuthCodeCreation toSendSmsCode(@Nonnull SmsAuthCodeUsage usage) {
        // usage is passed through without a null check here; handling of null is left to the
        // general factory.
        return generalConnections().toSendSmsCode(usage);
    }

    /**
     * Constructs a {@code Connection} to register a resident user.
     *
     * @return  a {@code Connection} to register a resident user.
     */
    @Nonnull
    public UserCreation toRegister() {
        return generalConnections().toRegister();
    }

    /**
     * Constructs a {@code Connection} to login to account with sign-in name and password.
     * To be specific, said name is a mobile number.
     *
     * @return  a {@code Connection} to login to account with sign-in name and password.
     */
    @Nonnull
    public SessionCreation toLogin() {
        return generalConnections().toLogin();
    }

    /**
     * Constructs a {@code Connection} to get {@link com.hikvision.at.user.idea.Session Session} by its previous.
     *
     * @return  a {@code Connection} to get a {@code Session} by its previous.
     */
    @Nonnull
    public SessionByPreviousCreation toLoginByPrevious() {
        return generalConnections().toLoginByPrevious();
    }

    /**
     * Constructs a {@code Connection} to logout from account.
     *
     * @return  a {@code Connection} to logout from account.
     */
    @Nonnull
    public SessionDeletion toLogout() {
        return generalConnections().toLogout();
    }

    /**
     * Constructs a {@code Connection} to unlock the login state identified by remote token specified.
     *
     * @return  a {@code Connection} to unlock the login state identified by remote token specified.
     */
    @Nonnull
    public TokenLockStateMutation toUnlockLogin() {
        return generalConnections().toUnlockLogin();
    }

    /**
     * Constructs a {@code Connection} to reset forgotten password with the specified mobile number and sms authentication code.
     *
     * @return  a {@code Connection} to reset password.
     */
    @Nonnull
    public PasswordBySmsAuthCodeMutation toResetPassword() {
        return generalConnections().toResetPassword();
    }

    /**
     * Constructs a {@code Connection} to modify a resident user's password.
     *
     * @return  a {@code Connection} to modify user's password.
     */
    @Nonnull
    public PasswordByCurrentMutation toModifyPassword() {
        return generalConnections().toModifyPassword();
    }

    /**
     * Constructs a {@code Accessor} to access some fields of resident user.
     *
     * @return  a {@code Accessor} to access some fields of resident user.
     */
    @Nonnull
    public UserInfoAccession toAccessUserInfo() {
        // Each call returns a new accession with no session id. Set one through sessionId() before
        // sending, otherwise the "sessionId" entry carries no id.
        return UserInfoAccession.empty();
    }

    /**
     * Constructs a {@code Mutation} to modify some fields of resident user.
     *
     * @return  a {@code Mutation} to modify some fields of resident user.
     */
    @Nonnull
    public UserInfoMutation toModifyUserInfo() {
        // Each call returns a new mutation with neither a session id nor expected user info. Both
        // are set through setters that return copies.
        return UserInfoMutation.empty();
    }

    /**
     * Returns the instance of {@code ConnectionProvider}.
     *
     * @return  the instance of {@code ConnectionProvider}.
     */
    @Nonnull
    static ConnectionProvider getInstance() {
        // The instance is created when Holder is first used. The JVM does this once and
        // thread-safely, so repeated calls return the same object.
        return Holder.INSTANCE;
    }

    /**
     * Returns the {@code ConnectionFactory} for general resident users.
     *
     * @return  the {@code ConnectionFactory} for general resident users.
     */
    @Nonnull
    private static ConnectionFactory generalConnections() {
        // Not cached here. Every delegating method calls com.hikvision.at.user.Users.connections()
        // again.
        return com.hikvision.at.user.Users.connections();
    }

    /**
     * Defines a holder for the instance of {@code ConnectionProvider}.
     */
    private interface Holder {

        /**
         * The instance of enclosing class.
         */
        ConnectionProvider INSTANCE = new ConnectionProvider();

    }

}
