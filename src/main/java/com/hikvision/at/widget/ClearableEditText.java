package com.hikvision.at.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;

import com.hikvision.at.R;

/**
 * 带清除图标的输入框控件, 封装了清空图标的功能
 *
 */
public class ClearableEditText extends AbsActiveEditText {

    public static final String TAG = "ClearableEditText";

    /**
     * The default is stored as an ordinal because the XML attribute is read as an int and mapped
     * back through Position.values(). Reordering Position changes which side each XML value
     * selects.
     */
    private static final int DEFAULT_CLEAR_ICON_POSITION = Position.RIGHT.ordinal();

    public interface OnClearTextListener {
        /**
         * 文本已清除回调
         *
         * @param editable 文本
         */
        void onClearText(Editable editable);
    }

    private Drawable mIcon = null;

    /**
     * 清除图标显示位置
     */
    private Position mPosition;

    /**
     * 有输入且获取到焦点才显示清除图标
     *
     * @see #setShowByfocus(boolean)
     */
    private boolean mShowByfocus;

    /**
     * 是否可以通过点击图标清除文本
     *
     * @see #setClearableOnClick(boolean)
     */
    private boolean mClearableOnClick;

    /**
     * 文本清除回调
     */
    private OnClearTextListener mClearTextListener = null;

    /**
     * Attributes are applied in a fixed order. showByFocus goes first because the visibility
     * default is derived from it. setClearIcon must run before setClearIconVisible, since
     * visibility only changes once mPosition is set.
     */
    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditText,
                    defStyleAttr, 0);
            try {
                setShowByfocus(a.getBoolean(R.styleable.ClearableEditText_clearIconShowByFocus,
                        true));
                setClearableOnClick(a.getBoolean(R.styleable.ClearableEditText_clearable, true));
                setClearIcon(a.getDrawable(R.styleable.ClearableEditText_clearIcon),
                        Position.values()[a.getInt(R.styleable.ClearableEditText_clearIconPosition,
                                DEFAULT_CLEAR_ICON_POSITION)]);
                // The default visibility is the inverse of showByFocus. The icon starts hidden
                // when it should appear only on focus, and shown otherwise.
                setClearIconVisible(a.getBoolean(R.styleable.ClearableEditText_clearIconVisible,
                        !mShowByfocus));
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Applies the same attributes, in the same order, as the three-argument constructor, but with
     * no default style.
     */
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditText);
            try {
                setShowByfocus(a.getBoolean(R.styleable.ClearableEditText_clearIconShowByFocus,
                        true));
                setClearableOnClick(a.getBoolean(R.styleable.ClearableEditText_clearable, true));
                setClearIcon(a.getDrawable(R.styleable.ClearableEditText_clearIcon),
                        Position.values()[a.getInt(R.styleable.ClearableEditText_clearIconPosition,
                                DEFAULT_CLEAR_ICON_POSITION)]);
                setClearIconVisible(a.getBoolean(R.styleable.ClearableEditText_clearIconVisible,
                        !mShowByfocus));
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * With null attrs nothing is configured, so mPosition stays null and no icon can appear until
     * setClearIcon is called.
     */
    public ClearableEditText(Context context) {
        this(context, null);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        // In focus mode the icon is shown only while focused with non-empty text. Otherwise
        // visibility stays whatever was last set.
        if (mShowByfocus) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
        super.onTextChanged(text, start, before, count);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (mShowByfocus) {
            setClearIconVisible(focused && getText().length() > 0);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDrawableClick(Position index) {
        // Only a click on the side holding the clear icon counts. The listener sees the text
        // before it is emptied, and setText("") then re-enters onTextChanged.
        if (isClearableOnClick() && index.equals(mPosition)) {
            if (null != mClearTextListener) {
                mClearTextListener.onClearText(getText());
            }
            setText("");
        }
    }

    /**
     * 清除图标
     *
     * @return the icon
     */
    public Drawable getClearIcon() {
        return mIcon;
    }

    /**
     * 清除图标可见性
     *
     * @return {@code true} for visible, {@code false} for gone
     */
    public boolean isClearIconVisible() {
        // Visible means the slot at mPosition holds the same instance as mIcon. With a null mIcon,
        // an empty slot also counts as visible.
        if (null == mPosition) {
            return false;
        }

        Drawable[] drawables = getCompoundDrawables();
        return mIcon == drawables[mPosition.ordinal()];
    }

    /**
     * 设置清除图标可见性
     *
     * @param show {@code true} for visible, {@code false} for gone
     */
    public void setClearIconVisible(boolean show) {
        // Does nothing when the state already matches or no position has been set.
        if (isClearIconVisible() != show && null != mPosition) {
            setClearIconInner(show ? mIcon : null, mPosition);
        }
    }

    /**
     * 是否是有输入且获取到焦点才显示清除图标
     *
     * @return {@code true} for with focus and input, {@code false} for with editable
     */
    public final boolean isShowByfocus() {
        return mShowByfocus;
    }

    /**
     * 设置是否是有输入且获取到焦点才显示清除图标
     *
     * @param showByfocus {@code true} for with focus and input, {@code false} for with editable
     */
    public final void setShowByfocus(boolean showByfocus) {
        mShowByfocus = showByfocus;
    }

    /**
     * 是否可以通过点击图标清除文本
     *
     * @return {@code true} for can clear when clicking the icon, {@code false} for never
     */
    public final boolean isClearableOnClick() {
        return mClearableOnClick;
    }

    /**
     * 设置是否可以通过点击图标清除文本
     *
     * @param clearable {@code true} for can clear when clicking the icon, {@code false} for never
     */
    public final void setClearableOnClick(boolean clearable) {
        mClearableOnClick = clearable;
    }

    public OnClearTextListener getOnClearTextListener() {
        return mClearTextListener;
    }

    public void setOnClearTextListener(OnClearTextListener listener) {
        mClearTextListener = listener;
    }

    /**
     * 设置清除图标
     *
     * @param icon  the icon
     * @param index the position index
     */
    public void setClearIcon(Drawable icon, Position index) {
        // The icon is placed into its slot at once, so it is shown regardless of the previous
        // visibility.
        setClearIconInner(icon, index);
        mIcon = icon;
    }

    /**
     * Just set the clear icon into the index of compound drawables, set the clear icon as {@code
     * null} to hide it.
     *
     * @param icon set see {@link #onClearIconSetBounds(Drawable icon)}
     */
    protected final void setClearIconInner(Drawable icon, Position index) {
        // Whatever occupies the old slot is removed before the new slot is written, so moving the
        // icon leaves no copy behind. Drawables in the other slots are kept.
        Drawable[] drawables = getCompoundDrawables();
        if (null != mPosition) {
            drawables[mPosition.ordinal()] = null;  /* hide old icon */
        }
        if (null != icon) {
            // Bounds must be set first, because setCompoundDrawables draws with each drawable's
            // existing bounds.
            onClearIconSetBounds(icon);
        }
        drawables[index.ordinal()] = icon;          /* set new icon */

        mPosition = index;

        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Called when you call {@link #setClearIcon(Drawable, com.hikvision.at.widget.AbsActiveEditText.Position)}
     * or set clear icon automatically via parameters of XML. You could overwrite it to change the
     * appearance of clear icon.
     *
     * @param icon the clear icon
     * @see #setClearIcon(Drawable, com.hikvision.at.widget.AbsActiveEditText.Position)
     */
    protected void onClearIconSetBounds(Drawable icon) {
        icon.setBounds(0, 0, icon.getIntrinsicWidth(),
                icon.getIntrinsicHeight());
    }
}
