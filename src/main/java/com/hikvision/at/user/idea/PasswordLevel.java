/*
 * Grades a password into one of four ascending levels. Each level's check decides membership from
 * the length and from which character classes the text contains: digits, lowercase, uppercase and
 * others. Callers get a Matcher from matcher(), give it a username, then call optMatchedOf or
 * matches. The username, its reversal and dictionary entries short-circuit to RISKY; otherwise
 * levels are tried from STRONG downward and the first passing check wins. The enum also parcels
 * itself by ordinal and exposes each level's description resource as Text.
 */
package com.hikvision.at.user.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.R;
import com.hikvision.res.Text;
import com.hikvision.util.Exceptions;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;
import com.hikvision.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 密码级别
 */
public enum PasswordLevel implements Parcelable, Text.Caster {

	/** 高风险密码 */
	RISKY(R.string.password_level_risky) {
		// For any non-null password this check returns true, which makes RISKY the level reached
		// when no higher level passes.
		@Override
		protected boolean check(String password) {
			// 如果密码少于8位数，属于高风险状态
			if (password.length() < MIN_LENGTH) {
				return true;
			}

			// 如果只由单一类别的字符组成，属于高风险状态
			for (Pattern pattern : MATCHING_PATTERNS) {
				if (pattern.matcher(password).matches()) {
					return true;
				}
			}

			// 其余未被更高级别匹配的密码同样属于高风险状态
			return true;
		}
	},
	/** 弱密码 */
	WEAK(R.string.password_level_weak) {
		@Override
		protected boolean check(String password) {
			// 检查密码长度
			final int len = password.length();
			// WEAK requires exactly two classes, one of them digits and neither of them others.
			// For example, "abcd1234" collects digits and lowercase, so it is WEAK.
			if (len < MIN_LENGTH) {
				return false;
			}

			// 检查密码复杂度
			List<Pattern> collected = new ArrayList<Pattern>(CONTAINING_PATTERNS.length);
			for (Pattern pattern : CONTAINING_PATTERNS) {
				if (pattern.matcher(password).matches()) {
					collected.add(pattern);
					// Finding a third class already rules out WEAK, so the loop stops early.
					if (collected.size() > 2) {
						return false;
					}
				}
			}

			return collected.size() == 2 && collected.contains(CONTAINING_NUMBER_PATTERN) && !collected.contains(CONTAINING_OTHERS_PATTERN);
		}
	},
	/** 普通密码 */
	NORMAL(R.string.password_level_normal) {
		@Override
		protected boolean check(String password) {
			// 检查密码长度
			final int len = password.length();
			if (len < MIN_LENGTH) {
				return false;
			}

			// 检查密码复杂度
			List<Pattern> collected = new ArrayList<Pattern>(CONTAINING_PATTERNS.length);
			for (Pattern pattern : CONTAINING_PATTERNS) {
				if (pattern.matcher(password).matches()) {
					collected.add(pattern);
					if (collected.size() > 2) {
						return false;
					}
				}
			}

			// NORMAL takes exactly two classes that are not the digits-plus-letter pair WEAK
			// takes. For example, "abcdABCD" (lowercase and uppercase) and "1234!@#$" (digits and
			// others) are both NORMAL.
			return collected.size() == 2 && (!collected.contains(CONTAINING_NUMBER_PATTERN) || collected.contains(CONTAINING_OTHERS_PATTERN));
		}
	},
	/** 强密码 */
	STRONG(R.string.password_level_strong) {
		@Override
		protected boolean check(String password) {
			// 检查密码长度
			final int len = password.length();
			if (len < MIN_LENGTH) {
				return false;
			}

			// 检查密码复杂度
			List<Pattern> collected = new ArrayList<Pattern>(CONTAINING_PATTERNS.length);
			for (Pattern pattern : CONTAINING_PATTERNS) {
				if (pattern.matcher(password).matches()) {
					collected.add(pattern);
					// Three classes are enough to be STRONG, so the loop returns as soon as the
					// third is found. For example, "Abcd1234" collects digits, lowercase and
					// uppercase.
					if (collected.size() == 3) {
						return true;
					}
				}
			}

			return collected.size() >= 3;
		}
	};

	/**
	 * Shared by every check and exposed through getMinLength. Passwords shorter than this fail
	 * every level above RISKY.
	 */
	private static final int MIN_LENGTH = 8;

	private PasswordLevel(int descriptionId) {
		mDescription = Text.of(descriptionId);
	}

	@Override
	public Text asText() {
		return mDescription;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the ordinal is written, and CREATOR maps it back through VALUES, so reordering the
		// constants changes what a parcelled value means. Constant order also sets the Matcher's
		// search order, which runs from the last constant back to the first.
		dest.writeInt(ordinal());
	}

	/**
	 * High risk dictionary, it will deny uses those password. Pure strings
	 * pattern.
	 */
	private static final List<String> RISKY_DICTIONARY = Arrays.asList(new String[] { "admin@123", "P@ssw0rd", "1qazxsw2", "Password123", "qwe123!@#", "admin123", "q1w2e3r4", "Huawei@123", "12345qwert!@#$%", "1qaz#EDC5tgb",
			"root123!@#", "abcd123456", "root@123", "123qwe!@#", "123qweasd", "welcome@123", "1q2w3e4r", "system123", "!@#$qwerASDF", "4rfv$RFV", "cyidc!@#", "huawei@123",
			"1qaz2wsx", "Admin@123", "Administrator", "Admin321", "Linux123", "root2012", "root@2012", "admin@2012", "root@root", "iptv1234",
			"iptv@123", "admin1234", "admin12345", "admin888", "admin@123456", "admin@321", "admin_!@#", "admin_!@#$", "admin_1234", "adminsec1234", "Abc123" });

	/**
	 * Immutable holder of the username to grade against. username returns a modified copy, so a
	 * matcher can be shared and reused.
	 */
	public static final class Matcher {

		private String mUsername;

		/* package */Matcher() {}

		/* package */ Matcher(Matcher copy) {
			mUsername = copy.mUsername;
		}

		public Matcher username(String username) {
			Matcher clone = new Matcher(this);
			clone.mUsername = username;
			return clone;
		}

		public Optional<PasswordLevel> optMatchedOf(String password) {
			// The current matcher has no specified username
			if (mUsername == null) {
				// A username is required before grading; a matcher taken straight from matcher()
				// throws here.
				throw new IllegalStateException(this + " has no specified username.");
			}

			// The current password is RISKY - it is same as username or
			// username reverses or in high risk dictionary
			if (password.equals(mUsername) || // 密码不能为用户名或用户名的倒置
					password.equals(Strings.reverse(mUsername)) || // 密码不能为用户名或用户名的倒置
					RISKY_DICTIONARY.contains(password)) { // 密码不能为高风险密码
				// These comparisons are exact and case-sensitive. For username "alice", both
				// "alice" and "ecila" are RISKY regardless of their length or character mix.
				return Optionals.present(RISKY);
			}

			PasswordLevel[] values = PasswordLevel.values();
			// Iterates from the last constant, STRONG, down to RISKY, so a password gets the
			// highest level whose check passes.
			for (int i = values.length - 1; i >= 0; --i) {
				if (values[i].check(password)) {
					return Optionals.present(values[i]);
				}
			}

			return Optionals.absent();
		}

		public PasswordLevel matches(String password) {
			// Runs the same search as optMatchedOf, but an absent result becomes an
			// IllegalArgumentException whose message includes the password.
			return optMatchedOf(password).orThrowFrom(Exceptions.toSupplyIllegalArgumentException("Cannot match any one of PasswordLevel for the password:" + password));
		}

	}

	/**
	 * 获取匹配器。
	 */
	public static Matcher matcher() {
		return new Matcher();
	}

	/**
	 * Password number pattern.
	 */
	private static final Pattern MATCHING_NUMBER_PATTERN = Pattern.compile("^[0-9]*$"); // 纯数字

	/**
	 * Password lowercase character pattern.
	 */
	private static final Pattern MATCHING_LOWERCASE_PATTERN = Pattern.compile("^[a-z]*$"); // 纯小写字母

	/**
	 * Password capital character pattern.
	 */
	private static final Pattern MATCHING_CAPITAL_PATTERN = Pattern.compile("^[A-Z]*$"); // 纯大写字母

	private static final Pattern MATCHING_OTHERS_PATTERN = Pattern.compile("^[^0-9a-zA-Z]*$"); // 纯其他字符

	private static final Pattern CONTAINING_NUMBER_PATTERN = Pattern.compile(".*[0-9].*");

	private static final Pattern CONTAINING_LOWERCASE_PATTERN = Pattern.compile(".*[a-z].*");

	private static final Pattern CONTAINING_CAPITAL_PATTERN = Pattern.compile(".*[A-Z].*");

	private static final Pattern CONTAINING_OTHERS_PATTERN = Pattern.compile(".*[^0-9a-zA-Z].*");

	/**
	 * MATCHING patterns succeed only when every character is in one class, and an empty string
	 * matches all four. CONTAINING patterns succeed when at least one character of the class
	 * appears.
	 */
	private static final Pattern[] MATCHING_PATTERNS = { MATCHING_NUMBER_PATTERN, MATCHING_LOWERCASE_PATTERN, MATCHING_CAPITAL_PATTERN, MATCHING_OTHERS_PATTERN };

	private static final Pattern[] CONTAINING_PATTERNS = { CONTAINING_NUMBER_PATTERN, CONTAINING_LOWERCASE_PATTERN, CONTAINING_CAPITAL_PATTERN, CONTAINING_OTHERS_PATTERN };

	/** check the password level */
	abstract boolean check(String password);

	private final Text mDescription;

	/**
	 * 获取密码最少的长度
	 */
	public static int getMinLength() {
		return MIN_LENGTH;
	}

	private static final PasswordLevel[] VALUES = values();

	public static final Parcelable.Creator<PasswordLevel> CREATOR = new Parcelable.Creator<PasswordLevel>() {
		public PasswordLevel createFromParcel(Parcel in) {
			// Reads the ordinal written by writeToParcel; an out-of-range int throws
			// ArrayIndexOutOfBoundsException.
			return VALUES[in.readInt()];
		}

		public PasswordLevel[] newArray(int size) {
			return new PasswordLevel[size];
		}
	};

}
