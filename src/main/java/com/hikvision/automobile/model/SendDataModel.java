package com.hikvision.automobile.model;

public class SendDataModel {
}
