package uk.co.senab.photoview.utils.MyToast;

public class MyToast {
}
