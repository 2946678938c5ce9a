/*
 * Names must match NoHttp RequestMethod constants, since HttpAccession converts between them by
 * name.
 */
package com.hikvision.at.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
