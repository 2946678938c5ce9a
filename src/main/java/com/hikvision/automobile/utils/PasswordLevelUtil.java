/*
 * Grades a password into one of four ordered levels and maps that grade either to a separate
 * PasswordLevel type or to a coloured label on a TextView. match first puts the user name, its
 * reverse and a fixed dictionary of common passwords at RISKY. It then tries each constant's check
 * from the last declared (STRONG) back to the first and returns the first that passes. Each check
 * needs at least eight characters and counts how many of four character classes appear: digit,
 * lowercase, uppercase and other. Constants are parcelled by ordinal, so their declaration order
 * is part of the parcelled form.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.TextView;

import com.hikvision.at.user.idea.PasswordLevel;
import com.hikvision.automobile.R;
import com.hikvision.res.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 口令强度枚举类
 */

public enum PasswordLevelUtil implements Parcelable {

    /**
     * 最低强度情况
     */
    RISKY(R.string.password_level_risky) {
        // Returns true on every path, so any password that reaches this level in match's
        // descending loop ends as RISKY.
        @Override
        protected boolean check(String password) {
            // 1. length dose not confirm
            final int length = password.length();
            if (length < EXCEPTED_MIN_LENGTH) {
                return true;
            }
            // 2. only contains one condition
            for (Pattern pattern : MATCHING_PATTERNS) {
                if (pattern.matcher(password).matches()) {
                    return true;
                }
            }
            return true;
        }
    },

    /**
     * 差强度情况
     */
    WEAK(R.string.password_level_weak) {
        // Passes only for passwords of eight or more characters that contain exactly two classes,
        // one of them digits and neither of them other symbols. For example "abcdefg1" hits digit
        // and lowercase and is WEAK; a third class makes the loop return false early.
        @Override
        protected boolean check(String password) {
            // 1. length dose not confirm
            final int length = password.length();
            if (length < EXCEPTED_MIN_LENGTH) {
                return false;
            }
            // 2. only two condition must be satisfying
            final List<Pattern> list = new ArrayList<>(CONTAINING_PATTERNS.length);
            for (Pattern pattern : CONTAINING_PATTERNS) {
                if (pattern.matcher(password).matches()) {
                    list.add(pattern);
                    if (list.size() > 2) {
                        return false;
                    }
                }
            }
            return list.size() == 2 && list.contains(CONTAINING_NUMBER_PATTERN) &&
                    !list.contains(CONTAINING_OTHERS_PATTERN);
        }
    },

    /**
     * 普通强度情况
     */
    NORMAL(R.string.password_level_normal) {
        // Covers the remaining two-class passwords: exactly two classes where digits are absent or
        // symbols are present. So "abcdefg!" (lowercase and symbol) and "1234567!" (digit and
        // symbol) are NORMAL, and this check and WEAK never both pass.
        @Override
        protected boolean check(String password) {
            // 1. length dose not confirm
            final int length = password.length();
            if (length < EXCEPTED_MIN_LENGTH) {
                return false;
            }
            // 2. only two condition must be satisfying
            final List<Pattern> list = new ArrayList<>(CONTAINING_PATTERNS.length);
            for (Pattern pattern : CONTAINING_PATTERNS) {
                if (pattern.matcher(password).matches()) {
                    list.add(pattern);
                    if (list.size() > 2) {
                        return false;
                    }
                }
            }
            return list.size() == 2 && (!list.contains(CONTAINING_NUMBER_PATTERN) ||
                    list.contains(CONTAINING_OTHERS_PATTERN));
        }
    },

    /**
     * 最高强度情况
     */
    STRONG(R.string.password_level_strong) {
        // Returns true as soon as three of the four classes appear, e.g. "Abcdefg1" with capital,
        // lowercase and digit. Passwords shorter than eight characters, or with fewer classes,
        // fall through to the lower levels.
        @Override
        protected boolean check(String password) {
            // 1. length dose not confirm
            final int length = password.length();
            if (length < EXCEPTED_MIN_LENGTH) {
                return false;
            }
            // 2. three condition must be satisfying at least
            final List<Pattern> list = new ArrayList<>(CONTAINING_PATTERNS.length);
            for (Pattern pattern : CONTAINING_PATTERNS) {
                if (pattern.matcher(password).matches()) {
                    list.add(pattern);
                    if (list.size() == 3) {
                        return true;
                    }
                }
            }
            return list.size() >= 3;
        }
    };

    /**
     * Rebuilds a constant from the ordinal written by writeToParcel by indexing VALUES. VALUES is
     * read only when createFromParcel runs, after class initialisation has filled it; an
     * out-of-range int throws ArrayIndexOutOfBoundsException.
     */
    public static final Creator<PasswordLevelUtil> CREATOR = new Creator<PasswordLevelUtil>() {
        @Override
        public PasswordLevelUtil createFromParcel(Parcel in) {
            return VALUES[in.readInt()];
        }

        @Override
        public PasswordLevelUtil[] newArray(int size) {
            return new PasswordLevelUtil[size];
        }
    };

    /**
     * 密码最少长度
     */
    private static final int EXCEPTED_MIN_LENGTH = 8;
    /**
     * 风险字典库
     */
    private static final List<String> RISKY_DICTIONARY = Arrays.asList("admin@123", "P@ssw0rd",
            "1qazxsw2", "Password123", "qwe123!@#", "admin123", "q1w2e3r4", "Huawei@123",
            "12345qwert!@#$%", "1qaz#EDC5tgb", "root123!@#", "abcd123456", "root@123", "123qwe!@#",
            "123qweasd", "welcome@123", "1q2w3e4r", "system123", "!@#$qwerASDF", "4rfv$RFV",
            "cyidc!@#", "huawei@123", "1qaz2wsx", "Admin@123", "Administrator", "Admin321",
            "Linux123", "root2012", "root@2012", "admin@2012", "root@root", "iptv1234", "iptv@123",
            "admin1234", "admin12345", "admin888", "admin@123456", "admin@321", "admin_!@#",
            "admin_!@#$", "admin_1234", "adminsec1234", "Abc123");
    /**
     * 全数字
     */
    private static final Pattern MATCHING_NUMBER_PATTERN = Pattern.compile("^[0-9]*$");
    /**
     * 全小写
     */
    private static final Pattern MATCHING_LOWERCASE_PATTERN = Pattern.compile("^[a-z]*$");
    /**
     * 全大写
     */
    private static final Pattern MATCHING_CAPITAL_PATTERN = Pattern.compile("^[A-Z]*$");
    /**
     * 全特殊符号
     */
    private static final Pattern MATCHING_OTHERS_PATTERN = Pattern.compile("^[^0-9a-zA-Z]*$");
    /**
     * 包含数字
     */
    private static final Pattern CONTAINING_NUMBER_PATTERN = Pattern.compile(".*[0-9].*");
    /**
     * 包含小写
     */
    private static final Pattern CONTAINING_LOWERCASE_PATTERN = Pattern.compile(".*[a-z].*");
    /**
     * 包含大写
     */
    private static final Pattern CONTAINING_CAPITAL_PATTERN = Pattern.compile(".*[A-Z].*");
    /**
     * 包含特殊符号
     */
    private static final Pattern CONTAINING_OTHERS_PATTERN = Pattern.compile(".*[^0-9a-zA-Z].*");
    /**
     * 单一强度满足情况
     */
    private static final Pattern[] MATCHING_PATTERNS = {
            MATCHING_NUMBER_PATTERN,
            MATCHING_LOWERCASE_PATTERN,
            MATCHING_CAPITAL_PATTERN,
            MATCHING_OTHERS_PATTERN
    };
    /**
     * 两种强度满足情况
     */
    private static final Pattern[] CONTAINING_PATTERNS = {
            CONTAINING_NUMBER_PATTERN,
            CONTAINING_LOWERCASE_PATTERN,
            CONTAINING_CAPITAL_PATTERN,
            CONTAINING_OTHERS_PATTERN
    };

    /**
     * 枚举类型包含的枚举
     */
    private static final PasswordLevelUtil[] VALUES = values();

    /**
     * 描述
     */
    private final Text mDescription;

    /**
     * Each constant wraps its string resource id in a Text once, while the enum is initialised.
     */
    PasswordLevelUtil(int descriptionId) {
        this.mDescription = Text.of(descriptionId);
    }

    /**
     * 强度校验
     *
     * @param password 待校验口令
     * @return 是否满足当前强度情况
     */
    protected abstract boolean check(String password);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering or inserting constants changes what earlier
        // parcelled data decodes to.
        dest.writeInt(ordinal());
    }

    /**
     * 获取描述
     * @return 描述
     */
    public Text getDescription() {
        return this.mDescription;
    }

    /**
     * Looks the constant up again by its own name, which yields this same constant.
     */
    public PasswordLevelUtil sameValue(){
        return PasswordLevelUtil.valueOf(name());
    }
    /**
     * 口令匹配
     *
     * @param userName 用户名
     * @param password 待校验口令
     * @return 匹配的强度情况
     */
    public static PasswordLevelUtil match(String userName, String password) {
        // Building the reversed name requires userName to be non-null, and password is
        // dereferenced by equals, so both must be non-null.
        StringBuffer reversedUserName = new StringBuffer(userName).reverse();
        // The dictionary lookup is exact and case-sensitive, so "admin123" is caught but
        // "ADMIN123" goes on to the class checks.
        if (password.equals(userName) || password.equals(reversedUserName.toString()) || RISKY_DICTIONARY.contains(password)) {
            return RISKY;
        }
        final PasswordLevelUtil[] levels = values();
        // Walks from STRONG down to RISKY so the highest level whose check passes wins.
        for (int i = levels.length - 1; i >= 0; i--) {
            if (levels[i].check(password)) {
                return levels[i];
            }
        }
        return RISKY;
    }

    public static PasswordLevel getPasswordLevel(String userName, String password){
        PasswordLevelUtil level = PasswordLevelUtil.match(userName, password);
        // match has already run, so password must be non-null; the empty string is mapped to RISKY
        // here whatever match returned.
        if (TextUtils.isEmpty(password)){
            return PasswordLevel.RISKY;
        }else if (STRONG == level){
            return PasswordLevel.STRONG;
        }else if (NORMAL == level){
            return PasswordLevel.NORMAL;
        }else if (WEAK == level){
            return PasswordLevel.WEAK;
        }else if (RISKY == level) {
            return PasswordLevel.RISKY;
        }

        return PasswordLevel.RISKY;
    }

    public static void setTextAndColor(Context context, String userName, String password, TextView textView){
        PasswordLevelUtil level = PasswordLevelUtil.match(userName, password);
        // An empty password shows a dash placeholder in the neutral colour instead of a level.
        // WEAK and RISKY share one colour resource and differ only in text.
        if (TextUtils.isEmpty(password)){
            textView.setText("- -");
            textView.setTextColor(context.getResources().getColor(R.color.color_333333));
        }else if (STRONG == level){
            textView.setText(context.getString(R.string.password_level_strong));
            textView.setTextColor(context.getResources().getColor(R.color.color_47af52));
        }else if (NORMAL == level){
            textView.setText(context.getString(R.string.password_level_normal));
            textView.setTextColor(context.getResources().getColor(R.color.color_ff9000));
        }else if (WEAK == level){
            textView.setText(context.getString(R.string.password_level_weak));
            textView.setTextColor(context.getResources().getColor(R.color.color_fd4325));
        }else if (RISKY == level) {
            textView.setText(context.getString(R.string.password_level_risky));
            textView.setTextColor(context.getResources().getColor(R.color.color_fd4325));
        }
    }
}
