package com.hikvision.automobile.listener;

public interface UploadFileCallBack {
}
