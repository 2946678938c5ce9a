package uk.co.senab.photoview.utils.MyToast;

import com.hikvision.automobile.R;

/**
 * Kind of a SnackbarToast, with the icon it shows.
 */
public enum Prompt {
    SUCCESS(R.drawable.prompt_icon_success),
    ERROR(R.drawable.prompt_icon_error),
    WARNING(R.drawable.prompt_icon_warning);

    private final int resIcon;

    Prompt(int resIcon) {
        this.resIcon = resIcon;
    }

    public int getResIcon() {
        return resIcon;
    }
}
