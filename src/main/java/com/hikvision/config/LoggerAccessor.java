/*
 * A package-private contract that hands out a Logger.
 */
package com.hikvision.config;

import com.hikvision.util.Logger;

interface LoggerAccessor {

    Logger getLogger();

}
