/*
 * Contract for producing an ActivityIntent and for turning the builder straight into an
 * ActivityStarter.
 */
package com.hikvision.app;

import com.hikvision.lang.Builder;

public interface ActivityBuilder extends Builder<ActivityIntent>, NonPublicImplementer {

    ActivityIntent build();

    ActivityStarter asStarter();
}
