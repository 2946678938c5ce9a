/*
 * Enumerates five identifier case styles, from lower camel to upper underscore.
 */
package com.hikvision.lang;

enum CaseFormat {

    LOWER_CAMEL,

    LOWER_HYPHEN,

    LOWER_UNDERSCORE,

    UPPER_CAMEL,

    UPPER_UNDERSCORE;

    public static CaseFormat match(String name) {
        throw new NotImplementedError();
    }

}
