package com.hikvision.automobile.listener;

public class BackHandlerHelper {
}
