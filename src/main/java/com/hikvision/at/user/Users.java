/*
 * Static entry point to the user service; connections() hands back the one shared
 * ConnectionFactory, and the private constructor throws, so no Users instance can exist.
 */
package com.hikvision.at.user;

import com.hikvision.at.user.contract.ConnectionFactory;
import com.hikvision.at.user.contract.Contracts;
import com.hikvision.lang.UnsupportedInstantiationException;

/**
 * 用户服务接口和资源。
 */
public abstract class Users {

    private Users() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    public static ConnectionFactory connections() {
        return Contracts.connections();
    }
}
