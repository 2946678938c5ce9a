package uk.co.senab.photoview.utils.MyToast;

public enum Prompt {
    SUCCESS, ERROR, WARNING
}
