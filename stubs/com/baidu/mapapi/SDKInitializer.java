// Stand-in for the Baidu map SDK initializer, which no registry serves.
package com.baidu.mapapi;

public class SDKInitializer {
}
