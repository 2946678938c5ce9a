package com.hikvision.automobile.model;

public class GetAllParamsJson {
}
