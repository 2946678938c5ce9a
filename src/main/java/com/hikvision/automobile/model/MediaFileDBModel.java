package com.hikvision.automobile.model;

public class MediaFileDBModel {
}
