package com.hikvision.at.widget;

import android.content.Context;
import android.widget.Toast;

import com.hikvision.app.Apps;
import com.hikvision.lang.Builder;
import com.hikvision.res.Text;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link Toast}相关工具, 使用{@link #ofInit()} 创建.
 */
public final class Toaster implements Builder<Toast> {

    /**
     * Duration for how long to display the message. May be either {@link Toast#LENGTH_SHORT} or
     * {@link Toast#LENGTH_LONG}. The default value is {@link Toast#LENGTH_SHORT}.
     *
     * @see #duration(int)
     */
    @Duration
    private int mDuration;

    /**
     * Text to display in the toast.
     */
    private Text mMessage;

    private Context mContext = null;

    /**
     * Defaults are a short duration and an empty message.
     */
    private Toaster() {

        super();

        mDuration = Toast.LENGTH_SHORT;
        mMessage = Text.of("");
    }

    /**
     * Builds the {@code Toast} instance.
     *
     * @return the toast
     */
    @Override
    public Toast build() {
        // The context is resolved at build time, not when set, so a toast can be built with no
        // Activity.
        Context context = mContext;
        if (null == context) {
            context = Apps.appContext();
        }

        // The message is resolved against the chosen context, so a resource id uses that context's
        // resources.
        String text = mMessage.asString(context);
        Toast toast = Toast.makeText(context, text, mDuration);
        toast.setText(text);

        return toast;
    }

    /**
     * Show the toast, it's equivalent to {@link Toast#show()}.
     *
     * @return the toast
     */
    public Toast show() {
        // Each call builds a new Toast, so a reused Toaster shows its current settings.
        Toast toast = build();
        toast.show();
        return toast;
    }

    /**
     * {@link Context Context} to show toast.
     *
     * @param context the context
     */
    public Toaster context(Context context) {
        mContext = context;
        return this;
    }

    /**
     * Text to display in the toast. Overwrite the text previous set.
     *
     * @param message the {@link Text} message
     */
    public Toaster message(Text message) {
        mMessage = message;
        return this;
    }

    /**
     * Text to display in the toast. Overwrite the text previous set.
     *
     * @param message the {@link String raw} message
     * @see #message(com.hikvision.res.Text)
     */
    public Toaster message(String message) {
        return message(Text.of(message));
    }

    /**
     * Text to display in the toast. Overwrite the text previous set.
     *
     * @param textRes the string resource id of message
     * @see #message(com.hikvision.res.Text)
     */
    public Toaster message(int textRes) {
        return message(Text.of(textRes));
    }

    /**
     * {@linkplain Toast#setDuration(int) The duration} of toast. Overwrite the duration previous
     * set.
     *
     * @param duration the duration integer value
     * @see #duration
     */
    public Toaster duration(@Duration int duration) {
        // Any int is stored as given; nothing here restricts it to the two Toast constants.
        mDuration = duration;
        return this;
    }

    /**
     * Initializes a Toaster with default property, they are {@link Toast#LENGTH_SHORT the toast
     * duration} is short time, {@link #mMessage the text to display} is empty string.
     *
     * @return the toaster instance ready to change property
     * @see #duration(int)
     * @see #message(String)
     * @see #message(Text)
     */
    public static Toaster ofInit() {
        return new Toaster();
    }

    /**
     * SOURCE retention drops the annotation after compilation, so nothing enforces it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }
}
