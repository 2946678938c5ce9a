package com.hikvision.automobile.constant;

public class Config {
}
