/*
 * Package helpers for the user calls. They give access to the shared ConnectionFactory and convert
 * client details and password levels into the codes and strings placed in request maps.
 */
package com.hikvision.at.user.contract;

import com.hikvision.at.idea.Client;
import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.Ip;
import com.hikvision.at.idea.SystemType;
import com.hikvision.at.user.idea.PasswordLevel;
import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.Consumer;
import com.hikvision.util.function.DefaultFunction;

import java.util.Map;

public final class Contracts {

    private Contracts() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    public static ConnectionFactory connections() {
        return ConnectionFactory.getInstance();
    }

    static Consumer<Client> toPutClientInto(Map<String, Object> map) {
        return new Consumer<Client>() {
            @Override
            public void accept(Client client) {
                putInto(map, client);
            }
        };
    }

    /**
     * Always writes all four keys; a missing device id, IP or description becomes a null value
     * rather than an absent key.
     */
    static void putInto(Map<String, Object> map, Client client) {
        map.put("clientDeviceId", client.optUniqueId().map(Id.toAsString()).orNull());
        // Client type code is the SystemType enum position plus one, so the first constant is sent
        // as 1.
        map.put("clientType", codeOf(client.getSystemType()));
        map.put("clientIp", client.optIp().map(Ip.toAsString()).orNull());
        map.put("mobileTerminalInfo", client.optDescription().orNull());
    }

    static CompositeFunction<PasswordLevel, Integer> toCodeOfPasswordLevel() {
        return new DefaultFunction<PasswordLevel, Integer>() {
            @Override
            public Integer apply(PasswordLevel level) {
                // Password level code is the plain enum position starting at 0, so the second
                // constant sends 1; a null level maps to null.
                return level == null ? null : level.ordinal();
            }
        };
    }

    private static int codeOf(SystemType type) {
        return type.ordinal() + 1;
    }
}
